package com.sap.sdb.tools.util.database;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;

/**
 * A counted set of connections to a given MaxDB database.
 *
 */
public class MaxDBConnectionPool implements IDBConnectionPool
{

    /**
     * The MaxDB JDBC driver class; the URL built below uses its jdbc:sapdb scheme.
     */
    private static String sJDBCDriver = "com.sap.dbtech.jdbc.DriverSapDB";
    /**
     * Every IDBConnectionPool method forwards here; this class only builds the URL.
     */
    private DBConnectionPool myDBConnectionPool;

    public static int getSessionID(Connection connection) 
        throws SQLException
    {
        CallableStatement getSessionStmt =
            connection.prepareCall("select session into ? from domain.connectparameters");
        // The single "?" is the output parameter receiving the session number as an INTEGER.
        try {
            getSessionStmt.registerOutParameter(1, Types.INTEGER);
            getSessionStmt.execute();
            return getSessionStmt.getInt(1);
        } finally {
            getSessionStmt.close();
        }
    }


    /**
     *  Create connection pool. Connections are added on demand.
     */
    public MaxDBConnectionPool(String server,
                               String database,
                               String username,
                               String password,
                               int timeout,
                               boolean autocommit,
                               String cacheSize,
                               String trace)
        throws SQLException
    {
        // Only a negative timeout omits the option; zero is sent as "timeout=0".
        String timeoutSpec = timeout < 0
            ? ""
            : new StringBuffer().append("timeout=").append(timeout).toString();
        String autoCommitSpec = autocommit ? "autocommit=true"
                                           : "autocommit=false";
        String cacheSpec = cacheSize == null
            ? ""
            : new StringBuffer().append("cache=").append(cacheSize)
                    .toString();
        String traceSpec = trace == null
            ? ""
            : new StringBuffer().append("trace=").append(trace).toString();
        String databaseURL =
            new StringBuffer().append("jdbc:sapdb://").append(server).append("/").append(database)
                .append("?").append(timeoutSpec).append('&') // timeout
                .append(autoCommitSpec).append('&') // autocommit
                .append(cacheSpec).append('&') // cache
                .append(traceSpec).toString(); // trace

        myDBConnectionPool =
            new DBConnectionPool(sJDBCDriver, databaseURL, username, password);
    }

    /**
     * Check the global password.
     * @return <code>true</code> if and only if the password matches.
     */
    public boolean checkPassword(String password)
    {
        return myDBConnectionPool.checkPassword(password);
    }

    /**
     * Close all connections.
     */
    public void cleanUp()
    {
        myDBConnectionPool.cleanUp();
    }

    public void closeConnection(Connection c) throws SQLException
    {
        myDBConnectionPool.closeConnection(c);
    }

    /**
     * The name of the global user that controls access through
     * this pool.
     * @return The name of the global user.
     */
    public String getUsername()
    {
        return myDBConnectionPool.getUsername();
    }

    public void returnConnection(Connection c) throws SQLException
    {
        myDBConnectionPool.returnConnection(c);
    }

    /**
     * use() creates a new Connection, if there is no unused connection in this pool.
     */
    public Connection useConnection() throws SQLException
    {
        return myDBConnectionPool.useConnection();
    }

    /**
     * Creates a fresh connection instead of reusing an unused one.
     */
    public Connection useFreshConnection() throws SQLException
    {
        return myDBConnectionPool.useFreshConnection();
    }
}
