/*
 * Collects the table names of one schema in a TreeSet, which keeps them sorted and drops
 * duplicates; null names are skipped, and each two-argument add replaces the stored schema name.
 */
package com.sap.sdb.tools.ui.loader.util;

import java.util.Iterator;
import java.util.TreeSet;

public class LoaderSchemaTablesList 
{

	private String m_SchemaName = null;
	private TreeSet m_TableNames = null;

	
	public LoaderSchemaTablesList()
	{
		m_TableNames = new TreeSet();
	}


	
	public LoaderSchemaTablesList( String schemaName )
	{
		m_SchemaName = schemaName;
		m_TableNames = new TreeSet();
	}

	public LoaderSchemaTablesList( String schemaName, String tableName )
	{
		m_SchemaName = schemaName;
		m_TableNames = new TreeSet();
		
		if( null != tableName )
		{
			 m_TableNames.add(tableName);
		}
	}
	
	/**
	 * The schema name given here overwrites any name set by the constructor or an earlier call.
	 */
	public void add( String tableName, String schemaName )
	{
		m_SchemaName = schemaName;
		add( tableName );
	}

	
	
	public void add( String tableName )
	{
		if( null != tableName )
            m_TableNames.add(tableName);
	}
	

	
	public String getSchemaName()
	{
		return m_SchemaName;
	}

	
	
	/**
	 * Yields the table names in ascending String order, each one once.
	 */
	public Iterator iterator()
	{
		return m_TableNames.iterator();
		
	}
	
	
}
