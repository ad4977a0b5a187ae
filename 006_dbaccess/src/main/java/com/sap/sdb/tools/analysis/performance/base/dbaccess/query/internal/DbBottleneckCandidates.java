/*
 * Ranks statements by runtime using a database's resource monitor and command monitor tables, and
 * fetches the details of one candidate. getBottleneckCandidates first empties or creates the
 * temporary table TEMP.my$sysdata_analyze and refills it with sysdata_analyze totals per cmdid. It
 * then assembles a query over that table from the string constants below, optionally joined with
 * sysmonitor and sysmondata and restricted by caller filters. The other methods run fixed
 * parameterized queries keyed by a command id, parse id or sysk. Every method needs a
 * caller-supplied Connection, returns the open ResultSet, and maps SQLExceptions to the package's
 * exception types.
 */
package com.sap.sdb.tools.analysis.performance.base.dbaccess.query.internal;

import com.sap.sdb.tools.analysis.performance.base.dbaccess.PaDbaDatabaseErrorException;
import com.sap.sdb.tools.analysis.performance.base.dbaccess.PaDbaInvalidParameterException;
import com.sap.sdb.tools.analysis.performance.base.dbaccess.PaDbaLog;
import com.sap.sdb.tools.analysis.performance.base.dbaccess.admin.PaDbaDatabaseNotRunningException;
import com.sap.sdb.tools.analysis.performance.base.dbaccess.admin.PaDbaResourceMonitorNotAvailableException;
import com.sap.sdb.tools.analysis.performance.base.dbaccess.query.IDbBottleneckCandidates;
import com.sap.sdb.tools.usermanagement.UM_ConnectionKey;
import com.sap.sdb.tools.usermanagement.UM_DatabaseMaxDB;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Internal class to query for bottleneck candidates etc. using a generated SQL statement.
 * 
 */
public class DbBottleneckCandidates implements IDbBottleneckCandidates 
{
	/**
	 * Each call to getBottleneckCandidates deletes and refills this table before querying it, so
	 * its content reflects only the latest call on that connection's database.
	 */
	protected static String TEMPORARY_SYSDATA_ANALYZE_TABLE_NAME = "TEMP.my$sysdata_analyze";
	/**
	 * The aliases t1 to t5 appear in the query fragments and also replace table names in caller
	 * filters. A filter that names a table therefore only works if the fragment that introduces
	 * that alias is part of the generated query.
	 */
	protected static String TEMPORARY_SYSDATA_ANALYZE_TABLE_ALIAS = "t1";
	protected static String SYSCMD_ANALYZE_TABLE_ALIAS = "t2";
	protected static String SYSPARSEID_TABLE_ALIAS = "t3";
	protected static String SYSMONITOR_TABLE_ALIAS = "t4";
	protected static String SYSMONDATA_TABLE_ALIAS = "t5";

	/**
	 * Collapses sysdata_analyze into one row per cmdid: counters are summed, min_runtime takes the
	 * minimum and max_runtime the maximum. For example, two rows for one cmdid with runtime 3 and
	 * 5 and min_runtime 1 and 2 give runtime 8 and min_runtime 1. Here t1 names sysdata_analyze
	 * itself, not the temporary table.
	 */
	protected static String SELECT_TO_FILL_TEMPORARY_TABLE =
		"\tSELECT "+TEMPORARY_SYSDATA_ANALYZE_TABLE_ALIAS+".cmdid, " +
		"\t\tSUM("+TEMPORARY_SYSDATA_ANALYZE_TABLE_ALIAS+".call_count) call_count," +
        "\t \tSUM("+TEMPORARY_SYSDATA_ANALYZE_TABLE_ALIAS+".rows_read) rows_read," +
        "\t \tSUM("+TEMPORARY_SYSDATA_ANALYZE_TABLE_ALIAS+".rows_qual) rows_qual," +
        "\t \tSUM("+TEMPORARY_SYSDATA_ANALYZE_TABLE_ALIAS+".virtual_reads) virtual_reads," +
        "\t \tSUM("+TEMPORARY_SYSDATA_ANALYZE_TABLE_ALIAS+".physical_io) physical_io," +
        "\t \tSUM("+TEMPORARY_SYSDATA_ANALYZE_TABLE_ALIAS+".rows_fetched) rows_fetched," +
		"\t \tSUM("+TEMPORARY_SYSDATA_ANALYZE_TABLE_ALIAS+".runtime) runtime," +
        "\t \tMIN("+TEMPORARY_SYSDATA_ANALYZE_TABLE_ALIAS+".min_runtime) min_runtime," +
        "\t \tMAX("+TEMPORARY_SYSDATA_ANALYZE_TABLE_ALIAS+".max_runtime) max_runtime," +
        "\t \tSUM("+TEMPORARY_SYSDATA_ANALYZE_TABLE_ALIAS+".vwaits) vwaits," +
        "\t \tSUM("+TEMPORARY_SYSDATA_ANALYZE_TABLE_ALIAS+".vsuspends) vsuspends" +
		"\tFROM sysdata_analyze "+TEMPORARY_SYSDATA_ANALYZE_TABLE_ALIAS+
        "\tGROUP BY "+TEMPORARY_SYSDATA_ANALYZE_TABLE_ALIAS+".cmdid" +
        "\t";
	
	/**
	 * Used only when the temporary table is absent; CREATE ... AS takes the column names and order
	 * from the fill select.
	 */
	protected static String PREFIX_CREATE_TEMPORARY_TABLE =
		"\tCREATE TABLE "+TEMPORARY_SYSDATA_ANALYZE_TABLE_NAME +" AS" +
        "\t";

	/**
	 * The INSERT has no column list, so the fill select must keep the same column order as the
	 * table that CREATE ... AS produced.
	 */
	protected static String PREFIX_INSERT_INTO_TEMPORARY_TABLE =
		"\tINSERT INTO "+TEMPORARY_SYSDATA_ANALYZE_TABLE_NAME +" " +
        "\t";

	/**
	 * Empties the table for a fresh fill and also serves as the existence probe in
	 * getBottleneckCandidates.
	 */
	protected static String DELETE_TEMPORARY_TABLE =
		"\tDELETE FROM "+TEMPORARY_SYSDATA_ANALYZE_TABLE_NAME +"  " +
        "\t";

	/**
	 * Every column is wrapped in min() because the final query groups by t1.cmdid, and the joins
	 * can return several rows for one cmdid. There is no trailing comma, because the optional
	 * selectivity fragment supplies its own leading comma.
	 */
	protected static String SELECT_FROM_TEMPORARY_TABLE_FIELD_LIST =
		" SELECT DISTINCT" +
        " \t "+TEMPORARY_SYSDATA_ANALYZE_TABLE_ALIAS+".cmdid cmdid," +
        "\t min("+TEMPORARY_SYSDATA_ANALYZE_TABLE_ALIAS+".call_count) call_count," +
        "\t min("+TEMPORARY_SYSDATA_ANALYZE_TABLE_ALIAS+".rows_read) rows_read," +
        "\t min("+TEMPORARY_SYSDATA_ANALYZE_TABLE_ALIAS+".rows_qual) rows_qual," +
        "\t min("+TEMPORARY_SYSDATA_ANALYZE_TABLE_ALIAS+".virtual_reads) virtual_reads," +
        "\t min("+TEMPORARY_SYSDATA_ANALYZE_TABLE_ALIAS+".physical_io) physical_io," +
        "\t min("+TEMPORARY_SYSDATA_ANALYZE_TABLE_ALIAS+".rows_fetched) rows_fetched," +
        "\t min("+TEMPORARY_SYSDATA_ANALYZE_TABLE_ALIAS+".runtime) runtime," +
        "\t min("+TEMPORARY_SYSDATA_ANALYZE_TABLE_ALIAS+".min_runtime) min_runtime," +
        "\t min("+TEMPORARY_SYSDATA_ANALYZE_TABLE_ALIAS+".max_runtime) max_runtime," +
        "\t min("+TEMPORARY_SYSDATA_ANALYZE_TABLE_ALIAS+".vwaits) vwaits," +
		"\t min("+TEMPORARY_SYSDATA_ANALYZE_TABLE_ALIAS+".vsuspends) vsuspends," +
		"\t min("+SYSCMD_ANALYZE_TABLE_ALIAS+".job) job," +
		"\t min("+SYSCMD_ANALYZE_TABLE_ALIAS+".line) line," +
		"\t min("+SYSCMD_ANALYZE_TABLE_ALIAS+".sql_statement) statement ";

	/**
	 * Computes the percentage of read rows that qualified, with 100 when nothing was read. For
	 * example, ROWS_QUAL 25 and ROWS_READ 200 give 12.5, and ROWS_READ 0 gives 100. It refers to
	 * t4, so it is only valid together with FROM_JOIN_WITH_COMMAND_MONITOR_TABLES_PART.
	 */
	protected static String SELECT_FROM_TEMPORARY_TABLE_JOIN_SELECTIVITY_COLUMN =
		",  \t min(DECODE("+SYSMONITOR_TABLE_ALIAS+".ROWS_READ,0,100,(((" + SYSMONITOR_TABLE_ALIAS + ".ROWS_QUAL / " + SYSMONITOR_TABLE_ALIAS + ".ROWS_READ) * 100)))) selectivity ";

	/**
	 * An inner join, so a cmdid without a matching syscmd_analyze row is dropped from the result.
	 */
	protected static String SELECT_FROM_TEMPORARY_TABLE_FROM_PART =
				"\tFROM " + TEMPORARY_SYSDATA_ANALYZE_TABLE_NAME + " " + TEMPORARY_SYSDATA_ANALYZE_TABLE_ALIAS + " " +
				"\t\tJOIN " +
				"\t \t\tsyscmd_analyze " + SYSCMD_ANALYZE_TABLE_ALIAS + " " +
			    "\t\t\tON " + TEMPORARY_SYSDATA_ANALYZE_TABLE_ALIAS + ".cmdid = " + SYSCMD_ANALYZE_TABLE_ALIAS + ".cmdid " +
			    "";

	/**
	 * Left outer joins keep cmdids that have no command monitor entries; their t4 and t5 columns
	 * are then null. No t5 column is selected, so sysmondata is joined only so that filters can
	 * refer to it.
	 */
	protected static String FROM_JOIN_WITH_COMMAND_MONITOR_TABLES_PART =
				"\t\tLEFT OUTER JOIN" +
				"\t\t\t\t" +
				"sysmonitor " + SYSMONITOR_TABLE_ALIAS + " " +
			    "\t\t\tON " + SYSCMD_ANALYZE_TABLE_ALIAS + ".cmdid = " + SYSMONITOR_TABLE_ALIAS + ".syscommand_analyze_cmdid " +
			    "" +
				"\t\tLEFT OUTER JOIN\t" +
				"\t\t\tsysmondata " + SYSMONDATA_TABLE_ALIAS + " " +
			    "\t\t\tON " + SYSMONITOR_TABLE_ALIAS + ".sysk  = " + SYSMONDATA_TABLE_ALIAS + ".sysk " +
			    "";

	/**
	 * Shared by both branches; it must follow the FROM part and any WHERE clause and come before
	 * ORDER BY.
	 */
	protected static String SELECT_FROM_TEMPORARY_TABLE_JOIN_SELECTIVITY_COLUMN_GROUP_BY_CLAUSE =
		"\tGROUP BY "+TEMPORARY_SYSDATA_ANALYZE_TABLE_ALIAS+".cmdid ";

	/**
	 * The single placeholder is the cmdid matched against SYSCOMMAND_ANALYZE_CMDID. Only
	 * SYSPARSEID rows with LINKAGE 1 are joined, whereas
	 * SELECT_COMPLETE_STATEMENT_FROM_COMMAND_MONITOR returns every LINKAGE row. Rows come back
	 * slowest first.
	 */
	protected static String SELECT_FROM_COMMAND_MONITOR = 
		"\tSELECT " +
			"\t\t"+SYSMONITOR_TABLE_ALIAS+".SYSK, " +
			"\t\t"+SYSMONITOR_TABLE_ALIAS+".PARSEID, " +
			"\t\t"+SYSMONITOR_TABLE_ALIAS+".ROWS_READ, " +
			"\t\t"+SYSMONITOR_TABLE_ALIAS+".ROWS_QUAL, " +
			"\t\t"+SYSMONITOR_TABLE_ALIAS+".VIRTUAL_READS, " +
			"\t\t"+SYSMONITOR_TABLE_ALIAS+".SUBREQUESTS, " +
			"\t\t"+SYSMONITOR_TABLE_ALIAS+".STRATEGY, " +
			"\t\t"+SYSMONITOR_TABLE_ALIAS+".RUNTIME, " +
			"\t\t"+SYSMONITOR_TABLE_ALIAS+".VWAITS, " +
			"\t\t"+SYSMONITOR_TABLE_ALIAS+".VSUSPENDS, " +
			"\t\t"+SYSMONITOR_TABLE_ALIAS+".PHYSICAL_IO, " +
			"\t\t"+SYSMONITOR_TABLE_ALIAS+".ROWS_FETCHED, " +
			"\t\t"+SYSMONITOR_TABLE_ALIAS+".FETCH_CALLS, " +
			"\t\t"+SYSMONITOR_TABLE_ALIAS+".ROOT1, " +
			"\t\t"+SYSMONITOR_TABLE_ALIAS+".ROOT2, " +
			"\t\t"+SYSMONITOR_TABLE_ALIAS+".ROOT3, " +
			"\t\t"+SYSMONITOR_TABLE_ALIAS+".ROOT4, " +
			"\t\t"+SYSMONITOR_TABLE_ALIAS+".ROOT5, " +
			"\t\t"+SYSMONITOR_TABLE_ALIAS+".ROOT6, " +
			"\t\t"+SYSMONITOR_TABLE_ALIAS+".RESULT_COPIED, " +
			"\t\t"+SYSMONITOR_TABLE_ALIAS+".DATETIME, " +
			"\t\t"+SYSMONITOR_TABLE_ALIAS+".TERMID, " +
			"\t\t"+SYSMONITOR_TABLE_ALIAS+".USERNAME, " +
			"\t\t"+SYSMONITOR_TABLE_ALIAS+".APPL_PROCESS, " +
			"\t\t"+SYSMONITOR_TABLE_ALIAS+".APPL_NODE, " +
			"\t\t"+SYSPARSEID_TABLE_ALIAS+".OWNER, " +
			"\t\t"+SYSPARSEID_TABLE_ALIAS+".SQL_STATEMENT, " +
			"\t\t"+SYSPARSEID_TABLE_ALIAS+".JOB, " +
			"\t\t"+SYSPARSEID_TABLE_ALIAS+".LINE " +
			"\tFROM " +
			"\t\tSYSMONITOR "+SYSMONITOR_TABLE_ALIAS+" " +
			"\t\tJOIN " +
			"\t\t\tSYSPARSEID "+SYSPARSEID_TABLE_ALIAS+" " +
			"\t\t\tON "+SYSMONITOR_TABLE_ALIAS+".parseid = "+SYSPARSEID_TABLE_ALIAS+".parseid" +
			"\tWHERE " +
			"\t\t"+SYSMONITOR_TABLE_ALIAS+".SYSCOMMAND_ANALYZE_CMDID = ? AND" +
			"\t\t"+SYSPARSEID_TABLE_ALIAS+".LINKAGE = 1" +
			"\tORDER BY RUNTIME DESC";
		
	/**
	 * Sorts on the runtime column, which after grouping holds the summed runtime per cmdid, in
	 * descending order so the slowest commands come first.
	 */
	protected static String SELECT_FROM_TEMPORARY_TABLE_ORDER_BY =
		" ORDER BY "+TEMPORARY_SYSDATA_ANALYZE_TABLE_ALIAS+".runtime DESC";
	
	/**
	 * Returns all SYSCMD_ANALYZE rows for one cmdid in ascending LINKAGE order, with the
	 * SQL_STATEMENT of each row.
	 */
	protected static String SELECT_COMPLETE_STATEMENT_FROM_RESOURCE_MONITOR = 
		"\tSELECT " +
			"\t\t"+SYSCMD_ANALYZE_TABLE_ALIAS+".LINKAGE, " +
			"\t\t"+SYSCMD_ANALYZE_TABLE_ALIAS+".SQL_STATEMENT " +
			"\tFROM " +
			"\t\tSYSCMD_ANALYZE "+SYSCMD_ANALYZE_TABLE_ALIAS+" " +
			"\tWHERE " +
			"\t\t"+SYSCMD_ANALYZE_TABLE_ALIAS+".CMDID = ?" +
			"\tORDER BY LINKAGE";	
	
	/**
	 * Same shape as the resource monitor variant, but keyed by PARSEID in SYSPARSEID.
	 */
	protected static String SELECT_COMPLETE_STATEMENT_FROM_COMMAND_MONITOR = 
		"\tSELECT " +
			"\t\t"+SYSPARSEID_TABLE_ALIAS+".LINKAGE, " +
			"\t\t"+SYSPARSEID_TABLE_ALIAS+".SQL_STATEMENT " +
			"\tFROM " +
			"\t\tSYSPARSEID "+SYSPARSEID_TABLE_ALIAS+" " +
			"\tWHERE " +
			"\t\t"+SYSPARSEID_TABLE_ALIAS+".PARSEID = ?" +
			"\tORDER BY LINKAGE";	
	
	/**
	 * Has two placeholders, the parseid first and the sysk second; rows are sorted by PARAMNO.
	 */
	protected static String SELECT_STATEMENT_PARAMS_FROM_COMMAND_MONITOR = 
		"\tSELECT " +
		"\t\tPARAMNO, DATA_TYPE, DATA  " +
		"\tFROM " +
		"\t\tSYSMONDATA "+SYSMONDATA_TABLE_ALIAS+" " +
		"\t\tJOIN SYSMONITOR "+SYSMONITOR_TABLE_ALIAS+" " +
		"\t\tON "+SYSMONDATA_TABLE_ALIAS+".sysk="+SYSMONITOR_TABLE_ALIAS+".sysk " +
		"\tWHERE " +
		"\t\t"+SYSMONITOR_TABLE_ALIAS+".parseid = ?  AND " +
		"\t\t"+SYSMONITOR_TABLE_ALIAS+".sysk = ? " +
		"   ORDER BY PARAMNO";	
	
	/**
	 * Supplies the node name and database name used in every log and exception message.
	 */
	private UM_DatabaseMaxDB mDatabase;
	private UM_ConnectionKey mConKey;

	/**
	 * Private, so instances are created only through getInstance.
	 */
	private DbBottleneckCandidates(UM_DatabaseMaxDB database, UM_ConnectionKey conKey)
	{
		mDatabase=database;
		mConKey=conKey;
	}

	/**
	 * getInstance() is needed to get an instance of a class implementing the interface IDbBottleneckCandidates
	 * @param database UM_DatabaseMaxDB
	 * @param conKey UM_ConnectionKey
	 * @return IDbBottleneckCandidates
	 */
	static public IDbBottleneckCandidates getInstance(UM_DatabaseMaxDB database, UM_ConnectionKey conKey)
	{
		PaDbaLog.getLogger().trace();
		return new DbBottleneckCandidates(database, conKey);
	}

	/* (non-Javadoc)
	 * @see com.sap.sdb.tools.analysis.performance.base.dbaccess.query.IDbBottleneckCandidates#getBottleneckCandidates(java.sql.Connection, java.lang.String[], boolean)
	 */
	public ResultSet getBottleneckCandidates(Connection con, String[] filters, boolean joinResMonCmdMonNeeded) throws PaDbaResourceMonitorNotAvailableException,
		PaDbaDatabaseNotRunningException, PaDbaDatabaseErrorException
	{
		// Assumed true until the delete below shows that the table does not exist.
		boolean tempTableExists = true;
		PaDbaLog.getLogger().trace();
		// A null connection skips all queries and reaches the exception at the end of the method.
		if (con != null){
			/*
			 * First try to delete the temporary table. If this does not succeed, the table needs to be created instead of 
			 * inserting into it.
			 */
			try {
				// Runs before the fill so that rows from an earlier call are not counted twice.
				PreparedStatement stmt = con.prepareStatement(DELETE_TEMPORARY_TABLE);
				stmt.execute();
			}
			catch (SQLException e) {
				// The code treats error -4004 as a missing temporary table and creates it below.
				// Error -813 is reported as the database not running, and any other code as the
				// resource monitor being unavailable.
				if(e.getErrorCode() != -4004){
					if (e.getErrorCode() == -813){
						PaDbaLog.getLogger().trace("Database '"+mDatabase.getNodeName()+":"+mDatabase.getName()+"' offline.");
						throw new PaDbaDatabaseNotRunningException("Database '"+mDatabase.getNodeName()+":"+mDatabase.getName()+"' offline.", e);
					}
					PaDbaLog.getLogger().trace("Error accessing resource monitor for database '"+mDatabase.getNodeName()+":"+mDatabase.getName()+"'.", e);
					throw new PaDbaResourceMonitorNotAvailableException("Error accessing resource monitor for database '"+mDatabase.getNodeName()+":"+mDatabase.getName()+"'.", e);
				} else {
					tempTableExists = false; // delete failed as temporary table does not exist.
				}
			}
			
			// A failure while filling or creating the table is always reported as the resource
			// monitor being unavailable, without the offline check used elsewhere.
			try {
				if (tempTableExists){
					PreparedStatement stmt = con.prepareStatement(PREFIX_INSERT_INTO_TEMPORARY_TABLE + SELECT_TO_FILL_TEMPORARY_TABLE);
					stmt.execute();					
				}
				else {
					PreparedStatement stmt = con.prepareStatement(PREFIX_CREATE_TEMPORARY_TABLE + SELECT_TO_FILL_TEMPORARY_TABLE);
					stmt.execute();
				}
			}
			catch (SQLException e) {
				PaDbaLog.getLogger().trace("Error accessing resource monitor for database '"+mDatabase.getNodeName()+":"+mDatabase.getName()+"'.", e);
				throw new PaDbaResourceMonitorNotAvailableException("Error accessing resource monitor for database '"+mDatabase.getNodeName()+":"+mDatabase.getName()+"'.", e);
			}
			
			// Each branch appends the FROM part, an optional WHERE clause, GROUP BY and ORDER BY
			// in that order, which is the order SQL requires.
			StringBuffer generatedSQL = new StringBuffer( SELECT_FROM_TEMPORARY_TABLE_FIELD_LIST );
			
			// With no filters, no selectivity column, command monitor join or WHERE clause is
			// added, and joinResMonCmdMonNeeded is ignored.
			if (filters == null || filters.length == 0){
				/*
				 * No filters were provided by the calling method -> no columns for selectivity needed
				 */
				generatedSQL.append( SELECT_FROM_TEMPORARY_TABLE_FROM_PART );
				/*
				 * Groups by the command id of the selected operator 
				 */
				generatedSQL.append( SELECT_FROM_TEMPORARY_TABLE_JOIN_SELECTIVITY_COLUMN_GROUP_BY_CLAUSE );				
				/*
				 * Sort the selection by the runtime of the selected operator 
				 */
				generatedSQL.append( SELECT_FROM_TEMPORARY_TABLE_ORDER_BY );
			}
			else {
				/* 
				 * Filters were provided by the calling method -> more actions needed to calculate the selectivity column
				 */
				if (joinResMonCmdMonNeeded){
					// The selectivity column must be appended before the FROM part, because it
					// still belongs to the select list.
					generatedSQL.append( SELECT_FROM_TEMPORARY_TABLE_JOIN_SELECTIVITY_COLUMN );
				}
				
				/*
				 * JOINs the temporary table with the command table of the Resource Monitor
				 */
				generatedSQL.append( SELECT_FROM_TEMPORARY_TABLE_FROM_PART );
				if (joinResMonCmdMonNeeded){
					/*
					 * if the filters require the tables of the Command Monitor to be joined with the selection of the
					 * Resource Monitor, a JOIN clause has to be added
					 */
					generatedSQL.append( FROM_JOIN_WITH_COMMAND_MONITOR_TABLES_PART );
				}
					
				/*
				 * The filters are combined with OR; table names in them are replaced by the aliases used above.
				 */
				generatedSQL.append(" WHERE ");				
				// Filters are joined with OR and are not parenthesized, so an AND inside one
				// filter binds tighter than the OR between filters. For example,
				// {"sysdata_analyze.runtime > 10", "syscmd_analyze.job = 5"} becomes " WHERE
				// T1.RUNTIME > 10 or T2.JOB = 5".
				for (int i = 0; i < filters.length; i++)
				{
					if (i > 0)
						generatedSQL.append(" or ");
					// The whole filter text is uppercased before each replacement, and replaceAll
					// treats the table name as a regular expression; these names contain no
					// metacharacters, so they match literally.
					String replacement = filters[i].toUpperCase().replaceAll("SYSDATA_ANALYZE", TEMPORARY_SYSDATA_ANALYZE_TABLE_ALIAS);
					replacement = replacement.toUpperCase().replaceAll("SYSCMD_ANALYZE", SYSCMD_ANALYZE_TABLE_ALIAS);
					replacement = replacement.toUpperCase().replaceAll("SYSPARSEID", SYSPARSEID_TABLE_ALIAS);
					replacement = replacement.toUpperCase().replaceAll("SYSMONITOR", SYSMONITOR_TABLE_ALIAS);
					replacement = replacement.toUpperCase().replaceAll("SYSMONDATA", SYSMONDATA_TABLE_ALIAS);
					generatedSQL.append(replacement);
				}			
				/*
				 * Groups by the command id of the selected operator 
				 */
				generatedSQL.append( SELECT_FROM_TEMPORARY_TABLE_JOIN_SELECTIVITY_COLUMN_GROUP_BY_CLAUSE );				
				/*
				 * Sort the selection by the runtime of the selected operator 
				 */
				generatedSQL.append( SELECT_FROM_TEMPORARY_TABLE_ORDER_BY );
			}
			
			try {
				// Logs the complete generated statement at debug level before it is prepared.
				PaDbaLog.getLogger().debug(generatedSQL.toString());
				// A scroll-insensitive, read-only result set lets the caller move through the rows
				// in any direction.
				PreparedStatement stmt = con.prepareStatement(generatedSQL.toString(), 
						ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
				return stmt.executeQuery();
			}
			catch (SQLException e) {
				// Unlike the earlier steps, a non-offline error here is reported as a general
				// database error rather than as the resource monitor being unavailable.
				if (e.getErrorCode() == -813){
					PaDbaLog.getLogger().trace("Database '"+mDatabase.getNodeName()+":"+mDatabase.getName()+"' offline.");
					throw new PaDbaDatabaseNotRunningException("Database '"+mDatabase.getNodeName()+":"+mDatabase.getName()+"' offline.", e);
				}
				PaDbaLog.getLogger().trace("Error accessing resource monitor for database '"+mDatabase.getNodeName()+":"+mDatabase.getName()+"'.", e);
				throw new PaDbaDatabaseErrorException("Error accessing resource monitor for database '"+mDatabase.getNodeName()+":"+mDatabase.getName()+"'.", e);
			}
		}
		
		// Reached only when con is null, because every path inside the if block either returns or
		// throws.
		PaDbaLog.getLogger().trace("Could not connect to database '"+mDatabase.getNodeName()+":"+mDatabase.getName()+"'.");
		throw new PaDbaResourceMonitorNotAvailableException("Could not connect to database '"+mDatabase.getNodeName()+":"+mDatabase.getName()+"'.");
	}

	/* (non-Javadoc)
	 * @see com.sap.sdb.tools.analysis.performance.base.dbaccess.query.IDbBottleneckCandidates#getBottleneckCandidateDetail(java.sql.Connection, byte[])
	 */
	public ResultSet getBottleneckCandidateDetail(Connection con, byte[] commandId) throws PaDbaResourceMonitorNotAvailableException,
		PaDbaDatabaseNotRunningException, PaDbaDatabaseErrorException, PaDbaInvalidParameterException
	{
		PaDbaLog.getLogger().trace();
		// The id is checked before the connection, so a null id is reported as an invalid
		// parameter even when con is also null.
		if (commandId == null){
			PaDbaLog.getLogger().trace("Invalid Parameter value for commandId. Must not be null.");
			throw new PaDbaInvalidParameterException("Invalid Parameter value for commandId. Must not be null.");
		}
		else if (con != null){
			try {
				PaDbaLog.getLogger().debug(SELECT_FROM_COMMAND_MONITOR+"[cmdid="+commandId+"]");
				PreparedStatement stmt = con.prepareStatement(SELECT_FROM_COMMAND_MONITOR,ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
				// Binds the command id to the SYSCOMMAND_ANALYZE_CMDID placeholder of
				// SELECT_FROM_COMMAND_MONITOR.
				stmt.setBytes(1, commandId);
				return stmt.executeQuery();
			}
			catch (SQLException e) {
				if (e.getErrorCode() == -813){
					PaDbaLog.getLogger().trace("Database '"+mDatabase.getNodeName()+":"+mDatabase.getName()+"' offline.");
					throw new PaDbaDatabaseNotRunningException("Database '"+mDatabase.getNodeName()+":"+mDatabase.getName()+"' offline.", e);
				}
				PaDbaLog.getLogger().trace("Error accessing resource monitor for database '"+mDatabase.getNodeName()+":"+mDatabase.getName()+"'.", e);
				throw new PaDbaDatabaseErrorException("Error accessing resource monitor for database '"+mDatabase.getNodeName()+":"+mDatabase.getName()+"'.", e);
			}
		}
		
		PaDbaLog.getLogger().trace("Could not connect to database '"+mDatabase.getNodeName()+":"+mDatabase.getName()+"'.");
		throw new PaDbaResourceMonitorNotAvailableException("Could not connect to database '"+mDatabase.getNodeName()+":"+mDatabase.getName()+"'.");
	}

	/**
	 * Returns every SYSCMD_ANALYZE row for the given cmdid, in LINKAGE order, with the same null
	 * checks and error mapping as getBottleneckCandidateDetail.
	 */
	public ResultSet getBottleneckCandidateCompleteStatement(Connection con, byte[] commandId) throws PaDbaResourceMonitorNotAvailableException, PaDbaDatabaseNotRunningException, PaDbaDatabaseErrorException, PaDbaInvalidParameterException{
		PaDbaLog.getLogger().trace();
		if (commandId == null){
			PaDbaLog.getLogger().trace("Invalid Parameter value for commandId. Must not be null.");
			throw new PaDbaInvalidParameterException("Invalid Parameter value for commandId. Must not be null.");
		}
		else if (con != null){
			try {
				PaDbaLog.getLogger().debug(SELECT_COMPLETE_STATEMENT_FROM_RESOURCE_MONITOR+"[parseid="+commandId+"]");
				PreparedStatement stmt = con.prepareStatement(SELECT_COMPLETE_STATEMENT_FROM_RESOURCE_MONITOR,ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
				// The command id fills the only placeholder, which is matched against
				// SYSCMD_ANALYZE.CMDID.
				stmt.setBytes(1, commandId);
				return stmt.executeQuery();
			}
			catch (SQLException e) {
				if (e.getErrorCode() == -813){
					PaDbaLog.getLogger().trace("Database '"+mDatabase.getNodeName()+":"+mDatabase.getName()+"' offline.");
					throw new PaDbaDatabaseNotRunningException("Database '"+mDatabase.getNodeName()+":"+mDatabase.getName()+"' offline.", e);
				}
				PaDbaLog.getLogger().trace("Error accessing resource monitor for database '"+mDatabase.getNodeName()+":"+mDatabase.getName()+"'.", e);
				throw new PaDbaDatabaseErrorException("Error accessing resource monitor for database '"+mDatabase.getNodeName()+":"+mDatabase.getName()+"'.", e);
			}
		}

		PaDbaLog.getLogger().trace("Could not connect to database '"+mDatabase.getNodeName()+":"+mDatabase.getName()+"'.");
		throw new PaDbaResourceMonitorNotAvailableException("Could not connect to database '"+mDatabase.getNodeName()+":"+mDatabase.getName()+"'.");
	}

	/**
	 * Looks up the SYSPARSEID rows for a parse id, such as the PARSEID column returned by
	 * getBottleneckCandidateDetail, in LINKAGE order.
	 */
	public ResultSet getBottleneckCandidateDetailCompleteStatement(Connection con, byte[] parseId) throws PaDbaResourceMonitorNotAvailableException, PaDbaDatabaseNotRunningException, PaDbaDatabaseErrorException, PaDbaInvalidParameterException{
		PaDbaLog.getLogger().trace();
		if (parseId == null){
			PaDbaLog.getLogger().trace("Invalid Parameter value for parseId. Must not be null.");
			throw new PaDbaInvalidParameterException("Invalid Parameter value for parseId. Must not be null.");
		}
		else if (con != null){
			try {
				PaDbaLog.getLogger().debug(SELECT_COMPLETE_STATEMENT_FROM_COMMAND_MONITOR+"[parseid="+parseId+"]");
				PreparedStatement stmt = con.prepareStatement(SELECT_COMPLETE_STATEMENT_FROM_COMMAND_MONITOR,ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
				// The parse id fills the only placeholder, which is matched against
				// SYSPARSEID.PARSEID.
				stmt.setBytes(1, parseId);
				return stmt.executeQuery();
			}
			catch (SQLException e) {
				if (e.getErrorCode() == -813){
					PaDbaLog.getLogger().trace("Database '"+mDatabase.getNodeName()+":"+mDatabase.getName()+"' offline.");
					throw new PaDbaDatabaseNotRunningException("Database '"+mDatabase.getNodeName()+":"+mDatabase.getName()+"' offline.", e);
				}
				PaDbaLog.getLogger().trace("Error accessing resource monitor for database '"+mDatabase.getNodeName()+":"+mDatabase.getName()+"'.", e);
				throw new PaDbaDatabaseErrorException("Error accessing resource monitor for database '"+mDatabase.getNodeName()+":"+mDatabase.getName()+"'.", e);
			}
		}

		PaDbaLog.getLogger().trace("Could not connect to database '"+mDatabase.getNodeName()+":"+mDatabase.getName()+"'.");
		throw new PaDbaResourceMonitorNotAvailableException("Could not connect to database '"+mDatabase.getNodeName()+":"+mDatabase.getName()+"'.");
	}

	/**
	 * Returns the recorded parameters of one monitored execution, selected by its parse id and its
	 * SYSMONITOR sysk, in PARAMNO order.
	 */
	public ResultSet getBottleneckCandidateDetailStatementParams(Connection con, byte[] parseId, byte[] sysk) throws PaDbaResourceMonitorNotAvailableException, PaDbaDatabaseNotRunningException, PaDbaDatabaseErrorException, PaDbaInvalidParameterException{
		PaDbaLog.getLogger().trace();
		if (parseId == null){
			PaDbaLog.getLogger().trace("Invalid Parameter value for parseId. Must not be null.");
			throw new PaDbaInvalidParameterException("Invalid Parameter value for parseId. Must not be null.");
		}
		else if (con != null){
			try {
				PaDbaLog.getLogger().debug(SELECT_STATEMENT_PARAMS_FROM_COMMAND_MONITOR+"[parseid="+parseId+"]");
				PreparedStatement stmt = con.prepareStatement(SELECT_STATEMENT_PARAMS_FROM_COMMAND_MONITOR, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
				stmt.setBytes(1, parseId);
				// The sysk restricts the result to a single SYSMONITOR row, so parameters of other
				// executions with the same parse id are excluded.
				stmt.setBytes(2, sysk);
				return stmt.executeQuery();
			}
			catch (SQLException e) {
				if (e.getErrorCode() == -813){
					PaDbaLog.getLogger().trace("Database '"+mDatabase.getNodeName()+":"+mDatabase.getName()+"' offline.");
					throw new PaDbaDatabaseNotRunningException("Database '"+mDatabase.getNodeName()+":"+mDatabase.getName()+"' offline.", e);
				}
				PaDbaLog.getLogger().trace("Error accessing resource monitor for database '"+mDatabase.getNodeName()+":"+mDatabase.getName()+"'.", e);
				throw new PaDbaDatabaseErrorException("Error accessing resource monitor for database '"+mDatabase.getNodeName()+":"+mDatabase.getName()+"'.", e);
			}
		}

		// Reached only when con is null; a null parseId has already caused an exception above.
		PaDbaLog.getLogger().trace("Could not connect to database '"+mDatabase.getNodeName()+":"+mDatabase.getName()+"'.");
		throw new PaDbaResourceMonitorNotAvailableException("Could not connect to database '"+mDatabase.getNodeName()+":"+mDatabase.getName()+"'.");
	}
}
