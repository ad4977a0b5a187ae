/*
 * Base for objects owned by one database handle. dispose drops that link, after which getDatabase
 * returns null and subclass code reading database sees null.
 */
package com.sap.sdb.tools.databasemanagement.internal;

import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_DatabaseObject;

public abstract class
	DM_DatabaseObject
extends
	DM_Object
implements
	IDM_DatabaseObject
{
	protected IDM_Database			database;

	public
		DM_DatabaseObject(
			IDM_Database	database)
	{
		this.database = database;
	}

	public IDM_Database
	getDatabase()
	{
		return database;
	}

	public void
		dispose()
	{
		database = null;
	}
}
