/*
 * Base for commands aimed at one database: it keeps the database, gets the session through it, and
 * hooks execution and event firing. When the inherited execution throws a DM_Exception, the
 * database state is flagged as data-full and/or log-full, and then the same exception is rethrown.
 * Callers therefore still see the failure, while the state already reflects it.
 */
package com.sap.sdb.tools.databasemanagement.internal.commands;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_Event;
import com.sap.sdb.tools.databasemanagement.IDM_Session;
import com.sap.sdb.tools.databasemanagement.internal.DM_State;

public class DM_DatabaseCommand extends DM_BaseCommand {
	protected IDM_Database database;

	public DM_DatabaseCommand(IDM_Database database) {
		this(database, null);
	}
	public DM_DatabaseCommand(IDM_Database database, String command) {
		super(command);
		this.database = database;
	}
	
	/*
	 * Instance methods
	 */
	public IDM_Session getSession() {
		return database.getSession();
	}

	/*
	 * Local methods
	 */
	@Override
	protected void doExecute(String command) throws DM_Exception {
		try {
			super.doExecute(command);
		} catch (DM_Exception e) {
			// Both flags can be set from one exception. The cast requires that the database state
			// object is a DM_State.
			if (e.isDataAreaFull()) {
				((DM_State)database.getState()).setDataFull(true);
			}
			if (e.isLogAreaFull()) {
				((DM_State)database.getState()).setLogFull(true);
			}
			throw e;
		}
	}
	@Override
	protected void fireEventPost() {
		// The database's event manager is told first, and only then does the inherited handler
		// run.
		database.getEventManager().raiseEvent(this, IDM_Event.DM_EVENT_COMMAND_POST);
		super.fireEventPost();
	}
	@Override
	protected void fireEventResult() {
		// Same order as for the post event: the database listeners are raised before the inherited
		// handler.
		database.getEventManager().raiseEvent(this, IDM_Event.DM_EVENT_COMMAND_RESULT);
		super.fireEventResult();
	}
}
