/*
 * SQL to create and drop the TM_REGISTRY schema and its ID_CONTAINER table, which holds one
 * current id per object kind, keyed by the OBJECT column.
 */
package com.sap.sdb.tools.analysis.trace.model.constants;

public interface IRegistry {
	public final static String SQL_DDL_DROP_SCHEMA = "DROP SCHEMA TM_REGISTRY";
	public final static String SQL_DDL_CREATE_SCHEMA = "CREATE SCHEMA TM_REGISTRY";
	
	public final static int ID_CONTAINER_OBJECT_STRUCT_READER = 1;

	public final static String SQL_DDL_CREATE_ID_CONTAINER =  
			"CREATE TABLE TM_REGISTRY.ID_CONTAINER(" +
			
			"\t\"OBJECT\"              Integer    \t\tNOT NULL," +
			"\t\"ID\"             \t\tFixed (10,0)   \tNOT NULL," +
			
			"\tPRIMARY KEY (\"OBJECT\"))";
	
	/**
	 * Seeds the struct-reader row with ID 0; the id-allocating UPDATE in IRegStructuredReaders
	 * needs this row, because an UPDATE that matches no row changes nothing.
	 */
	public final static String SQL_DDL_INSERT_INITIAL_RECORD_STRUCT_READER_ID = 
			"INSERT INTO TM_REGISTRY.ID_CONTAINER SET OBJECT="+ID_CONTAINER_OBJECT_STRUCT_READER+", ID=0";
}
