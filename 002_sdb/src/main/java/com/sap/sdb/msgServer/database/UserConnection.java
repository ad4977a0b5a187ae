/*
 * Wraps up to two JDBC connections, one per store, and routes each store number to a configured
 * connection, so callers may name either store even when only one exists. Prepared statements are
 * created from SqlCmd on first use and cached per resolved store and statement number until close.
 */
package com.sap.sdb.msgServer.database;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The connections of one pool entry to the persistent (2) and the transient (1) store. A store
 * that is not configured is served by the other one.
 */
public class UserConnection {

	public static final int TRANSIENT = 1;
	public static final int PERSISTENT = 2;

	private Connection myPersistent;
	private Connection myTransient;
	private String myPersistentURL;
	private String myTransientURL;
	private Hashtable myStatements = new Hashtable();

	UserConnection(Connection persistent, String persistentURL, Connection trans, String transientURL) {
		myPersistent = persistent;
		myPersistentURL = persistentURL;
		myTransient = trans;
		myTransientURL = transientURL;
	}

	/**
	 * Any store number other than TRANSIENT counts as persistent; a missing connection is replaced
	 * by the other one, e.g. resolve(TRANSIENT) gives PERSISTENT when no transient connection
	 * exists.
	 */
	private int resolve(int store) {
		if (store == TRANSIENT && myTransient == null)
			return PERSISTENT;
		if (store != TRANSIENT && myPersistent == null)
			return TRANSIENT;
		return (store == TRANSIENT) ? TRANSIENT : PERSISTENT;
	}

	/**
	 * @return true if both stores are one and the same
	 */
	public boolean isSingleStore() {
		// Also true when neither connection exists.
		return myPersistent == null || myTransient == null;
	}

	public Connection getConnection(int store) {
		return (resolve(store) == TRANSIENT) ? myTransient : myPersistent;
	}

	public boolean isMaxDB(int store) {
		String url = (resolve(store) == TRANSIENT) ? myTransientURL : myPersistentURL;
		return url != null && url.startsWith("jdbc:sapdb:");
	}

	public DeliveryPreparedStmt getPreparedStmt(int store, int number) throws SQLException {
		// Keys by the resolved store, so statement 43 on the transient store is 1043; with a
		// single store, both store numbers share one cached statement.
		Integer key = new Integer(resolve(store) * 1000 + number);
		DeliveryPreparedStmt stmt = (DeliveryPreparedStmt) myStatements.get(key);
		if (stmt == null) {
			stmt = new DeliveryPreparedStmt(getConnection(store).prepareStatement(SqlCmd.get(number)));
			myStatements.put(key, stmt);
		}
		return stmt;
	}

	public DeliveryPreparedStmt getPersistentPreparedStmt(int number) throws SQLException {
		return getPreparedStmt(PERSISTENT, number);
	}

	public DeliveryPreparedStmt getAvailablePreparedStmt(int number) throws SQLException {
		return getPreparedStmt(PERSISTENT, number);
	}

	/**
	 * Commits the persistent connection before the transient one; if the first commit throws, the
	 * second is not attempted.
	 */
	public void commit() throws SQLException {
		if (myPersistent != null)
			myPersistent.commit();
		if (myTransient != null)
			myTransient.commit();
	}

	public void rollback() throws SQLException {
		if (myPersistent != null)
			myPersistent.rollback();
		if (myTransient != null)
			myTransient.rollback();
	}

	void close() throws SQLException {
		Exception first = null;
		// Every cached statement is closed even if one fails; only the first failure is kept.
		for (Enumeration e = myStatements.elements(); e.hasMoreElements();) {
			try {
				((DeliveryPreparedStmt) e.nextElement()).close();
			} catch (Exception ex) {
				if (first == null)
					first = ex;
			}
		}
		// The finally closes the transient connection even when closing the persistent one throws;
		// a kept statement failure is rethrown only after both connections are closed.
		try {
			if (myPersistent != null)
				myPersistent.close();
		} finally {
			if (myTransient != null)
				myTransient.close();
		}
		if (first instanceof SQLException)
			throw (SQLException) first;
		if (first != null)
			throw (RuntimeException) first;
	}
}
