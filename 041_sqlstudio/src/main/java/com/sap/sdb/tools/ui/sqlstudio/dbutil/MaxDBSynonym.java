/*
 * Describes a synonym that points at a table given by schema and name, with a public flag and a
 * comment. populateSynonym fills these from the catalog. getSQL chooses by mode: show and new
 * build a create statement plus a comment statement. Alter emits a rename if the escaped name
 * differs from the alter object's, then a comment statement if the comment changed. All statements
 * are collected in m_sqlCmds and joined with CMDS_SEP.
 */
package com.sap.sdb.tools.ui.sqlstudio.dbutil;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.ui.sqlstudio.Resources;
import com.sap.sdb.tools.ui.sqlstudio.SQLStudioUIPlugin;
import com.sap.sdb.tools.usermanagement.UM_SessionSQL;

import java.sql.ResultSet;
import java.sql.SQLException;

public class MaxDBSynonym extends MaxDBCatalogObject {
	/**
	 * The public flag switches the create, comment and rename statements to their "public" forms,
	 * which name the synonym without a schema.
	 */
	private boolean m_isPublic;
	private String m_tableSchema;
	private String m_tableName;
	
	public MaxDBSynonym () {

	}
	
	/* (non-Javadoc)
	 * @see com.sap.sdb.tools.ui.sqlstudio.dbutil.MaxDBCatalogObject#getSQL()
	 */
	public String getSQL() throws Exception {
		// Only the name is validated; a null or empty name throws before m_sqlCmds is touched.
		if ( (m_name == null || m_name.length() < 1)) {
			throw new Exception (Resources.getString("Invalid_Table_Name"));
		}

		m_sqlCmds.removeAllElements();
		if ((m_mode == MODE_SHOW) || (m_mode == MODE_NEW)) {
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
		// The rename is queued before the comment, so the comment statement can name the synonym
		// by its new name.
		if (!escapeName.equals (escapeAlterName)) {
			// Example: old name OLD, new name NEW, schema S, not public gives rename synonym
			// "S"."OLD" to "NEW".
			m_sqlCmds.add (getAlterNameSQL("synonym", escapeName, escapeSchema, escapeAlterName));
		}
		getAlterCommentSQL (escapeName);
		String sql ="";
		for (int i = 0; i < m_sqlCmds.size(); i++) {
			sql +=  m_sqlCmds.get(i).toString();
			if (i < (m_sqlCmds.size()-1)) {
				sql += SQLStudioUIPlugin.CMDS_SEP;
			}
		}
		return sql;
	}
	
	
	/**
	 * The comment statement never includes a schema; a null or empty comment adds nothing and
	 * returns "".
	 */
	private String getCommentSQL (String escapeName) {
		String sql = "";
		if (m_comment != null && m_comment.length() > 0) {
			sql = "comment on ";
			if (m_isPublic) {
				sql += "public ";
			}
			sql += "synonym \"" + escapeName + "\" is '" + CorePlugin.escapeQualifier(m_comment) + "'";
		}
		if (sql != null && sql.length() > 0) {
			m_sqlCmds.add(sql);
		}
		return sql;
	}
	
	private String getAlterCommentSQL (String escapeName) {
		String sql = "";
		if (m_comment != null && 
				(getAlterMaxDBCatalogObject().getComment() == null || !m_comment.equals(getAlterMaxDBCatalogObject().getComment()))) {
			sql = "comment on ";
			if (m_isPublic) {
				sql += "public ";
			}
			sql += "synonym \"" + escapeName + "\" is '" + CorePlugin.escapeQualifier(m_comment) + "'";
		}
		if (sql != null && sql.length() > 0) {
			m_sqlCmds.add(sql);
		}
		return sql;
	}
	
	private String getCreateSQL () {
		String sql = "create ";
		String escapeName = CorePlugin.escapeIdentifier(m_name);
		String escapeTableOwner = CorePlugin.escapeIdentifier(m_tableSchema);
		String escapeTableName = CorePlugin.escapeIdentifier(m_tableName);
		if (m_isPublic) {
			sql += "public ";
		}
		// Example: public synonym X for table T in schema S gives create public synonym "X" for
		// "S"."T"; the synonym's own schema is not written.
		sql += "synonym \"" + escapeName + "\" for \"" + escapeTableOwner + "\".\"" + escapeTableName + "\"";
		m_sqlCmds.add(sql);
		getCommentSQL (escapeName);
		
		sql ="";
		for (int i = 0; i < m_sqlCmds.size(); i++) {
			sql +=  m_sqlCmds.get(i).toString();
			if (i < (m_sqlCmds.size()-1)) {
				sql += SQLStudioUIPlugin.CMDS_SEP;
			}
		}
		return sql;
	}
	
	/**
	 * Copies name, schema, comment, mode, public flag and target table; the alter object is not
	 * copied.
	 */
	public Object clone () {
		MaxDBSynonym tmp = new MaxDBSynonym ();
		tmp.setSchema (m_schema);
		tmp.setName (m_name);
		tmp.setComment (m_comment);
		tmp.setMode (m_mode);
		tmp.setPublic (m_isPublic);
		tmp.setTableName (m_tableName);
		tmp.setTableSchema (m_tableSchema);
		return tmp;
	}
	
    /**
     * A null session returns without changes; schema and name are set before the query, and only
     * the first returned row is read.
     */
    public void populateSynonym (UM_SessionSQL session, String schema, String name) throws SQLException {
    	if (session == null) {
    		return;
    	}
        ResultSet result = null;
        setSchema(schema);
        setName(name);

        try {
			result = JdbcExtended.getSynonym(session, schema, name);
		
	        while (result.next ()) {
				String tableSchema = result.getString ("tableschemaname");
				String tableName = result.getString ("tablename");
				// The public column counts as true only when it equals "YES" in any letter case.
				boolean isPublic = result.getString ("public").equalsIgnoreCase("YES");
				String comment = result.getString ("comment");

				this.setTableSchema (tableSchema);
				this.setTableName (tableName);
				this.setPublic (isPublic);
				this.setComment (comment);
				break;
	        }
		} catch (SQLException ex) {
			// Rethrown so the caller sees the failure, while finally still closes the result set
			// and swallows close errors.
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
	 * @return Returns the isPublic.
	 */
	public boolean getPublic() {
		return m_isPublic;
	}
	/**
	 * @param isPublic The isPublic to set.
	 */
	public void setPublic(boolean isPublic) {
		m_isPublic = isPublic;
	}
	/**
	 * @return Returns the tableName.
	 */
	public String getTableName() {
		return m_tableName;
	}
	/**
	 * @param name The tableName to set.
	 */
	public void setTableName(String name) {
		m_tableName = name;
	}
	/**
	 * @return Returns the tableSchema.
	 */
	public String getTableSchema() {
		return m_tableSchema;
	}
	/**
	 * @param tableSchema The tableSchema to set.
	 */
	public void setTableSchema(String tableSchema) {
		m_tableSchema = tableSchema;
	}
	 
	/**
	 * Public synonyms are renamed without a schema: type "synonym", old A, new B gives rename
	 * public synonym "A" to "B". Otherwise schema S gives rename synonym "S"."A" to "B".
	 */
	public String getAlterNameSQL (String type, String escapeName, String escapeSchema, String escapeAlterName) {
		String tmp = "rename ";
		if (getPublic()) {
			tmp += "public " + type + " \"";
		} else {
			tmp += type + " \"" + escapeSchema + "\".\"";
		}
		tmp += escapeAlterName + "\" to \"" + escapeName + "\"";
		return tmp;
	}

	
}
