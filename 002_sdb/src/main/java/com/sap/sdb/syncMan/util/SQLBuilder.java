/*
 * Builds and runs the SQL that prepares a source table for replication and later removes that
 * preparation, plus helpers for ids, destination names, passwords and type codes. The mark methods
 * first create a shadow table, a key-only version table and an audit table in the sync schema
 * through internalMarkForForRep. They then install insert, update and delete triggers on the
 * source table: markMaxDBTableForRep generates full trigger bodies as text, while
 * markMinDBTableForRep registers class-based triggers with parameter lists. The generated MaxDB
 * triggers write shadow rows tagged with REP_TYPE 0 to 3, keep the version table in step and
 * record each transaction in REPLICATION_TRANSACTION_LIST. The unmark methods drop the tables,
 * delete the list entries and then drop the triggers; they and the mark methods are static but log
 * through the writer stored by createInstance, which therefore has to run first.
 */
package com.sap.sdb.syncMan.util;

import com.sap.sdb.programmargs.Convert;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

public class SQLBuilder implements SQLNames
{
	/**
	 * Held only to detect double creation; createInstance, isCreated and destroyInstance read and
	 * write it while holding the class lock.
	 */
	private static SQLBuilder s_sqlBuilder = null;
	/**
	 * Shared by every static mark and unmark method for progress messages. It is set through the
	 * constructor and left in place by destroyInstance. Until the first createInstance it is null,
	 * so a mark or unmark call made before then throws NullPointerException at its first write.
	 */
	private static ILogWriter m_logWriter = null;
		
	/**
	 * Vendor error codes compared with SQLException.getErrorCode(). Below,
	 * MAXDB_UNKNOWN_FUNCTION_NAME, MAXDB_SQL_ERROR_DUPLICATE_NAME and
	 * MAXDB_SQL_ERROR_DUPLICATE_TABLE are tested, and
	 * MAXDB_SQL_ERROR_REPLICATION_TABLE_NOT_ALLOWED is emitted as the stop code of the generated
	 * update trigger.
	 */
	static final int MYSQL_SQL_ERROR_DUPLICATE_TABLE = 1050;
	static final int MYSQL_SQL_ERROR_DUPLICATE_INDEX = 1061;

	public static final int MAXDB_DUPLICATE_SECONDARY_KEY = 250;
	static final int MAXDB_SQL_ERROR_DUPLICATE_TABLE = -6000;
	static final int MAXDB_SQL_ERROR_DUPLICATE_INDEX = -6008;
	static final int MAXDB_SQL_ERROR_DUPLICATE_INDEX_COL = -7055;
	static final int MAXDB_SQL_ERROR_DUPLICATE_NAME = -6006;
    static final int MAXDB_SQL_ERROR_REPLICATION_TABLE_NOT_ALLOWED = -7083;
	static final int MAXDB_SQL_ERROR_DUPLICATE_COLUMN_NAME = -6001;
	public static final int MAXDB_SQL_ERROR_DUPLICATE_KEY = 200;
	public static final int MYSQL_SQL_ERROR_DUPLICATE_KEY = 1062;
	static final int MINDB_SQL_ERROR_DUPLICATE_TABLE = -6000;
	
	static final int MAXDB_UNKNOWN_FUNCTION_NAME = -4023;
	
	/**
	 * Prepended to the shadow table name to name the three generated MaxDB triggers. The create
	 * and drop builders both use these, so a trigger created as IT plus the shadow name is later
	 * dropped under the same name.
	 */
	private static final String REP_INSERT_TRIGGER_PREFIX= "IT";
	private static final String REP_UPDATE_TRIGGER_PREFIX= "UT";
	private static final String REP_DELETE_TRIGGER_PREFIX= "DT";
	/**
	 * Two characters long; the substring trims in the trigger builders count on this, e.g. ' and '
	 * plus LINE_SEP plus a tab is 8 characters.
	 */
	private static final String LINE_SEP = "\r\n";
	
	private static final String DEST_PREFIX = "DEST";

	/**
	 * Creating the instance has a single effect, storing the writer into the static m_logWriter;
	 * the class declares no instance methods, so all work runs through static methods.
	 */
	private SQLBuilder(ILogWriter logWriter)
	{
		m_logWriter = logWriter;
	}
	
	/**
	 * createInstance
	 * 
	 * @param logWriter IN ILogWriter
	 * @throws Exception 
	 */
	public static synchronized void createInstance(ILogWriter logWriter) throws Exception
	{
		
		// A second call without destroyInstance in between throws IllegalStateException and keeps
		// the first writer.
		if (s_sqlBuilder!=null)
		{
			throw new IllegalStateException("SQLBuilder singleton already created.");
		}
		s_sqlBuilder= new SQLBuilder(logWriter);
	}
	
	/**
	 * isCreated singleton object created?
	 * @return boolean
	 */
	public static synchronized boolean isCreated()
	{
		// Reports only the singleton reference; m_logWriter may still be set after destroyInstance
		// has returned.
		if (s_sqlBuilder!=null)
		{
			return true;	
		}
		return false;
	}
	
	/**
	 * destroyInstance
	 * 
	 * @throws IllegalStateException if the singleton was not created
	 */
	public static synchronized void destroyInstance()
	{
		// Clears only the singleton reference, so createInstance may be called again and will then
		// replace the log writer; calling this twice in a row throws IllegalStateException.
		if (s_sqlBuilder==null)
		{
			throw new IllegalStateException("SQLBuilder singleton not created.");
		}
		s_sqlBuilder= null;
	}

	
	/**
	 * Creates the three tables, then registers class-based insert, update and delete triggers.
	 * Each create runs in its own try, so error code -3008 on one is ignored and the next trigger
	 * is still attempted; any other code ends the method after stmt is closed. The builders reject
	 * isMaster with an SQLException whose error code is 0, which is rethrown, but only after
	 * internalMarkForForRep has already created the tables.
	 */
	public static void markMinDBTableForRep(Connection dbTarget,String syncUser,String syncSchema,String tableOwner,String table,Vector repColumns,long unitID,boolean isMaster,String shadowTableName,String versionTableName,String auditTableName) throws SQLException
	{
		internalMarkForForRep(dbTarget,syncSchema,tableOwner,table,repColumns,shadowTableName,versionTableName,auditTableName);

		Statement stmt= dbTarget.createStatement();	
		try
		{
		m_logWriter.write("Create MinDB Trigger",false);
		
		try
		{
			stmt.execute(buildCreateMinDBInsertTrigger(syncUser,syncSchema,tableOwner,table,shadowTableName,versionTableName,repColumns,unitID,isMaster));		
		}
		catch (SQLException ex)
		{
			if (ex.getErrorCode() != -3008)
				throw ex;
		}
		
		try
		{
			stmt.execute(buildCreateMinDBUpdateTrigger(syncUser,syncSchema,tableOwner,table,shadowTableName,versionTableName,repColumns,unitID,isMaster));		
		}
		catch (SQLException ex)
		{
			if (ex.getErrorCode() != -3008)
				throw ex;
		}
		
		try
		{
			stmt.execute(buildCreateMinDBDeleteTrigger(syncUser,syncSchema,tableOwner,table,shadowTableName,versionTableName,repColumns,unitID,isMaster));		
		}
		catch (SQLException ex)
		{
			if (ex.getErrorCode() != -3008)
				throw ex;
		}
		
		}
		finally
		{
			stmt.close();
		}
	}
	
	
	/**
	 * markMaxDBTableForRep
	 * 
	 * @param dbTarget IN Connection
	 * @param syncSchema IN String schema of syncMan user
	 * @param tableOwner IN String
	 * @param table IN String
	 * @param repColumns IN Vector
	 * @param unitID IN long
	 * @param isMaster IN boolean
	 * @param shadowTableName IN String
	 * @param versionTableName IN String
	 * @param auditTableName IN String
	 * @throws SQLException 
	 */
	public static void markMaxDBTableForRep(Connection dbTarget,String syncUser,String syncSchema,String tableOwner,String table,Vector repColumns,long unitID,boolean isMaster,String shadowTableName,String versionTableName,String auditTableName) throws SQLException
	{
		// Runs before the table builders because it rewrites LOB type names inside repColumns in
		// place, and those rewritten names are what buildCreateTable, buildCreateVersionTable and
		// buildCreateAuditTable copy into the DDL.
		checkForLOBType(dbTarget, repColumns);
		
		// buildCreateTable, called inside, throws if the table has no replicated columns or no key
		// column. Its error code 0 is rethrown, so the trigger builders below always see at least
		// one key column, which their where-clause trims need.
		internalMarkForForRep(dbTarget,syncSchema,tableOwner,table,repColumns,shadowTableName,versionTableName,auditTableName);
		
		Statement stmt= dbTarget.createStatement();	
		try
		{
		m_logWriter.write("Lock table " + table,false);
		
		m_logWriter.write("Create MaxDB Trigger",false);
		// probe whether the database knows writetransaction()
		boolean useWriteTransaction= true;
		try
		{
			stmt.execute("select writetransaction() from dual");
		}
		catch (SQLException ex)
		{
			// Only the unknown-function code switches the triggers to the plain transaction value;
			// any other probe failure aborts before any trigger is created.
			if (ex.getErrorCode() != MAXDB_UNKNOWN_FUNCTION_NAME)
				throw ex;
			useWriteTransaction= false;
		}
		
		// Each trigger is created in its own try, so when a trigger of that name already exists
		// (MAXDB_SQL_ERROR_DUPLICATE_NAME) the existing one stays as it is and the next trigger is
		// still created.
		try
		{
			stmt.execute(buildCreateMaxDBInsertTrigger(syncUser,syncSchema,tableOwner,table,shadowTableName,versionTableName,repColumns,unitID,isMaster,useWriteTransaction));		
		}
		catch (SQLException ex)
		{
			if (ex.getErrorCode() != MAXDB_SQL_ERROR_DUPLICATE_NAME)
				throw ex;
		}

		try
		{
			stmt.execute(buildCreateMaxDBUpdateTrigger(syncUser,syncSchema,tableOwner,table,shadowTableName,versionTableName,repColumns,unitID,isMaster,useWriteTransaction));		
		}
		catch (SQLException ex)
		{
			if (ex.getErrorCode() != MAXDB_SQL_ERROR_DUPLICATE_NAME)
				throw ex;
		}

		try
		{
			stmt.execute(buildCreateMaxDBDeleteTrigger(syncUser,syncSchema,tableOwner,table,shadowTableName,versionTableName,repColumns,unitID,isMaster,useWriteTransaction));		
		}
		catch (SQLException ex)
		{
			if (ex.getErrorCode() != MAXDB_SQL_ERROR_DUPLICATE_NAME)
				throw ex;
		}
		}
		finally
		{
			stmt.close();
		}
	}
	
	
	/**
	 * internalMarkForForRep creates the shadow, version and conflict tables
	 * 
	 * @throws SQLException 
	 */
	private static void internalMarkForForRep(Connection dbTarget,String syncSchema,String tableOwner,String table,Vector repColumns,String shadowTableName,String versionTableName,String auditTableName) throws SQLException
	{
		// All three CREATE statements share one try. A duplicate-table error on the shadow table
		// is swallowed and also skips creating the version and audit tables, while any other error
		// propagates after the statement is closed. The DDL strings are built inside the try, so
		// builder SQLExceptions with error code 0 are rethrown as well.
		Statement stmt= dbTarget.createStatement();
		
		try
		{
			m_logWriter.write("Create shadow table  " + shadowTableName,false);
			stmt.execute(buildCreateTable(syncSchema,tableOwner,table,shadowTableName,repColumns));
			m_logWriter.write("Create version table " + versionTableName,false);
			stmt.execute(buildCreateVersionTable(syncSchema,tableOwner,table,versionTableName,repColumns));
			m_logWriter.write("Create conflict table " + auditTableName,false);
			stmt.execute(buildCreateAuditTable(syncSchema,auditTableName,repColumns));
		}
		catch (SQLException ex)
		{
			if (ex.getErrorCode() != MAXDB_SQL_ERROR_DUPLICATE_TABLE)
				throw ex;
		}
		finally
		{
			stmt.close();
		}
	}

    
	/**
	 * Absorbs only error codes -4019 and -4004 from its single statement; every other SQLException
	 * reaches the caller unchanged.
	 */
	private static void executeMaxDBDrop(Statement stmt,String sql) throws SQLException
	{
		try
		{
			stmt.execute(sql);
		}
		catch (SQLException ex)
		{
			if (ex.getErrorCode() != -4019
					&& ex.getErrorCode() != -4004)
				throw ex;
		}
	}

	/**
	 * Rewrites LOB type names in place on the shared ColumnDesc objects, according to the server
	 * version from DatabaseMetaData. Below 7.7, CLOB becomes LONG and BLOB becomes LONG BYTE; from
	 * 7.7 on, the reverse. The two version tests are complementary, so exactly one loop runs. Only
	 * names that start with the old name are touched, but replaceAll then rewrites every
	 * occurrence inside that name.
	 */
	private static void checkForLOBType(Connection dbTarget, Vector repColumns) throws SQLException
	{
		DatabaseMetaData metaData= dbTarget.getMetaData();
		if (metaData.getDatabaseMajorVersion()<7 || (metaData.getDatabaseMajorVersion()==7 && metaData.getDatabaseMinorVersion()<7))
		{
			for (int i=0; i<repColumns.size();i++)
			{
				ColumnDesc col = (ColumnDesc)repColumns.get(i);
				String colTypeName= col.getTypeName();
				if (colTypeName.startsWith("CLOB"))
				{
					colTypeName= colTypeName.replaceAll("CLOB","LONG");
					col.setTypeName(colTypeName);
				}
				if (colTypeName.startsWith("BLOB"))
				{
					colTypeName= colTypeName.replaceAll("BLOB","LONG BYTE");
					col.setTypeName(colTypeName);
				}
				
			}
		}
		if (metaData.getDatabaseMajorVersion()>7 || (metaData.getDatabaseMajorVersion()==7 && metaData.getDatabaseMinorVersion()>=7))
		{
			for (int i=0; i<repColumns.size();i++)
			{
				ColumnDesc col = (ColumnDesc)repColumns.get(i);
				String colTypeName= col.getTypeName();
				// LONG BYTE is tested first: once it has become BLOB, the LONG test below no
				// longer matches. Testing LONG first would turn LONG BYTE into CLOB BYTE.
				if (colTypeName.startsWith("LONG BYTE"))
				{
					colTypeName= colTypeName.replaceAll("LONG BYTE","BLOB");
					col.setTypeName(colTypeName);
				}
				if (colTypeName.startsWith("LONG"))
				{
					colTypeName= colTypeName.replaceAll("LONG","CLOB");
					col.setTypeName(colTypeName);
				}
				
			}
		}
	}
	
	
	/**
	 * unMarkMaxTableForRep
	 * 
	 * @param dbTarget IN Connection
	 * @param syncSchema IN String schema of syncMan user
	 * @param sourceUser IN String
	 * @param table IN String
	 * @param shadowTableName IN String
	 * @param versionTableName IN String
	 * @param auditTableName IN String
	 * @throws SQLException 
	 */
	public static void unMarkMaxTableForRep(Connection dbTarget,String syncSchema,String sourceUser,String table,String shadowTableName,String versionTableName,String auditTableName) throws SQLException
	{
		// Drops the tables and transaction-list entries first, then the three triggers. The
		// triggers are addressed by IT, UT and DT plus shadowTableName, so the same shadow name
		// used at mark time has to be passed here.
		internalUnMarkTableForRep(dbTarget,syncSchema,sourceUser,table,shadowTableName,versionTableName,auditTableName);
		
		try
		{
			Statement stmt= dbTarget.createStatement();
			try
			{
			m_logWriter.write("Drop Trigger",false);
			executeMaxDBDrop(stmt,buildDropMaxDBInsertTrigger(sourceUser,table,shadowTableName));
			executeMaxDBDrop(stmt,buildDropMaxDBUpdateTrigger(sourceUser,table,shadowTableName));	
			executeMaxDBDrop(stmt,buildDropMaxDBDeleteTrigger(sourceUser,table,shadowTableName));
			}
			finally
			{
			stmt.close();
			}
		}
		catch (SQLException ex)
		{
			// Each drop tolerates these errors on its own, so a missing trigger does not skip the
			// drops after it. The tables have already been dropped by this point.
			if (ex.getErrorCode() != -4019
					&& ex.getErrorCode() != -4004)
				throw ex;
		}
	}

	
	/**
	 * Same order as unMarkMaxTableForRep, but the triggers are addressed by event and table, and
	 * the three drops share one try. Error code -4019 on the insert trigger is absorbed and also
	 * skips the update and delete drops.
	 */
	public static void unMarkMinTableForRep(Connection dbTarget,String syncSchema,String sourceUser,String table,String shadowTableName,String versionTableName,String auditTableName) throws SQLException
	{
		internalUnMarkTableForRep(dbTarget,syncSchema,sourceUser,table,shadowTableName,versionTableName,auditTableName);
		
		try
		{
			Statement stmt= dbTarget.createStatement();
			try
			{
			m_logWriter.write("Drop Trigger",false);
			stmt.execute(buildDropMinDBInsertTrigger(sourceUser,table));
			stmt.execute(buildDropMinDBUpdateTrigger(sourceUser,table));	
			stmt.execute(buildDropMinDBDeleteTrigger(sourceUser,table));
			}
			finally
			{
			stmt.close();
			}
		}
		catch (SQLException ex)
		{
			if (ex.getErrorCode() != -4019)
				throw ex;
		}
	}

	
	/**
	 * internalUnMarkTableForRep drops the shadow, version and conflict tables
	 * and deletes the table's transaction list entries
	 * 
	 * @throws SQLException 
	 */
	private static void internalUnMarkTableForRep(Connection dbTarget,String syncSchema,String sourceUser,String table,String shadowTableName,String versionTableName,String auditTableName) throws SQLException
	{
		// The four statements share one try, so error code -4004 on any of them is absorbed and
		// ends the sequence. For example, if the shadow table is already gone, the version and
		// audit tables and the list entries are left as they are. Other codes propagate after the
		// statement is closed.
		try
		{
			Statement stmt= dbTarget.createStatement();		
		
			try
			{
			m_logWriter.write("Drop shadow table " + shadowTableName,false);
			stmt.execute(buildDropTable(syncSchema,shadowTableName));
			m_logWriter.write("Drop version table " + versionTableName,false);
			stmt.execute(buildDropVersionTable(syncSchema,versionTableName));
			m_logWriter.write("Drop Conflict table " + auditTableName,false);
			stmt.execute(buildDropAuditTable(syncSchema,auditTableName));
			m_logWriter.write("Delete transactions REPLICATION_TRANSACTION_LIST",false);
			stmt.execute(buildDeleteTransactions(syncSchema,sourceUser,table));
			}
			finally
			{
			stmt.close();
			}
		}
		catch (SQLException ex)
		{
			if (ex.getErrorCode() != -4004)
				throw ex;
		}
	}
	
	/**
	 * newByteArrayFromID
	 * 
	 * @param id IN long
	 * @return byte[]
	 */
	public static byte[] newByteArrayFromID(long id)
	{
		// Big-endian encoding, most significant byte first: id 258 (0x0102) gives 00 00 00 00 00
		// 00 01 02. getIDFromByteArray reverses it.
		byte[] bytes= new byte[8];
		bytes[0] = (byte)(id >>> 56);
		bytes[1] = (byte)(id >>> 48);
		bytes[2] = (byte)(id >>> 40);
		bytes[3] = (byte)(id >>> 32);
		bytes[4] = (byte)(id >>> 24);
		bytes[5] = (byte)(id >>> 16);
		bytes[6] = (byte)(id >>> 8);
		bytes[7] = (byte)(id >>> 0);
		return bytes;
	}
	
	/**
	 * getIDFromByteArray
	 * 
	 * @param bytes IN byte[]
	 * @return long -1 if bytes length less than 8
	 */
	public static long getIDFromByteArray(byte[] bytes)
	{
		// Needs a non-null array, and only the first 8 bytes are read. A shorter array yields -1,
		// which is also what an encoded id of -1 decodes to, so the result alone cannot tell the
		// two apart.
		if (bytes.length<8)
			return -1L;
		// Byte 0 keeps its sign when widened, so negative ids round-trip; the other bytes are
		// masked with 255 to undo sign extension. Bytes 5 to 7 are shifted as int, which stays
		// non-negative because 255 << 16 is below 2^31, before being added to the long sum.
		return   (((long)bytes[0] << 56) +
					   ((long)(bytes[1] & 255) << 48) +
					   ((long)(bytes[2] & 255) << 40) +
					   ((long)(bytes[3] & 255) << 32) +
					   ((long)(bytes[4] & 255) << 24) +
					   ((bytes[5] & 255) << 16) +
					   ((bytes[6] & 255) <<  8) +
					   ((bytes[7] & 255) <<  0));
	}

	/**
	 * buildCreateTable
	 * 
	 * @param syncSchema IN String schema of syncMan user
	 * @param table IN String
	 * @param tableName IN String
	 * @param repColumns IN Vector
	 * @return String
	 */
	private static String buildCreateTable(String syncSchema,String owner,String table,String tableName,Vector repColumns) throws SQLException
	{
		// Produces the shadow table DDL: one underscore-prefixed column per replicated column,
		// then eight bookkeeping columns. The triggers insert values by position, so this order
		// must match theirs: replicated columns in repColumns order, then REP_TRANSID,
		// REP_COUNTER, REP_TYPE, REP_CHANGE, ROW_CREATOR, ROW_VERSION, UPDATER_ID and
		// COL_GROUP_VERSION.
		String keys="";
		String temp= "create table " + "\"" + syncSchema + "\"" + "." + "\"" + tableName + "\"" + "(" + LINE_SEP;
		int i=0;
		
		// An empty column list is rejected with an SQLException whose error code is 0, so
		// internalMarkForForRep rethrows it.
		if (repColumns.size() < 1)
		{
			throw new SQLException("Table " + owner + "." + table + " has no replication columns");
		}

		for (i=0; i<repColumns.size();i++)
		{
			ColumnDesc col = (ColumnDesc)repColumns.get(i);
			String colName= col.getColumnName();
			String colTypeName= col.getTypeName();
			temp += "\"_" +colName + "\" ";
			// CHAR and VARCHAR names may carry an empty '()' placeholder, which the precision
			// replaces: 'CHAR() BYTE' with precision 10 gives 'CHAR (10)  BYTE '. Without it,
			// 'VARCHAR' with precision 30 gives 'VARCHAR (30) '. FLOAT gets the precision, FIXED
			// gets precision and scale, and other types are copied unchanged.
			if (colTypeName.startsWith("CHAR") || colTypeName.startsWith("VARCHAR"))
			{
				int parenthesis= colTypeName.indexOf("()");
				if (parenthesis>0)
				{
					temp +=colTypeName.substring(0,parenthesis) + " ";
					temp +="(" + col.getPrecision() + ") ";
					temp +=colTypeName.substring(parenthesis+2,colTypeName.length()) + " ";
				}
				else
				{
					temp +=colTypeName + " (" + col.getPrecision() + ") ";
				}
			}
			else if (colTypeName.startsWith("FLOAT"))
			{
				temp += colTypeName + " (" + col.getPrecision() + ") ";
			}
			else if (colTypeName.startsWith("FIXED"))
			{
				temp += colTypeName + " (" + col.getPrecision() + "," + col.getScale() + ") ";
			}
			else
			{
				temp +=colTypeName + " ";
			}
			temp +=", " + LINE_SEP;
			// keys here only feeds the no-primary-key check below; the shadow table's own primary
			// key is built from the three REP_ columns.
			if (col.getKeyPos()>0)
				keys += "\"_" + colName+"\",";
		}
		if (keys.length()<1)
		{
			throw new SQLException("Table " + owner + "." + table + " has no primary keys");
		}
		keys=keys.substring(0, keys.length()-1);
		temp += "REP_TRANSID char (6) byte, "+ LINE_SEP;
		temp += "REP_COUNTER fixed (20,0) not null, "+ LINE_SEP;
		temp += "REP_TYPE int, "+ LINE_SEP;
		// After the loop, i is the number of replicated columns, and the update trigger stores one
		// change byte per column. REP_CHANGE therefore has room for every column but is never
		// below 20 bytes: 5 columns give char(20), 32 columns give char(32).
		temp += "REP_CHANGE char(" + Math.max(i,20) + ") byte, "+ LINE_SEP;
		temp += "ROW_CREATOR fixed (20) ," + LINE_SEP;
		temp += "ROW_VERSION fixed (20) ," + LINE_SEP;
		temp += "UPDATER_ID fixed (20) ," + LINE_SEP;
		temp += "COL_GROUP_VERSION fixed (20) ," + LINE_SEP;

		// Shadow rows are told apart by transaction, sequence value and REP_TYPE. The update
		// trigger relies on the type to store its type 1 row and its type 3 before-image row under
		// the same transaction and sequence value.
		temp += "primary key (REP_TRANSID,REP_COUNTER,REP_TYPE)"+ LINE_SEP;
		temp +=")";
		return temp;
	}
		

	/**
	 * The name is the fixed prefix followed by the decimal destination id, e.g. 42 gives
	 * SYNC_QUEUE_DEST_42; makeTopicDestName follows the same pattern.
	 */
	public static String makeQueueDestName(long destId)
	{
		return "SYNC_QUEUE_DEST_"+String.valueOf(destId);
	}

	public static String makeTopicDestName(long destId)
	{
		return "SYNC_TOPIC_DEST_"+String.valueOf(destId);
	}

	
	/**
	 * buildCreateVersionTable
	 * 
	 * @param syncSchema IN String schema of syncMan user
	 * @param table IN String
	 * @param tableName IN String
	 * @param repColumns IN Vector
	 * @return String
	 */
	private static String buildCreateVersionTable(String syncSchema,String owner,String table,String tableName,Vector repColumns) throws SQLException
	{
		// Holds one row per source row, keyed by the underscore-prefixed key columns in repColumns
		// order. These are followed by ROW_CREATOR, ROW_VERSION, LAST_UPDATER and
		// COL_GROUP_VERSION, in the order the insert trigger's positional values expect. Key
		// column types are rendered by the same rules as in buildCreateTable.
		String keys="";
		String keyCols="";
		String temp= "create table " + "\"" + syncSchema + "\"" + "." + "\"" + tableName +"\""  + " (" + LINE_SEP;
		for (int i=0; i<repColumns.size();i++)
		{
			ColumnDesc col = (ColumnDesc)repColumns.get(i);
			String colTypeName= col.getTypeName();
			if (col.getKeyPos()>0)
			{
				keys += "\"_" + col.getColumnName()+"\",";
				keyCols += "\"_" + col.getColumnName()+"\" ";
				if (colTypeName.startsWith("CHAR") || colTypeName.startsWith("VARCHAR"))
				{
					int parenthesis= colTypeName.indexOf("()");
					if (parenthesis>0)
					{
						keyCols +=colTypeName.substring(0,parenthesis) + " ";
						keyCols +="(" + col.getPrecision() + ") ";
						keyCols +=colTypeName.substring(parenthesis+2,colTypeName.length()) + " ";
					}
					else
					{
						keyCols +=colTypeName + " (" + col.getPrecision() + ") ";
					}
				}
				else if (colTypeName.startsWith("FLOAT"))
				{
					keyCols += colTypeName + " (" + col.getPrecision() + ") ";
				}
				else if (colTypeName.startsWith("FIXED"))
				{
					keyCols += colTypeName + " (" + col.getPrecision() + "," + col.getScale() + ") ";
				}
				else
				{
					keyCols +=colTypeName + " ";
				}
				keyCols +=", " + LINE_SEP;
			}

		}
		// Without a key column the table would have no primary key, so an SQLException with error
		// code 0 is thrown, and internalMarkForForRep does not swallow it.
		if (keys.length()<1)
		{
			throw new SQLException("Table " + owner + "." + table + " has no primary keys");
		}
		keys=keys.substring(0, keys.length()-1);
		temp += keyCols;
		temp += "ROW_CREATOR fixed (20) ," + LINE_SEP;
		temp += "ROW_VERSION fixed (20) ," + LINE_SEP;
		temp += "LAST_UPDATER fixed (20) ," + LINE_SEP;
		temp += "COL_GROUP_VERSION fixed (20) ," + LINE_SEP;
		temp += "primary key ("+ keys + ")" + LINE_SEP;
		temp +=")";
		return temp;
	}

	
	/**
	 * buildCreateAuditTable
	 * 
	 * @param syncSchema IN String schema of syncMan user
	 * @param auditTableName IN String
	 * @param repColumns IN Vector
	 * @return String
	 */
	private static String buildCreateAuditTable(String syncSchema,String auditTableName,Vector repColumns) throws SQLException
	{
		// Holds the key columns, then LAST_UPDATER, AUDIT_TIME, CONFLICT_TYPE, ROW_CREATOR,
		// ROW_VERSION and REP_TYPE, and declares no primary key. It has no key-column check of its
		// own; with no key column the table would hold only the six fixed columns.
		String keyCols="";
		String temp= "create table " + "\"" + syncSchema + "\"" + "." + "\"" + auditTableName + "\"" + " (" + LINE_SEP;
		for (int i=0; i<repColumns.size();i++)
		{
			ColumnDesc col = (ColumnDesc)repColumns.get(i);
			String colTypeName= col.getTypeName();
			if (col.getKeyPos()>0)
			{
				keyCols += "\"_" +col.getColumnName()+"\" ";
				if (colTypeName.startsWith("CHAR") || colTypeName.startsWith("VARCHAR"))
				{
					int parenthesis= colTypeName.indexOf("()");
					if (parenthesis>0)
					{
						keyCols +=colTypeName.substring(0,parenthesis) + " ";
						keyCols +="(" + col.getPrecision() + ") ";
						keyCols +=colTypeName.substring(parenthesis+2,colTypeName.length()) + " ";
					}
					else
					{
						keyCols +=colTypeName + " (" + col.getPrecision() + ") ";
					}
				}
				else if (colTypeName.startsWith("FLOAT"))
				{
					keyCols += colTypeName + " (" + col.getPrecision() + ") ";
				}
				else if (colTypeName.startsWith("FIXED"))
				{
					keyCols += colTypeName + " (" + col.getPrecision() + "," + col.getScale() + ") ";
				}
				else
				{
					keyCols +=colTypeName + " ";
				}
				keyCols +=", " + LINE_SEP;
			}
		}
		temp += keyCols;
		temp += "LAST_UPDATER fixed (20) ," + LINE_SEP;
		temp += "AUDIT_TIME timestamp ," + LINE_SEP;
		temp += "CONFLICT_TYPE int ," + LINE_SEP;
		temp += "ROW_CREATOR fixed (20) ," + LINE_SEP;
		temp += "ROW_VERSION fixed (20) ," + LINE_SEP;
		temp += "REP_TYPE int" + LINE_SEP;
		temp +=")";
		return temp;
	}
	
	/**
	 * Generates the after-insert trigger. On a non-master it first returns when the sync user made
	 * the insert. It then takes the transaction id, sets the version variables, inserts the shadow
	 * row with REP_TYPE 0 and a NULL change string, inserts the version row and adds the
	 * transaction-list entry. The shadow insert, the version insert and the list insert each end
	 * in a catch that stops the trigger on any nonzero return code.
	 */
	private static String buildCreateMaxDBInsertTrigger(String syncUser,String syncSchema,String owner,String table,String shadowTableName,String versionTableName,Vector repColumns,long unitID,boolean bMaster, boolean useWriteTransAction)
	{
		// writetransaction() is used when the probe in markMaxDBTableForRep found it, otherwise
		// the plain transaction value; the other two MaxDB trigger builders make the same choice.
		String transaction= "transaction";
		if (useWriteTransAction)
			transaction= "writetransaction()";
			
		String createTrigger = "create trigger " + "\"" + REP_INSERT_TRIGGER_PREFIX + shadowTableName + "\"" + " for " + "\"" + owner + "\"" + "." + "\"" + table + "\"" + " after insert execute" + LINE_SEP;
		createTrigger += "(" + LINE_SEP;
		createTrigger += "var" + LINE_SEP;
		createTrigger += "TRANS char(6) byte;" + LINE_SEP;
		createTrigger += versionVariables(); 
		createTrigger += "try" + LINE_SEP;

		createTrigger += checkForRepUser(bMaster,syncUser);
		createTrigger +="set "+ "TRANS" +" = " + transaction + ";" + LINE_SEP;
		
		String versionTable= "";
		if (bMaster)
		{
			// On the master the trigger still runs for the sync user, but this guard keeps that
			// user's inserts out of the version table; on non-masters checkForRepUser has already
			// returned for that user.
			versionTable= "if user != '" + syncUser + "' then" + LINE_SEP;
		}
		
		versionTable += "\t" + "insert into " + "\"" + syncSchema + "\"" + "." + "\"" + versionTableName + "\"" + LINE_SEP;
		versionTable += "\t" + "values (";

		String keyClause=" where ";
		String triggerColumns = "";
		// On the master, ROW_CREATOR and LAST_UPDATER of the version row are written as 0.
		// Elsewhere both take the trigger's UPDATER_ID variable, which initVersionValuesForInsert
		// sets to unitID.
		String IDs= bMaster?String.valueOf(0L):":UPDATER_ID";
		boolean bOneVersionCol= false;
		ColumnDesc col = null;
		String colName = null;
		for (int i=0; i<repColumns.size();i++)
		{
			col = (ColumnDesc)repColumns.get(i);
			colName= col.getColumnName();
			// Every column goes into the shadow row, while only key columns go into the version
			// row and the where clause. bOneVersionCol records whether any non-key column is
			// versioned, which decides the starting COL_GROUP_VERSION.
			triggerColumns += ":" + "\"" + colName + "\""  + "," + LINE_SEP + "\t";
			if (col.getKeyPos() > 0)
			{
				versionTable += ":" + "\"" + colName + "\""  + "," + LINE_SEP + "\t";
				keyClause +=  "\"_" + colName + "\"" + " = :" + "\"" + colName + "\""  + " and "+ LINE_SEP + "\t";
			}
			else
				if (!bOneVersionCol && col.getVersioned())
					bOneVersionCol= true;
		}
		// Removes the trailing ' and ', line separator and tab, 8 characters in all. With no key
		// column, the 7-character ' where ' would give a negative end index and substring would
		// throw StringIndexOutOfBoundsException.
		keyClause= keyClause.substring(0, keyClause.length()-8);
		
		createTrigger += initVersionValuesForInsert(syncUser,syncSchema,unitID,bMaster,bOneVersionCol);
		createTrigger += "    " + "insert into " + "\"" + syncSchema + "\"" + "." + "\"" + shadowTableName + "\"" + LINE_SEP;
		createTrigger += "\t" + "values (" + triggerColumns;
		versionTable += IDs  +  "," + ":" + "ROW_VERSION" + LINE_SEP + "\t" + "," + IDs + ",:" + "COL_GROUP_VERSION" + ");" + LINE_SEP + "\t"; // ROW_CREATOR,ROW_VERSION,LAST_UPDATER,COL_GROUP_VERSION
		
		// REP_TRANSID gets the transaction id and REP_COUNTER the next REPLICATION_ID value in the
		// sync schema. REP_TYPE is 0, which getReplicationTypeAsString names INSERT, and the
		// change string is NULL.
		createTrigger += ":TRANS," + LINE_SEP + "\t\"" + syncSchema + "\".\"REPLICATION_ID\".NextVal," + LINE_SEP + "\t";
		
		createTrigger += "0," + LINE_SEP + "\t";// REP_TYPE
		createTrigger += "NULL";
		createTrigger += versionColumnsToInsert();
		createTrigger += ");" + LINE_SEP;
		createTrigger += "  catch" + LINE_SEP;
		createTrigger += "  if $rc <> 0" + LINE_SEP;
		createTrigger += "    Then stop ($rc," + "'Insert Trigger Error:'"  + "& $ERRMSG);" + LINE_SEP;
		
		createTrigger += "try" + LINE_SEP + versionTable + LINE_SEP;
		createTrigger += "  catch" + LINE_SEP;
		createTrigger += "  if $rc <> 0" + LINE_SEP;
		createTrigger += "    Then stop ($rc," + "'Insert Trigger Error:'"  + "& $ERRMSG);" + LINE_SEP;
	
		createTrigger += buildTransListTrigger(syncSchema,owner,table);
		createTrigger += ") internal" + LINE_SEP;
		
		return createTrigger;
	}

	
	/**
	 * Generates the after-update trigger. It stops with
	 * MAXDB_SQL_ERROR_REPLICATION_TABLE_NOT_ALLOWED if any key column was updated, then builds a
	 * change string with one byte per replicated column. Next it reads and updates the version row
	 * and inserts a REP_TYPE 1 shadow row, plus on non-masters a REP_TYPE 3 before-image row when
	 * an unversioned non-key column exists. Finally it fills changed LOB columns into the type 1
	 * row and records the transaction.
	 */
	private static String buildCreateMaxDBUpdateTrigger(String syncUser,String syncSchema,String owner,String table,String shadowTableName,String versionTableName,Vector repColumns,long unitID,boolean bMaster,boolean useWriteTransAction)
	{
		String colOldNames= "";
		String colNames = "";
		String updateFlag= "\t" + LINE_SEP;
		String keyUpdate = "if ";
		String keyClause=" where ";
		String updateLongs= "";
		boolean oneBlob= false;
		boolean bOneBeforeImageCol = false;
		boolean bOneVersionCol= false;
		boolean bOneNoVersionCol= false;
		ColumnDesc col = null;
		String colName = null;
		// Unlike the insert trigger, the updater id written into the version table here is the
		// literal unitID on non-masters and 0 on the master.
		String IDs= bMaster?String.valueOf(0L):String.valueOf(unitID);

		String transaction= "transaction";
		if (useWriteTransAction)
			transaction= "writetransaction()";
		
		int i=0;
		// This first pass looks at non-key columns only. bOneVersionCol and bOneNoVersionCol
		// record whether versioned and unversioned columns exist, and oneBlob whether any is a
		// LOB; together these decide which parts of the trigger text are generated.
		for (i=0; i<repColumns.size();i++)
		{

			col = (ColumnDesc)repColumns.get(i);
			if (col.getKeyPos() < 1)
			{
				if (!bOneVersionCol && col.getVersioned())
					bOneVersionCol= true;
				if (!bOneNoVersionCol && !col.getVersioned())
					bOneNoVersionCol= true;
				if (!oneBlob && col.getIsLOB())
					oneBlob= true;
			}
		}
		for (i=0; i<repColumns.size();i++)
		{

			col = (ColumnDesc)repColumns.get(i);
			colName= col.getColumnName();
			if (col.getKeyPos() > 0)
			{
				keyUpdate += "isupdatedcolumn(" + "\"" + colName + "\""  + ") or " + LINE_SEP;
				keyClause += "\"_" + colName + "\"" + " = :Old." + "\"" + colName + "\""  + " and "+ LINE_SEP + "\t";
			}
			
			// In the shadow values, keys take the new value and LOB columns start as NULL, to be
			// filled later by updateLongs. Other columns take the new value when their change byte
			// is x'01'; i+1 is the 1-based position of that byte, since updateFlag appends the
			// bytes in the same column order.
			if (col.getKeyPos() > 0)
				colNames += ":New." + "\"" + colName + "\""  + "," + LINE_SEP + "\t";
			else
				if (col.getIsLOB())
					colNames += "NULL,"+ LINE_SEP + "\t";
				else
					colNames += "decode(substr(:change,"+ (1+i) + ",1),x'01',:New." + "\"" + colName + "\""  + ")," + LINE_SEP + "\t";

			// Before-image values for non-masters: unversioned columns keep their old value and
			// versioned ones are null. bOneBeforeImageCol is set only by an unversioned non-key
			// column, so a table whose non-key columns are all versioned gets no type 3 row.
			if (!bMaster)
			{

				if (!col.getVersioned())
				{
						colOldNames += ":Old." +  "\"" + colName+"\""    + "," + LINE_SEP + "\t";
						if (!bOneBeforeImageCol  && col.getKeyPos() < 1)
							bOneBeforeImageCol= true;
				}
				else
					colOldNames += "null,"+ LINE_SEP + "\t";
			}

			// Appends one byte per column to change: x'01' for an updated non-key column, x'FF'
			// for an unchanged one, and always x'FF' for a key. For columns (ID key, NAME, PRICE)
			// and an update of PRICE only, change becomes x'FF' x'FF' x'01', and the decode at
			// position 3 picks the new PRICE.
			if (col.getKeyPos() < 1)
			{
				updateFlag += "if isupdatedcolumn(" + "\"" + colName + "\""+")"+" then" + LINE_SEP + "\t";
				updateFlag += "begin" + LINE_SEP + "\t";

				// versionColChanged is declared only when both versioned and unversioned non-key
				// columns exist, so it is set only under that same condition; any updated
				// versioned column sets it to 1.
				if (col.getVersioned() && bOneVersionCol && bOneNoVersionCol)
					updateFlag += "set versionColChanged = 1;" + LINE_SEP + "\t";
					
				updateFlag += "set change = change || x'01';" + LINE_SEP + "\t";
				
				updateFlag += "end" + LINE_SEP + "\t";
				updateFlag += "else" + LINE_SEP + "\t";
				updateFlag += "begin" + LINE_SEP + "\t";
				updateFlag += "set change = change || x'FF';" + LINE_SEP + "\t";
				updateFlag += "end;" + LINE_SEP;
			}
			else
				updateFlag += "set change = change || x'FF';" + LINE_SEP;
		
		}

		// Used when the versioned column group changed, this writes the incremented group version
		// and the updater id; updateUpdaterID below writes only the updater id. On the master both
		// are guarded, so the sync user's own updates leave the version table alone.
		String updateVersionTable= "";
		if (bMaster)
		{
			updateVersionTable= "if user != '" + syncUser + "' then" + LINE_SEP;
		}
		updateVersionTable += "\t" + "update " + "\"" + syncSchema + "\"" + "." + "\"" + versionTableName + "\"" + " set " +  "COL_GROUP_VERSION" + "=:new_col_version," + "LAST_UPDATER" + "=" + IDs + LINE_SEP + "\t";

		String updateUpdaterID= "";
		if (bMaster)
		{
			updateUpdaterID= "if user != '" + syncUser + "' then" + LINE_SEP;
		}
		updateUpdaterID += "update " + "\"" + syncSchema + "\"" + "." + "\"" + versionTableName + "\"" + " set " +  "LAST_UPDATER" + "=" + IDs + LINE_SEP + "\t";

		// Removes the same 8-character tail as in the insert trigger; the key check in
		// markMaxDBTableForRep guarantees at least one key.
		keyClause= keyClause.substring(0, keyClause.length()-8);
		// For each changed non-key LOB column, a separate update writes the new value into the
		// type 1 shadow row just inserted, found by TRANS, REP_SEQ_VAL and REP_TYPE 1. Return code
		// 100 is tolerated, and the error message carries the 0-based column index i.
		if (oneBlob)
		{
			for (i=0; i<repColumns.size();i++)
			{
				col = (ColumnDesc)repColumns.get(i);
				colName= col.getColumnName();
				if (col.getKeyPos() < 1 && col.getIsLOB())
				{
					updateLongs += "if (substr(change," + (1+i) +",1) = x'01') then" + LINE_SEP;
					updateLongs += "begin" +  LINE_SEP;
					updateLongs += "try" +  LINE_SEP;
					updateLongs += "\t" + "update "+ "\"" + syncSchema + "\"" + "." + "\"" + shadowTableName + "\"" + " set " + "\"" + "_" + colName  + "\"" + " = :New." +  "\"" + colName  + "\"" +  LINE_SEP;
					updateLongs += "\t" + " where "+ "REP_TRANSID" + "=:" + "TRANS" + 
					LINE_SEP + "\t" +" and "+ "REP_COUNTER" + "=:" + "REP_SEQ_VAL" + 
					LINE_SEP + "\t" +" and "+ "REP_TYPE" + "=" + 1 + ";" + LINE_SEP + "\t";
					updateLongs += "catch" + LINE_SEP;
					updateLongs += "  if $rc <> 100" + LINE_SEP;
					updateLongs += "    Then stop ($rc," + "'Update Trigger Set Long Column(" + i + ") Error:'" + "& $ERRMSG);" +  LINE_SEP;	
					updateLongs += "end;" + LINE_SEP;
				}
			}
		}

		String createTrigger = "create trigger " + "\"" + REP_UPDATE_TRIGGER_PREFIX + shadowTableName + "\"" + " for " + "\"" + owner + "\"" + "." + "\"" + table + "\"" + " after update execute" + LINE_SEP;
		createTrigger += "(" + LINE_SEP;
		createTrigger += "var" + LINE_SEP;
		// The var section declares every variable the body uses: versionColChanged under the same
		// condition as its uses, and change sized to i, the number of replicated columns.
		if (bOneVersionCol && bOneNoVersionCol)
			createTrigger += "versionColChanged fixed(1,0);" + LINE_SEP;
		createTrigger += "TRANS char(6) byte;" + LINE_SEP;
		createTrigger += "new_col_version fixed(20,0);" + LINE_SEP;
		createTrigger += versionVariables(); 
		createTrigger += "REP_SEQ_VAL" + " FIXED(20,0);" + LINE_SEP;
		createTrigger += "change char("+ i +") byte;" + LINE_SEP ;
		createTrigger += "try" + LINE_SEP;
		
		createTrigger += checkForRepUser(bMaster,syncUser);
		createTrigger += "  set change = x'';"
		+ LINE_SEP;
		// REP_SEQ_VAL is taken once, so the type 1 row, the type 3 row and the LOB updates share
		// one REP_COUNTER value and differ only in REP_TYPE.
		createTrigger += "  set "+ "REP_SEQ_VAL" +" = " + "\"" + syncSchema + "\"" + "." + "\"" + "REPLICATION_ID" + "\"" + ".NextVal;" + LINE_SEP;
		
		createTrigger += "  set " + "TRANS" + " = " +  transaction +";" + LINE_SEP ; 
		if (bOneVersionCol && bOneNoVersionCol)
			createTrigger += "  versionColChanged = 0;" + LINE_SEP + LINE_SEP;
				
		// temp collects the body after the key-update check: change flags, version variables, the
		// fetch of the current version row and the version-table update. It is appended only after
		// keyUpdate, so the key check runs first in the trigger.
		String temp= updateFlag;
		temp += initVersionValuesForDeleteOrUpdate(syncUser,unitID,bMaster);
		temp += getLastUpdateVersion(syncSchema,versionTableName,keyClause);
		
		// If a versioned column changed, or every non-key column is versioned, new_col_version
		// becomes COL_GROUP_VERSION + 1 and both group version and updater are written. Otherwise
		// it is -1 and only the updater is written. With no non-key columns at all, the block is
		// left out and new_col_version is never set.
		if (bOneVersionCol || bOneNoVersionCol)
			temp += LINE_SEP+"try" + LINE_SEP;
		
		if (bOneVersionCol && bOneNoVersionCol)
			 temp +="if versionColChanged = 1 then " + LINE_SEP +"begin "+LINE_SEP;
			 
		if (bOneVersionCol)
			temp += "set new_col_version = COL_GROUP_VERSION+1;" + LINE_SEP + updateVersionTable + keyClause+";" +   LINE_SEP;
				
		if (bOneVersionCol && bOneNoVersionCol)
			 temp +="end" +LINE_SEP+"else"+LINE_SEP+"begin"+LINE_SEP;
				
		if (bOneNoVersionCol)
			temp += "set new_col_version = -1;" + LINE_SEP + updateUpdaterID + keyClause+";" +   LINE_SEP;
			
		if (bOneVersionCol && bOneNoVersionCol)
			 temp +="end;"+LINE_SEP;
			
		if (bOneVersionCol || bOneNoVersionCol)
			temp += "catch" + LINE_SEP +"  if $rc <> 100" + LINE_SEP + "    Then stop ($rc," + "'Update Trigger Error:'" + "& $ERRMSG);" + LINE_SEP + LINE_SEP;
			
		temp += "insert into " + "\"" + syncSchema + "\"" + "." + "\"" + shadowTableName + "\"";
		temp += LINE_SEP + "\tvalues (";
		temp += colNames;
		// Drops the last 5 characters, 'or ' plus CR and LF, leaving ') ' before ' then stop'. For
		// a single key ID the text reads: if isupdatedcolumn("ID")  then stop (...).
		keyUpdate= keyUpdate.substring(0, keyUpdate.length()-5);
		keyUpdate= keyUpdate + " then stop (" + MAXDB_SQL_ERROR_REPLICATION_TABLE_NOT_ALLOWED + "," +"'Replicated table not allowed: Primary Key Update');" + LINE_SEP;
		createTrigger += keyUpdate;
		createTrigger += temp;

		String beforeImage= "";
		if (!bMaster && bOneBeforeImageCol)
		{
			beforeImage =LINE_SEP+"  insert into " + "\"" + syncSchema + "\"" + "." + "\"" + shadowTableName + "\"";
			beforeImage += LINE_SEP + "\tvalues (";
			beforeImage += colOldNames;
		}
		
		// These bookkeeping values follow shadow-table column order. COL_GROUP_VERSION receives
		// new_col_version, so it is -1 when only unversioned columns changed.
		createTrigger += ":TRANS,"+ LINE_SEP + "\t:REP_SEQ_VAL," + LINE_SEP + "\t" + 1 + "," + LINE_SEP + "\t:change," + LINE_SEP + "\t:ROW_CREATOR," + LINE_SEP + "\t:ROW_VERSION" + 
		"," + LINE_SEP + "\t:UPDATER_ID," + LINE_SEP + "\t:new_col_version";

		createTrigger += ");" + LINE_SEP;
		
		// The before-image row uses REP_TYPE 3 with NULL change and version columns, keeping only
		// the COL_GROUP_VERSION read from the version table.
		if (!bMaster && bOneBeforeImageCol)
			createTrigger += beforeImage + 			
		 ":" + "TRANS" + "," + LINE_SEP +  "\t:REP_SEQ_VAL," + LINE_SEP +  "\t" + 3 + "," + LINE_SEP + "\tNULL," + 
		LINE_SEP + "\tNULL," + LINE_SEP + "\tNULL," + LINE_SEP + "\tNULL," + LINE_SEP + "\t:COL_GROUP_VERSION);" + LINE_SEP;
		
		createTrigger += "  catch" + LINE_SEP +"  if $rc <> 0" + LINE_SEP + "    Then stop ($rc," + "'Update Trigger (Insert Shadow Values) Error:'" + "& $ERRMSG);" + LINE_SEP + LINE_SEP;
		
		createTrigger += updateLongs;
		
		createTrigger += buildTransListTrigger(syncSchema,owner,table);
		createTrigger += ") internal" + LINE_SEP;
	
		return createTrigger;
	}
	
	
	/**
	 * Generates the after-delete trigger. It sets the version variables, reads ROW_CREATOR and
	 * ROW_VERSION from the version row and inserts a REP_TYPE 2 shadow row holding only key
	 * values, with other columns null. It then deletes the version row, tolerating return code
	 * 100, and records the transaction.
	 */
	private static String buildCreateMaxDBDeleteTrigger(String syncUser,String syncSchema,String owner,String table,String shadowTableName,String versionTableName,Vector repColumns,long unitID,boolean bMaster,boolean useWriteTransAction)
	{
		String transaction= "transaction";
		if (useWriteTransAction)
			transaction= "writetransaction()";
			
		String createTrigger = "create trigger " + "\"" + REP_DELETE_TRIGGER_PREFIX + shadowTableName + "\"" + " for " + "\"" + owner + "\"" + "." + "\"" + table + "\"" + " after delete execute" + LINE_SEP;
		createTrigger += "(" + LINE_SEP;
		createTrigger += "var" + LINE_SEP;
		createTrigger += "TRANS char(6) byte;" + LINE_SEP;
		createTrigger += versionVariables();
		createTrigger += "try"  + LINE_SEP;

		createTrigger += checkForRepUser(bMaster,syncUser);
		createTrigger +="\tset "+ "TRANS" +" = " + transaction + ";" + LINE_SEP;
		
		// This delete has no master guard, unlike the version writes in the other two triggers, so
		// on the master it also runs for the sync user's deletes.
		String versionTable = "\tdelete " + "\"" + syncSchema + "\"" + "." + "\"" + versionTableName + "\"";

		String keyClause=" where ";
		String triggerColumns = "";
		for (int i=0; i<repColumns.size();i++)
		{
			ColumnDesc col = (ColumnDesc)repColumns.get(i);
			String colName= col.getColumnName();
			if (col.getKeyPos() > 0)
			{
				triggerColumns += ":" + "\"" + colName + "\"" + "," + LINE_SEP + "\t";
				keyClause +=  "\"_" + colName + "\"" + " = :Old." +  "\"" + colName+"\"" + " and "+ LINE_SEP + "\t";
			}
			else
			{
				triggerColumns += "null," + LINE_SEP + "\t";
			}
		}
		keyClause= keyClause.substring(0, keyClause.length()-8);

		versionTable += keyClause;
		versionTable += ";";
		
		createTrigger += initVersionValuesForDeleteOrUpdate(syncUser,unitID,bMaster);
		createTrigger += getLastDeleteVersion(syncSchema,versionTableName,keyClause);
		
		createTrigger += "  insert into " + "\"" + syncSchema + "\"" + "." + "\"" + shadowTableName + "\"";
		createTrigger += LINE_SEP + "\tvalues (";
		createTrigger += triggerColumns;

		createTrigger += ":" + "TRANS" + "," + LINE_SEP + "\t";
		createTrigger += "\"" + syncSchema + "\"" + "." + "\"" + "REPLICATION_ID" + "\"" + ".NextVal," + LINE_SEP + "\t";
		createTrigger += 2 + "," + LINE_SEP + "\t";// REP_TYPE
		createTrigger += "NULL";
		createTrigger += versionColumnsToInsert();
		createTrigger += ");" + LINE_SEP;
		
		createTrigger += "  catch" + LINE_SEP;
		createTrigger += "  if $rc <> 0" + LINE_SEP;
		createTrigger += "    Then stop ($rc," + "'Delete Trigger Error:'" + "& $ERRMSG);" + LINE_SEP;

		createTrigger += "try" + LINE_SEP + versionTable + LINE_SEP;
		createTrigger += "  catch" + LINE_SEP;
		createTrigger += "  if $rc <> 100" + LINE_SEP;
		createTrigger += "    Then stop ($rc," + "'Delete Trigger Error:'" + "& $ERRMSG);" + LINE_SEP;
		
		createTrigger += buildTransListTrigger(syncSchema,owner,table);
		createTrigger += ") internal" + LINE_SEP;

		return createTrigger;

	}	

	/**
	 * Appended to every MaxDB trigger, this stores the transaction id, owner, table and a fresh
	 * REPLICATION_ID value in REPLICATION_TRANSACTION_LIST with the update duplicates clause. Any
	 * nonzero return code stops the trigger.
	 */
	private static String buildTransListTrigger(String syncSchema,String owner,String table)
	{
		String transList= "try" + LINE_SEP + " insert into " + "\"" + syncSchema + "\"" + "." + "REPLICATION_TRANSACTION_LIST";
		transList	+= LINE_SEP + " values (";
		transList +=":" + "TRANS" + ","+ LINE_SEP + " '" + owner + "',"+ LINE_SEP + " '" + table + "'," + LINE_SEP + " \"" + syncSchema + "\"" + "." + "REPLICATION_ID" + ".NEXTVAL)" + LINE_SEP + " update duplicates;" + LINE_SEP;
		transList += "catch" + LINE_SEP + "  if $rc <> 0" + LINE_SEP + "  Then stop ($rc," + "'Trigger trans list Error:'" + "& $ERRMSG);" + LINE_SEP;
		return transList;
	}

	/**
	 * Deletes list entries whose TABLE_SCHEMA and TABLE_NAME equal owner and table; callers pass
	 * the same source owner and table that were used when marking.
	 */
	private static String buildDeleteTransactions(String syncSchema,String owner,String table)
	{
		String deleteTable=  "delete " + "\"" + syncSchema + "\"" + "." + "REPLICATION_TRANSACTION_LIST" + " where " + "TABLE_SCHEMA" +  " = '" + owner + "'" + " and "+ " " + "TABLE_NAME" + " = '" + table + "'";
		return deleteTable;
	}
	
	
	/**
	 * The drop builders quote schema and table name the same way the create builders do, so the
	 * names passed here must match those used at mark time exactly.
	 */
	private static String buildDropTable(String syncSchema,String shadowTableName)
	{
		String dropTable=  "drop table "+ "\"" + syncSchema + "\"" + "." + "\"" + shadowTableName+ "\"" ;
		return dropTable;
	}
	
	
	private static String buildDropVersionTable(String syncSchema,String versionTableName)
	{
		String dropTable=  "drop table "+ "\"" + syncSchema + "\"" + "." + "\"" + versionTableName + "\"";
		return dropTable;
	}
	
	
	private static String buildDropAuditTable(String syncSchema,String auditTableName)
	{
		String dropTable=  "drop table "+ "\"" + syncSchema + "\"" + "." + "\"" + auditTableName + "\"";
		return dropTable;
	}

	
	/**
	 * Must stay in step with buildCreateMaxDBInsertTrigger: prefix IT plus shadowTableName, on the
	 * owner-qualified table.
	 */
	private static String buildDropMaxDBInsertTrigger(String owner,String table,String shadowTableName)
	{
		String dropTrigger = "drop trigger " + "\"" +  REP_INSERT_TRIGGER_PREFIX + shadowTableName + "\"" + " of " + "\"" + owner + "\"" + "." +  "\"" + table + "\"" ;
		return dropTrigger;
	}
	
	
	private static String buildDropMaxDBUpdateTrigger(String owner,String table,String shadowTableName)
	{
		String dropTrigger = "drop trigger " + "\"" + REP_UPDATE_TRIGGER_PREFIX + shadowTableName + "\"" + " of " + "\"" + owner + "\"" + "." +  "\"" + table + "\"" ;
		return dropTrigger;
	}
	
	
	private static String buildDropMaxDBDeleteTrigger(String owner,String table,String shadowTableName)
	{
		String dropTrigger = "drop trigger " + "\"" + REP_DELETE_TRIGGER_PREFIX + shadowTableName + "\"" + " of " + "\"" + owner + "\"" + "." +  "\"" + table + "\"" ;
		return dropTrigger;
	}
	/**
	 * These triggers are addressed by the event word and the quoted table, matching the create
	 * statements of the buildCreateMinDB builders.
	 */
	private static String buildDropMinDBInsertTrigger(String owner, String table)
	{
		return "drop trigger insert for \"" + owner + "\".\"" + table + "\"" ;
	}

	private static String buildDropMinDBUpdateTrigger(String owner, String table)
	{
		return "drop trigger update for \"" + owner + "\".\"" + table + "\"" ;
	}

	private static String buildDropMinDBDeleteTrigger(String owner,String table)
	{
		return "drop trigger delete for \"" + owner + "\".\"" + table + "\"" ;
	}
	
	/**
	 * Non-master triggers end at once when the sync user makes the change, so that user's changes
	 * produce no shadow or version rows. Master triggers run for everyone and rely instead on the
	 * -2 markers and the version-table guards.
	 */
	private static String checkForRepUser(boolean isMaster,String syncUser)
	{
		if (isMaster)
			return "";
		else	
			return "  if user = '" + syncUser + "' then return;" + LINE_SEP;
	}

	/**
	 * Sets the four version variables. COL_GROUP_VERSION starts at 0 when some non-key column is
	 * versioned and at -1 otherwise. A non-master writes unitID as creator and updater and a fresh
	 * REPLICATION_ID value as row version; the master writes -2, -1, -2 for the sync user and 0, a
	 * fresh value, 0 for everyone else.
	 */
	private static String initVersionValuesForInsert(String syncUser,String syncSchema,long unitID, boolean isMaster, boolean bOneVersionCol)
		{
			String tmp= "\t" + "COL_GROUP_VERSION" +" =";
			String next_row_ver= " = " + "\"" + syncSchema + "\"" + "." + "\"" + "REPLICATION_ID" + "\"" + ".NextVal;" + LINE_SEP;
			
			if (!bOneVersionCol)
				tmp +="-1;"+LINE_SEP;
			else
				tmp +=" 0;"+LINE_SEP;
				
			if (!isMaster)
			{
				tmp += "\t" + "ROW_CREATOR" +" = " + unitID + ";" + LINE_SEP;
				tmp += "\t" + "ROW_VERSION"+next_row_ver;
				tmp += "\t" + "UPDATER_ID" +" = " + unitID + ";" + LINE_SEP;
			}
			else
			{
				tmp += "\tif user = '" + syncUser + "' then" + LINE_SEP + "\tbegin" + LINE_SEP;
				tmp += "\t\t" + "ROW_CREATOR"+"="+ -2 + ";" + LINE_SEP;
				tmp += "\t\t" + "ROW_VERSION"+"="+ -1 + ";" + LINE_SEP;
				tmp += "\t\t" + "UPDATER_ID"+"="+ -2 +";" + LINE_SEP;
				tmp += "\tend" + LINE_SEP	;
				tmp += "\telse" + LINE_SEP + "\tbegin"+LINE_SEP;
				tmp += "\t\t" + "ROW_CREATOR"+"="+ 0 + ";" + LINE_SEP;
				tmp += "\t\t" + "ROW_VERSION"+next_row_ver;
				tmp += "\t\t" + "UPDATER_ID"+"="+ 0 +";" + LINE_SEP;
				tmp += "\tend;" + LINE_SEP;
			}
			return tmp;
		}

	/**
	 * ROW_VERSION and COL_GROUP_VERSION start at -1 and ROW_CREATOR at 0 or unitID. The fetch
	 * emitted right after this overwrites them from the version row. UPDATER_ID is never fetched,
	 * so it keeps unitID, or on the master -2 for the sync user and 0 otherwise.
	 */
	private static String initVersionValuesForDeleteOrUpdate(String syncUser,long unitID, boolean isMaster)
	{
		String IDs= isMaster?String.valueOf(0L):String.valueOf(unitID);
		String tmp = "\t" + "ROW_CREATOR" +" = " + IDs + ";" + LINE_SEP;
		tmp += "\t" + "ROW_VERSION"+"="+ -1 + ";" + LINE_SEP;
			
		if (!isMaster)
			tmp += "\t" + "UPDATER_ID"+"="+ IDs +  ";" + LINE_SEP;
		else
		{
			tmp += "\tif user = '" + syncUser + "' then" + LINE_SEP + "\tbegin" + LINE_SEP;
			tmp += "\t\t" + "UPDATER_ID" + "="+ -2 + ";" + LINE_SEP;
			tmp += "\tend" + LINE_SEP	;
			tmp += "\telse" + LINE_SEP + "\tbegin"+LINE_SEP;
			tmp += "\t\t" + "UPDATER_ID" + "="+ 0 +  ";" + LINE_SEP;
			tmp += "\tend;" + LINE_SEP;
		}
		tmp += "\t" + "COL_GROUP_VERSION"+"="+ -1 + ";" + LINE_SEP;
		return tmp;
	}

	/**
	 * Emits a cursor over the version row that matches keyClause and fetches while the return code
	 * is 0, so the last fetched values stay in the variables. In the catch, return code 100 passes
	 * and any other nonzero code stops the trigger.
	 */
	private static String getLastUpdateVersion(String syncSchema,String versionTableName,String keyClause)
	{
		String temp = "\ttry" + LINE_SEP + "\tDECLARE temp " + "CURSOR FOR " + LINE_SEP + "\tSELECT " + "ROW_CREATOR" + "," + "ROW_VERSION" + ","+ "COL_GROUP_VERSION" +" FROM " + "\"" + syncSchema + "\"" + "." + "\"" + versionTableName + "\"" + 
		 	keyClause + ";" + LINE_SEP + "\t\tWHILE ($rc = 0) DO" + LINE_SEP + 
		 	"\tBEGIN " + LINE_SEP + "\t\tFETCH temp INTO :" + "ROW_CREATOR" + ",:" + "ROW_VERSION" + 
		 				 		   ",:" + "COL_GROUP_VERSION" + ";" + LINE_SEP + "\t" + 
		 	"END; " + LINE_SEP + "\tCLOSE temp; " + LINE_SEP + "\tcatch" + LINE_SEP + "\t  if $rc <> 100" + LINE_SEP;
		temp += "\t    Then stop ($rc," + "'Trigger (Fetch Version) Error:'" + "& $ERRMSG);"+ LINE_SEP;
		return temp;
	}

	/**
	 * Same as getLastUpdateVersion but fetches only ROW_CREATOR and ROW_VERSION, so in the delete
	 * trigger COL_GROUP_VERSION keeps the -1 set by initVersionValuesForDeleteOrUpdate.
	 */
	private static String getLastDeleteVersion(String syncSchema,String versionTableName,String keyClause)
	{
		String temp = "\ttry" + LINE_SEP + "\t\tDECLARE temp " + "CURSOR FOR " + LINE_SEP + "\t\tSELECT " + "ROW_CREATOR" + "," + "ROW_VERSION" + 
			" FROM " + "\"" + syncSchema + "\"" + "." + "\"" + versionTableName + "\"" + 
		 	keyClause + ";" + LINE_SEP + "\t\tWHILE ($rc = 0) DO" + LINE_SEP + 
		 	"\tBEGIN " + LINE_SEP + "\t\tFETCH temp INTO :" + "ROW_CREATOR" + ",:" + "ROW_VERSION" +";" + LINE_SEP + "\t" + 
		 	"END; " + LINE_SEP + "\tCLOSE temp; " + LINE_SEP + "\tcatch" + LINE_SEP + "\t  if $rc <> 100" + LINE_SEP;
		temp += "\t    Then stop ($rc," + "'Trigger (Fetch Version) Error:'" + "& $ERRMSG);"+ LINE_SEP;
		return temp;
	}
	
	
	/**
	 * Declares the four variables that versionColumnsToInsert and the version-table statements
	 * later read; each MaxDB trigger places this in its var section.
	 */
	private static String versionVariables()
	{
		String tmp = "ROW_CREATOR" + " fixed(20,0);"+LINE_SEP+"ROW_VERSION"  + " fixed(20,0);"+LINE_SEP+"UPDATER_ID"  + " fixed(20,0);"+LINE_SEP+"COL_GROUP_VERSION" + " fixed(20,0);"+LINE_SEP;
		return tmp;
	}
	
	/**
	 * The order ROW_CREATOR, ROW_VERSION, UPDATER_ID, COL_GROUP_VERSION matches the last four
	 * shadow-table columns, and the leading comma follows the REP_CHANGE value written just
	 * before.
	 */
	private static String versionColumnsToInsert()
	{
		String tmp=","+LINE_SEP+"\t:" + "ROW_CREATOR" + ","+LINE_SEP+"\t:" + "ROW_VERSION" + ","+LINE_SEP+"\t:"+"UPDATER_ID"+","+LINE_SEP+"\t:"+"COL_GROUP_VERSION";
		return tmp;
	}
	
	
	/*
	 * 	buildCreateMinDBUpdateTrigger
	 * 
	 * @param syncUser  IN String
	 * @param syncSchema IN String schema of syncman user
	 * @param owner IN String
	 * @param table IN String
	 * @param shadowTableName IN String
	 * @param versionTableName IN String
	 * @param repColumns IN Vector
	 * @param unitID IN long
	 * @param isMaster IN boolean
	 * @return String
	 */
	private static String buildCreateMinDBUpdateTrigger(String syncUser,String syncSchema,String owner,String table,String shadowTableName,String versionTableName,Vector repColumns,long unitID,boolean isMaster) throws SQLException
	{
		// Registers a trigger class with a parameter list instead of trigger text. For columns (ID
		// key, NAME versioned, QTY unversioned) it passes key_count = 1, key1 = 'ID', column_count
		// = 3, col1 to col3 = 'ID', 'NAME', 'QTY', ver_count = 1 and ver1 = 'NAME'. before_image
		// is 1 because QTY is an unversioned non-key column; keys are never counted as versioned.
		if (isMaster)
		{
			throw new SQLException("create MinDB update trigger on table " + owner+"."+ table + " of master database not supported");
		}
		
		
		int beforeImage= 0;
		int keyColNum=0;
		int verColNum= 0;
		String keyCols="";
		String cols = "";
		String versionedCols="";
		
		for (int i=0; i<repColumns.size();i++)
		{
			ColumnDesc col = (ColumnDesc)repColumns.get(i);
			String colName= col.getColumnName();
			
			// Every list entry starts with a comma because it follows syncman_user, the only
			// parameter written without one.
			cols +=", col" + Integer.toString(i+1)+" = " + "'"+ colName + "' ";
			
			if (beforeImage == 0 && 
				!col.getVersioned() &&
				col.getKeyPos()<1)
			{
				beforeImage=1;
			}
			if (col.getKeyPos()>0)
			{
				keyColNum++;
				keyCols +=", key"+Integer.toString(keyColNum)+" = " + "'"+ colName + "' ";
			}
			else
			if (col.getVersioned())
			{
				verColNum++;
				versionedCols +=", ver" + Integer.toString(verColNum)+" = " + "'"+ colName + "' ";
			}
		}

		

		// updater_id is passed in quotes as text, while before_image and the counts are passed as
		// bare numbers.
		String trigger = "create trigger update for " + "\"" + owner + "\"" + "." + "\"" + table + "\"" + " class " + "'" + "com.sap.sdb.syncMan.triggerMinDB.ClientUpdateTrigger" + "'" + LINE_SEP +
		" set " + LINE_SEP + "syncman_user = '" + syncUser + "'" + LINE_SEP +
		",syncman_schema = '" + syncSchema + "'" + LINE_SEP +
		", shadow_table = '" + shadowTableName + "'" + LINE_SEP +
		", version_table = '" + versionTableName + "'" + LINE_SEP +
		", sequence_name = '" + "REPLICATION_ID" + "'" + LINE_SEP +
		", updater_id = '" + Long.toString(unitID) + "'" + LINE_SEP +
		", before_image = " + Integer.toString(beforeImage) + LINE_SEP +
		", key_count = " + Integer.toString(keyColNum) + LINE_SEP +
		keyCols + LINE_SEP +
		", column_count = " + Integer.toString(repColumns.size()) + LINE_SEP +
		cols + 
		", ver_count = " + Integer.toString(verColNum) + LINE_SEP +
		versionedCols;
		
		return trigger;
	}
	
	/*
	 * 	buildCreateMinDBDeleteTrigger
	 * 
	 * @param syncUser  IN String
	 * @param syncSchema IN String schema of syncman user
	 * @param owner IN String
	 * @param table IN String
	 * @param shadowTableName IN String
	 * @param versionTableName IN String
	 * @param repColumns IN Vector
	 * @param unitID IN long
	 * @param isMaster IN boolean
	 * @return String
	 */
	private static String buildCreateMinDBDeleteTrigger(String syncUser,String syncSchema,String owner,String table,String shadowTableName,String versionTableName,Vector repColumns,long unitID,boolean isMaster) throws SQLException
	{
		// Passes only the key columns and their count, with no full column list.
		if (isMaster)
		{
			throw new SQLException("create MinDB delete trigger on table " + owner+"."+ table + " of master database not supported");
		}
		
		int keyColNum=0;
		String keyCols="";
		
		for (int i=0; i<repColumns.size();i++)
		{
			ColumnDesc col = (ColumnDesc)repColumns.get(i);
			String colName= col.getColumnName();
			if (col.getKeyPos()>0)
			{
				keyColNum++;
				keyCols +=", key"+Integer.toString(keyColNum)+" = " + "'"+ colName + "' ";
			}
		}

		String deleteTrigger = "create trigger delete for " + "\"" + owner + "\"" + "." + "\"" + table + "\"" + " class " + "'" + "com.sap.sdb.syncMan.triggerMinDB.ClientDeleteTrigger" + "'" + LINE_SEP +
		" set " + LINE_SEP + "syncman_user = '" + syncUser + "'" + LINE_SEP +
		",syncman_schema = '" + syncSchema + "'" + LINE_SEP +
		", shadow_table = '" + shadowTableName + "'" + LINE_SEP +
		", version_table = '" + versionTableName + "'" + LINE_SEP +
		", sequence_name = '" + "REPLICATION_ID" + "'" + LINE_SEP +
		", updater_id = '" + Long.toString(unitID) + "'" + LINE_SEP +
		", key_count = " + Integer.toString(keyColNum) + LINE_SEP +
		keyCols + LINE_SEP;
		
		return deleteTrigger;
	}
	
	/*
	 * 	buildCreateMinDBInsertTrigger
	 * 
	 * @param syncUser IN String
	 * @param syncSchema IN String schema of syncMan user
	 * @param owner IN String
	 * @param table IN String
	 * @param shadowTableName IN String
	 * @param versionTableName IN String
	 * @param repColumns IN Vector
	 * @param unitID IN long
	 * @param isMaster IN boolean
	 * @return String
	 * @throws SQLException 
	 */
	private static String buildCreateMinDBInsertTrigger(String syncUser,String syncSchema,String owner, String table,String shadowTableName,String versionTableName,Vector repColumns,long unitID,boolean isMaster) throws SQLException
	{
		// Passes the same key and column lists as the update trigger, but without versioned
		// columns or before-image flag, and hands unitID over as row_creator instead of
		// updater_id.
		if (isMaster)
		{
			throw new SQLException("create MinDB insert trigger on table " + owner+"."+ table + " of master database not supported");
		}
		
		int keyColNum=0;
		String keyCols="";
		String cols = "";
		
		for (int i=0; i<repColumns.size();i++)
		{
			ColumnDesc col = (ColumnDesc)repColumns.get(i);
			String colName= col.getColumnName();
			
			cols +=", col" + Integer.toString(i+1)+" = " + "'"+ colName + "' ";
			
			if (col.getKeyPos()>0)
			{
				keyColNum++;
				keyCols +=", key"+Integer.toString(keyColNum)+" = " + "'"+ colName + "' ";
			}
		}

		String insertTrigger = "create trigger insert for " + "\"" + owner + "\"" + "." + "\"" + table + "\"" + " class " + "'" + "com.sap.sdb.syncMan.triggerMinDB.ClientInsertTrigger" + "'" + LINE_SEP +
		" set " + LINE_SEP + "syncman_user = '" + syncUser + "'" + LINE_SEP +
		",syncman_schema = '" + syncSchema + "'" + LINE_SEP +
		", shadow_table = '" + shadowTableName + "'" + LINE_SEP +
		", version_table = '" + versionTableName + "'" + LINE_SEP +
		", sequence_name = '" + "REPLICATION_ID" + "'" + LINE_SEP +
		", row_creator = '" + Long.toString(unitID) + "'" + LINE_SEP +
		", key_count = " + Integer.toString(keyColNum) + LINE_SEP +
		keyCols + LINE_SEP +
		", column_count = " + Integer.toString(repColumns.size()) + LINE_SEP +
		cols 
		;
		return insertTrigger;
	}
	
	
	/**
	 * toMD5
	 * 
	 * @param data IN String
	 * @return String hex string
	 * @throws NoSuchAlgorithmException
	 */
	private static String toMD5(String data) throws NoSuchAlgorithmException
	{
		// Each char is cut to its low 8 bits, so for characters up to U+00FF the digest equals MD5
		// over the ISO-8859-1 bytes, while a character such as U+0100 hashes as byte 0.
		// Convert.bytesToHexStr then turns the 16-byte digest into text.
		char[] charArray= data.toCharArray();
		byte[] byteArray= new byte[charArray.length];
		for (int i=0;i<charArray.length;i++)
			byteArray[i]= (byte)charArray[i];
		byte[] md5bytes= MessageDigest.getInstance("MD5").digest(byteArray);

		return Convert.bytesToHexStr(md5bytes);
	}
	
	/**
	 * makeMsgSvrPassword
	 * 
	 * @param unitPass IN String
	 * @param salt IN String
	 * @return String MD5 hex string of unitPass and salt
	 */
	public static String makeMsgSvrPassword(String unitPass,String salt)  throws NoSuchAlgorithmException
	{
		// unitPass comes before salt in the hashed text, so swapping the two arguments gives a
		// different result.
		return toMD5(unitPass+salt);
	}
	
	/**
	 * getReplicationTypeAsString
	 * 
	 * @param type IN int
	 * @return String
	 */
	public static String getReplicationTypeAsString(int type)
	{
		// Codes 0 to 3 are the REP_TYPE values the MaxDB triggers write: 0 insert, 1 update, 2
		// delete, 3 update before image. Any other value, e.g. 8, yields the fallback text with
		// the number appended.
		if (type==0)
			return "INSERT";
		else if (type==1)
			return "UPDATE";
		else if (type==2)
			return "DELETE";	
		else if (type==3)
			return "UPD_BEFORE_IMAGE";
		else if (type==4)
			return "REFRESH_WITH_ACK";
		else if (type==5)
			return "REFRESH_WITHOUT_ACK";
		else if (type==6)
			return "ACK_REFRESH_DONE";
		else if (type==7)
			return "END_OF_TRANS";

		return "unkown replication type:" + Integer.toString(type);
	}
	
	/**
	 * getConflictTypeAsString
	 * 
	 * @param type IN int
	 * @return String
	 */
	public static String getConflictTypeAsString(int type)
	{
		// Each named conflict is 0 or a single power of two, and only exact values match: a
		// combined value such as 3 (1 | 2) falls through to the fallback text.
		if (type==0)
			return "NO_CONFLICT";
		else if (type==1)
			return "BEFORE_IMAGE_MISMATCH";
		else if (type==2)
			return "ROW_VERSION_MISMATCH";
		else if (type==4)
			return "CRITICAL_PHASE";
		else if (type==8)
			return "DUPLICATE_INSERT";
		else if (type==16)
			return "ACK_REFRESH_DONE";	
		else if (type==32)
			return "ROW_NOT_FOUND";
		else if (type==64)
			return "REFRESH_WITH_ACK";
		else if (type==128)
			return "SEPARATE_END_OF_TRANS";
		else if (type==256)
			return "REFRESH_OUT_OF_ROW_VERSION";
		
		return "unkown conflict type:" + Integer.toString(type);
	}
}
