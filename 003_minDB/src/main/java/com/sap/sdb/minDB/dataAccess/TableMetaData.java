/*
 * Builds small in-memory result sets that answer metadata queries (catalogs, schemas, tables,
 * columns, indexes, primary keys) and a system-information table, from either the local catalog or
 * a named remote data source. Each public builder declares 1-based column descriptors with slot 0
 * left empty, creates a ResultSetOrderBy with its sort columns, fills rows through an insert
 * helper, then calls resultCreated and finally updateColSize. An int[] colSize array from
 * newMaxColSize goes to every setter and records the longest text rendering seen per column.
 * updateColSize uses it to swap in resized descriptors. Remote helpers query the remote
 * connection's java.sql.DatabaseMetaData, copy columns by position into local rows, and release
 * the remote connection.
 */
package com.sap.sdb.minDB.dataAccess;

import com.sap.sdb.minDB.common.AnyDriverImpl;
import com.sap.sdb.minDB.common.ColumnDesc;
import com.sap.sdb.minDB.common.ColumnType;
import com.sap.sdb.minDB.common.DatabaseRow;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseCache;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseCatalog;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseIndex;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseRemoteSource;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseTableMetaData;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseTableName;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseTableObj;
import com.sap.sdb.minDB.util.ErrorMsg;
import com.sap.sdb.minDB.util.Utilities;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.TreeMap;

public abstract class TableMetaData {
	/**
	 * Reported as the schema of every metadata result built here, paired with one of the TABNAME_
	 * constants as its table name; getSystemInfo uses "DOMAIN" instead.
	 */
	public static final String SCHEMA_NAME = "DatabaseMetaData";
	private static final String TABNAME_GET_CATALOGS = "getCatalogs"; //$NON-NLS-1$
	private static final String TABNAME_GET_SCHEMAS = "getSchemas"; //$NON-NLS-1$
	private static final String TABNAME_GET_COLUMNS = "getColumns"; //$NON-NLS-1$
	private static final String TABNAME_GET_TABLES = "getTables"; //$NON-NLS-1$
	private static final String TABNAME_GET_INDEX = "getIndexInfo"; //$NON-NLS-1$
	private static final String TABNAME_GET_KEY = "getPrimaryKeys"; //$NON-NLS-1$
	/**
	 * Table name of the system-information result, under schema "DOMAIN".
	 */
	private static final String TABNAME_SYSTEM_INFO = "SYSTEM"; //$NON-NLS-1$
	private static final String SYSTEM_TOPIC_DATABASE = "DATABASE";
	private static final String SYSTEM_TOPIC_PERSISTENCE = "PERSISTENCE";
	private static final String SYSTEM_TOPIC_DEBUGGING = "DEBUGGING";
	private static final String SYSTEM_TOPIC_SEQUENCE = "SEQUENCE";
	/**
	 * Serves both as a filter value in the types array of getTablesResultSet and as the TABLE_TYPE
	 * text written for sequence rows.
	 */
	private static final String TYPE_SEQUENCE = "SEQUENCE";
	/**
	 * Serves both as a filter value in the types array and as the TABLE_TYPE text written for
	 * table rows.
	 */
	private static final String TYPE_TABLE = "TABLE";
    /**
     * Only a pattern equal to exactly this string counts as a wildcard; partial patterns such as
     * "A%" are compared literally.
     */
    private static final String WILDCARD_SYMBOL = "%"; //$NON-NLS-1$
	private static final String KILO_BYTES = " KB";
	private static final String MEGA_BYTES = " MB";
	private static final String BYTES = " bytes";
    /**
     * Starting width of every tracked column, so a column that receives only nulls or no rows
     * still ends with width 1.
     */
    private static final int MIN_COL_SIZE = 1;
	
	/**
	 * Copies one numeric column from a remote row using the same column number on both sides, so
	 * the remote layout must match the local descriptor positions.
	 */
	private static void copyNumber(int colNo, ResultSet resultSet, DatabaseRow infoRow, int[] colSize) throws SQLException
	{
		long l = resultSet.getLong(colNo);
		// wasNull must be checked after getLong, because getLong returns 0 for SQL NULL and the
		// zero would otherwise be stored as a real value.
		if(resultSet.wasNull()) {
			infoRow.setNull(colNo);
		} else {
			setNumColumn(infoRow, colSize, colNo, l);
		}
	}

	/**
	 * String counterpart of copyNumber: same column number on both sides, with NULL kept as NULL
	 * and the width tracked for non-null values.
	 */
	private static void copyString(int colNo, ResultSet resultSet, DatabaseRow infoRow, int[] colSize) throws SQLException
	{
		String s = resultSet.getString(colNo);
		if(resultSet.wasNull()) {
			infoRow.setNull(colNo);
		} else {
			setCharColumn(infoRow, colSize, colNo, s);
		}
	}

	/**
	 * Produces one row for the local database, with an empty catalog name and a remark describing
	 * its storage, followed by one row per remote source when the connection is remote.
	 */
	public static ResultSetImpl getCatalogsResultSet(ConnectionImpl connection) throws SQLException
	{
		String[] colSchemaList = new String[] { SCHEMA_NAME };
		String[] colTabNameList = new String[] { TABNAME_GET_CATALOGS };
		// Entry 0 of both order-by arrays is filled with -1/false, as in every builder here,
		// matching the unused slot 0 of colDescList; the sort key is column 1 (TABLE_CAT),
		// ascending.
		int[] orderByColNoList = new int[] {-1, 1};
		boolean[] ascendingList = new boolean[] {false, true};
		// Length 3 so that column numbers 1 and 2 index the array directly; slot 0 stays null, and
		// updateColSize starts at 1 so it never touches it.
		ColumnDesc[] colDescList = new ColumnDesc[3];
		colDescList[ 1] = new ColumnDesc(ColumnType.IS_CHAR, "TABLE_CAT"); //$NON-NLS-1$
		colDescList[ 2] = new ColumnDesc(ColumnType.IS_CHAR, "REMARKS"); //$NON-NLS-1$
		int[] colSize = newMaxColSize(colDescList);
		
		DatabaseCatalog catalog = connection.getDatabaseCatalog();
		String folder = catalog.getDatabaseFolderName();
		String remarks;
		// A null folder marks a database without persistence; otherwise, for a folder db1, the
		// remark becomes "database folder: 'db1'".
		if(folder == null) {
			remarks = "non persistent database";
		} else {
			remarks = '\'' + folder + '\'';
			remarks = "database folder: " + remarks;
		}
		
		ResultSetImpl resultSet = new ResultSetOrderBy(false, 0, 2,
			orderByColNoList, ascendingList, colSchemaList, colTabNameList, colDescList);
		DatabaseRow infoRow = resultSet.getNewResultRow();
		// The local database is represented by the empty catalog name; local rows in the other
		// results also carry "" as TABLE_CAT.
		setCharColumn(infoRow, colSize, 1, ""); //$NON-NLS-1$
		setCharColumn(infoRow, colSize, 2, remarks);
		resultSet.addRow(infoRow);

		// Remote catalogs are appended after the local row; their order in the final result comes
		// from the TABLE_CAT sort.
		if(connection.isRemoteConnection()) {
			insertRemoteCatalogs(connection, resultSet, colSize);
		}

		// resultCreated runs only after every row is added. updateColSize comes last because
		// colSize reaches its final values only once all rows are written.
		resultSet.resultCreated();
		updateColSize(colDescList, colSize);
		return resultSet;
	}

	/**
	 * Fills the 18-column layout either from the remote source named by remoteName or from the
	 * local catalog, and sorts by schema, table, then ORDINAL_POSITION.
	 */
	public static ResultSetImpl getColumnsResultSet(ConnectionImpl connection, String remoteName,
		String schemaName, String tableName, String columnName) throws SQLException
	{
		// Sort keys are TABLE_SCHEM (2), TABLE_NAME (3) and ORDINAL_POSITION (17), so columns of
		// one table keep their declared order.
		int[] orderByColNoList = new int[] {-1, 2, 3, 17};
		boolean[] ascendingList = new boolean[] {false, true, true, true};
		String[] colSchemaList = new String[] { SCHEMA_NAME };
		String[] colTabNameList = new String[] { TABNAME_GET_COLUMNS };
		ColumnDesc[] colDescList = new ColumnDesc[19];
		colDescList[ 1] = new ColumnDesc(ColumnType.IS_CHAR, "TABLE_CAT"); //$NON-NLS-1$
		colDescList[ 2] = new ColumnDesc(ColumnType.IS_CHAR, "TABLE_SCHEM"); //$NON-NLS-1$
		colDescList[ 3] = new ColumnDesc(ColumnType.IS_CHAR, "TABLE_NAME"); //$NON-NLS-1$
		colDescList[ 4] = new ColumnDesc(ColumnType.IS_CHAR, "COLUMN_NAME"); //$NON-NLS-1$
		colDescList[ 5] = new ColumnDesc(ColumnType.IS_NUMERIC, "DATA_TYPE"); //$NON-NLS-1$
		colDescList[ 6] = new ColumnDesc(ColumnType.IS_CHAR, "TYPE_NAME"); //$NON-NLS-1$
		colDescList[ 7] = new ColumnDesc(ColumnType.IS_NUMERIC, "COLUMN_SIZE"); //$NON-NLS-1$
		colDescList[ 8] = new ColumnDesc(ColumnType.IS_CHAR, "BUFFER_LENGTH"); //$NON-NLS-1$
		colDescList[ 9] = new ColumnDesc(ColumnType.IS_NUMERIC, "DECIMAL_DIGITS"); //$NON-NLS-1$
		colDescList[10] = new ColumnDesc(ColumnType.IS_NUMERIC, "NUM_PREC_RADIX"); //$NON-NLS-1$
		colDescList[11] = new ColumnDesc(ColumnType.IS_NUMERIC, "NULLABLE"); //$NON-NLS-1$
		colDescList[12] = new ColumnDesc(ColumnType.IS_CHAR, "REMARKS"); //$NON-NLS-1$
		colDescList[13] = new ColumnDesc(ColumnType.IS_CHAR, "COLUMN_DEF"); //$NON-NLS-1$
		colDescList[14] = new ColumnDesc(ColumnType.IS_NUMERIC,  "SQL_DATA_TYPE"); //$NON-NLS-1$
		colDescList[15] = new ColumnDesc(ColumnType.IS_NUMERIC,  "SQL_DATETIME_SUB"); //$NON-NLS-1$
		colDescList[16] = new ColumnDesc(ColumnType.IS_NUMERIC,  "CHAR_OCTET_LENGTH"); //$NON-NLS-1$
		colDescList[17] = new ColumnDesc(ColumnType.IS_NUMERIC,  "ORDINAL_POSITION"); //$NON-NLS-1$
		colDescList[18] = new ColumnDesc(ColumnType.IS_CHAR, "IS_NULLABLE"); //$NON-NLS-1$
		int[] colSize = newMaxColSize(colDescList);
		
		ResultSetOrderBy resultSet = new ResultSetOrderBy(false, 17, 18,
			orderByColNoList, ascendingList, colSchemaList, colTabNameList, colDescList);
		// A null or empty remoteName both select the local catalog.
		if (remoteName != null && !remoteName.equals("")) {
			insertRemoteColumns(connection, remoteName, schemaName, tableName,
				columnName, resultSet, colSize);
		} else {
			DatabaseCatalog catalog = connection.getDatabaseCatalog();
			insertLocalColumns(catalog, schemaName, tableName, columnName,
				resultSet, colSize);
		}
		resultSet.resultCreated();	
		updateColSize(colDescList, colSize);
		return resultSet;
	}
	
	/**
	 * Index rows are sorted by NON_UNIQUE (4), INDEX_NAME (6) and ORDINAL_POSITION (8), so unique
	 * indexes (NON_UNIQUE 0) come before non-unique ones. The approximate flag reaches only the
	 * remote query; the local path ignores it.
	 */
	public static ResultSetImpl getIndexResultSet(ConnectionImpl connection, String remoteName,
		String schemaName, String tableName, boolean unique, boolean approximate) throws SQLException
	{
		int[] orderByColNoList = new int[] {-1, 4, 6, 8};
		boolean[] ascendingList = new boolean[] {false, true, true, true};
		String[] colSchemaList = new String[] { SCHEMA_NAME };
		String[] colTabNameList = new String[] { TABNAME_GET_INDEX };
		ColumnDesc[] colDescList = new ColumnDesc[14];
		colDescList[ 1] = new ColumnDesc(ColumnType.IS_CHAR, "TABLE_CAT"); //$NON-NLS-1$
		colDescList[ 2] = new ColumnDesc(ColumnType.IS_CHAR, "TABLE_SCHEM"); //$NON-NLS-1$
		colDescList[ 3] = new ColumnDesc(ColumnType.IS_CHAR, "TABLE_NAME"); //$NON-NLS-1$
		colDescList[ 4] = new ColumnDesc(ColumnType.IS_NUMERIC,  "NON_UNIQUE"); //$NON-NLS-1$
		colDescList[ 5] = new ColumnDesc(ColumnType.IS_CHAR, "INDEX_QUALIFIER"); //$NON-NLS-1$
		colDescList[ 6] = new ColumnDesc(ColumnType.IS_CHAR, "INDEX_NAME"); //$NON-NLS-1$
		colDescList[ 7] = new ColumnDesc(ColumnType.IS_NUMERIC,  "TYPE"); //$NON-NLS-1$
		colDescList[ 8] = new ColumnDesc(ColumnType.IS_NUMERIC,  "ORDINAL_POSITION"); //$NON-NLS-1$
		colDescList[ 9] = new ColumnDesc(ColumnType.IS_CHAR, "COLUMN_NAME"); //$NON-NLS-1$
		colDescList[10] = new ColumnDesc(ColumnType.IS_CHAR, "ASC_OR_DESC"); //$NON-NLS-1$
		colDescList[11] = new ColumnDesc(ColumnType.IS_NUMERIC,  "CARDINALITY"); //$NON-NLS-1$
		colDescList[12] = new ColumnDesc(ColumnType.IS_NUMERIC,  "PAGES"); //$NON-NLS-1$
		colDescList[13] = new ColumnDesc(ColumnType.IS_CHAR, "FILTER_CONDITION"); //$NON-NLS-1$
		int[] colSize = newMaxColSize(colDescList);
		
		ResultSetOrderBy resultSet = new ResultSetOrderBy(false, 12, 13,
			orderByColNoList, ascendingList, colSchemaList, colTabNameList, colDescList);

		// Same local/remote choice as getColumnsResultSet: a null or empty remoteName means local.
		if (remoteName != null && !remoteName.equals("")) {
			insertRemoteIndex(connection, remoteName, schemaName, tableName,
				unique, approximate, resultSet, colSize);
		} else {
			insertLocalIndex(connection, schemaName, tableName, unique, resultSet, colSize);
		}
		resultSet.resultCreated();
		updateColSize(colDescList, colSize);
		return resultSet;
	}

	/**
	 * Rows are sorted by COLUMN_NAME (4), not by KEY_SEQ.
	 */
	public static ResultSetImpl getPrimaryKeysResultSet(ConnectionImpl connection, String remoteName,
		String schemaName, String tableName) throws SQLException
	{
		int[] orderByColNoList = new int[] {-1,4};
		boolean[] ascendingList = new boolean[] {false,true};
		String[] colSchemaList = new String[] { SCHEMA_NAME };
		String[] colTabNameList = new String[] { TABNAME_GET_KEY };
		ColumnDesc[] colDescList = new ColumnDesc[7];
		colDescList[ 1] = new ColumnDesc( ColumnType.IS_CHAR, "TABLE_CAT" ); //$NON-NLS-1$
		colDescList[ 2] = new ColumnDesc( ColumnType.IS_CHAR, "TABLE_SCHEM" ); //$NON-NLS-1$
		colDescList[ 3] = new ColumnDesc( ColumnType.IS_CHAR, "TABLE_NAME" ); //$NON-NLS-1$
		colDescList[ 4] = new ColumnDesc( ColumnType.IS_CHAR, "COLUMN_NAME" ); //$NON-NLS-1$
		colDescList[ 5] = new ColumnDesc( ColumnType.IS_NUMERIC,  "KEY_SEQ" ); //$NON-NLS-1$
		colDescList[ 6] = new ColumnDesc( ColumnType.IS_CHAR, "PK_NAME" ); //$NON-NLS-1$
		int[] colSize = newMaxColSize(colDescList);
		
		ResultSetOrderBy resultSet = new ResultSetOrderBy(false, 5, 6,
			orderByColNoList, ascendingList, colSchemaList, colTabNameList, colDescList);

		if (remoteName != null && !remoteName.equals("")) {
			insertRemotePrimaryKeys(connection, remoteName, schemaName, tableName, resultSet, colSize);
		} else {
			insertLocalPrimaryKeys(connection, schemaName, tableName, resultSet, colSize);
		}
		resultSet.resultCreated();
		updateColSize(colDescList, colSize);
		return resultSet;
	}

	/**
	 * Local schemas are always inserted; remote schemas are added only for a remote connection.
	 * The combined rows are sorted by TABLE_SCHEM.
	 */
	public static ResultSetImpl getSchemasResultSet(ConnectionImpl connection) throws SQLException
	{
		String[] colSchemaList = new String[] { SCHEMA_NAME };
		String[] colTabNameList = new String[] { TABNAME_GET_SCHEMAS };
		int[] orderByColNoList = new int[] {-1,1};
		boolean[] ascendingList = new boolean[] {false,true};
		ColumnDesc[] colDescList = new ColumnDesc[4];
		colDescList[ 1] = new ColumnDesc(ColumnType.IS_CHAR, "TABLE_SCHEM"); //$NON-NLS-1$
		colDescList[ 2] = new ColumnDesc(ColumnType.IS_CHAR, "TABLE_CATALOG"); //$NON-NLS-1$
		colDescList[ 3] = new ColumnDesc(ColumnType.IS_CHAR, "REMARKS"); //$NON-NLS-1$
		int[] colSize = newMaxColSize(colDescList);
		
		ResultSetImpl resultSet = new ResultSetOrderBy(false, 0, 3,
			orderByColNoList, ascendingList, colSchemaList, colTabNameList, colDescList);
		DatabaseCatalog catalog = connection.getDatabaseCatalog();
		insertLocalSchemas(catalog, resultSet, colSize);		
		if (connection.isRemoteConnection()) {
			insertRemoteSchemas(connection, resultSet, colSize);
		}
		resultSet.resultCreated();
		updateColSize(colDescList, colSize);
		return resultSet;
	}

	/**
	 * Builds TOPIC/PROPERTY/VALUE rows describing the driver, sequences, caches, persistence and
	 * debugging settings, sorted by topic and then property, so the order of insertion below does
	 * not fix the final order.
	 */
	public static ResultSetImpl getSystemInfo(ConnectionImpl connection) throws SQLException {
		String schemaName = "DOMAIN";
		String tableName = TABNAME_SYSTEM_INFO;
		String[] schemaNames = new String[] {schemaName};
		String[] tableNames = new String[] {tableName};
		int[] orderby = new int[] {-1,1,2};
		boolean[] ascending = new boolean[] {false,true,true};
		ColumnDesc[] colDescList = new ColumnDesc[4];
		colDescList[ 1] = new ColumnDesc(ColumnType.IS_CHAR, "TOPIC"); //$NON-NLS-1$
		colDescList[ 2] = new ColumnDesc(ColumnType.IS_CHAR, "PROPERTY"); //$NON-NLS-1$
		colDescList[ 3] = new ColumnDesc(ColumnType.IS_CHAR, "VALUE"); //$NON-NLS-1$
		int[] colSize = newMaxColSize(colDescList);

		ResultSetImpl resultSet = new ResultSetOrderBy(false, 0, 3,
			orderby, ascending, schemaNames, tableNames, colDescList);
        // The cast needs the connection's catalog to be a Catalog instance; any other
        // DatabaseCatalog implementation throws ClassCastException here.
        Catalog catalog = (Catalog) connection.getDatabaseCatalog();
		AnyDriverImpl dbDriver = connection.getDriver();
        // current time
		insertSystemInfo(resultSet, SYSTEM_TOPIC_DATABASE, "CURRENT_TIME", Utilities.getTime(), colSize);
        // product name
		insertSystemInfo(resultSet, SYSTEM_TOPIC_DATABASE, "PRODUCT", dbDriver.getProductName(), colSize);
        // version
		insertSystemInfo(resultSet, SYSTEM_TOPIC_DATABASE, "VERSION", dbDriver.getVersion(), colSize);
        // url
		insertSystemInfo(resultSet, SYSTEM_TOPIC_DATABASE, "URL", dbDriver.getURLPrefix(), colSize);
        // memory
		insertSystemInfo(resultSet, SYSTEM_TOPIC_DATABASE, "USED_MEMORY", Utilities.getUsedMemory(), colSize);
        // max. connections
		insertSystemInfo(resultSet, SYSTEM_TOPIC_DATABASE, "MAX_CONNECTIONS", Integer.toString(catalog.getMaxConnections()), colSize);

		// sequences of the internal schema only
		DatabaseTableName[] sequences = catalog.getSequenceList();
		// Only sequences in the _MinDBinternal schema are listed here; insertLocalTables skips
		// exactly those, so every sequence appears in one of the two results.
		for(int i = 0; i < sequences.length; i++) {
			String schema = sequences[i].getSchema(); 
			if(!schema.equals("_MinDBinternal")) {
				continue;
			}
			Long lastValue = catalog.getSequence(sequences[i]);
			// A sequence whose getSequence result is null gets no row.
			if(lastValue != null) {
				insertSystemInfo(resultSet, SYSTEM_TOPIC_SEQUENCE, sequences[i].toString(), lastValue.toString(), colSize);
			}
		}
		
		// cache information
		DatabaseCache[] cacheList = catalog.getCacheList();
		// Each cache adds nine rows under its own name as the topic: three access statistics, two
		// cache sizes, two entry counts and two entry sizes.
		for(int i = 0; i < cacheList.length; i++) {
			// cache statistics
			long accessCount = cacheList[i].getAccessCount();
			long hitCount = cacheList[i].getHitCount(); 
			String topic = cacheList[i].getCacheName();
			insertSystemInfo(resultSet, topic, "ACCESS_COUNT", Long.toString(accessCount), colSize);
			insertSystemInfo(resultSet, topic, "HIT_COUNT", Long.toString(hitCount), colSize);
			insertSystemInfo(resultSet, topic, "HIT_RATE", Utilities.getPercentage(accessCount,hitCount), colSize);
			// cache size
			insertSystemInfo(resultSet, topic, "MAX_CACHE_SIZE", getSize(cacheList[i].getMaxCacheSize()), colSize);
			insertSystemInfo(resultSet, topic, "MAX_USED_CACHE_SIZE", getSize(cacheList[i].getMaxUsedCacheSize()), colSize);
			// entries
			insertSystemInfo(resultSet, topic, "MAX_ENTRIES", Integer.toString(cacheList[i].getMaxEntries()), colSize);
			insertSystemInfo(resultSet, topic, "MAX_USED_ENTRIES", Integer.toString(cacheList[i].getMaxUsedEntries()), colSize);
			// entry size
			insertSystemInfo(resultSet, topic, "MAX_ENTRY_SIZE", getSize(cacheList[i].getMaxEntrySize()), colSize);
			insertSystemInfo(resultSet, topic, "MAX_USED_ENTRY_SIZE", getSize(cacheList[i].getMaxUsedEntrySize()), colSize);
		}
		
		// persistence
		String topic = SYSTEM_TOPIC_PERSISTENCE;
		String folder = catalog.getDatabaseFolderName();	
		// Persistence rows appear only when a database folder exists, the same condition under
		// which getCatalogsResultSet reports a folder.
		if(folder != null) {
			// folder name and table type
			insertSystemInfo(resultSet, topic, "FOLDER_NAME", folder, colSize);			
			// isCaching true is reported as CACHED, false as PINNED.
			insertSystemInfo(resultSet, topic, "DEFAULT_TABLE_TYPE", catalog.isCaching() ? "CACHED" : "PINNED", colSize);			
			// log file 
			LogFile logFile = catalog.getLogFile();
			// Log file mode, restart and checkpoint rows are added only when the catalog has a log
			// file.
			if(logFile != null) {
				// log file mode
				insertSystemInfo(resultSet, topic, "LOG_FILE_MODE", logFile.getLogFileMode(), colSize);
				// restart information
				insertSystemInfo(resultSet, topic, "RESTART", logFile.getRestartInfo(), colSize);
				// checkpoint information
				insertSystemInfo(resultSet, topic, "LAST_CHECKPOINT", logFile.getTimeLastCheckpoint(), colSize);
			}
		}
		
		// debugging
		topic = SYSTEM_TOPIC_DEBUGGING;
		String[] levelList = catalog.getVerboseList();
		// One VERBOSE_LEVEL row per list entry, so the property can repeat under the DEBUGGING
		// topic with different values.
		for(int i = 0; i < levelList.length; i++) {
			insertSystemInfo(resultSet, topic, "VERBOSE_LEVEL", levelList[i], colSize);			
		}
		// SERVER_PORT goes under the DATABASE topic even though it is added late; the topic sort
		// places it with the other DATABASE rows. DISPLAY_INTERVAL uses the current topic,
		// DEBUGGING, and is written only when positive.
		if(!dbDriver.isEmbeddedMinDB()) {
			insertSystemInfo(resultSet, SYSTEM_TOPIC_DATABASE, "SERVER_PORT", Integer.toString(dbDriver.getPort()), colSize);			
			// display interval, if running in the server
			int displayInterval = dbDriver.getDisplayInterval();
			if(displayInterval > 0) {
				insertSystemInfo(resultSet, topic, "DISPLAY_INTERVAL", Integer.toString(displayInterval), colSize);			
			}
		}
		
		resultSet.resultCreated();
		updateColSize(colDescList, colSize);
		return resultSet;
	}

	/**
	 * Uses the largest unit that divides size exactly: 2048 gives "2 KB", 3145728 gives "3 MB",
	 * 1049600 (1025 KB, not a whole MB) gives "1025 KB", and 1536 gives "1536 bytes". Zero and
	 * negative values fall into the bytes branch.
	 */
	private static String getSize(long size) {
		String rc;
		long kbSize = size / 1024L;
		long mbSize = kbSize / 1024L;
		if(size < 1024L || kbSize * 1024L != size) {
			rc = Long.toString(size) + BYTES;
		} else if(kbSize < 1024L || mbSize * 1024L != kbSize) {
			rc = Long.toString(kbSize) + KILO_BYTES;		
		} else {
			rc = Long.toString(mbSize) + MEGA_BYTES;
		}
		return rc;
	}
	
	/**
	 * Resolves exactly one table. A null name throws, a wildcard schema (null, "" or "%") is
	 * replaced by the connection's user name, and a table missing from the catalog throws the
	 * exception supplied by the table name object.
	 */
	private static DatabaseTableMetaData getTable(ConnectionImpl connection, String schemaName, String tableName) throws SQLException 
	{
		if (tableName == null) {
			throw ErrorMsg.newSQLException("Unknown table name: null", ErrorMsg.RC_UNKNOWN_TABLE_NAME);
		}
		DatabaseTableName obj;
		boolean wildcard = isWildCardPattern(schemaName); 
		if(wildcard) {
			// A wildcard cannot name a single schema, so the lookup falls back to the user's own
			// schema.
			obj = new TableName(connection.getUsername(), tableName);
		} else {
			obj = new TableName(schemaName, tableName);
		}
		DatabaseCatalog catalog = connection.getDatabaseCatalog();
		DatabaseTableMetaData tableMetaData = catalog.getTableMetaData(obj);
		if (tableMetaData == null) {
			throw obj.getExceptionUnknownTable();
		}
		return tableMetaData;
	}
	
	/**
	 * Computes the wildcard flags and delegates matching to Catalog.getQualifiedTableList; the
	 * cast requires the catalog to be a Catalog instance.
	 */
	private static LinkedList getTableList(DatabaseCatalog catalog, String schemaName, String tableName)
	{
		boolean wildcardSchema = isWildCardPattern(schemaName);
		boolean wildcardTable = isWildCardPattern(tableName);
		Catalog myCatalog = (Catalog)catalog;
		return myCatalog.getQualifiedTableList(wildcardSchema,
			wildcardTable, schemaName, tableName);
	}
	
	/**
	 * Rows are sorted by TABLE_TYPE (4), then schema (2), then name (3), so all SEQUENCE rows come
	 * before TABLE rows.
	 */
	public static ResultSetImpl getTablesResultSet(ConnectionImpl connection, String remoteName,
		String schemaName, String tableName, String[] types) throws SQLException {
		int[] orderByColNoList = new int[] {-1, 4, 2, 3};
		boolean[] ascendingList = new boolean[] {false, true, true, true};
		String[] dbSchemaList  = new String[] {SCHEMA_NAME};
		String[] dbTabNameList  = new String[] {TABNAME_GET_TABLES};
		ColumnDesc[] colDescList = new ColumnDesc[6];
		colDescList[1] = new ColumnDesc(ColumnType.IS_CHAR, "TABLE_CAT");
		colDescList[2] = new ColumnDesc(ColumnType.IS_CHAR, "TABLE_SCHEM");
		colDescList[3] = new ColumnDesc(ColumnType.IS_CHAR, "TABLE_NAME");
		colDescList[4] = new ColumnDesc(ColumnType.IS_CHAR, "TABLE_TYPE");
		colDescList[5] = new ColumnDesc(ColumnType.IS_CHAR, "REMARKS");
		int[] colSize = newMaxColSize(colDescList);
		
		ResultSetOrderBy resultSet = new ResultSetOrderBy(false, 0, 5,
			orderByColNoList, ascendingList, dbSchemaList, dbTabNameList, colDescList);

		// As in the other builders, a null or empty remoteName selects the local catalog; types is
		// passed unchanged to either path.
		if (remoteName != null && !remoteName.equals("")) {
			insertRemoteTables(connection, remoteName, schemaName, tableName,
				types, resultSet, colSize);
		} else {
			DatabaseCatalog catalog = connection.getDatabaseCatalog();
			insertLocalTables(catalog, schemaName, tableName, types,
				resultSet, colSize);
		}
		resultSet.resultCreated();
		updateColSize(colDescList, colSize);
		return resultSet;
	}

	/**
	 * Adds one row per matching column of every table matched by the schema and table patterns. A
	 * wildcard columnName takes all columns; any other value must equal the column name exactly
	 * (String.equals, so case matters).
	 */
	private static void insertLocalColumns(DatabaseCatalog catalog,
			String schemaName, String tableName, String columnName,
			ResultSetImpl resultSet, int[] colSize) throws SQLException {

		boolean wildcard = isWildCardPattern(columnName);

		LinkedList tableList = getTableList(catalog, schemaName, tableName);
		Iterator tableIter = tableList.iterator();
		while (tableIter.hasNext()) {
			DatabaseTableObj tableObj = (DatabaseTableObj) tableIter.next();
			DatabaseTableMetaData tableMetaData = tableObj.getDatabaseTableMetaData();
			// The table's sync object is held while the column count and descriptors are read, so
			// they are read under one lock for each table.
			synchronized (tableMetaData.getSyncObj()) {
				int maxColNo = tableMetaData.getMaxColNo();
				// Column numbers run from 1 to getMaxColNo inclusive, and the loop counter also
				// becomes ORDINAL_POSITION in column 17.
				for (int i = 1; i <= maxColNo; i++) {
					ColumnDesc colDesc = tableMetaData
							.getColumnDesc(i);
					// A NOT NULL column reports DatabaseMetaData.columnNoNulls; every other column
					// reports columnNullable.
					int nullable = colDesc.isNotNull() ? DatabaseMetaData.columnNoNulls
							: DatabaseMetaData.columnNullable;
					if (wildcard
							|| colDesc.getColumnName().equals(columnName)) {
						DatabaseRow infoRow = resultSet.getNewResultRow();
						// An empty TABLE_CAT marks a local row, matching the empty catalog name in
						// getCatalogsResultSet.
						setCharColumn(infoRow, colSize, 1, "");
						setCharColumn(infoRow, colSize, 2, tableMetaData
								.getSchemaName());
						setCharColumn(infoRow, colSize, 3, tableMetaData
								.getTableIdentifier());
						setCharColumn(infoRow, colSize, 4, colDesc
								.getColumnName());
						setNumColumn(infoRow, colSize, 5, colDesc
								.getSQLColumnType());
						setCharColumn(infoRow, colSize, 6, colDesc
								.getColumnTypeName());
						setNumColumn(infoRow, colSize, 7, colDesc
								.getColumnSize());
						// *** DECIMAL_DIGITS
						setNumColumn(infoRow, colSize, 9,colDesc.getDecimalDigits());
						// *** NULLABLE
						setNumColumn(infoRow, colSize, 11, nullable);
						setNumColumn(infoRow, colSize, 17, i);
						// IS_NULLABLE is written as an empty string; the nullability is carried
						// only by the numeric NULLABLE column.
						setCharColumn(infoRow, colSize, 18, "");
						resultSet.addRow(infoRow);
					}
				}

			}
		}
	}

	/**
	 * Adds one row per column of each index on the single table resolved by getTable. With unique
	 * set, non-unique indexes are skipped. A null index enumeration produces no rows.
	 */
	private static void insertLocalIndex(ConnectionImpl connection, String schemaName,
			String tableName, boolean unique, ResultSetImpl resultSet, int[] colSize)
			throws SQLException {
		try {
			DatabaseTableMetaData tableMetaData = getTable(connection, schemaName, tableName);
			synchronized (tableMetaData.getSyncObj()) {
				Enumeration iter = tableMetaData.getIndexTableIterator();
				if(iter == null) {
					return;
				}
				while (iter.hasMoreElements()) {
					DatabaseIndex index = (DatabaseIndex) iter.nextElement();
					if(unique && !index.isUnique()) {
						continue;
					}
					// NON_UNIQUE is 0 for a unique index and 1 otherwise.
					int nonUnique = index.isUnique() ? 0 : 1;
					// The index row count is written to column 11, CARDINALITY.
					int pages = index.getRowCount();
					int maxCol = index.getMaxIndexColumns();
					for (int i=1; i <= maxCol; i++) {
						DatabaseRow infoRow = resultSet.getNewResultRow();
						// Index column i maps to a table column number, which is used to look up
						// the column name for COLUMN_NAME.
						int rowColNo = index.getRowColumnNo(i);
						// Ascending columns show "A" and descending ones "D".
						String isAsc = index.isAscending(i) ? "A" : "D";
						setCharColumn(infoRow, colSize, 1, ""); // TABLE_CAT
						setCharColumn(infoRow, colSize, 2, tableMetaData
								.getSchemaName());
						setCharColumn(infoRow, colSize, 3, tableMetaData
								.getTableIdentifier());
						setNumColumn(infoRow, colSize, 4, nonUnique);
						setCharColumn(infoRow, colSize, 6, index.getIndexName());
						setNumColumn(infoRow, colSize, 7, 3); // tableIndexOther
						// Position of the column inside the index, starting at 1.
						setNumColumn(infoRow, colSize, 8, i);
						setCharColumn(infoRow, colSize, 9, tableMetaData
								.getColumnDesc(rowColNo).getColumnName());
						setCharColumn(infoRow, colSize, 10, isAsc);
						setNumColumn(infoRow, colSize, 11, pages);
						resultSet.addRow(infoRow);
					}
				}
			}
		} catch (SQLException e) {
			// Any SQLException, including the unknown or null table errors from getTable, ends the
			// insertion without an error; the result keeps whatever rows were already added.
			return;
		}
	}

	/**
	 * The first entry of the key column list is never reported. A one-entry list yields a single
	 * pseudo column, SYSTEMKEY, with KEY_SEQ 1. Otherwise entries 1..n-1 are table column numbers,
	 * reported with KEY_SEQ equal to their index: {k, 2, 5} gives column 2 with KEY_SEQ 1 and
	 * column 5 with KEY_SEQ 2. An empty list gives no rows.
	 */
	private static void insertLocalPrimaryKeys(ConnectionImpl connection, String schemaName,
			String tableName, ResultSetImpl resultSet, int[] colSize) throws SQLException {
		try {
			DatabaseTableMetaData tableMetaData = getTable(connection, schemaName, tableName);
			synchronized (tableMetaData.getSyncObj()) {
				int[] columns = tableMetaData.getKeyColumnList();
				if(columns.length == 1) {
					DatabaseRow infoRow = resultSet.getNewResultRow();
					setCharColumn(infoRow, colSize, 1, ""); // TABLE_CAT
					setCharColumn(infoRow, colSize, 2, tableMetaData.getSchemaName());
					setCharColumn(infoRow, colSize, 3, tableMetaData.getTableIdentifier());
					setCharColumn(infoRow, colSize, 4, "SYSTEMKEY");
					setNumColumn(infoRow, colSize, 5, 1);
					resultSet.addRow(infoRow);
				} else {
					for(int i=1; i<columns.length; i++) {
						DatabaseRow infoRow = resultSet.getNewResultRow();
						setCharColumn(infoRow, colSize, 1, ""); // TABLE_CAT
						setCharColumn(infoRow, colSize, 2, tableMetaData.getSchemaName());
						setCharColumn(infoRow, colSize, 3, tableMetaData.getTableIdentifier());
						setCharColumn(infoRow, colSize, 4, tableMetaData.getColumnDesc(columns[i]).getColumnName());
						setNumColumn(infoRow, colSize, 5, i);
						resultSet.addRow(infoRow);
					}
				}
			}
		} catch (SQLException e) {
			// As in insertLocalIndex, a lookup failure leaves the key result empty instead of
			// raising an error.
			return;
		}
	}

	/**
	 * Copies the schema names into a TreeMap's keys, which removes duplicates and orders them by
	 * natural String order before rows are built. A null schema list adds no rows.
	 */
	private static void insertLocalSchemas(DatabaseCatalog catalog,
		ResultSetImpl resultSet, int[] colSize) throws SQLException
	{
		String[] schemas = catalog.getSchemaList();
		if(schemas != null) {
			Map map = new TreeMap(); 
			for(int i=0; i<schemas.length; i++) {
				map.put(schemas[i], null);  
			}
			Iterator iter = map.keySet().iterator();		
			while(iter.hasNext()) {
				DatabaseRow infoRow = resultSet.getNewResultRow();
				String schema = (String)iter.next();
				setCharColumn(infoRow, colSize,1, schema);
				setCharColumn(infoRow, colSize,2,""); // catalog
				// REMARKS holds the schema type name from the catalog; remote schema rows leave
				// this column null.
				setCharColumn(infoRow, colSize,3, catalog.getSchemaTypeName(schema));
				resultSet.addRow(infoRow);
			}
		}
	}

	/**
	 * A null types array selects both tables and sequences. Otherwise only entries exactly equal
	 * to "TABLE" or "SEQUENCE" count, so {"VIEW"} or an empty array selects nothing. Sequences are
	 * not narrowed by schemaName or tableName.
	 */
	private static void insertLocalTables(DatabaseCatalog catalog, String schemaName,
		String tableName, String[] types, ResultSetImpl resultSet, int[] colSize)
		throws SQLException
	{
		// which types to return
		boolean addSequences = false;
		boolean addTables = false;
		if(types == null) {
			addTables = true;
			addSequences = true;
		} else {
			for(int i=0; i<types.length; i++) {
				if(types[i].equals(TYPE_TABLE)) {
					addTables = true;
				} else if(types[i].equals(TYPE_SEQUENCE)) {
					addSequences = true;
				}
			}
		}

		if(addTables) {
			LinkedList tableList = getTableList(catalog, schemaName, tableName);
			Iterator tableIter = tableList.iterator();
			while(tableIter.hasNext()) {
				DatabaseTableObj tableObj = (DatabaseTableObj)tableIter.next();
				DatabaseRow infoRow = resultSet.getNewResultRow();
				// The table object is locked while its schema, identifier and remarks are read, so
				// the row holds values read under one lock; addRow runs after the lock is
				// released.
				synchronized(tableObj) {
					setCharColumn(infoRow, colSize,1, ""); // TABLE_CAT
					setCharColumn(infoRow, colSize,2, tableObj.getSchemaName());
					setCharColumn(infoRow, colSize,3, tableObj.getTableIdentifier());
					setCharColumn(infoRow, colSize,4, TYPE_TABLE);
					setCharColumn(infoRow, colSize,5, tableObj.getRemarks());
				}
				resultSet.addRow(infoRow);
			}
		}
		if(addSequences) {
			DatabaseTableName names[] = catalog.getSequenceList();
			for(int i=0; i<names.length; i++) {
				String schema = names[i].getSchema();
				// Sequences of the internal schema are left out here; getSystemInfo reports them
				// instead.
				if(schema.equals("_MinDBinternal")) {
					continue;
				}
				DatabaseRow infoRow = resultSet.getNewResultRow();
				setCharColumn(infoRow, colSize,1, ""); // TABLE_CAT
				setCharColumn(infoRow, colSize,2, schema);
				setCharColumn(infoRow, colSize,3, names[i].getIdentifier());
				setCharColumn(infoRow, colSize,4, TYPE_SEQUENCE);
				resultSet.addRow(infoRow);
			}
		}
	}
 
	/**
	 * Each remote source becomes one row: its map key as TABLE_CAT and the remote connection's URL
	 * as REMARKS. The connection is released after each row.
	 */
	private static void insertRemoteCatalogs(ConnectionImpl connection, ResultSetImpl resultSet, int[] colSize) throws SQLException {
		Iterator iter = connection.getIteratorRemoteDataSource();
		// add the remote catalogs
		while(iter.hasNext()) {
			Map.Entry anEntry = (Map.Entry) iter.next();
			String remoteName = (String)anEntry.getKey();
			DatabaseRemoteSource remoteSource = (DatabaseRemoteSource)anEntry.getValue();
			String url = remoteSource.getConnection().getMetaData().getURL();
			DatabaseRow infoRow = resultSet.getNewResultRow();
			setCharColumn(infoRow, colSize,1, remoteName); // TABLE_CAT
			setCharColumn(infoRow, colSize,2, url);
			resultSet.addRow(infoRow);
			remoteSource.releaseConnection();
		}
	}

	/**
	 * Closes a remote metadata result, then releases the remote connection it came from.
	 */
	private static void closeAndRelease(ResultSet remoteResult, DatabaseRemoteSource remoteSource) throws SQLException {
		// The remote query may throw before remoteResult is assigned, so null is possible here;
		// the connection is still released in that case.
		if(remoteResult != null) {
			remoteResult.close();
		}
		remoteSource.releaseConnection();
	}

	/**
	 * An unknown remoteName returns a null source, and no rows are added without an error. A null
	 * catalog argument tells the remote getColumns not to filter by catalog.
	 */
	private static void insertRemoteColumns(ConnectionImpl connection, String remoteName,
		String schemaName, String tableName, String columnName,
		ResultSetImpl resultSet, int[] colSize) throws SQLException {

		DatabaseRemoteSource remoteSource = connection.getRemoteDataSource(remoteName);
		if(remoteSource != null) {
			ResultSet remoteResult = null;
			// try/finally closes the remote result and releases the connection even when next or a
			// copy step throws.
			try {
			remoteResult = remoteSource.getConnection().getMetaData().getColumns(null, schemaName, tableName, columnName);
			while(remoteResult.next()) {
				DatabaseRow infoRow = resultSet.getNewResultRow();
				// The remote TABLE_CAT is replaced by the remote source name, so rows name the
				// source they came from; columns 2 to 18 are copied by position.
				setCharColumn(infoRow, colSize,1, remoteName); // TABLE_CAT
				copyString(2, remoteResult, infoRow,colSize);
				copyString(3, remoteResult, infoRow,colSize);
				copyString(4, remoteResult, infoRow,colSize);
				copyNumber(5, remoteResult, infoRow,colSize);
				copyString(6, remoteResult, infoRow,colSize);
				copyNumber(7, remoteResult, infoRow,colSize);
				copyString(8, remoteResult, infoRow,colSize);
				copyNumber(9, remoteResult, infoRow,colSize);
				copyNumber(10, remoteResult, infoRow,colSize);
				copyNumber(11, remoteResult, infoRow,colSize);
				copyString(12, remoteResult, infoRow,colSize);
				copyString(13, remoteResult, infoRow,colSize);
				copyNumber(14, remoteResult, infoRow,colSize);
				copyNumber(15, remoteResult, infoRow,colSize);
				copyNumber(16, remoteResult, infoRow,colSize);
				copyNumber(17, remoteResult, infoRow,colSize);
				copyString(18, remoteResult, infoRow,colSize);
				resultSet.addRow(infoRow);
			}
			} finally {
				closeAndRelease(remoteResult, remoteSource);
			}
		}
	}

	/**
	 * Same pattern as insertRemoteColumns; unique and approximate go straight to the remote
	 * getIndexInfo, and columns 2 to 13 are copied by position.
	 */
	private static void insertRemoteIndex(ConnectionImpl connection, String remoteName,
		String schemaName, String tableName, boolean unique, boolean approximate,
		ResultSetImpl resultSet, int[] colSize) throws SQLException {
		DatabaseRemoteSource remoteSource = connection.getRemoteDataSource(remoteName);
		if(remoteSource != null) {
			ResultSet remoteResult = null;
			try {
			remoteResult = remoteSource.getConnection().getMetaData().getIndexInfo(null, schemaName, tableName, unique, approximate);
			while(remoteResult.next()) {
				DatabaseRow infoRow = resultSet.getNewResultRow();
				setCharColumn(infoRow, colSize,1, remoteName); // TABLE_CAT
				copyString(2, remoteResult, infoRow,colSize);
				copyString(3, remoteResult, infoRow,colSize);
				copyNumber(4, remoteResult, infoRow,colSize);
				copyString(5, remoteResult, infoRow,colSize);
				copyString(6, remoteResult, infoRow,colSize);
				copyNumber(7, remoteResult, infoRow,colSize);
				copyNumber(8, remoteResult, infoRow,colSize);
				copyString(9, remoteResult, infoRow,colSize);
				copyString(10, remoteResult, infoRow,colSize);
				copyNumber(11, remoteResult, infoRow,colSize);
				copyNumber(12, remoteResult, infoRow,colSize);
				copyString(13, remoteResult, infoRow,colSize);
				resultSet.addRow(infoRow);
			}
			} finally {
				closeAndRelease(remoteResult, remoteSource);
			}
		}
	}

	/**
	 * Same pattern for primary keys; columns 2 to 6 (schema, table, column, KEY_SEQ, PK_NAME) are
	 * copied by position.
	 */
	private static void insertRemotePrimaryKeys(ConnectionImpl connection, String remoteName,
		String schemaName, String tableName, ResultSetImpl resultSet, int[] colSize) throws SQLException {
		DatabaseRemoteSource remoteSource = connection.getRemoteDataSource(remoteName);
		if(remoteSource != null) {
			ResultSet remoteResult = null;

			try {
			remoteResult = remoteSource.getConnection().getMetaData().getPrimaryKeys(null, schemaName, tableName);
			while(remoteResult.next()) {
				DatabaseRow infoRow = resultSet.getNewResultRow();
				setCharColumn(infoRow, colSize,1, remoteName); // TABLE_CAT
				copyString(2, remoteResult, infoRow,colSize);
				copyString(3, remoteResult, infoRow,colSize);
				copyString(4, remoteResult, infoRow,colSize);
				copyNumber(5, remoteResult, infoRow,colSize);
				copyString(6, remoteResult, infoRow,colSize);
				resultSet.addRow(infoRow);
			}
			} finally {
				closeAndRelease(remoteResult, remoteSource);
			}
		}
	}

	/**
	 * For each remote source, every remote schema becomes a row with the source name as
	 * TABLE_CATALOG and a null REMARKS. The finally block closes the schema result and releases
	 * each source before the loop moves on.
	 */
	private static void insertRemoteSchemas(ConnectionImpl connection, ResultSetImpl resultSet, int[] colSize) throws SQLException {
		Iterator iter = connection.getIteratorRemoteDataSource();
		// add the schemas of remote tables
		while(iter.hasNext()) {
			Map.Entry anEntry = (Map.Entry) iter.next();
			String remoteName = (String)anEntry.getKey();
			DatabaseRemoteSource remoteSource = (DatabaseRemoteSource)anEntry.getValue();
			ResultSet rs = null;
			try {
			rs = remoteSource.getConnection().getMetaData().getSchemas();
			while(rs.next()) {
				DatabaseRow infoRow = resultSet.getNewResultRow();
				copyString(1, rs, infoRow,colSize); // TABLE_SCHEM
				setCharColumn(infoRow, colSize,2, remoteName); // TABLE_CATALOG
				infoRow.setNull(3);
				resultSet.addRow(infoRow);
			}
			} finally {
				closeAndRelease(rs, remoteSource);
			}
		}
	}

	/**
	 * Only schema, table name and TABLE_TYPE (columns 2 to 4) are copied from the remote
	 * getTables; REMARKS is not written. types is forwarded unchanged, and a null array asks the
	 * remote side for all types.
	 */
	private static void insertRemoteTables(ConnectionImpl connection, String remoteName,
		String schemaName, String tableName, String[] types, ResultSetImpl resultSet,
		int[] colSize) throws SQLException {
		DatabaseRemoteSource remoteSource = connection.getRemoteDataSource(remoteName);
		if(remoteSource != null) {
			ResultSet remoteResult = null;
			try {
			remoteResult = remoteSource.getConnection().getMetaData().getTables(null, schemaName, tableName, types);
			while(remoteResult.next()) {
				DatabaseRow infoRow = resultSet.getNewResultRow();
				setCharColumn(infoRow, colSize,1, remoteName); // TABLE_CAT
				copyString(2, remoteResult, infoRow,colSize);
				copyString(3, remoteResult, infoRow,colSize);
				copyString(4, remoteResult, infoRow,colSize);
				resultSet.addRow(infoRow);
			}
			} finally {
				closeAndRelease(remoteResult, remoteSource);
			}
		}
	}
	
	/**
	 * Adds one TOPIC/PROPERTY/VALUE row; a null value becomes SQL NULL through setCharColumn, and
	 * the column width is left unchanged.
	 */
	private static void insertSystemInfo(ResultSetImpl resultSet, String topic, String property, String value, int[] colSize) {
		DatabaseRow infoRow = resultSet.getNewResultRow();
		setCharColumn(infoRow, colSize,1, topic);
		setCharColumn(infoRow, colSize,2, property);
		setCharColumn(infoRow, colSize,3, value);
		resultSet.addRow(infoRow);
	}
	
	private static boolean isWildCardPattern(String pattern)
	{
		// The empty string and null both act like "%"; any other text, including patterns with
		// embedded "%", is treated as an exact name.
		return pattern == null || pattern.equals("") || pattern.equals(WILDCARD_SYMBOL); //$NON-NLS-1$
	}

	/**
	 * The array has the same length as the descriptor list, so column numbers index it directly;
	 * slot 0 is filled too but never read.
	 */
	private static int[] newMaxColSize(ColumnDesc[] colDescList) {
		int[] maxColSize = new int[colDescList.length];
		Arrays.fill(maxColSize, MIN_COL_SIZE);
		return maxColSize;
	}

	private static void setCharColumn(DatabaseRow infoRow,
		int[] colSize, int colNo, String strg)
	{
		// A null string leaves the tracked width unchanged; otherwise the width grows to the
		// string length, so "SYSTEMKEY" raises a width of 1 to 9.
		if(strg == null) {
			infoRow.setNull(colNo);
		} else {
			infoRow.setCharCol(colNo, strg);
			int size = strg.length();
			if(size > colSize[colNo]) {
				colSize[colNo] = size;
			}
		}
	}

	private static void setNumColumn(DatabaseRow infoRow,
		int[] colSize, int colNo, long num)
	{
		// The width is the length of the decimal rendering, sign included: 12345 counts as 5 and
		// -42 as 3.
		infoRow.setNumericCol(colNo, num);
		String strg = Long.toString(num);
		int size = strg.length();
		if(size > colSize[colNo]) {
			colSize[colNo] = size;
		}
	}

	/**
	 * Starts at 1 to skip the null slot 0. A descriptor is replaced whenever its size differs from
	 * the tracked width, so it can shrink as well as grow: a descriptor of size 255 whose longest
	 * value was 10 becomes size 10.
	 */
	private static void updateColSize(ColumnDesc[] colDescList, int[] colSize) {
		for(int i=1; i<colSize.length; i++) {
			if(colSize[i] != colDescList[i].getColumnSize()) {
				colDescList[i] = colDescList[i].getResizedColDesc(colSize[i]);			
			}
		}
	}
}
