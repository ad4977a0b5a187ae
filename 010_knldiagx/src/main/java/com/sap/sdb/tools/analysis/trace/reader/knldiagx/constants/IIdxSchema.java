/*
 * Defines integer codes for the kinds of indexed objects, plus the SQL that builds the
 * TM_INDEX_KNLDIAG schema and its ID_CONTAINER table, which holds one current-ID row per code. The
 * statements must run in order: create the schema, then the table, then the seed inserts, each
 * storing one code as OBJECT with ID 0. Because OBJECT is the primary key, running a seed insert
 * twice against the same table fails on a duplicate key. The task and thread statements in this
 * document later overwrite those rows by code with sequence values and read them back.
 */
package com.sap.sdb.tools.analysis.trace.reader.knldiagx.constants;

/**
 * Holds only constants; the other interfaces here refer to its fields by interface name, as in
 * IIdxSchema.ID_CONTAINER_OBJECT_TASK.
 */
public interface IIdxSchema
{
	/**
	 * Objects we have in the Indexer.
	 */
	public static final int ID_CONTAINER_OBJECT_TRACE = 1;
	/**
	 * The ten codes run from 1 to 10 with no repeats, and they must stay unique because each one
	 * is the primary key of its own ID_CONTAINER row.
	 */
	public static final int ID_CONTAINER_OBJECT_MESSAGE = 2;
	public static final int ID_CONTAINER_OBJECT_MESSAGEHEADER = 3;
	public static final int ID_CONTAINER_OBJECT_FILE = 4;
	public static final int ID_CONTAINER_OBJECT_PROCESS = 5;
	/**
	 * Thread rows (code 6) take SEQ_THREADID values and task rows (code 7) take SEQ_TASKID values,
	 * so the two ID counters never share a row.
	 */
	public static final int ID_CONTAINER_OBJECT_THREAD = 6;
	public static final int ID_CONTAINER_OBJECT_TASK = 7;
	public static final int ID_CONTAINER_OBJECT_MESSAGELIST = 8;
	public static final int ID_CONTAINER_OBJECT_FILE_CHUNK = 9;
	public static final int ID_CONTAINER_OBJECT_MESSAGEDETAIL = 10;

	/**
	 * Schema DDL
	 */
	// Drop schema SQL
	public static final String SQL_DDL_DROP_SCHEMA = "DROP SCHEMA TM_INDEX_KNLDIAG";
	// Create schema SQL
	public static final String SQL_DDL_CREATE_SCHEMA = "CREATE SCHEMA TM_INDEX_KNLDIAG";
	// Create ID container table
	public static final String SQL_DDL_CREATE_ID_CONTAINER = "CREATE TABLE TM_INDEX_KNLDIAG.ID_CONTAINER(" 
			+ "\t\"OBJECT\"              Integer    \t\tNOT NULL,"
			+ "\t\"ID\"             \t\tFixed (10,0)   \tNOT NULL,"
			+ "\tPRIMARY KEY (\"OBJECT\"))";
	// Initialize TRACE_ID
	public static final String SQL_DDL_INSERT_INITIAL_RECORD_TRACE_ID = "INSERT INTO TM_INDEX_KNLDIAG.ID_CONTAINER SET OBJECT=" + ID_CONTAINER_OBJECT_TRACE
			+ ", ID=0";
	// Initialize MESSAGELIST_ID
	public static final String SQL_DDL_INSERT_INITIAL_RECORD_MESSAGELIST_ID = "INSERT INTO TM_INDEX_KNLDIAG.ID_CONTAINER SET OBJECT=" + ID_CONTAINER_OBJECT_MESSAGELIST
			+ ", ID=0";
	// Initialize MESSAGE_ID
	public static final String SQL_DDL_INSERT_INITIAL_RECORD_MESSAGE_ID = "INSERT INTO TM_INDEX_KNLDIAG.ID_CONTAINER SET OBJECT=" + ID_CONTAINER_OBJECT_MESSAGE
			+ ", ID=0";
	// Initialize MESSAGEHEADER_ID
	public static final String SQL_DDL_INSERT_INITIAL_RECORD_MESSAGE_HEADER_ID = "INSERT INTO TM_INDEX_KNLDIAG.ID_CONTAINER SET OBJECT=" + ID_CONTAINER_OBJECT_MESSAGEHEADER
			+ ", ID=0";
	// Initialize MESSAGEDETAIL_ID
	public static final String SQL_DDL_INSERT_INITIAL_RECORD_MESSAGE_DETAIL_ID = "INSERT INTO TM_INDEX_KNLDIAG.ID_CONTAINER SET OBJECT=" +ID_CONTAINER_OBJECT_MESSAGEDETAIL 
			+ ", ID=0";
	// Initialize FILE_ID
	public static final String SQL_DDL_INSERT_INITIAL_RECORD_FILE_ID = "INSERT INTO TM_INDEX_KNLDIAG.ID_CONTAINER SET OBJECT=" + ID_CONTAINER_OBJECT_FILE
			+ ", ID=0";
	// Initialize PROCESS_ID
	public static final String SQL_DDL_INSERT_INITIAL_RECORD_PROCESS_ID = "INSERT INTO TM_INDEX_KNLDIAG.ID_CONTAINER SET OBJECT=" + ID_CONTAINER_OBJECT_PROCESS
			+ ", ID=0";
	// Initialize THREAD_ID
	public static final String SQL_DDL_INSERT_INITIAL_RECORD_THREAD_ID = "INSERT INTO TM_INDEX_KNLDIAG.ID_CONTAINER SET OBJECT=" + ID_CONTAINER_OBJECT_THREAD
			+ ", ID=0";
	// Initialize TASK_ID
	public static final String SQL_DDL_INSERT_INITIAL_RECORD_TASK_ID = "INSERT INTO TM_INDEX_KNLDIAG.ID_CONTAINER SET OBJECT=" + ID_CONTAINER_OBJECT_TASK
			+ ", ID=0";
	// Initialize FILE_CHUNK_ID
	public static final String SQL_DDL_INSERT_INITIAL_RECORD_FILE_CHUNK_ID = "INSERT INTO TM_INDEX_KNLDIAG.ID_CONTAINER SET OBJECT=" +ID_CONTAINER_OBJECT_FILE_CHUNK
			+ ", ID=0";

}
