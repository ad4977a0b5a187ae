/*
 * Sends "medium_delete" with the backup medium's name wrapped in double quotes, and does no reply
 * parsing.
 */
package com.sap.sdb.tools.databasemanagement.internal.commands;

import com.sap.sdb.tools.databasemanagement.IDM_BackupMedium;
import com.sap.sdb.tools.databasemanagement.IDM_Database;

public class DM_MediumDeleteCommand extends DM_DatabaseCommand {

	public DM_MediumDeleteCommand(IDM_Database database, IDM_BackupMedium backupMedium) {
		super(database, "medium_delete \"" + backupMedium.getName() + "\"");
	}
}
