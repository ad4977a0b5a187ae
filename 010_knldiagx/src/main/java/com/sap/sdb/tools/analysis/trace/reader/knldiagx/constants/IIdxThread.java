package com.sap.sdb.tools.analysis.trace.reader.knldiagx.constants;

/**
 * SQL for indexing threads, built like IIdxTask. SQL_IDX_CREATE_NEW_THREAD_ID stores
 * SEQ_THREADID.NEXTVAL in the ID_CONTAINER row for object 6, and SQL_IDX_GET_NEW_THREAD_ID reads
 * it, so the update must run first. THREADS keys a thread by (TRACE, PID, TID).
 * SQL_IDX_LOOKUP_THREAD returns the TID already stored for a trace, process and thread name.
 * THREAD_DETAIL holds each offset range once per start offset.
 */
public interface IIdxThread {

	// Create ThreadId SEQUENCE
	public static final String SQL_DDL_CREATE_THREAD_ID_SEQUENCE = "CREATE SEQUENCE TM_INDEX_KNLDIAG.SEQ_THREADID";
	
	// Create THREADS table
	public static final String SQL_DDL_CREATE_THREAD_TABLE = 
			"CREATE TABLE TM_INDEX_KNLDIAG.THREADS(" +
			"\tTRACE               Fixed (10,0)       NOT NULL," +
			"\tPID                 Fixed (10,0)       NOT NULL," +
			"\tTID                 Fixed (10,0)       NOT NULL," +
			"\tTHREAD              Char (10) ASCII    NOT NULL," + 
			"\tPRIMARY KEY (TRACE, PID, TID))";
	
	// Create THREAD_DETAIL table
	public static final String SQL_DDL_CREATE_THREAD_DETAIL_TABLE = 
			"CREATE TABLE TM_INDEX_KNLDIAG.THREAD_DETAIL(" +
			"\tPID                 Fixed (10,0)       NOT NULL," +
			"\tTID                 Fixed (10,0)       NOT NULL," +
			"\tOFFSET_START        Integer," +
			"\tOFFSET_END          Integer," +  
			"\tPRIMARY KEY (PID, TID, OFFSET_START))";
	
	// Create new THREAD_ID
	public static final String SQL_IDX_CREATE_NEW_THREAD_ID = "UPDATE TM_INDEX_KNLDIAG.ID_CONTAINER SET ID = TM_INDEX_KNLDIAG.SEQ_THREADID.NEXTVAL WHERE OBJECT=" + IIdxSchema.ID_CONTAINER_OBJECT_THREAD;
	
	// Get new THREAD_ID
	public static final String SQL_IDX_GET_NEW_THREAD_ID = "SELECT ID FROM TM_INDEX_KNLDIAG.ID_CONTAINER WHERE OBJECT=" + IIdxSchema.ID_CONTAINER_OBJECT_THREAD;

	// Insert a thread into the thread header table
	public static final String SQL_IDX_INSERT_THREAD_HEADER = 
			"INSERT INTO TM_INDEX_KNLDIAG.THREADS SET " +
			"\tTRACE = ?," +
			"\tPID = ?," +
			"\tTID = ?," +
			"\tTHREAD = ?";
	
	// Look if a thread is already logged
	public static final String SQL_IDX_LOOKUP_THREAD =
			"SELECT TID FROM TM_INDEX_KNLDIAG.THREADS WHERE " +
			"\tTRACE = ? AND" +
			"\tPID = ? AND" +
			"\tTHREAD = ?";
	
	// Insert a thread detail into the thread details table
	public static final String SQL_IDX_INSERT_THREAD_DETAIL = 
			"INSERT INTO TM_INDEX_KNLDIAG.THREAD_DETAIL SET " +
			"\tPID = ?," +
			"\tTID = ?," +
			"\tOFFSET_START = ?," +
			"\tOFFSET_END = ?";
	
	// Get all threads of a trace
	public static final String SQL_IDX_GET_THREADS =
			"SELECT DISTINCT TID, THREAD FROM TM_INDEX_KNLDIAG.THREADS WHERE " +
			"   TRACE = ? " +  
			"   ORDER BY THREAD ASC";
	
	// Count the threads of a trace
	public static final String SQL_IDX_GET_THREAD_COUNT =
			"SELECT DISTINCT COUNT(TID) FROM TM_INDEX_KNLDIAG.THREADS WHERE " +
			"   TRACE = ? ";
	
	// Return the fragments of a specific thread
	public static final String SQL_IDX_GET_THREADS_FRAGMENTS_BY_TRACE =
			"SELECT D.OFFSET_START, D.OFFSET_END FROM TM_INDEX_KNLDIAG.THREAD_DETAIL D, TM_INDEX_KNLDIAG.THREADS T WHERE " +
			"   T.TRACE = ? AND " +
			"   T.TID = ? AND " +  
			"   D.PID = T.PID AND D.TID = T.TID " +
			"  ORDER BY D.OFFSET_START ASC";	
}
