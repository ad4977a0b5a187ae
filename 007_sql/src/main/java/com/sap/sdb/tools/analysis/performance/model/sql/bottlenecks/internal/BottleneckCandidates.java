package com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks.internal;

import com.sap.sdb.tools.analysis.performance.model.sql.PaMdlSqlInternalException;
import com.sap.sdb.tools.analysis.performance.model.sql.PaMdlSqlLog;
import com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks.IBottleneckCandidate;
import com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks.IBottleneckCandidates;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.usermanagement.UM_ConnectionKey;
import com.sap.sdb.tools.usermanagement.UM_DatabaseMaxDB;
import com.sap.sdb.tools.util.io.IOUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Used instances represent the bottleneckcandidates read from the sql statements. 
 */
public class BottleneckCandidates implements IBottleneckCandidates  
{
	/*********
	 * ATTRIBUTES
	 *********/	

	/**
	 * Database for this instance of Bottleneck Candidates.
	 */
	private UM_DatabaseMaxDB mDatabase;
	
	/**
	 * Connection key for the database.
	 */
	private UM_ConnectionKey mConKey;
	
	/**
	 * DM_Database for this instance of Bottleneck Candidates.
	 */
	private IDM_Database mDmDatabase;
	
	/**
	 * Instances of IBottleneckCandidate in an array list.
	 */
	private ArrayList<IBottleneckCandidate> mCandidates;
	
	/**
	 * Number of entries in the clloection.
	 */
	private int mSize = -1;
	
	/**
	 * Position in the collection.
	 */
	private int mPos = -1;	
	
	/*********
	 * CONSTRUCTORS
	 *********/
	
	/**
	 * Constructor for Bottleneck Candidates.
	 * @param dmDatabase Database for the candidates.
	 * @param database Database for the candidates.
	 * @param conKey Connection Key for the database.
	 * @param candidates Identified candidates result set.
	 * @param lines Number of lines to consider.
	 * @param detail Boolean value for displaying the detail information.
	 * @throws PaMdlSqlInternalException Internal exception of SQL PA model.
	 */	
	public BottleneckCandidates(IDM_Database dmDatabase, UM_DatabaseMaxDB database, UM_ConnectionKey conKey, ResultSet candidates, int lines, boolean detail) throws PaMdlSqlInternalException
	{		
		PaMdlSqlLog.getLogger().trace();
		mDatabase = database;	
		mConKey = conKey;
		mDmDatabase = dmDatabase;
		try 
		{
			mCandidates = new ArrayList<IBottleneckCandidate>();
			if (candidates != null)
			{
				// The flag selects which column layout the result set must have: cumulative
				// columns when false, per-event detail columns when true.
				if (detail == false)
				{
					createBottlenecks(candidates, lines);
				}
				else
				{
					createBottleneckDetail(candidates, lines);
				}
				// The size is captured once after filling, and size() and hasNext() depend on it.
				// With a null result set it stays -1, so size() reports -1 and hasNext() is false,
				// even though the list is empty.
				mSize =  mCandidates.size();
				// The constructor closes the passed result set after reading it, so the caller
				// must not use it afterwards.
				candidates.close();
			}
		} 
		catch (SQLException e) 
		{
			// SQL failures from reading or closing the result set surface only as
			// PaMdlSqlInternalException.
			PaMdlSqlLog.getLogger().trace("Could not create Bottleneck Candidates set. Internal Error occured.", e);	
			throw new PaMdlSqlInternalException("Could not create Bottleneck Candidates set. Internal Error occured.", e);	
		}
	}	
		
    /**
     * Constructor creates an empty bottleneck candidates collection.
     * @throws PaMdlSqlInternalException Internal exception of SQL PA model.
     */
    public BottleneckCandidates() throws PaMdlSqlInternalException
	{
		PaMdlSqlLog.getLogger().trace();
		mCandidates = new ArrayList<IBottleneckCandidate>();
		// Unlike a null result set, an empty collection built here reports size 0.
		mSize =  mCandidates.size();
	}       

   
	/*********
	 * PUBLIC INSTANCE METHODS
	 *********/

    /*
     * (non-Javadoc)
     * @see com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks.IBottleneckCandidates#size()
     */
	public int size()
	{
		PaMdlSqlLog.getLogger().trace();
		return mSize;
	}	

    /*
     * (non-Javadoc)
     * @see com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks.IBottleneckCandidates#hasNext()
     */
	public boolean hasNext()
	{
		PaMdlSqlLog.getLogger().trace();
		// mPos starts at -1 and points to the last returned element. For 3 entries, hasNext() is
		// true while mPos is -1, 0 or 1.
		return mPos < mSize - 1;
	}	

	/*
	 * (non-Javadoc)
	 * @see com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks.IBottleneckCandidates#next()
	 */
	public IBottleneckCandidate next() throws PaMdlSqlInternalException
	{
		PaMdlSqlLog.getLogger().trace();
		// The pre-increment makes the first call return index 0. The cursor only moves forward and
		// is never reset, so the collection can be walked once. Calling past the end throws
		// ArrayList's IndexOutOfBoundsException.
		return mCandidates.get(++mPos);
	}

	/**
	 * Creates the cumulative statement events in this collection.
	 * @param candidates Result set of the identified candidates.
	 * @param lines Number of lines to consider.
	 * @throws PaMdlSqlInternalException
	 */
	protected void createBottlenecks(ResultSet candidates, int lines) throws PaMdlSqlInternalException
	{
		PaMdlSqlLog.getLogger().trace();
		try
		{
			// A lines value of -1 means no limit; otherwise at most lines rows are taken. Any
			// other negative value, or 0, yields an empty list. next() is called before the limit
			// test, so one extra row is advanced over when the limit stops the loop.
			while (candidates.next() && ((lines == -1) || (mCandidates.size() < lines)))
			{
				
//			    statement
//			    call_count
//			    runtime
//			    min_runtime
//			    max_runtime
//			    rows_fetched
//			    rows_read
//			    rows_qual
//			    virtual_reads
//			    physical_io
//			    selectivity
//			    vwaits
//			    vsuspends
//			    job
//			    line
//			    cmdid

				CumulativeSqlStatement candidate = new CumulativeSqlStatement(mDmDatabase, mDatabase, mConKey);

				candidate.setCallCount(candidates.getInt("call_count"));
				// The command ID is kept both as a hex string for display and as raw bytes.
				candidate.setCommandID(IOUtils.toHexString(candidates.getBytes("cmdid")));
				candidate.setCommandIDBytes(candidates.getBytes("cmdid"));
				candidate.setJob(candidates.getString("job"));
				candidate.setLine(candidates.getInt("line"));
				candidate.setMaxRuntime(candidates.getDouble("max_runtime"));
				candidate.setMinRuntime(candidates.getDouble("min_runtime"));
				candidate.setPhysicalIo(candidates.getInt("physical_io"));
				candidate.setRowsFetched(candidates.getInt("rows_fetched"));
				candidate.setRowsQualified(candidates.getInt("rows_qual"));
				candidate.setRowsRead(candidates.getInt("rows_read"));
				candidate.setRuntime(candidates.getDouble("runtime"));
				candidate.setShortenedStatementString(candidates.getString("statement"));
				candidate.setVirtualReads(candidates.getInt("virtual_reads"));
				candidate.setVSuspends(candidates.getInt("vsuspends"));
				candidate.setVWaits(candidates.getInt("vwaits"));
				
				// Selectivity is read separately because the column may be absent. getDouble then
				// throws SQLException, and -1 is stored instead of failing the whole set.
				try
				{
					candidate.setSelectivity(candidates.getDouble("selectivity"));
				}
				catch (SQLException e)
				{
					candidate.setSelectivity(-1);
				}
				
				mCandidates.add(candidate);
			}
		}
		catch (SQLException e) 
		{
			PaMdlSqlLog.getLogger().trace("Could not create Bottleneck Candidates set. Internal Error occured.", e);	
			throw new PaMdlSqlInternalException("Could not create Bottleneck Candidates set. Internal Error occured.", e);	
		}
		
		return;
		
	}
		
	/**
	 * Creates the detail statement events in this collection.
	 * @param candidates Result set of the identified candidates.
	 * @param lines Number of lines to consider.
	 * @throws PaMdlSqlInternalException
	 */
	protected void createBottleneckDetail(ResultSet candidates, int lines) throws PaMdlSqlInternalException
	{
		PaMdlSqlLog.getLogger().trace();
		try
		{
			// The same limit rules apply as for the cumulative layout: -1 for unlimited, otherwise
			// at most lines rows.
			while (candidates.next() && ((lines == -1) || (mCandidates.size() < lines)))
			{
				
//			sysk
//			parseid
//			rows_read
//			rows_qual
//			virtual_reads
//			subrequests
//			strategy
//			runtime
//			vwaits
//			vsuspends
//			physical_io
//			rows_fetched
//			fetch_calls
//			root1
//			root2
//			root3
//			root4
//			root5
//			root6
//			result_copied
//			datetime
//			termid
//			username
//			appl_process
//			appl_node
//			sql_statement
//			job
//			line	
//			owner

				SingleSqlStatement candidate = new SingleSqlStatement(mDmDatabase, mDatabase, mConKey);
				candidate.setSysk(IOUtils.toHexString(candidates.getString("sysk")));
				candidate.setSyskBytes(candidates.getBytes("sysk"));
				candidate.setParseID(IOUtils.toHexString(candidates.getBytes("parseid")));
				candidate.setParseIDBytes(candidates.getBytes("parseid"));
				candidate.setRowsRead(candidates.getInt("rows_read"));
				candidate.setRowsQualified(candidates.getInt("rows_qual"));
				candidate.setVirtualReads(candidates.getInt("virtual_reads"));
				candidate.setSubrequests(candidates.getInt("subrequests"));
				candidate.setStrategy(candidates.getString("strategy"));
				candidate.setRuntime(candidates.getDouble("runtime"));
				candidate.setVWaits(candidates.getInt("vwaits"));
				candidate.setVSuspends(candidates.getInt("vsuspends"));
				candidate.setPhysicalIo(candidates.getInt("physical_io"));
				candidate.setRowsFetched(candidates.getInt("rows_fetched"));
				candidate.setFetchCalls(candidates.getInt("fetch_calls"));
				candidate.setRoot1(candidates.getString("root1"));
				candidate.setRoot2(candidates.getString("root2"));
				candidate.setRoot3(candidates.getString("root3"));
				candidate.setRoot4(candidates.getString("root4"));
				candidate.setRoot5(candidates.getString("root5"));
				candidate.setRoot6(candidates.getString("root6"));
				candidate.setResultCopied(candidates.getString("result_copied"));
				candidate.setDateTime(candidates.getTimestamp("datetime"));
				candidate.setTermID(candidates.getString("termid"));
				candidate.setUserName(candidates.getString("username"));
				candidate.setApplProcess(candidates.getString("appl_process"));
				candidate.setApplNode(candidates.getString("appl_node"));
				// In the detail layout the statement text comes from the sql_statement column,
				// whereas the cumulative layout uses the statement column.
				candidate.setShortenedStatementString(candidates.getString("sql_statement"));
				candidate.setJob(candidates.getString("job"));
				candidate.setLine(candidates.getInt("line"));
				candidate.setOwner(candidates.getString("owner"));
				
				mCandidates.add(candidate);
			}
		}
		catch (SQLException e) 
		{
			PaMdlSqlLog.getLogger().trace("Could not create Bottleneck Candidates set. Internal Error occured.", e);	
			throw new PaMdlSqlInternalException("Could not create Bottleneck Candidates set. Internal Error occured.", e);	
		}
		
		return;
		
	}
	
}
