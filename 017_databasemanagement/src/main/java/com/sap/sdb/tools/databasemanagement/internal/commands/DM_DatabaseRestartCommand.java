/*
 * Builds a db_restart command, whose verb does not depend on the kernel version. The constructors
 * fall back to FAST and no date.
 */
package com.sap.sdb.tools.databasemanagement.internal.commands;

import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_Database.DM_KERNEL_TYPE;
import com.sap.sdb.tools.databasemanagement.values.IDM_DateValue;

public class DM_DatabaseRestartCommand extends DM_DatabaseCommand {
	public DM_DatabaseRestartCommand(IDM_Database database) {
		this(database, IDM_Database.DM_KERNEL_TYPE.FAST);
	}
	public DM_DatabaseRestartCommand(IDM_Database database, DM_KERNEL_TYPE kernelType) {
		this(database, kernelType, null);
	}
	public DM_DatabaseRestartCommand(IDM_Database database, DM_KERNEL_TYPE kernelType, IDM_DateValue untilDate) {
		super(database, getCommand(database, kernelType, untilDate));
	}

	/**
	 * TEST, SLOW and QUICK add -t, -s or -q. A known untilDate adds -u and the date in
	 * DM_DATE_FORMAT_YYYYMMDD_HHMMSS form. For example, QUICK with an unknown date gives
	 * "db_restart -q".
	 */
	private static String getCommand(IDM_Database database, DM_KERNEL_TYPE kernelType, IDM_DateValue untilDate) {
		StringBuffer s = new StringBuffer();
		s.append("db_restart");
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
