/*
 * Collects the change history of one parameter, identified by name, in a map that the history
 * command fills. refresh empties the map first, so entries from earlier refreshes are dropped. It
 * then runs the command and hands it this map to populate.
 */
package com.sap.sdb.tools.databasemanagement.internal;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_Event;
import com.sap.sdb.tools.databasemanagement.IDM_ParameterHistory;
import com.sap.sdb.tools.databasemanagement.internal.commands.DM_ParamGetHistoryCommand;
import com.sap.sdb.tools.databasemanagement.internal.logging.DM_Logging;

public class DM_ParameterHistory extends DM_DatabaseMonitorObjectMap implements IDM_ParameterHistory
{
	private static final long serialVersionUID = 980887110042507811L;
	private String name;
	
	public DM_ParameterHistory(IDM_Database database, String name)
	{
		super(database);
		this.name = name;
	}
	
	public int getEventType()
	{
		return IDM_Event.DM_EVENT_BACKUP_HISTORY_REFRESHED;
	}

	/**
	 * Unlike the other refresh methods shown, this does not call super.refresh.
	 */
	public synchronized void refresh(boolean event) throws DM_Exception
	{
		DM_Logging.logAction("ParameterHistory.refresh()");
		clear();
		DM_ParamGetHistoryCommand command = new DM_ParamGetHistoryCommand(database, name);
	
		command.execute();
		command.getParameterHistory(this);
	}
}
