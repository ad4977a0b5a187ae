package com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks.internal;

import com.sap.sdb.tools.analysis.performance.model.sql.PaMdlSqlLog;
import com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks.ICumulativeSqlStatement;
import com.sap.sdb.tools.analysis.performance.model.sql.monitoring.internal.MonitoringController;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.usermanagement.UM_ConnectionKey;
import com.sap.sdb.tools.usermanagement.UM_DatabaseMaxDB;

/**
 * This class is needed to be able to populate the table of candidates(see
 * bottleneck.CumulativeStatementTable) data needed in this table.<br>
 * Clients should not need to modify or otherwise change this class.<br>
 */

public class CumulativeSqlStatement implements ICumulativeSqlStatement {

	/**
	 * The three handles are kept only so that getCompleteStatement can reach the
	 * MonitoringController instance for this database and connection.
	 */
	private UM_DatabaseMaxDB mDatabase;
	private UM_ConnectionKey mConKey;
	private IDM_Database mDmDatabase;
	// The shortened string returned by the database
	protected String mShortenedStatementString;
	// The command id (text)
	protected String mCommandID;
	// The command id (byte array)
	protected byte[] mCommandIDBytes; // Warning: Byte array is sensitive to
	// equals and hashcode!
	// Statement couters
	protected int mCallCount;
	protected int mRowsRead;
	protected int mRowsQualified;
	protected int mVirtualReads;
	protected int mPhysicalIo;
	protected int mRowsFetched;
	/**
	 * Total runtime over all calls, not a per-call value. getAverageRuntime divides it by
	 * mCallCount.
	 */
	protected double mRuntime;
	protected double mMinRuntime;
	protected double mMaxRuntime;
	protected int mVWaits;
	protected int mVSuspends;
	// Connection data
	protected String mJob; // job
	protected int mLine; // line number, e.g. 2
	/**
	 * This is the value stored through setSelectivity. It is separate from
	 * getCumulatedSelectivity, which computes its figure from the row counters.
	 */
	protected double mSelectivity;

	/**
	 * Constructor
	 * 
	 * @param dmDatabase
	 *            DM-Database for performing DM-commands
	 * @param database
	 *            MaxDB-Database for retrieving this database's performance
	 *            monitoring data from
	 * @param conKey
	 *            Connection key (handle on the MaxDB-Database opened for
	 *            performing DM-commands)
	 */
	public CumulativeSqlStatement(IDM_Database dmDatabase,
			UM_DatabaseMaxDB database, UM_ConnectionKey conKey) {
		PaMdlSqlLog.getLogger().trace();
		mDatabase = database;
		mConKey = conKey;
		mDmDatabase = dmDatabase;
	}

	/**
	 * @see com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks.ICumulativeSqlStatement#getAverageRuntime()
	 */
	public double getAverageRuntime() {
		PaMdlSqlLog.getLogger().trace();
		// A call count of zero returns -1 so there is no division by zero, which means callers
		// must treat a negative value as "no data". Example: 500 ms total over 4 calls gives
		// 125.0.
		if (mCallCount != 0) {
			return mRuntime / (double) mCallCount;
		}
		return -1;
	}

	/**
	 * @see com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks.ICumulativeSqlStatement#getCallCount()
	 */
	public int getCallCount() {
		PaMdlSqlLog.getLogger().trace();
		return mCallCount;
	}

	/**
	 * @see com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks.ICumulativeSqlStatement#getCommandID()
	 */
	public String getCommandID() {
		PaMdlSqlLog.getLogger().trace();
		return mCommandID;
	}

	/**
	 * @see com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks.ICumulativeSqlStatement#getCommandIDBytes()
	 */
	public byte[] getCommandIDBytes() {
		PaMdlSqlLog.getLogger().trace();
		// This returns the stored array itself, not a copy. Any change a caller makes to it also
		// changes this object.
		return mCommandIDBytes;
	}

	/**
	 * @see com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks.ICumulativeSqlStatement#getCompleteStatement()
	 */
	public String getCompleteStatement() {
		PaMdlSqlLog.getLogger().trace();
		try {
			// The complete statement is fetched from the database on every call. It is not cached
			// in this object.
			return MonitoringController.getInstance(mDmDatabase, mDatabase,
					mConKey).getBottleneckCandidateCompleteStatement(this);
		} catch (Exception e) {
			// Any failure becomes a message string instead of an exception. Callers therefore get
			// text in place of the statement and cannot tell the two apart by type.
			return "Could not retrieve complete Statement. Internal error ocurred. Refer to Event Log Viewer for details.";
		}
	}

	/**
	 * @see com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks.ICumulativeSqlStatement#getJob()
	 */
	public String getJob() {
		PaMdlSqlLog.getLogger().trace();
		return mJob;
	}

	/**
	 * @see com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks.ICumulativeSqlStatement#getLine()
	 */
	public int getLine() {
		PaMdlSqlLog.getLogger().trace();
		return mLine;
	}

	/**
	 * @see com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks.ICumulativeSqlStatement#getMaxRuntime()
	 */
	public double getMaxRuntime() {
		PaMdlSqlLog.getLogger().trace();
		return mMaxRuntime;
	}

	/**
	 * @see com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks.ICumulativeSqlStatement#getMinRuntime()
	 */
	public double getMinRuntime() {
		PaMdlSqlLog.getLogger().trace();
		return mMinRuntime;
	}

	/**
	 * @see com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks.ICumulativeSqlStatement#getPageAccessPerExecution()
	 */
	public double getPageAccessPerExecution() {
		PaMdlSqlLog.getLogger().trace();
		if (mCallCount != 0) {
			// Page accesses are virtual reads plus physical I/O, divided by the call count and
			// returned as a fraction. Example: 90 + 10 over 4 calls gives 25.0. Zero calls gives
			// -1.
			return (mVirtualReads + mPhysicalIo) / (double) mCallCount;
		}
		return -1;
	}

	/**
	 * @see com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks.ICumulativeSqlStatement#getPageAccessPerQualifiedRow()
	 */
	public double getPageAccessPerQualifiedRow() {
		PaMdlSqlLog.getLogger().trace();
		if (mRowsQualified != 0) {
			// Same page-access sum, but per qualified row. It returns -1 when no row qualified.
			return (mVirtualReads + mPhysicalIo) / (double) mRowsQualified;
		}
		return -1;
	}

	/**
	 * @see com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks.ICumulativeSqlStatement#getPageAccesses()
	 */
	public int getPageAccesses() {
		PaMdlSqlLog.getLogger().trace();
		return mVirtualReads + mPhysicalIo;
	}

	/**
	 * @see com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks.ICumulativeSqlStatement#getPhysicalIo()
	 */
	public int getPhysicalIo() {
		PaMdlSqlLog.getLogger().trace();
		return mPhysicalIo;
	}

	/**
	 * @see com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks.ICumulativeSqlStatement#getQualifiedRowsPerExecution()
	 */
	public double getQualifiedRowsPerExecution() {
		PaMdlSqlLog.getLogger().trace();
		if (mCallCount != 0) {
			// The int count is cast to double before dividing so the fraction is kept. Example: 7
			// rows over 2 calls gives 3.5, not 3.
			return (double) mRowsQualified / (double) mCallCount;
		}
		return -1;
	}

	/**
	 * @see com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks.ICumulativeSqlStatement#getRowsFetched()
	 */
	public int getRowsFetched() {
		PaMdlSqlLog.getLogger().trace();
		return mRowsFetched;
	}

	/**
	 * @see com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks.ICumulativeSqlStatement#getRowsQualified()
	 */
	public int getRowsQualified() {
		PaMdlSqlLog.getLogger().trace();
		return mRowsQualified;
	}

	/**
	 * @see com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks.ICumulativeSqlStatement#getRowsRead()
	 */
	public int getRowsRead() {
		PaMdlSqlLog.getLogger().trace();
		return mRowsRead;
	}

	/**
	 * @see com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks.ICumulativeSqlStatement#getRuntime()
	 */
	public double getRuntime() {
		PaMdlSqlLog.getLogger().trace();
		return mRuntime;
	}

	/**
	 * @see com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks.ICumulativeSqlStatement#getCumulatedSelectivity()
	 */
	public double getCumulatedSelectivity() {
		PaMdlSqlLog.getLogger().trace();
		// The result is a percentage of rows read that qualified. Example: 25 of 200 gives 12.5.
		// Zero rows read returns 0, unlike the -1 used by the per-call ratios.
		if (mRowsRead != 0) {
			return ((double) mRowsQualified / (double) mRowsRead) * 100F;
		}
		return 0;
	}

	/**
	 * @see com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks.ICumulativeSqlStatement#getSelectivity()
	 */
	public double getSelectivity() {
		PaMdlSqlLog.getLogger().trace();
		// This returns the stored value unchanged. Nothing here computes it.
		return mSelectivity;
	}

	/**
	 * @see com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks.ICumulativeSqlStatement#getShortenedStatement()
	 */
	public String getShortenedStatement() {
		PaMdlSqlLog.getLogger().trace();
		return mShortenedStatementString;
	}

	/**
	 * @see com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks.ICumulativeSqlStatement#getVSuspends()
	 */
	public int getVSuspends() {
		PaMdlSqlLog.getLogger().trace();
		return mVSuspends;
	}

	/**
	 * @see com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks.ICumulativeSqlStatement#getVWaits()
	 */
	public int getVWaits() {
		PaMdlSqlLog.getLogger().trace();
		return mVWaits;
	}

	/**
	 * @see com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks.ICumulativeSqlStatement#getVirtualReads()
	 */
	public int getVirtualReads() {
		PaMdlSqlLog.getLogger().trace();
		return mVirtualReads;
	}

	/**
	 * Set the call count.
	 * 
	 * @param callCount
	 */
	public void setCallCount(int callCount) {
		PaMdlSqlLog.getLogger().trace();
		mCallCount = callCount;
	}

	/**
	 * Set the command id
	 * 
	 * @param commandID
	 *            Command id as string
	 */
	public void setCommandID(String commandID) {
		PaMdlSqlLog.getLogger().trace();
		mCommandID = commandID;
	}

	/**
	 * Set the command id
	 * 
	 * @param commandID
	 *            Command id as byte array
	 */
	public void setCommandIDBytes(byte[] commandID) {
		PaMdlSqlLog.getLogger().trace();
		// Only the reference is stored, so later changes to the caller's array show up here.
		mCommandIDBytes = commandID;
	}

	/**
	 * Set the job information
	 * 
	 * @param job
	 *            Job
	 */
	public void setJob(String job) {
		PaMdlSqlLog.getLogger().trace();
		mJob = job;
	}

	/**
	 * Set the line information
	 * 
	 * @param line
	 *            Line, e.g. 2
	 */
	public void setLine(int line) {
		PaMdlSqlLog.getLogger().trace();
		mLine = line;
	}

	/**
	 * Set the maximum runtime for this statement.
	 * 
	 * @param maxRuntime
	 *            Maximum runtime (in ms)
	 */
	public void setMaxRuntime(double maxRuntime) {
		PaMdlSqlLog.getLogger().trace();
		mMaxRuntime = maxRuntime;
	}

	/**
	 * Set the minimum runtime for this statement.
	 * 
	 * @param minRuntime
	 *            Minimum runtime (in ms)
	 */
	public void setMinRuntime(double minRuntime) {
		PaMdlSqlLog.getLogger().trace();
		mMinRuntime = minRuntime;
	}

	/**
	 * Set the physical i/o count.
	 * 
	 * @param physicalIo
	 *            Physical i/o count
	 */
	public void setPhysicalIo(int physicalIo) {
		PaMdlSqlLog.getLogger().trace();
		mPhysicalIo = physicalIo;
	}

	/**
	 * Set the rows fetched count.
	 * 
	 * @param rowsFetched
	 *            Row fetched count
	 */
	public void setRowsFetched(int rowsFetched) {
		PaMdlSqlLog.getLogger().trace();
		mRowsFetched = rowsFetched;
	}

	/**
	 * Set the rows qualified count.
	 * 
	 * @param rowsQualified
	 *            Rows qualified count
	 */
	public void setRowsQualified(int rowsQualified) {
		PaMdlSqlLog.getLogger().trace();
		mRowsQualified = rowsQualified;
	}

	/**
	 * Set the rows read count.
	 * 
	 * @param rowsRead
	 *            Rows read count
	 */
	public void setRowsRead(int rowsRead) {
		PaMdlSqlLog.getLogger().trace();
		mRowsRead = rowsRead;
	}

	/**
	 * Set the overall runtime.
	 * 
	 * @param runtime
	 *            Runtime in milliseconds
	 */
	public void setRuntime(double runtime) {
		PaMdlSqlLog.getLogger().trace();
		mRuntime = runtime;
	}

	/**
	 * Set the selectivity.
	 * 
	 * @param selectivity
	 *            Selectivity in %.
	 */
	public void setSelectivity(double selectivity) {
		PaMdlSqlLog.getLogger().trace();
		mSelectivity = selectivity;
	}

	/**
	 * Set the shortened statement string.
	 * 
	 * @param shortenedStatementString
	 *            Shortened Statement as String
	 */
	public void setShortenedStatementString(String shortenedStatementString) {
		PaMdlSqlLog.getLogger().trace();
		mShortenedStatementString = shortenedStatementString;
	}

	/**
	 * Set virtual reads.
	 * 
	 * @param virtualReads
	 *            Virtual reads count
	 */
	public void setVirtualReads(int virtualReads) {
		PaMdlSqlLog.getLogger().trace();
		mVirtualReads = virtualReads;
	}

	/**
	 * @param suspends
	 *            VSuspend count for the single statements belonging to this
	 *            command ID
	 */
	public void setVSuspends(int suspends) {
		PaMdlSqlLog.getLogger().trace();
		mVSuspends = suspends;
	}

	/**
	 * @param waits
	 *            VWait count for the single statements belonging to this
	 *            command ID
	 */
	public void setVWaits(int waits) {
		PaMdlSqlLog.getLogger().trace();
		mVWaits = waits;
	}
}
