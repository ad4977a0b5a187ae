package com.sap.sdb.tools.analysis.performance.base.dbaccess.admin;

import com.sap.sdb.tools.usermanagement.UM_ConnectionKey;
import com.sap.sdb.tools.usermanagement.UM_DatabaseMaxDB;

/**
 * This class represents the unique identification of a user
 * on a database. This is necessary because each database and
 * each user on that database may only have exactly one resource
 * and command monitor.
 * This class encapsulates those parameters (UM_DatabaseMaxDB and 
 * UM_ConnectionKey) that define a unique combination of database and user.
 */
public interface IDatabaseUserKey
{


	public UM_DatabaseMaxDB getDatabase();
	public UM_ConnectionKey getConnectionKey();
	/**
	 * This overloads Object.equals rather than overriding it; Hashtable lookups call
	 * equals(Object) and hashCode, not this method.
	 */
	public boolean equals(IDatabaseUserKey other);

}
