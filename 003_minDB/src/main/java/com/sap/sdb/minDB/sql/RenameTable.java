/*
 * Handles RENAME TABLE. Parsing checks resource privilege, reads a possibly qualified old name,
 * "TO" and a new identifier, and rejects trailing tokens. Execution rolls back the connection and
 * then asks the catalog to rename the table.
 */
package com.sap.sdb.minDB.sql;

import com.sap.sdb.minDB.common.DatabaseRow;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseCatalog;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseStmtHandler;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseTableName;

import java.io.IOException;
import java.sql.SQLException;

// <RENAME TABLE statement> ::=
// RENAME TABLE <old table name> TO <new table identifier>
class RenameTable implements SQLStatement {

    private DatabaseTableName m_oldTabname;
    private String m_newIdentifier;

    public int executeSQL(ConnectionHandle connection, DatabaseRow row)
        throws IOException, SQLException {
        // Open work on the connection is rolled back before the catalog rename.
        connection.rollback();
        DatabaseCatalog catalog = connection.getDatabaseCatalog();
        // Only the schema and identifier of the old name are passed; its owner part is not used.
        catalog.renameTable(
            m_oldTabname.getSchema(),
            m_oldTabname.getIdentifier(),
            m_newIdentifier);
        // Returns 0 as the update count.
        return 0;
    }

    public int parseSQL(PrepStmtHandler stmtHandler, CommandTokenizer tokenizer)
        throws SQLException {
        stmtHandler.checkResourcePrivilege();
        tokenizer.checkToken("TABLE");
        m_oldTabname = stmtHandler.getTableName(tokenizer);
        tokenizer.checkToken("TO");
        m_newIdentifier = tokenizer.getIdentifier("new table name");
        tokenizer.checkEndOfStatement();
        return 0;
    }

    public void resetTableRef(
        DatabaseStmtHandler stmtHandler) {
        // table cannot be opened by statement
    }
}
