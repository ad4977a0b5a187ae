/*
 * Holds the shared state of a select cursor: the SQL text, the column names, and two flags that
 * subclasses use in getRow to tell an empty result from paging through fetches. open() runs the
 * SQL given to the constructor. The base open and close do nothing, and subclasses build on them.
 */
package com.sap.sdb.tools.databasemanagement.internal.sql;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.internal.DM_DatabaseObject;

import java.util.ArrayList;

public abstract class DM_AbstractSelect extends DM_DatabaseObject
{
	protected String sql = null;
	/**
	 * Set by a subclass open that returns rows; an open that ends with row-not-found leaves it
	 * unchanged.
	 */
	protected ArrayList<String> columnList = null;
	protected boolean rowNotFound = false;
	protected boolean inFetch = false;

	public DM_AbstractSelect(IDM_Database database)
	{
		this(database, null);
	}	
	
	public DM_AbstractSelect(IDM_Database database, String sql)
	{
		super(database);
		this.sql = sql;
	}

	public void open() throws DM_Exception
	{
		open(sql);
	}

	public void open(String sql) throws DM_Exception
	{
	}

	public ArrayList<String> getColumns()
	{
		return columnList;
	}

	public abstract ArrayList<String> getRow() throws DM_Exception;

	public void close() throws DM_Exception
	{
	}
}
