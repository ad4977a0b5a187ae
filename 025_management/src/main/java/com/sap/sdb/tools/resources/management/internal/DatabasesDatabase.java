/*
 * Database node built from a MaxDB user-management database, with children fetched at once rather
 * than deferred.
 */
package com.sap.sdb.tools.resources.management.internal;

import com.sap.sdb.tools.resources.management.IDatabasesDatabase;
import com.sap.sdb.tools.resources.usermanagement.impl.DatabaseCommon;
import com.sap.sdb.tools.usermanagement.UM_DatabaseMaxDB;

public class DatabasesDatabase extends DatabaseCommon implements IDatabasesDatabase {
	public DatabasesDatabase(UM_DatabaseMaxDB umDatabase) {
		super(umDatabase);
		setDeferredChildren(false);
	}
	
	public UM_DatabaseMaxDB getUMDatabase() {
		// The cast relies on the object given to the constructor being the MaxDB database type.
		return (UM_DatabaseMaxDB)m_Database;
	}
}
