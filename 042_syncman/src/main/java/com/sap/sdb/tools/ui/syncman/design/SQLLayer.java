/*
 * Reads the synchronization design stored in the SYNCHRONIZATIONSERVICE schema over JDBC and turns
 * its rows into design objects and tree resources. Every method is static. The query methods build
 * their own SQL, take table names from buildTableQualifier, and run it on a connection passed in
 * or on the one held by a ConDataBase. The add methods and selectDistinctParticipants attach new
 * child nodes to a parent resource, while the other query methods return their rows as a Vector or
 * a single object. Where a loop checks the progress monitor, it stops once the monitor is
 * cancelled, and rows already added stay in place. Stored replication user names and passwords are
 * decrypted through the ConDataBase's Crypt object before they reach a Participant.
 */
package com.sap.sdb.tools.ui.syncman.design;

import com.sap.sdb.programmargs.Crypt;
import com.sap.sdb.syncMan.design.InstalledRepTable;
import com.sap.sdb.syncMan.design.Participant;
import com.sap.sdb.syncMan.design.ParticipantConfig;
import com.sap.sdb.syncMan.design.ReplicationDesignTable;
import com.sap.sdb.syncMan.design.UnitDesignTable;
import com.sap.sdb.syncMan.tool.ConDataBase;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.ui.syncman.IRepTables;
import com.sap.sdb.tools.ui.syncman.PluginResources;
import com.sap.sdb.tools.ui.syncman.internal.RepSchema;
import com.sap.sdb.tools.ui.syncman.internal.RepTable;
import com.sap.sdb.tools.ui.syncman.internal.SyncParticipant;
import com.sap.sdb.tools.ui.syncman.internal.SyncParticipants;
import com.sap.sdb.tools.ui.syncman.internal.Unit;
import com.sap.sdb.tools.ui.syncman.internal.UnitTable;
import com.sap.sdb.tools.ui.syncman.internal.UnitTables;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import org.eclipse.core.runtime.IProgressMonitor;

public class SQLLayer
{
	/**
	 * Double quotes turn each name into a delimited SQL identifier, so its exact case is kept.
	 */
	private final static char SQL_QUOTATION_MARKS = '"';
	private final static char SQL_NAME_SEPARATOR  = '.';

	/**
	 * The private constructor keeps the class from being instantiated, since all its members are
	 * static.
	 */
	private SQLLayer()
	{
	}

	/**
	 * Adds one RepSchema child for each distinct schema that owns replication tables, in ascending
	 * schema order.
	 */
	public static void addRepTableSchema(IRepTables tables,IProgressMonitor monitor,Connection con)
		throws Exception
	{
		// A null connection is reported with a localized message before any SQL is built.
		if (con == null)
		  throw new Exception(PluginResources.getString("SQLLayer.No_Valid_Connection"));

		String SQL = "select distinct REP_TABLE_SCHEMA from " + buildTableQualifier("SYNCHRONIZATIONSERVICE","RD_REP_TABLE") + " order by REP_TABLE_SCHEMA asc";
		PreparedStatement stmt = con.prepareStatement(SQL);
		ResultSet result = stmt.executeQuery();

		// result.next() is evaluated before the cancel check, and once the monitor is cancelled no
		// further schema nodes are added.
		while(result.next() && !monitor.isCanceled())
		{
			String schema = result.getString(1);
			RepSchema node = new RepSchema(schema);
		    tables.addChild(node);
		}

		result.close();
		stmt.close();
	}

	/**
	 * Lists the replication tables of one schema, optionally narrowed by a LIKE pattern. Each one
	 * is added as a RepTable whose design table carries the node name and database name of the
	 * schema's parent database.
	 */
	public static void addRepTables(RepSchema schema, IProgressMonitor monitor, Connection con,String filter)
		throws Exception
	{
		if (con == null)
		  throw new Exception(PluginResources.getString("SQLLayer.No_Valid_Connection"));

		String SQL;
		SQL = "select REP_TABLE_ID,REP_TABLE_NAME from " + buildTableQualifier("SYNCHRONIZATIONSERVICE","RD_REP_TABLE") + "where REP_TABLE_SCHEMA =?";
		// With a filter, the pattern becomes the second parameter, so the binding below must
		// follow the same null check. For example, the filter ADDR% keeps only names that start
		// with ADDR.
		if( filter != null)
			SQL  += " and REP_TABLE_NAME like ?";

		SQL += " order by REP_TABLE_NAME asc ";
		
		PreparedStatement stmt = con.prepareStatement(SQL);
		stmt.setString(1,schema.getName());
		if( filter != null)
			stmt.setString(2,filter);
		ResultSet result = stmt.executeQuery();

		while(result.next() && !monitor.isCanceled())
		{
			long tableID = result.getLong(1);
			String name = result.getString(2);

			ReplicationDesignTable table = new ReplicationDesignTable(tableID,schema.getDatabase().getDatabase().getNodeName(),schema.getDatabase().getDatabase().getName(),schema.getName(),name);

			RepTable tableResource = new RepTable(name,table);
		  schema.addChild(tableResource);
		}

		result.close();
		stmt.close();
	}

	/**
	 * Adds one Unit for each participant of the design. Asking for both installed and uninstalled
	 * rows leaves IS_INSTALLED unfiltered.
	 */
	public static void addParticipants(IResource parent,IProgressMonitor monitor,ConDataBase conDB, long designID, boolean master, boolean clients)
			 throws Exception
	{

	  Vector parts = getUnits(monitor,conDB,designID,master,clients,true,true);
	  if (parts == null)
	    return;


	  for (int i = 0; i < parts.size(); i++)
	  {
      Participant part = (Participant) parts.get(i);
		  Unit unit = new Unit(part.getParticipantName(),part);
		  parent.addChild(unit);
	  }

	}

	/**
	 * Builds the WHERE clause from up to three optional conditions and binds parameters by a
	 * position that depends on which earlier conditions are present. It rejects a call where both
	 * role flags or both install flags are false.
	 */
	public static Vector getUnits(IProgressMonitor monitor, ConDataBase conDB, long designID, boolean master, boolean clients, boolean installed, boolean uninstalled) throws Exception
	{
		Connection con = conDB.getConnection();

		if (con == null)
		  throw new Exception(PluginResources.getString("SQLLayer.No_Valid_Connection"));

		if (!master && !clients)
		  throw new SQLException(PluginResources.getString("SQLLayer.Error_AddParticipants"));
		if (!installed && !uninstalled)
		  throw new SQLException(PluginResources.getString("SQLLayer.Error_AddParticipant_installed"));

		Vector<Participant> participants = new Vector<Participant>();


		String SQL;
		SQL = "select DESIGN_ID,PARTICIPANT_ID,PARTICIPANT_NAME,PARTICIPANT_TYPE,SERVER_NODE,DATA_BASE,REP_USER,REP_PASSWORD,IS_MASTER,IS_INSTALLED"                             
						   + " from " + buildTableQualifier("SYNCHRONIZATIONSERVICE","RD_PARTICIPANT");


		// A designID of zero or below selects participants of every design.
		if (designID > 0)
 		  SQL += " where DESIGN_ID=? ";

		// An IS_MASTER condition is added only when exactly one of master and clients is
		// requested. With both set, all roles are returned.
		boolean filterMaster = master != clients;
		if (filterMaster)
		{
		  if (designID > 0)
		    SQL += "and";
		  else
		    SQL += " where";
		  SQL += " IS_MASTER=?";
		}

		// The install condition is joined with and whenever an earlier condition has already
		// opened the WHERE clause, for example where DESIGN_ID=? and IS_MASTER=? and
		// IS_INSTALLED=1.
		String joint = (designID > 0 || filterMaster) ? " and" : " where";
		if(installed && !uninstalled)
			SQL += joint + " IS_INSTALLED=1";
		else if( !installed && uninstalled)
			SQL += joint + " IS_INSTALLED=0";

		// Masters sort first, then rows are ordered by participant name, node and database.
		SQL += " order by IS_MASTER desc, PARTICIPANT_NAME,SERVER_NODE,DATA_BASE asc ";

		PreparedStatement stmt = con.prepareStatement(SQL);
		// The finally block closes the statement on every path, including the early return and any
		// exception.
		try
		{

		if (designID > 0)
 		   stmt.setLong(1,designID);

		// IS_MASTER takes parameter 2 when DESIGN_ID holds parameter 1, and parameter 1 otherwise.
		// For example, designID 5 with master only binds 5 and then true, while designID 0 with
		// clients only binds false as parameter 1.
		if (filterMaster)
		{
		  if (designID > 0)
 		    stmt.setBoolean(2,master);
		  else
 		    stmt.setBoolean(1,master);
		}

		ResultSet result = stmt.executeQuery();
		if (result == null)
		  return participants;


		while(result.next() && !monitor.isCanceled())
		{
			long newDesignID = result.getLong(1);
			long unitID = result.getLong(2);
			String unitName = result.getString(3);
			int unitType = result.getInt(4);
			String host = result.getString(5);
			String database = result.getString(6);

			String cRepUser = result.getString(7);
			String repUser = "";

			String cRepPassword = result.getString(8);
			String repPassword = "";
			
			// The user name and password are stored encrypted and are both decrypted before the
			// Participant is built.
			repPassword = conDB.getCryptObject().decrypt(cRepPassword);
			
			
			repUser = conDB.getCryptObject().decrypt(cRepUser);

			boolean isMaster = result.getBoolean(9);

			boolean isInstalled = result.getBoolean(10);
			

			Participant part = new Participant(newDesignID,unitID,unitName,unitType,host,database,repUser,repPassword,isMaster,isInstalled);

			participants.add(part);
		}

		result.close();
		}
		finally
		{
		  stmt.close();
		}

		
		


		return participants;
	}

	
	/**
	 * Wraps schema and table in quotes around a dot. For example, SYNCHRONIZATIONSERVICE and
	 * RD_PARTICIPANT give "SYNCHRONIZATIONSERVICE"."RD_PARTICIPANT".
	 */
	public static String buildTableQualifier(String schema,String tableName)
	{
	  StringBuilder qualifier = new StringBuilder();
	  qualifier.append(SQL_QUOTATION_MARKS);
	  qualifier.append(schema);
	  qualifier.append(SQL_QUOTATION_MARKS);
	  qualifier.append(SQL_NAME_SEPARATOR);
	  qualifier.append(SQL_QUOTATION_MARKS);
	  qualifier.append(tableName);
	  qualifier.append(SQL_QUOTATION_MARKS);

	  return qualifier.toString();
	}

	/**
	 * Adds one UnitTable child, named after the table, for each RD_PARTICIPANT_TABLE row of the
	 * given design and participant.
	 */
	public static void addUnitTables(UnitTables tables, IProgressMonitor monitor, Connection con,long designID, long participantID) throws Exception
	{
		if (con == null)
		  throw new Exception(PluginResources.getString("SQLLayer.No_Valid_Connection"));

		String SQL = "select REP_TABLE_ID,TABLE_ID,TABLE_SERVER,TABLE_DATABASE,TABLE_SCHEMA,TABLE_NAME,IS_MASTER_TABLE from "
						   + buildTableQualifier("SYNCHRONIZATIONSERVICE","RD_PARTICIPANT_TABLE")
						   +" where DESIGN_ID=? and PARTICIPANT_ID=?";
		PreparedStatement stmt = con.prepareStatement(SQL);
		stmt.setLong(1, designID);
		stmt.setLong(2, participantID);
		ResultSet result = stmt.executeQuery();
		if (result == null)
		{
		  return;
		};

		while(result.next())
		{
		  long repTableID = result.getLong(1);
		  long tableID = result.getLong(2);
		  String server = result.getString(3);
		  String database = result.getString(4);
		  String schema = result.getString(5);
		  String name = result.getString(6);
		  boolean isMasterTab = result.getBoolean(7);

		  UnitDesignTable table = new UnitDesignTable(designID,participantID,repTableID,tableID,server,database,schema,name,isMasterTab);
		  UnitTable tableResource = new UnitTable(name,table);

		  tables.addChild(tableResource);
		}

		result.close();
		stmt.close();
	}
	
	/**
	 * Adds one SyncParticipant for each distinct combination of node, database, user, password and
	 * role, each carrying the config for its node and database. A distinct row holds no design
	 * data, so each Participant gets -1 ids, an empty name, type -1 and installed false.
	 */
	public static void selectDistinctParticipants(SyncParticipants participants,IProgressMonitor monitor, ConDataBase conDB) throws Exception
	{
		Connection con = conDB.getConnection();

		if (con == null)
			throw new Exception(PluginResources.getString("SQLLayer.No_Valid_Connection"));

		String SQL;
		SQL = "select distinct SERVER_NODE,DATA_BASE,REP_USER,REP_PASSWORD,IS_MASTER from " + buildTableQualifier("SYNCHRONIZATIONSERVICE","RD_PARTICIPANT");

		PreparedStatement stmt = con.prepareStatement(SQL);
		try
		{
		ResultSet result = stmt.executeQuery();

		while(result.next())
		{
		    // On cancellation the method returns at once, and participants added so far stay in
		    // the tree.
		    if (monitor.isCanceled())
		    	return;

			String host = result.getString(1);
			String database = result.getString(2);
			String cRepUser = result.getString(3);
			String cRepPassword = result.getString(4);
			boolean isMaster = result.getBoolean(5);
			
			String repUser = "";
			String repPassword = "";
			
			Crypt crypt = conDB.getCryptObject();
			
			// Only non-master rows have their password decrypted, so a master entry keeps an empty
			// password. Any decryption failure is rethrown as an SQLException carrying the
			// exception's text.
			try{
				repUser = crypt.decrypt(cRepUser);
				if( !isMaster)
					repPassword = crypt.decrypt(cRepPassword);
			}
			catch(Exception ex){
				throw new SQLException(ex.toString());
			}
			
			Participant part = new Participant(-1,-1,"",-1,host,database,repUser,repPassword,isMaster,false);
			// config is null when no RD_PARTICIPANT_CONFIG row matches this node and database.
			ParticipantConfig config = selectParticipantConfig(con,host,database);
			part.setConfig(config);
			SyncParticipant syncPart = new SyncParticipant(part);
			participants.addChild(syncPart);
		}

		result.close();
		}
		finally
		{
		  stmt.close();
		}
	}

	/**
	 * Builds the config from the first row that matches node and database, and returns null when
	 * no row matches.
	 */
	public static ParticipantConfig selectParticipantConfig(Connection con,String host,String database) throws Exception 
	{		
		if (con == null)
			throw new Exception(PluginResources.getString("SQLLayer.No_Valid_Connection"));

		ParticipantConfig part = null;
		
		String SQL;
		SQL = "select USE_SSL,JDBC_DRIVER from " + buildTableQualifier("SYNCHRONIZATIONSERVICE","RD_PARTICIPANT_CONFIG") + " where SERVER_NODE=? and DATA_BASE=?"; 

		PreparedStatement stmt = con.prepareStatement(SQL);
		stmt.setString(1, host);
		stmt.setString(2,database);
		ResultSet result = stmt.executeQuery();
	
		if(result.next())
		{	
			boolean useSSL = result.getBoolean(1);
			String jdbcDriver = result.getString(2);
			
			part = new ParticipantConfig(host,database,useSSL,jdbcDriver);
		}
		
		result.close();

		stmt.close();
		return part;
	}
	
	/**
	 * Collects the installed replication tables whose audit, shadow and version table names are
	 * all present. A row with any of these null or empty is skipped.
	 */
	public static Vector selectRepRunTimeTableNames(Connection con) throws Exception
	{
		
		if (con == null)
			throw new Exception(PluginResources.getString("SQLLayer.No_Valid_Connection"));

		Vector<InstalledRepTable> tables = new Vector<InstalledRepTable>();
		
		String SQL = "select TABLE_SCHEMA,TABLE_NAME,AUDIT_TABLE_NAME,SHADOW_TABLE_NAME,VERSION_TABLE_NAME from "
				   + buildTableQualifier("SYNCHRONIZATIONSERVICE","REPLICATION_TABLES");
		
		PreparedStatement stmt = con.prepareStatement(SQL);
		ResultSet result = stmt.executeQuery();
		if (result == null)
		  return tables;

		while(result.next())
		{
		
		  String schema = result.getString(1);
		  String name = result.getString(2);
		  String audit = result.getString(3);
		  String shadow = result.getString(4);
		  String version = result.getString(5);
		  
		  if( audit == null || audit.length() == 0 || shadow == null || 
		      shadow.length() == 0 || version == null || version.length() == 0 )
				continue;
	      
		  // The constructor takes shadow, version and audit in that order, which differs from the
		  // column order in the query.
		  InstalledRepTable table = new InstalledRepTable(schema,name,shadow,version,audit);
		  tables.add(table);
		}

		result.close();
		stmt.close();
		
		return (tables);
	}
	
	/**
	 * Reads rows two at a time. The first row gives the participant's table and its ids, and the
	 * next row gives the master table's schema and name. A last row with no partner row after it
	 * produces no table.
	 */
	public static Vector selectUnitTables(Connection con, long designID, long participantID) throws SQLException 
	{
		
		// The pairing below relies on this ordering to keep the rows of one TABLE_ID next to each
		// other.
		String SQL = "select REP_TABLE_ID,TABLE_ID,TABLE_SERVER,TABLE_DATABASE,TABLE_SCHEMA,TABLE_NAME,IS_MASTER_TABLE from "
				   + buildTableQualifier("SYNCHRONIZATIONSERVICE","RD_PARTICIPANT_TABLE")
                   +" where DESIGN_ID=? and PARTICIPANT_ID=?"
                   +" or DESIGN_ID=? and PARTICIPANT_ID=?"
                   +" order by TABLE_ID,IS_MASTER_TABLE";
		Vector<UnitDesignTable> tables = new Vector<UnitDesignTable>();
		PreparedStatement stmt = con.prepareStatement(SQL);
		stmt.setLong(1,designID);
		stmt.setLong(2,participantID);
		stmt.setLong(3,designID);
		stmt.setLong(4,designID);
		ResultSet result = stmt.executeQuery();
		if (result == null)
		  return tables;

		while(result.next())
		{
		  long repTableID = result.getLong(1);
		  long tableID = result.getLong(2);
		  String server = result.getString(3);
		  String database = result.getString(4);
		  String schema = result.getString(5);
		  String name = result.getString(6);
		  boolean isMasterTab = result.getBoolean(7);

          // the following row supplies the schema and name of the matching master table
          if( result.next() )
          {
						String masterSchema = result.getString(5);
						String masterName = result.getString(6);
						
		          UnitDesignTable table = new UnitDesignTable(designID,participantID,repTableID,tableID,server,database,schema,name,isMasterTab,
		        		  																						  masterSchema,masterName);
		          tables.add(table);
          }
		}

		result.close();
		stmt.close();
		
		return (tables);
	}
}
