/*
 * Switches and queries one database's resource monitor over SQL, using the database object and
 * connection key given to the constructor as its only state. Each public method sends one
 * statement (start sends two) through executeQuery or execute, which borrow an SQL session for the
 * connection key, run the statement and hand the connection back in a finally block. Failures from
 * SQL or user management become PaDbaResourceMonitorNotAvailableException, except a user
 * management error carrying SQL error code -813, which becomes PaDbaDatabaseNotRunningException.
 * Query results come back as an in-memory copy, so they stay readable after the connection has
 * been returned.
 */
package com.sap.sdb.tools.analysis.performance.base.dbaccess.admin.internal;

import com.sap.sdb.tools.analysis.performance.base.dbaccess.PaDbaDatabaseNotAvailableException;
import com.sap.sdb.tools.analysis.performance.base.dbaccess.PaDbaLog;
import com.sap.sdb.tools.analysis.performance.base.dbaccess.admin.IDbResourceMonitor;
import com.sap.sdb.tools.analysis.performance.base.dbaccess.admin.PaDbaDatabaseNotRunningException;
import com.sap.sdb.tools.analysis.performance.base.dbaccess.admin.PaDbaResourceMonitorNotAvailableException;
import com.sap.sdb.tools.usermanagement.UM_ConnectionKey;
import com.sap.sdb.tools.usermanagement.UM_DatabaseMaxDB;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_SessionSQL;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetProvider;

/**
 * <h2>Overview</h2> DbResourceMonitor implements an programming interface to the resourcemonitor.
 * <h2>Implements</h2>
 * <ul>
 * <li>{@link IDbResourceMonitor}</li>
 * </ul>
 * 
 */
public class DbResourceMonitor implements IDbResourceMonitor
{
	//The database
	private UM_DatabaseMaxDB mDatabase;

	//The session key
	private UM_ConnectionKey mSqlConKey;

	private static String SELECT_FROM_RESOURCE_MONITOR = "";

	/**
	 * Constructor for DbResourceMonitor.
	 * 
	 * @param database The database.
	 * @param conKey The connection key.
	 */
	public DbResourceMonitor(UM_DatabaseMaxDB database, UM_ConnectionKey conKey) {
		PaDbaLog.getLogger().trace();

		// Both references are kept as given and used again by every executeQuery and execute call
		// to fetch a session, so one instance always works against the same database and key.
		mDatabase = database;
		mSqlConKey = conKey;
	}

	/**
	 * Checks whether the resourcemonitor is active.
	 * 
	 * @return True - On active, false otherwise.
	 * @throws PaDbaDatabaseNotAvailableException
	 */
	public boolean isRunning() throws PaDbaDatabaseNotAvailableException,
			PaDbaResourceMonitorNotAvailableException, PaDbaDatabaseNotRunningException {
		PaDbaLog.getLogger().trace();

		try {
			// Matches the Diagnose Analyze row in state 'on' or 'counting', so a monitor that is
			// counting also counts as running here, while isCounting accepts only 'counting'.
			ResultSet result = executeQuery("select * from db_state where description = 'Diagnose Analyze' and (value = 'on' or value = 'counting')");
			// Only the presence of a row matters; no column is read. The result is the cached copy
			// from executeQuery, so this call works without an open connection.
			if (result.next()) {
				return true;
			}
			return false;
		}
		catch (SQLException e) {
			// SQLException can still come from next() on the cached copy, because executeQuery
			// already converts the failures raised while talking to the database.
			// PaDbaDatabaseNotRunningException from executeQuery is not caught and reaches the
			// caller unchanged.
			PaDbaLog.getLogger().trace(
					"Error accessing resource monitor for database '" + mDatabase.getNodeName()
							+ ":" + mDatabase.getName() + "'.", e);
			throw new PaDbaResourceMonitorNotAvailableException(
					"Error accessing resource monitor for database '" + mDatabase.getNodeName()
							+ ":" + mDatabase.getName() + "'.", e);
		}
		catch (UM_Exception e) {
			PaDbaLog.getLogger().trace(
					"Error getting sql session for database '" + mDatabase.getNodeName() + ":"
							+ mDatabase.getName() + "' from user management.");
			throw new PaDbaResourceMonitorNotAvailableException(
					"Error getting sql session for database '" + mDatabase.getNodeName() + ":"
							+ mDatabase.getName() + "' from user management.", e);
		}
	}

	/**
	 * Checks whether the resourcemonitor is counting.
	 * 
	 * @return True - On counting, false otherwise.
	 * @throws PaDbaDatabaseNotAvailableException
	 */
	public boolean isCounting() throws PaDbaDatabaseNotAvailableException,
			PaDbaResourceMonitorNotAvailableException, PaDbaDatabaseNotRunningException {
		PaDbaLog.getLogger().trace();

		try {
			// Unlike isRunning, a Diagnose Analyze value of 'on' without counting gives no row and
			// so returns false.
			ResultSet result = executeQuery("select value from db_state where description = 'Diagnose Analyze' and value = 'counting'");
			if (result.next()) {
				return true;
			}
			return false;
		}
		catch (SQLException e) {
			PaDbaLog.getLogger().trace(
					"Error accessing resource monitor for database '" + mDatabase.getNodeName()
							+ ":" + mDatabase.getName() + "'.", e);
			throw new PaDbaResourceMonitorNotAvailableException(
					"Error accessing resource monitor for database '" + mDatabase.getNodeName()
							+ ":" + mDatabase.getName() + "'.", e);
		}
		catch (UM_Exception e) {
			PaDbaLog.getLogger().trace(
					"Error getting sql session for database '" + mDatabase.getNodeName() + ":"
							+ mDatabase.getName() + "' from user management.");
			throw new PaDbaResourceMonitorNotAvailableException(
					"Error getting sql session for database '" + mDatabase.getNodeName() + ":"
							+ mDatabase.getName() + "' from user management.", e);
		}
	}

	/**
	 * Resets the resourcemonitor.
	 * 
	 * @throws PaDbaDatabaseNotAvailableException
	 */
	public void reset() throws PaDbaDatabaseNotAvailableException,
			PaDbaResourceMonitorNotAvailableException, PaDbaDatabaseNotRunningException {
		PaDbaLog.getLogger().trace();

		try {
			// Sends the same statement as resetData, so reset and resetData have the same effect;
			// resetCommand clears the command values instead.
			execute("diagnose analyze clear data");
		}
		catch (SQLException e) {
			PaDbaLog.getLogger().trace(
					"Error accessing resource monitor for database '" + mDatabase.getNodeName()
							+ ":" + mDatabase.getName() + "'.", e);
			throw new PaDbaResourceMonitorNotAvailableException(
					"Error accessing resource monitor for database '" + mDatabase.getNodeName()
							+ ":" + mDatabase.getName() + "'.", e);
		}
		catch (UM_Exception e) {
			PaDbaLog.getLogger().trace(
					"Error getting sql session for database '" + mDatabase.getNodeName() + ":"
							+ mDatabase.getName() + "' from user management.");
			throw new PaDbaResourceMonitorNotAvailableException(
					"Error getting sql session for database '" + mDatabase.getNodeName() + ":"
							+ mDatabase.getName() + "' from user management.", e);
		}
	}

	/**
	 * Resets the resourcemonitor command values.
	 * 
	 * @throws PaDbaDatabaseNotAvailableException
	 */
	public void resetCommand() throws PaDbaDatabaseNotAvailableException,
			PaDbaResourceMonitorNotAvailableException, PaDbaDatabaseNotRunningException {
		PaDbaLog.getLogger().trace();

		try {
			// Clears only the command values; the data counters stay as they are, and resetData
			// clears those.
			execute("diagnose analyze clear command");
		}
		catch (SQLException e) {
			PaDbaLog.getLogger().trace(
					"Error accessing resource monitor for database '" + mDatabase.getNodeName()
							+ ":" + mDatabase.getName() + "'.", e);
			throw new PaDbaResourceMonitorNotAvailableException(
					"Error accessing resource monitor for database '" + mDatabase.getNodeName()
							+ ":" + mDatabase.getName() + "'.", e);
		}
		catch (UM_Exception e) {
			PaDbaLog.getLogger().trace(
					"Error getting sql session for database '" + mDatabase.getNodeName() + ":"
							+ mDatabase.getName() + "' from user management.");
			throw new PaDbaResourceMonitorNotAvailableException(
					"Error getting sql session for database '" + mDatabase.getNodeName() + ":"
							+ mDatabase.getName() + "' from user management.", e);
		}
	}

	/**
	 * Resets the resourcemonitor data counter values.
	 * 
	 * @throws PaDbaDatabaseNotAvailableException
	 */
	public void resetData() throws PaDbaDatabaseNotAvailableException,
			PaDbaResourceMonitorNotAvailableException, PaDbaDatabaseNotRunningException {
		PaDbaLog.getLogger().trace();

		try {
			execute("diagnose analyze clear data");
		}
		catch (SQLException e) {
			PaDbaLog.getLogger().trace(
					"Error accessing resource monitor for database '" + mDatabase.getNodeName()
							+ ":" + mDatabase.getName() + "'.", e);
			throw new PaDbaResourceMonitorNotAvailableException(
					"Error accessing resource monitor for database '" + mDatabase.getNodeName()
							+ ":" + mDatabase.getName() + "'.", e);
		}
		catch (UM_Exception e) {
			PaDbaLog.getLogger().trace(
					"Error getting sql session for database '" + mDatabase.getNodeName() + ":"
							+ mDatabase.getName() + "' from user management.");
			throw new PaDbaResourceMonitorNotAvailableException(
					"Error getting sql session for database '" + mDatabase.getNodeName() + ":"
							+ mDatabase.getName() + "' from user management.", e);
		}
	}

	/**
	 * Starts the resourcemonitor.
	 * 
	 * @throws PaDbaDatabaseNotAvailableException
	 */
	public void start() throws PaDbaDatabaseNotAvailableException,
			PaDbaResourceMonitorNotAvailableException, PaDbaDatabaseNotRunningException {
		PaDbaLog.getLogger().trace();

		try {
			// Analyze is switched on before counting; if this statement fails, the count statement
			// is never sent. If only the second fails, the monitor is left on but not counting and
			// the exception still reaches the caller. Each execute call fetches and returns its
			// own session.
			execute("diagnose analyze on");
			execute("diagnose analyze count on");
		}
		catch (SQLException e) {
			PaDbaLog.getLogger().trace(
					"Error accessing resource monitor for database '" + mDatabase.getNodeName()
							+ ":" + mDatabase.getName() + "'.", e);
			throw new PaDbaResourceMonitorNotAvailableException(
					"Error accessing resource monitor for database '" + mDatabase.getNodeName()
							+ ":" + mDatabase.getName() + "'.", e);
		}
		catch (UM_Exception e) {
			PaDbaLog.getLogger().trace(
					"Error getting sql session for database '" + mDatabase.getNodeName() + ":"
							+ mDatabase.getName() + "' from user management.");
			throw new PaDbaResourceMonitorNotAvailableException(
					"Error getting sql session for database '" + mDatabase.getNodeName() + ":"
							+ mDatabase.getName() + "' from user management.", e);
		}
	}

	/**
	 * Stops the resourcemonitor.
	 * 
	 * @throws PaDbaDatabaseNotAvailableException
	 */
	public void stop() throws PaDbaDatabaseNotAvailableException,
			PaDbaResourceMonitorNotAvailableException, PaDbaDatabaseNotRunningException {
		PaDbaLog.getLogger().trace();

		try {
			// Sends only analyze off; no count off statement is sent here, while stopCounting
			// sends count off and leaves analyze as it is.
			execute("diagnose analyze off");
		}
		catch (SQLException e) {
			PaDbaLog.getLogger().trace(
					"Error accessing resource monitor for database '" + mDatabase.getNodeName()
							+ ":" + mDatabase.getName() + "'.", e);
			throw new PaDbaResourceMonitorNotAvailableException(
					"Error accessing resource monitor for database '" + mDatabase.getNodeName()
							+ ":" + mDatabase.getName() + "'.", e);
		}
		catch (UM_Exception e) {
			PaDbaLog.getLogger().trace(
					"Error getting sql session for database '" + mDatabase.getNodeName() + ":"
							+ mDatabase.getName() + "' from user management.");
			throw new PaDbaResourceMonitorNotAvailableException(
					"Error getting sql session for database '" + mDatabase.getNodeName() + ":"
							+ mDatabase.getName() + "' from user management.", e);
		}
	}

	/**
	 * Stops the resourcemonitor counting.
	 * 
	 * @throws PaDbaDatabaseNotAvailableException
	 */
	public void stopCounting() throws PaDbaDatabaseNotAvailableException,
			PaDbaResourceMonitorNotAvailableException, PaDbaDatabaseNotRunningException {
		PaDbaLog.getLogger().trace();

		try {
			// Stops counting alone; the monitor itself is not switched off, so stop is needed for
			// that.
			execute("diagnose analyze count off");
		}
		catch (SQLException e) {
			PaDbaLog.getLogger().trace(
					"Error accessing resource monitor for database '" + mDatabase.getNodeName()
							+ ":" + mDatabase.getName() + "'.", e);
			throw new PaDbaResourceMonitorNotAvailableException(
					"Error accessing resource monitor for database '" + mDatabase.getNodeName()
							+ ":" + mDatabase.getName() + "'.", e);
		}
		catch (UM_Exception e) {
			PaDbaLog.getLogger().trace(
					"Error getting sql session for database '" + mDatabase.getNodeName() + ":"
							+ mDatabase.getName() + "' from user management.");
			throw new PaDbaResourceMonitorNotAvailableException(
					"Error getting sql session for database '" + mDatabase.getNodeName() + ":"
							+ mDatabase.getName() + "' from user management.", e);
		}
	}

	/**
	 * Fetches a session for the stored connection key, checks that both the session and its
	 * connection are present, runs the query, and copies every row into a CachedRowSet before the
	 * statement, the live result set and the connection are released. Callers therefore get a
	 * detached result that never depends on the borrowed connection.
	 */
	protected ResultSet executeQuery(String query) throws SQLException, UM_Exception,
			PaDbaResourceMonitorNotAvailableException, PaDbaDatabaseNotRunningException {
		PaDbaLog.getLogger().trace();

		// Starts as null so the finally block hands a connection back only when getSessionSQL
		// actually returned a session; if getSessionSQL throws, nothing is returned.
		UM_SessionSQL sqlSession = null;
		try {
			sqlSession = mDatabase.getSessionSQL(mSqlConKey);
			// A missing session is reported as the monitor being unavailable instead of failing
			// later with a NullPointerException; the finally block skips putConnection here
			// because sqlSession is null.
			if (sqlSession == null) {
				PaDbaLog.getLogger().trace(
						"Could not connect to database '" + mDatabase.getNodeName() + ":"
								+ mDatabase.getName() + "'.");
				throw new PaDbaResourceMonitorNotAvailableException(
						"Could not connect to database '" + mDatabase.getNodeName() + ":"
								+ mDatabase.getName() + "'.");
			}

			Connection con = sqlSession.getConnection();
			// This throw happens after a session was obtained, so the finally block still hands
			// its connection back.
			if (con == null) {
				PaDbaLog.getLogger().trace(
						"Could not connect to database '" + mDatabase.getNodeName() + ":"
								+ mDatabase.getName() + "'.");
				throw new PaDbaResourceMonitorNotAvailableException(
						"Could not connect to database '" + mDatabase.getNodeName() + ":"
								+ mDatabase.getName() + "'.");
			}
			// Resources close in reverse order, the result set first and then the statement, and
			// both are closed before the finally block returns the connection.
			try (PreparedStatement stmt = con.prepareStatement(query);
					ResultSet rs = stmt.executeQuery()) {
				// The rows are copied before the finally block hands the connection back.
				CachedRowSet result = RowSetProvider.newFactory().createCachedRowSet();
				// populate reads every row into memory at once, so the whole result of the query
				// is held by the returned object.
				result.populate(rs);
				return result;
			}
		}
		catch (SQLException e) {
			// Covers failures while preparing or running the query or while copying rows; the
			// original SQLException is kept as the cause.
			PaDbaLog.getLogger().trace(
					"Error accessing resource monitor for database '" + mDatabase.getNodeName()
							+ ":" + mDatabase.getName() + "'.", e);
			throw new PaDbaResourceMonitorNotAvailableException(
					"Error accessing resource monitor for database '" + mDatabase.getNodeName()
							+ ":" + mDatabase.getName() + "'.", e);
		}
		catch (UM_Exception e) {
			// Error code -813 signals that the database is offline.
			if (e.getSQLException() != null && e.getSQLException().getErrorCode() == -813) {
				PaDbaLog.getLogger().trace(
						"Database '" + mDatabase.getNodeName() + ":" + mDatabase.getName()
								+ "' offline.");
				// The separate exception type lets callers tell an offline database apart from
				// other failures; the public methods do not catch it, so it reaches their callers
				// as thrown here.
				throw new PaDbaDatabaseNotRunningException("Database '" + mDatabase.getNodeName()
						+ ":" + mDatabase.getName() + "' offline.", e);
			}
			else {
				// Any other user management failure, including one that carries no SQLException at
				// all, is reported as the monitor being unavailable.
				PaDbaLog.getLogger().trace(
						"Error getting sql session for database '" + mDatabase.getNodeName() + ":"
								+ mDatabase.getName() + "' from user management.");
				throw new PaDbaResourceMonitorNotAvailableException(
						"Error getting sql session for database '" + mDatabase.getNodeName() + ":"
								+ mDatabase.getName() + "' from user management.", e);
			}
		}
		finally {
			// Runs on success and on every exception path after a session was obtained, so each
			// call that got a session hands its connection back once.
			if (sqlSession != null) {
				sqlSession.putConnection();
			}
		}
	}

	/**
	 * Follows the same session handling, null checks, error mapping and connection return as
	 * executeQuery, but runs a statement whose results are not read; the switch and clear commands
	 * of the public methods go through here.
	 */
	protected void execute(String query) throws SQLException, UM_Exception,
			PaDbaResourceMonitorNotAvailableException, PaDbaDatabaseNotRunningException {
		PaDbaLog.getLogger().trace();

		UM_SessionSQL sqlSession = null;
		try {
			sqlSession = mDatabase.getSessionSQL(mSqlConKey);
			if (sqlSession == null) {
				PaDbaLog.getLogger().trace(
						"Could not connect to database '" + mDatabase.getNodeName() + ":"
								+ mDatabase.getName() + "'.");
				throw new PaDbaResourceMonitorNotAvailableException(
						"Could not connect to database '" + mDatabase.getNodeName() + ":"
								+ mDatabase.getName() + "'.");
			}

			Connection con = sqlSession.getConnection();
			if (con == null) {
				PaDbaLog.getLogger().trace(
						"Could not connect to database '" + mDatabase.getNodeName() + ":"
								+ mDatabase.getName() + "'.");
				throw new PaDbaResourceMonitorNotAvailableException(
						"Could not connect to database '" + mDatabase.getNodeName() + ":"
								+ mDatabase.getName() + "'.");
			}
			// The statement is closed before the finally block hands the connection back; the
			// boolean returned by execute() is not used, so only an exception signals failure.
			try (PreparedStatement stmt = con.prepareStatement(query)) {
				stmt.execute();
			}
		}
		catch (SQLException e) {
			PaDbaLog.getLogger().trace(
					"Error accessing resource monitor for database '" + mDatabase.getNodeName()
							+ ":" + mDatabase.getName() + "'.", e);
			throw new PaDbaResourceMonitorNotAvailableException(
					"Error accessing resource monitor for database '" + mDatabase.getNodeName()
							+ ":" + mDatabase.getName() + "'.", e);
		}
		catch (UM_Exception e) {
			// Error code -813 signals that the database is offline.
			if (e.getSQLException() != null && e.getSQLException().getErrorCode() == -813) {
				PaDbaLog.getLogger().trace(
						"Database '" + mDatabase.getNodeName() + ":" + mDatabase.getName()
								+ "' offline.");
				throw new PaDbaDatabaseNotRunningException("Database '" + mDatabase.getNodeName()
						+ ":" + mDatabase.getName() + "' offline.", e);
			}
			else {
				PaDbaLog.getLogger().trace(
						"Error getting sql session for database '" + mDatabase.getNodeName() + ":"
								+ mDatabase.getName() + "' from user management.");
				throw new PaDbaResourceMonitorNotAvailableException(
						"Error getting sql session for database '" + mDatabase.getNodeName() + ":"
								+ mDatabase.getName() + "' from user management.", e);
			}
		}
		finally {
			// Returns the connection even when the statement failed, so a failed switch or clear
			// command does not keep the connection borrowed.
			if (sqlSession != null) {
				sqlSession.putConnection();
			}
		}
	}
}
