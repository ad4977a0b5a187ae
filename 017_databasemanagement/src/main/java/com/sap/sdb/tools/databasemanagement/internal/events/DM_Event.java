/*
 * Carries one object-model event: an EventObject source, an int type code taken from the IDM_Event
 * constants, and an optional payload whose meaning depends on the type. The event manager builds
 * instances through the protected constructor and hands the same instance to every listener whose
 * mask contains the type. Listeners read it back through the getters, and the source is cast to
 * whichever model interface they expect. toString and the static getEventText turn type codes into
 * readable names for tracing and log lines.
 */
package com.sap.sdb.tools.databasemanagement.internal.events;

import com.sap.sdb.tools.databasemanagement.IDM_Event;
import com.sap.sdb.tools.databasemanagement.IDM_Object;
import com.sap.sdb.tools.databasemanagement.IDM_ObjectMap;

import java.util.EventObject;

/**
 * Objectmodel Event
 * <p>
 * 
 */
public class DM_Event extends EventObject implements IDM_Event {
	/**
	 * EventObject is Serializable, so a fixed id keeps the serialized form stable when this class
	 * is recompiled.
	 */
	private static final long serialVersionUID = 3798075581332497887L;
	/**
	 * The code is stored exactly as given; it is never checked against the known constants, so
	 * unknown values are kept and only show up later as UNKNOWN text.
	 */
	private int type;
	private Object data;

	/**
	 * EventObject rejects a null source with IllegalArgumentException, so every event must name
	 * its source. The three fields are set only here and have no setters, so an event does not
	 * change while several listener threads read it.
	 */
	protected DM_Event(Object source, int type, Object data) {
		super(source);
		this.type = type;
		this.data = data;
	}

	/**
	 * Gets the source
	 * 
	 * @return the source as IDM_Object
	 */
	public IDM_Object getObject() {
		// The cast is unchecked until run time: if the source is not an IDM_Object this throws
		// ClassCastException, so callers must know from the event type what kind of object raised
		// it.
		return (IDM_Object) getSource();
	}
	
	/**
	 * This is the same source as getObject, cast to a map instead; only one of the two casts can
	 * succeed for a given source unless it implements both interfaces.
	 */
	public IDM_ObjectMap getObjectMap() {
		return (IDM_ObjectMap) getSource();
	}

	/**
	 * Gets the type of event
	 * 
	 * @return the event type
	 */
	public int getType() {
		return this.type;
	}

	/**
	 * Get any additional data. Depends on event type
	 * 
	 * @return the additional data or null
	 */
	public Object getData() {
		return this.data;
	}

	@Override
	public String toString() {
		// Only the type name is returned; the source and payload are left out, so log lines built
		// from toString show what happened but not where.
		return getEventText(this.type);
	}

	/**
	 * Get Text for event constants
	 * 
	 * @param type
	 *            the event type
	 * @return the name of the event type
	 */
	public static String getEventText(int type) {
		// Java rejects duplicate case labels at compile time, so this switch only compiles while
		// every listed constant has a distinct value.
		switch (type) {
		case DM_EVENT_NONE:
			return "NONE";
		case DM_EVENT_COMMAND_POST:
			return "COMMAND_POST";
		case DM_EVENT_COMMAND_RESULT:
			return "COMMAND_RESULT";

		case DM_EVENT_PROPERTY_CHANGED:
			return "PROPERTY_CHANGED";
		// The event manager writes its notify() log lines, which use this text, only for codes at
		// or above this one, so lower codes such as the command events are not traced there.
		case DM_EVENT_STATE_REFRESHED:
			return "STATE_REFRESHED";
		case DM_EVENT_STATE_CHANGED:
			return "STATE_CHANGED";
		case DM_EVENT_MESSAGES_CHANGED:
			return "MESSAGES_CHANGED";

		case DM_EVENT_DATAAREA_REFRESHED:
			return "DATAAREA_REFRESHED";
		case DM_EVENT_DATAAREAUSAGE_REFRESHED:
			return "DATAAREAUSAGE_REFRESHED";

		case DM_EVENT_RESTARTINFO_REFRESHED:
			return "RESTARTINFO_REFRESHED";

		case DM_EVENT_LOGAREA_REFRESHED:
			return "LOGAREA_REFRESHED";
		case DM_EVENT_LOGSETTINGS_REFRESHED:
			return "LOGSETTINGS_REFRESHED";
		case DM_EVENT_LOGAREAUSAGE_REFRESHED:
			return "LOGAREAUSAGE_REFRESHED";
		case DM_EVENT_LOGAREAACTIVITY_REFRESHED:
			return "LOGAREAACTIVITY_REFRESHED";

		case DM_EVENT_USERSESSIONS_REFRESHED:
			return "USERSESSIONS_REFRESHED";
		case DM_EVENT_USERSESSIONSUSAGE_REFRESHED:
			return "USERSESSIONSUSAGE_REFRESHED";

		case DM_EVENT_AUTOLOG_REFRESHED:
			return "AUTOLOG_REFRESHED";
		case DM_EVENT_AUTOEXTEND_REFRESHED:
			return "AUTOEXTEND_REFRESHED";
		case DM_EVENT_AUTOUPDATESTATISTICS_REFRESHED:
			return "AUTOUPDATESTATISTICS_REFRESHED";
		case DM_EVENT_COMMANDMONITOR_REFRESHED:
			return "COMMANDMONITOR_REFRESHED";
		case DM_EVENT_RESOURCEMONITOR_REFRESHED:
			return "RESOURCEMONITOR_REFRESHED";

		case DM_EVENT_ANALYZER_REFRESHED:
			return "ANALYZER_REFRESHED";
		case DM_EVENT_ANALYZER_DATA_SETS_REFRESHED:
			return "ANALYZER_DATA_SETS_REFRESHED";
		case DM_EVENT_ANALYZER_LOG_ITEMS_REFRESHED:
			return "ANALYZER_LOG_ITEMS_REFRESHED";

		case DM_EVENT_DATABASETRACE_REFRESHED:
			return "DATABASETRACE_REFRESHED";

		case DM_EVENT_DATAVOLUMES_REFRESHED:
			return "DATAVOLUMES_REFRESHED";

		case DM_EVENT_LOGVOLUMES_REFRESHED:
			return "LOGVOLUMES_REFRESHED";

		case DM_EVENT_ACTIVITIES_REFRESHED:
			return "ACTIVITIES_REFRESHED";
		case DM_EVENT_ACTIVITY_COMMANDS_REFRESHED:
			return "ACTIVITY_COMMANDS_REFRESHED";
		case DM_EVENT_ACTIVITY_IO_REFRESHED:
			return "ACTIVITY_IO_REFRESHED";
		case DM_EVENT_ACTIVITY_LOCK_REFRESHED:
			return "ACTIVITY_LOCK_REFRESHED";
		case DM_EVENT_ACTIVITY_LOG_REFRESHED:
			return "ACTIVITY_LOG_REFRESHED";
		case DM_EVENT_ACTIVITY_SCANSORT_REFRESHED:
			return "ACTIVITY_SCANSORT_REFRESHED";

		case DM_EVENT_CACHES_REFRESHED:
			return "CACHES_REFRESHED";
		case DM_EVENT_DATA_CACHE_REFRESHED:
			return "DATA_CACHE_REFRESHED";
		case DM_EVENT_SQLDATA_CACHE_REFRESHED:
			return "SQLDATA_CACHE_REFRESHED";
		case DM_EVENT_OMSDATA_CACHE_REFRESHED:
			return "OMSDATA_CACHE_REFRESHED";
		case DM_EVENT_HISTORYUNDO_CACHE_REFRESHED:
			return "HISTORYUNDO_CACHE_REFRESHED";
		case DM_EVENT_CATALOG_CACHE_REFRESHED:
			return "CATALOG_CACHE_REFRESHED";
		case DM_EVENT_SEQUENCE_CACHE_REFRESHED:
			return "SEQUENCE_CACHE_REFRESHED";

		case DM_EVENT_PARAMETER_REFRESHED:
			return "PARAMETER_REFRESHED";
		case DM_EVENT_PARAMETERGROUP_REFRESHED:
			return "PARAMETERGROUP_REFRESHED";
		case DM_EVENT_PARAMETERSET_REFRESHED:
			return "PARAMETERSET_REFRESHED";

		case DM_EVENT_SYSTEMTABLES_REFRESHED:
			return "SYSTEMTABLES_REFRESHED";

		case DM_EVENT_DIAGNOSISFILES_REFRESHED:
			return "DIAGNOSISFILES_REFRESHED";
		case DM_EVENT_DIAGNOSISFILE_REFRESHED:
			return "DIAGNOSISFILE_REFRESHED";

		case DM_EVENT_SERVERINFOS_REFRESHED:
			return "SERVERINFOS_REFRESHED";
		case DM_EVENT_SERVERINFO_REFRESHED:
			return "SERVERINFO_REFRESHED";

		case DM_EVENT_BACKUP_REFRESHED:
			return "BACKUP_REFRESHED";
		case DM_EVENT_BACKUP_HISTORY_REFRESHED:
			return "BACKUP_HISTORY_REFRESHED";
		case DM_EVENT_BACKUP_HISTORY_ITEMS_REFRESHED:
			return "BACKUP_HISTORY_ITEMS_REFRESHED";
		case DM_EVENT_BACKUPMEDIA_REFRESHED:
			return "BACKUPMEDIA_REFRESHED";
		case DM_EVENT_BACKUP_MEDIUM_CHANGED:
			return "BACKUP_MEDIUM_CHANGED";
		case DM_EVENT_BACKUP_MEDIUM_ADDED:
			return "BACKUP_MEDIUM_ADDED";
		case DM_EVENT_BACKUP_MEDIUM_DELETED:
			return "BACKUP_MEDIUM_DELETED";

		case DM_EVENT_RECOVERY_AUTOREPLACE:
			return "RECOVERY_AUTOREPLACE";

		case DM_EVENT_VOLUME_CHANGED:
			return "VOLUME_CHANGED";
		case DM_EVENT_VOLUME_ADDED:
			return "VOLUME_ADDED";
		case DM_EVENT_VOLUME_DELETED:
			return "VOLUME_DELETED";

		case DM_EVENT_ACTION_ADDED:
			return "ACTION_ADDED";
		case DM_EVENT_ACTION_DELETED:
			return "ACTION_DELETED";
		case DM_EVENT_ACTION_STATECHANGED:
			return "ACTION_STATECHANGED";
		case DM_EVENT_ACTION_PROPERTYCHANGED:
			return "ACTION_PROPERTYCHANGED";
		case DM_EVENT_ACTION_PROGRESS_MESSAGE_ADDED:
			return "ACTION_PROGRESS_MESSAGE_ADDED";
		case DM_EVENT_ACTION_PROGRESS_MESSAGE_CHANGED:
			return "ACTION_PROGRESS_MESSAGE_CHANGED";
		case DM_EVENT_ACTION_DATABASE_CREATED:
			return "ACTION_DATABASE_CREATED";
		case DM_EVENT_ACTION_DATABASE_ACTIVATED:
			return "ACTION_DATABASE_ACTIVATED";
		case DM_EVENT_ACTION_DATABASE_DROPPED:
			return "ACTION_DATABASE_DROPPED";

		case DM_EVENT_SNAPSHOTS_REFRESHED:
			return "SNAPSHOTS_REFRESHED";

		case DM_EVENT_TASK_MANAGER_REFRESHED:
			return "TASK_MANAGER_REFRESHED";

		case DM_EVENT_DATABASE_CREATED:
			return "DATABASE_CREATED";
		case DM_EVENT_DATABASE_DROPPED:
			return "DATABASE_DROPPED";

		// The first code handed out by DM_EventManager.getNextEventType equals this base and
		// prints as USERTYPE_BASE. Later codes, base+1 and up, print through default unless
		// another constant shares their value.
		case DM_EVENT_USERTYPE_BASE:
			return "USERTYPE_BASE";
		default:
			// A code with no matching label, say n, yields "UNKNOWN (n)", and negative values are
			// printed with their sign.
			return "UNKNOWN (" + Integer.toString(type) + ")";
		}
	}
}
