/*
 * Reads all backup media with "medium_getall" and fills the map with one medium per name. When a
 * reply line's name is already in the map, that line is added to the existing medium as a parallel
 * entry, so several lines with the same name build one medium with several parts.
 */
package com.sap.sdb.tools.databasemanagement.internal.commands;

import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_ObjectMap;
import com.sap.sdb.tools.databasemanagement.internal.DM_BackupMedium;
import com.sap.sdb.tools.databasemanagement.internal.DM_BackupMediumInfo;

public class DM_MediumGetAllCommand extends DM_DatabaseCommand {

	public DM_MediumGetAllCommand(IDM_Database database) {
		super(database, "medium_getall");
	}

	public void getMedia(IDM_ObjectMap map) {
		String line;
		while ((line = result.readLine()) != null) {
			DM_BackupMediumInfo info = new DM_BackupMediumInfo(line);
			DM_BackupMedium medium = (DM_BackupMedium) map.getDMObject(info.getName());
			if (medium == null) {
				map.putDMObject(new DM_BackupMedium(database, info));
			} else {
				medium.addParallel(info);
			}
		}
	}
}
