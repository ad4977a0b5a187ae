/*
 * Holds one column pair of a foreign key: the referencing column, the referenced column and its
 * key position. It serializes the pair to an XML element string and parses it back. toXMLString
 * picks the alter or create tag and escapes both names. fromXML reads the same three attributes
 * from any element and builds a new instance.
 */
package com.sap.sdb.tools.ui.sqlstudio.dbutil;

import com.sap.sdb.tools.ui.sqlstudio.SQLStudioUIPlugin;

import org.w3c.dom.Element;

public class ForeignKeyColumn{
	private static final String XML_SEP = "\r\n"; //$NON-NLS-1$
	private String m_referencingColName;
	private String m_referenceColName;
	private int m_keyPos;

	public static final String XML_MAXDB_FOREIGNKEY_COLUMN_ELEMENT = "MaxDBForeignKeyColumn"; //$NON-NLS-1$
	public static final String XML_MAXDB_ALTER_FOREIGNKEY_COLUMN_ELEMENT = "MaxDBAlterForeignKeyColumn"; //$NON-NLS-1$
	private static final String XML_REFERENCING_COL_NAME = "referencing_col_name"; //$NON-NLS-1$
	private static final String XML_REFERENCE_COL_NAME = "reference_col_name"; //$NON-NLS-1$
	private static final String XML_KEY_POS = "key_pos"; //$NON-NLS-1$


	/**
	 * 
	 * @param alterElement - if true, an XML element for the generation of
	 *           the SQL statement 'ALTER TABLE' is generated,
	 *           otherwise one for 'CREATE TABLE'
	 *           
	 */
	
	public String toXMLString(boolean alterElement) {		
		String tag = alterElement ? XML_MAXDB_ALTER_FOREIGNKEY_COLUMN_ELEMENT : XML_MAXDB_FOREIGNKEY_COLUMN_ELEMENT;
		String xml = "<" + tag + " " + XML_SEP; //$NON-NLS-1$ //$NON-NLS-2$
		// A null name is written as an empty attribute, so after fromXML the name comes back as ""
		// rather than null.
		xml += XML_REFERENCING_COL_NAME + "=\"" + SQLStudioUIPlugin.escapeXMLAttribute(((m_referencingColName != null)?m_referencingColName : ""))  + "\"" + XML_SEP; //$NON-NLS-1$ 
		xml += XML_REFERENCE_COL_NAME + "=\"" + SQLStudioUIPlugin.escapeXMLAttribute(((m_referenceColName != null)?m_referenceColName : ""))  + "\"" + XML_SEP; //$NON-NLS-1$ 
		// The position is written as a plain decimal number, and fromXML parses it with parseInt.
		xml += XML_KEY_POS + "=\"" + m_keyPos + "\""; //$NON-NLS-1$ 
		xml += ">"; //$NON-NLS-1$
		// The element has no content. For example, columns A and B at position 1 give the opening
		// tag with referencing_col_name="A", reference_col_name="B" and key_pos="1", separated by
		// CRLF, followed directly by the closing tag.
		xml += "</" + tag + ">"; //$NON-NLS-1$
		return xml;
	}
	
	
	public static ForeignKeyColumn fromXML(Element elem) {
		// The tag name is not checked, so alter and create elements parse the same way.
		String referencingColName = elem.getAttribute(XML_REFERENCING_COL_NAME);
		String referenceColName = elem.getAttribute(XML_REFERENCE_COL_NAME);
		// A missing key_pos attribute reads as an empty string, and parseInt then throws
		// NumberFormatException.
		int keyPos = Integer.parseInt(elem.getAttribute(XML_KEY_POS));
		return new ForeignKeyColumn(referencingColName, referenceColName, keyPos);		
	}
		
	public ForeignKeyColumn(String referencingColName, String referenceColName, int keyPos) {
		m_referencingColName = referencingColName;
		m_referenceColName = referenceColName;
		m_keyPos = keyPos;
	}

	public String getReferencingColName() {
		return m_referencingColName;
	}
	public void setReferencingColName(String referencingColName) {
		m_referencingColName = referencingColName;
	}

	public String getReferenceColName() {
		return m_referenceColName;
	}
	public void setReferenceColName(String referenceColName) {
		m_referenceColName = referenceColName;
	}

	public int getKeyPos() {
		return m_keyPos;
	}
	public void setKeyPos(int keyPos) {
		m_keyPos = keyPos;
	}

	public String toString(){
		// For example, referencing CUSTNO and referenced ID give "CUSTNO-ID".
		return m_referencingColName+"-"+m_referenceColName;
	}
	
	public Object clone() {
		// Builds a new instance from the three field values instead of using Object.clone.
		return new ForeignKeyColumn(m_referencingColName, m_referenceColName, m_keyPos);
	}
	


}
