/*
 * Runs "param_extgetall" for one group, or for all groups when the ID is "ALL", and merges
 * tab-separated reply lines into a map keyed by parameter name. The first field is the name and
 * the third is the value; lines with fewer than three fields are ignored. Names already in the map
 * only get their value updated, and new names are created with this command's group ID.
 */
package com.sap.sdb.tools.databasemanagement.internal.commands;

import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.internal.DM_Parameter;

import java.util.Map;

public class DM_ParamExtGetAllCommand extends DM_DatabaseCommand {

	private String groupID;

	public DM_ParamExtGetAllCommand(IDM_Database database, String groupID) {
		super(database, getCommand(groupID));
		this.groupID = groupID;
	}

	public void getParameters(Map<String, DM_Parameter> map) {
		// Marking before the loop and resetting after it leaves the reply readable again from this
		// point for later readers.
		result.mark();
		String line;
		while ((line = result.readLine()) != null) {
			String[] s = line.split("\t");
			if (s.length > 2) {
				DM_Parameter parameter = map.get(s[0].trim());
				if (parameter == null) {
					parameter = new DM_Parameter(database, s[0].trim(), s[2].trim(), groupID);
					map.put(parameter.getName(), parameter);
				} else {
					parameter.setValue(s[2].trim());
				}
			}
		}
		result.reset();
	}

	private static String getCommand(String groupID) {
		if (groupID.equals("ALL")) {
			return "param_extgetall";
		} else {
			return "param_extgetall GROUP=" + groupID;
		}
	}
}
