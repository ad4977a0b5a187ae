/*
 * Asks for a named installation path, such as one of the two constants, and returns the reply's
 * next line as that path.
 */
package com.sap.sdb.tools.databasemanagement.internal.commands;

import com.sap.sdb.tools.databasemanagement.IDM_Database;

public class DM_DBMGetPathCommand extends DM_DatabaseCommand
{
	public static final String INDEPDATA = "INDEPDATAPATH";
	public static final String INDEPPROG = "INDEPPROGPATH";
	
	public DM_DBMGetPathCommand(IDM_Database database, String pathName)
	{
		super(database, "dbm_getpath " + pathName);
	}

	public String getPath()
	{
		return getResult().readLine();
	}
}
