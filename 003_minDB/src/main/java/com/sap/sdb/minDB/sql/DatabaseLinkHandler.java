/*
 * Parses and runs the LINK statement for a remote connection. parseSQL stores the alias, the class
 * name and each literal SET property in m_props, and records the names of properties given as a
 * '?' marker in m_paramNames. It returns how many markers it found. executeSQL fills those names
 * from the bound row and passes the whole Properties object to the driver's addRemoteConnection.
 */
package com.sap.sdb.minDB.sql;

import com.sap.sdb.minDB.common.DatabaseRow;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseStmtHandler;
import com.sap.sdb.minDB.util.ErrorMsg;

import java.sql.SQLException;
import java.util.LinkedList;
import java.util.Properties;

/**
 * Handles the LINK statement, which registers a remote connection under an alias
 * using the given class name and properties.
 */

public class DatabaseLinkHandler implements SQLStatement {

	/**
	 * This Properties object is filled during parsing and written again on each execution, so
	 * marker values from one execution are replaced by the next.
	 */
	private Properties m_props = new Properties() ;
	private LinkedList m_paramNames = new LinkedList() ;

    //---------------------------------------------------------------------------------------//

	public int executeSQL( ConnectionHandle stmt, DatabaseRow params )
			throws SQLException {
		// Row columns are 1-based, so the i-th recorded marker name takes column i+1. For example,
		// SET USER=?, PWD=? binds USER from column 1 and PWD from column 2.
		for (int i = 0; i < m_paramNames.size(); i++) {
			m_props.put(m_paramNames.get(i),params.getObjectCol(i+1));
		}
		stmt.getDriver().addRemoteConnection(stmt,m_props);
		return 0;
	}

	public int parseSQL(PrepStmtHandler prepStmtHandler, CommandTokenizer cmdTok)
			throws SQLException {
		prepStmtHandler.checkResourcePrivilege();
		cmdTok.checkToken("LINK");
		String aliasName = cmdTok.getIdentifier("alias");
		m_props.setProperty("MINDB_DQE_ALIAS",aliasName);
		cmdTok.checkToken("CLASS");
		String className = cmdTok.tryGetStringLiteral();
		// A missing or empty string literal after CLASS is rejected.
		if ( (className==null) || (className.length() == 0) ) 
			throw ErrorMsg.invalidStmt("Invalid parameter: class name");
		m_props.setProperty("CLASS",className);
		if ( ! cmdTok.tokenEquals("SET") ) {
			cmdTok.checkEndOfStatement() ;
			return m_paramNames.size();
		} else do {
			// A SET with nothing after it ends the property loop at once.
			if (!cmdTok.hasMore()) break;
			String paramName = cmdTok.getIdentifier("property name");
			cmdTok.checkToken("=");
			if (cmdTok.isParameterSymbol()) {
				m_paramNames.add(paramName);
			} else {
				String paramValue = cmdTok.tryGetStringLiteral();
				if (paramValue != null) {
					m_props.put(paramName,paramValue);
				} else {
					// A value that is neither a marker nor a string must be a number; anything
					// else raises an error that names the property.
					Object objectValue = cmdTok.tryGetNumberObject();
					if (objectValue == null) {
						throw ErrorMsg.invalidStmt("Invalid parameter: " + paramName);
					}
					m_props.put(paramName,objectValue);
				}
			}
		} while (cmdTok.isCommaSymbol());
		cmdTok.checkEndOfStatement() ;
		return m_paramNames.size();
	}
	
    //-----------------------------------------------------------------------------------//

    public void resetTableRef( DatabaseStmtHandler stmtHandler )
    {
    }
	
    //-----------------------------------------------------------------------------------//

}
