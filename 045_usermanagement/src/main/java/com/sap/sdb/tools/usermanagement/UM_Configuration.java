/*
 * Holds the user management connection settings both as typed fields and in a Properties object
 * that save writes to disk. Settings come either from a properties file read by load or from
 * explicit values passed to the second constructor, and both routes end in alignProperties, which
 * copies each key into its field and writes defaults back for missing keys. The setters for node,
 * database, user, password, identity, max sessions, login conf file and storage type update field
 * and Properties together. setDebug, setSQLTraceFileName and the nicsn parameters change only
 * fields.
 */
package com.sap.sdb.tools.usermanagement;

import com.sap.sdb.tools.configuration.Configuration;
import com.sap.sdb.tools.core.logging.SdbLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Properties;

public class UM_Configuration {   

	/**
	 * Numeric storage type codes; they match the string values "1" to "4" stored under UM_Type,
	 * which getStorageType maps to UM_StorageFactory types.
	 */
	public final static int		UM_TYPE_MAXDB						= 1;
	public final static int 	UM_TYPE_MINDB						= 2;
	public final static int		UM_TYPE_LDAP						= 3;
	public final static int		UM_TYPE_MAXDB_SECURE				= 4;

	public final static String	DEF_NODE							= "localhost";
	public final static String	DEF_DATABASE_NAME					= ".UMDB";
	public final static String	DEF_DATABASE_NAME_PORTABLE_ROOT		= ".PRUMDB";
	public final static String	DEF_USER_NAME						= "DBADMIN";
	public final static String	DEF_USER_PASSWORD					= "SECRET";
	public final static String	DEF_IDENTITY						= "Local";
	public final static int		DEF_MAX_SESSIONS					= 1;

	private static final boolean UM_DEBUG_TRUE						= true;
	private static final boolean UM_DEBUG_FALSE						= false;

	/**
	 * Name of the Java system property that load reads for the file path when no path is passed.
	 */
	private static final String	UM_ENV_DEF_FILE						= "SDB_PROPERTIES";

	private static final String	KEY_UM_DEBUG						= "UM_Debug";
	private static final String	VAL_UM_DEBUG						= "false";
	private static final String	VAL_UM_DEBUG_TRUE					= "true";
	private static final String	VAL_UM_DEBUG_FALSE					= "false";

	private static final String	KEY_UM_NODE							= "UM_Node";
	private static final String	VAL_UM_NODE							= "localhost";
	private static final String	KEY_UM_DATABASE_NAME				= "UM_DB";
	private static final String	VAL_UM_DATABASE_NAME				= "";
	private static final String	KEY_UM_USER_NAME					= "UM_User";
	private static final String	VAL_UM_USER_NAME					= "";
	private static final String	KEY_UM_USER_PASSWORD				= "UM_Password";
	private static final String	VAL_UM_USER_PASSWORD				= "";
	private static final String	KEY_UM_STORAGE_TYPE					= "UM_Type";
	private static final String	VAL_UM_STORAGE_TYPE_MAXDB			= "1";
	private static final String	VAL_UM_STORAGE_TYPE_MINDB			= "2";
	private static final String	VAL_UM_STORAGE_TYPE_LDAP			= "3";
	private static final String	VAL_UM_STORAGE_TYPE_MAXDB_SECURE	= "4";
	private static final String	KEY_UM_LOGIN_CONF_FILE_NAME			= "UM_LoginConf";
	private static final String	VAL_UM_LOGIN_CONF_FILE_NAME			= "login.conf";
	private static final String	KEY_UM_IDENTITY						= "UM_LocalUser";
	private static final String	VAL_UM_IDENTITY						= "Local";
	private static final String	KEY_UM_SQL_TRACE_FILE_NAME			= "UM_SQLTraceFile";
	private static final String	VAL_UM_SQL_TRACE_FILE_NAME			= "";

	private static final String KEY_UM_MAX_SESSIONS					= "UM_MaxSessions";
	private static final int	VAL_UM_MAX_SESSIONS					= 1;


	private SdbLogger		m_Logger;
	private Properties 		m_Properties;
	/**
	 * These initial values are replaced by alignProperties during construction.
	 */
	private String 			m_Debug 				= VAL_UM_DEBUG;
	private String 			m_Node 					= VAL_UM_NODE;
	private String 			m_DatabaseName 			= VAL_UM_DATABASE_NAME;
	private String 			m_UserName 				= VAL_UM_USER_NAME;
	private String 			m_UserPassword 			= VAL_UM_USER_PASSWORD;
	private String 			m_StorageType			= VAL_UM_STORAGE_TYPE_MAXDB;
	private String 			m_LoginConfFileName		= VAL_UM_LOGIN_CONF_FILE_NAME;
	private String 			m_Identity				= VAL_UM_IDENTITY;
	private String 			m_SQLTraceFileName		= VAL_UM_SQL_TRACE_FILE_NAME;
	private int 			m_MaxSessions			= VAL_UM_MAX_SESSIONS;
	
	// nicsn parameters
	private String 			m_SapNiCSNUser			= null;
	private String			m_SapNiCSNPassword		= null;

	/**
	 * Reads settings from the given file, or from the file named by the SDB_PROPERTIES system
	 * property when the argument is null; any failure surfaces as a UM_Exception.
	 */
	UM_Configuration( SdbLogger logger, String propertiesFile ) throws UM_Exception{
		
		m_Logger 			= logger;
		m_Logger.trace();
		load( propertiesFile );
	}
	
	/**
	 * Builds settings from explicit values, with the storage type fixed to the MAXDB code. Each
	 * string goes through Properties.setProperty, so a null argument throws NullPointerException.
	 */
	UM_Configuration(
		SdbLogger logger,
		String umNode,
		String umDatabase,
		String umUserName,
		String umUserPassword,
		int umMaxSessions,
		String umIdentity,
		String umLoginConfFileName,
		String umSQLTraceFile ){
		
		m_Logger 			= logger;
		setConfiguration(
				umNode,
				umDatabase,
				umUserName,
				umUserPassword,
				umMaxSessions,
				umIdentity,
				umLoginConfFileName,
				umSQLTraceFile );
	}

	public static boolean isPortableRoot(){
		return( Configuration.isPortableRoot());
	}

	/**
	 * Compares only node and database name, ignoring case, so "LOCALHOST" with ".umdb" matches
	 * "localhost" with ".UMDB"; a null argument throws NullPointerException.
	 */
	public boolean equalsDatabase( UM_Configuration configuration ){
		
		if(
			m_Node.equalsIgnoreCase( configuration.m_Node )
		&&
			m_DatabaseName.equalsIgnoreCase( configuration.m_DatabaseName ) ){
			
			return true;
		}		
		return false;
	}

	/**
	 * Writes the current Properties, without a header comment, to the path, replacing its content.
	 * Failures, including one on close, are logged at debug level and rethrown as
	 * ERR_UM_INTERNAL_ERROR.
	 */
	public void save( String propertiesFile ) throws UM_Exception{
		
		m_Logger.trace();
		try{
			FileOutputStream	propertiesOutput	= new FileOutputStream( propertiesFile );
			try{
				m_Properties.store( propertiesOutput, null );
			}
			finally{
				propertiesOutput.close();
			}
		}
		catch ( Exception e ){
			
			m_Logger.debug( "Save user management properties failed", e );
			throw new UM_Exception( UM_Exception.ERR_UM_INTERNAL_ERROR, e );
		}
	}

	public void load( String propertiesFile ) throws UM_Exception{

		FileInputStream	propertiesInput;
		String			fileName;
		
		m_Logger.trace();
		try{
			propertiesInput		= null;
			fileName			= "";
			
			// Properties are replaced before the file is opened, so a failed load leaves them
			// empty while the fields keep their earlier values.
			m_Properties		= new Properties();
			
			if ( propertiesFile != null )
				fileName			= propertiesFile;
			else{
				// If that system property is unset, fileName is null, opening it fails, and the
				// catch below turns this into ERR_UM_GET_PROPERTIES.
				fileName 			= System.getProperty(UM_ENV_DEF_FILE);
			}
			try{
				propertiesInput	= new FileInputStream( fileName );
			}
			catch ( FileNotFoundException e ){
				
				propertiesInput	= new FileInputStream( fileName );
			}
			if( propertiesInput != null ){
				
				try{
					m_Properties.load( propertiesInput );
				}
				finally{
					propertiesInput.close();
				}
				// The file name is passed on so that a missing login conf entry defaults to a file
				// in the same folder.
				alignProperties( fileName );
			}
		}
		catch ( Exception e ){
			
			m_Logger.debug( "Read user management properties failed", e );
			throw new UM_Exception( UM_Exception.ERR_UM_GET_PROPERTIES, e );
		} 
	}

	private void setConfiguration(
			String	umNode,
			String	umDatabaseName,
			String	umUserName,
			String	umUserPassword,
			int 	umMaxSessions,
			String	umIdentity,
			String	umLoginConfFileName,
			String	umSQLTraceFileName ){
		
		m_Logger.trace();
		m_Properties = new Properties();
		m_Properties.setProperty( KEY_UM_NODE, umNode );
		m_Properties.setProperty( KEY_UM_DATABASE_NAME, umDatabaseName );
		m_Properties.setProperty( KEY_UM_USER_NAME, umUserName );
		m_Properties.setProperty( KEY_UM_USER_PASSWORD, umUserPassword );
		m_Properties.setProperty( KEY_UM_IDENTITY, umIdentity );
		m_Properties.setProperty( KEY_UM_SQL_TRACE_FILE_NAME, umSQLTraceFileName );
		m_Properties.setProperty( KEY_UM_STORAGE_TYPE, VAL_UM_STORAGE_TYPE_MAXDB );
		m_Properties.setProperty( KEY_UM_LOGIN_CONF_FILE_NAME, umLoginConfFileName );
		m_Properties.setProperty( KEY_UM_MAX_SESSIONS, Integer.toString(umMaxSessions) );
		// The login conf key was already set above, so the empty path passed here is never used to
		// derive a default.
		alignProperties( "" );
	}

	/**
	 * Matching ignores case: "TRUE" gives true, any other text such as "yes" gives false.
	 */
	public boolean getDebug(){

		m_Logger.trace();
		if ( m_Debug.equalsIgnoreCase( VAL_UM_DEBUG_TRUE ) ) return UM_DEBUG_TRUE;
		return UM_DEBUG_FALSE;
	}

	/**
	 * Only the field changes; the UM_Debug property keeps its loaded value, so save does not write
	 * this flag.
	 */
	public void setDebug( boolean debug ){

		m_Logger.trace();
		if ( debug ) m_Debug = VAL_UM_DEBUG_TRUE;
		else

		m_Debug = VAL_UM_DEBUG_FALSE;
	}

	public String getSQLTraceFileName(){

		m_Logger.trace();
		return m_SQLTraceFileName;
	}

	/**
	 * Only the field changes; the SQL trace key in Properties is left as it was.
	 */
	public void setSQLTraceFileName( String sqlTraceFileName ){

		m_Logger.trace();
		m_SQLTraceFileName = sqlTraceFileName;
	}

	/**
	 * An empty node falls back to "localhost"; alignProperties keeps the field non-null.
	 */
	public String getNode(){

		m_Logger.trace();
		if ( m_Node.length() < 1 ) return VAL_UM_NODE;
		return m_Node;
	}

	public void setNode( String node ){

		m_Logger.trace();
		m_Node = node;
		m_Properties.setProperty( KEY_UM_NODE, m_Node );
	}

	public String getDatabaseName(){

		m_Logger.trace();
		return m_DatabaseName;
	}

	public void setDatabaseName( String databaseName ){

		m_Logger.trace();
		m_DatabaseName = databaseName;
		m_Properties.setProperty( KEY_UM_DATABASE_NAME, m_DatabaseName );
	}

	public int getMaxSessions(){

		m_Logger.trace();
		return m_MaxSessions;
	}

	public void setMaxSessions( int maxSessions ){

		m_Logger.trace();
		m_MaxSessions = maxSessions;
		m_Properties.setProperty( KEY_UM_MAX_SESSIONS, Integer.toString(m_MaxSessions) );
	}

	public String getIdentity(){

		m_Logger.trace();
		return m_Identity;
	}

	public void setIdentity( String identity ){

		m_Logger.trace();
		m_Identity = identity;
		m_Properties.setProperty( KEY_UM_IDENTITY, m_Identity );
	}

	public String getUserName(){

		m_Logger.trace();
		return m_UserName;
	}

	public void setUserName( String userName ){

		m_Logger.trace();
		m_UserName = userName;
		m_Properties.setProperty( KEY_UM_USER_NAME, m_UserName );
	}

	public String getUserPassword(){

		m_Logger.trace();
		return m_UserPassword;
	}

	public void setUserPassword( String userPassword ){

		m_Logger.trace();
		m_UserPassword = userPassword;
		m_Properties.setProperty( KEY_UM_USER_PASSWORD, m_UserPassword );
	}

	public String getLoginConfFileName(){

		m_Logger.trace();
		return m_LoginConfFileName;
	}

	public void setLoginConfFileName( String loginConfFileName ){

		m_Logger.trace();
		m_LoginConfFileName = loginConfFileName;
		m_Properties.setProperty( KEY_UM_LOGIN_CONF_FILE_NAME, m_LoginConfFileName );
	}

	/**
	 * A code other than "1" to "4", such as "7", maps to MAXDB_SECURE, whereas a missing key was
	 * already defaulted to "1" (MAXDB) by alignProperties.
	 */
	public UM_StorageFactory.UM_StorageType getStorageType(){

		m_Logger.trace();
		if ( m_StorageType.equals( VAL_UM_STORAGE_TYPE_MAXDB ) )
			return UM_StorageFactory.UM_StorageType.MAXDB;
		else
		if ( m_StorageType.equals( VAL_UM_STORAGE_TYPE_MAXDB_SECURE ) )
			return UM_StorageFactory.UM_StorageType.MAXDB_SECURE;
		else
		if ( m_StorageType.equals( VAL_UM_STORAGE_TYPE_MINDB ) )
			return UM_StorageFactory.UM_StorageType.MINDB;
		else
		if ( m_StorageType.equals( VAL_UM_STORAGE_TYPE_LDAP ) )
			return UM_StorageFactory.UM_StorageType.LDAP;

		return UM_StorageFactory.UM_StorageType.MAXDB_SECURE;
	}

	/**
	 * A null or unlisted type is stored as the MAXDB_SECURE code "4".
	 */
	public void setStorageType( UM_StorageFactory.UM_StorageType type ){

		m_Logger.trace();
		if ( UM_StorageFactory.UM_StorageType.MAXDB == type ) 
			m_StorageType = VAL_UM_STORAGE_TYPE_MAXDB;
		else
		if ( UM_StorageFactory.UM_StorageType.MAXDB_SECURE == type ) 
			m_StorageType = VAL_UM_STORAGE_TYPE_MAXDB_SECURE;
		else
		if ( UM_StorageFactory.UM_StorageType.MINDB == type ) 
			m_StorageType = VAL_UM_STORAGE_TYPE_MINDB;
		else
		if ( UM_StorageFactory.UM_StorageType.LDAP == type ) 
			m_StorageType = VAL_UM_STORAGE_TYPE_LDAP;
		else{

			m_StorageType = VAL_UM_STORAGE_TYPE_MAXDB_SECURE;
		}
		m_Properties.setProperty( KEY_UM_STORAGE_TYPE, m_StorageType );
	}

	/**
	 * For each key, takes the value from Properties into its field or, when absent, stores the
	 * default in both, so a later save writes every key.
	 */
	private void alignProperties( String propertiesFile ){

		m_Logger.trace();
		m_Debug = m_Properties.getProperty( KEY_UM_DEBUG );
		if ( m_Debug == null ){

			m_Properties.setProperty( KEY_UM_DEBUG, VAL_UM_DEBUG );
			m_Debug = VAL_UM_DEBUG;
		}
		m_SQLTraceFileName = m_Properties.getProperty( KEY_UM_SQL_TRACE_FILE_NAME );
		if ( m_SQLTraceFileName == null ){

			m_Properties.setProperty( KEY_UM_SQL_TRACE_FILE_NAME, VAL_UM_SQL_TRACE_FILE_NAME );
			m_SQLTraceFileName = VAL_UM_SQL_TRACE_FILE_NAME;
		}
		m_Node = m_Properties.getProperty( KEY_UM_NODE );
		if ( m_Node == null ){

			m_Properties.setProperty( KEY_UM_NODE, VAL_UM_NODE );
			m_Node = VAL_UM_NODE;
		}
		m_DatabaseName = m_Properties.getProperty( KEY_UM_DATABASE_NAME );
		if ( m_DatabaseName == null ){

			m_Properties.setProperty( KEY_UM_DATABASE_NAME, VAL_UM_DATABASE_NAME );
			m_DatabaseName = VAL_UM_DATABASE_NAME;
		}
		// A non-numeric value makes parseInt throw NumberFormatException; during load the catch
		// there turns it into a UM_Exception.
		if ( m_Properties.getProperty( KEY_UM_MAX_SESSIONS ) != null )
			m_MaxSessions = Integer.parseInt( m_Properties.getProperty( KEY_UM_MAX_SESSIONS ) );
		else{
			
			m_Properties.setProperty( KEY_UM_MAX_SESSIONS, Integer.toString(VAL_UM_MAX_SESSIONS) );
			m_MaxSessions = VAL_UM_MAX_SESSIONS;
		}
		m_Identity = m_Properties.getProperty( KEY_UM_IDENTITY );
		if ( m_Identity == null ){

			m_Properties.setProperty( KEY_UM_IDENTITY, VAL_UM_IDENTITY );
			m_Identity = VAL_UM_IDENTITY;
		}
		m_UserName = m_Properties.getProperty( KEY_UM_USER_NAME );
		if ( m_UserName == null ){

			m_Properties.setProperty( KEY_UM_USER_NAME, VAL_UM_USER_NAME );
			m_UserName = VAL_UM_USER_NAME;
		}
		m_UserPassword = m_Properties.getProperty( KEY_UM_USER_PASSWORD );
		if ( m_UserPassword == null ){

			m_Properties.setProperty( KEY_UM_USER_PASSWORD, VAL_UM_USER_PASSWORD );
			m_UserPassword = VAL_UM_USER_PASSWORD;
		}
		m_StorageType = m_Properties.getProperty( KEY_UM_STORAGE_TYPE );
		if ( m_StorageType == null ){

			m_Properties.setProperty( KEY_UM_STORAGE_TYPE, VAL_UM_STORAGE_TYPE_MAXDB );
			m_StorageType = VAL_UM_STORAGE_TYPE_MAXDB;
		}
		m_LoginConfFileName = m_Properties.getProperty( KEY_UM_LOGIN_CONF_FILE_NAME );
		// The default login conf path is built from the folder of the properties file. For
		// example, "/opt/sdb/um.properties" gives "/opt/sdb/login.conf" on a system whose
		// separator is "/".
		if ( m_LoginConfFileName == null ){

			m_LoginConfFileName =
					new File( propertiesFile ).getAbsoluteFile().getParent() + System.getProperty( "file.separator" ) + VAL_UM_LOGIN_CONF_FILE_NAME;
			m_Properties.setProperty( KEY_UM_LOGIN_CONF_FILE_NAME, m_LoginConfFileName );
		}
	}

	/**
	 * Database, user name and password must be non-empty; their defaults are empty strings, so a
	 * file lacking any of these keys is incomplete, while node and the other settings are not
	 * checked.
	 */
	public boolean isComplete(){

		m_Logger.trace();
		if ( m_DatabaseName == null || m_DatabaseName.length() < 1 ) return false;
		if ( m_UserName == null || m_UserName.length() < 1 ) return false;
		if ( m_UserPassword == null || m_UserPassword.length() < 1 ) return false;
		return true;
	}

	/**
	 * Rebuilt through the explicit-value constructor, so the copy gets the MAXDB storage code and
	 * default debug flag, and the nicsn parameters are not carried over.
	 */
	@Override
	public UM_Configuration clone(){

		m_Logger.trace();
		return new UM_Configuration(
				m_Logger,
				m_Node,
				m_DatabaseName,
				m_UserName,
				m_UserPassword,
				m_MaxSessions,
				m_Identity,
				m_LoginConfFileName,
				m_SQLTraceFileName );
	}
	/**
	 * Kept only in fields, never in Properties, so save does not write them.
	 */
	public void setSapNiCSNConnectParameter( String csnUser, String csnPassword ) {
		m_SapNiCSNUser = csnUser;
		m_SapNiCSNPassword = csnPassword;
	}
	public String getSapNiCSNUser() {
		return m_SapNiCSNUser;
	}
	
	public String getSapNiCSNPassword() {
		return m_SapNiCSNPassword;
	}

}
