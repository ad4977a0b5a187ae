/*
 * Wraps a user-management MaxDB database object as a child node of a service connection, building
 * on the shared MaxDB node type.
 */
package com.sap.sdb.tools.customerservice.internal;

import com.sap.sdb.tools.core.util.DatabaseName;
import com.sap.sdb.tools.customerservice.IServiceDatabase;
import com.sap.sdb.tools.resources.usermanagement.impl.DatabaseMaxDB;
import com.sap.sdb.tools.usermanagement.UM_DatabaseMaxDB;

public class ServiceDatabase extends DatabaseMaxDB implements IServiceDatabase {

	public ServiceDatabase(DatabaseName dbName, UM_DatabaseMaxDB umObject) {
		super(umObject);
	}

}
