/*
 * Database node whose wrapped object is a UM_DatabaseMaxDB; it adds a typed getter and a logout
 * that clears the node and closes its sessions.
 */
package com.sap.sdb.tools.resources.usermanagement.impl;

import com.sap.sdb.tools.resources.usermanagement.IDatabaseMaxDB;
import com.sap.sdb.tools.resources.usermanagement.Log;
import com.sap.sdb.tools.usermanagement.UM_DatabaseMaxDB;
import com.sap.sdb.tools.usermanagement.UM_Exception;

public class DatabaseMaxDB extends DatabaseCommon implements IDatabaseMaxDB
{
	public DatabaseMaxDB(UM_DatabaseMaxDB database)
	{
		super(database);
		Log.getLogger().trace();
	}
	
	public UM_DatabaseMaxDB getDatabaseMaxDB()
	{
		Log.getLogger().trace();
		return (UM_DatabaseMaxDB)this.m_Database;
	}
	
	public void logout()
	{
		// The node is collapsed and all its children are removed before the sessions close. A
		// failure to close is only logged, and the tree stays cleared.
		this.collapse();
		this.removeAllChildren();
		try
		{
			this.getDatabase().closeSessions();
		}
		catch (UM_Exception e)
		{
			Log.getLogger().error(e.getMessage(), e);
		}
	}
}
