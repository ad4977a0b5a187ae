/*
 * Holds the login and session settings for one database connection and leaves the driver name,
 * captions and JDBC URL to subclasses. The constructor rejects a null server, database, user or
 * password, fixes the timeout at "0" and stores autocommit, isolation level and SQL mode without
 * checking them; toString returns the JDBC URL.
 */
package com.sap.sdb.websql.util;

public abstract class DbSessionParams
{
 
  // Login Parameters
  
  protected String m_serverName; // name of the server hosting the DB instance; does not include the DB instance itself
  protected String m_database; // the DB instance
  protected String m_user; // user-ID
  protected String m_password; // password
  
  protected String m_timeout; // timeout passed in the JDBC URL
  
  /**
   * Null here; each subclass constructor assigns the driver class that the connection handlers
   * load with Class.forName.
   */
  protected String m_driverName; 
     
  // Session Parameters
  
  protected boolean m_autoCommit;
  protected int m_transactionIsolation;
  
  protected int m_sqlMode;
  
  public DbSessionParams(String serverName, String database, String user, String password, boolean autoCommit, int transactionIsolation, int sqlMode) throws Exception
  {
    // Empty strings pass this check; only null is refused.
    if ( serverName == null || database == null || user == null || password == null )
    {
      throw new Exception("Incomplete Database Login Parameters.");
    }
    
    m_serverName = serverName;
    m_database = database;
    m_user = user;
    m_password = password;
    // Neither subclass shown changes it, so both of their URLs carry timeout=0.
    m_timeout = "0";
   
    m_autoCommit = autoCommit;
    m_transactionIsolation = transactionIsolation;
    
    m_sqlMode = sqlMode;
  }
  
  // Getters
  
  public String getServerName()
  {
    return m_serverName;
  }
  
  public String getDatabase()
  {
    return m_database;
  }
  
  public String getUser()
  {
    return m_user;
  }
  
  public String getPassword()
  {
    return m_password;
  }
 
  public String getDriverName()
  {
    return m_driverName;
  }
  
  public abstract String getAutoCommitCaption();
  
  public boolean getAutoCommit()
  {
    return m_autoCommit;
  }
  
  public int getTransactionIsolation()
  {
    return m_transactionIsolation;
  }
  
  public abstract String getTransactionIsolationCaption();
  
  public abstract String getSqlModeCaption();
  
  public int getSqlMode()
  {
	    return m_sqlMode;
  }
  
  public abstract String getJdbcUrl();
  
  public String toString()
  {
    return getJdbcUrl();
  }
  
}
