package com.sap.sdb.tools.util.database;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Vector;

/**
 * A counted set of connections to a given JDBC database URL.
 *
 */
public class DBConnectionPool implements IDBConnectionPool
{
    /**
     * myConnections holds every connection the pool owns, in use or idle. myUnusedConnections
     * holds the idle subset, each at most once.
     */
    private Vector     myConnections;
    private Vector     myUnusedConnections;

    private String     myJdbcDriver;
    private String     myDatabaseURL;
    private String     myUsername;
    private String     myPassword;

    /**
     *  Create connection pool. Further connections are added on demand.
     */
    public DBConnectionPool(String jdbcDriver, String databaseURL,
                            String dbUsername, String dbPassword)
        throws SQLException
    {
        // The 10 is only initial Vector capacity; nothing caps how many connections the pool
        // creates.
        myConnections       = new Vector(10);
        myUnusedConnections = new Vector(10);

        myJdbcDriver        = jdbcDriver;
        myDatabaseURL       = databaseURL;
        myUsername          = dbUsername;
        myPassword          = dbPassword;

        // check if driver class is available
        try {
            // Loading the class lets DriverManager find the driver. A missing class is reported as
            // SQLException so callers handle only one exception type.
            Class.forName(myJdbcDriver);
        } catch (ClassNotFoundException e) {
            throw new SQLException(
                new StringBuffer().append("JDBC driver '").append(jdbcDriver)
                    .append("' not found:").toString()
            );
        }

        // open one connection to check the settings and keep it in the pool
        returnConnection(useConnection());
    }

    /**
     * The name of the global user that controls access through
     * this pool.
     * @return The name of the global user.
     */
     public String getUsername ()
     {
         return myUsername;
     }

     /**
      * Check the global password.
      * @return <code>true</code> if and only if the password matches.
      */
     public boolean checkPassword (String password)
     {
        // The comparison is exact and case-sensitive.
        return myPassword.equals(password);
     }

    /**
     * Close all connections.
     */
    public synchronized void cleanUp()
    {
        // This terminates because closeConnection removes the element before closing it, even when
        // close throws. Idle entries closed here are later dropped by useConnection's isClosed
        // check.
        while (myConnections.size() > 0) {
            try {
                closeConnection((Connection) myConnections.firstElement());
            } catch (SQLException e) {
                // ignore while closing
            }
        }
    }

    /**
     * use() creates a new Connection,
     * if there is no unused connection in this pool.
     */
    public synchronized Connection useConnection() throws SQLException
    {
        Connection c = null;

        // Each pass either returns a connection or shrinks the idle list by one, so the loop ends.
        // Idle connections found closed are also dropped from myConnections.
        while (c == null) {
            if (myUnusedConnections.size() == 0) {
                c = createNewConnection();
                myConnections.add(c);
            } else {
                // Returned connections are appended, so index 0 is the one idle longest.
                c = (Connection) myUnusedConnections.remove(0);
                // check on removed connection
                if (c.isClosed()) {
                    myConnections.remove(c);
                    c = null;
                }
            }
        }

        return c;
    }

    /**
     * Creates a fresh connection instead of reusing an unused one.
     */
    public Connection useFreshConnection() throws SQLException
    {
        // This ignores the idle list, but the new connection is registered so returnConnection and
        // closeConnection accept it.
        Connection c = createNewConnection();
        myConnections.add(c);

        return c;
    }

    public synchronized void returnConnection(Connection c)
        throws SQLException
    {
        if (c == null) throw new SQLException(
            "Null parameter in returnConnection()"
        );

        // The rollback runs before the ownership checks, so even a connection rejected below has
        // had its open work discarded.
        try {
            // rollback open changes
            c.rollback();
        } catch (SQLException e) {
            // ignore Exception in rollback
        }

        if (!myConnections.contains(c)) throw new SQLException(
            new StringBuffer().append("Connection ").append(c.toString())
                .append(" does not belong to the connection pool").toString()
        );

        // A second return would put the connection in the idle list twice and let two callers rent
        // it at once.
        if (myUnusedConnections.contains(c)) throw new SQLException(
            new StringBuffer().append("Connection ").append(c.toString())
                .append(" was already returned to the pool").toString()
        );

        myUnusedConnections.add(c);
    }

    public synchronized void closeConnection(Connection c)
        throws SQLException
    {
        if (c == null) throw new SQLException(
            "Null parameter in closeConnection()"
        );

        // The connection leaves the pool before close(), so a close that throws still leaves the
        // pool without it.
        if (!myConnections.remove(c)) throw new SQLException(
            new StringBuffer().append("Connection ").append(c.toString())
                .append(" does not belong to the connection pool").toString()
        );

        c.close();
    }

    private Connection createNewConnection()
        throws SQLException
    {
        // With autocommit off, anything not committed before returnConnection is rolled back
        // there.
        Connection c =
            DriverManager.getConnection(myDatabaseURL, myUsername, myPassword);

        // no autocommit 
        c.setAutoCommit(false);

        // read committed isolation
        c.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);

        return c;
    }
}
