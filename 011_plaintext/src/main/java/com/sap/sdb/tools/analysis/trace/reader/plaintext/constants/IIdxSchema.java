package com.sap.sdb.tools.analysis.trace.reader.plaintext.constants;

/**
 * This interface contains SQL statements that are 
 * used by the implementation to create/drop the
 * plain text trace file reader index DB.
 *
 */
public interface IIdxSchema
{

    /**
     * These values are the OBJECT primary keys of ID_CONTAINER, so they must stay distinct. They
     * are also written into the initial records and the ID statements, so existing index DBs
     * depend on them.
     */
    int ID_CONTAINER_OBJECT_TRACE = 1;
    int ID_CONTAINER_OBJECT_FILE = 2;
    int ID_CONTAINER_OBJECT_FILE_CHUNK = 3;
    
    //***********************************************************************/
    //DDL Dropping / Creating schemas
    //
    String SQL_DDL_DROP_SCHEMA    = "DROP SCHEMA TM_INDEX_PLAINTEXT";

    /**
     * The schema name is repeated literally in every statement of these interfaces.
     */
    String SQL_DDL_CREATE_SCHEMA  = "CREATE SCHEMA TM_INDEX_PLAINTEXT";

    //***********************************************************************/
    //DDL Creating ID_CONTAINER
    //
    String SQL_DDL_CREATE_ID_CONTAINER =
    "CREATE TABLE TM_INDEX_PLAINTEXT.ID_CONTAINER" +
    "(" +
    "\t\"OBJECT\"              Integer    \t\tNOT NULL," +
    "\t\"ID\"             \t\tFixed (10,0)   \tNOT NULL," +
    "\tPRIMARY KEY (\"OBJECT\")" +
    ")";

    //***********************************************************************/
    //DDL inital records into ID_CONTAINER
    //
    String SQL_DDL_INSERT_INITIAL_RECORD_TRACE_ID = "INSERT INTO TM_INDEX_PLAINTEXT.ID_CONTAINER SET OBJECT="+ID_CONTAINER_OBJECT_TRACE+", ID=0";
    /**
     * Without this row the ID UPDATE matches nothing and the following SELECT returns no row.
     */
    String SQL_DDL_INSERT_INITIAL_RECORD_FILE_ID = "INSERT INTO TM_INDEX_PLAINTEXT.ID_CONTAINER SET OBJECT="+ID_CONTAINER_OBJECT_FILE+", ID=0";
    String SQL_DDL_INSERT_INITIAL_RECORD_FILE_CHUNK_ID = "INSERT INTO TM_INDEX_PLAINTEXT.ID_CONTAINER SET OBJECT="+ID_CONTAINER_OBJECT_FILE_CHUNK+", ID=0";
}
