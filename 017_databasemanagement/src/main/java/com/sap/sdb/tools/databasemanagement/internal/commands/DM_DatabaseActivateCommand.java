/*
 * Builds db_activate with the DBA user name and password joined by a comma, so the names u and p
 * give "db_activate u,p".
 */
package com.sap.sdb.tools.databasemanagement.internal.commands;

import com.sap.sdb.tools.databasemanagement.IDM_Database;

public class DM_DatabaseActivateCommand extends DM_DatabaseCommand
{
	public DM_DatabaseActivateCommand(IDM_Database database, String dbaUsername, String dbaPassword)
	{
		super(database, getCommand(database, dbaUsername, dbaPassword));
	}
	
	private static String getCommand(IDM_Database database, String dbaUsername, String dbaPassword)
	{
		StringBuffer s = new StringBuffer("db_activate");
		
		s.append(" ");
		s.append(dbaUsername);
		s.append(",");
		s.append(dbaPassword);

		return s.toString();
	}
}
