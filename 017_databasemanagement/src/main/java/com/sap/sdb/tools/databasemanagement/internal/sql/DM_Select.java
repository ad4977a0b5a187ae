/*
 * Select whose implementation is chosen from the database version at construction. Every call is
 * passed on to that implementation: DM_SelectSQL, which uses the SQL select and fetch commands,
 * below DM_VERSION_75, and DM_SelectDB otherwise.
 */
package com.sap.sdb.tools.databasemanagement.internal.sql;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_Select;
import com.sap.sdb.tools.databasemanagement.IDM_Version;
import com.sap.sdb.tools.databasemanagement.internal.DM_DatabaseObject;

import java.util.ArrayList;

public class DM_Select extends DM_DatabaseObject implements IDM_Select 
{
	/**
	 * Fixed when the object is built; later version changes are not followed.
	 */
	private DM_AbstractSelect select;
	
	public DM_Select(IDM_Database database)
	{
		this(database, null);
	}
	
	public DM_Select(IDM_Database database, String sql)
	{
		super(database);
		
		//Versionsabhängige Auswahl der Klasse
		if(database.getVersion().getNumber() < IDM_Version.DM_VERSION_75) 
			select = new DM_SelectSQL(database, sql);
		else
			select = new DM_SelectDB(database, sql);
	}
	
	public void open() throws DM_Exception
	{ select.open(); }

	public void open(String sql)	throws DM_Exception
	{ select.open(sql); }

	public ArrayList<String> getColumns()
	{ return select.getColumns(); }

	public ArrayList<String> getRow() throws DM_Exception
	{ return select.getRow(); }

	public void close() throws DM_Exception
	{ select.close(); }
}
