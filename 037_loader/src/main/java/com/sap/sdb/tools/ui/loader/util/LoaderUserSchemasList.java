/*
 * Groups LoaderSchemaTablesList objects under one user name in a HashSet; null lists are skipped,
 * the same list object added twice is kept once, and the two-argument add replaces the user name.
 */
package com.sap.sdb.tools.ui.loader.util;

import java.util.HashSet;
import java.util.Iterator;

public class LoaderUserSchemasList 
{

	private String m_UserName = null;
	private HashSet m_SchemaList = null;
	
	
	public LoaderUserSchemasList()
	{
		m_SchemaList = new HashSet();
	}
	
	public LoaderUserSchemasList( String userName )
	{
		m_UserName = userName;
		m_SchemaList = new HashSet();
	}

	
	public LoaderUserSchemasList( String userName, LoaderSchemaTablesList tablesList )
	{
		m_UserName = userName;
		m_SchemaList = new HashSet();
		
		if( null != tablesList )
		{
			 m_SchemaList.add(tablesList);
		}
	}
	
	public void add( String userName, LoaderSchemaTablesList tablesList )
	{
		m_UserName = userName;
		add( tablesList );
	}

	
	
	public void add( LoaderSchemaTablesList tablesList )
	{
		if( null != tablesList )
            m_SchemaList.add(tablesList);
	}

	
	
	public String getUserName()
	{
		return m_UserName;
	}
	
	
	
	/**
	 * The iteration order follows the HashSet, not the order in which lists were added.
	 */
	public Iterator iterator()
	{
		return m_SchemaList.iterator();
		
	}
	
	
}
