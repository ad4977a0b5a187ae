/*
 * SQL text for file chunks of a trace in the TM_INDEX_KNLDIAG schema: creating the table and
 * sequence, getting a new chunk id, inserting a chunk and finding chunks inside a time window.
 */
package com.sap.sdb.tools.analysis.trace.reader.knldiagx.constants;

public interface IIdxFileChunk
{
	final String SQL_DDL_CREATE_FILE_CHUNK_TABLE = "CREATE TABLE TM_INDEX_KNLDIAG.FILECHUNKS("
			+ "\tTRACE               Fixed (10,0)       NOT NULL,"
			+ "\tFCID                Fixed (10,0)       NOT NULL,"
			+ "\tTIME_START          Char (30) ASCII    NOT NULL,"
			+ "\tTIME_END            Char (30) ASCII    NOT NULL,"
			+ "\tPRIMARY KEY (TRACE, FCID, TIME_START))";

	final static String SQL_DDL_CREATE_FILE_CHUNK_ID_SEQUENCE = "CREATE SEQUENCE TM_INDEX_KNLDIAG.SEQ_FILECHUNKID";

	final static String SQL_IDX_GET_NEW_FILE_CHUNK_ID = "SELECT ID FROM TM_INDEX_KNLDIAG.ID_CONTAINER WHERE OBJECT=9";

	/**
	 * Run this update before the matching select so that the ID_CONTAINER row holds a new sequence
	 * value to read.
	 */
	final static String SQL_IDX_CREATE_NEW_FILE_CHUNK_ID = "UPDATE TM_INDEX_KNLDIAG.ID_CONTAINER SET ID = TM_INDEX_KNLDIAG.SEQ_FILECHUNKID.NEXTVAL WHERE OBJECT=9";

	final static String SQL_IDX_INSERT_FILE_CHUNK = "INSERT INTO TM_INDEX_KNLDIAG.FILECHUNKS SET"
			+ " TRACE = ?,"
			+ "    FCID = ?,"
			+ "    TIME_START = ?,"
			+ "    TIME_END = ?";

	/**
	 * The times are Char columns, so the bounds compare as strings; only chunks lying wholly
	 * inside the window match.
	 */
	final static String SQL_IDX_IS_READ_FROM_DBMSERVER = "SELECT FCID FROM TM_INDEX_KNLDIAG.FILECHUNKS "
			+ "WHERE TIME_START >= ? AND TIME_END <= ? ";
}
