package com.sap.sdb.minDB.sql;

import com.sap.sdb.minDB.common.DatabaseRow;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseStmtHandler;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseTable;

import java.io.IOException;
import java.sql.SQLException;

/**
 * Lock table command.
 */

class LockTable implements SQLStatement {

  /** whether NOWAIT is specified */
  private boolean m_nowait = false;

  /** the table to lock */
  private DatabaseTable m_table;

  /**
   * Create the statement
   */
  LockTable() {
    m_table = null;
  }

  /**
   * Execute the statement.
   *
   * @param connection the client connection for database access.
   * @param row        the data to set for each parameter.
   */
  public int executeSQL(ConnectionHandle connection, DatabaseRow row) throws IOException, SQLException {
    // parseSQL must have run first; m_table is set only there.
    m_table.lockTable(connection, m_nowait);
    return 0;
  }

  /**
   * Parse the statement
   *
   * @param preStmtHandler the prepared statement handler.
   * @param toker          the tokenized statement.
   */
  public int parseSQL(PrepStmtHandler preStmtHandler, CommandTokenizer toker) throws SQLException {

    // optional (NOWAIT) or (WAIT)
    if (toker.isOpenParenthesis()) {
      // Without the parenthesized option the lock waits; only NOWAIT changes m_nowait.
      if (toker.tokenEquals("NOWAIT")) {
        m_nowait = true;
      }
      else {
        toker.checkToken("WAIT");
      }
      toker.checkCloseParenthesis();
    }

    // Accepted form: [(NOWAIT) | (WAIT)] TABLE <name> IN EXCLUSIVE MODE; no other lock mode is
    // parsed.
    toker.checkToken("TABLE");
    m_table = preStmtHandler.getTableEnsureLoaded(toker);
    toker.checkToken("IN");
    toker.checkToken("EXCLUSIVE");
    toker.checkToken("MODE");
    toker.checkEndOfStatement();
    return 0;
  }

  /**
   * Helper method to release the table handle.
   */
  public void resetTableRef(DatabaseStmtHandler stmtHandler) {
    // m_table stays null if parsing stopped before the table name, leaving no handle to release.
    if (m_table != null) {
      m_table.removeStmtHandler(stmtHandler);
    }
  }
}
