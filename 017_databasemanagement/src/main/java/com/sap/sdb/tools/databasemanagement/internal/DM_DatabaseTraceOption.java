/*
 * Holds a database trace option's name and description as given to the constructor; neither is
 * checked nor changed afterwards.
 */
package com.sap.sdb.tools.databasemanagement.internal;

import com.sap.sdb.tools.databasemanagement.IDM_DatabaseTraceOption;

public class DM_DatabaseTraceOption implements IDM_DatabaseTraceOption {

	private String name;
	private String description;

	public DM_DatabaseTraceOption(String name, String description) {
		this.name = name;
		this.description = description;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}
}
