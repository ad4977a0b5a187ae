/*
 * Holds a sequence's settings as strings, loads them from the catalog through populateSequence,
 * and turns them into SQL through getSQL. getSQL chooses by mode: show and new build a create
 * statement, followed by a comment statement if there is a comment. Alter produces only a comment
 * statement, and only when the comment differs from the one in the alter object. Each call clears
 * m_sqlCmds first, appends statements in order, then joins them with CMDS_SEP.
 */
package com.sap.sdb.tools.ui.sqlstudio.dbutil;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.ui.sqlstudio.Resources;
import com.sap.sdb.tools.ui.sqlstudio.SQLStudioUIPlugin;
import com.sap.sdb.tools.usermanagement.UM_SessionSQL;

import java.sql.ResultSet;
import java.sql.SQLException;

public class MaxDBSequence extends MaxDBCatalogObject {
	private String m_minValue;
	private String m_maxValue;
	/**
	 * Holds last_number when loaded from the catalog; getCreateSQL writes it as "start with" only
	 * in MODE_NEW.
	 */
	private String m_lastOrStartWithNumber;
	private String m_incrementBy;
	/**
	 * Set true by populateSequence only when cycle_flag equals "YES" in any letter case; decides
	 * between "cycle" and "nocycle".
	 */
	private boolean m_cycle;
	/**
	 * A null or empty value makes getCreateSQL emit "nocache" instead of a cache clause.
	 */
	private String m_cacheSize;
	
	public MaxDBSequence () {

	}
	
	/* (non-Javadoc)
	 * @see com.sap.sdb.tools.ui.sqlstudio.dbutil.MaxDBCatalogObject#getSQL()
	 */
	public String getSQL() throws Exception {
		// Only the name is checked; a null or empty name throws before any command is built, while
		// an empty schema is not checked.
		if ( (m_name == null || m_name.length() < 1)) {
			throw new Exception (Resources.getString("Invalid_Table_Name"));
		}

		// Clearing first stops statements from an earlier call from piling up, because the create
		// and alter paths only ever append.
		m_sqlCmds.removeAllElements();
		if ((m_mode == MODE_SHOW) || (m_mode == MODE_NEW)) {
			return getCreateSQL ();
		}
		if ((m_mode == MODE_ALTER)) {
			return getAlterSQL ();
		}
		// Any mode other than show, new or alter yields an empty string and no commands.
		return "";
	}

	
	
	/**
	 * Only the comment is compared with the alter object, so changed increment, bounds, cycle or
	 * cache settings produce no statement here.
	 */
	private String getAlterSQL () {
		String escapeSchema = CorePlugin.escapeIdentifier(m_schema);
		String escapeName = CorePlugin.escapeIdentifier(m_name);

		getAlterCommentSQL (escapeSchema, escapeName);
		String sql ="";
		// Joins without a trailing separator: commands A and B give A + CMDS_SEP + B, and a single
		// command is returned unchanged.
		for (int i = 0; i < m_sqlCmds.size(); i++) {
			sql +=  m_sqlCmds.get(i).toString();
			if (i < (m_sqlCmds.size()-1)) {
				sql += SQLStudioUIPlugin.CMDS_SEP;
			}
		}
		return sql;
	}
	
	
	/**
	 * Adds a statement only for a non-null, non-empty comment and returns it, or "" when nothing
	 * was added.
	 */
	private String getCommentSQL (String escapeSchema, String escapeName) {
		String sql = "";
		if (m_comment != null && m_comment.length() > 0) {
			sql = "comment on sequence \"" + escapeSchema + "\".\"" + escapeName + "\" is '" + CorePlugin.escapeQualifier(m_comment) + "'";
		}
		if (sql != null && sql.length() > 0) {
			m_sqlCmds.add(sql);
		}
		return sql;
	}
	
	private void getAlterCommentSQL (String escapeSchema, String escapeName) {
		String sql = "";
		if (m_comment != null && 
				(getAlterMaxDBCatalogObject().getComment() == null || !m_comment.equals(getAlterMaxDBCatalogObject().getComment()))) {
			sql = "comment on sequence \"" + escapeSchema + "\".\"" + escapeName + "\" is '" + CorePlugin.escapeQualifier(m_comment) + "'";
		}
		if (sql != null && sql.length() > 0) {
			m_sqlCmds.add(sql);
		}
	}
	
	private String getCreateSQL () throws Exception {
		// The new-schema statement is queued first so that the schema is created before the
		// sequence that refers to it.
		if (m_newSchema != null) {
			m_sqlCmds.add (m_newSchema.getSQL());
		}
		String sql = "create ";
		String escapeName = CorePlugin.escapeIdentifier(m_name);
		String escapeSchema = CorePlugin.escapeIdentifier(m_schema);
		sql += "sequence \"" + escapeSchema + "\".\"" + escapeName + "\" ";
		//increment by value
		if (m_incrementBy != null && m_incrementBy.length() > 0) {
			sql += "increment by " + m_incrementBy + " ";
		}
		//start with
		if (m_mode == MODE_NEW && m_lastOrStartWithNumber != null && m_lastOrStartWithNumber.length() > 0) {
			sql += "start with " + m_lastOrStartWithNumber + " ";
		} else if (m_mode == MODE_SHOW) {
			sql += "start with '<value not accessible>' ";
		}
		//min value
		if (m_minValue != null && m_minValue.length() > 0) {
			sql += "minvalue " + m_minValue + " ";
		}
		//max value
		if (m_maxValue != null && m_maxValue.length() > 0) {
			sql += "maxvalue " + m_maxValue + " ";
		}
		//cycle
		if (m_cycle) {
			sql += "cycle ";
		} else {
			sql += "nocycle ";
		}
		//cache size
		if (m_cacheSize != null && m_cacheSize.length() > 0) {
			sql += "cache " + m_cacheSize + " ";
		} else {
			sql += "nocache ";
		}
		
		// Example: increment 1, min 1, max 100, no cycle, no cache in new mode with start 5 gives
		// create sequence "S"."N" increment by 1 start with 5 minvalue 1 maxvalue 100 nocycle
		// nocache, with a trailing space.
		m_sqlCmds.add(sql);
		getCommentSQL (escapeSchema, escapeName);
		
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
	 * Copies name, schema, mode and every sequence setting; m_newSchema and the alter object are
	 * not copied.
	 */
	public Object clone () {
		MaxDBSequence tmp = new MaxDBSequence ();
		tmp.setName (m_name);
		tmp.setSchema (m_schema);
		//sequence
		tmp.setCacheSize (m_cacheSize);
		tmp.setCycle (m_cycle);
		tmp.setComment (m_comment);
		tmp.setIncrementBy (m_incrementBy);
		tmp.setLastOrStartWithNumber (m_lastOrStartWithNumber);
		tmp.setMaxValue (m_maxValue);
		tmp.setMinValue (m_minValue);
		tmp.setMode (m_mode);
		return tmp;
	}
	
    /**
     * A null session returns at once without setting anything; otherwise schema and name are set
     * before the query, so they stay set even when no row comes back.
     */
    public void populateSequence (UM_SessionSQL session, String schema, String name) throws SQLException {
    	if (session == null) {
    		return;
    	}
        ResultSet result = null;
        setSchema(schema);
        setName(name);

        try {
            result = JdbcExtended.getSequence(session, schema, name);
        
	        // Only the first row is read because of the break; with no row the sequence settings
	        // keep their earlier values.
	        while (result.next ()) {
				String minValue = result.getString ("min_value");
				String maxValue = result.getString ("max_value");
				String lastNumber = result.getString ("last_number");
				boolean cycle = result.getString ("cycle_flag").equalsIgnoreCase("YES");
				String incrementBy = result.getString ("increment_by");
				String cacheSize = result.getString ("cache_size");
				String comment = result.getString ("comment");

				setCacheSize (cacheSize);
				setCycle (cycle);
				setIncrementBy (incrementBy);
				setLastOrStartWithNumber (lastNumber);
				setMaxValue (maxValue);
				setMinValue (minValue);
				setComment (comment);
				break;
	        }
		} catch (SQLException ex) {
			// Rethrown unchanged so the caller sees the failure while the finally block still
			// closes the result set and ignores close errors.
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
	 * @return Returns the incrementBy.
	 */
	public String getIncrementBy() {
		return m_incrementBy;
	}
	/**
	 * @param incrementBy The incrementBy to set.
	 */
	public void setIncrementBy(String incrementBy) {
		m_incrementBy = incrementBy;
	}
	/**
	 * @return Returns the lastOrStartWithNumber.
	 */
	public String getLastOrStartWithNumber() {
		return m_lastOrStartWithNumber;
	}
	/**
	 * @param number The lastOrStartWithNumber to set.
	 */
	public void setLastOrStartWithNumber(String number) {
		m_lastOrStartWithNumber = number;
	}
	/**
	 * @return Returns the maxValue.
	 */
	public String getMaxValue() {
		return m_maxValue;
	}
	/**
	 * @param value The maxValue to set.
	 */
	public void setMaxValue(String value) {
		m_maxValue = value;
	}
	/**
	 * @return Returns the minValue.
	 */
	public String getMinValue() {
		return m_minValue;
	}
	/**
	 * @param value The minValue to set.
	 */
	public void setMinValue(String value) {
		m_minValue = value;
	}
	/**
	 * @return Returns the cacheSize.
	 */
	public String getCacheSize() {
		return m_cacheSize;
	}
	/**
	 * @param cacheSize The cacheSize to set.
	 */
	public void setCacheSize(String cacheSize) {
		this.m_cacheSize = cacheSize;
	}
	/**
	 * @return Returns the cycle.
	 */
	public boolean getCycle() {
		return m_cycle;
	}
	/**
	 * @param cycle The cycle to set.
	 */
	public void setCycle(boolean cycle) {
		m_cycle = cycle;
	}
}
