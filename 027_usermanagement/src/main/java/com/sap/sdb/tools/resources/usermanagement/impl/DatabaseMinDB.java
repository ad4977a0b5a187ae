/*
 * Database node whose wrapped object is a UM_DatabaseMinDB; it differs from the common node only
 * in its typed getter and its icon.
 */
package com.sap.sdb.tools.resources.usermanagement.impl;

import com.sap.sdb.tools.resources.usermanagement.IDatabaseMinDB;
import com.sap.sdb.tools.resources.usermanagement.Log;
import com.sap.sdb.tools.usermanagement.UM_DatabaseMinDB;

public class DatabaseMinDB extends DatabaseCommon implements IDatabaseMinDB
{
	public DatabaseMinDB(UM_DatabaseMinDB database)
	{
		super(database);
		Log.getLogger().trace();
	}
	
	public UM_DatabaseMinDB getDatabaseMinDB()
	{
		Log.getLogger().trace();
		return (UM_DatabaseMinDB)this.m_Database;
	}
	
	/**
	 * Gives this node its own icon in place of the common database icon.
	 */
	public String getIcon()
	{
		return "res://obj16/db_min";
	}
}
