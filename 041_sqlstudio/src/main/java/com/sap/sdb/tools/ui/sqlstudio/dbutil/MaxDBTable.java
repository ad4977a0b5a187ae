/*
 * Models one database table for editing and loads it from JDBC metadata, from an XML element, or
 * from both. It turns the table into XML or into SQL scripts. The populate methods fill the
 * columns, foreign keys, constraints, indexes, views, extended attributes and runtime statistics,
 * and each sets a flag so later loads can skip parts already read. For altering, prepareForAlter
 * stores the current state in m_alterTable, and getAlterSQL compares the edited table with that
 * stored state. The create, alter and update-statistics builders all append to the inherited
 * m_sqlCmds list, which clearSQL empties first, and join the commands with CMDS_SEP. Mutators pass
 * the table to m_history whenever a history is attached.
 */
package com.sap.sdb.tools.ui.sqlstudio.dbutil;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.ui.sqlstudio.Resources;
import com.sap.sdb.tools.ui.sqlstudio.SQLStudioJob;
import com.sap.sdb.tools.ui.sqlstudio.SQLStudioLog;
import com.sap.sdb.tools.ui.sqlstudio.SQLStudioUIPlugin;
import com.sap.sdb.tools.usermanagement.UM_SessionSQL;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MaxDBTable extends SDBTable 
{
	/**
	 * Sample size in rows; -1 means unset. setSampleRows and setSamplePercent reset the other
	 * value to -1, so at most one of the two stays set.
	 */
	private int m_sampleRows;
	private int m_samplePercent;
	/**
	 * Foreign keys in load or insertion order; getAlterSQL matches them by name against the stored
	 * alter state.
	 */
	private Vector<MaxDBForeignKey> m_foreignKeys;
	private Vector<MaxDBConstraint> m_constraints;
	private Vector<OptimizerStatistic> m_optimizerStatistic;
	/**
	 * Populated flags record which parts are already loaded; populateDesignTableAttributes passes
	 * their negations so it reads only the missing parts.
	 */
	private boolean m_foreignKeysPopulated;
	private boolean m_constraintsPopulated;
	private boolean m_viewsPopulated;
	private boolean m_extenedAttributesPopulated;
	/**
	 * Each entry is a two-element array holding a view's schema name and then its view name.
	 */
	private Vector<String[]> m_viewsOnTable;
	/**
	 * Storage sizes read by selectTableSize; all three become -1 when JdbcExtended.hasSchema is
	 * false.
	 */
	private int m_LOBSize;
	private int m_treeLeaveSize;
	private int m_treeIndexSize;
	/**
	 * Set to true once populateRuntimeCharacteristic has finished.
	 */
	private boolean m_characteristic;
	private boolean m_clustered;
	private boolean m_packed;
	private boolean m_virtualKey;
	/**
	 * Snapshot of the table before editing, created by prepareForAlter or by fromXML in alter
	 * mode. It stays null otherwise, and getAlterSQL dereferences it, so it must exist before
	 * getSQL runs in MODE_ALTER.
	 */
	private MaxDBTable m_alterTable;

	
	/**
	 * Key suffix for an optimizer statistic row that has neither a column name nor an index name,
	 * which makes it a table-level statistic.
	 */
	public static final String TABLE_STATISTICS = "TABLE STATISTICS";
	
	
	public static final String XML_MAXDB_TABLE_ELEMENT = "MaxDBTable";
	private static final String XML_TABLE_SAMPLE_ROWS = "table_sample_rows";
    private static final String XML_TABLE_SAMPLE_PERCENT = "table_sample_percent";
    private static final String XML_TABLE_COMMENT = "table_comment";
    private static final String XML_TABLE_VIRTUAL_KEY = "virtual_key";
    private static final String XML_TABLE_CLUSTERED = "clustered";
    private static final String XML_TABLE_PACKED = "packed";

    /**
     * These attributes carry the m_alterTable snapshot, and toXMLString writes them only in
     * MODE_ALTER.
     */
    private static final String XML_ALTER_TABLE_SAMPLE_ROWS = "alter_table_sample_rows";
	private static final String XML_ALTER_TABLE_SAMPLE_PERCENT = "alter_table_sample_percent";
    private static final String XML_ALTER_TABLE_COMMENT = "alter_table_comment";
    private static final String XML_ALTER_TABLE_VIRTUAL_KEY = "alter_virtual_key";
    private static final String XML_ALTER_TABLE_CLUSTERED = "alter_clustered";
    private static final String XML_ALTER_TABLE_PACKED = "alter_packed";
    
	/**
	 * Reads only the first MaxDBTable element in the document. The stream is closed after
	 * parsing, also when parsing fails, and errors on close are ignored.
	 */
	public static MaxDBTable fromXML(InputStream io) throws Exception {
        // The result is declared outside the try so the finally block can close the stream before
        // the method returns.
        MaxDBTable table;
        try {
        Document doc = SQLStudioUIPlugin.getXMLDocumentBuilder().parse(io);
        
        // only one table allowed here...
        NodeList list = doc.getElementsByTagName(XML_MAXDB_TABLE_ELEMENT);
        Element elem = (Element)list.item(0);
        table = MaxDBTable.fromXML(elem);
        } finally {
       
        try {
            if (io != null)
                io.close();
        } catch (Exception e) {
            // ignore this exception...
        }
        }
        return table;        
    }

	/**
	 * Linear search with an exact, case-sensitive match; the first match wins if names repeat. A
	 * null or empty name returns null without searching.
	 */
	public MaxDBConstraint getConstaintByName(String constraintName) {
		if ((constraintName == null) || (constraintName.length() < 1))return null;

		int i;
		MaxDBConstraint tmp;

		for (i=0; i<m_constraints.size(); i++){
			tmp = m_constraints.get(i);
			if (tmp.getName().equals(constraintName)) return tmp;
		}
		return null;
	}
	
	/**
	 * Same lookup as getConstaintByName, matching on getForeignKeyName.
	 */
	public MaxDBForeignKey getForeignKeyByName(String foreignKeyName) {
		if ((foreignKeyName == null) || (foreignKeyName.length() < 1))return null;

		int i;
		MaxDBForeignKey tmp;

		for (i=0; i<m_foreignKeys.size(); i++){
			tmp = m_foreignKeys.get(i);
			if (tmp.getForeignKeyName().equals(foreignKeyName)) return tmp;
		}
		return null;
	}

		
	// factory method generating MaxDBTable from an given xml element structure
	public static MaxDBTable fromXML(Element elem)  throws Exception {
		// Builds a new table from the element's attributes and its direct child elements, then
		// marks every part as populated.
		MaxDBTable table = new MaxDBTable();
		
    	// A missing or empty table_mode leaves mode at 0. A non-number makes Integer.parseInt
    	// throw NumberFormatException, and a negative value leaves the table's default mode
    	// unchanged.
    	int mode = 0;
    	
		// set mode
    	String tmp = elem.getAttribute("table_mode");
    	if ((tmp != null) && (tmp.length() > 0)) {
	    	mode = Integer.parseInt(tmp);
	    }
		if (mode > -1) {
			table.setMode(mode);
		}
		
        //set schema
        table.setSchema(elem.getAttribute("table_schema"));

        // set table name
        table.setName(elem.getAttribute("table_name"));
        
    	 // set table sample rows
		int sampleRows = (Integer.parseInt(elem.getAttribute(XML_TABLE_SAMPLE_ROWS)));
    	// The sample attributes are required: DOM returns "" for a missing attribute, and
    	// parseInt("") throws. A value of -1 is skipped. The percent setter runs second and resets
    	// rows, so if both are non-negative, for example rows 1000 and percent 20, the table ends
    	// with rows -1 and percent 20.
    	if(sampleRows > -1){
    		table.setSampleRows(sampleRows);
    	}
    	   		  	
    	// set table sample percent
    	int samplePercent = (Integer.parseInt(elem.getAttribute(XML_TABLE_SAMPLE_PERCENT)));
    	if(samplePercent > -1){
    		table.setSamplePercent(samplePercent);
    	}
    	
    	// set table comment
        table.setComment(elem.getAttribute(XML_TABLE_COMMENT));

    	// Only the string "1" counts as true; "0", an empty or missing attribute, or any other
    	// text gives false.
    	String virtualKey = elem.getAttribute(XML_TABLE_VIRTUAL_KEY);
        table.setVirtualKey(virtualKey.equalsIgnoreCase("1"));

        String clustered = elem.getAttribute(XML_TABLE_CLUSTERED);
        table.setClustered(clustered.equalsIgnoreCase("1"));

        String packed = elem.getAttribute(XML_TABLE_PACKED);
        table.setPacked(packed.equalsIgnoreCase("1"));

        // Only the snapshot's schema, name, sample, comment and flag attributes come from XML. Its
        // column, key, constraint and index lists stay empty because the child loop below fills
        // only the main table.
        if(table.getMode() == MODE_ALTER){
        	table.m_alterTable = new MaxDBTable();
        	
        	//set schema
        	table.m_alterTable.setSchema(elem.getAttribute("alter_table_schema"));
        	
        	// set table name
        	table.m_alterTable.setName(elem.getAttribute("alter_table_name"));

        	// set table sample rows
        	sampleRows = (Integer.parseInt(elem.getAttribute(XML_ALTER_TABLE_SAMPLE_ROWS)));
        	if(sampleRows > -1){
        		table.m_alterTable.setSampleRows(sampleRows);
        	}
       	    		  	
        	// set table sample percent
        	samplePercent = (Integer.parseInt(elem.getAttribute(XML_ALTER_TABLE_SAMPLE_PERCENT)));
        	if(samplePercent > -1){
        		table.m_alterTable.setSamplePercent(samplePercent);
        	}
        	
        	// set table comment
        	table.m_alterTable.setComment(elem.getAttribute(XML_ALTER_TABLE_COMMENT));
        	
        	table.m_alterTable.setVirtualKey(elem.getAttribute(XML_ALTER_TABLE_VIRTUAL_KEY).equalsIgnoreCase("1"));
        	table.m_alterTable.setClustered(elem.getAttribute(XML_ALTER_TABLE_CLUSTERED).equalsIgnoreCase("1"));
        	table.m_alterTable.setPacked(elem.getAttribute(XML_ALTER_TABLE_PACKED).equalsIgnoreCase("1"));
        }
        
        // now traverse childs
        NodeList childs = elem.getChildNodes();
        // Only direct children are read, each dispatched by element name. Unrecognised elements,
        // text and comments are skipped.
        for (int i=0; i<childs.getLength(); i++) {
        	Node node = childs.item(i);
        	if (node.getNodeType() == Node.ELEMENT_NODE) {
        		if (node.getNodeName().equals("MaxDBColumn")) {
        			MaxDBColumn col = MaxDBColumn.fromXML((Element)(node));
        			table.addColumn(col);
        		}
        		if (node.getNodeName().equals(MaxDBForeignKey.XML_MAXDB_FOREIGNKEY_ELEMENT)) {
        			MaxDBForeignKey fk = MaxDBForeignKey.fromXML((Element)(node));
        			table.addForeignKey(fk);
        		}
        		if (node.getNodeName().equals("MaxDBConstraint")) {
        			MaxDBConstraint constr = MaxDBConstraint.fromXML((Element)(node));
        			table.addConstraint(constr);
        		}
        		if (node.getNodeName().equals(MaxDBIndex.XML_MAXDB_INDEX_ELEMENT)) {
        			MaxDBIndex index = MaxDBIndex.fromXML((Element)(node));
        			table.addIndex(index);
        		}
        	}
        }
        // Marking every part as loaded stops populateDesignTableAttributes from reloading data
        // that came from the XML.
        table.setAllPopulatedFlags(true);
        return table;
	}

	/**
	 * The bytes are UTF-8 so they match the encoding that the header written by toXMLString(true)
	 * declares.
	 */
	public InputStream toXMLStringInputStream() throws UnsupportedEncodingException {
        byte ret[] = toXMLString(true).getBytes("utf-8");
        return new ByteArrayInputStream(ret);
    }

	// serialize to an xml string
	public String toXMLString(boolean withXMLHeader) {
    	// The opening tag carries the table attributes, plus the alter_ attributes in MODE_ALTER
    	// when a snapshot exists. The children follow as columns, foreign keys, constraints and
    	// then indexes, an order fromXML does not depend on.
    	String xml = "";
		
		
        // now build string
        if (withXMLHeader)
            xml = "<?xml version=\"1.0\" encoding=\"utf-8\" ?>";
        
        // A null name, schema or comment is written as an empty attribute, and text values pass
        // through escapeXMLAttribute. Sample values are written raw, so an unset sample appears as
        // -1.
        xml += "<" + XML_MAXDB_TABLE_ELEMENT + 
        	" \r\n" +            
	        "table_mode" + "=\"" + String.valueOf(getMode()) + "\"" + "\r\n" +
            "table_name" + "=\"" + SQLStudioUIPlugin.escapeXMLAttribute((m_name != null) ? m_name : "") + "\"" + "\r\n" +
            "table_schema" + "=\"" + SQLStudioUIPlugin.escapeXMLAttribute((m_schema != null) ? m_schema : "") + "\"" + "\r\n" +
            XML_TABLE_SAMPLE_ROWS + "=\"" + String.valueOf(m_sampleRows) + "\"" + "\r\n" +
            XML_TABLE_SAMPLE_PERCENT + "=\"" + String.valueOf(m_samplePercent) + "\"" + "\r\n" +
            XML_TABLE_VIRTUAL_KEY + "=\"" + ( m_virtualKey ? "1" : "0" ) + "\"" + "\r\n" +
            XML_TABLE_CLUSTERED + "=\"" + ( m_clustered ? "1" : "0" ) + "\"" + "\r\n" +
            XML_TABLE_PACKED + "=\"" + ( m_packed ? "1" : "0" ) + "\"" + "\r\n" +
            XML_TABLE_COMMENT + "=\"" + SQLStudioUIPlugin.escapeXMLAttribute((m_comment != null) ? m_comment : "") + "\"";
        
        if(getMode() == MODE_ALTER){
        	if(m_alterTable != null){
        		xml += "\r\n" +
		        	"alter_table_mode" + "=\"" + String.valueOf(m_alterTable.getMode()) + "\"" + "\r\n" +
		            "alter_table_name" + "=\"" + SQLStudioUIPlugin.escapeXMLAttribute((m_alterTable.m_name != null) ? m_alterTable.m_name : "") + "\"" + "\r\n" +
		            "alter_table_schema" + "=\"" + SQLStudioUIPlugin.escapeXMLAttribute((m_alterTable.m_schema != null) ? m_alterTable.m_schema : "") + "\"" + "\r\n" +
		            XML_ALTER_TABLE_SAMPLE_ROWS + "=\"" + String.valueOf(m_alterTable.m_sampleRows) + "\"" + "\r\n" +
		        	XML_ALTER_TABLE_SAMPLE_PERCENT + "=\"" + String.valueOf(m_alterTable.m_samplePercent) + "\"" + "\r\n" +
		            XML_ALTER_TABLE_VIRTUAL_KEY + "=\"" + ( m_alterTable.m_virtualKey ? "1" : "0" ) + "\"" + "\r\n" +
		            XML_ALTER_TABLE_CLUSTERED + "=\"" + ( m_alterTable.m_clustered ? "1" : "0" ) + "\"" + "\r\n" +
		            XML_ALTER_TABLE_PACKED + "=\"" + ( m_alterTable.m_packed ? "1" : "0" ) + "\"" + "\r\n" +
		            XML_ALTER_TABLE_COMMENT + "=\"" + SQLStudioUIPlugin.escapeXMLAttribute((m_alterTable.m_comment != null) ? m_alterTable.m_comment : "") + "\"";
        	}
        }
        xml += ">";
	        
        // traverse columns now
        Enumeration cols = m_columns.elements();
        while (cols.hasMoreElements()) {
        	// The cast assumes every entry in the inherited column list is a MaxDBColumn; any
        	// other type throws ClassCastException.
        	MaxDBColumn col = (MaxDBColumn)(cols.nextElement());
        	xml += col.toXMLString();
        }
        
        // traverse foreign keys now
        Enumeration fkeys = m_foreignKeys.elements();
        while (fkeys.hasMoreElements()) {
        	MaxDBForeignKey fk = (MaxDBForeignKey)(fkeys.nextElement());
        	xml += fk.toXMLString();
        }
        
        // traverse constraints now
        Enumeration constraints = m_constraints.elements();
        while (constraints.hasMoreElements()) {
        	MaxDBConstraint constraint = (MaxDBConstraint)(constraints.nextElement());
        	xml += constraint.toXMLString();
        }        
        
        // traverse indexes now
        Enumeration indexes = m_indexes.elements();
        while (indexes.hasMoreElements()) {
        	MaxDBIndex index = (MaxDBIndex)(indexes.nextElement());
        	xml += index.toXMLString();
        }        
        
        
        // finally close xml element
        xml += "</" + XML_MAXDB_TABLE_ELEMENT + ">";
        return xml;
    }

	/**
	 * Both sample values start at -1, meaning unset, and no alter snapshot exists until
	 * prepareForAlter or fromXML in alter mode creates one.
	 */
	public MaxDBTable() {
		super();
		m_foreignKeys = new Vector<MaxDBForeignKey>();
		m_constraints = new Vector<MaxDBConstraint>();
		m_optimizerStatistic = new Vector<OptimizerStatistic>(); 
		m_viewsOnTable = new Vector<String[]>();
		m_alterTable = null;
		m_sampleRows = -1;
		m_samplePercent = -1;
	}
	
	/**
	 * Resets the table to an empty, unloaded state. Nulling m_history stops later mutators from
	 * notifying a history, and the schema becomes "" rather than null.
	 */
	public void clear() {
		super.clear();
		m_schema = "";
		m_sampleRows = -1;
		m_samplePercent = -1;
		m_history = null;
		removeAllColumns();
		removeAllConstraints();
		removeAllForeignKeys();
		removeAllIndexs();
		removeAllOptimizerStatistics();
		setAllPopulatedFlags(false);
	}
	
	
	/**
	 * Every add passes this table to m_history.addTable when a history is attached, so each added
	 * key is tracked as an edit.
	 */
	public void addForeignKey(MaxDBForeignKey fk) {
		m_foreignKeys.add(fk);		
    	if (m_history != null)
   			m_history.addTable(this);
	}
	
	/**
	 * Returns a new array, so changes to the array do not touch the list, but the key objects in
	 * it are shared.
	 */
	public Object[] getForeignKeys() {
		return m_foreignKeys.toArray();
	}
	
	
	private void removeAllForeignKeys() {
		m_foreignKeys.removeAllElements();
	}

	public Object[] getConstraints() {
		return m_constraints.toArray();
	}

	private void removeAllConstraints() {
		m_constraints.removeAllElements();
	}

	/**
	 * Appends without checking for duplicate names and notifies the history like addForeignKey.
	 */
	public void addConstraint(MaxDBConstraint constr) {
		m_constraints.add(constr);		
    	if (m_history != null)
    		m_history.addTable(this);
	}
	
	/**
	 * Statistics are not reported to the history; populateRuntimeCharacteristic refills them.
	 */
	public void addOptimizerStatistic(OptimizerStatistic statistic) {
		m_optimizerStatistic.add(statistic);
	}
	
	public Object[] getOptimizerStatistics() {
		return m_optimizerStatistic.toArray();
	}
	
	public void removeAllOptimizerStatistics() {
		m_optimizerStatistic.removeAllElements();
	}
	
	public int getSamplePercent() {
		return m_samplePercent;
	}
	
	/**
	 * Setting a percent clears rows to keep only one sample mode active, and the change is
	 * reported to the history.
	 */
	public void setSamplePercent(int percent) {
		m_samplePercent = percent;
		m_sampleRows = -1;
		if (m_history != null) {
			m_history.addTable(this);
		}
	}

	public int getSampleRows() {
		return m_sampleRows;
	}
	
	/**
	 * Clears the percent for the same reason; unlike setSamplePercent it does not notify
	 * m_history.
	 */
	public void setSampleRows(int rows) {
		m_sampleRows = rows;
		m_samplePercent = -1;
	}
	
	
	/**
	 * Validates name and schema, then empties m_sqlCmds so commands from an earlier call do not
	 * build up. MODE_SHOW and MODE_NEW both produce a create script, MODE_ALTER produces an alter
	 * script, and any other mode returns "".
	 */
	public String getSQL() throws Exception {
		if ((m_name == null) || (m_name.length() < 1)) {
			throw new Exception(Resources.getString("Invalid_Table_Name"));
		}
		
		if ((m_schema == null) || (m_schema.length() < 1)) {
			throw new Exception(Resources.getString("Invalid_Schema_Name"));
		}

		clearSQL();
		if ((m_mode == MODE_SHOW) || (m_mode == MODE_NEW)) {
			return getCreateSQL();
		}
		if (m_mode == MODE_ALTER) {
			return getAlterSQL();
		}
		
		return "";
	}
	
	
	
	/**
	 * Commands are queued in a fixed order: sample, dropped columns, column changes, primary key,
	 * foreign keys, constraints, indexes, table comment, clustering and rename. Every statement
	 * addresses the table by its old name from the snapshot, which is why the rename comes last.
	 */
	private String getAlterSQL() throws Exception {
		int colCount, primKeyCount, i,j;
		boolean keyChange;
		String sql,escapeSchema,escapeName,tableQualifier,alterTable,tmp,cols;
		MaxDBColumn col;
		MaxDBColumn oldCol;
		MaxDBForeignKey fk,oldFk;
		MaxDBConstraint constr,oldConstr;
		MaxDBIndex index, oldIndex;
		Vector cmds;
		primKeyCount = 0;
		colCount = m_columns.size();
		
		// A table left with no columns is refused before any SQL is built.
		if (colCount < 1) {
			throw new Exception(Resources.getString("Table_Warning_1"));
		}
		
		escapeSchema = CorePlugin.escapeIdentifier(m_schema);
		escapeName = CorePlugin.escapeIdentifier(m_alterTable.getName());
		sql = "";
		tableQualifier = "\"" + escapeSchema + "\".\"" + escapeName + "\"";
		alterTable = "alter table " + tableQualifier;
		
		// alter table sample?
		if(m_samplePercent != m_alterTable.getSamplePercent() || m_sampleRows != m_alterTable.getSampleRows()){
			if((m_samplePercent > -1) && (m_samplePercent != m_alterTable.getSamplePercent())){
				m_sqlCmds.add(alterTable + " sample " + m_samplePercent + " percent");
			} else if((m_sampleRows > -1) && (m_sampleRows != m_alterTable.getSampleRows())){
				m_sqlCmds.add(alterTable + " sample " + m_sampleRows + " rows");
			}
		}

		// generate drop column(s)...
		cols = "";
		
		// A snapshot column missing from the current list counts as dropped, and all drops go into
		// one statement. For example, old columns A, B and C with only A left give drop ("B","C")
		// cascade once the trailing comma is trimmed.
		for(i = 0; i < m_alterTable.m_columns.size(); i++){
			oldCol = m_alterTable.m_columns.get(i);
			if(!this.containsCol(oldCol.getName())){
				cols += "\"" + CorePlugin.escapeIdentifier(oldCol.getName()) + "\",";
			}
		}
		if (cols.length() > 0) {
			cols = cols.substring(0,cols.length() - 1);
			m_sqlCmds.add(alterTable + " drop (" + cols + ") cascade" );
		}

		
		
		// now generate col modify/add call(s)
		for (i=0; i<m_columns.size(); i++) {
			col = m_columns.get(i);
			//property changement
			cmds = col.getAlterSQL();
			for(j = 0; j < cmds.size(); j++){
				m_sqlCmds.add((String)cmds.get(j));
			}
		}	
		
		// detect changes in primary key definition
		keyChange = false; // true if at least one column specifies a change in key definition
		// keyChange turns true if any column marks its key membership as changed. primKeyCount
		// counts the columns that end up with a positive key position.
		for (i=0; i<m_columns.size(); i++) {
			col = m_columns.get(i);
			if (col.getIsDirtyKey()) {
				if(!keyChange){
					keyChange = true;
				}
			}
			if (col.getKeyPos() > 0) {
				primKeyCount++;				 
			}		
		}
		
		
		
		// Only tables without a virtual key rewrite the primary key. With key columns left, the
		// key is re-declared through getKeySQL; with none left, it is dropped.
		if ((!m_virtualKey) && keyChange) {
			if ((primKeyCount > 0)) {
				sql = alterTable + " alter " + getKeySQL(primKeyCount);
			} else if (primKeyCount == 0) {
				sql = alterTable + " drop primary key";
			} 
			m_sqlCmds.add(sql);
		}

		// handle foreign keys:
		// ->get sql for new fks
		for (i=0; i<m_foreignKeys.size(); i++) {
			fk = m_foreignKeys.get(i);
			if(fk.getForeignKeyIsNew()){
				m_sqlCmds.add(alterTable + " " + fk.getCreateSQL());
			}
		}
		// ->get sql for dropped fks
		for (i=0; i<m_alterTable.m_foreignKeys.size(); i++) {
			oldFk = m_alterTable.m_foreignKeys.get(i);
			if(!containsForeignKeys(oldFk.getForeignKeyName())){
				m_sqlCmds.add(alterTable + " drop foreign key \"" + CorePlugin.escapeIdentifier(oldFk.getForeignKeyName()) + "\"");
			}
		}
		// get sql for changed fk comments
		for (i=0; i<m_foreignKeys.size(); i++) {
			fk = m_foreignKeys.get(i);
			if(fk.getIsDirtyComment()){
				m_sqlCmds.add(fk.getCommentSQL());
			}
		}

		// handle constraints:
		// ->get sql for new or changed constraints
		for (i=0; i<m_constraints.size(); i++) {
			constr = m_constraints.get(i);
			tmp = constr.getAlterSQL();
			if(tmp.length() > 0){
				m_sqlCmds.add(alterTable + " " + tmp);
			}
		}	

		// ->get sql for dropped constraints
		for (i=0; i<m_alterTable.m_constraints.size(); i++) {
			oldConstr=m_alterTable.m_constraints.get(i);
			if(!containsConstr(oldConstr.getName())){
				m_sqlCmds.add(alterTable + " drop constraint \"" + CorePlugin.escapeIdentifier(oldConstr.getName()) + "\"");
			}
		}
		
		// handle indexes:
		// ->get sql for new indexes
		for (i=0; i<m_indexes.size(); i++) {
			index = m_indexes.get(i);
			index.getSQL();
			for (j=0; j<index.m_sqlCmds.size(); j++) {
				m_sqlCmds.add(index.m_sqlCmds.get(j).toString());
			}
		}

		// ->get sql for dropped indexes
		for (i=0; i<m_alterTable.m_indexes.size(); i++) {
			// An index counts as dropped when its name is in the snapshot but no longer in the
			// current list.
			oldIndex = m_alterTable.m_indexes.get(i);
			if(!containsIndexes(oldIndex.getName())){
				m_sqlCmds.add("drop index \"" + CorePlugin.escapeIdentifier(oldIndex.getName()) + "\"" + " on " + tableQualifier);
			}
		}
		
		// commit table comment
		if ((m_comment != null) && (m_alterTable.getComment() == null || (!m_comment.equals(m_alterTable.getComment())))) {
			m_sqlCmds.add("comment on table \"" + escapeSchema + "\"." + "\"" + escapeName + "\"" + " is '" + CorePlugin.escapeQualifier(m_comment) + "'");
		}
		
		//table clustering?
		if(m_clustered && (!m_alterTable.getClustered())){
			sql = " cluster";
			if(keyChange && m_virtualKey){
				sql += " "  + getPrimKeyCols(primKeyCount);
			}
			if(m_packed && !m_alterTable.getPacked()){
				sql += " packed";
			}
			m_sqlCmds.add(alterTable + sql);
		} else if(!m_clustered && (m_alterTable.getClustered())){
			sql = " not cluster";
			m_sqlCmds.add(alterTable + sql);	
		} 
		
		// table renamed?
		if(!m_name.equals(m_alterTable.m_name)){
			m_sqlCmds.add(getAlterNameSQL("table", m_name,m_schema,m_alterTable.m_name));
		}

		// combine all sql into one string
		sql = "";
		// Commands are joined with CMDS_SEP between them, with no separator after the last one.
		for (i=0; i<m_sqlCmds.size(); i++) {
			sql += m_sqlCmds.get(i).toString();
			if (i < m_sqlCmds.size()-1)
				sql += SQLStudioUIPlugin.CMDS_SEP;
		}
		return sql;

	}
	
	/**
	 * Exact, case-sensitive name check used to find snapshot constraints that were removed.
	 */
	private boolean containsConstr(String constraintName) {
		int i;
		MaxDBConstraint constr;
		
		for(i = 0; i < m_constraints.size(); i++){
			constr = m_constraints.get(i);
			if (constr.getName().equals(constraintName)) return true;
		}

		return false;
	}

	/**
	 * Exact, case-sensitive name check used to find snapshot foreign keys that were removed.
	 */
	private boolean containsForeignKeys(String foreignKeyName) {
		int i;
		MaxDBForeignKey fk;
		
		for(i = 0; i < m_foreignKeys.size(); i++){
			fk = m_foreignKeys.get(i);
			if (fk.getForeignKeyName().equals(foreignKeyName)) return true;
		}

		return false;
	}

	
	
	/**
	 * Queues the optional schema creation, the create table statement, column comments, the table
	 * comment, index commands and foreign key comments, then joins them. The schema command comes
	 * first so the schema exists before the table is created in it.
	 */
	public String getCreateSQL() throws Exception {
		int colCount,primKeyCount,i,j;
		boolean bOneCol;
		String sql,escapeSchema,escapeName,tmp;
		bOneCol = false;
		primKeyCount = 0;
		MaxDBColumn col;
		MaxDBForeignKey fk;
		MaxDBConstraint constr;
		MaxDBIndex create;
		colCount = m_columns.size();
		
		// An empty column list is refused here; a list whose columns all return empty SQL is
		// refused after the loop.
		if (colCount < 1) {
			throw new Exception(Resources.getString("Table_Warning_1"));
		}
		
		// if this table was added to mode create on to a new schema
		// than the command for schema creation must be called before
		if (m_newSchema != null) {
			m_sqlCmds.add(m_newSchema.getSQL());
		}
		
		// now generate cmd for table creation
		escapeSchema = CorePlugin.escapeIdentifier(m_schema);
		escapeName = CorePlugin.escapeIdentifier(m_name);
		sql = "create table " + "\"" + escapeSchema + "\"" + "." + "\"" + escapeName + "\"" + "(" + SQLStudioUIPlugin.LINE_SEP;
		// Every column counts toward primKeyCount if it has a positive key position, even when its
		// own create SQL is empty.
		for (i=0; i<m_columns.size(); i++) {
			col = m_columns.get(i);
			if (col.getKeyPos() > 0) 
				primKeyCount++;
			
			tmp = col.getCreateSQL();
			if ((tmp != null) && (tmp.length() > 0)) {
				sql += "\t" + tmp + "," + SQLStudioUIPlugin.LINE_SEP;
				bOneCol = true;
			}
		}
		if (bOneCol == false) {
			throw new Exception(Resources.getString("Table_Warning_1"));
		}
		// now look for primary key definition
		if ((primKeyCount > 0) && (!m_virtualKey)) {
			sql += getKeySQL(primKeyCount);
		}

		//generate constraint sql
		for(i = 0; i < m_constraints.size(); i++){
			constr = m_constraints.get(i);
			sql += "\t" + constr.getCreateSQL() + "," + SQLStudioUIPlugin.LINE_SEP;
		}

		//generate foreign key sql
		for(i = 0; i < m_foreignKeys.size(); i++){
			fk = m_foreignKeys.get(i);
			sql += "\t" + fk.getCreateSQL() + "," + SQLStudioUIPlugin.LINE_SEP;
		}

		// remove the trailing comma plus line separator
		if(sql.substring(sql.length() - (1 + SQLStudioUIPlugin.LINE_SEP.length()), sql.length()).equals(("," + SQLStudioUIPlugin.LINE_SEP))) {
			sql = sql.substring(0,sql.length() - (1 + SQLStudioUIPlugin.LINE_SEP.length()));
		}
		
		sql += ")";
		// Without a virtual key the table clusters on its primary key; with one, it clusters on
		// the columns that getPrimKeyCols lists. packed is appended even when the table is not
		// clustered.
		if(m_clustered){
			sql += SQLStudioUIPlugin.LINE_SEP + "cluster ";
			if(!m_virtualKey){
				sql += "primary key";
			} else {
				sql += getPrimKeyCols(primKeyCount);
			}
		}
		if(m_packed){
			sql += " packed";
		}
		
		// Only positive values emit a sample clause, so 0 and -1 both leave it out, and the
		// percent is checked first.
		if(m_samplePercent > 0){
			sql += SQLStudioUIPlugin.LINE_SEP + "sample " + m_samplePercent + " percent";
		} else if(m_sampleRows > 0){
			sql += SQLStudioUIPlugin.LINE_SEP + "sample " + m_sampleRows + " rows";
		}
		
		// ok seems to be fine...
		m_sqlCmds.add(sql);


		// commit column comments
		for (i=0; i<m_columns.size(); i++) {
			col = m_columns.get(i);
			sql = col.getCommentSQL();
			if (sql.length() > 0)
				m_sqlCmds.add(sql);
		}

		// commit table comment
		if ((m_comment != null) && (m_comment.length() > 0)) {
			sql = "comment on table \"" + escapeSchema + "\"." + "\"" + escapeName + "\"" + " is '" + CorePlugin.escapeQualifier(m_comment) + "'";
			m_sqlCmds.add(sql);
		}

		// handle new indexes
		for (i=0; i<m_indexes.size(); i++) {
			create = m_indexes.get(i);
			create.getSQL();
			for (j=0; j<create.m_sqlCmds.size(); j++) {
				m_sqlCmds.add(create.m_sqlCmds.get(j).toString());
			}
		}
			
		// handle comments on foreign keys
		for (i=0; i<m_foreignKeys.size(); i++) {
			fk = m_foreignKeys.get(i);
			if(fk.getIsDirtyComment()){
				m_sqlCmds.add(fk.getCommentSQL());
			}
		}

		// combine all sql into one string
		sql = "";
		for (i=0; i<m_sqlCmds.size(); i++) {
			sql += m_sqlCmds.get(i).toString();
			if (i < m_sqlCmds.size()-1)
				sql += SQLStudioUIPlugin.CMDS_SEP;
		}
		return sql;
	}
	

	
	/**
	 * The snapshot holds the same column, constraint, key and index objects, not copies, after
	 * each one's prepareForAlter has run. Later edits to those objects therefore show in both
	 * lists, and getAlterSQL's list comparison finds only additions and removals by name. The
	 * sample fields are assigned directly because the setters would reset the other value and
	 * notify the history. The virtual key flag is not copied.
	 */
	public void prepareForAlter() {
		m_alterTable = new MaxDBTable();
		MaxDBColumn col;
		MaxDBIndex index;
		MaxDBForeignKey fk;
		MaxDBConstraint constr;
		m_alterTable.setSchema(m_schema);
		m_alterTable.setName(m_name);
		m_alterTable.setComment(m_comment);
		m_alterTable.m_samplePercent = m_samplePercent;
		m_alterTable.m_sampleRows = m_sampleRows;
		m_alterTable.setClustered(m_clustered);
		m_alterTable.setPacked(m_packed);
		for (int i=0; i<m_columns.size(); i++) {
			col = m_columns.get(i);
			col.prepareForAlter(m_name);
			m_alterTable.m_columns.add(col);
		}
		
		for(int i = 0; i < m_constraints.size(); i++){
			constr = m_constraints.get(i);
			constr.prepareForAlter();
			m_alterTable.m_constraints.add(constr);
		}
		
		for(int i = 0; i < m_foreignKeys.size(); i++){
			fk = m_foreignKeys.get(i);
			fk.setReferencingTableName(m_name);
			fk.prepareForAlter();
			m_alterTable.m_foreignKeys.add(fk);
		}
		for(int i = 0; i < m_indexes.size(); i++){
			index = m_indexes.get(i);
			index.setTableName(m_name);
			index.prepareForAlter();
			m_alterTable.m_indexes.add(index);
		}
	}
	
	/**
	 * Keeps constraint positions contiguous after a removal. With positions 1, 2 and 3, removing 2
	 * moves 3 down to 2; the removed constraint is already out of the list, so it is not shifted.
	 */
	private void decreasePosOfConstrs(int fromPos) {
		int i;
		MaxDBConstraint constr;
		
		for(i = 0; i < m_constraints.size(); i++){
			constr = m_constraints.get(i);
			if(constr.getPos() >= fromPos){
				constr.setPos(constr.getPos() - 1);				
			}
		}
	}
	
    /**
     * Copies the scalar settings and populated flags, clones each column, constraint, key and
     * index, clones the snapshot recursively, and shares the same history. Tree sizes, optimizer
     * statistics and the view list are not copied.
     */
    public Object clone() {
    	MaxDBTable tmp = new MaxDBTable();
		tmp.setMode(m_mode);
    	tmp.setSchema(m_schema);
    	tmp.setName(m_name);
    	tmp.setComment(m_comment);
    	tmp.m_samplePercent = m_samplePercent;
    	tmp.m_sampleRows = m_sampleRows;
    	tmp.setClustered(m_clustered);
    	tmp.setPacked(m_packed);
    	tmp.setVirtualKey(m_virtualKey);
    	tmp.m_columnsPopulated = m_columnsPopulated;
    	tmp.m_foreignKeysPopulated = m_foreignKeysPopulated;
    	tmp.m_constraintsPopulated = m_constraintsPopulated;
    	tmp.m_indexesPopulated = m_indexesPopulated;
    	tmp.m_viewsPopulated = m_viewsPopulated;
		tmp.m_extenedAttributesPopulated = m_extenedAttributesPopulated;
		tmp.m_characteristic = m_characteristic;
		MaxDBColumn col;
		MaxDBIndex index;
		MaxDBForeignKey fk;
		MaxDBConstraint constr;
		for (int i=0; i<m_columns.size(); i++) {
			col = m_columns.get(i);
			tmp.m_columns.add((MaxDBColumn)col.clone());
		}	
		for (int i=0; i<m_constraints.size(); i++) {
			constr = m_constraints.get(i);
			tmp.m_constraints.add((MaxDBConstraint)constr.clone());
		}	
		for (int i=0; i<m_foreignKeys.size(); i++) {
			fk = m_foreignKeys.get(i);
			tmp.m_foreignKeys.add((MaxDBForeignKey)fk.clone());
		}	
		for (int i=0; i<m_indexes.size(); i++) {
			index = m_indexes.get(i);
			tmp.m_indexes.add((MaxDBIndex)(index.clone()));
		}	
		if(m_alterTable != null){
			tmp.m_alterTable = (MaxDBTable)m_alterTable.clone();
		}
		tmp.setTableHistory(m_history);
		return tmp;
    }
    
	/**
	 * Removal uses equals. When nothing is removed the method returns early, so the history hears
	 * only of real changes.
	 */
	public void removeForeignKey(MaxDBForeignKey fk) {
		if (!m_foreignKeys.remove(fk)) {
			return;
		}

    	// add this table to table history
    	if (m_history != null) {
			 m_history.addTable(this);
		}	
	}
	
	/**
	 * The constraint is removed first so it is not shifted by decreasePosOfConstrs; it is then
	 * reset.
	 */
	public void removeConstraint(MaxDBConstraint constr) {
		if (!m_constraints.remove(constr)) {
			return;
		}
		decreasePosOfConstrs(constr.getPos());
		constr.reset();
		
		// add this table to table history
		if (m_history != null) {
			m_history.addTable(this);
		}
	}
	
	/**
	 * New constraints start with empty name and definition at position size + 1, which keeps
	 * positions 1-based, and are prepared for alter tracking straight away.
	 */
	public MaxDBConstraint createConstraint(){
		MaxDBConstraint constr = new MaxDBConstraint("", "", m_constraints.size() + 1);
		constr.prepareForAlter();
		m_constraints.add(constr);
		
		// add this table to table history
		if (m_history != null) {
			m_history.addTable(this);
		}
		return constr;
	}

	/**
	 * Loads only the parts not yet marked as populated, looking the table up by its persistent
	 * name. Views and runtime statistics are never loaded here.
	 */
	public void populateDesignTableAttributes(UM_SessionSQL session) throws SQLException {
		// read table attributes
		populateTablePartial(session,getSchema(),getPersistentName(),!getColumnsPopulated(),!getForeignKeysPopulated(),!getConstraintsPopulated(),!getIndexesPopulated(),false,!getExtenedAttributesPopulated(),false);
	}
	
	/**
	 * Does nothing for a null session. Schema and name are overwritten from the arguments first.
	 * Columns, foreign keys and constraints use the arguments, while the other parts read
	 * getSchema and getPersistentName.
	 */
	public void populateTablePartial(UM_SessionSQL session, String schema, String name, boolean columns, boolean foreignKeys, boolean constraints, boolean indexes, boolean views, boolean extendedAtrributes, boolean runTimeCharacteristic) throws SQLException {
		if (session == null) {
			return;
		}
		
		// first set schema and name
		this.setSchema(schema);
		this.setName(name);

		if(columns){
			populateColumns(session, schema, name);
		}
		
		if (foreignKeys) {
			populateForeignKeys(session, schema, name);
		}
		
		if (constraints) {
			populateConstraints(session,schema, name);
		}
		
		if (indexes) {
			populateIndexes(session);
		}
		
		if (views) {
			populateViewOnTable(session);
		}
		
		if (extendedAtrributes) {
			populateExtendedAttributes(session);			
		}
		
		if (runTimeCharacteristic) {
			populateRuntimeCharacteristic(session);
		}
	}

	
	/**
	 * Runs in two phases. Table metadata gives the comment and sample size, with wasNull turning
	 * SQL NULL into -1. Extended attributes then give the three storage flags. Rows is applied
	 * after percent and resets it, so it wins when both are non-negative, the reverse of fromXML.
	 */
	private void populateExtendedAttributes(UM_SessionSQL session) throws SQLException {
		int samplePercent, sampleRows;
		String virtualKey,clustered,packed;
		ResultSet result = null;
		
		try {
			// read table metadata
			result = session.getDatabaseMetaData().getTables(null,getSchema(),getPersistentName(),null);
			if (result.next()) {
				// get table comment
				m_comment = result.getString("REMARKS");
				
				samplePercent = result.getInt("SAMPLE_PERCENT");
				if(result.wasNull()){
					samplePercent = -1;
				}
				
				sampleRows = result.getInt("SAMPLE_ROWS");
				if(result.wasNull()){
					sampleRows = -1;
				}
				
				
				// get sample percent or sample rows (only one attribute can be set)
				if(samplePercent > -1){
					setSamplePercent(samplePercent);
				}
				if(sampleRows > -1){
					setSampleRows(sampleRows);
				}
				
			}
		} catch (SQLException ex) {
			throw ex;
		} finally {
			try {
				if (result != null) {
					result.close();
				}
			} catch (SQLException ex) {
				// ignore...
			}
		}
		try {		
			try {
				// When several rows come back, the last row's values win. Error codes -4004 and
				// -4005 are swallowed and leave the flags unchanged; any other SQLException is
				// rethrown.
				result = JdbcExtended.getExtendedTableAttributes(session,getSchema(),getPersistentName());
				while(result.next()){
					virtualKey = result.getString("virtualkey");
					m_virtualKey = (virtualKey.equalsIgnoreCase("YES"));
					clustered = result.getString("clustered");
					m_clustered = clustered.equalsIgnoreCase("YES");
					packed = result.getString("packed");
					m_packed = packed.equalsIgnoreCase("YES");
				}
			} catch (SQLException ex) {
				int errorCode = ex.getErrorCode();
				if(errorCode != -4004 && errorCode != -4005){
					throw ex;
				}
			} 
		} finally {
			try {
				if (result != null) {
					result.close();
				}
			} catch (SQLException ex) {
				// ignore...
			}
		}
		// Reached only when no exception escaped; a swallowed extended-attribute error still marks
		// the part as loaded.
		m_extenedAttributesPopulated = true;
	}
	

	/**
	 * Constraints are numbered 1, 2, … in result order and added through addConstraint, which
	 * notifies the history. Error code -8015 is swallowed, and the part is still marked as loaded.
	 */
	private void populateConstraints(UM_SessionSQL session, String schema, String name) throws SQLException {
		int count = 0;
		String constraintName,constraintDefinition;
		ResultSet result = null;
		
		try {
			try {
				result = JdbcExtended.getConstraint(session,schema,name);
				while (result.next()) {
					constraintName = result.getString("CONSTRAINTNAME");
					constraintDefinition = result.getString("DEFINITION");
	
					count++;
					this.addConstraint(new MaxDBConstraint(constraintName, constraintDefinition, count));
				}				
			} catch (SQLException ex) {
				// error -8015 is ignored
				if(ex.getErrorCode() != -8015){
					throw ex;	
				}
			}
		} finally {
			try {
				if (result != null) {
					result.close();
				}
			} catch (SQLException ex) {
				// ignore...
			}
		}
		m_constraintsPopulated = true;
	}

	/**
	 * Rows are grouped by FK_NAME. The first row of a name creates the key with the next position,
	 * and every row adds one column pair. For example, rows (FK1,A), (FK1,B) and (FK2,C) give FK1
	 * at position 1 with A and B, and FK2 at position 2 with C.
	 */
	private void populateForeignKeys(UM_SessionSQL session, String schema, String name) throws SQLException {

		MaxDBForeignKey fk;
        int fkPos=0;
        Hashtable<String, MaxDBForeignKey>  tmpFKs = new Hashtable<String, MaxDBForeignKey>();
        String foreignKeyName, referenceSchema, referenceTableName, referencingColName, referenceColName, comment;
        int foreignKeySeq,deleteRule;
        ResultSet result = null;
    
        try {
            result = session.getDatabaseMetaData().getImportedKeys(null,schema,name);
            while (result.next()) {
            	foreignKeyName = result.getString("FK_NAME");
                referenceSchema = result.getString("PKTABLE_SCHEM");
                referenceTableName = result.getString("PKTABLE_NAME");
				deleteRule = result.getInt("DELETE_RULE");
				referencingColName = result.getString("FKCOLUMN_NAME");
                referenceColName = result.getString("PKCOLUMN_NAME");
                foreignKeySeq = result.getInt("KEY_SEQ");
                comment = result.getString("COMMENT");
                
                fk = tmpFKs.get(foreignKeyName);
                if (fk == null) {
                	fkPos++;
                	fk = new MaxDBForeignKey(foreignKeyName, schema, name, referenceSchema, referenceTableName, comment, deleteRule, fkPos);
                	this.addForeignKey(fk);
                	tmpFKs.put(foreignKeyName, fk);
                }
                
            	ForeignKeyColumn fkc = new ForeignKeyColumn(referencingColName, referenceColName, foreignKeySeq);
            	fk.addColumn(fkc);
             } 
        }
        catch (SQLException ex) {
            throw ex;
        }
        finally {
            try {
				if (result != null) {
					result.close();
				}
			} catch (SQLException ex) {
				// ignore...
			}
        }
        
        m_foreignKeysPopulated = true;        
	}
	
	
	/**
	 * Rows are grouped by index name. For each new name, an extended query supplies disabled,
	 * comment, usage count and bad state, and the index takes the table's mode. getIndexInfo is
	 * asked for all indexes, unique or not, with approximate values allowed.
	 */
	public void populateIndexes(UM_SessionSQL session) throws SQLException {
        if (session == null)
            return;
        
        MaxDBIndex index;
        int indexPos=0;
        boolean disabled,bad;
        String indexName, comment;
        String colName;
        String sorting;
        int usageCount=0;
        int ordinalPosition;
        Hashtable<String, MaxDBIndex>  tmpIndexs = new Hashtable<String, MaxDBIndex>();
        boolean nonUnique;
        ResultSet result = null;
        ResultSet resultExtended = null;
        bad = false;
        try {
            result = session.getDatabaseMetaData().getIndexInfo(null, getSchema(), getPersistentName(), false, true);
            while (result.next()) {
                indexName = result.getString("INDEX_NAME");
                colName = result.getString("COLUMN_NAME");
                nonUnique = result.getBoolean("NON_UNIQUE");
                ordinalPosition = result.getInt("ORDINAL_POSITION");
                sorting = result.getString("ASC_OR_DESC");
                
                index = tmpIndexs.get(indexName);
                if (index == null) {
                	
					// The extended result is closed right after its first row is read, so at most
					// one stays open beside the main result. Closing it again in finally has no
					// effect under JDBC.
					resultExtended = JdbcExtended.getIndexExtendedInfo(session,getSchema(),getPersistentName(),indexName);
                    
                	// get extended index attributes
					if (resultExtended.next()) {
                    	disabled = resultExtended.getString("DISABLED").equalsIgnoreCase(JdbcExtended.YES);
						comment = resultExtended.getString("COMMENT");
						usageCount = resultExtended.getInt("INDEX_USED");
						// Databases that report schema support expose the bad state as a FILESTATE
						// column; others need a separate lookup.
						if(JdbcExtended.hasSchema(session)){
							bad = resultExtended.getString("FILESTATE").equalsIgnoreCase("BAD");
						}else{
							bad = JdbcExtended.get75BadIndexStatement(session,getSchema(),getPersistentName(),indexName);
						}
					} else {
						// Defaults used when no extended row exists for the index.
						disabled = false;
						comment = "";
						usageCount = 0;
						bad = false;
					}
					try {
						if (resultExtended != null) {
							resultExtended.close();
						}
					} catch (SQLException ex) {
						// ignore...
					}

					
                	indexPos++;
                	index = new MaxDBIndex(getSchema(),getName(), indexName, nonUnique, disabled, comment, usageCount, bad, indexPos);
					index.setMode(m_mode);
                	this.addIndex(index);
                	tmpIndexs.put(indexName, index);
                }
                
                IndexColumn ic = new IndexColumn(colName,sorting,ordinalPosition);
                index.addIndexColumn(ic);
            } 
        }
        catch (SQLException ex) {
            throw ex;
        }
        finally {
            try {
				if (result != null) {
					result.close();
				}
			} catch (SQLException ex) {
				// ignore...
			}
			try {
				if (resultExtended != null) {
					resultExtended.close();
				}
			} catch (SQLException ex) {
				// ignore...
			}
        }
        
        // ok, mark indexes as populated now
        m_indexesPopulated = true;
    }
    
	
    /**
     * Primary key positions are read first into a column-name map. Each column row then takes its
     * KEY_SEQ, or -1 when it is not a key. Columns go straight into m_columns, so the history is
     * not notified and existing entries are not removed first.
     */
    protected void populateColumns(UM_SessionSQL session, String schema, String name) throws SQLException {

    	if (session == null) return;
    	
		int pos = -1;
    	int keyPos = -1;
    	String columnName = null;
    	String maxDBType = null;
    	String maxDBCodeType = null;
    	int notNull= -1;
    	boolean userDefinedDefault = false;
    	String precision = "",scale = "";
		
    	String defaultValue = null;
    	String tmp[];
    	String comment = null;
    	MaxDBColumn col;	
    	Hashtable<String, Integer>  primKeys=new Hashtable<String, Integer>();
    	ResultSet result = null;
    	ResultSet resultKey = null;
        try {
            result = session.getDatabaseMetaData().getColumns(null,schema,name,null);
            resultKey = session.getDatabaseMetaData().getPrimaryKeys(null,schema,name);
        	while(resultKey.next()){
        		columnName = resultKey.getString("COLUMN_NAME");
        		keyPos = resultKey.getInt("KEY_SEQ");
        		primKeys.put(columnName, new Integer(keyPos));
        	}

            while (result.next()) {
                columnName = result.getString("COLUMN_NAME");
                pos = result.getInt("ORDINAL_POSITION");                
                maxDBType = result.getString("TYPE_NAME");
                precision = result.getString("COLUMN_SIZE");
                scale = result.getString("DECIMAL_DIGITS");
                // NULLABLE 0 is JDBC's columnNoNulls and is passed on as a not-null column.
                notNull = result.getInt("NULLABLE");
            	comment = result.getString("REMARKS");
            	defaultValue = result.getString("COLUMN_DEF");
            	Integer temp = primKeys.get(columnName);
            	if(temp != null){
            		keyPos = temp.intValue();
            	} else {
            		keyPos = -1;
            	}
            	
            	
            	// A default counts as user-defined only when COLUMN_DEF is set and COLUMN_DEF_FUNC
            	// is null; no default means false.
            	if(defaultValue != null){
            		if(result.getString("COLUMN_DEF_FUNC") != null){
            			userDefinedDefault = false;
            		} else {
            			userDefinedDefault = true;
            		}
            	} else {
            		userDefinedDefault = false;
            	}
            	// A two-word type name gives the first word as the type and the second as the code
            	// type. A one-word name gives a null code type, and any words after the second are
            	// dropped.
            	tmp = maxDBType.split(" ");
            	maxDBType = tmp[0];
            	if(tmp.length > 1){
            		maxDBCodeType = tmp[1];
            	} else {
            		maxDBCodeType = null;
            	}
            	col = new MaxDBColumn(schema,name,columnName,pos,maxDBType,maxDBCodeType,precision,scale,keyPos,(notNull == 0) ? true : false ,defaultValue,userDefinedDefault,comment);
            	m_columns.add(col);
            } 
        }
        catch (SQLException ex) {
            throw ex;
        }
        finally {
            try {
				if (result != null) {
					result.close();
				}
			} catch (SQLException ex) {
				// ignore...
			}
            try {
				if (resultKey != null) {
					resultKey.close();
				}
			} catch (SQLException ex) {
				// ignore...
			}
        }
        
        m_columnsPopulated = true;
    }	
	
    /**
     * Each view row becomes a schema and view name pair. Error code -4004 is swallowed and the
     * part is still marked as loaded.
     */
    private void populateViewOnTable(UM_SessionSQL session) throws SQLException {
    	String[] cols;
        ResultSet result = null;
        try {
            try {
				result = JdbcExtended.getViewsOnTable(session,getSchema(),getPersistentName());
				
				while(result.next()){
					cols = new String[2];
					cols[0] = result.getString("schemaname");
					cols[1] = result.getString("viewname");
					m_viewsOnTable.add(cols);
				}
            } catch (SQLException ex) {
            	int errorCode = ex.getErrorCode();
				if(errorCode != -4004){
					throw ex;
				}
            }
        }
        finally {
            try {
				if (result != null) {
					result.close();
				}
			} catch (SQLException ex) {
				// ignore...
			}
        } 
        m_viewsPopulated = true;
    }
	
    
    /**
     * Refreshes the tree sizes, then replaces all optimizer statistics. Each statistic is stored
     * under the key schema.name.<column><index>, for example S.T.C for column C, or S.T.TABLE
     * STATISTICS when both names are empty. A second query then copies execution times onto the
     * statistics found under the same key.
     */
    public void populateRuntimeCharacteristic(UM_SessionSQL session) throws SQLException {
    	if (session == null)
    		return;
    	
    	int distinctValues,pageCount;
    	String columnName,indexName,exAt,exStart,exEnd,key;
    	ResultSet result = null;
    	OptimizerStatistic stat;
    	// read out tree sizes
    	selectTableSize(session,getSchema(),getPersistentName());
    	// get the optimizer statistic
		
    	// remove the current statistic and add all new one to the table
		removeAllOptimizerStatistics();

		Hashtable<String, OptimizerStatistic> tmp = new Hashtable<String, OptimizerStatistic>();
    	try {
			result = JdbcExtended.getOptimizerStatistic(session,getSchema(),getPersistentName());
			while (result.next()) {
				columnName = result.getString("COLUMNNAME");
				indexName = result.getString("INDEXNAME");
				distinctValues = result.getInt("DISTINCTVALUES");
				pageCount = result.getInt("PAGECOUNT");
				stat = new OptimizerStatistic(indexName,columnName,distinctValues,pageCount);
				key = getSchema() + "." + getName() + ".";
				if(columnName != null && columnName.length() > 0){
					key += columnName;
				}
				if(indexName != null && indexName.length() > 0){
					key += indexName;
				}
				if((columnName == null || columnName.length() < 1) && (indexName == null || indexName.length() < 1)){
					key += TABLE_STATISTICS;
				}
				tmp.put(key, stat);
				addOptimizerStatistic(stat);
			}
			// The first result is closed before the variable is reused, so the finally block only
			// has to close the second.
			if (result != null) {
				result.close();
			}
			
			result = JdbcExtended.getOptimizerStatisticTime(session,getSchema(),getPersistentName());
			while(result.next()){
				columnName = result.getString("COLUMNNAME");
				indexName = result.getString("INDEXNAME");
				exAt = result.getString("EXECUTED_AT");
				exStart = result.getString("EXECUTION_START");
				exEnd = result.getString("EXECUTION_END");
				key = getSchema() + "." + getName() + ".";
				if(columnName != null && columnName.length() > 0){
					key += columnName;
				} else if(indexName != null && indexName.length() > 0){
					key += indexName;
				} else if((columnName == null || columnName.length() < 1) && (indexName == null || indexName.length() < 1)){
					key += TABLE_STATISTICS;
				}
				
				stat = tmp.get(key);
				if(stat != null){
					stat.setExecutionAt(exAt);
					stat.setExecutionStart(exStart);
					stat.setExecutionEnd(exEnd);
				}
			}
						
		} catch (SQLException ex) {
			throw ex;
		} finally {
			
			try {
				if (result != null) {
					result.close();
				}
			} catch (SQLException ex) {
				// ignore...
			}
		}
		m_characteristic = true;
    }
    
    /**
     * Result columns 1 to 3 hold the B-tree index, B-tree leaf and LOB sizes. When no row comes
     * back, the old values stay. A failure to close is logged rather than ignored.
     */
    private void selectTableSize(UM_SessionSQL session, String schema, String name) throws SQLException {
        if (JdbcExtended.hasSchema(session)) {
			ResultSet result = null;
	    	try {
				result = JdbcExtended.getTableFileSize(session,schema,name);
				if(result.next()){
					//Btree index
					m_treeIndexSize = result.getInt(1);
					//Btree leaves
					m_treeLeaveSize = result.getInt(2);
					//LOB tree
					m_LOBSize = result.getInt(3);
				}
			} catch (SQLException ex) {
				throw ex;
			}
			finally {
				try {
					if (result != null) {
						result.close();
					}
				} catch (SQLException ex) {
					CorePlugin.logConsoleError(Resources.getString("ErrorText_Close_Result"));
					SQLStudioLog.getLogger().error(Resources.getString("ErrorText_Close_Result"), ex);
				}			
			}
    	}
		else {
                m_treeIndexSize = -1;
                m_treeLeaveSize = -1;
                m_LOBSize = -1;
		}
    }
    
    /**
     * Returns the live list, not a copy, so callers can change the table's state through it.
     */
    public Vector getViewsOnTable() {
    	return m_viewsOnTable;
    }

	
	public boolean getForeignKeysPopulated() {
		return m_foreignKeysPopulated;
	}
	
	public boolean getConstraintsPopulated() {
		return m_constraintsPopulated;
	}

	public boolean getViewsPopulated() {
		return m_viewsPopulated;
	}
	
	public boolean getExtenedAttributesPopulated() {
		return m_extenedAttributesPopulated;
	}

	public boolean getCharacteristicPopulated() {
		return m_characteristic;
	}

	/**
	 * fromXML sets every flag to true and clear sets every flag to false.
	 */
	protected void setAllPopulatedFlags(boolean value) {
		m_columnsPopulated = value;
    	m_foreignKeysPopulated = value;
    	m_constraintsPopulated = value;
    	m_indexesPopulated = value;
    	m_viewsPopulated = value;
    	m_extenedAttributesPopulated = value;
    	m_characteristic = value;
	}
	
	public int getLOBSize() {
		return m_LOBSize;
	}
	
	public int getTreeLeaveSize() {
		return m_treeLeaveSize;
	}
	public int getIndexSize() {
		return m_treeIndexSize;
	}

	public boolean getClustered() {
		return m_clustered;
	}

	public void setClustered(boolean clustered) {
		m_clustered = clustered;
	}
	
	public boolean getPacked() {
		return m_packed;
	}

	public void setPacked(boolean packed) {
		m_packed = packed;
	}

	public boolean getVirtualKey() {
		return m_virtualKey;
	}

	public void setVirtualKey(boolean virtualKey) {
		m_virtualKey = virtualKey;
	}

	/**
	 * Null unless prepareForAlter or fromXML in alter mode created the snapshot.
	 */
	public SDBTable getAlterTable(){
		return m_alterTable;
	}
	
	/**
	 * Fills m_sqlCmds after clearing it. A null values argument means all rows; otherwise
	 * "estimate sample " plus values is appended as given. Without selected columns it queues a
	 * table statement and, if updateColumns is set, a column statement too. With selected columns
	 * it queues one column statement, inserting the list as given.
	 */
	private void getUpdateStatisticSQL(String selectedColumns, String values,boolean updateColumns) {
		this.clearSQL();
		boolean updateAllRows = values == null;
		String sql, updateColumnsList, colName;
		MaxDBColumn col;
		MaxDBIndex index;
		sql = "";
		Hashtable<String, String> cols;
		if (selectedColumns == null || selectedColumns.length() < 1) {
			sql = "update statistics \"" + CorePlugin.escapeIdentifier(getSchema()) + "\".\"" + CorePlugin.escapeIdentifier(getPersistentName()) + "\"";
			if(!updateAllRows){
				sql += " estimate sample " + values;
			}
			m_sqlCmds.add(sql);			
			try{
				if(updateColumns){
					updateColumnsList = "";
					//generate string for column list so that all columns which
					//participate in the primary key or in indices will be included
					cols = new Hashtable<String, String>();
					// Each key column is listed, and each non-key column is listed once if any
					// index contains it, with the map preventing duplicates. For example, key
					// column A, column B in two indexes and unindexed C give the list A,B.
					for (int i=0; i<m_columns.size(); i++) {
						col = m_columns.get(i);
						colName = col.getName();
						//primary key columns
						if(col.getKeyPos() > 0){
							cols.put(colName, colName);
							updateColumnsList += CorePlugin.escapeIdentifier(colName) + ",";
						} else {
							// now check columns participated in indices
							for(int indexNo=0;indexNo < m_indexes.size();indexNo++){
								index = m_indexes.get(indexNo);
								if(cols.get(colName) == null && index.getIndexColumnByName(colName) != null){
									cols.put(colName, colName);
									updateColumnsList += CorePlugin.escapeIdentifier(colName) + ",";
								}
							}
						}	
					}
					// Drops the trailing comma from the built list.
					if(updateColumnsList.length() > 1){
						updateColumnsList = updateColumnsList.substring(0,updateColumnsList.length() - 1);
					}

					sql = "update statistics column " + "(" + updateColumnsList + ") for \"" + CorePlugin.escapeIdentifier(getSchema()) + "\".\"" + CorePlugin.escapeIdentifier(getPersistentName()) + "\"";
					if(!updateAllRows){
						sql += " estimate sample " + values;
					}
					
					// Any exception while building the column list is swallowed after the table
					// statement is already queued, and an empty list queues nothing.
					if(updateColumnsList.length() > 0){
						m_sqlCmds.add(sql);
					}		
				}
			}catch(Exception ex){
				// ignore it
				return;
			}
		} else{
			//update statistic commands for selected columns
			sql = "update statistics column" + " (" + selectedColumns + ") for \"" + CorePlugin.escapeIdentifier(getSchema()) + "\".\"" + CorePlugin.escapeIdentifier(getPersistentName()) + "\"";
			if(!updateAllRows){
				sql += " estimate sample " + values;
			}
			m_sqlCmds.add(sql);
		}
	}
	
	/**
	 * Loads indexes first because the column list depends on index membership. The column
	 * statement is built only when isDatabaseNewerThan75 returns false. The first queued command
	 * is removed and handed to createExecuteJob, and the boolean passed with it says whether
	 * commands remain in m_sqlCmds.
	 */
	public void executeUpdateStatisticSQL(UM_SessionSQL session, String selectedColumns, String values) throws Exception {
		//check if the indices are populated first
		if(!this.getIndexesPopulated()){
			populateIndexes(session);
		}
		String tmp;
		boolean updateColumns = !(UM_SessionSQL.isDatabaseNewerThan75(session.getConnection()));
		
		getUpdateStatisticSQL(selectedColumns,values,updateColumns);
		
		if(m_sqlCmds.size() > 0){
			
			tmp = m_sqlCmds.get(0).toString();
			if((tmp != null) && (tmp.length() > 0)){
				m_sqlCmds.remove(0);
				createExecuteJob(SQLStudioJob.UPDATE_STATISTIC, null, session, 
					tmp, m_sqlCmds.size() > 0);
			}
		}

	}
}
