/*
 * SQL text for the plain-text reader's index database, covering file and file-chunk records:
 * sequences and tables for files and chunks, ID allocation, inserts, per-trace deletes and a chunk
 * query. A new file or chunk ID takes two statements in order. An UPDATE stores the sequence's
 * NEXTVAL in the ID_CONTAINER row for that object kind, and a SELECT on the same row then reads it
 * back. Insert and query statements use positional JDBC parameters.
 */
package com.sap.sdb.tools.analysis.trace.reader.plaintext.constants;

/**
 * This interface contains SQL statements that are 
 * used by the implementation to read/write all infos 
 * regarding file chunks in plain text reader - index DB.
 *
 */
public interface IIdxFileChunk
{
    //***********************************************************************/
    //DDL Creating FILES sequence
    //
    String SQL_DDL_CREATE_FILE_ID_SEQUENCE = "CREATE SEQUENCE TM_INDEX_PLAINTEXT.SEQ_FILEID";

    //***********************************************************************/
    //DDL Creating FILE_CHUNK sequence
    //
    String SQL_DDL_CREATE_FILE_CHUNK_ID_SEQUENCE = "CREATE SEQUENCE TM_INDEX_PLAINTEXT.SEQ_FILECHUNKID";

    //***********************************************************************/
    //DDL Creating FILES table
    //
    String SQL_DDL_CREATE_FILES_TABLE =
            "CREATE TABLE TM_INDEX_PLAINTEXT.FILES" +
            "(" +
            "\tTRACE               Fixed (10,0)       NOT NULL," +
            "\tFILEID              Fixed (10,0)       NOT NULL," +
            "\tRAFHANDLE           OBJECT" +
            ")";

    //***********************************************************************/
    //DDL Creating FILE_CHUNKS table
    //
    String SQL_DDL_CREATE_FILE_CHUNK_TABLE =
        "CREATE TABLE TM_INDEX_PLAINTEXT.FILECHUNKS" +
        "(" +
        "\tTRACE               Fixed (10,0)       NOT NULL," +
        "\tFILEID\t            Fixed (10,0)       NOT NULL," +
        "\tFCID                Fixed (10,0)       NOT NULL," +
        "\tOFFSET_START        Integer," +
        "\tOFFSET_END          Integer," +
        "\tLINE_START\t        Integer," +
        "\tLINE_END    \t    Integer," +
        "\tPRIMARY KEY (TRACE, FILEID, FCID, OFFSET_START)" +
        ")";

    //***********************************************************************/
    //SQL statements for reading record with
    /////NEW ID from ID_CONTAINER
    //
    String SQL_IDX_CREATE_NEW_FILE_ID      =
    "UPDATE TM_INDEX_PLAINTEXT.ID_CONTAINER SET ID = TM_INDEX_PLAINTEXT.SEQ_FILEID.NEXTVAL WHERE OBJECT=" + IIdxSchema.ID_CONTAINER_OBJECT_FILE;

    /**
     * Reads the file-ID row (OBJECT 2) of ID_CONTAINER, so it only yields a fresh ID when run
     * after SQL_IDX_CREATE_NEW_FILE_ID; before any update it returns the initial 0 inserted by
     * IIdxSchema.
     */
    String SQL_IDX_GET_NEW_FILE_ID         =
    "SELECT ID FROM TM_INDEX_PLAINTEXT.ID_CONTAINER " +
    "WHERE OBJECT=" + IIdxSchema.ID_CONTAINER_OBJECT_FILE;

    /**
     * Chunk IDs share the ID_CONTAINER table with file IDs but use their own row (OBJECT 3) and
     * their own sequence, so the two counters advance independently.
     */
    String SQL_IDX_CREATE_NEW_FILE_CHUNK_ID =
    "UPDATE TM_INDEX_PLAINTEXT.ID_CONTAINER SET ID = TM_INDEX_PLAINTEXT.SEQ_FILECHUNKID.NEXTVAL WHERE OBJECT=" + IIdxSchema.ID_CONTAINER_OBJECT_FILE_CHUNK;

    /**
     * Must follow SQL_IDX_CREATE_NEW_FILE_CHUNK_ID to read the value that update just stored.
     */
    String SQL_IDX_GET_NEW_FILE_CHUNK_ID    =
    "SELECT ID FROM TM_INDEX_PLAINTEXT.ID_CONTAINER " +
    "WHERE OBJECT=" + IIdxSchema.ID_CONTAINER_OBJECT_FILE_CHUNK;

    //***********************************************************************/
    //SQL statements for inserting/reading FileChunk records
    //
    String SQL_IDX_INSERT_FILE_CHUNK =
                                "INSERT INTO TM_INDEX_PLAINTEXT.FILECHUNKS "+
                                "SET " +
                                "TRACE = ?," +
                                "    FILEID = ?," +
                                "    FCID = ?," +
                                "    OFFSET_START = ?," +
                                "    OFFSET_END = ?," +
                                "    LINE_START = ?," +
                                "    LINE_END = ?";

    //***********************************************************************/
    //SQL statements for inserting/reading File records
    //
    String SQL_IDX_INSERT_FILE =
                                "INSERT INTO TM_INDEX_PLAINTEXT.FILES "+
                                "SET " +
                                "\tTRACE = ?," +
                                "\tFILEID = ?," +
                                "\tRAFHANDLE = ?";

    /**
     * Deletes every FILES row of one trace; the single parameter is the trace ID.
     */
    String SQL_CLOSE_REMOVE_TRACE_FROM_FILES       = "DELETE TM_INDEX_PLAINTEXT.FILES WHERE TRACE=?";
    /**
     * Clears that trace's chunks in the same way, so running both statements removes all index
     * rows of a trace from these two tables.
     */
    String SQL_CLOSE_REMOVE_TRACE_FROM_FILE_CHUNKS = "DELETE TM_INDEX_PLAINTEXT.FILECHUNKS WHERE TRACE=?";

    /**
     * Filters on TRACE alone, so chunks from every file of the trace come back, and FILEID is not
     * in the result. Rows arrive with the largest FCID first.
     */
    String SQL_IDX_GET_FILE_CHUNKS =
        "SELECT FCID, OFFSET_START, OFFSET_END, LINE_START, LINE_END " +
        "\tFROM TM_INDEX_PLAINTEXT.FILECHUNKS " +
        "\tWHERE TRACE=?" +
        "\tORDER BY FCID DESC";
}
