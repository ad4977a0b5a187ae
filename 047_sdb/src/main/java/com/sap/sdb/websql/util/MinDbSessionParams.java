/*
 * Supplies the MinDB form of DbSessionParams: it names the MinDB driver class, maps the isolation
 * level and SQL mode to captions and builds a jdbc:MinDB URL. Only SQL mode 0 has a caption.
 * Unlike the MaxDB version, the SQL mode and a reconnect setting never enter the URL.
 */
package com.sap.sdb.websql.util;

import java.sql.Connection;

public class MinDbSessionParams extends DbSessionParams
{

  // Ranges of connection parts
 
  public static final String SDB_MINDB_AUTOCOMMIT_ON = "On";
  public static final String SDB_MINDB_AUTOCOMMIT_OFF = "Off";
  
  // Keywords and Captions of SET SQLMODE
  
  public static final int SDB_SQLMODE_MINDB_MINDB = 0;
  
  public static final String SDB_SQLMODE_MINDB_MINDB_CAPTION = "MinDb";
  
  // Constants of JDBC transaction isolation levels (from java.sql.Connection)
  
  public static final int SDB_ISOLEVEL_MINDB_READ_UNCOMMITTED = Connection.TRANSACTION_READ_UNCOMMITTED;
  public static final int SDB_ISOLEVEL_MINDB_READ_COMMITTED = Connection.TRANSACTION_READ_COMMITTED;
  public static final int SDB_ISOLEVEL_MINDB_REPEATABLE_READ = Connection.TRANSACTION_REPEATABLE_READ;
  public static final int SDB_ISOLEVEL_MINDB_SERIALIZABLE = Connection.TRANSACTION_SERIALIZABLE;
  
  // Captions of JDBC transaction isolation levels 
  
  public static final String SDB_ISOLEVEL_MINDB_READ_UNCOMMITTED_CAPTION = "Read Uncommitted";
  public static final String SDB_ISOLEVEL_MINDB_READ_COMMITTED_CAPTION = "Read Committed";
  public static final String SDB_ISOLEVEL_MINDB_REPEATABLE_READ_CAPTION = "Repeatable Read";
  public static final String SDB_ISOLEVEL_MINDB_SERIALIZABLE_CAPTION = "Serializable";

  public MinDbSessionParams(String serverName, String database, String user, String password, boolean autoCommit, int transactionIsolation, int sqlMode) throws Exception
  {
    super(serverName, database, user, password, autoCommit, transactionIsolation, sqlMode);
    
    // Assigned after super returns, since the base constructor leaves the driver name null.
    m_driverName = "com.sap.sdb.minDB.DriverMinDB";
  }
  
  public String getAutoCommitCaption()
  {
    // The captions are "On" or "Off", the same text the MaxDB class uses.
    return (m_autoCommit ? SDB_MINDB_AUTOCOMMIT_ON : SDB_MINDB_AUTOCOMMIT_OFF);
  }
  
  public String getTransactionIsolationCaption()
  {
    switch(m_transactionIsolation)
    {
      case SDB_ISOLEVEL_MINDB_READ_UNCOMMITTED:
      {
        return SDB_ISOLEVEL_MINDB_READ_UNCOMMITTED_CAPTION;
      }
      case SDB_ISOLEVEL_MINDB_READ_COMMITTED:
      {
        return SDB_ISOLEVEL_MINDB_READ_COMMITTED_CAPTION;
      }
      case SDB_ISOLEVEL_MINDB_REPEATABLE_READ:
      {
        return SDB_ISOLEVEL_MINDB_REPEATABLE_READ_CAPTION;
      }
      case SDB_ISOLEVEL_MINDB_SERIALIZABLE:
      {
        return SDB_ISOLEVEL_MINDB_SERIALIZABLE_CAPTION;
      }
      default:
      {
        // Any level other than the four java.sql.Connection constants yields null.
        return null;
      }
    }
  }
  
  public String getSqlModeCaption()
  {
    switch(m_sqlMode)
    {
      case SDB_SQLMODE_MINDB_MINDB:
      {
        return SDB_SQLMODE_MINDB_MINDB_CAPTION;
      }
      default:
      {
        // Every mode but 0 yields null; the constructor does not check the stored mode.
        return null;
      }
    }
  }
  
  public String getJdbcUrl()
  {
    return "jdbc:MinDB://" + m_serverName.trim() + ":" + m_database.trim() + 
           "?timeout=" + m_timeout.trim();
  }
   
}
