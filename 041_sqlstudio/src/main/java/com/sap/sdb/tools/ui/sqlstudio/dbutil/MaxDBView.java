/*
 * Models a view: its columns, its base tables, its definition text, its query and its comment.
 * populateView fills the object in a fixed order: columns, then comment and definition, then base
 * tables, each loaded with their own columns. In show and new modes getSQL returns the stored
 * definition text unchanged. In alter mode it emits a rename when the name changed and a comment
 * statement when the comment changed, joined with CMDS_SEP. populateViewByTable instead seeds the
 * columns from a single table, and m_columnsPopulated records whether populateColumns ran to
 * completion.
 */
package com.sap.sdb.tools.ui.sqlstudio.dbutil;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.ui.sqlstudio.Resources;
import com.sap.sdb.tools.ui.sqlstudio.SQLStudioUIPlugin;
import com.sap.sdb.tools.usermanagement.UM_SessionSQL;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class MaxDBView extends MaxDBCatalogObject {
	/**
	 * Set either by populateMisc from the definition text or directly through setViewDefQuery.
	 */
	private String m_viewDefQuery;
	private String m_viewDefinition;
	/**
	 * populateBaseTables appends to this list without clearing it; only clear() empties it.
	 */
	private Vector<MaxDBTable> m_baseTables;
	/**
	 * Holds the columns in the order they were added; each column's index equals its position at
	 * the time it was added.
	 */
	private Vector<MaxDBViewColumn> m_columns = new Vector<MaxDBViewColumn> ();
	private boolean m_replaceExistingView;
	private boolean m_checkOnInsertOrUpdate;
	/**
	 * Becomes true only after populateColumns finishes both of its passes, and is reset by
	 * removeAllColumns.
	 */
	private boolean m_columnsPopulated;
	
	public MaxDBView () {
		m_baseTables = new Vector<MaxDBTable> ();
		m_columnsPopulated = false;
	}
	
	/* (non-Javadoc)
	 * @see com.sap.sdb.tools.ui.sqlstudio.dbutil.MaxDBCatalogObject#getSQL()
	 */
	public String getSQL() throws Exception {
		// Only the name is validated; a null or empty name throws before any command is built.
		if ( (m_name == null || m_name.length() < 1)) {
			throw new Exception (Resources.getString("Invalid_Table_Name"));
		}

		m_sqlCmds.removeAllElements();
		if ((m_mode == MODE_SHOW) || (m_mode == MODE_NEW)) {
			// Show and new both return m_viewDefinition as stored, which is null until
			// populateMisc has run; m_sqlCmds stays empty on this path.
			return getCreateSQL ();
		}
		if ((m_mode == MODE_ALTER)) {
			return getAlterSQL ();
		}
		return "";

	}

	
	
	private String getAlterSQL () {
		String escapeSchema = CorePlugin.escapeIdentifier(m_schema);
		String escapeName = CorePlugin.escapeIdentifier(m_name);
		String escapeAlterName = CorePlugin.escapeIdentifier(getAlterMaxDBCatalogObject().getName());
		// The old and new names are compared after escaping, and a rename is queued before the
		// comment statement.
		if (!escapeName.equals (escapeAlterName)) {
			m_sqlCmds.add (getAlterNameSQL("view", m_name, m_schema, getAlterMaxDBCatalogObject().getName()));
		}
		getAlterCommentSQL (escapeSchema, escapeName);
		String sql ="";
		for (int i = 0; i < m_sqlCmds.size(); i++) {
			sql +=  m_sqlCmds.get(i).toString();
			if (i < (m_sqlCmds.size()-1)) {
				sql += SQLStudioUIPlugin.CMDS_SEP;
			}
		}
		return sql;
	}
	
	private void getAlterCommentSQL (String escapeSchema, String escapeName) {
		String sql = "";
		if (m_comment != null && 
				(getAlterMaxDBCatalogObject().getComment() == null || !m_comment.equals(getAlterMaxDBCatalogObject().getComment()))) {
			// The comment is written with "comment on table" against the view's schema and name; a
			// null new comment adds nothing.
			sql = "comment on table \"" + escapeSchema + "\".\"" + escapeName + "\" is '" + CorePlugin.escapeQualifier(m_comment) + "'";
		}
		if (sql != null && sql.length() > 0) {
			m_sqlCmds.add(sql);
		}
	}

	public String getCreateSQL () {
		return m_viewDefinition;
	}
	
	/**
	 * Copies name, schema, mode and comment, and builds a new MaxDBViewColumn for each column.
	 * Base tables, definition, query and both check flags are not copied, and m_columnsPopulated
	 * stays false.
	 */
	public Object clone () {
		MaxDBView tmp = new MaxDBView ();
		tmp.setName(m_name);
		tmp.setSchema(m_schema);
		//View
		tmp.setMode (m_mode);
		tmp.setComment(m_comment);

		for (int i = 0; i < m_columns.size(); i++) {
			MaxDBViewColumn col = m_columns.get(i);
			MaxDBViewColumn newCol = new MaxDBViewColumn (col.getBaseSchemaName(), col.getBaseTableName(), col.getBaseColName(), col.getViewColName(), col.getIsUsedInView(), col.getViewIndex());
			tmp.m_columns.add (newCol);
		}
		return tmp;
	}
	
	public void clear () {
		super.clear ();
		// Also resets the schema to "" and empties the base tables and columns.
		m_schema = "";
		m_baseTables.clear();
		removeAllColumns ();
	}
	
	public void removeAllColumns () {
		m_columnsPopulated = false;
		m_columns.removeAllElements();
	}
	
	
	
	/**
	 * 
	 * @param session
	 * @param schema
	 * @param table
	 * @throws SQLException
	 */
	public void populateViewByTable (UM_SessionSQL session, String schema, String table) throws SQLException {
		// Each column of the table becomes a view column with an empty view name, marked as used,
		// indexed by position; for example the third column gets index 2.
		removeAllColumns();
		ResultSet result = null;

		try {
			result = session.getDatabaseMetaData ().getColumns (null, 
					schema, 
					table, 
					null);

			while (result.next ()) {
				String colName = result.getString ("COLUMN_NAME");
				MaxDBViewColumn col = new MaxDBViewColumn (schema, table, colName, "", true, m_columns.size());
				m_columns.add (col);
			}
		} catch (SQLException ex) {
			throw ex;
		} finally {
			try {
				if (result != null) result.close();
			} catch (SQLException ignore) {
				// ignore
			}
		}
	}
	
    public void populateView (UM_SessionSQL session, String schema, String name) throws SQLException {
    	if (session == null) {
    		return;
    	}
    	setSchema(schema);
        setName(name);
        populateColumns (session, schema, name);
        populateMisc (session, schema, name);
        populateBaseTables (session, schema, name);
    }
    
    private void populateBaseTables (UM_SessionSQL session, String schema, String name) throws SQLException {
        ResultSet result = null;
        try {
            result = JdbcExtended.getViewBaseTables(session, schema, name);
	        while (result.next ()) {
	        	String tableSchema = result.getString ("tableschemaname");
	        	String tableName = result.getString ("tablename");
	        	MaxDBTable maxDBTable = new MaxDBTable ();
	        	maxDBTable.setSchema (tableSchema);
	        	maxDBTable.setName (tableName);
	        	maxDBTable.populateColumns (session, tableSchema, tableName);
	        	m_baseTables.add (maxDBTable);
        	}
		} catch (SQLException ex) {
			throw ex;
		} finally {		
			try {
				if (result != null) result.close();
			} catch (SQLException ignore) {
				// ignore
			}
		}
    }

    
    /**
     * Runs two passes: the first maps view column names to base columns and base tables, and the
     * second walks the view's metadata columns in order, using that map to build the
     * MaxDBViewColumn list.
     */
    private void populateColumns (UM_SessionSQL session, String schema, String name) throws SQLException {
        removeAllColumns();
        ResultSet result = null;
        ResultSet result2 = null;
        Hashtable<String, String> checkComposedCols = new Hashtable<String, String> ();
        Hashtable<String, String> checkColViewNames = new Hashtable<String, String> ();
        Hashtable<String, String[]> baseTables = new Hashtable<String, String[]> ();
        String[] baseTable = null;
        
        try {
            result2 = JdbcExtended.getViewCols(session, schema, name);
            
 	        while (result2.next ()) {
 	        	baseTable = new String [2];
 	        	String baseColName = result2.getString ("columnname");
 	        	String viewColName = result2.getString ("viewcolumnname");
 	        	String composedCol;
				// The base table's schema comes from tableschemaname or tableowner, depending on
				// JdbcExtended.hasSchema for this session.
				if (JdbcExtended.hasSchema(session)) {
					baseTable [0] = result2.getString ("tableschemaname");
 	        	} else {
					baseTable [0] = result2.getString ("tableowner");				
 	        	}
 	        	baseTable [1] = result2.getString ("tablename");
 	        	// The first row for a view column records its base column and base table. Later
 	        	// rows only append their base column after a comma, so a view column fed by A and
 	        	// then B maps to "A,B", and the first base table is kept.
 	        	composedCol = checkComposedCols.get(viewColName);
 	        	if (composedCol == null) {
 	 	        	checkComposedCols.put (viewColName, baseColName);
 	 	        	checkColViewNames.put (viewColName, baseColName);
 	 	        	baseTables.put (viewColName, baseTable);
 	        	} else {
 	        		// several base columns feed the same view column
 	 	        	String newCol = composedCol + "," + baseColName;
 	 	        	checkComposedCols.put (viewColName, newCol);
 	 	        	checkColViewNames.put (viewColName, newCol);
 	        	}
         	}

 	        result = session.getDatabaseMetaData ().getColumns (null, 
					schema, 
					name, 
					null);

 	        // A view column missing from the first pass keeps its own name and gets an empty
 	        // schema and table.
 	        while (result.next ()) {
 	        	String tableViewColName =  result.getString ("COLUMN_NAME");
 	        	String viewColName = checkColViewNames.get(tableViewColName);
 	        	if (viewColName == null) {
 	        		viewColName = tableViewColName;
 	        	} 
 	        	baseTable = baseTables.get(tableViewColName);
 	        	if (baseTable == null) {
 	        		baseTable = new String [2];
 	        		baseTable [0] = "";
 	                baseTable [1] = "";
 	        	}
 	        	// The mapped, possibly comma-joined value is passed as the third argument and the
 	        	// metadata name as the fourth.
 	        	MaxDBViewColumn col = new MaxDBViewColumn (baseTable[0], baseTable[1], viewColName, tableViewColName, 
 	        			true, 
 	        			m_columns.size());
 	        	m_columns.add (col);
 	        }

 	       m_columnsPopulated = true;
 	        
		} catch (SQLException ex) {
			throw ex;
		} finally {		
			try {
				if (result != null) result.close();
				if (result2 != null) result2.close();
			} catch (SQLException ignore) {
				// ignore
			}
		}
    }
     
    /**
     * Reads the comment from REMARKS of the first returned table row; with no row m_comment keeps
     * its earlier value.
     */
    private void populateMisc (UM_SessionSQL session, String schema, String name) throws SQLException {
        ResultSet result = null;
        try {
			result = session.getDatabaseMetaData ().getTables (null, 
					schema, 
					name, 
					null);

	        if (result.next ()) {
	        	m_comment = result.getString ("REMARKS");
	        }
		} catch (SQLException ex) {
			throw ex;
		} finally {
			try {
				if (result != null) result.close();
			} catch (SQLException ignore) {
				// ignore
			}
		}
		//Viewdefinition
		m_viewDefinition = JdbcExtended.getViewDefinition (session, schema, name);
		// Upper-casing is used only for the search, and the substring is cut from the original
		// text. For "CREATE VIEW V AS SELECT A FROM T", ret is 14 and the substring from 17 is
		// "SELECT A FROM T". With no match, or a match at position 0, m_viewDefQuery is left as it
		// was.
		int ret = m_viewDefinition.toUpperCase().indexOf ("AS SELECT");
		if (ret > 0) {
			m_viewDefQuery = m_viewDefinition.substring (ret + 3, m_viewDefinition.length());
		}
    }

    
	public String getViewDefQuery() {
		return m_viewDefQuery;
	}

	public String getViewDefinition() {
		return m_viewDefinition;
	}

	public boolean getCheckOnInsertOrUpdate() {
		return m_checkOnInsertOrUpdate;
	}

	public void setCheckOnInsertOrUpdate(boolean onInsertOrUpdate) {
		m_checkOnInsertOrUpdate = onInsertOrUpdate;
	}

	public boolean getReplaceExistingView() {
		return m_replaceExistingView;
	}

	public void setReplaceExistingView(boolean existingView) {
		m_replaceExistingView = existingView;
	}

	/**
	 * Returns true when the name is null, empty or not yet used as a view column name. The match
	 * is exact and case-sensitive, so "a" and "A" count as different names.
	 */
	public boolean checkViewColName (String name) {
		if (name == null || name.length() < 1) {
			return true;
		}
		for (int i = 0; i < m_columns.size(); i++) {
			MaxDBViewColumn col = m_columns.get(i);
			if (col.getViewColName().equals(name)) {
				return false;
			}
		}
		return true;
	}
	
	public void setViewDefQuery(String defQuery) {
		m_viewDefQuery = defQuery;
	}




	/**
	 * Returns the internal vector itself, so changes made through it change this view's columns.
	 */
	public Vector getColumns() {
		return m_columns;
	}




	public Vector<MaxDBTable> getBaseTables() {
		return m_baseTables;
	}

	/**
	 * True when the base check reports lower case, or when any column's base name differs from its
	 * upper-case form; for example "Price" differs from "PRICE".
	 */
	public boolean hasLowerCaseIdentifers() {
		if (super.hasLowerCaseIdentifers()) {
			return true;
		}

		for (Enumeration cols = m_columns.elements(); cols.hasMoreElements();) {
			MaxDBViewColumn col = (MaxDBViewColumn)cols.nextElement();
			if (!col.getBaseColName().equals(col.getBaseColName().toUpperCase())) {
				return true;
			}
		}
		return false;
	}




	/**
	 * Lets callers tell whether populateColumns completed since the last removeAllColumns or
	 * clear.
	 */
	public boolean getColumnsPopulated() {
		return m_columnsPopulated;
	}
	

}
