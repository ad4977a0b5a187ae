package com.sap.sdb.tools.util.database;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.logging.Logger;

/**
 * This class implements the <code>javax.sql.DataSource</code> interface for a
 * given database and maintains a set of connections. The connections are opened
 * on demand and re-used as required.
 *
 */
public class DataSource implements javax.sql.DataSource
{
    /**
     * Each DataSource has its own pool; connections are never shared between DataSource instances.
     */
    private IDBConnectionPool myPool;

    public DataSource(String jdbcDriver, String databaseURL,
        String username, String password)
        throws SQLException
    {
        // The pool opens one connection at once, so a wrong driver, URL or login fails here rather
        // than at first use.
        myPool = new DBConnectionPool(jdbcDriver, databaseURL,
            username, password);
    }

    public int getLoginTimeout() throws SQLException
    {
        // not supported
        return 0;
    }

    public void setLoginTimeout(int seconds) throws SQLException
    {
        // ignore
    }

    public PrintWriter getLogWriter() throws SQLException
    {
        // not supported
        return null;
    }

    public void setLogWriter(PrintWriter out) throws SQLException
    {
        // ignore
    }

    public Connection getConnection() throws SQLException
    {
        // Each call rents a pooled connection in a new wrapper; closing the wrapper returns the
        // connection instead of closing it.
        return new PoolableConnection(myPool);
    }

    public Connection getConnection(String username, String password)
        throws SQLException
    {
        // not supported
        return null;
    }

    public Logger getParentLogger()
    {
        // not supported
        return null;
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException
    {
        return false;
    }

    public <T> T unwrap(Class<T> iface) throws SQLException
    {
        return null;
    }
}
