package com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks;

/**
 * Used instances contain the summarized values of a statement event.
 */
public interface ICumulativeSqlStatement extends IBottleneckCandidate
{	
	/**
	 * get Shortened Statement
	 * @return The shortened statement.
	 */
	public String getShortenedStatement();
	
	/**
	 * Get Runtime
	 * @return The runtime.
	 */
	public double getRuntime();
	
	/**
	 * Get Call Count
	 * @return The call count.
	 */
	public int getCallCount();
	
	/**
	 * Get Average Runtime
	 * @return The average runtime.
	 */
	public double getAverageRuntime();
	
	/**
	 * Get Max Runtime
	 * @return The max runtime.
	 */
	public double getMaxRuntime();
	
	/**
	 * Get Min Runtime
	 * @return The min runtime.
	 */
	public double getMinRuntime();
	
	/**
	 * Get Cumulated Selectivity
	 * @return The cumulated selectivity in percent.
	 */
	public double getCumulatedSelectivity();
	
	/**
	 * Get Selectivity
	 * @return The selectivity in percent.
	 */
	public double getSelectivity();
	
	/**
	 * Get Rows Read
	 * @return The rows read.
	 */
	public int getRowsRead();
	
	/**
	 * Get Rows Qualified
	 * @return The rows qualified.
	 */
	public int getRowsQualified();
	
	/**
	 * Get Qualified Rows per Execution
	 * @return The qualified rows per execution.
	 */
	public double getQualifiedRowsPerExecution();
	
	/**
	 * Get Rows Fetched
	 * @return The rows fetched.
	 */
	public int getRowsFetched();
	
	/**
	 * Get Virtual Reads
	 * @return The virtual reads.
	 */
	public int getVirtualReads();
	
	/**
	 * Get Physical IO
	 * @return The physical IO.
	 */
	public int getPhysicalIo();
	
	/**
	 * Get Page Accesses
	 * @return The page accesses.
	 */
	public int getPageAccesses();
	
	/**
	 * Get Page Accesses per Execution
	 * @return The page accesses per execution.
	 */
	public double getPageAccessPerExecution();
	
	/**
	 * Get Page Accesses per Qualified Row
	 * @return The page accesses per qualified row.
	 */
	public double getPageAccessPerQualifiedRow();
	
	/**
	 * Get VWaits
	 * @return The VWaits.
	 */
	public int getVWaits();
	
	/**
	 * Get VSuspends
	 * @return The VSuspends.
	 */
	public int getVSuspends();
	
	/**
	 * Get Command ID
	 * @return The command ID.
	 */
	public String getCommandID();

	/**
	 * Get Command ID in byte[].
	 * @return The command ID in byte[].
	 */
	public byte[] getCommandIDBytes();
	
	/**
	 * Get Job
	 * @return The job.
	 */
	public String getJob();
	
	/**
	 * Get Line in SQL file.
	 * @return The line.
	 */
	public int getLine();
	
	/**
	 * Get Complete Statement
	 * @return The complete statement.
	 */
	public String getCompleteStatement();
}
