package com.sap.sdb.tools.databasemanagement.internal.commands;

import com.sap.sdb.tools.databasemanagement.IDM_Database;

public class DM_ParamAbortSessionCommand extends DM_DatabaseCommand {

	/**
	 * Sends param_abortsession with no arguments.
	 */
	public DM_ParamAbortSessionCommand(IDM_Database database) {
		super(database, "param_abortsession");
	}
}
