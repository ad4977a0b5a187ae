/*
 * Parses and runs CREATE USER. parseSQL checks admin privilege, then reads the user name, the
 * password and an optional user type, keeping them in fields. executeSQL passes those fields to
 * the catalog's addUser, so it expects a successful parse first.
 */
package com.sap.sdb.minDB.sql;

import com.sap.sdb.minDB.common.DatabaseRow;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseCatalog;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseStmtHandler;

import java.io.IOException;
import java.sql.SQLException;

//---------------------------------------------------------------------------------------//
class CreateUser implements SQLStatement {

  /**
   * The type of the user.
   */
  private int    m_userType;
  
  /**
   * The name of the user.
   */
  private String m_username;
  
  /**
   * The password of the user.
   */
  private String m_password;
  
  
  CreateUser() {
    
    // Until parseSQL runs, the type is UNDEF_SCHEMA and the name and password are null.
    m_userType  = DatabaseCatalog.UNDEF_SCHEMA;
    m_username  = null;
    m_password  = null;
  }
  
  //-------------------------------------------------------------------------------------//
  public int executeSQL(ConnectionHandle statement, DatabaseRow parameters)
    throws IOException, SQLException
  {
    statement.getDatabaseCatalog().addUser(m_username, m_password, m_userType);
    return 0; /* no result columns */
  }

  //-----------------------------------------------------------------------------------//
  public int parseSQL(PrepStmtHandler handler, CommandTokenizer cmdTok)
    throws SQLException
  {
    handler.checkAdminPrivilege();
    
    m_username = cmdTok.getIdentifier("user name");
    cmdTok.checkToken("PASSWORD");
    m_password = cmdTok.getIdentifier("password");
    
    // Without DBA or RESOURCE, the user is standard; an explicit STANDARD keyword is accepted and
    // ignored.
    m_userType = DatabaseCatalog.USER_STANDARD;
    if (cmdTok.tokenEquals("DBA")) {
      m_userType = DatabaseCatalog.USER_DBA;
    } else if (cmdTok.tokenEquals("RESOURCE")) {
      m_userType = DatabaseCatalog.USER_RESOURCE;
    } else {
      cmdTok.tokenEquals("STANDARD");
    }
    
    // NOT must be followed by EXCLUSIVE. A bare EXCLUSIVE and REPLICATION are optional, and none
    // of these keywords change what is stored.
    if (cmdTok.tokenEquals("NOT")) {
      cmdTok.checkToken("EXCLUSIVE");
    } else {
      cmdTok.tokenEquals("EXCLUSIVE");
    }
    cmdTok.tokenEquals("REPLICATION");
    cmdTok.checkEndOfStatement();
    return 0; // no returned rows
  }
  
  //-----------------------------------------------------------------------------------//
  public void resetTableRef(DatabaseStmtHandler stmtHandler) {
    
    // empty method: no table used for this statement
  }
  
}
