/*
 * Holds one table of the SYSINFO schema with its catalog comment; DM_SystemTables builds these
 * from catalog rows.
 */
package com.sap.sdb.tools.databasemanagement.internal;

import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_SystemTable;
import com.sap.sdb.tools.databasemanagement.internal.tables.DM_Table;

public class DM_SystemTable
		extends
			DM_Table
		implements
			IDM_SystemTable {

	private String	comment;

	public DM_SystemTable(IDM_Database database, String name, String comment) {
		super(database, "SYSINFO", name);
		this.comment = comment;
	}

	public String getComment() {
		return comment;
	}

}
