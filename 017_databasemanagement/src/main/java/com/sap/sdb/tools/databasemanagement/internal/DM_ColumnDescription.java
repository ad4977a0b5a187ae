/*
 * Holds a column's name and comment exactly as passed to the constructor; nothing checks or
 * changes them later.
 */
package com.sap.sdb.tools.databasemanagement.internal;

import com.sap.sdb.tools.databasemanagement.IDM_ColumnDescription;

public class DM_ColumnDescription implements IDM_ColumnDescription {

	private String name;
	private String comment;

	public DM_ColumnDescription(String name, String comment) {
		this.name = name;
		this.comment = comment;
	}

	public String getName() {
		return name;
	}

	public String getComment() {
		return comment;
	}
}
