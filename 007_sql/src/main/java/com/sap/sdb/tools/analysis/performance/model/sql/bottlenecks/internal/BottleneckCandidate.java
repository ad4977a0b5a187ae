package com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks.internal;

import com.sap.sdb.tools.analysis.performance.model.sql.PaMdlSqlLog;
import com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks.IBottleneckCandidate;

/**
 * Used instances contain the bottleneck data specific for a single SQL statement.
 */
public class BottleneckCandidate implements IBottleneckCandidate
{
	/*********
	 * ATTRIBUTES
	 *********/
	
	/**
	 * contains the shortened statement string for a statement event.
	 */
	protected String mShortenedStatementString;
	
	/**
	 * contains the command id for a statement event.
	 */
	protected String mCommandID;
	
	/**
	 * contains the number of executions for a statement event.
	 */
	protected int mCallCount;
	
	/**
	 * contains the rows read for a statement event.
	 */
	protected int mRowsRead;
	
	/**
	 * contains the rows qualified for a statement event.
	 */
	protected int mRowsQualified;
	
	/**
	 * contains the virtual reads for a statement event.
	 */
	protected int mVirtualReads;
	
	/**
	 * contains the physical I/O for a statement event.
	 */
	protected int mPhysicalIo;
	
	/**
	 * contains the rows fecthed for a statement event.
	 */
	protected int mRowsFetched;

	/**
	 * contains the run time for a statement event.
	 */
	protected double mRuntime;
	
	/**
	 * contains the minimal run time for a single statement in statement events.
	 */
	protected double mMinRuntime;
	
	/**
	 * contains the maximal run time for a single statement in statement events.
	 */
	protected double mMaxRuntime;
	
	/**
	 * contains the V Waits for a statement event.
	 */
	protected int mVWaits;
	
	/**
	 * contains the V Suspends for a statement event.
	 */
	protected int mVSuspends;
	
	/**
	 * contains the job for a statement event.
	 */
	protected String mJob;
	
	/**
	 * contains the line for a statement event.
	 */
	protected int mLine;
	
	/*********
	 * CONSTRUCTORS
	 *********/

	/**
	 * Constructor creates a BottleneckCandidate instance.
	 */
	public BottleneckCandidate()
	{
		// All counters start at 0, so every ratio getter returns -1 until the matching setter has
		// supplied a non-zero divisor.
		PaMdlSqlLog.getLogger().trace();
	}
	
	/*********
	 * PUBLIC INSTANCE METHODS
	 *********/

	/* (non-Javadoc)
	 * @see com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks.ICumulativeSqlStatement#getAverageRuntime()
	 */	
	public double getAverageRuntime() 
	{
		PaMdlSqlLog.getLogger().trace();
		// Average runtime is total runtime over executions, e.g. runtime 12.0 over 4 calls gives
		// 3.0.
		if (mCallCount != 0)
		{
			return mRuntime / mCallCount;
		}
		else
		{
			// -1 marks "not computable" when there were no executions. Double division by zero
			// would give Infinity or NaN, so callers test for -1 instead.
			return -1;
		}
		
	}

	/* (non-Javadoc)
	 * @see com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks.ICumulativeSqlStatement#getCallCount()
	 */
	public int getCallCount() 
	{
		PaMdlSqlLog.getLogger().trace();
		return mCallCount;
	}
	
	/* (non-Javadoc)
	 * @see com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks.ICumulativeSqlStatement#getCommandID()
	 */
	public String getCommandID() 
	{
		PaMdlSqlLog.getLogger().trace();
		return mCommandID;
	}

	/* (non-Javadoc)
	 * @see com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks.ICumulativeSqlStatement#getCompleteStatement()
	 */
	public String getCompleteStatement()
	{
		PaMdlSqlLog.getLogger().trace();
		// This class keeps no complete statement text, so it always returns null here. Callers
		// must handle null.
		return null;
	}

	/* (non-Javadoc)
	 * @see com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks.ICumulativeSqlStatement#getJob()
	 */	
	public String getJob() 
	{
		PaMdlSqlLog.getLogger().trace();
		return mJob;
	}

	/* (non-Javadoc)
	 * @see com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks.ICumulativeSqlStatement#getLine()
	 */	
	public int getLine() 
	{
		PaMdlSqlLog.getLogger().trace();
		return mLine;
	}

	/* (non-Javadoc)
	 * @see com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks.ICumulativeSqlStatement#getMaxRuntime()
	 */	
	public double getMaxRuntime() 
	{
		PaMdlSqlLog.getLogger().trace();
		return mMaxRuntime;
	}

	/* (non-Javadoc)
	 * @see com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks.ICumulativeSqlStatement#getMinRuntime()
	 */	
	public double getMinRuntime()
	{
		PaMdlSqlLog.getLogger().trace();
		return mMinRuntime;
	}

	/* (non-Javadoc)
	 * @see com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks.ICumulativeSqlStatement#getPageAccessPerExecution()
	 */	
	public double getPageAccessPerExecution() 
	{
		PaMdlSqlLog.getLogger().trace();
		// Page accesses are virtual reads plus physical I/O, so this matches getPageAccesses()
		// divided by the call count. For example, 30 + 10 over 8 calls gives 5.0.
		if (mCallCount != 0)
		{
			// The cast to double comes before the division so the fraction is kept. Without it, 40
			// / 16 would give 2 instead of 2.5.
			return (double)(mVirtualReads + mPhysicalIo) / mCallCount;
		}
		else
		{
			return -1;
		}

	}

	/* (non-Javadoc)
	 * @see com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks.ICumulativeSqlStatement#getPageAccessPerQualifiedRow()
	 */	
	public double getPageAccessPerQualifiedRow()
	{
		PaMdlSqlLog.getLogger().trace();
		// The divisor here is qualified rows, not executions. For example, 40 page accesses for 16
		// qualified rows gives 2.5. It returns -1 when no rows qualified.
		if (mRowsQualified != 0)
		{
			return (double)(mVirtualReads + mPhysicalIo) / mRowsQualified;
		}
		else
		{
			return -1;
		}
	}

	/* (non-Javadoc)
	 * @see com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks.ICumulativeSqlStatement#getPageAccesses()
	 */
	public int getPageAccesses() 
	{
		PaMdlSqlLog.getLogger().trace();
		// This sum is the numerator used by both page access ratio getters. Changing it changes
		// them too.
		return mVirtualReads + mPhysicalIo;
	}

	/* (non-Javadoc)
	 * @see com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks.ICumulativeSqlStatement#getPhysicalIo()
	 */
	public int getPhysicalIo() 
	{
		PaMdlSqlLog.getLogger().trace();
		return mPhysicalIo;
	}

	/* (non-Javadoc)
	 * @see com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks.ICumulativeSqlStatement#getQualifiedRowsPerExecution()
	 */
	public double getQualifiedRowsPerExecution() 
	{
		PaMdlSqlLog.getLogger().trace();
		// For example, 7 qualified rows over 2 calls gives 3.5, not 3, because of the double cast.
		// It returns -1 for zero calls.
		if (mCallCount != 0)
		{
			return (double)mRowsQualified / mCallCount;
		}
		else
		{
			return -1;
		}

	}

	/* (non-Javadoc)
	 * @see com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks.ICumulativeSqlStatement#getRowsFetched()
	 */	
	public int getRowsFetched()
	{
		PaMdlSqlLog.getLogger().trace();
		return mRowsFetched;
	}

	/* (non-Javadoc)
	 * @see com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks.ICumulativeSqlStatement#getRowsQualified()
	 */	
	public int getRowsQualified() 
	{
		PaMdlSqlLog.getLogger().trace();
		return mRowsQualified;
	}

	/* (non-Javadoc)
	 * @see com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks.ICumulativeSqlStatement#getRowsRead()
	 */	
	public int getRowsRead()
	{
		PaMdlSqlLog.getLogger().trace();
		return mRowsRead;
	}

	/* (non-Javadoc)
	 * @see com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks.ICumulativeSqlStatement#getRuntime()
	 */	
	public double getRuntime() 
	{	
		PaMdlSqlLog.getLogger().trace();
		return mRuntime;
	}

	/* (non-Javadoc)
	 * @see com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks.ICumulativeSqlStatement#getCumulatedSelectivity()
	 */	
	public double getCumulatedSelectivity() 
	{
		PaMdlSqlLog.getLogger().trace();
		// The result is a percentage of read rows that qualified, not a fraction. For example, 25
		// qualified of 200 read gives 12.5. It returns -1 when no rows were read.
		if (mRowsRead != 0)
		{
			return (double)mRowsQualified / (double)mRowsRead * 100.0;	
		}
		else
		{
			return -1;
		}

	}

	/* (non-Javadoc)
	 * @see com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks.ICumulativeSqlStatement#getSelectivity()
	 */	
	public double getSelectivity()
	{
		PaMdlSqlLog.getLogger().trace();
		if (mRowsRead != 0)
		{
			return (double)mRowsQualified / (double)mRowsRead * 100.0;	
		}
		else
		{
			return -1;
		}

	}

	/* (non-Javadoc)
	 * @see com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks.ICumulativeSqlStatement#getShortenedStatement()
	 */
	public String getShortenedStatement() 
	{
		PaMdlSqlLog.getLogger().trace();
		return mShortenedStatementString;
	}
	
	/* (non-Javadoc)
	 * @see com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks.ICumulativeSqlStatement#getVSuspends()
	 */
	public int getVSuspends() 
	{
		PaMdlSqlLog.getLogger().trace();
		return mVSuspends;
	}

	/* (non-Javadoc)
	 * @see com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks.ICumulativeSqlStatement#getVWaits()
	 */
	public int getVWaits() 
	{
		PaMdlSqlLog.getLogger().trace();
		return mVWaits;
	}

	/* (non-Javadoc)
	 * @see com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks.ICumulativeSqlStatement#getVirtualReads()
	 */	
	public int getVirtualReads()
	{
		PaMdlSqlLog.getLogger().trace();
		return mVirtualReads;
	}

	/**
	 * Sets the call count for a statement event.
	 * @param callCount Call count for a statement event.
	 */
	public void setCallCount(int callCount)
	{
		PaMdlSqlLog.getLogger().trace();
		mCallCount = callCount;
	}

	/**
	 * Sets the command ID for a statement event.
	 * @param commandID Command ID for a statement event.
	 */	
	public void setCommandID(String commandID) 
	{
		PaMdlSqlLog.getLogger().trace();
		this.mCommandID = commandID;
	}

	/**
	 * Sets the job for a statement event.
	 * @param job Job for a statement event.
	 */
	public void setJob(String job)
	{
		PaMdlSqlLog.getLogger().trace();
		mJob = job;
	}

	/**
	 * Sets the line for a statement event.
	 * @param line Line for a statement event.
	 */
	public void setLine(int line)
	{
		PaMdlSqlLog.getLogger().trace();
		mLine = line;
	}

	/**
	 * Sets the maximum run time for a statement event.
	 * @param maxRuntime Maximum run time for a statement event.
	 */
	public void setMaxRuntime(double maxRuntime) 
	{
		PaMdlSqlLog.getLogger().trace();
		this.mMaxRuntime = maxRuntime;
	}

	/**
	 * Sets the minimum run time for a statement event.
	 * @param minRuntime Minimum run time for a statement event.
	 */
	public void setMinRuntime(double minRuntime)
	{
		PaMdlSqlLog.getLogger().trace();
		mMinRuntime = minRuntime;
	}

	/**
	 * Sets the physical I/O for a statement event.
	 * @param physicalIO Physical I/O for a statement event.
	 */
	public void setPhysicalIo(int physicalIO) 
	{
		PaMdlSqlLog.getLogger().trace();
		this.mPhysicalIo = physicalIO;
	}

	/**
	 * Sets the rows fetched for a statement event.
	 * @param rowsFetched Rows fetched for a statement event.
	 */
	public void setRowsFetched(int rowsFetched)
	{
		PaMdlSqlLog.getLogger().trace();
		mRowsFetched = rowsFetched;
	}

	/**
	 * Sets the rows qualified for a statement event.
	 * @param rowsQualified Rows qualified for a statement event.
	 */
	public void setRowsQualified(int rowsQualified)
	{
		PaMdlSqlLog.getLogger().trace();
		mRowsQualified = rowsQualified;
	}

	/**
	 * Sets the rows read for a statement event.
	 * @param rowsRead Rows read for a statement event.
	 */
	public void setRowsRead(int rowsRead) 
	{
		PaMdlSqlLog.getLogger().trace();
		this.mRowsRead = rowsRead;
	}

	/**
	 * Sets the run time for a statement event.
	 * @param runtime the runtime to set
	 */
	public void setRuntime(double runtime) 
	{
		PaMdlSqlLog.getLogger().trace();
		this.mRuntime = runtime;
	}

	/**
	 * Sets the shortened statement string for a statement event.
	 * @param shortenedStatementString Shortened statement string for a statement event.
	 */
	public void setShortenedStatementString(String shortenedStatementString)
	{
		PaMdlSqlLog.getLogger().trace();
		this.mShortenedStatementString = shortenedStatementString;
	}

	/**
	 * Sets the virtual reads for a statement event.
	 * @param virtualReads Virtual reads for a statement event.
	 */
	public void setVirtualReads(int virtualReads) 
	{
		PaMdlSqlLog.getLogger().trace();
		this.mVirtualReads = virtualReads;
	}
	
	/**
	 * Sets the V Suspends for a statement event.
	 * @param suspends V Suspends for a statement event.
	 */
	public void setVSuspends(int suspends)
	{
		PaMdlSqlLog.getLogger().trace();
		mVSuspends = suspends;
	}
	
	/**
	 * Sets the V Waits for a statement event.
	 * @param waits V Waits for a statement event.
	 */	
	public void setVWaits(int waits) 
	{
		PaMdlSqlLog.getLogger().trace();
		this.mVWaits = waits;
	}

	
}
