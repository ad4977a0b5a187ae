/*
 * Opens one JDBC connection from a DbSessionParams bundle and runs SQL text on it. The constructor
 * loads the driver class the params name, connects with their URL, user and password, then applies
 * autocommit and isolation, letting any failure escape. executeStatement hands back a ResultSet,
 * an Integer update count or the SQLException, so callers must test the type of what they get.
 */
package com.sap.sdb.websql.util;

import com.sap.sdb.websql.WebSqlConstants;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class DbUserConnectionHandler implements WebSqlConstants
{
  
  // Parameter bundle for login and session options
  private DbSessionParams m_sparams;
  
  // Connection to the user's database instance
  private Connection m_userDbConnection;

  public DbUserConnectionHandler(DbSessionParams sparams) throws Exception
  {
    m_sparams = sparams;
    m_userDbConnection = null;

    // Loading the class lets the driver register itself with DriverManager before getConnection
    // looks up the URL.
    Class.forName(m_sparams.getDriverName());
    m_userDbConnection = DriverManager.getConnection(m_sparams.getJdbcUrl(), m_sparams.getUser(), m_sparams.getPassword());
       
    // activate requested session options
    m_userDbConnection.setAutoCommit( m_sparams.getAutoCommit() );
    m_userDbConnection.setTransactionIsolation( m_sparams.getTransactionIsolation() );
  }
  
  public void closeDBConnection() throws Exception
  {
    m_userDbConnection.close();
  }
  
  public DbSessionParams getSessionParams()
  {
    return m_sparams;
  }
  
  public String getDatabaseVersion()
  {
    // Stays null when the metadata cannot be read.
    String retval = null;
    
    try
    {
      retval = m_userDbConnection.getMetaData().getDatabaseProductVersion();
    }
    catch(Exception ex)
    {
    }

    return retval;
  }
  
  // Returns a ResultSet, an Integer update count or the SQLException raised
  public Object executeStatement(String sqlString)
  {
	    Object retval = null;
	    boolean haveResult;
	    PreparedStatement stmt = null;
	    
	    try
	    {
	      stmt = m_userDbConnection.prepareStatement(sqlString, ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);
	      haveResult = stmt.execute();
	      
	      if(haveResult)
	      {
	        // The statement is left open here, since closing a JDBC statement also closes its
	        // ResultSet.
	        retval = stmt.getResultSet();
	      }
	      else
	      {
	        retval = new Integer( stmt.getUpdateCount() );  
	        stmt.close();
	      }
	    }
	    catch(SQLException sqlex)
	    {
	      retval = sqlex;
	      if(stmt != null)
	      {
	        try
	        {
	          stmt.close();
	        }
	        catch(SQLException closeEx)
	        {
	        }
	      }
	    }
	    
	    return retval;
  }

}
