package com.sap.sdb.minDB.sql;

import com.sap.sdb.minDB.common.DatabaseRow;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseStmtHandler;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseTable;

import java.io.IOException;
import java.sql.SQLException;

/**
 * SQL statement handler to set properties for a table
 */
class SetTableReadOnly implements SQLStatement
{
	/** The table read-only property to set / remove */
	private boolean m_setReadOnly;
	
	/** Table on which the statement is performed on */
	private DatabaseTable m_table = null;
	
	/**
	 * Constructor
	 */
	SetTableReadOnly(boolean isReadOnly) {
		m_setReadOnly = isReadOnly;
	}
	
	/**
	 * Execute the set/drop table property operation
	 * @param conHandle The connection handle
	 * @param row       Not used
	 */
	public int executeSQL(ConnectionHandle conHandle, DatabaseRow row) throws IOException, SQLException {
		m_table.setReadOnly(m_setReadOnly);
		return 0;
	}

	/**
	 * Parse set table read-only SQL statement
	 * @param stmtHandle       The prepared statement handle
	 * @param tokenizer        The command tokenizer
	 * @return                 0
	 */
	public int parseSQL(PrepStmtHandler stmtHandle, CommandTokenizer tokenizer) throws SQLException {
		stmtHandle.checkAdminPrivilege();
		tokenizer.checkToken("UPDATE");
		tokenizer.checkToken("ON");
		tokenizer.checkToken("TABLE");
		m_table = stmtHandle.getTableMayBeUnloaded(tokenizer);
		tokenizer.checkEndOfStatement();
		return 0;
	}

	/**
	 * Remove possible table reference
	 * @param stmtHandle  The statement handle
	 */
	public void resetTableRef(DatabaseStmtHandler stmtHandle) {
		if (m_table != null)
			m_table.removeStmtHandler(stmtHandle);
	}
}
