/*
 * Parses DROP INDEX name ON table after a resource privilege check, storing the index name and the
 * table, which may be unloaded; execution asks that table to drop the index and reports 0 rows.
 */
package com.sap.sdb.minDB.sql;

import com.sap.sdb.minDB.common.DatabaseRow;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseStmtHandler;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseTable;

import java.io.IOException;
import java.sql.SQLException;

class DropIndex implements  SQLStatement {
    private DatabaseTable   m_table;
    private String       m_indexName;

    /*   SQL: DROP INDEX   */
    public int executeSQL(ConnectionHandle  con, DatabaseRow pars) throws IOException, SQLException {
	m_table.dropIndex(m_indexName);
	return 0;
    }

    /*   PARSER TOKENS: DROP INDEX   */
    public int parseSQL(PrepStmtHandler parsHand, CommandTokenizer  tokenizer) throws SQLException {
	parsHand.checkResourcePrivilege();
	m_indexName = tokenizer.getIdentifier("index name");
	tokenizer.checkToken("ON");
	// Takes the table that follows ON.
	m_table = parsHand.getTableMayBeUnloaded(tokenizer);
	tokenizer.checkEndOfStatement();
	return 0;
    } 
    
    public void resetTableRef(DatabaseStmtHandler stmtHand) {
	if (m_table != null) 
	    m_table.removeStmtHandler(stmtHand);
    }
}
