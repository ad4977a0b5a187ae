package com.sap.sdb.syncMan.capture;

import com.sap.sdb.syncMan.util.ConnectionPool;
import com.sap.sdb.syncMan.util.DebugOutput;
import com.sap.sdb.syncMan.util.TableName;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedList;

/**
 * Capture handler that performs the initial copy of the selected tables or only initializes
 * their row versions.
 */
class CaptureCopyHandler extends CaptureHandler {
	
	/**
	 * true means only row versions are initialized. No receiver is set and the JMS transaction is
	 * never finished.
	 */
	private boolean m_initRowVersOnly;
	/**
	 * -1 when only row versions are initialized.
	 */
	private long m_singleReceiverID;
	private LinkedList m_tableList;						// tables to handle
	private String m_actionMsg;
	
	private static final String HANDLER_NAME = "CaptureCopyHandler";	
	
	/**
	 * Creates a copy handler that performs the initial copy for the given single receiver.
	 * 
	 * @param singleReceiverID ID of the receiver of the initial copy
	 * @param masterUnits array of master unit names
	 * @param maxTableHandlers maximum number of table handlers
	 */

	CaptureCopyHandler(long singleReceiverID, String[] masterUnits, int maxTableHandlers) {
		super(HANDLER_NAME, maxTableHandlers, masterUnits);
		m_initRowVersOnly = false;
		m_actionMsg = "initial copy";
		m_tableList = new LinkedList();
		m_singleReceiverID = singleReceiverID;
		
	}

	/**
	 * Creates a copy handler that only initializes the row versions of the selected tables;
	 * no messages are sent.
	 * 
	 * @param masterUnits array of master unit names
	 * @param maxTableHandlers maximum number of table handlers
	 */

	CaptureCopyHandler(String[] masterUnits, int maxTableHandlers) {
		super(HANDLER_NAME, maxTableHandlers, masterUnits);
		m_initRowVersOnly = true;
		m_actionMsg = "init row versions";
		m_tableList = new LinkedList();
		m_singleReceiverID = -1L;
	}

	/**
	 * Selects the tables to handle and runs the table handlers on them.
	 * @throws Exception if the handling fails, is interrupted or leaves unfinished tables
	 */

	private void copyTables() throws Exception {
		try {
			Connection con = ConnectionPool.getConnection();
			try {
				selectTables(con);
				// The selection is committed before the stop check, so an early return leaves no
				// open transaction.
				con.commit();
				if (super.isStopWanted()) {
					// A stop returns without error and without checking handler results. doWork's
					// finally block still signals that the handler finished.
					return;		// stop requested
				}
				super.setCustomMsg(m_actionMsg);
				super.setNumberOfCaptureTables(m_tableList.size());
				super.triggerAndWaitForTableHandlers(con, m_tableList.iterator());
				con.commit();
			} finally {
				// The connection goes back to the pool on every path, including the early return
				// and exceptions.
				ConnectionPool.freeConnection(con);
			}
			if (!m_initRowVersOnly) {
				// This runs before the handler exception check, so the JMS transaction is finished
				// even when a table handler failed.
				super.finishJMSTransaction();
			}	// end if (!m_initRowVersOnly)
			super.checkTableHandleException();
			int unfinishedTables = super.getUnfinishedTables();
			if (unfinishedTables > 0) {
				throw new Exception(
						m_actionMsg + " incomplete (" + unfinishedTables + " tables left)");
			}	// end if (unfinishedTables > 0)
		} catch (InterruptedException ex) {
			// The handler exception check runs before the generic interrupt exception is thrown,
			// so a handler failure it reports takes precedence.
			super.checkTableHandleException();
			throw new Exception(m_actionMsg+  " terminated by InterruptedException");
		}	// end try ... catch (InterruptedException)
	}

	/**
	 * This is the internal main method executed by this handler.
	 */

	public void doWork() throws Exception {
		long startTime = System.currentTimeMillis();
		Exception ownException = null;
		reset();
		try {
			copyTables();
		} catch (Exception ex) {
			ownException = ex;
			// The exception is rethrown unchanged. ownException only selects the log line below.
			throw ex;
		} finally {
			if (DebugOutput.isVerboseCapture() || DebugOutput.isVerbose()) {
				if (ownException != null) {
					DebugOutput.println(m_actionMsg + " terminated: " + ownException.toString());
				} else {
					long duration = System.currentTimeMillis() - startTime;
					// Example: 125007 ms gives 2 min, 5 s and 7 ms, printed as "2:05.007".
					long durationMin = duration / 60000L;
					long durationSec = duration / 1000L % 60L;
					long durationMSec = duration % 1000L;
					String durationPrefix = (durationSec<10L)
							? durationMin + ":0" + durationSec
							: durationMin + ":" + durationSec;
					String durationMsg = (durationMSec<10L)
							? durationPrefix + ".00" + durationMSec
							: (durationMSec<100L)
							? durationPrefix + ".0" + durationMSec
							: durationPrefix + "." + durationMSec;
					String msgPrefix = m_actionMsg + " finished (" + durationMsg
							+ "  " + super.getCreatedVersionCount() + " row versions inserted";
					if (m_initRowVersOnly) {
						DebugOutput.println(
								msgPrefix + ")");
					} else {
						DebugOutput.println(
								msgPrefix + ";  " + super.getMsgSentCount() + " messages sent)");
					}	// end if (m_initRowVersOnly) ... else
				}	// end if (ownException != null) ... else
			}	// end if (DebugOutput.isVerboseCapture() || DebugOutput.isVerbose())
			// This runs after success, failure and stop alike, so the manager is always notified
			// and the handler is marked finished.
			CaptureManager.signalCaptureHandlerFinished();
			super.setFinished();
		}	// end try ... catch ... finally
	}

	String getCurrentTransID() {
		return null;
	}
	
	long getSingleRecieverID() {
		return m_singleReceiverID;
	}	

	boolean isInitRowVersOnly() {
		return m_initRowVersOnly;
	}		

	/**
	 * This method selects the list of tables to be handled by this capture handler.
	 * @param con the database connection
	 * @throws SQLException in case of any database error
	 */

	void selectTables(Connection con) throws SQLException {
		super.setCustomMsg("select tables");
		CapturePrepStmtCache prepStmtCache = super.getPrepStmtCache();
		// Cached statement 1 must return TABLE_SCHEMA and TABLE_NAME columns. Each row is appended
		// to m_tableList.
		PreparedStatement prepStmt = prepStmtCache.getPrepStmt(con, 1);
		ResultSet result = prepStmt.executeQuery();
		while (result.next()) {
			TableName tabname = new TableName(
					result.getString("TABLE_SCHEMA"),
					result.getString("TABLE_NAME"));
			m_tableList.add(tabname);
		}	// end while (result.next())
		result.close();
	}
	
}
