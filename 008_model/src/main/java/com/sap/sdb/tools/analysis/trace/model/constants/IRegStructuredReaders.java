/*
 * SQL for the TM_REGISTRY tables that hold structured reader registrations. The DDL creates an id
 * sequence, the STRUCTREADER table and a unique index on names. The other statements allocate an
 * id and insert, list, look up and delete entries. A new id takes two steps in order: the UPDATE
 * writes the sequence's next value into the ID_CONTAINER row for
 * IRegistry.ID_CONTAINER_OBJECT_STRUCT_READER, then the SELECT reads it back.
 */
package com.sap.sdb.tools.analysis.trace.model.constants;

public interface IRegStructuredReaders {
	public final static String SQL_DDL_CREATE_STRUCT_READER_ID_SEQUENCE =
			"CREATE SEQUENCE TM_REGISTRY.SEQ_STRUCT_READER";

	/**
	 * The primary key spans ID, NAME and CLASS, while the unique index on NAME alone lets each
	 * name occur at most once.
	 */
	public final static String SQL_DDL_CREATE_STRUCT_READER_TABLE =  
			"CREATE TABLE TM_REGISTRY.STRUCTREADER(" +
			
			"\t\"ID\"\t\t\t        Fixed (10,0)    NOT NULL," +
			"\t\"NAME\"\t            CHAR(256)\t\t    NOT NULL," +
			"\t\"TYPE\"\t            CHAR(256)\t\t    NOT NULL," +
			"\t\"CLASS\"             \tCHAR(256)\t\t    NOT NULL," +
			"\t\"OBJECT\"             \tOBJECT," +
			
			"\tPRIMARY KEY (\"ID\",\"NAME\",\"CLASS\"))";

	public final static String SQL_DDL_CREATE_STRUCT_READER_TABLE_UNIQUE_NAME_INDEX = 
			"CREATE UNIQUE INDEX IDX_STRUCTREADER_NAME ON TM_REGISTRY.STRUCTREADER ( \"NAME\"\t)";
	
	public final static String SQL_REG_CREATE_NEW_STRUCT_READER_ID =
			"UPDATE TM_REGISTRY.ID_CONTAINER SET ID = TM_REGISTRY.SEQ_STRUCT_READER.NEXTVAL WHERE OBJECT="+IRegistry.ID_CONTAINER_OBJECT_STRUCT_READER; 
		
	public final static String SQL_REG_GET_NEW_STRUCT_READER_ID =
			"SELECT ID FROM TM_REGISTRY.ID_CONTAINER WHERE OBJECT="+IRegistry.ID_CONTAINER_OBJECT_STRUCT_READER;
	
	/**
	 * Five placeholders, bound in the order ID, NAME, TYPE, CLASS, OBJECT.
	 */
	public final static String SQL_REG_REGISTER_STRUCT_READER =
			"INSERT INTO TM_REGISTRY.STRUCTREADER SET " +
			"\t\"ID\" = ?," +
			"\t\"NAME\" = ?," +
			"\t\"TYPE\" = ?," +
			"\t\"CLASS\" = ?," +
			"\t\"OBJECT\" = ?";
	
	public final static String SQL_REG_GET_REGISTERED_STRUCT_READERS =
			"SELECT * FROM TM_REGISTRY.STRUCTREADER";

	public final static String SQL_REG_GET_REGISTERED_STRUCT_READER_OBJECTS =
			"SELECT OBJECT FROM TM_REGISTRY.STRUCTREADER";

	public final static String SQL_REG_GET_REGISTERED_STRUCT_READERS_BY_TYPE =
			"SELECT NAME FROM TM_REGISTRY.STRUCTREADER WHERE " +
			"    \"TYPE\"=?"; 
	
	public final static String SQL_REG_GET_REGISTERED_STRUCT_READER_BY_TYPE =
			"SELECT OBJECT FROM TM_REGISTRY.STRUCTREADER WHERE " +
	"    \"TYPE\"=?"; 

	/**
	 * Matches rows by name, type and class; ID plays no part in the condition.
	 */
	public final static String SQL_REG_UNREGISTER_STRUCT_READER =
			"DELETE TM_REGISTRY.STRUCTREADER WHERE " +
			"\t\"NAME\" = ? AND" +
			"\t\"TYPE\" = ? AND" +
			"\t\"CLASS\" = ?";

	public final static String SQL_REG_LOOKUP_STRUCT_READER =
			"SELECT CLASS, OBJECT FROM TM_REGISTRY.STRUCTREADER WHERE " +
			"\t\"TYPE\" = ?";
}
