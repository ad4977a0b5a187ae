/*
 * Pairs one user name with a HashSet of schema table lists, ignoring null lists. Iteration order
 * is not defined.
 */
package com.sap.sdb.tools.loader.util;

import java.util.HashSet;
import java.util.Iterator;

public class LoaderUserSchemasList {
	private String m_UserName = null;
	private HashSet m_SchemaList = null;
	
	public LoaderUserSchemasList() {
		m_SchemaList = new HashSet();
	}
	
	public LoaderUserSchemasList(String userName) {
		m_UserName = userName;
		m_SchemaList = new HashSet();
	}
	
	public LoaderUserSchemasList(String userName, LoaderSchemaTablesList tablesList) {
		m_UserName = userName;
		m_SchemaList = new HashSet();
		if (tablesList != null)
			m_SchemaList.add(tablesList);
	}
	
	/**
	 * This replaces the user name for the whole set. LoaderSchemaTablesList defines no equals, so
	 * two lists for the same schema are both kept.
	 */
	public void add(String userName, LoaderSchemaTablesList tablesList) {
		m_UserName = userName;
		this.add(tablesList);
	}
	
	public void add(LoaderSchemaTablesList tablesList) {
		if (tablesList != null)
			m_SchemaList.add(tablesList);
	}
	
	public String getUserName() {
		return m_UserName;
	}
	
	public Iterator iterator() {
		return m_SchemaList.iterator();
	}
}
