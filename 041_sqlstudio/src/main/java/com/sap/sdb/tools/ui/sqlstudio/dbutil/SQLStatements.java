/*
 * Constants interface holding SQL query text and the result-column names used to read those
 * queries back. Each query uses positional ? parameters, mostly bound in the order schema (or
 * owner or grantee), then object name, then a further name or LIKE pattern. The column-name
 * constants are spliced into the SELECT lists, so the name written in a query and the label used
 * to fetch it always match. Because it extends MaxDBSQLTypes, an implementing class sees those
 * constants unqualified too.
 */
package com.sap.sdb.tools.ui.sqlstudio.dbutil;

public interface SQLStatements extends MaxDBSQLTypes {

	public static final String TABLE_CONSTRAINT_NAME = "CONSTRAINTNAME";
	public static final String TABLE_CONSTRAINT_DEFINITON = "DEFINITION";

	/**
	 * Takes two parameters, schema name then table name, and returns one row per constraint with
	 * its name and definition text.
	 */
	public static final String TABLE_CONSTRAINTS 	= 
	"SELECT " + TABLE_CONSTRAINT_NAME +
	","   + TABLE_CONSTRAINT_DEFINITON +
	" FROM constraints where schemaname = ? " +
	"and tablename = ?";
					
	//Index info constants
	public static final String INDEX_INDEXNAME				= "INDEXNAME";
	public static final String INDEX_TABLENAME				= "TABLENAME";
	public static final String INDEX_SCHEMANAME				= "SCHEMANAME";
		
	public static final String INDEX_COMMENT				= "COMMENT";
	public static final String INDEX_DISABLED				= "DISABLED";
	public static final String INDEX_USED					= "INDEX_USED";
	public static final String INDEX_BAD_COLUMN				= "FILESTATE";
	public static final String INDEX_BAD_VALUE				= "BAD";

	/**
	 * Takes owner, table and index name and returns comment, disabled and used flags for one
	 * index.
	 */
	public static final String INDEX_EXTENDED_75 	= "SELECT " + INDEX_COMMENT +
													"," + INDEX_DISABLED +
													"," + INDEX_USED +
													" FROM indexes where owner = ? " +
													"and tablename = ? " +
													"and indexname = ?";
	
	/**
	 * Differs from the _75 variant in filtering by schemaname instead of owner and in also
	 * selecting FILESTATE, the column named by INDEX_BAD_COLUMN.
	 */
	public static final String INDEX_EXTENDED_76 	= "SELECT " + INDEX_COMMENT +
													"," + INDEX_DISABLED +
													"," + INDEX_USED + 
													"," + INDEX_BAD_COLUMN +
													" FROM indexes where schemaname = ? " +
													"and tablename = ? " +
													"and indexname = ?";
		
	public static final String SELECT_ALL_INDEXES = "select * from domain.indexes";
	
	/**
	 * Column names contain spaces and mixed case, so they are double-quoted identifiers, escaped
	 * as \" inside the Java string.
	 */
	public static final String SELECT_BAD_INDEXES_75 =
			"select \"Owner\",\"Table Name\",\"Index Name\" from domain.info_bad_indexes"; 
	/**
	 * Same three-column shape as the _75 query, but reads Schema Name instead of Owner from a
	 * different catalog.
	 */
	public static final String SELECT_BAD_INDEXES_76 =
		"select \"Schema Name\",\"Table Name\",\"Index Name\" from sysdbm.info_bad_indexes"; 

	//Optimizer Statistiks constants
	public static final String OPT_STAT_INDEXNAME		= "INDEXNAME";
	public static final String OPT_STAT_COLUMNNAME		= "COLUMNNAME";
	public static final String OPT_STAT_DISTINCTVALUES	= "DISTINCTVALUES";
	public static final String OPT_STAT_PAGECOUNT		= "PAGECOUNT";

	/**
	 * Takes schema then table; each row pairs an index name or column name with distinct value and
	 * page counts.
	 */
	public static final String OPTIMIZER_STATISITICS = 
	"SELECT " + OPT_STAT_INDEXNAME +
	","   + OPT_STAT_COLUMNNAME +
	","   + OPT_STAT_DISTINCTVALUES +
	","   + OPT_STAT_PAGECOUNT + 
	" FROM sysdba.optimizerstatistics where schemaname = ? " +
	"and tablename = ?";
	
					
	//Optimizer Statistiks constants
	public static final String OPT_STAT_EXECUTED_AT			= "EXECUTED_AT";
	public static final String OPT_STAT_EXECUTION_START		= "EXECUTION_START";
	public static final String OPT_STAT_EXECUTION_END		= "EXECUTION_END";

	/**
	 * Selects COLUMNNAME before INDEXNAME, the reverse of OPTIMIZER_STATISITICS, which matters to
	 * any reader that fetches by column index rather than by label.
	 */
	public static final String OPTIMIZER_STATISITICS_TIME = 
	"SELECT " + OPT_STAT_COLUMNNAME +
	","   + OPT_STAT_INDEXNAME +
	","   + OPT_STAT_EXECUTED_AT +
	","   + OPT_STAT_EXECUTION_START +
	","   + OPT_STAT_EXECUTION_END + 
	" FROM sysdba.sysupdstatlog where schemaname = ? " +
	"and tablename = ?";

	public static final String SAMPLE_ROWS    = "SAMPLE_ROWS";
	public static final String SAMPLE_PERCENT = "SAMPLE_PERCENT";
	public static final String COLUMN_DEFAULT_FUNC = "COLUMN_DEF_FUNC";

	//schema constants
	public static final String SCHEMA_NAME = "schemaname";
	public static final String SCHEMA_CREATE_IN = "createin";
	/**
	 * Takes a single parameter, the grantee, and lists each schema with its createin flag in
	 * schema-name order.
	 */
	public static final String CREATE_IN_SCHEMAS = 
	"SELECT " + SCHEMA_NAME +
	","       + SCHEMA_CREATE_IN +
	" FROM domain.schemaprivileges where grantee = ? " +
	"ORDER BY schemaname";

	/**
	 * The parameter is a LIKE pattern, so % and _ in it act as wildcards; DISTINCT yields each
	 * schema once even when several indexes match.
	 */
	public static final String INDEX_SCHEMAS = "SELECT DISTINCT schemaname FROM domain.indexes " +
	"where indexname LIKE ? " +
	"ORDER BY schemaname";

	/**
	 * Takes an exact schema name and an index-name LIKE pattern, returning index and table names
	 * sorted by index name.
	 */
	public static final String INDEXES = "SELECT indexname,tablename FROM domain.indexes WHERE schemaname = ? " +
	"and indexname LIKE ? " +
	"ORDER BY indexname";

	//Constants for Procedures names
	public static final String PROCEDURE_NAME = "DBPROCNAME";
	public static final String PROCEDURES_SCHEMAS = "SELECT DISTINCT schemaname FROM domain.dbprocedures " +
	"where dbprocname LIKE ? " +
	"ORDER BY schemaname";

	public static final String PROCEDURES = "SELECT dbprocname FROM domain.dbprocedures WHERE schemaname = ?  " +
	"and dbprocname LIKE ? " +
	"ORDER BY dbprocname";

	//Constants for Trigger names
	public static final String TRIGGER_TRIGGERNAME = "TRIGGERNAME";
	public static final String TRIGGER_TABLENAME = "TABLENAME";

	/**
	 * Same two-step lookup shape as the index and procedure queries: distinct schemas for a name
	 * pattern, then names within one schema.
	 */
	public static final String TRIGGER_SCHEMAS = "SELECT DISTINCT schemaname FROM domain.triggers " +
	"where triggername LIKE ? " +
	"ORDER BY schemaname";

	public static final String TRIGGERS = "SELECT triggername,tablename FROM domain.triggers WHERE schemaname =  ? " +
	"and triggername LIKE ? " +
	"ORDER BY triggername";

	//Constants for Sequnece names
	public static final String SEQUENCE_SEQUENCENAME = "SEQUENCE_NAME";

	public static final String SEQUENCE_SCHEMAS = "SELECT DISTINCT schemaname FROM domain.sequences " +
	"where sequence_name LIKE ? " +
	"ORDER BY schemaname";

	public static final String SEQUENCES = "SELECT sequence_name FROM domain.sequences WHERE schemaname =  ? " +
	"and sequence_name LIKE ? " +
	"ORDER BY sequence_name";

	//Constants for Synonyms
	public static final String SYNONYM_TABLESCHEMA		  = "tableschemaname";
	public static final String SYNONYM_TABLENAME	      = "tablename";
	public static final String SYNONYM_PUBLIC      		= "public";
	public static final String SYNONYM_COMMENT      	  = "comment";

	/**
	 * Bound with owner then synonym name, which reaches private synonyms; PUBLIC_SYNONYM below
	 * drops the owner.
	 */
	public static final String SYNONYM = 
	"SELECT " + SYNONYM_TABLESCHEMA +
	","   + SYNONYM_TABLENAME +
	","   + SYNONYM_PUBLIC +
	","   + SYNONYM_COMMENT +
	" FROM domain.synonyms WHERE owner = ? AND synonymname = ?";


	/**
	 * Only one parameter, the synonym name; the literal filter public = 'YES' replaces the owner
	 * condition.
	 */
	public static final String PUBLIC_SYNONYM = 
	"SELECT " + SYNONYM_TABLESCHEMA +
	","   + SYNONYM_TABLENAME +
	","   + SYNONYM_PUBLIC +
	","   + SYNONYM_COMMENT +
	" FROM domain.synonyms WHERE public= 'YES' AND synonymname = ?";

	//Constants for Sequences
	public static final String SEQUENCE_MINVALUE	= "min_value";
	public static final String SEQUENCE_MAXVALUE	= "max_value";
	public static final String SEQUENCE_INCREMENT_BY  = "increment_by";
	public static final String SEQUENCE_CYCLE_FLAG = "cycle_flag";
	public static final String SEQUENCE_CACHE_SIZE = "cache_size";
	public static final String SEQUENCE_COMMENT	  = "comment";
	public static final String SEQUENCE_LAST_NUMBER  = "last_number";

	/**
	 * Takes schema then sequence name and returns all seven sequence attributes in a single row.
	 */
	public static final String SEQUENCE = 
	"SELECT " + SEQUENCE_MINVALUE +
	","   + SEQUENCE_MAXVALUE +
	","   + SEQUENCE_INCREMENT_BY +
	","   + SEQUENCE_CYCLE_FLAG + 
	","   + SEQUENCE_CACHE_SIZE + 
	","   + SEQUENCE_COMMENT +
	","   + SEQUENCE_LAST_NUMBER +
	" FROM domain.sequences WHERE schemaname = ? AND sequence_name = ?";

	public static final String VIEW_BASE_OWNER = "tableowner";
	public static final String VIEW_BASE_SCHEMA = "tableschemaname";
	public static final String VIEW_BASE_TABLE = "tablename";
	public static final String VIEW_BASE_COL_NAME = "columnname";
	public static final String VIEW_VIEW_COL_NAME = "viewcolumnname";
	public static final String VIEW_DEFINITION = "definition";

	public static final String VIEWDEF = 
	"SELECT " + VIEW_DEFINITION +
	"  FROM domain.viewdefs WHERE schemaname = ? AND viewname = ?";

	public static final String TABLE_SCHEMA_NAME = "tableschemaname";
	/**
	 * TABLE_NAME is qualified with the interface name because it is declared further down; an
	 * unqualified forward reference in this initializer would not compile. As a constant it still
	 * resolves to "tablename".
	 */
	public static final String VIEWCOLS = 
	"SELECT " + TABLE_SCHEMA_NAME +
	","   + SQLStatements.TABLE_NAME +
	","   + VIEW_BASE_COL_NAME +
	","   + VIEW_VIEW_COL_NAME +
	" FROM viewcolumns WHERE schemaname = ? AND viewname = ?";

	public static final String TABLE_NAME = "tablename";
	public static final String TABLE_TYPE_COLUMN = "type";
	/**
	 * The second parameter is a LIKE pattern. TABLES_ORDER_BY can be appended because it starts
	 * with a space.
	 */
	public static final String TABLES = 
	"SELECT " + TABLE_NAME +
	","   + TABLE_TYPE_COLUMN +
	" FROM domain.tables WHERE schemaname = ? and tablename LIKE ?";
	public static final String TABLE_TYPE = 
		"SELECT " + TABLE_TYPE_COLUMN + " FROM domain.tables WHERE schemaname = ? and tablename = ?";

	public static final String TABLES_ORDER_BY		= " ORDER BY tablename";

	public static final String VIEW_BASE_TABLES = 
	"SELECT " + TABLE_SCHEMA_NAME +
	","   + TABLE_NAME +
	"  FROM domain.viewtables WHERE schemaname = ? AND viewname = ?";

	public static final String VIEW_NAME = "viewname";

	/**
	 * Reverse of VIEW_BASE_TABLES: it filters on the base table's schema and name and returns the
	 * schemas and names of the views built on it.
	 */
	public static final String VIEWS_ON_TABLE = 
	"SELECT " + SCHEMA_NAME +
	","   + VIEW_NAME +
	"  FROM domain.viewtables WHERE tableschemaname = ? AND tablename = ?";

	public static final String IS_SYNONYM_PUBLIC = 
	"SELECT "  + SYNONYM_PUBLIC +  
	" FROM domain.synonyms WHERE owner = ? AND synonymname = ?";

	/**
	 * Joins sysinfo.files to domain.tables where fileid equals tableid, so each matching table
	 * yields its index, leaf and LOB sizes.
	 */
	public static final String TABLE_FILE_SIZES = 
	"SELECT treeindexsize,treeleavessize,lobsize FROM sysinfo.files,domain.tables WHERE schemaname = ? and tablename = ? and files.fileid=tables.tableid";

	public static final String POSSIBLE_SCHEMAS = 
		"SELECT schemaname FROM domain.schemas order by schemaname";
	
	public static final String VIRTUALKEY	= "virtualkey";
	public static final String CLUSTERED 	= "clustered";
	public static final String PACKED 		= "packed";
	/**
	 * Uses the same files-to-tables join as TABLE_FILE_SIZES; the table prefixes on the selected
	 * columns say which joined table each value comes from.
	 */
	public static final String SELECT_EXTENDED_ATTRIBUTS	=
		"SELECT tables." + VIRTUALKEY + "," + 
				"files." + CLUSTERED  + "," +
				"files." + PACKED +
		" FROM sysinfo.files,domain.tables WHERE schemaname = ? and " +
		"tablename = ? and files.fileid=tables.tableid";
	
}
