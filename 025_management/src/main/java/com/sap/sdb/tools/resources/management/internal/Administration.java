/*
 * Administration node for one database and connection key, with a fixed label and icon resource.
 */
package com.sap.sdb.tools.resources.management.internal;

import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.resources.management.IAdministration;
import com.sap.sdb.tools.resources.usermanagement.IConnectionKey;
import com.sap.sdb.tools.resources.usermanagement.IDatabaseCommon;

public class Administration extends ManagementItem implements IAdministration {
	/**
	 * The id passed up is the database full name and the key name joined by a colon, for example
	 * "A" and "k" give "A:k"; both arguments are dereferenced, so neither may be null.
	 */
	public Administration(IDatabaseCommon database, IConnectionKey connectionKey, IDM_Database dmDatabase) {
		super(database.getFullName() + ":" + connectionKey.getName(), database, connectionKey, dmDatabase);
	}

	public String getLabel() {
		return "Administration";
	}

	public String getIcon() {
		return "res://obj16/administration";
	}
}
