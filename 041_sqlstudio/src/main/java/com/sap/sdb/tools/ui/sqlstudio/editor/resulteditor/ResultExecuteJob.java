/*
 * Runs one JDBC operation on a worker thread while the job's own run method polls it, so the
 * operation can be cancelled through the progress monitor. The job type passed to the constructor
 * picks the operation: row insert, update or delete, finding the last row, moving to a stored row,
 * or executing the SQL. The worker writes its outcome into the inherited status field and may
 * replace the result set and the last-row number, which the getters then expose.
 */
package com.sap.sdb.tools.ui.sqlstudio.editor.resulteditor;

import com.sap.sdb.tools.ui.sqlstudio.Resources;
import com.sap.sdb.tools.ui.sqlstudio.SQLStudioJob;
import com.sap.sdb.tools.ui.sqlstudio.SQLStudioLog;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class ResultExecuteJob extends SQLStudioJob {

	public static final int JOB_TYPE_INSERT = 0;
	public static final int JOB_TYPE_UPDATE = 1;
	public static final int JOB_TYPE_DELETE = 2;
	public static final int JOB_TYPE_EXECUTE = 3;
	public static final int JOB_TYPE_DETERMINE_LAST_ROW = 4;
	public static final int JOB_TYPE_POS_FIRST_BORDER = 5;
	public static final int JOB_TYPE_POS_NEXT_BORDER = 6;

	/**
	 * Set once a cancel has been sent, so the polling loop sends it only once while the monitor
	 * stays cancelled.
	 */
	private boolean m_cancel;
	private String m_sql;
	private Thread m_thread;
	private ResultSet m_result;
	private Statement m_stmt;
	private String m_updateValue;
	/**
	 * Target row for the two positioning job types; it is overwritten with the last row number
	 * when that target is out of range or the last row is being found.
	 */
	private int m_lastResultRow;
	private int m_tableRow;
	private int m_col;
	private ResultContainer m_resultContainer;

	public ResultExecuteJob(final ResultContainer caller, final int jobType, final ResultSet result, final Statement stmt, final String sql, final String updateValue, final int col, final int lastRow, final int tableRow) {
		// sql must not be null; text longer than 100 characters is cut to its first 100 plus "
		// ..." for the job name.
		super(caller, jobType,  "Result Execute Job: " + (sql.length() > 100 ? sql.substring(0,100) + " ..." : sql ) );
		m_sql = sql;
		m_result = result;
		m_updateValue = updateValue;
		m_cancel = false;
		m_lastResultRow = lastRow;
		m_col = col;
		m_tableRow = tableRow;
		m_stmt = stmt;
		m_resultContainer = caller;
	}

	@Override
	public IStatus run(IProgressMonitor monitor) {
		m_thread = new Thread(Resources.getString("ResultExecuteJob.Thread_Name")) { //$NON-NLS-1$
			public void run() {
				try {
					String msg = Resources.getString("Statement_Success"); //$NON-NLS-1$
					// Start time for the elapsed milliseconds added to the success message.
					final long start = System.currentTimeMillis();
					if(getType() == JOB_TYPE_INSERT) {
						m_result.insertRow();
					} else if(getType() == JOB_TYPE_UPDATE) {
						m_result.updateRow();
					} else if (getType() == JOB_TYPE_DELETE) {
						m_result.deleteRow();
					} else if(getType() == JOB_TYPE_DETERMINE_LAST_ROW) {
						// The last row's number gives the row count, e.g. 250 for 250 rows, or 0
						// for an empty result; the cursor then returns to the first row.
						m_result.last();
						m_lastResultRow = m_result.getRow();
						m_result.first();
					} else if (getType() == JOB_TYPE_POS_FIRST_BORDER || getType() == JOB_TYPE_POS_NEXT_BORDER) {
						// absolute returns false past the end, so a target of 500 on 120 rows
						// becomes 120, with the cursor back on the first row.
						if(!m_result.absolute(m_lastResultRow)) { 
							m_result.last();
							m_lastResultRow = m_result.getRow();
							m_result.first();
						}
					} else if (getType() == JOB_TYPE_EXECUTE) {  //we have to execute
						msg = makeOKStatus(m_sql);
						if(SQLStudioLog.getLogger().isTrace()) {
							SQLStudioLog.getLogger().trace("ResultExecuteJob:" + m_sql); //$NON-NLS-1$
						}
						boolean ret = false;
						// A prepared statement already holds its SQL; other statements are given
						// m_sql.
						if(m_stmt instanceof PreparedStatement) {
							ret = ((PreparedStatement)m_stmt).execute();
						} else {
							ret = m_stmt.execute(m_sql);
						}
						// True means the first result is a result set; a fetch size of 1 asks the
						// driver for one row per round trip.
						if(ret) { //if we have a result
							m_result = m_stmt.getResultSet();
							m_result.setFetchSize(1);
						} else {
							// No result set is an error except for callable statements. Returning
							// here skips the timing message and keeps the error status.
							if(!(m_stmt instanceof CallableStatement)) {
								Exception ex = new Exception(Resources.getString("Error_No_ResultSet")); //$NON-NLS-1$
								m_iStatus = new Status(m_iStatus.getSeverity(), m_iStatus.getPlugin(), m_iStatus.getCode(),
										ex.toString(), ex);
								return;
							}
						}
					} else {
						// Unknown job types leave the status unchanged.
						return;
					}
					final long end = System.currentTimeMillis();
					msg = msg + Resources.getString("In") + String.valueOf(end - start) + Resources.getString("Milli_Second"); //$NON-NLS-1$
					m_iStatus = new Status(m_iStatus.getSeverity(), m_iStatus.getPlugin(), m_iStatus.getCode(), msg, null);
				}
				catch (SQLException ex) {
					// The inherited helper turns the SQL error and text into the job status.
					buildErrorStatus(ex, m_sql);
				}
			}
		};

		// As a daemon, the worker cannot keep the JVM alive if the job is abandoned.
		m_thread.setPriority(Thread.MIN_PRIORITY);
		m_thread.setDaemon(true);
		m_thread.start();
		long sleep = (long)1;
		try {
			// Polls about every millisecond and reports one unit of work per pass until the worker
			// ends.
			while (m_thread.isAlive()) {
				if (monitor.isCanceled() && !m_cancel) {
					try {
						// Cancels through the result's own statement if there is one. If cancel
						// fails, the error status is returned at once while the worker may still
						// be running.
						if (m_result != null) { //if we still have a result cancel it
							m_result.getStatement().cancel();
						} else if (m_stmt != null) {
							m_stmt.cancel();
						}
						m_cancel = true;
					} catch (SQLException ex) {
						return new Status(m_iStatus.getSeverity(), m_iStatus.getPlugin(), m_iStatus.getCode(), ex.toString(),
								ex);
					}
				}
				monitor.subTask("Executing:" + m_sql); //$NON-NLS-1$
				try {
					Thread.sleep(sleep);
				} catch (InterruptedException e) {
					// Clears the interrupt flag so polling goes on.
					Thread.interrupted();
				}
				monitor.worked(1);
			}
		} catch(Exception ex) {
			m_resultContainer.logConsoleError(Resources.getString("ErrorText_Job_Execute")); //$NON-NLS-1$
			SQLStudioLog.getLogger().error(Resources.getString("ErrorText_Job_Execute"), ex); //$NON-NLS-1$
    	} finally {
    		monitor.done();
    	}

		// The worker has ended here, so this is its final status.
		return m_iStatus;
	}

	public String getSQL() {
		return m_sql;
	}

	public String getUpdateValue() {
		return m_updateValue;
	}
	
	public int getTableRow() {
		return m_tableRow;
	}

	public int getLastResultRow() {
		return m_lastResultRow;
	}

	public int getCol() {
		return m_col;
	}

	public ResultSet getResultSet() {
		return m_result;
	}

}
