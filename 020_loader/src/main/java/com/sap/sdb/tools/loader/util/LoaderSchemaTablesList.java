/*
 * Pairs one schema name with its table names. The names are kept in a TreeSet, so iteration is
 * sorted and duplicates collapse. Null table names are dropped.
 */
package com.sap.sdb.tools.loader.util;

import java.util.Iterator;
import java.util.TreeSet;

public class LoaderSchemaTablesList {
	private String m_SchemaName = null;
	private TreeSet m_TableNames = null;
	
	public LoaderSchemaTablesList() {
		m_TableNames = new TreeSet();
	}
	
	public LoaderSchemaTablesList(String schemaName) {
		m_SchemaName = schemaName;
		m_TableNames = new TreeSet();
	}
	
	public LoaderSchemaTablesList(String schemaName, String tableName) {
		m_SchemaName = schemaName;
		m_TableNames = new TreeSet();
		
		if (tableName != null)
			m_TableNames.add(tableName);
	}
	
	/**
	 * The two-argument form also replaces the schema name, so the last call wins for every table
	 * already stored.
	 */
	public void add(String tableName, String schemaName) {
		m_SchemaName = schemaName;
		this.add(tableName);
	}
	
	public void add(String tableName) {
		if (tableName != null)
			m_TableNames.add(tableName);
	}
	
	public String getSchemaName() {
		return m_SchemaName;
	}
	
	public Iterator iterator() {
		return m_TableNames.iterator();
	}
}
