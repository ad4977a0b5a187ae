/*
 * Asks the database for its kernel speed with db_speed and keeps the answer as a kernel type. The
 * type reads FAST until a result has been analyzed.
 */
package com.sap.sdb.tools.databasemanagement.internal.commands;

import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_Database.DM_KERNEL_TYPE;

public class DM_DatabaseSpeedCommand extends DM_DatabaseCommand {
	private DM_KERNEL_TYPE kernelType;

	public DM_DatabaseSpeedCommand(IDM_Database database) {
		super(database, "db_speed");
		kernelType = DM_KERNEL_TYPE.FAST;
	}
	
	/*
	 * Internal methods
	 */
	@Override
	protected void analyzeResult() {
		// The first reply line is skipped. The second is upper-cased and must match a
		// DM_KERNEL_TYPE name, otherwise valueOf throws.
		if (result != null) {
			result.skipLine();
			kernelType = DM_KERNEL_TYPE.valueOf(result.readLine().toUpperCase());
		}
	}

	public DM_KERNEL_TYPE getKernelType() {
		return kernelType;
	}
}
