/*
 * Implements a connection's transaction handling on top of a before-image log, used for undo, and
 * an after-image log that exists only when the catalog is persistent. Commit, rollback and
 * savepoint rollback turn into calls on those logs, followed by closeTransaction, which ends the
 * transaction in the catalog's transaction list. init must run after the constructor, because most
 * methods dereference m_catalog and the trace consoles. Lock collisions are recorded by
 * setCollision; waitIfCollided then blocks on the other transaction's monitor until it ends or the
 * timeout passes. State shared between threads is guarded by m_syncObj, and any Error caught in
 * the public transaction methods is stored in the catalog as fatal.
 */
package com.sap.sdb.minDB.dataAccess;

import com.sap.sdb.minDB.common.AnyConnectionImpl;
import com.sap.sdb.minDB.common.AnyDriverImpl;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseCatalog;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseConnection;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseLogentry;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseRemoteSource;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseTableName;
import com.sap.sdb.minDB.util.Console;
import com.sap.sdb.minDB.util.ErrorMsg;

import java.io.IOException;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

public abstract class ConnectionImpl extends AnyConnectionImpl implements DatabaseConnection {

	/**
	 * Null unless the catalog is persistent, so every use is null-checked and isPersistent is
	 * derived from it.
	 */
	private AfterImageList m_afterImageLog;

	private int m_autoCommitSuspended; // > 0: nesting count of suspendAutoCommit() calls

	private BeforeImageList m_beforeImageLog;

	private Catalog m_catalog;

	/**
	 * The three collision fields are set together in setCollision and cleared together in
	 * resetCollision and closeTransaction; a non-null m_collisionWait is what isCollided reports.
	 */
	private TableRow m_collisionRow;

	private DatabaseTableName m_collisionTabName;

	private Transaction m_collisionWait;

	/**
	 * Created lazily by the first addRemoteDataSource, so a non-null map means at least one source
	 * was added.
	 */
	private HashMap m_remoteDataSourceMap;

	private Object m_syncObj; // to syncronize generic methods as well as
							  // getExistingTransID() and getTransactionID()

	private Transaction m_trans;

	private Console m_traceLock;
	private Console m_traceCommit;
	private Console m_traceRollback;
	private Console m_traceSQL;

	private boolean m_autoCommit;      // def = true, changed in setAutoCommit,
							           // suspendAutoCommit and resumeAndPerformAutoCommit
	private boolean m_connectionClosed;// def = false, changed in close
	private boolean m_isCaching;       // def = false, changed in init
	private boolean m_isWaiting;	   // def = false, changed in waitIfCollided
									   // and in resetCollision
	private int m_isolationLevel;	   // def = TRANSACTION_READ_COMMITTED
	/**
	 * Wraps from Integer.MAX_VALUE back to 1, so savepoint ids stay positive.
	 */
	private int	m_savepointID;			// to keep track of savepoint creation
	/**
	 * Held in milliseconds and passed to Object.wait, where 0 means waiting with no limit.
	 */
	private long m_timeout;            // def = three minutes,
							 		   // changed in setTimeout
	private long m_waitCount;          // number of waits in waitIfCollided
	private static final int TRANSACTION_READ_COMMITTED = 2;

	/**
	 * Built as "CON@" plus the hex hash code and used to tell connections apart in trace lines.
	 */
	public final String m_classID;

	/**
	 * Savepoints are used as keys with null values, so the map acts as a set; it is dropped when
	 * the transaction ends, which makes older savepoints unknown.
	 */
	private HashMap		m_savepointMap;

/**
 * close the connection
 *
 * @exception java.sql.SQLException error occurred
 */
public synchronized void close() throws java.sql.SQLException  {

	// This runs before the closed check, so it also runs for a connection that is already closed.
	m_catalog.checkFatalError();

	try {
		if (m_connectionClosed)
			return;

		if (m_traceSQL != null)
			m_traceSQL.writeLineFeedAndLine(getTracePrefix() + " Connection.close");

		// Undoes uncommitted changes while m_connectionClosed is still false; rollback returns
		// early once the flag is set.
		rollback();

		m_catalog.releaseConnection(this);
		closePrepStatements();

		// Set only after every step has succeeded, so if any step throws, the connection still
		// counts as open.
		m_connectionClosed = true;

	} catch (Error er) {
		m_catalog.m_fatalError = er;
		throw er;
	} // end of try
}

/**
 * commit all changes performed in this connection
 *
 * @exception java.sql.SQLException error occurred
 */
public synchronized void commit() throws java.sql.SQLException {
	m_catalog.checkFatalError();
	
	try {
		if (m_traceSQL != null)
			m_traceSQL.writeLineFeedAndLine(getTracePrefix() + " commit");

		// Unlike rollback, commit on a closed connection throws.
		checkConnection();

		try {
			// Before images are discarded first, then the after-image log runs its commit handling
			// with the catalog. An IOException stops the server through handleFatalIOException and
			// skips closeTransaction.
			m_beforeImageLog.collectGarbageAndClear(m_traceCommit);

			if (m_afterImageLog != null)
				m_afterImageLog.commitHandling(m_catalog, m_traceCommit);
		} catch (IOException ioex) {
			handleFatalIOException("commit", ioex);
		}

		// Removes the transaction from the catalog's list and drops all savepoints.
		closeTransaction();

		if (m_traceSQL != null)
			m_traceSQL.flush();
	} catch (Error er) {
		m_catalog.m_fatalError = er;
		throw er;
	} // end of try
}

public boolean getAutoCommit() {
	return m_autoCommit;
}

public int getTransactionIsolation() {	
	return m_isolationLevel;
}

/**
 * returns the fact if the connection has been closed
 *
 * @return true if the connection has been closed
 */
public boolean isClosed() {
	return m_connectionClosed;
}


/**
 * Only removes the savepoint from the map; its entry stays in the logs.
 */
public synchronized void releaseSavepoint(Savepoint savepoint) throws SQLException {
	checkConnection();
	checkSavepoint(savepoint);
	
	m_savepointMap.remove(savepoint);
}

public synchronized void rollback() throws SQLException {
	m_catalog.checkFatalError();

	try {
		if (m_traceSQL != null)
			m_traceSQL.writeLineFeedAndLine(getTracePrefix() + " rollback");

		// Rolling back a closed connection is a silent no-op, but the trace line is still written
		// first.
		if (m_connectionClosed)
			return;

		try {
			// Before images are replayed to undo changes, and after-image entries are dropped
			// without being applied.
			m_beforeImageLog.rollbackAndClear(m_traceRollback);

			if (m_afterImageLog != null)
				m_afterImageLog.clear();
		} catch (IOException ioex) {
			handleFatalIOException("rollback", ioex);
		}

		closeTransaction();

		if (m_traceSQL != null)
			m_traceSQL.flush();

	} catch (Error er) {
		m_catalog.m_fatalError = er;
		throw er;
	} // end of try
}

/**
 * A partial rollback leaves both the transaction and the savepoint itself open, so the same
 * savepoint can be rolled back to again.
 */
public synchronized void rollback(Savepoint savepoint) throws SQLException {
	m_catalog.checkFatalError();

	try {
		if (m_traceSQL != null)
			m_traceSQL.writeLineFeedAndLine(getTracePrefix() + " rollback " + savepoint.toString());

		checkConnection();
		checkSavepoint(savepoint);

		// The cast holds because checkSavepoint accepts only savepoints from the map, and
		// setSavepoint creates those as SavepointImpl log entries.
		DatabaseLogentry logentry = (DatabaseLogentry) savepoint;

		try {
			m_beforeImageLog.partialRollback(logentry, m_traceRollback);

			if (m_afterImageLog != null)
				m_afterImageLog.partialClear(logentry, m_traceCommit);
		} catch (IOException ioex) {
			handleFatalIOException("savepoint rollback", ioex);
		}

	} catch (Error er) {
		m_catalog.m_fatalError = er;
		throw er;
	} // end of try
}

/**
 * Not synchronized on this; the flag is swapped under m_syncObj, and a commit follows only on a
 * false-to-true change.
 */
public void setAutoCommit(boolean autoCommit) throws java.sql.SQLException {
	
	boolean tempBool;

	synchronized (m_syncObj) {
		tempBool = m_autoCommit;
		m_autoCommit = autoCommit;
	}

	// switching auto-commit on commits the open transaction
	if (autoCommit && !tempBool)
		commit();
}

public Savepoint setSavepoint() throws SQLException {
	return setSavepoint((String)null);
}

public synchronized Savepoint setSavepoint(String name) throws SQLException {
	m_catalog.checkFatalError();

	try {
		checkConnection();
		
		// Savepoints need an explicit transaction, so auto-commit mode rejects them.
		if (m_autoCommit)
			throw ErrorMsg.invalidStmt("Connection is in auto-commit mode");
		
		if (m_savepointMap == null)
			m_savepointMap = new HashMap();
		
		// For example, after an id of Integer.MAX_VALUE the next savepoint gets id 1.
		if (m_savepointID < Integer.MAX_VALUE)
			m_savepointID++;
		else
			m_savepointID = 1;
		
		SavepointImpl savepoint = new SavepointImpl(m_savepointID, name);
		m_savepointMap.put(savepoint, null);
		
		if (m_traceSQL != null)
			m_traceSQL.writeLineFeedAndLine(getTracePrefix() + " set " + savepoint.toString());
		
		// The savepoint is written into both logs, so partialRollback and partialClear later
		// receive the same entry as their position.
		addLogentry(savepoint);
		
		return savepoint;

	} catch (Error er) {
		m_catalog.m_fatalError = er;
		throw er;
	} // end of try
}

/**
 * The level is stored unchecked and is only reported back by getTransactionIsolation.
 */
public synchronized void setTransactionIsolation(int level) throws SQLException {
	m_isolationLevel = level;
}

	public ConnectionImpl(AnyDriverImpl driver, String url, String user) throws java.sql.SQLException {
		super(driver, url, user);

		m_afterImageLog        = null;
		m_autoCommitSuspended  = 0;
		m_beforeImageLog       = new BeforeImageList();
		m_catalog              = null;
		m_collisionTabName     = null;
		m_collisionRow         = null;
		m_collisionWait        = null;
		m_remoteDataSourceMap  = null;
		m_syncObj              = new Object();
		m_trans                = null;
		m_traceLock            = null;
		m_traceCommit          = null;
		m_traceRollback        = null;
		
		m_autoCommit           = true;
		m_connectionClosed     = false;
		m_isCaching            = false; // changed in init
		m_isWaiting			   = false;
		m_isolationLevel       = TRANSACTION_READ_COMMITTED;
		m_savepointID          = 0;
		
		m_timeout              = 3 * 60000; // three minutes
		m_waitCount            = 0;
		
		m_savepointMap         = null;

		m_classID              = "CON@" + Integer.toHexString(hashCode());
	}

	void addAfterImageLogentry(Logentry logentry) {
		if (m_afterImageLog != null)
			m_afterImageLog.addLogentry(logentry);
	}

	void addBeforeImageLogentry(Logentry logentry) {
		m_beforeImageLog.addLogentry(logentry);
	}

	/**
	 * Writes to both logs, while addBeforeImageLogentry and addAfterImageLogentry each write to
	 * one.
	 */
	void addLogentry(Logentry logentry) {
		m_beforeImageLog.addLogentry(logentry);
		if (m_afterImageLog != null)
			m_afterImageLog.addLogentry(logentry);
	}

	public void addRemoteDataSource(String alias, DatabaseRemoteSource remoteSource) {
		synchronized (m_syncObj) {
			if (m_remoteDataSourceMap == null)
				m_remoteDataSourceMap = new HashMap();

			m_remoteDataSourceMap.put(alias, remoteSource);
		}
	}

	public void checkConnection() throws java.sql.SQLException {
		if (m_connectionClosed)
			throw ErrorMsg.invalidStmt("Connection is closed");
	}

	/**
	 * A null map means no savepoint has been set in the current transaction.
	 */
	private synchronized void checkSavepoint(Savepoint savepoint) throws SQLException {
		if (m_savepointMap == null || !m_savepointMap.containsKey(savepoint))
			throw ErrorMsg.newSQLException("Unknown Savepoint", ErrorMsg.RC_UNKNOWN_OBJECT);
	}

	/**
	 * Locks in a fixed order: the transaction list's end-of-transaction lock outside, m_syncObj
	 * inside. Taking them in the opposite order elsewhere could deadlock against this method.
	 */
	private void closeTransaction() {
		TransList transList = m_catalog.getTransList();

		synchronized (transList.getEndTransLockObject()) {
			synchronized (m_syncObj) {
				// No transaction was created since the last end, so only the savepoints are
				// cleared.
				if (m_trans == null) {
					m_savepointMap = null;
					return;
				}
				
				// remove transaction from list
				transList.removeTrans(m_trans.getIndex());
								
				m_trans.setEndOfTrans();
				m_trans = null;
				m_collisionWait = null;  // def = null
				m_collisionTabName = null; // def = null
				m_collisionRow = null; // def = null
				
				m_savepointMap = null;
			} // end of synchronized
		} // end of synchronized
	}

	Transaction findTrans(int index, long transID) {
		return m_catalog.getTransList().getTransaction(index, transID);
	}

	/**
	 * Creates the transaction lazily under m_syncObj, so concurrent callers share the same one.
	 */
	public Transaction getCreateTrans() {

		synchronized (m_syncObj) {
			if (m_trans == null)
				m_trans = m_catalog.getTransList().newTrans(getUsername());

			return m_trans;
		}
	}

	public DatabaseCatalog getDatabaseCatalog() {
		return m_catalog;
	}

	public Object getEndTransLockObject() {
		return m_catalog.getTransList().getEndTransLockObject();
	}

	/**
	 * Returns -1 when there is no transaction and, unlike getTransactionID, never creates one.
	 */
	long getExistingTransID() {

		long transID;

		synchronized (m_syncObj) {
			transID = (m_trans != null ? m_trans.getID() : -1L);
		}

		return transID;
	}

	/**
	 * Returns null rather than an empty iterator when there are no sources; the elements are
	 * Map.Entry objects from alias to source.
	 */
	public Iterator getIteratorRemoteDataSource() {
		synchronized (m_syncObj) {
			if (m_remoteDataSourceMap == null || m_remoteDataSourceMap.size() == 0)
				return null;

			// copy the entries so that the returned iterator does not depend on the map
			Iterator entrySetIter = m_remoteDataSourceMap.entrySet().iterator();
			LinkedList linkedList = new LinkedList();

			while (entrySetIter.hasNext())
				linkedList.add(entrySetIter.next());

			return linkedList.iterator();
		}
	}

	public DatabaseRemoteSource getRemoteDataSource(String alias) {
		synchronized (m_syncObj) {
			return (m_remoteDataSourceMap == null ? null
			                                      : (DatabaseRemoteSource)m_remoteDataSourceMap.get(alias)
			);
		}
	}
	
	long getTimeout() {
		return m_timeout;
	}

	/**
	 * Produces, for example, "name (transID 7, CON@...)" inside a transaction, or "name (CON@...)"
	 * outside one.
	 */
	private String getTracePrefix() {
		String prefix = Thread.currentThread().getName() + " (";

		synchronized (m_syncObj) {
			return (m_trans == null ? prefix + m_classID + ")"
									: prefix + "transID " + m_trans.getID() + ", " + m_classID + ")"
			);
		}
	}

	public long getTransactionID() {
		return getCreateTrans().getID();
	}

	public int getTransListIndex() {
		synchronized (m_syncObj) {
			return (m_trans != null ? m_trans.getIndex() : TransList.NIL_TRANS_LIST_INDEX);
		}
	}

	/**
	 * Dereferences all three collision fields, so it may only be called while collided.
	 */
	private String getMessageWaitingFor() {
		synchronized (m_syncObj) {
			return ("waiting for transID " + m_collisionWait.getID() +
					" (" + m_collisionWait.getThreadName() +
					", " + m_collisionWait.getUsername() + ")" +
					" tab: " + m_collisionTabName.toString() +
					"; key: " + m_collisionRow.getKey().toString()
			);
		}
	}

	/**
	 * Returns null if nothing was waited for and no wait is active. For example, two waits with
	 * one active gives "2 wait calls; waiting for transID ...".
	 */
	public String getWaitMessage() {
		synchronized (m_syncObj) {

			String waitCountText = null;

			if (m_waitCount > 0) {
				if (m_waitCount == 1)
					waitCountText = m_waitCount + " wait call";
				else
					waitCountText = m_waitCount + " wait calls";
			}

			if (!m_isWaiting)
				return (waitCountText == null ? null : waitCountText);
			else {
				String message = getMessageWaitingFor();
				return (waitCountText == null ? message : waitCountText + "; " + message);
			}
		}
	}
	
	/**
	 * The SQLException is built before the server is stopped and is always thrown, so callers
	 * never continue past this call.
	 */
	private void handleFatalIOException(String operation, IOException ioex) throws SQLException {
		SQLException sqlex = m_catalog.newSQLExceptionCausedByIO(ioex);
		m_catalog.stopServer(operation + "[" + ioex.toString() + "]");
		throw sqlex;
	}

	public void init(DatabaseCatalog catalog) {

		m_catalog = (Catalog)catalog;

		m_traceCommit   = m_catalog.getCommitTrace();
		m_traceLock     = m_catalog.getLockTrace();
		m_traceRollback = m_catalog.getRollbackTrace();
		
		m_traceSQL = (m_catalog.isVerboseSQL() ? m_catalog.getCons() : null);

		m_catalog.addConnection(this);

		// Only a persistent catalog gives the connection an after-image log and its caching flag.
		if (m_catalog.isPersistent()) {
			m_isCaching = m_catalog.isCaching();
			m_afterImageLog = new AfterImageList();
		}
		
		if (m_traceSQL != null)
			m_traceSQL.writeLineFeedAndLine(getTracePrefix() + " new Connection");
	}

	public boolean isAutoCommitAndNonPersistent() {
		return (m_autoCommit && m_afterImageLog == null);
	}
	
	public boolean isCaching() {
		return m_isCaching;
	}

	public boolean isCollided() {
		return (m_collisionWait != null);
	}

	public boolean isPersistent() {
		return (m_afterImageLog != null);
	}

	public boolean isRemoteConnection() {
        return (m_remoteDataSourceMap != null);
	}
	
	public void partialAfterImageClear(DatabaseLogentry logentry) {
		if (m_afterImageLog != null)
			m_afterImageLog.partialClear(logentry, m_traceCommit);
	}

	public void partialBeforeImageRollback(DatabaseLogentry logentry) throws SQLException {
		
		try {
			m_beforeImageLog.partialRollback(logentry, m_traceRollback);
		} catch (IOException ioex) {
			handleFatalIOException("partial rollback", ioex);
		}
	}
	
	public void performAutoCommit() throws SQLException {
		if (m_autoCommit)
			commit();
	}
	
	public void resetCollision() {
		synchronized (m_syncObj) {
			m_collisionWait    = null;
			m_collisionTabName = null;
			m_collisionRow     = null;
			m_isWaiting        = false;
		}
	}

	/**
	 * Example: two nested suspends leave the count at 2 and auto-commit off. The first resume
	 * lowers the count to 1, and the second restores auto-commit and commits if performCommit is
	 * true.
	 */
	public void resumeAndPerformAutoCommit(boolean performCommit) throws SQLException {

		boolean autoCommit;

		synchronized (m_syncObj) {
			if (m_autoCommitSuspended == 1) {
				m_autoCommitSuspended = 0;
				m_autoCommit = true;
			}
			else if (m_autoCommitSuspended > 1)
				m_autoCommitSuspended--;

			autoCommit = m_autoCommit;
		}

		if (autoCommit && performCommit)
			commit();
	}
	
	void setCollision(Transaction transWait, DatabaseTableName tabName, TableRow collisionRow) {
		synchronized (m_syncObj) {
			m_collisionWait    = transWait;
			m_collisionTabName = tabName;
			m_collisionRow     = collisionRow;
		}
	}

	public void setTimeout(long seconds) {
		// For example, 30 seconds becomes 30000 ms. Zero, negative values and values whose product
		// with 1000 would overflow all become 0.
		m_timeout = ((seconds > 0) && (seconds <= Long.MAX_VALUE / 1000l)) ? seconds * 1000l : 0l;
	}

	/**
	 * A suspend made while auto-commit is off and nothing is suspended does nothing, and the
	 * matching resume then leaves auto-commit off.
	 */
	public void suspendAutoCommit() {
		synchronized (m_syncObj) {
			if (m_autoCommit || m_autoCommitSuspended > 0) {
				m_autoCommitSuspended++;
				m_autoCommit = false;
			}
		}
	}
	
	/**
	 * The message is built before resetCollision, because getMessageWaitingFor reads the collision
	 * fields that the reset clears.
	 */
	void throwLockCollisionError() throws java.sql.SQLException {
		synchronized (m_syncObj) {
			if (m_collisionWait != null) {
				SQLException sqlex = ErrorMsg.newSQLException("Lock collision: " + getTracePrefix() + " " +
				                                              getMessageWaitingFor(), ErrorMsg.RC_LOCK_COLLISION
				);
				resetCollision();
				throw sqlex;
			}
		}
	}

	public void waitIfCollided() throws java.sql.SQLException {
		waitIfCollided(m_timeout);
	}

	/**
	 * Collision data is copied under m_syncObj, and the wait happens on the other transaction's
	 * monitor outside that lock. If that transaction no longer matches the row's transaction ID,
	 * the method returns at once. A match still present after the wait is reported as a timeout,
	 * and finally always clears the collision.
	 */
	public void waitIfCollided(long timeout) throws java.sql.SQLException {
		long transID;
		Transaction transWait;

		synchronized (m_syncObj) {
			if (m_collisionWait == null)
				return;

			transWait = m_collisionWait;
			transID = m_collisionRow.getTransactionID();
		}

		try {
			synchronized (transWait) {
				if (!transWait.matches(transID))
					return;
								
				m_isWaiting = true;
				// Wraps to 0 instead of overflowing.
				if (m_waitCount < Long.MAX_VALUE)
					m_waitCount++;
				else
					m_waitCount = 0;
				
				if (m_traceLock != null)
					m_traceLock.writeLine(getTracePrefix() + ": " + getWaitMessage());

				try {
					transWait.wait(timeout);
				} catch (InterruptedException iex) {
					throw ErrorMsg.newSQLException(iex, ErrorMsg.RC_LOCK_REQUEST_TIMEOUT);
				}

				if (transWait.matches(transID))
					throw ErrorMsg.newSQLException("Lock request timeout: " + getTracePrefix() + " " + getMessageWaitingFor(),
					                               ErrorMsg.RC_LOCK_REQUEST_TIMEOUT
					);
			} // end of synchronized
		} finally {
			resetCollision();
		}
	}
}
