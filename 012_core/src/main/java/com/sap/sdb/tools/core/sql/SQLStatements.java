/*
 * Column-name constants and parameterized SQL text for reading catalog data from the domain
 * schema: schemas, indexes, procedures, triggers, sequences, users, tables, domains, functions,
 * table privileges, synonyms and object definitions. Several object kinds come in pairs: a query
 * returning the distinct schemas that hold names matching a LIKE pattern, and a listing query that
 * takes a schema name and then the same pattern. The column constants name the result columns
 * these queries return, so callers can read rows by name.
 */
package com.sap.sdb.tools.core.sql;

public interface SQLStatements {

    /***************************/
    /** COLUMN NAME CONSTANTS **/
    /***************************/
    
    public final static String USER_NAME = "USERNAME";
    /**
     * Matches the schemaname column returned by OWN_SCHEMAS, ALL_SCHEMAS and each per-kind schema
     * query.
     */
    public final static String SCHEMA_NAME = "SCHEMANAME";
    /**
     * Also the owner column selected first by TABLES and PUBLIC_SYNONYMS.
     */
    public final static String OWNER = "OWNER";

    public final static String INDEX_INDEXNAME = "INDEXNAME";
    /**
     * INDEX_TABLENAME, TABLE_NAME and TRIGGER_TABLENAME all hold the same column name, so they can
     * be used interchangeably when reading rows.
     */
    public final static String INDEX_TABLENAME = "TABLENAME";    
    
    /**
     * Unlike the other name columns this one contains an underscore, matching sequence_name in
     * SEQUENCE_SCHEMAS and SEQUENCES.
     */
    public final static String SEQUENCE_SEQUENCENAME = "SEQUENCE_NAME";

    public final static String TABLE_NAME = "TABLENAME";
    public final static String TABLE_TYPE = "TYPE";
    
    public final static String TRIGGER_TRIGGERNAME = "TRIGGERNAME";
    public final static String TRIGGER_TABLENAME = "TABLENAME";    

    /*************/
    /** QUERIES **/
    /*************/
    
    /** Retrieves all schemas owned by specified user **/
    public final static String OWN_SCHEMAS = "SELECT schemaname from domain.schemas WHERE owner = ?";

    /** Retrieves all schemas **/
    public final static String ALL_SCHEMAS = "SELECT schemaname from domain.schemas";
    
    /**
     * The single parameter is a LIKE pattern; DISTINCT makes a schema appear once even when it
     * holds many matching indexes.
     */
    public final static String INDEX_SCHEMAS = "SELECT DISTINCT schemaname FROM domain.indexes WHERE indexname LIKE ?"; 
	
    /**
     * Parameters are bound in order: schema name, then index name pattern; sorting on
     * UPPER(indexname) gives a case-insensitive order.
     */
    public final static String INDEXES = "SELECT indexname,tablename FROM domain.indexes WHERE schemaname = ? AND indexname LIKE ? ORDER BY UPPER(indexname)";
    	
    public final static String PROCEDURE_NAME = "DBPROCNAME";
    
    public final static String PROCEDURES_SCHEMAS = "SELECT DISTINCT schemaname FROM domain.dbprocedures WHERE dbprocname LIKE ?";
	
    /**
     * Same two parameters as INDEXES: schema name first, then the procedure name pattern.
     */
    public final static String PROCEDURES = "SELECT dbprocname FROM domain.dbprocedures WHERE schemaname = ?  AND dbprocname LIKE ? ORDER BY UPPER(dbprocname)";
	
    
    public final static String TRIGGER_SCHEMAS = "SELECT DISTINCT schemaname FROM domain.triggers WHERE triggername LIKE ?";
	
	/**
	 * Rows carry both triggername and tablename, since the trigger definition lookup needs the
	 * table name as well.
	 */
	public final static String TRIGGERS = "SELECT triggername,tablename FROM domain.triggers WHERE schemaname =  ? AND triggername LIKE ? ORDER BY UPPER(triggername)";
	
	
	public final static String SEQUENCE_SCHEMAS = "SELECT DISTINCT schemaname FROM domain.sequences WHERE sequence_name LIKE ?";

	/**
	 * Parameters: schema name, then sequence name pattern, read back through
	 * SEQUENCE_SEQUENCENAME.
	 */
	public final static String SEQUENCES = "SELECT sequence_name FROM domain.sequences WHERE schemaname =  ? AND sequence_name LIKE ? ORDER BY UPPER(sequence_name)";
    
    /** Checks if specified user exists **/
    public final static String SELECT_USER_NAME = "SELECT username FROM domain.users WHERE username = ?";
    
    /** Retrieves schemas containing accessible tables of the given name **/
    public final static String TABLE_SCHEMA="SELECT DISTINCT schemaname FROM domain.tables WHERE tablename LIKE ? AND privileges is not NULL AND privileges != ''";
	
    /** Retrieves tables of the given scheme **/
    public final static String TABLES = "SELECT OWNER,TABLENAME,TYPE FROM domain.tables WHERE schemaname = ? AND tablename LIKE ?";
    /**
     * TABLES carries no ORDER BY; appending this suffix gives "... tablename LIKE ? ORDER BY
     * UPPER(tablename)", and the leading space keeps the two strings from running together.
     */
    public final static String TABLES_ORDER_BY = " ORDER BY UPPER(tablename)";
    
    /** Retrieves the synchronization user indication **/
    public final static String SYNC_USER_PRIV = "SELECT isreplicationuser FROM domain.users WHERE username = ?";
    
    /***************************
     *  DOMAINS
     ***************************/
    public final static String DOMAIN_OWNER = "OWNER";
    public final static String DOMAIN_NAME = "DOMAINNAME";
    /**
     * Built from the constants above, this expands to "SELECT OWNER,DOMAINNAME FROM domains WHERE
     * DOMAINNAME LIKE ?", with one name pattern parameter.
     */
    public final static String DOMAINS = "SELECT " + DOMAIN_OWNER + "," + DOMAIN_NAME + " FROM domains WHERE " + DOMAIN_NAME + " LIKE ?"; 
    
    /***************************
     *  FUNCTIONS              
     ***************************/
    
    public final static String FUNCTION_NAME = "FUNCTIONNAME";
    public final static String FUNCTIONS_SCHEMAS = "SELECT DISTINCT schemaname FROM domain.functions WHERE FUNCTIONNAME LIKE ?"; 	
    /**
     * Parameters: schema name, then function name pattern; results are read through FUNCTION_NAME.
     */
    public final static String FUNCTIONS = "SELECT FUNCTIONNAME FROM domain.functions WHERE schemaname =  ? AND  FUNCTIONNAME LIKE ?"; 
    
    /******************************
     * Table Privileges
     ******************************/
    public final static String TABLE_PRIVILEGE = "privilege";
    /**
     * Parameters in order: schema, table, grantee; rows granted to PUBLIC are returned too, so one
     * privilege can appear once for the user and once for PUBLIC.
     */
    public final static String TABLE_PRIVS ="select privilege from domain.tableprivileges WHERE schemaname = ? AND tablename=? AND (grantee = ? or grantee = 'PUBLIC')";
    
    
    /**************
     * Synonyms   *
     **************/
    public final static String SYSDD="sysdd.";
    /**
     * Schema prefixes ending in a dot for building qualified names, such as DOMAIN + "tables"
     * giving "domain.tables".
     */
    public final static String DOMAIN="domain.";
    
    public final static String SYNONYM = "SYNONYM";
    public final static String SYNONYMNAME = "synonymname";
    /**
     * Returns only public synonyms whose names match the single LIKE pattern, read through OWNER
     * and SYNONYMNAME.
     */
    public final static String PUBLIC_SYNONYMS = "select OWNER,synonymname from domain.synonyms WHERE PUBLIC = 'YES' AND synonymname LIKE ? order by UPPER(synonymname)";
    
 
    
    /*****************************
     * Procedures & Functions 
     *****************************/ 
    public final static String PROCEDURE_PACKAGE_COLUMN = "package";
    /**
     * These column names match the select list of PROCEDURE_DEFINITION.
     */
    public final static String PROCEDURE_DEFINITON_COLUMN = "definition";
    public final static String PROCEDURE_CREATIONDATE_COLUMN = "createdate";
    public final static String PROCEDURE_CREATIONTIME_COLUMN = "createtime";
    
    /**
     * The name is compared with equality, not LIKE, so the exact procedure name must be bound
     * after the schema.
     */
    public final static String PROCEDURE_DEFINITION = "SELECT definition,package,createdate,createtime FROM domain.dbprocedures WHERE schemaname = ? AND dbprocname = ?";
    
    public final static String FUNCTION_DEFINITON_COLUMN = "definition";
    public final static String FUNCTION_CREATIONDATE_COLUMN = "createdate";
    public final static String FUNCTION_CREATIONTIME_COLUMN = "createtime";
    
    /**
     * Same shape as PROCEDURE_DEFINITION but without the package column.
     */
    public final static String FUNCTION_DEFINITION = "SELECT definition,createdate,createtime FROM domain.functions WHERE schemaname = ? AND functionname = ?";
   
    /*****************************
     * Triggers 
     ***************************** */
   
    public final static String TRIGGER_DEFINITON_COLUMN = "definition";
    public final static String TRIGGER_CREATIONDATE_COLUMN = "createdate";
    public final static String TRIGGER_CREATIONTIME_COLUMN = "createtime";
    /**
     * Three parameters in order: schema, trigger name, table name.
     */
    public final static String TRIGGER_DEFINITION = "SELECT definition,createdate,createtime FROM domain.triggers WHERE schemaname = ? AND triggername = ? and tablename = ?";

}
