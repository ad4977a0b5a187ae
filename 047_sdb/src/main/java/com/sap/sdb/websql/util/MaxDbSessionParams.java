/*
 * Supplies the MaxDB form of DbSessionParams: it names the MaxDB JDBC driver, maps the isolation
 * level and SQL mode to display captions and builds the jdbc:sapdb URL. The isolation constants
 * alias java.sql.Connection values, so the connection handlers pass the stored int straight to
 * setTransactionIsolation. SQL mode 0 or 1 becomes the INTERNAL or ORACLE keyword in the URL.
 */
package com.sap.sdb.websql.util;

import java.sql.Connection;

public class MaxDbSessionParams extends DbSessionParams
{

  // Ranges of connection parts
 
  public static final String SDB_MAXDB_AUTOCOMMIT_ON = "On";
  public static final String SDB_MAXDB_AUTOCOMMIT_OFF = "Off";
  
  // Keywords and Captions of SET SQLMODE
  
  public static final int SDB_SQLMODE_MAXDB_INTERNAL = 0;
  public static final int SDB_SQLMODE_MAXDB_ORACLE = 1;
  
  public static final String SDB_SQLMODE_MAXDB_INTERNAL_CAPTION = "Internal";
  public static final String SDB_SQLMODE_MAXDB_ORACLE_CAPTION = "Oracle";
  
  private static final String SDB_SQLMODE_MAXDB_INTERNAL_KEYWORD = "INTERNAL";
  private static final String SDB_SQLMODE_MAXDB_ORACLE_KEYWORD = "ORACLE";
  
  // Constants of JDBC transaction isolation levels (from java.sql.Connection)
  
  public static final int SDB_ISOLEVEL_MAXDB_READ_UNCOMMITTED = Connection.TRANSACTION_READ_UNCOMMITTED;
  public static final int SDB_ISOLEVEL_MAXDB_READ_COMMITTED = Connection.TRANSACTION_READ_COMMITTED;
  public static final int SDB_ISOLEVEL_MAXDB_REPEATABLE_READ = Connection.TRANSACTION_REPEATABLE_READ;
  public static final int SDB_ISOLEVEL_MAXDB_SERIALIZABLE = Connection.TRANSACTION_SERIALIZABLE;
  
  // Captions of JDBC transaction isolation levels 
  
  public static final String SDB_ISOLEVEL_MAXDB_READ_UNCOMMITTED_CAPTION = "Read Uncommitted";
  public static final String SDB_ISOLEVEL_MAXDB_READ_COMMITTED_CAPTION = "Read Committed";
  public static final String SDB_ISOLEVEL_MAXDB_REPEATABLE_READ_CAPTION = "Repeatable Read";
  public static final String SDB_ISOLEVEL_MAXDB_SERIALIZABLE_CAPTION = "Serializable";
  
  // SessionParams Fields not generic for DbSessionParams instances
  private String m_reconnect;
  
  public MaxDbSessionParams(String serverName, String database, String user, String password, boolean autoCommit, int transactionIsolation, int sqlMode) throws Exception
  {
    super(serverName, database, user, password, autoCommit, transactionIsolation, sqlMode);
 
    // Always "false"; it is only written into the URL.
    m_reconnect = "false";
    
    m_driverName = "com.sap.dbtech.jdbc.DriverSapDB";
  }
  
  private String getSqlModeKeyword()
  {
    // Shares its cases with getSqlModeCaption, so a mode added to one must be added to the other
    // to keep the URL and the caption in step.
    switch(m_sqlMode)
    {
      case SDB_SQLMODE_MAXDB_INTERNAL:
      {
        return SDB_SQLMODE_MAXDB_INTERNAL_KEYWORD;
      }
      case SDB_SQLMODE_MAXDB_ORACLE:
      {
        return SDB_SQLMODE_MAXDB_ORACLE_KEYWORD;
      }
      default:
      {
        // Any other mode ends up in the URL as the text "sqlmode=null", since string concatenation
        // prints a null reference that way.
        return null;
      }
    }
  }
  
  public String getAutoCommitCaption()
  {
    return (m_autoCommit ? SDB_MAXDB_AUTOCOMMIT_ON : SDB_MAXDB_AUTOCOMMIT_OFF);
  }
  
  public String getTransactionIsolationCaption()
  {
    switch(m_transactionIsolation)
    {
      case SDB_ISOLEVEL_MAXDB_READ_UNCOMMITTED:
      {
        return SDB_ISOLEVEL_MAXDB_READ_UNCOMMITTED_CAPTION;
      }
      case SDB_ISOLEVEL_MAXDB_READ_COMMITTED:
      {
        return SDB_ISOLEVEL_MAXDB_READ_COMMITTED_CAPTION;
      }
      case SDB_ISOLEVEL_MAXDB_REPEATABLE_READ:
      {
        return SDB_ISOLEVEL_MAXDB_REPEATABLE_READ_CAPTION;
      }
      case SDB_ISOLEVEL_MAXDB_SERIALIZABLE:
      {
        return SDB_ISOLEVEL_MAXDB_SERIALIZABLE_CAPTION;
      }
      default:
      {
        // Values outside the four JDBC levels give no caption.
        return null;
      }
    }
  }
  
  public String getSqlModeCaption()
  {
    switch(m_sqlMode)
    {
      case SDB_SQLMODE_MAXDB_INTERNAL:
      {
        return SDB_SQLMODE_MAXDB_INTERNAL_CAPTION;
      }
      case SDB_SQLMODE_MAXDB_ORACLE:
      {
        return SDB_SQLMODE_MAXDB_ORACLE_CAPTION;
      }
      default:
      {
        return null;
      }
    }
  }

  public String getJdbcUrl()
  {
    return "jdbc:sapdb://" + m_serverName.trim() + "/" + m_database.trim() + 
        "?timeout=" + m_timeout.trim() + 
        "&reconnect=" + m_reconnect.trim() + 
        "&sqlmode=" + getSqlModeKeyword(); 
  }
   
}
