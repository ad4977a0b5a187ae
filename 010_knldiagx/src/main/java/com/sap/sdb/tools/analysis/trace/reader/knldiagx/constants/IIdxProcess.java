/*
 * Holds the SQL for the PROCESSES and PROCESS_DETAIL tables of TM_INDEX_KNLDIAG: creating them and
 * their id sequence, allocating a process id through the ID_CONTAINER row with OBJECT=5, inserting
 * processes and their offset ranges, and listing or counting a trace's processes.
 */
package com.sap.sdb.tools.analysis.trace.reader.knldiagx.constants;

public interface IIdxProcess {
	/******************************************************************/
	/*                  PROCESSES (P)                                 */
	/******************************************************************/
	// CREATION STATEMENTS
	String SQL_DDL_CREATE_PROCESS_ID_SEQUENCE = "CREATE SEQUENCE TM_INDEX_KNLDIAG.SEQ_PROCESSID";
	/**
	 * Keyed by (TRACE, PID); PROCESS holds up to 10 ASCII characters and is what
	 * SQL_IDX_LOOKUP_PROCESS searches to map a name back to its PID.
	 */
	String SQL_DDL_CREATE_PROCESS_TABLE 		    = "CREATE TABLE TM_INDEX_KNLDIAG.PROCESSES("
			+"	TRACE               Fixed (10,0)       NOT NULL,"
			+"	PID                 Fixed (10,0)       NOT NULL,"
			+"	PROCESS             Char (10) ASCII    NOT NULL,"
			+"	PRIMARY KEY (TRACE, PID))";
	/**
	 * Keyed by (PID, OFFSET_START) with no TRACE column, so a process can own several ranges but
	 * only one per start offset.
	 */
	String SQL_DDL_CREATE_PROCESS_DETAIL_TABLE 		= "CREATE TABLE TM_INDEX_KNLDIAG.PROCESS_DETAIL("
			+"	PID                 Fixed (10,0)       NOT NULL,"
			+"	OFFSET_START        Integer,"
			+"	OFFSET_END          Integer,"
			+"	PRIMARY KEY (PID, OFFSET_START))";
	
	/******************************************************************/
	/*                  SQL STATEMENTS FOR INSERTION INTO TABLES      */
	/******************************************************************/
	String SQL_IDX_CREATE_NEW_PROCESS_ID 		= "UPDATE TM_INDEX_KNLDIAG.ID_CONTAINER SET ID = TM_INDEX_KNLDIAG.SEQ_PROCESSID.NEXTVAL WHERE OBJECT=5";
	/**
	 * Run after SQL_IDX_CREATE_NEW_PROCESS_ID, which advances SEQ_PROCESSID into the row this
	 * reads.
	 */
	String SQL_IDX_GET_NEW_PROCESS_ID 			= "SELECT ID FROM TM_INDEX_KNLDIAG.ID_CONTAINER WHERE OBJECT=5";
	String SQL_IDX_LOOKUP_PROCESS 				= "SELECT PID FROM TM_INDEX_KNLDIAG.PROCESSES WHERE " 
		+ "	TRACE = ? AND"
		+ "	PROCESS = ?";
	/**
	 * Binds trace, new PID and name, in that order.
	 */
	String SQL_IDX_INSERT_PROCESS        		= "INSERT INTO TM_INDEX_KNLDIAG.PROCESSES SET " 
		+ "	TRACE = ?,"
		+ "	PID = ?,"
		+ "	PROCESS = ?";
	/**
	 * Binds PID, start and end offsets, in that order.
	 */
	String SQL_IDX_INSERT_PROCESS_DETAIL       	= "INSERT INTO TM_INDEX_KNLDIAG.PROCESS_DETAIL SET " 
		+ "	PID = ?,"
		+ "	OFFSET_START = ?,"
		+ "	OFFSET_END = ?";
	
	/******************************************************************/
	/*                  SQL STATEMENTS FOR DATA ACCESS                */
	/******************************************************************/
	String SQL_IDX_GET_PROCESSES 				= "SELECT DISTINCT PID, PROCESS FROM TM_INDEX_KNLDIAG.PROCESSES WHERE"
		+ "    TRACE = ?"
		+ "    ORDER BY PROCESS ASC";
	/**
	 * Takes the trace id as its only parameter.
	 */
	String SQL_IDX_GET_PROCESS_COUNT 			= "SELECT DISTINCT COUNT(PID) FROM TM_INDEX_KNLDIAG.PROCESSES WHERE"
		+ "    TRACE = ? ";
}
