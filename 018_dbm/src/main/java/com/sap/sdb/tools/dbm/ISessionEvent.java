package com.sap.sdb.tools.dbm;

import com.sap.sdb.tools.core.events.IEvent;
import com.sap.sdb.tools.databasemanagement.IDM_Database;

/**
 * A session event fired when sessions to a database are closed or opened.
 */
public interface ISessionEvent extends IEvent {

	/**
	 * Mask for all session event types.
	 */
	int DBM_SESSION_EVENT_MASK_ALL = 0xF;

	/**
	 * Event type: all session to a database were closed.
	 */
	int DBM_SESSION_EVENT_CLOSED = 0x0002;

	/**
	 * Event type: a new session to a database was opened.
	 */
	int DBM_SESSION_EVENT_OPEN = 0x0001;

	/**
	 * Returns the database to which the session event
	 * is related to.
	 * 
	 * @return The database instance.
	 */
	public IDM_Database getDMDatabase();
}
