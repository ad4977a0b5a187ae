/*
 * Models a table definition that can be loaded from database metadata or from XML, edited, written
 * back to XML, and turned into the SQL that creates or alters it. In alter mode a second instance,
 * m_alterTable, holds a snapshot of the table before editing. getAlterSQL compares the current
 * name, columns, indexes and comment with that snapshot to choose its statements. Statements are
 * collected in m_sqlCmds, which getSQL empties first, and are joined with CMDS_SEP. The populated
 * flags record which parts are already loaded, so populateDesignTableAttributes queries only what
 * is still missing.
 */
package com.sap.sdb.tools.ui.sqlstudio.dbutil;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.ui.sqlstudio.Resources;
import com.sap.sdb.tools.ui.sqlstudio.SQLStudioUIPlugin;
import com.sap.sdb.tools.usermanagement.UM_SessionSQL;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MinDBTable extends SDBTable {
	
	/**
	 * Root tag written by toXMLString and searched for by fromXML(InputStream); the two must agree
	 * for saved XML to load.
	 */
	public final static String XML_MAXDB_TABLE_ELEMENT = "MinDBTable";
	
	/**
	 * Builds the table from the first element with the table tag; any later matching elements are
	 * ignored. The stream is closed after parsing, and failures on close are swallowed.
	 */
	public static MinDBTable fromXML(InputStream io) throws Exception {
    	Document doc = SQLStudioUIPlugin.getXMLDocumentBuilder().parse(io);
    	NodeList list = doc.getElementsByTagName(XML_MAXDB_TABLE_ELEMENT);
    	Element elem = (Element) list.item(0);
    	
    	MinDBTable table = fromXML(elem);
    	
    	try{if (io != null) io.close();}catch(Exception ex){}
    	return table;
	}

	public static MinDBTable fromXML(Element elem) throws Exception {
		MinDBTable table = new MinDBTable();
		
    	// A missing or empty table_mode leaves mode at 0, and a non-numeric value makes parseInt
    	// throw. A negative value is not applied, so the table keeps the mode it already has.
    	int mode = 0;
    	String tmp = elem.getAttribute("table_mode");
		if (tmp!=null && tmp.length()>0) {
    		mode = Integer.parseInt(tmp);
		}
		if (mode>-1) {
			table.setMode(mode);
		}
		
    	table.setSchema(elem.getAttribute("table_schema"));
    	table.setName(elem.getAttribute("table_name"));
    	
    	// Only the snapshot's name and schema come from XML; its column and index lists stay
    	// empty.
    	if (table.getMode() == MODE_ALTER) {
    		table.m_alterTable = new MinDBTable();
    		table.m_alterTable.setSchema(elem.getAttribute("alter_table_schema"));
    		table.m_alterTable.setName(elem.getAttribute("alter_table_name"));
    	}
    	
    	// Children are read in document order, so columns and indexes keep the order toXMLString
    	// wrote them in. Text nodes and elements with other names are skipped.
    	NodeList childs = elem.getChildNodes();
    	for (int i=0; i<childs.getLength(); i++) {
    		Node node = childs.item(i);
    		if (node.getNodeType() == Node.ELEMENT_NODE) {
    			if (node.getNodeName().equals("MaxDBColumn")) {
    				MaxDBColumn col = MaxDBColumn.fromXML((Element)node);
    				table.addColumn(col);
    			}
	        	if (node.getNodeName().equals(MaxDBIndex.XML_MAXDB_INDEX_ELEMENT)) {
	        		MaxDBIndex index = MaxDBIndex.fromXML((Element)node);
	        		table.addIndex(index);
				}
    		}
    	}
    	
    	// Marks both parts as loaded so that populateDesignTableAttributes does not query the
    	// database over the XML content.
    	table.setAllPopulatedFlags(true);
    	
    	return table;
	}
	
	public InputStream toXMLStringInputStream() throws UnsupportedEncodingException {
    	byte[] ret = toXMLString(true).getBytes("utf-8");
    	return new ByteArrayInputStream(ret);
	}
	
	public String toXMLString(boolean withXMLHeader) {
		String xml = "";
		
		if (withXMLHeader) {
			xml = "<?xml version=\"1.0\" encoding=\"utf-8\" ?>";
		}

		// Attributes are separated by CRLF, and a null name or schema is written as an empty
		// attribute.
		xml += "<" + XML_MAXDB_TABLE_ELEMENT + " "+"\r\n" 
				+"table_mode=\""+String.valueOf(getMode())+"\"" + "\r\n"
				+"table_name"+"=\"" + SQLStudioUIPlugin.escapeXMLAttribute((this.m_name!=null ? this.m_name : "")) + "\"" + "\r\n"
				+"table_schema"+"=\"" + SQLStudioUIPlugin.escapeXMLAttribute((this.m_schema!=null ? this.m_schema : ""))+"\""
				;
		
		// The alter_ attributes, which fromXML reads back into the snapshot, are written only in
		// alter mode and only when a snapshot exists.
		if (getMode() == MODE_ALTER && m_alterTable != null) {
			xml +="" + "\r\n" +
					"alter_table_mode=\""+String.valueOf(m_alterTable.getMode())+"\"" + "\r\n" +
					"alter_table_name"+"=\"" + SQLStudioUIPlugin.escapeXMLAttribute((this.m_alterTable.m_name!=null ? this.m_alterTable.m_name : "")) + "\"" + "\r\n" +
					"alter_table_schema"+"=\"" + SQLStudioUIPlugin.escapeXMLAttribute((this.m_alterTable.m_schema!=null ? this.m_alterTable.m_schema : ""))+"\""
					;
		}
		xml +=">";
		
    	Enumeration cols = this.m_columns.elements();
    	while(cols.hasMoreElements()) {
    		MaxDBColumn col = (MaxDBColumn)cols.nextElement();
    		xml += col.toXMLString();
    	}
    	Enumeration indexes = this.m_indexes.elements();
    	while(indexes.hasMoreElements()) {
    		MaxDBIndex index = (MaxDBIndex)indexes.nextElement();
    		xml += index.toXMLString();
    	}
    	
		xml +="</" + XML_MAXDB_TABLE_ELEMENT + ">";

		return xml;
	}
	
	/**
	 * Snapshot of the table before editing, filled by prepareForAlter or by fromXML in alter mode;
	 * getAlterSQL reads it and needs it set.
	 */
	private MinDBTable m_alterTable = null;

    /**
     * Clearing the populated flags makes the next populateDesignTableAttributes reload both
     * columns and indexes.
     */
    public void clear() {
        super.clear();
        m_schema = "";
        m_history = null;
        removeAllColumns();
        removeAllIndexs();
        setAllPopulatedFlags(false);
    }
	
	public String getSQL() throws Exception {
		if (m_name == null || m_name.length() < 1) 
            throw new Exception(Resources.getString("Invalid_Table_Name"));
        if (m_schema == null || m_schema.length() < 1) 
            throw new Exception(Resources.getString("Invalid_Schema_Name"));
        // Emptied on each call so statements from an earlier call do not end up in this result.
        // Show and new modes both produce CREATE statements, alter mode produces ALTER statements,
        // and any other mode returns an empty string.
        m_sqlCmds.removeAllElements();
        
		//CREATE TABLE
		if (m_mode == MODE_SHOW || m_mode == MODE_NEW) {
			return getCreateSQL();
		}
		//ALTER TABLE
		else if (m_mode == MODE_ALTER) {
			return getAlterSQL();
		}
		return "";
	}
	
	/**
	 * Emits, in this order: rename, dropped columns, added or changed columns, primary key, new
	 * indexes, dropped indexes and the table comment.
	 */
	private String getAlterSQL() throws Exception {
		String sql = "";
		int primKeyCount = 0;
        
        if (m_columns.size() < 1)
            throw new Exception(Resources.getString("Table_Warning_1"));
        
        String escapeSchema = CorePlugin.escapeIdentifier(m_schema);
        String escapeName = CorePlugin.escapeIdentifier(m_name);

		// The rename comes first because every later statement addresses the table by its new
		// name, m_name.
		if (!m_name.equals(m_alterTable.m_name)) {
			m_sqlCmds.add(getAlterNameSQL("table", m_name, m_schema, m_alterTable.m_name));
		}
        
		//ALTER DROP
		sql = "";
		String tableQualifier = "\""+escapeSchema+"\".\""+escapeName+"\"";
		
		String alterTable = "alter table " + tableQualifier;
		String cols = "";
		// Snapshot columns missing from the current list are dropped in a single statement. For
		// example, snapshot A, B, C and current A, C yield drop ("B") cascade after the qualifier,
		// once the trailing comma is cut.
		for (int i=0; i<m_alterTable.m_columns.size(); i++) {
			MaxDBColumn col = m_alterTable.m_columns.get(i);
			if (!containsCol(col.getName())) {
				cols += "\"" + CorePlugin.escapeIdentifier(col.getName()) + "\",";
			}
		}
		if (cols.length()>0) {
			cols = cols.substring(0, cols.length()-1);
			m_sqlCmds.add(alterTable +" " + "drop (" + cols + ") "+"cascade");
		}
		
		//ALTER ADD |MODIFY
		for (int i=0; i<m_columns.size(); i++) {
			MaxDBColumn col = m_columns.get(i);
			Vector cmds = col.getAlterSQL();
			for(int j=0; j<cmds.size(); j++) {
				m_sqlCmds.add((String)cmds.get(j));
			}
		}
		
		boolean keyChange = false;
		// The key is rebuilt only if at least one column has a dirty key. The count of columns
		// with a positive key position then decides the statement: two such columns give alter
		// with getKeySQL(2), and none gives drop primary key.
		for (int i=0; i<m_columns.size(); i++) {
			MaxDBColumn col = m_columns.get(i);
			if (col.getIsDirtyKey() && !keyChange) {
				keyChange = true;
			}
			if(col.getKeyPos()>0){
				primKeyCount++;
			}
		}
			
		if (keyChange) {
			if(primKeyCount>0){
				sql =alterTable +" " + "alter "+getKeySQL(primKeyCount);
			}else if (primKeyCount==0){
				sql =alterTable +" " + "drop primary key";
			}		
			m_sqlCmds.add(sql);
		}

		//CREATE
		for (int i=0; i<m_indexes.size(); i++) {
			// index.getSQL() fills that index's own m_sqlCmds, which is then copied in order.
			MaxDBIndex index = m_indexes.get(i);
			index.getSQL();
			for(int j=0; j<index.m_sqlCmds.size(); j++) {
				m_sqlCmds.add(index.m_sqlCmds.get(j).toString());
			}
		}
		//DROP
		for (int i=0; i<m_alterTable.m_indexes.size(); i++) {
			// Snapshot indexes whose name is no longer in the current list are dropped by name.
			MaxDBIndex index = m_alterTable.m_indexes.get(i);
			if (!containsIndexes(index.getName())) {
				m_sqlCmds.add("drop index " + "\""+CorePlugin.escapeIdentifier(index.getName())+"\" on " +tableQualifier);
			}
		}
		
		// A comment statement is emitted when the current comment is set and differs from the
		// snapshot's, including when the snapshot has none; a null current comment emits nothing.
		if (m_comment != null && (m_alterTable.getComment()==null || !m_comment.equals(m_alterTable.getComment()))) {
			m_sqlCmds.add("comment on table " + "\""+escapeSchema+"\"."+"\""+escapeName+"\"" + " is '"+CorePlugin.escapeQualifier(m_comment)+"'");
		}				

		sql = "";
		for(int i=0; i<m_sqlCmds.size(); i++) {
			sql += m_sqlCmds.get(i).toString();
			if ( i < (m_sqlCmds.size()-1) ) {
				sql += SQLStudioUIPlugin.CMDS_SEP;
			}
		}
		return sql;
	}

	/**
	 * Throws when there are no columns or when every column yields empty create SQL. A pending new
	 * schema is created first; column comments, the table comment and index statements follow the
	 * create statement, because they refer to the new table.
	 */
	public String getCreateSQL() throws Exception {
		boolean bOneCol = false;
		int primKeyCount = 0;
        
        if (m_columns.size() < 1)
            throw new Exception(Resources.getString("Table_Warning_1"));

        if (m_newSchema != null) 
        	m_sqlCmds.add(m_newSchema.getSQL());

		String tmp = "";
        String escapeSchema = CorePlugin.escapeIdentifier(m_schema);
        String escapeName = CorePlugin.escapeIdentifier(m_name);
		String sql = "create table "+"\""+escapeSchema+"\"."+"\"" + escapeName + "\"" + "(" + SQLStudioUIPlugin.LINE_SEP;
	   	for (int i=0; i<m_columns.size(); i++) {
    		MaxDBColumn col = m_columns.get(i);
    		if(col.getKeyPos()>0){
    			primKeyCount++;	
    		}
    		tmp = col.getCreateSQL();
    		if (tmp != null && tmp.length()>0) {
    			sql += "\t" + tmp + "," + SQLStudioUIPlugin.LINE_SEP;
    			bOneCol = true;
    		}
    	}
        if (!bOneCol)
            throw new Exception(Resources.getString("Table_Warning_1"));
		if (primKeyCount > 0) {
			sql += getKeySQL(primKeyCount);
        }
    	//no comma at last col, if no key clause is used
		if (sql.substring(sql.length() - (1+SQLStudioUIPlugin.LINE_SEP.length()), sql.length()).equals("," + SQLStudioUIPlugin.LINE_SEP)) {
			// When the text still ends with a comma and LINE_SEP, as it does after the last column
			// when no key clause follows, both are cut so that the closing parenthesis follows
			// directly.
			sql = sql.substring(0, sql.length() - (1+SQLStudioUIPlugin.LINE_SEP.length()));
		}
		sql += ")";
		
		m_sqlCmds.add(sql);
        
        //column comments
    	for(int i=0; i<m_columns.size(); i++) {
    		MaxDBColumn col = m_columns.get(i);
    		sql = col.getCommentSQL();
    		if (sql.length() > 0) {
    			m_sqlCmds.add(sql);
    		}
    	}
        
        //table
		if (m_comment != null && m_comment.length() > 0) {
			sql = "comment on table "+"\""+escapeSchema+"\"."+"\"" + escapeName + "\""+" is '"+CorePlugin.escapeQualifier(m_comment)+"'";
			m_sqlCmds.add(sql);
		}
		
        for(int i=0; i<m_indexes.size(); i++) {
        	MaxDBIndex index = m_indexes.get(i);
        	index.getSQL();
        	for(int j=0; j<index.m_sqlCmds.size(); j++) {
			    m_sqlCmds.add(index.m_sqlCmds.get(j).toString());
        	}
        }
		
   		sql = "";		
		for(int i=0; i<m_sqlCmds.size(); i++) {
			sql += m_sqlCmds.get(i).toString();
			if ( i < (m_sqlCmds.size()-1) ) {
				sql += SQLStudioUIPlugin.CMDS_SEP;
			}
		}
		return sql;
	}
	
	/**
	 * Fills m_alterTable with the current name, schema, comment, columns and indexes, which
	 * getAlterSQL later compares against. Each column and index is given the table name and
	 * prepared for alter before it is added.
	 */
	public void prepareForAlter(){
		this.m_alterTable = new MinDBTable();
		m_alterTable.setSchema(this.m_schema);
		m_alterTable.setName(this.m_name);
		m_alterTable.setComment(this.m_comment);
		for(int i=0; i<this.m_columns.size(); i++) {
			MaxDBColumn col = this.m_columns.get(i);
			col.prepareForAlter(this.m_name);
			m_alterTable.m_columns.add(col);
		}
		for(int i=0; i<this.m_indexes.size(); i++) {
			MaxDBIndex index = this.m_indexes.get(i);
			index.setTableName(this.m_name);
			index.prepareForAlter();
			m_alterTable.m_indexes.add(index);
		}
	}

	/**
	 * Copies the mode, names, comment and populated flags, adds a clone of every column and index
	 * to the copy's lists, and clones the snapshot recursively when there is one.
	 */
	public Object clone() {
		MinDBTable tmp = new MinDBTable();
		tmp.setMode(this.m_mode);
		tmp.setSchema(this.m_schema);
		tmp.setName(this.m_name);
		tmp.setComment(this.m_comment);
		tmp.m_columnsPopulated = this.m_columnsPopulated;
		tmp.m_indexesPopulated = this.m_indexesPopulated;
		MaxDBColumn col;
		MaxDBIndex index;
		for(int i=0; i<this.m_columns.size(); i++) {
			col = this.m_columns.get(i);
			tmp.m_columns.add((MaxDBColumn)col.clone());
		}
		for(int i=0; i<this.m_indexes.size(); i++) {
			index = this.m_indexes.get(i);
			tmp.m_indexes.add((MaxDBIndex)index.clone());
		}
		if (m_alterTable != null) {
			tmp.m_alterTable = (MinDBTable)this.m_alterTable.clone();
		}
		tmp.setTableHistory(this.m_history);
		return tmp;
	}
	
	/**
	 * Loads only the parts whose populated flag is still false, and looks the table up by its
	 * persistent name.
	 */
	public void populateDesignTableAttributes(UM_SessionSQL session)
			throws SQLException {
		populateTablePartial(session, this.getSchema(), this.getPersistentName(),
				!this.getColumnsPopulated(), !this.getIndexesPopulated());
	}
	
	public void populateTablePartial(UM_SessionSQL session, String schema,
			String name, boolean columns, boolean indexes) throws SQLException {
		// With no session, nothing changes, not even schema and name.
		if (session == null) {
			return;
		}

		setSchema(schema);
		setName(name);

		if (columns) {
			populateColumns(session, schema, name);
		}
		if (indexes) {
			populateIndexes(session, schema, name);
		}
	}
	
	/**
	 * JDBC getIndexInfo returns one row per index column, and unique=false asks for all indexes.
	 * Rows are grouped by index name through tmpIndexs, so an index on columns X and Y yields one
	 * MaxDBIndex holding two IndexColumn entries.
	 */
	public void populateIndexes(UM_SessionSQL session, 
			String schema,
			String name) throws SQLException {
		MaxDBIndex index = null;
		ResultSet result = null;
		String indexName, comment, colName, sorting;
		boolean nonUnique, disabled;
		int indexPos = 0;
		int ordinalPosition;
		
		Hashtable<String, MaxDBIndex> tmpIndexs = new Hashtable<String, MaxDBIndex>();
		
		try {
			result = session.getDatabaseMetaData().getIndexInfo(null, schema, name, false, true);
			while (result.next()) {
				indexName = result.getString("INDEX_NAME");
				colName = result.getString("COLUMN_NAME");
				nonUnique = result.getBoolean("NON_UNIQUE");
				ordinalPosition = result.getInt("ORDINAL_POSITION");
				sorting = result.getString("ASC_OR_DESC");
				
				index = tmpIndexs.get(indexName);
				
				if (index == null) {				
					disabled = false;
					comment = "";
					// indexPos counts distinct indexes in order of first appearance, starting at
					// 1.
					indexPos++;
					index = new MaxDBIndex(schema,
							name,
							indexName,
							nonUnique,
							disabled,
							comment,
							0,
							false,
							indexPos);
			    	index.setMode(this.m_mode);
			    	this.addIndex(index);
			    	tmpIndexs.put(indexName, index);
				}
				IndexColumn ic = new IndexColumn(colName,sorting,ordinalPosition);
				index.addIndexColumn(ic);
			}
		} 
		catch(SQLException ex) {
			throw ex;
		}
		finally {
			try {if (result!=null) result.close();}catch(SQLException ex){}
		}

		m_indexesPopulated = true;
	}
	
	/**
	 * Appends one MaxDBColumn per metadata row, in the order the driver returns the rows.
	 */
	protected void populateColumns(
			UM_SessionSQL session, 
			String schema,
			String name) throws SQLException {
		MaxDBColumn col;
		String precision = "", scale = "";
		int pos = -1, keyPos= -1;
		String colName = null;
		String colType = null;
		String colCodeType = null;
		int isNullable = -1;
		String defaultValue = null;
		String comment = null;
		
		Integer temp;
        Hashtable<String, Integer> primKeys = new Hashtable<String, Integer>();
        
 		ResultSet result = null, resultKey = null;
 		try {
 			result = session.getDatabaseMetaData().getColumns(null, schema, name, null);
 			//primary key columns with their key positions
 			resultKey = session.getDatabaseMetaData().getPrimaryKeys(null, schema, name);
 			while(resultKey.next()){
 				colName = resultKey.getString("COLUMN_NAME");
 				keyPos = resultKey.getInt("KEY_SEQ");
 		        primKeys.put(colName, new Integer(keyPos));
 			}
 			while(result.next()) {
				colName = result.getString("COLUMN_NAME");
				pos = result.getInt("ORDINAL_POSITION");
				colType = result.getString("TYPE_NAME");
				precision = result.getString("COLUMN_SIZE");
				scale = result.getString("DECIMAL_DIGITS");
				isNullable = result.getInt("NULLABLE");
				comment = result.getString("REMARKS");
				defaultValue = result.getString("COLUMN_DEF");
				//key position of the column, -1 if not part of the primary key
				temp = primKeys.get(colName);
		        if (temp != null)
		            keyPos = temp.intValue();
		        else
		            keyPos = -1;
				//type name may carry a code type, e.g. "CHAR ASCII"
				String[] tmp = colType.split(" ");
				colType = tmp[0];
				colCodeType = null;
				if (tmp.length>1) {
					colCodeType = tmp[1];
				}
				
				col = new MaxDBColumn(schema,
				        name,
				        colName,
				        pos,
						colType,
						colCodeType,
						precision,
						scale,
						keyPos,
						(isNullable == ResultSetMetaData.columnNoNulls),
						defaultValue,
						false,
						comment);
                m_columns.add(col);	
 			}
		} 
 		catch(SQLException ex) {
 			throw ex;
 		}
 		finally {
            try
            {
                if (result != null)
                    result.close();
            }
            catch (SQLException ex)
            {
            }
            // Each result set is closed in its own try, so a failure closing one does not skip the
            // other.
            try
            {
                if (resultKey != null)
                    resultKey.close();
            }
            catch (SQLException ex)
            {
            }
 		}
		m_columnsPopulated = true;
	}

    protected void setAllPopulatedFlags(boolean value) {
        m_columnsPopulated = value;
        m_indexesPopulated = value;
    }
    
    /**
     * Null until prepareForAlter runs, or until an alter-mode table is read from XML or cloned.
     */
    public SDBTable getAlterTable() {
		return m_alterTable;
	}
}
