/*
 * Sends "param_commitsession", adding the " NOCLOSE" option only when noClose is true; there is no
 * reply parsing.
 */
package com.sap.sdb.tools.databasemanagement.internal.commands;

import com.sap.sdb.tools.databasemanagement.IDM_Database;

public class DM_ParamCommitSessionCommand extends DM_DatabaseCommand {

	public DM_ParamCommitSessionCommand(IDM_Database database, boolean noClose) {
		super(database, getCommand(noClose));
	}

	private static String getCommand(boolean noClose) {
		String s = "param_commitsession";
		if (noClose) {
			s += " NOCLOSE";
		}
		return s;
	}
}
