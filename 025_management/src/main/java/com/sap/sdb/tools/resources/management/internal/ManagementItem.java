/*
 * A standalone resource that carries a database, a connection key and a DM database given at
 * construction. It answers the same context queries as ManagementResource, but without going
 * through an extension.
 */
package com.sap.sdb.tools.resources.management.internal;

import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.resources.base.Resource;
import com.sap.sdb.tools.resources.management.IManagementItem;
import com.sap.sdb.tools.resources.usermanagement.IConnectionKey;
import com.sap.sdb.tools.resources.usermanagement.IDatabaseCommon;
import com.sap.sdb.tools.usermanagement.UM_ConnectionKey;
import com.sap.sdb.tools.usermanagement.UM_DatabaseMaxDB;

public class ManagementItem extends Resource implements IManagementItem {
	private IDatabaseCommon databaseCommon;
	private IConnectionKey connectionKey;
	private IDM_Database dmDatabase;

	public ManagementItem(String name, IDatabaseCommon databaseCommon, IConnectionKey connectionKey, IDM_Database dmDatabase) {
		super(name);
		this.databaseCommon = databaseCommon;
		this.connectionKey = connectionKey;
		this.dmDatabase = dmDatabase;
	}

	public IDM_Database getDMDatabase() {
		return dmDatabase;
	}

	public UM_ConnectionKey getUMConnectionKey() {
		// Reads the key through the DM session, so dmDatabase must be non-null.
		return dmDatabase.getSession().getUMConnectionKey();
	}

	public UM_DatabaseMaxDB getUMDatabase() {
		// The database must be MaxDB, or the cast fails.
		return (UM_DatabaseMaxDB)databaseCommon.getDatabase();
	}

	public IDatabaseCommon getDatabase() {
		return databaseCommon;
	}

	public IConnectionKey getConnectionKey() {
		return connectionKey;
	}

	public String getNamespace() {
		return "com.sap.sdb.tools.resources.management";
	}
	
	public String getIcon() {
		return "res://obj16/file";
	}

}
