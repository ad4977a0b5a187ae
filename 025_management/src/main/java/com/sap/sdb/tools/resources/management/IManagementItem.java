/*
 * Base contract for management nodes. Each node is a resource that holds a database and a
 * connection key. It exposes their user-management objects and the database-management database
 * handle that the other management types use.
 */
package com.sap.sdb.tools.resources.management;

import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.usermanagement.IConnectionKeyHolder;
import com.sap.sdb.tools.resources.usermanagement.IDatabaseCommonHolder;
import com.sap.sdb.tools.usermanagement.UM_ConnectionKey;
import com.sap.sdb.tools.usermanagement.UM_DatabaseMaxDB;

public interface IManagementItem extends IResource, IDatabaseCommonHolder, IConnectionKeyHolder {
	public UM_DatabaseMaxDB getUMDatabase ();
	public UM_ConnectionKey getUMConnectionKey ();
	public IDM_Database getDMDatabase ();
}
