/*
 * Keeps one process-wide set of JDBC connections for a single URL and user; connections are opened
 * lazily and handed back for reuse. createInstance must run first. Until it has, getConnection and
 * setReplicationSession throw IllegalStateException, while freeConnection and
 * resetReplicationSession simply return. m_all records every connection opened and m_free the
 * subset that is idle, and both lists are changed only under the pool's own lock.
 */
package com.sap.sdb.syncMan.util;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.LinkedList;

/**
 * Process-wide pool of the replication user's database connections (auto-commit off). The
 * replication tables are in the schema SYNCHRONIZATIONSERVICE.
 */
public class ConnectionPool
{
	private static ConnectionPool s_pool = null;

	private String m_url;
	private String m_user;
	private String m_password;
	/**
	 * Freed connections are added at the end and taken from the front, so the connection idle
	 * longest is reused first.
	 */
	private LinkedList m_free = new LinkedList();
	private LinkedList m_all = new LinkedList();
	private Connection m_replicationSession = null;

	private static final String SCHEMA = "SYNCHRONIZATIONSERVICE";

	private ConnectionPool(String url, String user, String password)
	{
		m_url = url;
		m_user = user;
		m_password = password;
	}

	public static synchronized void createInstance(String url, String jdbcDriver, String user, String password)
		throws SQLException
	{
		try
		{
			// If the driver class is missing, the SQLException is thrown before destroyInstance
			// runs, so the existing pool stays in place.
			Class.forName(jdbcDriver);
		}
		catch (ClassNotFoundException ex)
		{
			throw new SQLException("JDBC driver not found: " + jdbcDriver);
		}
		// The previous pool's connections are closed before it is replaced, including connections
		// still lent out.
		destroyInstance();
		s_pool = new ConnectionPool(url, user, password);
	}

	public static synchronized void destroyInstance()
	{
		if (s_pool == null)
			return;
		// A close that fails is printed and skipped, so every remaining connection is still
		// closed.
		for (int i = 0; i < s_pool.m_all.size(); i++)
		{
			try
			{
				((Connection) s_pool.m_all.get(i)).close();
			}
			catch (SQLException ex)
			{
				DebugOutput.printException(ex);
			}
		}
		s_pool = null;
	}

	private static synchronized ConnectionPool getInstance()
	{
		if (s_pool == null)
			throw new IllegalStateException("ConnectionPool singleton not created");
		return s_pool;
	}

	public static Connection getConnection() throws SQLException
	{
		ConnectionPool pool = getInstance();
		synchronized (pool)
		{
			if (!pool.m_free.isEmpty())
				return (Connection) pool.m_free.removeFirst();
		}
		// The connection is opened outside the lock so a slow connect does not block other
		// callers, which means two concurrent callers may each open a new connection.
		Connection con = DriverManager.getConnection(pool.m_url, pool.m_user, pool.m_password);
		con.setAutoCommit(false);
		// Only newly opened connections get auto-commit off and READ_COMMITTED; a reused
		// connection is returned as it was freed.
		con.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
		synchronized (pool)
		{
			pool.m_all.add(con);
		}
		return con;
	}

	/**
	 * Uncommitted work of the connection is rolled back.
	 */
	public static void freeConnection(Connection con)
	{
		ConnectionPool pool = s_pool;
		if (pool == null || con == null)
			return;
		try
		{
			// The rollback discards uncommitted work so the next borrower starts clean; if the
			// rollback fails, the connection is still returned to the pool.
			con.rollback();
		}
		catch (SQLException ex)
		{
			DebugOutput.printException(ex);
		}
		synchronized (pool)
		{
			// Connections this pool did not open, including those from a pool that createInstance
			// has since replaced, are not accepted.
			if (pool.m_all.contains(con))
				pool.m_free.addLast(con);
		}
	}

	public static String getSchema()
	{
		return SCHEMA;
	}

	/**
	 * @return the password of the replication user, null without a pool
	 */
	public static synchronized String getReplicationUserPassword()
	{
		return (s_pool == null) ? null : s_pool.m_password;
	}

	/**
	 * Duplicate key: SQL error 200 (database server), 250 (duplicate secondary key) or SQL state 23000.
	 */
	public static boolean isDuplicateKey(SQLException ex)
	{
		// Any one of the three tests is enough, so driver-specific codes and the standard SQL
		// state are all recognised.
		return ex.getErrorCode() == SQLBuilder.MAXDB_SQL_ERROR_DUPLICATE_KEY
			|| ex.getErrorCode() == SQLBuilder.MAXDB_DUPLICATE_SECONDARY_KEY
			|| "23000".equals(ex.getSQLState());
	}

	/**
	 * Marks the connection as the replication session of the pool.
	 */
	public static void setReplicationSession(Connection connection)
	{
		ConnectionPool pool = getInstance();
		synchronized (pool)
		{
			pool.m_replicationSession = connection;
		}
	}

	public static void resetReplicationSession(Connection connection)
	{
		ConnectionPool pool = s_pool;
		if (pool == null)
			return;
		synchronized (pool)
		{
			// The session is compared by identity, so resetting with a stale connection does not
			// clear a newer session.
			if (pool.m_replicationSession == connection)
				pool.m_replicationSession = null;
		}
	}
}
