/*
 * Parses DROP TRIGGER after a resource privilege check, reading the trigger type and then the
 * table; execution asks the table to drop the trigger of that type and reports 0 rows.
 */
package com.sap.sdb.minDB.sql;

import com.sap.sdb.minDB.common.DatabaseRow;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseStmtHandler;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseTable;

import java.io.IOException;
import java.sql.SQLException;

public class DropTrigger implements SQLStatement {
    private int        m_triggerType;
    private DatabaseTable  m_table;

    /*   SQL: DROP TRIGGER   */
    public int executeSQL(ConnectionHandle  con, DatabaseRow pars) throws IOException, SQLException {
	m_table.dropTrigger(m_triggerType);
	return 0;
    }

    /*   PARSER TOKENS: DROP TRIGGER   */
    public int parseSQL(PrepStmtHandler parsHand, CommandTokenizer  tokenizer) throws SQLException {
	parsHand.checkResourcePrivilege();
	// The trigger type is parsed before the table name.
	m_triggerType = TriggerHandler.parseTriggerType(tokenizer);
	m_table = parsHand.getTableMayBeUnloaded(tokenizer);
	return 0;
    } 

    public void resetTableRef(DatabaseStmtHandler stmtHand) {
	if (m_table != null) 
	    m_table.removeStmtHandler(stmtHand);
    }
}
