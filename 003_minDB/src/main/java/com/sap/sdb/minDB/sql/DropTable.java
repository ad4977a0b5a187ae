/*
 * Parses DROP TABLE after a resource privilege check; execution removes the named table from the
 * connection's catalog and raises the name's unknown-table exception when removal returns false.
 */
package com.sap.sdb.minDB.sql;

import com.sap.sdb.minDB.common.DatabaseRow;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseStmtHandler;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseTableName;

import java.io.IOException;
import java.sql.SQLException;

class DropTable implements SQLStatement {
    private DatabaseTableName m_tabname = null;

    /*   SQL: DROP TABLE   */
    public int executeSQL(ConnectionHandle con, DatabaseRow pars) throws IOException, SQLException {
	if (!con.getDatabaseCatalog().removeTable(m_tabname))
	    throw m_tabname.getExceptionUnknownTable();
	return 0;
    }

    /*   PARSER TOKENS: DROP TABLE   */
    public int parseSQL(PrepStmtHandler parsHand, CommandTokenizer  tokenizer) throws SQLException {
	parsHand.checkResourcePrivilege();
	m_tabname = parsHand.getTableName(tokenizer);
	tokenizer.checkEndOfStatement();
	return 0;
    }
    
    /**
     * Nothing to detach, since only a table name is held, not a table object.
     */
    public void resetTableRef(DatabaseStmtHandler stmtHand) {
    }
}
