/*
 * Holds one index column: its name, position and sort direction, and converts it to and from an
 * XML element. The sort direction is stored as a display text taken from possibleSort, not as a
 * code. The constructor maps the codes "A" and "D" to those texts. fromXML maps the texts read
 * from XML back to codes before it calls the constructor, so a column written by toXMLString comes
 * back with the same sort. setSort and clone store a text directly without that mapping.
 */
package com.sap.sdb.tools.ui.sqlstudio.dbutil;

import com.sap.sdb.tools.ui.sqlstudio.Resources;
import com.sap.sdb.tools.ui.sqlstudio.SQLStudioUIPlugin;

import org.w3c.dom.Element;

public class IndexColumn {
	private static final String XML_SEP = "\r\n"; //$NON-NLS-1$
    private String m_name;
    private int m_indexPos;
    private String m_sort = null;
    /**
     * Index 0 is the ascending text and index 1 the descending text, loaded from resources when
     * the class is initialized; the constructor and fromXML both depend on this order.
     */
    public static String possibleSort[] = {
    		Resources.getString("IndexColumn.SORT_ASC"),
		 	Resources.getString("IndexColumn.SORT_DESC")
    };
	public static final String XML_MAXDB_INDEX_COLUMN_ELEMENT = "MaxDBIndexColumn"; //$NON-NLS-1$
	public static final String XML_MAXDB_ALTER_INDEX_COLUMN_ELEMENT = "MaxDBAlterIndexColumn"; //$NON-NLS-1$
	private static final String XML_COL_NAME = "col_name"; //$NON-NLS-1$
	private static final String XML_SORT = "sort"; //$NON-NLS-1$
	private static final String XML_INDEX_POS = "index_pos"; //$NON-NLS-1$


	/**
	 * 
	 * @param alterElement - if true, an XML element for the generation of
	 *           the SQL statement 'ALTER TABLE' is generated,
	 *           otherwise one for 'CREATE TABLE'
	 *           
	 */
	
	public String toXMLString(boolean alterElement) {		
		String tag = alterElement ? XML_MAXDB_ALTER_INDEX_COLUMN_ELEMENT : XML_MAXDB_INDEX_COLUMN_ELEMENT;
		String xml = "<" + tag + " " + XML_SEP; //$NON-NLS-1$ //$NON-NLS-2$
		xml += XML_COL_NAME + "=\"" + SQLStudioUIPlugin.escapeXMLAttribute(String.valueOf(m_name)) + "\"" + XML_SEP; //$NON-NLS-1$ //$NON-NLS-2$
		// The sort is written as its display text, so reading it back only works if the resource
		// texts match the ones used when writing.
		xml += XML_SORT + "=\"" + SQLStudioUIPlugin.escapeXMLAttribute(String.valueOf(m_sort)) + "\"" + XML_SEP; //$NON-NLS-1$ //$NON-NLS-2$
		xml += XML_INDEX_POS + "=\"" + m_indexPos + "\""; //$NON-NLS-1$ //$NON-NLS-2$
		xml += ">"; //$NON-NLS-1$
		xml += "</" + tag + ">"; //$NON-NLS-1$
		return xml;
	}
	
	
	public static IndexColumn fromXML(Element elem) {
		String columnName = elem.getAttribute(XML_COL_NAME);
		String sort = elem.getAttribute(XML_SORT);
		// For example, a sort attribute equal to possibleSort[1] becomes "D", and the constructor
		// then turns it back into possibleSort[1].
		if (sort.equals(possibleSort[0]))
			sort = "A"; //$NON-NLS-1$
		else if (sort.equals(possibleSort[1]))
			sort = "D"; //$NON-NLS-1$
		// A missing index_pos attribute reads as an empty string, and parseInt then throws
		// NumberFormatException.
		int indexPos = Integer.parseInt(elem.getAttribute(XML_INDEX_POS));
		return new IndexColumn(columnName, sort, indexPos);		
	}
		
	public IndexColumn( String columnName,String sort, int indexPos) {
		m_name = columnName;
		m_indexPos = indexPos;
		// Case is ignored, so "a" and "d" are accepted; any other value, including "", leaves the
		// sort empty, and a null sort throws NullPointerException.
		if (sort.equalsIgnoreCase("A"))
			m_sort = possibleSort[0];
		else if (sort.equalsIgnoreCase("D"))
			m_sort = possibleSort[1];
		else
			m_sort = "";
	}	

	public String getName() {
		return m_name;
	}
	public void setName(String name) {
		m_name = name;
	}

	public int getIndexPos() {
		return m_indexPos;
	}
	public void setIndexPos(int indexPos) {
		m_indexPos = indexPos;
	}
	public String toString() {
		return m_name;
	}
	public String getSort() {
		return this.m_sort;
	}
	
	public void setSort(String sort) {
		this.m_sort = sort;
	}
	
	public Object clone() {
		// The copy's sort text is set directly, bypassing the constructor's A/D mapping.
		IndexColumn copy = new IndexColumn( m_name, "", m_indexPos); //$NON-NLS-1$
		// Copying m_sort as is keeps any text set through setSort, even one that is not in
		// possibleSort.
		copy.setSort(m_sort);
		return copy;
	}
	


}
