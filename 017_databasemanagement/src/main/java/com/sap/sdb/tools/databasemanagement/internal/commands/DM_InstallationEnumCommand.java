/*
 * Runs "inst_enum" on the server and turns every reply line into an installation entry in the
 * given map; no header line is skipped. When an entry's key is already in the map, the existing
 * entry is kept, so the first line for a key wins and later duplicates are dropped.
 */
package com.sap.sdb.tools.databasemanagement.internal.commands;

import com.sap.sdb.tools.databasemanagement.IDM_EnumInstallation;
import com.sap.sdb.tools.databasemanagement.IDM_ObjectMap;
import com.sap.sdb.tools.databasemanagement.IDM_Server;
import com.sap.sdb.tools.databasemanagement.internal.DM_EnumInstallation;

public class DM_InstallationEnumCommand extends DM_ServerCommand {

	public DM_InstallationEnumCommand(IDM_Server server) {
		super(server, "inst_enum");
	}

	public void getEnumInstallations(IDM_ObjectMap map) {
		String line;
		while ((line = result.readLine()) != null) {
			IDM_EnumInstallation inst = new DM_EnumInstallation(server, line);
			if (!map.containsKey(inst.getKey())) {
				map.putDMObject(inst);
			}
		}
	}
}
