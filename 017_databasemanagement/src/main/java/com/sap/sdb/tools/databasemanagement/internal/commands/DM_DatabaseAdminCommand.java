/*
 * Builds the admin command text for a database. The static helper runs inside the call to super,
 * so it can use only its arguments and not instance fields. The one-argument constructor defaults
 * to the FAST kernel.
 */
package com.sap.sdb.tools.databasemanagement.internal.commands;

import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_Database.DM_KERNEL_TYPE;
import com.sap.sdb.tools.databasemanagement.IDM_Version;

public class DM_DatabaseAdminCommand extends DM_DatabaseCommand {
	public DM_DatabaseAdminCommand(IDM_Database database) {
		super(database, getCommand(database, IDM_Database.DM_KERNEL_TYPE.FAST));
	}
	public DM_DatabaseAdminCommand(IDM_Database database, DM_KERNEL_TYPE kernelType) {
		super(database, getCommand(database, kernelType));
	}

	/**
	 * The verb depends on the kernel version. TEST, SLOW and QUICK each append one flag, while
	 * FAST and any other type add none. For example, an older kernel with QUICK gives "db_cold
	 * -q".
	 */
	private static String getCommand(IDM_Database database, DM_KERNEL_TYPE kernelType) {
		StringBuffer s = new StringBuffer();
		// older kernels use the former command name
		if (database.getVersion().getNumber() < IDM_Version.DM_VERSION_7403) {
			s.append("db_cold");
		} else {
			s.append("db_admin");
		}
		switch (kernelType) {
		case TEST: s.append(" -t"); break;
		case SLOW: s.append(" -s"); break;
		case QUICK: s.append(" -q"); break;
		default: break;
		}
		return s.toString();
	}
}
