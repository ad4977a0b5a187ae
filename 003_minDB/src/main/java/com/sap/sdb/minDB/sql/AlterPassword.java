/*
 * Handles a password-change statement: parseSQL expects the keyword PASSWORD, one identifier and
 * nothing after it, and stores the identifier. executeSQL later passes that value, together with
 * the connection's own username, to the database catalog.
 */
package com.sap.sdb.minDB.sql;

import com.sap.sdb.minDB.common.DatabaseRow;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseStmtHandler;

import java.io.IOException;
import java.sql.SQLException;

//=====================================================================
class AlterPassword
  implements SQLStatement
//=====================================================================
{
  // Instance variables:
  //
  private String m_password;


  public int executeSQL
    (ConnectionHandle connHandle,
     DatabaseRow params)
    throws IOException, SQLException
  {
    connHandle.getDatabaseCatalog().alterPassword
                                      (connHandle.getUsername(),
                                       m_password);
    return 0;
  }

  public int parseSQL
    (PrepStmtHandler stmtHandle,
     CommandTokenizer tokenizer)
    throws SQLException
  {
    tokenizer.checkToken("PASSWORD");
    // getIdentifier upper-cases a plain token but keeps a double-quoted identifier as written, so
    // only a quoted password keeps lower-case letters.
    m_password = tokenizer.getIdentifier("password");
    tokenizer.checkEndOfStatement();
    return 0;
  }

  public void resetTableRef(DatabaseStmtHandler stmtHandle)
  {
  }

} // AlterPassword
