package com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks;

import com.sap.sdb.tools.analysis.performance.model.sql.PaMdlSqlInternalException;
import com.sap.sdb.tools.analysis.performance.model.sql.PaMdlSqlParamNotAvailableException;

import java.sql.Timestamp;

/**
 * Used instances contain the detail values of a statement event.
 */
public interface ISingleSqlStatement extends IBottleneckCandidate
{	
	/**
	 * Get Appl. Node
	 * @return Application node.
	 */
	public String getApplNode();

	/**
	 * Get Appl. Process
	 * @return Application process.
	 */
	public String getApplProcess();
	
	/**
	 * Get Date_Time
	 * @return The date time of the event.
	 */
	public Timestamp getDateTime();
	
	/**
	 * get Fetch Calls
	 * @return The number of fetch calls.
	 */
	public int getFetchCalls();

	/**
	 * Get Job
	 * @return The job.
	 */
	public String getJob();
	
	/**
	 * Get Line
	 * @return The line in SQL file.
	 */
	public int getLine();
	
	/**
	 * Get Owner
	 * @return Schema for execution of the statement.
	 */
	public String getOwner();

	/**
	 * Get Page Accesses per Qualified Row
	 * @return The page accesses per qualified row.
	 */
	public double getPageAccessPerQualifiedRow();
	
	/**
	 * Get Page Accesses
	 * @return The page accesses.
	 */
	public int getPageAccesses();
	
	/**
	 * Gets the Parse Id of the event in HEX notation.
	 * @return The parse Id in hex notation.
	 */
	public String getParseID();

	/**
	 * Gets the Parse Id of the event in byte notation.
	 * @return The parse Id in byte notation.
	 */
	public byte[] getParseIDBytes();
	
	/**
	 * Get Physical I/O
	 * @return The physical I/O.
	 */
	public int getPhysicalIo();
	
	/**
	 * Get Result Copied
	 * @return The result copied.
	 */
	public String getResultCopied();
	
	/**
	 * Get Root 1
	 * @return Root 1.
	 */
	public String getRoot1();
	
	/**
	 * Get Root 2
	 * @return Root 2.
	 */
	public String getRoot2();
	
	/**
	 * Get Root 3
	 * @return Root 3.
	 */
	public String getRoot3();
	
	/**
	 * Get Root 4
	 * @return Root 4.
	 */
	public String getRoot4();
	
	/**
	 * Get Root 5
	 * @return Root 5.
	 */
	public String getRoot5();
	
	/**
	 * Get Root 6
	 * @return Root 6.
	 */
	public String getRoot6();
	
	/**
	 * get Rows Fetched
	 * @return The number of rows fetched.
	 */
	public int getRowsFetched();
	
	/**
	 * get Rows Qualified
	 * @return The number of rows qualified Rows.
	 */
	public int getRowsQualified();
	
	/**
	 * get Rows Read
	 * @return The number of rows read.
	 */
	public int getRowsRead();
	
	/**
	 * get Runtime
	 * @return The run time.
	 */
	public double getRuntime();
	
	/**
	 * get Selectivity
	 * @return The selectivity.
	 */
	public double getSelectivity();
	
	/**
	 * get Shortened Statement String
	 * @return The shortened statement.
	 */
	public String getShortenedStatementString();
	
	/**
	 * get Complete Statement String
	 * @return The complete statement.
	 */
	public String getCompleteStatementString();
	
	/**
	 * Get the complete statement string with replaced parameters.
	 * @return The complete statement with replaced parameters.
	 * @throws PaMdlSqlParamNotAvailableException
	 * @throws PaMdlSqlInternalException
	 */
	public String getCompleteStatementStringWithParams() throws PaMdlSqlParamNotAvailableException, PaMdlSqlInternalException;
	
	/**
	 * Get parameter position
	 * @return Positions of the parameters in the statement string.
	 */
	public int[][] getParameterPositions();
	
	/**
	 * get Statement Parameters
	 * @return The parameters for the statement.
	 */
	public IStatementParameter[] getStatementParameters();
	
	/**
	 * get Strategy.
	 * @return The strategy.
	 */
	public String getStrategy();
	
	/**
	 * get Subrequests.
	 * @return The number of sub requests.
	 */
	public int getSubrequests();
	
	/**
	 * Gets the Sysk of the event in HEX notation.
	 * @return The sysk in hex notation.
	 */
	public String getSysk();

	/**
	 * Gets the Sysk of the event in byte notation.
	 * @return The sysk in byte notation.
	 */
	public byte[] getSyskBytes();
	
	/**
	 * Get Term ID.
	 * @return The terminal ID.
	 */
	public String getTermID();
	
	/**
	 * get User Name.
	 * @return the user name.
	 */
	public String getUserName();
	
	/**
	 * get Virtual Reads.
	 * @return the virtual reads.
	 */
	public int getVirtualReads();
	
	/**
	 * get V Suspends.
	 * @return the VSuspends.
	 */
	public int getVSuspends();
		
	/**
	 * get V Waits.
	 * @return the VWaits.
	 */
	public int getVWaits();

}
