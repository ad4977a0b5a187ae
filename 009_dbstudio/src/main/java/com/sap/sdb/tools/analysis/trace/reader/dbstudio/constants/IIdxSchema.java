package com.sap.sdb.tools.analysis.trace.reader.dbstudio.constants;

/**
 *	Constants that describe elements within index database schema including schema name.
 */
public interface IIdxSchema {

	/*---------- Objects for which container holds ids ----------*/

	/**
	*	ID_CONTAINER OBJECT id for traces.
	*/
	public final int		ID_CONTAINER_OBJECT_TRACE									= 1;
	
	/**
	*	ID_CONTAINER OBJECT id for messages.
	*/
	public final int		ID_CONTAINER_OBJECT_MESSAGE									= 2;

	/**
	*	ID_CONTAINER OBJECT id for message lists.
	*/
	public final int		ID_CONTAINER_OBJECT_MESSAGE_LIST							= 3;
	
	/*---------- Basic schema operations ----------*/

	/**
	* 	Remove a schema.
	*/
	public final String		SQL_DDL_DROP_SCHEMA											= "DROP SCHEMA TM_INDEX_DBSTUDIO";

	/**
	* 	New schema.
	*/
	public final String		SQL_DDL_CREATE_SCHEMA										= "CREATE SCHEMA TM_INDEX_DBSTUDIO";

	/**
	* 	Create ID_CONTAINER table.
	*
	*	IS
	*	ID_CONTAINER KEY	OBJECT	1	identifies the object for which id is given
	*	ID_CONTAINER ID		ID		2	address
	*/
	public final String		SQL_DDL_CREATE_ID_CONTAINER									=
														"CREATE TABLE TM_INDEX_DBSTUDIO.ID_CONTAINER(" +
															"\t\"OBJECT\"              Integer    \t\tNOT NULL," +			// 1
															"\t\"ID\"             \t\tFixed (10,0)   \tNOT NULL," +			// 2
															"\tPRIMARY KEY (\"OBJECT\"))";												// 3

	/* ID container keys */

	/**
	* 	Insert the first record of table ID Container, for trace id.
	*/
	public final String		SQL_DDL_INSERT_INITIAL_RECORD_TRACE_ID						= "INSERT INTO TM_INDEX_DBSTUDIO.ID_CONTAINER SET OBJECT=" + ID_CONTAINER_OBJECT_TRACE + ", ID=0";

	/**
	* 	Insert the first record of table ID Container, for message id.
	*/
	public final String		SQL_DDL_INSERT_INITIAL_RECORD_MESSAGE_ID					= "INSERT INTO TM_INDEX_DBSTUDIO.ID_CONTAINER SET OBJECT=" + ID_CONTAINER_OBJECT_MESSAGE + ", ID=0";

	/**
	* 	Insert the first record of table ID Container, for message list id.
	*/
	public final String		SQL_DDL_INSERT_INITIAL_RECORD_MESSAGE_LIST_ID				= "INSERT INTO TM_INDEX_DBSTUDIO.ID_CONTAINER SET OBJECT=" + ID_CONTAINER_OBJECT_MESSAGE_LIST + ", ID=0";

}
