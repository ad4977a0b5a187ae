/*
 * Common database node that also exposes the underlying MaxDB user-management database object.
 */
package com.sap.sdb.tools.resources.management;

import com.sap.sdb.tools.resources.usermanagement.IDatabaseCommon;
import com.sap.sdb.tools.usermanagement.UM_DatabaseMaxDB;

public interface IDatabasesDatabase extends IDatabaseCommon {
	public UM_DatabaseMaxDB getUMDatabase();
}
