package com.sap.sdb.minDB.sql;

import com.sap.sdb.minDB.common.DatabaseRow;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseStmtHandler;

import java.io.IOException;
import java.sql.SQLException;

/**
 * Every SQL statement class must implement this interface.
 */
interface SQLStatement
{
    /**
     * Select throws for this call and delivers its rows through executeQuery instead.
     */
    public int executeSQL(ConnectionHandle conHandle, DatabaseRow params) throws IOException, SQLException;
    /**
     * The int returned is defined by each implementation; Select returns its row limit.
     */
    public int parseSQL(PrepStmtHandler prepStmtHandler, CommandTokenizer tokenizer) throws SQLException;
	
		/**
		 * remove references to this statement from the involved tables
		 */
		void resetTableRef(DatabaseStmtHandler stmtHandle);
}
