/*
 * Eclipse job that runs one SQL text in a daemon worker thread while the job thread polls for
 * cancellation. The worker either executes the statement or, with no statement, commits or rolls
 * back the connection. It builds a status message with the elapsed time and then an affected-row
 * count or a no-result note. The job thread cancels the statement once if the monitor is
 * cancelled, and returns m_iStatus once the worker ends. A produced result set stays open in
 * m_result until closeResult.
 */
package com.sap.sdb.tools.ui.sqlstudio.editor;

import com.sap.sdb.tools.ui.sqlstudio.ISQLStudioLogger;
import com.sap.sdb.tools.ui.sqlstudio.Resources;
import com.sap.sdb.tools.ui.sqlstudio.SQLStudioJob;
import com.sap.sdb.tools.ui.sqlstudio.SQLStudioLog;
import com.sap.sdb.tools.ui.sqlstudio.SQLStudioUIPlugin;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class SQLExecuteJob extends SQLStudioJob {

	private boolean m_cancel;

	private Statement m_stmt;

	private String m_sql;

	private Thread m_thread;

	private Connection m_connection;

	private ResultSet m_result;

	private ISQLStudioLogger m_logger;

	public SQLExecuteJob(ISQLStudioLogger logger, int jobType,
			Connection connection, Statement stmt, String sql) {
		// A 150-character statement is named by its first 100 characters followed by " ...".
		super(logger, jobType, "Executing: " //$NON-NLS-1$
				+ (sql.length() > 100 ? sql.substring(0, 100) + " ..." : sql)); //$NON-NLS-1$
		m_stmt = stmt;
		m_connection = connection;
		m_sql = sql;
		m_cancel = false;
		m_logger = logger;
		m_result = null;
	}

	public IStatus run(final IProgressMonitor monitor) {
		m_thread = new Thread(Resources.getString("ExecuteJob.Thread_Name")) { //$NON-NLS-1$
			public void run() {
				try {

					String msg = makeOKStatus(m_sql);
					if (m_stmt != null) {
						if (SQLStudioLog.getLogger().isTrace()) {
							SQLStudioLog.getLogger().trace("SQLExecuteJob:" + m_sql); //$NON-NLS-1$
						}
						long start = System.currentTimeMillis();

						boolean ret = false;
						// A prepared statement already holds its SQL, so only a plain statement is
						// given m_sql.
						if (m_stmt instanceof PreparedStatement)
							ret = ((PreparedStatement) m_stmt).execute();
						else
							ret = m_stmt.execute(m_sql);
						long end = System.currentTimeMillis();

						msg = msg + Resources.getString("In") //$NON-NLS-1$
								+ String.valueOf(end - start)
								+ Resources.getString("Milli_Second"); //$NON-NLS-1$

						if (ret) {
							m_result = m_stmt.getResultSet();
							m_result.setFetchSize(1);

							// Emptiness is checked only on scrollable result sets, and for MaxDB
							// also only on read-only ones; an empty one is closed and m_result
							// becomes null.
							if (SQLStudioUIPlugin.isMaxDBConnection(m_connection)) {
								if (m_result.getConcurrency() == ResultSet.CONCUR_READ_ONLY
										&& m_result.getType() != ResultSet.TYPE_FORWARD_ONLY
										&& !m_result.next()) {
									msg = msg + Resources.getString("ExecuteJob.No_Result"); //$NON-NLS-1$
									closeResult();
								}
							} else {
								if (m_result.getType() != ResultSet.TYPE_FORWARD_ONLY
										&& !m_result.next()) {
									msg = msg + Resources.getString("ExecuteJob.No_Result"); //$NON-NLS-1$
									closeResult();
								}
							}
						} else {
							// An update count of -1 means there is no count, so no row message is
							// added.
							if (m_stmt.getUpdateCount() > -1) {
								msg = msg + Resources.getString("ExecuteJob.Affected_Rows") //$NON-NLS-1$
										+ m_stmt.getUpdateCount();
							}
						}

					} else {
						// no statement: COMMIT or ROLLBACK
						doForCommitWorkJob();
					}

					m_iStatus = new Status(m_iStatus.getSeverity(), m_iStatus
							.getPlugin(), m_iStatus.getCode(), msg, null);
				} catch (SQLException ex) {
					// SQL errors, including the one doForCommitWorkJob throws for text that is
					// neither COMMIT nor ROLLBACK, become the error status; other exceptions are
					// only logged and leave m_iStatus unchanged.
					buildErrorStatus(ex, m_sql);
				} catch (Exception ex) {
					m_logger.logConsoleError(Resources.getString("ErrorText_Job_Execute")); //$NON-NLS-1$
					SQLStudioLog.getLogger().error(
							Resources.getString("ErrorText_Job_Execute"), ex); //$NON-NLS-1$
				}

			}

		};
		m_thread.setPriority(Thread.MIN_PRIORITY);

		m_thread.setDaemon(true);
		m_thread.start();

		long sleep = 1;
		try {
			while (m_thread.isAlive()) {
				// m_cancel limits cancel to one call. If cancel fails, the job returns the
				// exception text at once while the worker may still run.
				if (monitor.isCanceled() && !m_cancel) {
					if (m_stmt != null) {
						try {
							m_stmt.cancel();
							m_cancel = true;
						} catch (SQLException ex) {
							return new Status(m_iStatus.getSeverity(),
									m_iStatus.getPlugin(), m_iStatus.getCode(),
									ex.toString(), ex);
						}

					}
				}
				monitor.subTask("Executing:" + m_sql); //$NON-NLS-1$
				try {
					// Polls about every millisecond; an interruption does not end the polling.
					Thread.sleep(1);
				} catch (InterruptedException e) {
					Thread.interrupted();
				}
				monitor.worked(1);
			}
		} catch (Exception ex) {
			m_logger.logConsoleError(Resources.getString("ErrorText_Job_Execute")); //$NON-NLS-1$
			SQLStudioLog.getLogger().error(
					Resources.getString("ErrorText_Job_Execute"), ex); //$NON-NLS-1$
		} finally {
			monitor.done();
		}
		// Read after the worker ended, so it holds the status the worker thread built.
		return m_iStatus;
	}

	public ResultSet getJDBCResult() {
		return m_result;
	}

	public String getSQL() {
		return m_sql;
	}

	public void closeResult() throws SQLException {
		if (m_result != null) {
			m_result.close();
			m_result = null;
		}
	}

	private void doForCommitWorkJob() throws Exception {

		if (SQLExecuteFormEditor.checkForCommitRollback(m_sql, "COMMIT") != null) { //$NON-NLS-1$
			m_connection.commit();
		} else if (SQLExecuteFormEditor.checkForCommitRollback(m_sql,
				"ROLLBACK") != null) //$NON-NLS-1$
		{
			m_connection.rollback();
		} else {
			throw new SQLException(m_sql);
		}

	}

	public CallableStatement getDBProcStatement() {
		if (m_stmt instanceof CallableStatement)
			return (CallableStatement) m_stmt;
		else
			return null;
	}

	public boolean getCanceled() {
		return m_cancel;
	}

}
