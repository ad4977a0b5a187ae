package com.sap.sdb.tools.jrs.impl;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Vector;

/**
 * Pool of JDBC connections. myConnections holds every open connection the pool owns, and
 * myUnusedConnections holds the idle subset ready to hand out.
 */
public class DBConnectionPool
{
  private Vector myConnections;
  private Vector myUnusedConnections;

  private String myJdbcDriver;
  private String myDatabaseURL;
  private String myUsername;
  private String myPassword;


  /**
   * Constructor.
   * Creates a DbPool object and initializes the connection pool.
   * @param aJdbcDriver the String that identifies the JDBC driver.
   * @param aDatabaseURL the String that identifies the database
   * @param aDbUsername the String that identifies the database user
   * @param aDbPassword the String that identifies the user password
   * @throws SQLException
   */
  public DBConnectionPool( String aJdbcDriver,
                           String aDatabaseURL,
                           String aDbUsername,
                           String aDbPassword)
         throws SQLException
  {
    // The capacity of 10 is only the initial size. The pool has no upper limit on connections.
    myConnections = new Vector(10);
    myUnusedConnections = new Vector(10);
    myJdbcDriver = aJdbcDriver;
    myDatabaseURL = aDatabaseURL;
    myUsername = aDbUsername;
    myPassword = aDbPassword;
    try
    {
      // Loading the class lets the driver register itself with DriverManager before any connection
      // is opened.
      Class.forName(myJdbcDriver);
    }
    catch(ClassNotFoundException e)
    {
      throw new SQLException("JDBC driver '" + aJdbcDriver + "' not found:");
    }
    // Opening and returning one connection makes a bad URL or bad credentials fail here, and it
    // leaves one idle connection in the pool.
    Connection lConn = useConnection();
    returnConnection(lConn);
  }

  /**
   * @return the database user
   */
  public String getUsername()
  {
    return this.myUsername;
  }

  /**
   * Checks the given password against the pool one.
   * @param aPassword The password to be checked
   * @return true if the provided password matches the pool one
   */
  public boolean checkPassword(String aPassword)
  {
    if (myPassword.equals(aPassword)) return true;
    return false;
  }


  /**
   * Closes all the connections to the DBMS.
   */
  public synchronized void cleanUp()
  {
    while (myConnections.size() > 0)
    {
      try
      {
        // closeConnection removes the element before closing it, so this loop ends even when close
        // throws.
        closeConnection((Connection) myConnections.firstElement());
      }
      catch (SQLException e) {}

    }
  }


  /**
   * Obtains a connection from the pool.
   * @return a useable Connection object
   * @throws SQLException
   */
  public synchronized Connection useConnection() throws SQLException
  {
    Connection lConn = null;

    while (lConn == null)
    {
      if (myUnusedConnections.size() == 0)
      {
        // With no idle connection left, a new one is always opened, whatever the pool size.
        lConn = createNewConnection();
        myConnections.add(lConn);
      }
      else
      {
        lConn = (Connection) myUnusedConnections.remove(0);
        // An idle connection that was closed in the meantime is dropped from both lists, and the
        // loop tries the next one.
        if( lConn.isClosed() )
        {
          myConnections.remove(lConn);
          lConn = null;
        }
      }
    }
    return lConn;
  }

  /**
   * Creates a new connection and adds it to the pool.
   * The connection created by this method will be ended together with the pool.
   * @return a Connection object
   * @throws SQLException
   */
  public Connection useFreshConnection() throws SQLException
  {
    // This connection is not handed out through the idle list but is owned by the pool. It can be
    // returned or closed like any other, and cleanUp closes it.
    Connection lConn = createNewConnection();
    myConnections.add(lConn);
    return lConn;
  }


  /**
   * Returns a connection to the pool.
   * @param aConnection to be returned
   * @throws SQLException
   */
  public synchronized void returnConnection(Connection aConnection) throws SQLException
  {
    if (aConnection != null)
    {
      try
      {
        // Autocommit is off, so rollback discards uncommitted work before the next user gets the
        // connection. It runs even when the checks below reject the connection.
        aConnection.rollback();
      }
      catch(SQLException se)
      {
        // rollback errors are ignored
      }
      if ( ! myConnections.contains(aConnection))
      {
        throw new SQLException ( "Connection " + aConnection.toString() + " does not belong to the connection pool");
      }
      // Rejecting a second return keeps the same connection from being handed out twice.
      if (myUnusedConnections.contains(aConnection))
      {
        throw new SQLException ( "Connection " + aConnection.toString() + " was already returned to the pool");
      }
      myUnusedConnections.add(aConnection);
    }
    else
    {
      throw new SQLException ("Null parameter in returnConnection()");
    }
  }


  /**
   * Closes the given connection opened on the database.
   * @param aConnection the connection to close
   * @throws SQLException
   */
  public synchronized void closeConnection (Connection aConnection) throws SQLException
  {
    if (aConnection != null)
    {
      // The connection is removed before close, so a failing close still leaves it out of the
      // pool.
      if (!myConnections.remove(aConnection))
      {
        throw new SQLException ( "Connection " + aConnection.toString() + " does not belong to the connection pool");
      }
      aConnection.close();
    }
    else
    {
      throw new SQLException ("Null parameter in closeConnection()");
    }
  }

  /**
   * Obtains the DBProcedure session identifier.
   * @param aConnection the connection for which the Session ID is needed
   * @return the session ID
   * @throws SQLException
   */
  public static int getSessionID( Connection aConnection ) throws SQLException
  {
    // Reads the server session of this particular connection through a single INTEGER out
    // parameter.
    CallableStatement lCs = aConnection.prepareCall( "select session into ? from domain.connectparameters" );
    try
    {
      lCs.registerOutParameter(1,Types.INTEGER);
      lCs.execute();
      int lSessionID=lCs.getInt(1);
      return lSessionID;
    }
    finally
    {
      lCs.close();
    }
  }

  /**
   * Creates a connection using JDBC.
   * @return the created Connection object
   * @throws SQLException
   */
  private Connection createNewConnection() throws SQLException
  {
    Connection lConn = DriverManager.getConnection(myDatabaseURL, myUsername, myPassword);
    // Callers must commit explicitly. Any uncommitted work is rolled back when the connection is
    // returned.
    lConn.setAutoCommit(false);
    lConn.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
    return lConn;
  }

}
