/*
 * Serves both backup and recovery, chosen once by the constructor flag. parseSQL requires admin
 * privilege, then TO for a backup or FROM for a recovery, then an apostrophe-quoted file name with
 * nothing after it. executeSQL hands that name to the catalog's backup or recover.
 */
package com.sap.sdb.minDB.sql;

import com.sap.sdb.minDB.common.DatabaseRow;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseStmtHandler;
import com.sap.sdb.minDB.util.ErrorMsg;

import java.io.IOException;
import java.sql.SQLException;

//=====================================================================
class BackupRecover
  implements SQLStatement
//=====================================================================
{
  // Instance variables:
  //
  private boolean m_writeBackup;
  private String  m_filename;


  BackupRecover(boolean writeBackup)
  {
    m_writeBackup = writeBackup;
  }

  public int executeSQL
    (ConnectionHandle ConnHandle,
     DatabaseRow params)
    throws IOException, SQLException
  {
    if (m_writeBackup)
    {
      // The connection's open work is rolled back before the backup is written; recovery does no
      // rollback.
      ConnHandle.rollback();
      ConnHandle.getDatabaseCatalog().backup(m_filename);
    }
    else
    {
      ConnHandle.getDatabaseCatalog().recover(m_filename);
    }
    return 0;
  }

  public int parseSQL
    (PrepStmtHandler stmtHandle,
     CommandTokenizer tokenizer)
    throws SQLException
  {
    stmtHandle.checkAdminPrivilege();
    tokenizer.checkToken(m_writeBackup ? "TO" : "FROM");

    m_filename = tokenizer.tryGetStringLiteral();
    tokenizer.checkEndOfStatement();

    // Null means no literal was present, and empty means ''. Because the end-of-statement check
    // runs first, an unquoted name fails there instead.
    if ((m_filename == null) ||
        (m_filename.length() == 0))
    {
      throw ErrorMsg.invalidStmt("Undefined backup file name");
    }

    return 0;
  }

  public void resetTableRef(DatabaseStmtHandler stmtHandle)
  {
  }

} // BackupRecover
