/*
 * Sends the fixed "param_extgetallnext" command with no arguments; this class parses no reply
 * itself.
 */
package com.sap.sdb.tools.databasemanagement.internal.commands;

import com.sap.sdb.tools.databasemanagement.IDM_Database;

public class DM_ParamExtGetAllNextCommand extends DM_DatabaseCommand {

	public DM_ParamExtGetAllNextCommand(IDM_Database database) {
		super(database, "param_extgetallnext");
	}
}
