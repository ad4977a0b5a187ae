/*
 * Holds optimizer statistics for one index or column: a distinct-value count and a page count,
 * both set through the constructor. It also carries three execution time strings, which stay null
 * until their setters are called.
 */
package com.sap.sdb.tools.ui.sqlstudio.dbutil;

public class OptimizerStatistic {

	private String m_indexName;
	private String m_columnName;
	private int m_distinctValues;
	private int m_pageCount;
	private String m_executionAt;
	private String m_executionEnd;
	private String m_executionStart;

	
	public OptimizerStatistic (String indexName, String columnName, int distinctValues, int pageCount) {
		m_indexName = indexName;
		m_columnName = columnName;
		m_distinctValues = distinctValues;
		m_pageCount = pageCount;
	}

	public String getColumnName() {
		return m_columnName;
	}

	public void setColumnName(String name) {
		m_columnName = name;
	}

	public int getDistinctValues() {
		return m_distinctValues;
	}

	public void setDistinctValues(int values) {
		m_distinctValues = values;
	}

	public String getIndexName() {
		return m_indexName;
	}

	public void setIndexName(String name) {
		m_indexName = name;
	}

	public int getPageCount() {
		return m_pageCount;
	}

	public void setPageCount(int count) {
		m_pageCount = count;
	}
	
	public void setExecutionAt(String exAt) {
		m_executionAt = exAt;
	}
	
	public void setExecutionEnd(String exEnd) {
		m_executionEnd = exEnd;
	}
	
	public void setExecutionStart(String exStart) {
		m_executionStart = exStart;
	}
	
	public String getExecutionAt() {
		return m_executionAt;
	}
	
	/**
	 * Cuts the text at its last dot, so 12:30:45.250 becomes 12:30:45. Text with no dot, or whose
	 * last dot is at index 0, is returned unchanged, and null yields an empty string.
	 */
	public String getExecutionAtWithoutMilli() {
		String tmp = m_executionAt;
		if (tmp != null) {
			int tmpSep = tmp.lastIndexOf('.');
			if (tmpSep>0) {
				tmp = tmp.substring(0, tmpSep);
			}
		} else {
			tmp = "";
		}
		return tmp;
	}
	
	public String getExecutionEnd() {
		return m_executionEnd;
	}
	
	public String getExecutionStart() {
		return m_executionStart;
	}
	
	
}
