/*
 * Records how one column of a view maps to a column of a base table, named by schema, table and
 * column, along with a position index and a flag for whether the column is used in the view. The
 * base names are fixed when the object is built; only the view column name and the used flag can
 * change afterwards.
 */
package com.sap.sdb.tools.ui.sqlstudio.dbutil;

public class MaxDBViewColumn {
	
	private String m_viewColName;
	private String m_baseColName;
	private String m_baseTableName;
	private String m_baseSchemaName;
	private boolean m_usedInView;
	private int m_viewIndex;
	
	public MaxDBViewColumn(String tableSchemaName, String tableTableName, String tableColName, String viewColName, boolean view, int index) {
		m_baseSchemaName = tableSchemaName;
		m_baseTableName = tableTableName;
		m_baseColName = tableColName;
		m_viewColName = viewColName;
		m_usedInView = view;
		m_viewIndex = index;
	}
	
	public String getViewColName() {
		return m_viewColName;
	}
	public String getBaseColName() {
		return m_baseColName;
	}
	public String getBaseTableName() {
		return m_baseTableName;
	}
	public String getBaseSchemaName() {
		return m_baseSchemaName;
	}
	public boolean getIsUsedInView() {
		return m_usedInView;
	}
	public int getViewIndex() {
		return m_viewIndex;
	}
	public void setIsUsedInView(boolean inView) {
		m_usedInView=inView;	
	}
	public void setViewColName(String name) {
		m_viewColName=name;	
	}

}
