/*
 * Sends "param_checkall" with the group ID appended as given, and does no reply parsing.
 */
package com.sap.sdb.tools.databasemanagement.internal.commands;

import com.sap.sdb.tools.databasemanagement.IDM_Database;

public class DM_ParamCheckAllCommand extends DM_DatabaseCommand {

	public DM_ParamCheckAllCommand(IDM_Database database, String groupID) {
		super(database, getCommand(groupID));
	}

	private static String getCommand(String groupID) {
		return "param_checkall " + groupID;
	}
}
