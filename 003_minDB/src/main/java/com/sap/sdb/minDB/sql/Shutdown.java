package com.sap.sdb.minDB.sql;

import com.sap.sdb.minDB.common.DatabaseRow;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseStmtHandler;

import java.io.IOException;
import java.sql.SQLException;

class Shutdown implements SQLStatement {
	
	/** 
	 * Execute Shutdown
	 */
	public int executeSQL(ConnectionHandle conHandle, DatabaseRow row) throws IOException, SQLException {
		conHandle.getDatabaseCatalog().shutdown(conHandle);
		return 0;
	}

	/**
	 * Parse shutdown
	 * @param stmtHandle       The prepared statement handle
	 * @param tokenizer        The command tokenizer
	 * @return                 0
	 */
	public int parseSQL(PrepStmtHandler stmtHandle, CommandTokenizer tokenizer) throws SQLException {
		stmtHandle.checkAdminPrivilege();
		return 0;
	}

	/**
	 * Reset statement handler
	 * @param stmtHandle The statement handler
	 */
	public void resetTableRef(DatabaseStmtHandler stmtHandle) {
		// Do nothing
	}
}
