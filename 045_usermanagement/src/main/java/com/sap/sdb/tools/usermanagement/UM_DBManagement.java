/*
 * Manages the user management database (UMDB) through two channels: a DbmProcessUtility for
 * instance-level tasks such as checking installed software, creating, dropping, restarting and
 * stopping the database and starting the X server, and direct JDBC connections for the SYSUM
 * schema. Each schema method opens its own connection from the node, database name, user and
 * password in a UM_Configuration with autocommit off, does its work, commits where it changes
 * data, and closes the connection in finally. createUMDB ends by calling migrateSchema, which
 * installs, extends or keeps the schema depending on the SYSUM.Version row compared with the
 * required version 1.0 build 10.
 */
package com.sap.sdb.tools.usermanagement;

import com.sap.sdb.tools.core.logging.SdbLogger;
import com.sap.sdb.tools.dbmprocess.DbmProcessUtility;
import com.sap.sdb.tools.dbmprocess.LaunchException;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;

public class UM_DBManagement
{
	/**
	 * Release passed to the DBM utility when checking for, creating or dropping UMDB software; the
	 * four parts are always passed together in this order.
	 */
	public static final int UMDB_VERSION_MAJOR = 7;
	public static final int UMDB_VERSION_MINOR = 7;
	public static final int UMDB_VERSION_SERVICEPACK = 3;
	public static final int UMDB_VERSION_BUILDNUMBER = 0;
	
	/**
	 * Schema version this code expects. isCompatible requires major and minor to match exactly and
	 * build to be at least this value, while migrateSchema folds major and minor into
	 * major*1000+minor, so 1.0 becomes 1000.
	 */
	private static final int REQUIRED_SCHEMA_VERSION_MAJOR = 1;
	private static final int REQUIRED_SCHEMA_VERSION_MINOR = 0;
	private static final int REQUIRED_SCHEMA_VERSION_BUILD = 10;
	
	/**
	 * Version 1.0 in the same major*1000+minor encoding; migrateSchema drops and reinstalls a
	 * stored schema below it.
	 */
	private static final int SCHEMA_VERSION_01_00 = 1000;
	
	/**
	 * Fixed DBM user name handed to the DBM utility when a UMDB is created.
	 */
	private static final String UM_DBM_USER_NAME = "DBM";
	
	/**
	 * Database name that isLocalUMDB compares against and stopLocalUMDB stops.
	 */
	private static final String UM_DB_NAME = ".UMDB";
	private static final String UM_DB_NAME_PORTABLE_ROOT = ".PRUMDB";
	
	private SdbLogger m_Logger = null;
	/**
	 * Every instance-level operation goes through this utility; resetDBMUtility replaces it.
	 */
	private DbmProcessUtility m_DBMUtility = null;

	/**
	 * A failure to launch the DBM utility is rethrown as an access-failed UM_Exception, so a
	 * constructed object always holds a utility.
	 */
	UM_DBManagement( SdbLogger logger ) throws UM_Exception
	{
		logger.trace();
		
		m_Logger = logger;
		
		try
		{
			m_DBMUtility = new DbmProcessUtility();
		}
		catch( LaunchException e )
		{
			throw new UM_Exception( UM_Exception.ERR_UM_UMDB_DBM_UTILITY_ACCESS_FAILED, e );
		}
	}
	
	/**
	 * The field is assigned only after the new utility is built, so if creation fails the previous
	 * utility stays in place.
	 */
	public void resetDBMUtility() throws UM_Exception
	{
		m_Logger.trace();
		
		try
		{
			m_DBMUtility = new DbmProcessUtility();
		}
		catch( LaunchException e )
		{
			throw new UM_Exception( UM_Exception.ERR_UM_UMDB_DBM_UTILITY_ACCESS_FAILED, e );
		}
	}
	
	/**
	 * Recreates the SYSUM schema whatever its current version: drops tables and sequences,
	 * installs version 1.0, and commits both steps in one transaction.
	 */
	public void resetSchema( UM_Configuration umConfig ) throws UM_Exception
	{
		m_Logger.trace();
		
		String databaseURL = "";
		Connection con = null;
		
		try
		{
			try
			{
				// Loads the JDBC driver class so DriverManager can resolve the jdbc:sapdb URL; if
				// the class is absent the method fails with an access error before any connection
				// exists.
				Class.forName( "com.sap.dbtech.jdbc.DriverSapDB" );
				
				// autocommit=off in the URL means the drop and install below take effect only at
				// the commit.
				databaseURL = "jdbc:sapdb://" + umConfig.getNode() + "/" + umConfig.getDatabaseName() + "?timeout=0&autocommit=off";
				con = DriverManager.getConnection( databaseURL, umConfig.getUserName(), umConfig.getUserPassword() ); 
			}
			catch( ClassNotFoundException e )
			{
				throw new UM_Exception( UM_Exception.ERR_UM_UMDB_ACCESS_FAILED, e );
			}
			
			// Create schema from scratch...
			dropSchema( con );
			installSchema_01_00( con );
			
			con.commit();
		}
		catch( SQLException e )
		{
			throw new UM_Exception( UM_Exception.ERR_UM_UMDB_ACCESS_FAILED, e );
		}
		finally
		{
			// con is still null when loading the driver or connecting failed, so only an opened
			// connection is closed.
			if ( con != null )
			{
				try
				{
					con.close();
				}
				catch( SQLException e )
				{
					throw new UM_Exception( UM_Exception.ERR_UM_UMDB_ACCESS_FAILED, e );
				}
			}
		}
	}
	
	/**
	 * Brings the schema up to the required version. Example with required 1.0 build 10: a missing
	 * VERSION table or an empty one leads to drop and install; a row 1.0.7 gives 1000, equal to
	 * the required value, and build 7 < 10 reruns initializeObjectTypes; a row 0.9.x gives 9,
	 * below 1000, so the schema is dropped and reinstalled; a row 1.1.x gives 1001 and is left as
	 * it is.
	 */
	public void migrateSchema( UM_Configuration umConfig ) throws UM_Exception
	{
		m_Logger.trace();
		
		String databaseURL = "";
		Connection con = null;
		
		try
		{
			try
			{
				Class.forName( "com.sap.dbtech.jdbc.DriverSapDB" );
				
				databaseURL = "jdbc:sapdb://" + umConfig.getNode() + "/" + umConfig.getDatabaseName() + "?timeout=0&autocommit=off";
				con = DriverManager.getConnection( databaseURL, umConfig.getUserName(), umConfig.getUserPassword() ); 
			}
			catch( ClassNotFoundException e )
			{
				throw new UM_Exception( UM_Exception.ERR_UM_UMDB_ACCESS_FAILED, e );
			}
			
			CallableStatement stmt;
			ResultSet rs;
			
			// The catalog is checked first, so a missing VERSION table leads to a fresh install
			// instead of an SQL error from the version query.
			stmt = con.prepareCall( "SELECT 1 FROM SYSDD.TABLES WHERE SCHEMANAME = 'SYSUM' AND TABLENAME = 'VERSION'" );
			rs = stmt.executeQuery();
			if ( !rs.next() )
			{
				dropSchema( con );
				installSchema_01_00( con );
			}
			else
			{
				stmt = con.prepareCall( "SELECT Major, Minor, Build FROM SYSUM.Version" );
				rs = stmt.executeQuery();
				if ( !rs.next() )
				{
					dropSchema( con );
					installSchema_01_00( con );
				}
				else
				{
					// Build is left out of this number and compared separately below.
					int versionDB = rs.getInt( 1) * 1000 + rs.getInt( 2 ); 
					int versionRequired = REQUIRED_SCHEMA_VERSION_MAJOR * 1000 + REQUIRED_SCHEMA_VERSION_MINOR;

					if ( versionDB == versionRequired )
					{
						// Only the build is behind, so the object types are initialized again
						// without dropping any tables.
						if ( rs.getInt( 3 ) < REQUIRED_SCHEMA_VERSION_BUILD )
						{
							UM_Schema_01_00.initializeObjectTypes( con );
						}
					}
					
					if ( versionDB < SCHEMA_VERSION_01_00 )
					{
						// Drop and recreate schema with install
						dropSchema( con );
						installSchema_01_00( con );
					}
					
					else if ( versionDB < versionRequired )
					{
						// A stored version from 1.0 up to but below the required major and minor
						// has no migration step; the exception skips the commit.
						throw new UM_Exception( UM_Exception.ERR_UM_UMDB_MISSING_MIGRATION );
					}
				}
			}
			
			// Commits whichever branch ran, including a path that changed nothing.
			con.commit();
		}
		catch( SQLException e )
		{
			throw new UM_Exception( UM_Exception.ERR_UM_UMDB_ACCESS_FAILED, e );
		}
		finally
		{
			if ( con != null )
			{
				try
				{
					con.close();
				}
				catch( SQLException e )
				{
					throw new UM_Exception( UM_Exception.ERR_UM_UMDB_ACCESS_FAILED, e );
				}
			}
		}
	}
	
	/**
	 * The X server is started only when the ping returns false, so calling this while it runs does
	 * nothing more.
	 */
	public void umdbStartXServer() throws UM_Exception
	{
		m_Logger.trace();
		
		try
		{
			if ( !m_DBMUtility.pingXServer() )
			{
				m_DBMUtility.startXServer();
			}
		}
		catch( LaunchException e )
		{
			throw new UM_Exception( UM_Exception.ERR_UM_UMDB_START__XSERVER_FAILED, e );
		}
	}

	/**
	 * True when the DBM utility returns any database info for the configured node and database
	 * name.
	 */
	public boolean umdbExists( UM_Configuration umConfig ) throws UM_Exception
	{
		m_Logger.trace();
		
		try
		{
			return m_DBMUtility.getDatabaseInfo( umConfig.getNode(), umConfig.getDatabaseName() ) != null;
		}
		catch( LaunchException e )
		{
			throw new UM_Exception( UM_Exception.ERR_UM_UMDB_ACCESS_FAILED, e );
		}
	}
	
	/**
	 * Checks the UMDB-specific package first, then a general installation of the same release;
	 * true if either is found.
	 */
	public boolean isUMDBSoftwareInstalled() throws UM_Exception
	{
		m_Logger.trace();
		
		try
		{
			if ( m_DBMUtility.isUMDBSoftwareInstalled( UMDB_VERSION_MAJOR, UMDB_VERSION_MINOR, UMDB_VERSION_SERVICEPACK, UMDB_VERSION_BUILDNUMBER ) != null )
			{
				return true;
			}
			
			if ( m_DBMUtility.isInstalled( UMDB_VERSION_MAJOR, UMDB_VERSION_MINOR, UMDB_VERSION_SERVICEPACK, UMDB_VERSION_BUILDNUMBER, true ) == null )
			{
				return false;
			}
		}
		catch( LaunchException e )
		{
			throw new UM_Exception( UM_Exception.ERR_UM_UMDB_CREATE_FAILED, e );
		}
		
		return true;
	}
	
	public boolean umdbIsOnline( UM_Configuration umConfig ) throws UM_Exception
	{
		m_Logger.trace();
		
		try
		{
			return m_DBMUtility.isDatabaseOnline(umConfig.getNode(), umConfig.getDatabaseName(), umConfig.getUserName(), umConfig.getUserPassword() );
		}
		catch( LaunchException e )
		{
			throw new UM_Exception( UM_Exception.ERR_UM_UMDB_ACCESS_FAILED, e );
		}
	}
	
	/**
	 * Reports whether the stored schema passes isCompatible. An empty version table gives false,
	 * and an SQL error with code -4004 is also answered with false instead of an exception; any
	 * other SQL error becomes an access failure.
	 */
	public boolean isNeededSchemaAvailable( UM_Configuration umConfig ) throws UM_Exception
	{
		m_Logger.trace();

		String databaseURL = "";
		Connection con = null;
		
		try
		{
			try
			{
				Class.forName( "com.sap.dbtech.jdbc.DriverSapDB" );
				
				databaseURL = "jdbc:sapdb://" + umConfig.getNode() + "/" + umConfig.getDatabaseName() + "?timeout=0&autocommit=off";
				con = DriverManager.getConnection( databaseURL, umConfig.getUserName(), umConfig.getUserPassword() ); 
			}
			catch( ClassNotFoundException e )
			{
				throw new UM_Exception( UM_Exception.ERR_UM_UMDB_ACCESS_FAILED, e );
			}
			
			CallableStatement stmt = con.prepareCall( "SELECT Major, Minor, Build FROM SYSUM.Version" );
			ResultSet rs = stmt.executeQuery();
			if ( rs.next() )
			{
				return isCompatible( rs.getInt( 1 ), rs.getInt( 2 ), rs.getInt( 3 ) );
			}
		}
		catch( SQLException e )
		{
			if ( e.getErrorCode() == -4004 )
			{
				return false;
			}
			
			throw new UM_Exception( UM_Exception.ERR_UM_UMDB_ACCESS_FAILED, e );
		}
		finally
		{
			if ( con != null )
			{
				try
				{
					con.close();
				}
				catch( SQLException e )
				{
					throw new UM_Exception( UM_Exception.ERR_UM_UMDB_ACCESS_FAILED, e );
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Example: 1.0.10 and 1.0.12 are compatible, while 1.0.9 and 1.1.0 are not.
	 */
	private boolean isCompatible( int major, int minor, int build )
	{
		m_Logger.trace();
		
		if ( major == REQUIRED_SCHEMA_VERSION_MAJOR && minor == REQUIRED_SCHEMA_VERSION_MINOR && build >= REQUIRED_SCHEMA_VERSION_BUILD )
		{
			return true;
		}
		
		return false;
	}
	
	/**
	 * Runs the same query as isNeededSchemaAvailable but returns the stored version as text, or
	 * "<No version info>" for an empty table or error code -4004.
	 */
	public String getDatabaseSchemaVersion( UM_Configuration umConfig ) throws UM_Exception
	{
		m_Logger.trace();

		String databaseURL = "";
		Connection con = null;
		
		try
		{
			try
			{
				Class.forName( "com.sap.dbtech.jdbc.DriverSapDB" );
				
				databaseURL = "jdbc:sapdb://" + umConfig.getNode() + "/" + umConfig.getDatabaseName() + "?timeout=0&autocommit=off";
				con = DriverManager.getConnection( databaseURL, umConfig.getUserName(), umConfig.getUserPassword() ); 
			}
			catch( ClassNotFoundException e )
			{
				throw new UM_Exception( UM_Exception.ERR_UM_UMDB_ACCESS_FAILED, e );
			}
			
			CallableStatement stmt = con.prepareCall( "SELECT Major, Minor, Build FROM SYSUM.Version" );
			ResultSet rs = stmt.executeQuery();
			if ( rs.next() )
			{
				return formatVersion( rs.getInt( 1 ), rs.getInt( 2 ), rs.getInt( 3 ) );
			}
		}
		catch( SQLException e )
		{
			if ( e.getErrorCode() == -4004 )
			{
				return "<No version info>";
			}
			
			throw new UM_Exception( UM_Exception.ERR_UM_UMDB_ACCESS_FAILED, e );
		}
		finally
		{
			if ( con != null )
			{
				try
				{
					con.close();
				}
				catch( SQLException e )
				{
					throw new UM_Exception( UM_Exception.ERR_UM_UMDB_ACCESS_FAILED, e );
				}
			}
		}
		
		return "<No version info>";
	}
	
	public String getDatabaseStudioSchemaVersion()
	{
		m_Logger.trace();
		
		// Gives "01.00.10" for the required version 1.0 build 10.
		return formatVersion( REQUIRED_SCHEMA_VERSION_MAJOR, REQUIRED_SCHEMA_VERSION_MINOR, REQUIRED_SCHEMA_VERSION_BUILD );
	}
	
	public static String formatVersion( int mayor, int minor, int build )
	{
		// Each part is zero-padded to two digits: (1, 0, 10) gives "01.00.10"; values above 99 are
		// printed in full.
		return String.format( "%1$02d.%2$02d.%3$02d", mayor, minor, build );
	}
	
	/**
	 * Uses the UMDB-specific creation when that package is installed, otherwise the general
	 * createDB for the same release, and fails with software-not-installed if neither is present.
	 * Either way the new database then gets its schema through migrateSchema, whose UM_Exception
	 * passes through unchanged.
	 */
	public void createUMDB( UM_Configuration umConfig ) throws UM_Exception
	{
		m_Logger.trace();
		
		try
		{
			if ( m_DBMUtility.isUMDBSoftwareInstalled( UMDB_VERSION_MAJOR, UMDB_VERSION_MINOR, UMDB_VERSION_SERVICEPACK, UMDB_VERSION_BUILDNUMBER ) != null )
			{
				m_DBMUtility.createUMDB( UMDB_VERSION_MAJOR, UMDB_VERSION_MINOR, UMDB_VERSION_SERVICEPACK, UMDB_VERSION_BUILDNUMBER, umConfig.getDatabaseName(), UM_DBM_USER_NAME, umConfig.getUserPassword(), umConfig.getUserName(), umConfig.getUserPassword() );
				
				migrateSchema( umConfig );
			}
			else
			{
				if ( m_DBMUtility.isInstalled( UMDB_VERSION_MAJOR, UMDB_VERSION_MINOR, UMDB_VERSION_SERVICEPACK, UMDB_VERSION_BUILDNUMBER, true ) == null )
				{
					throw new UM_Exception( UM_Exception.ERR_UM_UMDB_SOFTWARE_NOT_INSTALLED );
				}
				
				m_DBMUtility.createDB( UMDB_VERSION_MAJOR, UMDB_VERSION_MINOR, UMDB_VERSION_SERVICEPACK, UMDB_VERSION_BUILDNUMBER, umConfig.getDatabaseName(), UM_DBM_USER_NAME, umConfig.getUserPassword(), umConfig.getUserName(), umConfig.getUserPassword(), true );
							
				migrateSchema( umConfig );
			}
		}
		catch( LaunchException e )
		{
			throw new UM_Exception( UM_Exception.ERR_UM_UMDB_CREATE_FAILED, e );
		}
	}
	
	/**
	 * Uses the same package check as createUMDB; both branches drop by database name alone, the
	 * second only after a general installation of the release is found.
	 */
	public void dropUMDB( UM_Configuration umConfig ) throws UM_Exception
	{
		m_Logger.trace();
		
		try
		{
			if ( m_DBMUtility.isUMDBSoftwareInstalled( UMDB_VERSION_MAJOR, UMDB_VERSION_MINOR, UMDB_VERSION_SERVICEPACK, UMDB_VERSION_BUILDNUMBER ) != null )
			{
				m_DBMUtility.dropDBWithoutAuthentication( umConfig.getDatabaseName() );
			}
			else
			{
				if ( m_DBMUtility.isInstalled( UMDB_VERSION_MAJOR, UMDB_VERSION_MINOR, UMDB_VERSION_SERVICEPACK, UMDB_VERSION_BUILDNUMBER, true ) == null )
				{
					throw new UM_Exception( UM_Exception.ERR_UM_UMDB_SOFTWARE_NOT_INSTALLED );
				}
				
				m_DBMUtility.dropDBWithoutAuthentication( umConfig.getDatabaseName() );
			}
		}
		catch( LaunchException e )
		{
			throw new UM_Exception( UM_Exception.ERR_UM_UMDB_DROP_FAILED, e );
		}
	}
	
	public void restartUMDB( UM_Configuration umConfig ) throws UM_Exception
	{
		m_Logger.trace();
		
		try
		{
			m_DBMUtility.restartDB( umConfig.getNode(), umConfig.getDatabaseName(), umConfig.getUserName(), umConfig.getUserPassword() );
		}
		catch( LaunchException e )
		{
			throw new UM_Exception( UM_Exception.ERR_UM_UMDB_RESTART_FAILED, e );
		}
	}
	
	/**
	 * Always stops the database named by UM_DB_NAME, independent of any configuration.
	 */
	public void stopLocalUMDB() throws UM_Exception
	{
		m_Logger.trace();
		
		try
		{
			m_DBMUtility.stopLocalDB( UM_DB_NAME );
		}
		catch( LaunchException e )
		{
			throw new UM_Exception( UM_Exception.ERR_UM_UMDB_STOP_FAILED, e );
		}
	}
	
	/**
	 * Runs before every installSchema_01_00 call in this class.
	 */
	private void dropSchema( Connection con ) throws SQLException
	{
		m_Logger.trace();
		
		UM_Schema_01_00.dropTables( con );
		UM_Schema_01_00.dropSequences( con );
	}

	/**
	 * initializeSchema runs last, after the tables and sequences have been created.
	 */
	private void installSchema_01_00( Connection con ) throws SQLException
	{
		m_Logger.trace();
		
		CallableStatement stmt = null;
		
		// Create schema, an already existing one is accepted
		try
		{
			stmt = con.prepareCall( "CREATE SCHEMA SYSUM" );
			stmt.execute();
		}
		catch( SQLException e )
		{
			// Only error code -6006 is tolerated here; any other failure aborts the install before
			// the tables are created.
			if ( e.getErrorCode() != -6006 )
			{
				throw e;
			}
		}
		
		// Create service user, an already existing one is accepted
		try
		{
			stmt = con.prepareCall( "CREATE USER UMSERVICE PASSWORD SECRET STANDARD NOT EXCLUSIVE" );
			stmt.execute();
		}
		catch( SQLException e )
		{
			if ( e.getErrorCode() != -6006 )
			{
				throw e;
			}
		}
		
		UM_Schema_01_00.createTables( con );
		UM_Schema_01_00.createSequences( con );
		UM_Schema_01_00.initializeSchema( con );
	}
	
	/**
	 * Resolves "localhost" to the local node name first, so both spellings match. True only when
	 * the node equals the local node name and the database name equals UM_DB_NAME, both compared
	 * ignoring case; for example localhost with ".umdb" gives true, and localhost with any other
	 * database name gives false.
	 */
	public static boolean isLocalUMDB( UM_Configuration configuration ) throws UM_Exception
	{
		String node = configuration.getNode();
		
		if ( node.equalsIgnoreCase( "localhost" ) )
		{
			node = UM_Session.getLocalNodeName();
		}
		
		if ( node.equalsIgnoreCase( UM_Session.getLocalNodeName() ) && UM_DB_NAME.equalsIgnoreCase( configuration.getDatabaseName() ) )
		{
			return true;
		}
		
		return false;
	}
}
