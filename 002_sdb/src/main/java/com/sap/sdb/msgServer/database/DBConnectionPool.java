/*
 * Hands out UserConnections, each pairing a JDBC connection to the persistent store with one to
 * the transient store; either is null when its URL is null. Free connections are reused last-in
 * first-out. When none is free, a new pair is opened outside the pool lock and recorded in the
 * list of all connections, joining the free list only when returned. returnConnection rolls back
 * before reuse, and destroyInstance closes every connection ever created.
 */
package com.sap.sdb.msgServer.database;

import com.sap.sdb.msgServer.Server;
import com.sap.sdb.msgServer.service.JmsService;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Pool of UserConnections to the persistent and the transient store, each given by URL,
 * driver, user and password.
 */
public class DBConnectionPool {

	private static DBConnectionPool s_instance = null;

	private String myURL, myUser, myPassword;
	private String myTransientURL, myTransientUser, myTransientPassword;
	/**
	 * Idle connections only; myAll also holds the ones in use.
	 */
	private Vector myFree = new Vector();
	private Vector myAll = new Vector();

	private DBConnectionPool(String url, String user, String password, String transientURL,
			String transientUser, String transientPassword) {
		myURL = url;
		myUser = user;
		myPassword = password;
		myTransientURL = transientURL;
		myTransientUser = transientUser;
		myTransientPassword = transientPassword;
	}

	public static synchronized void createInstance(String url, String driver, String user, String password,
			String transientURL, String transientDriver, String transientUser, String transientPassword,
			int transientMaxSendOrders, long transientMaxMessageSpace, int initialConnections)
			throws SQLException, ClassNotFoundException {
		// A null driver name skips loading and leaves the lookup to DriverManager.
		if (driver != null)
			Class.forName(driver);
		if (transientDriver != null)
			Class.forName(transientDriver);
		s_instance = new DBConnectionPool(url, user, password, transientURL, transientUser, transientPassword);
		for (int i = 0; i < initialConnections; i++)
			returnConnection(useConnection());
	}

	public static synchronized void destroyInstance() throws SQLException {
		if (s_instance != null) {
			SQLException first = null;
			for (int i = 0; i < s_instance.myAll.size(); i++)
				try {
					((UserConnection) s_instance.myAll.get(i)).close();
				} catch (SQLException ex) {
					// The first failure is kept and thrown only after every connection has been
					// tried and the instance cleared.
					if (first == null)
						first = ex;
				}
			s_instance = null;
			if (first != null)
				throw first;
		}
	}

	public static boolean existsPersistentConnection() {
		return s_instance.myURL != null;
	}

	public static boolean existsTransientConnection() {
		return s_instance.myTransientURL != null;
	}

	private static Connection connect(String url, String user, String password) throws SQLException {
		if (url == null)
			return null;
		Connection connection = DriverManager.getConnection(url, user, password);
		// Auto-commit is off, so all work on a UserConnection stays open until its commit or
		// rollback.
		connection.setAutoCommit(false);
		return connection;
	}

	public static UserConnection useConnection() throws SQLException {
		DBConnectionPool pool = s_instance;
		synchronized (pool) {
			// Taken from the end, so the most recently returned connection goes out first.
			if (!pool.myFree.isEmpty())
				return (UserConnection) pool.myFree.remove(pool.myFree.size() - 1);
		}
		// Opened without the lock so slow logins do not block other threads; createInstance must
		// have run.
		Connection persistentConnection = connect(pool.myURL, pool.myUser, pool.myPassword);
		Connection transientConnection;
		try {
			transientConnection = connect(pool.myTransientURL, pool.myTransientUser, pool.myTransientPassword);
		} catch (SQLException ex) {
			// If the transient login fails, the already open persistent connection is closed so no
			// half pair stays open.
			if (persistentConnection != null) {
				try {
					persistentConnection.close();
				} catch (SQLException closeEx) {
					JmsService.logException(closeEx);
				}
			}
			throw ex;
		}
		UserConnection connection = new UserConnection(persistentConnection, pool.myURL,
				transientConnection, pool.myTransientURL);
		synchronized (pool) {
			pool.myAll.add(connection);
		}
		if (JmsService.getVerboseSQLConnection())
			Server.log("new database connection, " + pool.myAll.size() + " in pool");
		return connection;
	}

	/**
	 * Uncommitted work of the connection is rolled back. Null is ignored.
	 */
	public static void returnConnection(UserConnection connection) {
		// After destroyInstance, returned connections are dropped.
		if (connection == null || s_instance == null)
			return;
		try {
			// Rolls back first so the next user starts with no open work; a failing rollback is
			// only logged, and the connection still goes back.
			connection.rollback();
		} catch (SQLException ex) {
			JmsService.logException(ex);
		}
		synchronized (s_instance) {
			s_instance.myFree.add(connection);
		}
	}
}
