/*
 * Base for maps of objects that belong to one database handle.
 */
package com.sap.sdb.tools.databasemanagement.internal;

import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_DatabaseObject;
import com.sap.sdb.tools.databasemanagement.IDM_DatabaseObjectMap;
import com.sap.sdb.tools.databasemanagement.IDM_Object;

import java.util.Iterator;

public abstract class
	DM_DatabaseObjectMap
extends
	DM_ObjectMap
implements
	IDM_DatabaseObjectMap
{
	protected IDM_Database	database;

	public
		DM_DatabaseObjectMap(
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
		// Only values that are IDM_DatabaseObject are disposed. Other values are left as they are,
		// and the map itself is not cleared.
		Iterator i = values().iterator();
		while(i.hasNext()) {
			IDM_Object o = (IDM_Object)i.next();
			if(o instanceof IDM_DatabaseObject) {
				((IDM_DatabaseObject)o).dispose();
			}
		}
		database = null;
	}
}
