/*
 * Runs the param_versions database command and turns its reply into the list of parameter file
 * versions.
 */
package com.sap.sdb.tools.databasemanagement.internal.commands;

import com.sap.sdb.tools.databasemanagement.IDM_Database;

import java.util.ArrayList;

public class DM_ParamVersionsCommand extends DM_DatabaseCommand
{
	public DM_ParamVersionsCommand(IDM_Database database)
	{
		super(database, "param_versions");
	}

	/**
	 * One version of the parameter file per non-empty reply line.
	 */
	public String[] getVersions()
	{
		ArrayList<String> list = new ArrayList<String>();
		String line;
		// Reads getResult line by line until null, trimming each; a reply of "v1 ", "" and "v2"
		// gives ["v1", "v2"].
		while ((line = getResult().readLine()) != null) {
			if (line.trim().length() > 0)
				list.add(line.trim());
		}
		return list.toArray(new String[list.size()]);
	}
}
