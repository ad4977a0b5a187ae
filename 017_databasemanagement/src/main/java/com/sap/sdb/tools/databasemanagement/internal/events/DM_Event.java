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
	 * Kept fixed so the serialized form stays compatible across builds of this class.
	 */
	private static final long serialVersionUID = 3798075581332497887L;
	private int type;
	private Object data;

	/**
	 * Data may be null; raiseEvent(source, type) always passes null.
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
		// Throws ClassCastException if the event was raised with a source that is not an
		// IDM_Object. Use getObjectMap() for map sources.
		return (IDM_Object) getSource();
	}
	
	public IDM_ObjectMap getObjectMap() {
		// Uses the same source as getObject(), cast to IDM_ObjectMap instead. Which getter fits
		// depends on what the raiser passed as source.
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
		// Used in the event manager's log lines, so an event prints as its type name. For example,
		// 101 gives "STATE_CHANGED".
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
		// Codes are grouped by area, with gaps. A code without a case here can still be raised and
		// delivered, but it logs as UNKNOWN, so add a case when adding a type.
		switch (type) {
		case 0:
			return "NONE";
		case 1:
			return "COMMAND_POST";
		case 2:
			return "COMMAND_RESULT";

		case 10:
			return "PROPERTY_CHANGED";
		case 100:
			return "STATE_REFRESHED";
		case 101:
			return "STATE_CHANGED";
		case 105:
			return "MESSAGES_CHANGED";

		case 110:
			return "DATAAREA_REFRESHED";
		case 111:
			return "DATAAREAUSAGE_REFRESHED";

		case 115:
			return "RESTARTINFO_REFRESHED";

		case 120:
			return "LOGAREA_REFRESHED";
		case 121:
			return "LOGSETTINGS_REFRESHED";
		case 122:
			return "LOGAREAUSAGE_REFRESHED";
		case 123:
			return "LOGAREAACTIVITY_REFRESHED";

		case 130:
			return "USERSESSIONS_REFRESHED";
		case 131:
			return "USERSESSIONSUSAGE_REFRESHED";

		case 140:
			return "AUTOLOG_REFRESHED";
		case 155:
			return "AUTOEXTEND_REFRESHED";
		case 160:
			return "AUTOUPDATESTATISTICS_REFRESHED";
		case 177:
			return "COMMANDMONITOR_REFRESHED";
		case 180:
			return "RESOURCEMONITOR_REFRESHED";

		case 190:
			return "ANALYZER_REFRESHED";
		case 191:
			return "ANALYZER_DATA_SETS_REFRESHED";
		case 192:
			return "ANALYZER_LOG_ITEMS_REFRESHED";

		case 200:
			return "DATABASETRACE_REFRESHED";

		case 210:
			return "DATAVOLUMES_REFRESHED";

		case 220:
			return "LOGVOLUMES_REFRESHED";

		case 230:
			return "ACTIVITIES_REFRESHED";
		case 231:
			return "ACTIVITY_COMMANDS_REFRESHED";
		case 232:
			return "ACTIVITY_IO_REFRESHED";
		case 233:
			return "ACTIVITY_LOCK_REFRESHED";
		case 234:
			return "ACTIVITY_LOG_REFRESHED";
		case 235:
			return "ACTIVITY_SCANSORT_REFRESHED";

		case 240:
			return "CACHES_REFRESHED";
		case 241:
			return "DATA_CACHE_REFRESHED";
		case 242:
			return "SQLDATA_CACHE_REFRESHED";
		case 243:
			return "OMSDATA_CACHE_REFRESHED";
		case 244:
			return "HISTORYUNDO_CACHE_REFRESHED";
		case 245:
			return "CATALOG_CACHE_REFRESHED";
		case 246:
			return "SEQUENCE_CACHE_REFRESHED";

		case 250:
			return "PARAMETER_REFRESHED";
		case 251:
			return "PARAMETERGROUP_REFRESHED";
		case 252:
			return "PARAMETERSET_REFRESHED";

		case 300:
			return "SYSTEMTABLES_REFRESHED";

		case 310:
			return "DIAGNOSISFILES_REFRESHED";
		case 311:
			return "DIAGNOSISFILE_REFRESHED";

		case 320:
			return "SERVERINFOS_REFRESHED";
		case 321:
			return "SERVERINFO_REFRESHED";

		case 350:
			return "BACKUP_REFRESHED";
		case 351:
			return "BACKUP_HISTORY_REFRESHED";
		case 352:
			return "BACKUP_HISTORY_ITEMS_REFRESHED";
		case 353:
			return "BACKUPMEDIA_REFRESHED";
		case 400:
			return "BACKUP_MEDIUM_CHANGED";
		case 401:
			return "BACKUP_MEDIUM_ADDED";
		case 402:
			return "BACKUP_MEDIUM_DELETED";

		case 460:
			return "RECOVERY_AUTOREPLACE";

		case 500:
			return "VOLUME_CHANGED";
		case 501:
			return "VOLUME_ADDED";
		case 502:
			return "VOLUME_DELETED";

		case 601:
			return "ACTION_ADDED";
		case 602:
			return "ACTION_DELETED";
		case 603:
			return "ACTION_STATECHANGED";
		case 604:
			return "ACTION_PROPERTYCHANGED";
		case 605:
			return "ACTION_PROGRESS_MESSAGE_ADDED";
		case 607:
			return "ACTION_PROGRESS_MESSAGE_CHANGED";
		case 610:
			return "ACTION_DATABASE_CREATED";
		case 611:
			return "ACTION_DATABASE_ACTIVATED";
		case 620:
			return "ACTION_DATABASE_DROPPED";

		case 700:
			return "SNAPSHOTS_REFRESHED";

		case 720:
			return "TASK_MANAGER_REFRESHED";

		case 800:
			return "DATABASE_CREATED";
		case 801:
			return "DATABASE_DROPPED";

		// Only the base itself has a name. Types handed out by DM_EventManager.getNextEventType()
		// after the first, e.g. 10001, print "UNKNOWN (10001)".
		case 10000:
			return "USERTYPE_BASE";
		default:
			return "UNKNOWN (" + Integer.toString(type) + ")";
		}
	}
}
