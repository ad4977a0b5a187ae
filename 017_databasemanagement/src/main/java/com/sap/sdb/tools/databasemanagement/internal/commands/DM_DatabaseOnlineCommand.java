/*
 * Builds the command that brings a database online: db_warm below DM_VERSION_7403 and db_online
 * otherwise. The constructors chain down to the three-argument one, filling in FAST and no date.
 */
package com.sap.sdb.tools.databasemanagement.internal.commands;

import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_Database.DM_KERNEL_TYPE;
import com.sap.sdb.tools.databasemanagement.IDM_Version;
import com.sap.sdb.tools.databasemanagement.values.IDM_DateValue;

public class DM_DatabaseOnlineCommand extends DM_DatabaseCommand {
	public DM_DatabaseOnlineCommand(IDM_Database database) {
		this(database, IDM_Database.DM_KERNEL_TYPE.FAST);
	}
	public DM_DatabaseOnlineCommand(IDM_Database database, DM_KERNEL_TYPE kernelType) {
		this(database, kernelType, null);
	}
	public DM_DatabaseOnlineCommand(IDM_Database database, DM_KERNEL_TYPE kernelType, IDM_DateValue untilDate) {
		super(database, getCommand(database, kernelType, untilDate));
	}

	/**
	 * TEST, SLOW or QUICK add -t, -s or -q; FAST adds nothing. A date that is non-null and not
	 * unknown adds -u and its text in DM_DATE_FORMAT_YYYYMMDD_HHMMSS form. For example, an older
	 * kernel with SLOW and no date gives "db_warm -s".
	 */
	private static String getCommand(IDM_Database database, DM_KERNEL_TYPE kernelType, IDM_DateValue untilDate) {
		StringBuffer s = new StringBuffer();
		// older kernels use the former command name
		if (database.getVersion().getNumber() < IDM_Version.DM_VERSION_7403) {
			s.append("db_warm");
		} else {
			s.append("db_online");
		}
		switch (kernelType) {
		case TEST: s.append(" -t"); break;
		case SLOW: s.append(" -s"); break;
		case QUICK: s.append(" -q"); break;
		default: break;
		}
		if (untilDate!=null && !untilDate.isUnknown()) {
			s.append(" -u ");
			s.append(untilDate.getText(IDM_DateValue.DM_DATE_FORMAT_YYYYMMDD_HHMMSS));
		}
		return s.toString();
	}
}
