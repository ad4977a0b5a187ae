package com.sap.sdb.syncMan.tool;

import com.sap.sdb.programmargs.Crypt;
import com.sap.sdb.syncMan.SyncService;
import com.sap.sdb.syncMan.design.DesignSQLLayer;
import com.sap.sdb.syncMan.util.ConnectionPool;
import com.sap.sdb.syncMan.util.CreateSyncManTables;
import com.sap.sdb.syncMan.util.GenUID;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Controller concerning connection stuff
 */
 
public class ConDataBase
{
	private static final char SQL_QUOTATION_MARKS = '"';
	private static final char SQL_NAME_SEPARATOR  = '.';
	
	private static final int MAXDB = 1;
	private static final int MINDB = 2;
	private static final int EMBEDDED_MINDB = 3;
	private static final int MYSQL = 4;
	
    private int m_databaseType;
	private String m_database;
	private String m_passWord;
	private String m_user;
	private String m_schema;
	private String m_host;
	private String m_SecurityProvider;
	private boolean m_useSSL;
	private int m_majorVersion;
	private int m_minorVersion;
	private String m_url;
	
	private Connection m_connection = null;

	private String m_JDBCDriver;
	private String m_connectString;
	
	private boolean m_createDesignSchema;
	private boolean m_createRunTimeSchema;
	
	UserAuthorizationDialog dlg = null;
	
	private Crypt m_crypt;
	private File m_SecurityProviderJar;

	public ConDataBase(String securityProvider, File providerJar, String jdbcDriver,
					   boolean createDesignSchema, boolean createRunTimeSchema)
	{
		m_createDesignSchema = createDesignSchema;
		m_createRunTimeSchema = createRunTimeSchema;
		
		m_JDBCDriver = "com.sap.dbtech.jdbc.DriverSapDB";
		m_schema = "SYNCHRONIZATIONSERVICE";
		
		m_SecurityProvider = securityProvider;
		m_SecurityProviderJar = providerJar;
		m_JDBCDriver = jdbcDriver;
		m_crypt = null;
	}

	/**
	 * @return JDBC Driver name
	 */
	public String getJDBCDriver()
	{
		return m_JDBCDriver;
	}

	/**
	* @throws Exception
	*/

	public void connect(String host, String database, String user, String password, boolean use_ssl)
		throws Exception 
	{
		connect(host, database, user, password, use_ssl, null);
	}
	/**
	* @throws Exception
	*/
	public void connect(String host, String database, String user, String password, boolean use_ssl,
					    String additionalURL)
		throws Exception 
	{
		setConnectParam(host, database, user, password, use_ssl, true, additionalURL);
		connect();
	}
	/**
	* @param host or null for a dialog pop up
	* @param database or null for a dialog pop up
	* @param user or null for a dialog pop up
	* @param password or null for a dialog pop up
	* @param useSSL
	* @return connection parameters successfully set
	* @throws SQLException
	*/
	public boolean setConnectParam(String host, String database, String user, 
								String password, boolean useSSL, boolean promptForMissing) throws SQLException 
	{
		return 	setConnectParam(host, database, user, password, useSSL, promptForMissing, null);
	}
	
	/**
	* @param host or null for a dialog pop up
	* @param database or null for a dialog pop up
	* @param user or null for a dialog pop up
	* @param password or null for a dialog pop up
	* @param useSSL
	* @return connection parameters successfully set
	* @throws SQLException
	*/
	public boolean setConnectParam(String host, String database, String user, 
								   String password, boolean useSSL, boolean promptForMissing,
								   String additionalURL) throws SQLException 
	{
		m_useSSL = useSSL;
		
		// The driver class name alone selects the database type. Any minDB driver name containing
		// "Embedded" selects the embedded mode, and an unknown name throws before any field is
		// changed except m_useSSL.
		if(m_JDBCDriver.equals("com.sap.dbtech.jdbc.DriverSapDB"))
			m_databaseType = MAXDB;
		else if(m_JDBCDriver.startsWith("com.sap.sdb.minDB"))
			if(m_JDBCDriver.indexOf("Embedded") > -1)
				m_databaseType = EMBEDDED_MINDB;
			else 
			m_databaseType = MINDB;
		else if(m_JDBCDriver.equals("com.mysql.jdbc.Driver"))
			m_databaseType = MYSQL;
		else
			throw new SQLException(Resources.getString("ConDataBase.Unknown_JDBC_Driver"));

		if(host == null || host.length() < 1)
			host = Resources.getString("DefaultHost");

		if(promptForMissing)
		{
			// A null database, user or password counts as blank. An empty dialog opens when all
			// fields are blank, and a prefilled one when any single field is blank. MinDB never
			// requires a database name.
			if( host.length() < 1 && m_databaseType != MINDB
			 && database.length() < 1 && user.length() < 1 && password.length() < 1)
			{
				dlg = new UserAuthorizationDialog();
			}
			else if( host.length() < 1 || (m_databaseType != MINDB && (database == null || database.length() < 1)) 
				   || user == null || user.length() < 1 || password == null || password.length() < 1)
			{
				dlg = new UserAuthorizationDialog(host, database, user, password, useSSL);
			}
			if (dlg != null)
			{
				dlg.setBlockOnOpen(true);
			
				// enter connection parameters
				int returnCode = dlg.open();
				// return or cancel
				if(returnCode != 0)
				{
					// On cancel, no connection field is stored except m_useSSL, which was set
					// above.
					return false;
				}
				host = dlg.getHost();
				database = dlg.getDatabase();
				user = dlg.getUser();
				password = dlg.getPassword();
				useSSL = dlg.getUseSSL();
			}
		}
		// dlg is a field, so it is cleared here. Otherwise a later call without missing values
		// would reopen this dialog at the null check.
		dlg = null;
		// Quoted names keep their case without the quotes, and unquoted names are uppercased. For
		// example, "Admin" (with quotes) becomes Admin, and admin becomes ADMIN.
		user = buildQualifier(user);
		password = buildQualifier(password);	 

		m_host = host;
		m_database = database; // allow any way of setting 
		m_user = user;
		m_passWord = password;
		m_useSSL = useSSL;
		// configure jdbc url
		if (m_databaseType == MAXDB)
		{
			m_connectString = buildMaxDBConnectString(m_host, m_database, additionalURL);
		}
		else if (m_databaseType == MINDB)
		{
			m_connectString = buildMinDBConnectString(m_host, additionalURL);
		}
		else if (m_databaseType == EMBEDDED_MINDB)
		{
			m_connectString = buildEmbeddedMinDBConnectString(m_host, additionalURL);
		}
		else if (m_databaseType == MYSQL)
		{
			m_connectString = buildMySQLConnectString(m_host, m_database, additionalURL);
		}
		return true;
	}
	
	private String buildMaxDBConnectString(String host, String database, String additionalURL)
	{
		// A caller-supplied URL is used verbatim if it mentions both host and database. When
		// additionalURL is given, database must not be null.
		if(additionalURL != null && 
			 additionalURL.indexOf(host) >= 0 && 
			 additionalURL.indexOf(database) >= 0)
		{
			return additionalURL;
		}

		String connectString = "jdbc:sapdb://";
		if (host != null)
		{
			connectString += host;
		}
		connectString += "/" + database + "?timeout=0";
		if (m_useSSL)
		{
			connectString += "&transport=secure";
		}
		return connectString;	
	}

	private String buildMinDBConnectString(String host, String additionalURL)
	{
		if(additionalURL != null && 
			additionalURL.indexOf(host) >= 0)
		{
			return additionalURL;		
		}
		
		String connectString = "jdbc:MinDB://";
		if (host != null)
		{
			connectString += host;
		}
		// no database so far!
		return connectString;	
	}

	private String buildEmbeddedMinDBConnectString(String host, String additionalURL)
	{
		if(additionalURL != null && 
			additionalURL.indexOf(host) >= 0)
		{
			return additionalURL;		
		}
		
		String connectString = "jdbc:embeddedMinDB://";
		if (host != null)
		{
			connectString += host;
		}
		// no database so far for embedded mode!
		return connectString;	
	}

	private String buildMySQLConnectString(String host, String database, String additionalURL)
	{
		if(additionalURL != null && 
			 additionalURL.indexOf(host) >= 0 &&
			 additionalURL.indexOf(database) >= 0)
		{
			return additionalURL;		
		}

		String connectString = "jdbc:mysql://";
		if (host != null)
		{
			connectString += host;
		}
		connectString += "/" + database;
		
		if (m_useSSL)
		{
			connectString += "?useSSL=true";
		}
		return connectString;	
	}
	
	/**
	* Try to connect to the database server
	* @throws Exception 
	*/
	public void connect() throws Exception 
	{
		Connection connection = null;
		Class.forName(m_JDBCDriver);
		if(m_JDBCDriver.equals("com.sap.dbtech.jdbc.DriverSapDB"))
		{
			// For MaxDB, user and password are passed in double quotes, keeping the internal form
			// that buildQualifier produced.
			connection = DriverManager.getConnection(m_connectString,
					                                         "\"" + m_user + "\"",
															 "\"" + m_passWord + "\"");
		}
		else
		{
			connection = DriverManager.getConnection(m_connectString,
					                                         m_user,
															 m_passWord);
		}
		// Auto-commit is off, so changes need an explicit commit. disconnect rolls back anything
		// uncommitted.
		try
		{
			connection.setAutoCommit(false);
			connection.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
			 
			init(connection);
		}
		catch(Exception ex)
		{
			try
			{
				connection.close();
			}
			catch(SQLException closeEx)
			{
			}
			throw ex;
		}
		// m_connection is assigned only after init succeeds.
		m_connection = connection;
	}
	/** prepare a connection passed from outside
	*/
	public void setConnection(Connection connection, 
							  String host,
							  String database,
							  String user,
					          String passWord) throws Exception 
	{
		// Here every minDB driver, embedded or not, maps to MINDB.
		if(m_JDBCDriver.equals("com.sap.dbtech.jdbc.DriverSapDB"))
			m_databaseType = MAXDB;
		else if(m_JDBCDriver.startsWith("com.sap.sdb.minDB"))
			m_databaseType = MINDB;
		else if(m_JDBCDriver.equals("com.mysql.jdbc.Driver"))
			m_databaseType = MYSQL;
		else
			throw new SQLException(Resources.getString("ConDataBase.Unknown_JDBC_Driver"));
		m_host = host;
		m_database = database; // allow any way of setting 
		m_user = user;
		m_passWord = passWord;
		// configure jdbc url
		if (m_databaseType == MAXDB)
		{
			m_connectString = buildMaxDBConnectString(m_host, m_database, null);
		}
		else if (m_databaseType == MINDB)
		{
			m_connectString = buildMinDBConnectString(m_host, null);
		}
 		else if (m_databaseType == EMBEDDED_MINDB)
		{
			m_connectString = buildEmbeddedMinDBConnectString(m_host, null);
		}
		else if (m_databaseType == MYSQL)
		{
			m_connectString = buildMySQLConnectString(m_host, m_database, null);
		}

		init(connection);
		m_connection = connection;
	}
	/**
	* intit for existing connection or new one.
	*/
	private void init(Connection connection) throws Exception 
	{
		m_majorVersion = connection.getMetaData().getDatabaseMajorVersion();
		m_minorVersion = connection.getMetaData().getDatabaseMinorVersion();
		m_url = connection.getMetaData().getURL();
		
		// The Crypt object is keyed with the stored password, which is already case-converted when
		// set through setConnectParam.
		m_crypt = new Crypt(getPassWord(), m_SecurityProviderJar,m_SecurityProvider);
		
		// also ask for a replication session
		if(m_JDBCDriver.equals("com.sap.dbtech.jdbc.DriverSapDB"))
		{		
			// The pool instance exists only to set the replication session. It is destroyed on
			// both the success path and the failure path.
			ConnectionPool.createInstance(m_connectString, m_JDBCDriver, m_user, m_passWord);
			try 
			{
				ConnectionPool.setReplicationSession(connection);
			}
			catch(Exception ex)
			{
				ConnectionPool.destroyInstance();
				disconnect();
				throw new Exception(ex.toString(),ex.fillInStackTrace());
			}
			ConnectionPool.destroyInstance();
		}
		
		if(m_createDesignSchema || m_createRunTimeSchema)
		{
			new CreateSyncManTables(connection, 
									m_JDBCDriver,
									m_schema, 
									true, 
									m_createDesignSchema,
									m_createRunTimeSchema);
			// check version of design and throw something in case of wrong version!
			if(m_createDesignSchema)
				checkTablesVersion(connection);
		}
			
		// init the server time stamp generator if not happened yet
		if(! GenUID.getInit())
		{
			if(isMaxDB())
			{
				GenUID.init(DesignSQLLayer.getTimeStamp(connection));
			}
			else if(isMinDB())
			{
				GenUID.init(System.currentTimeMillis());
			}
			else
			{
				throw new SQLException(Resources.getString("ConDataBase.Invalid_JDBC_Driver"));
			}
		}
	}

	/** database name
	*/
	public String getDataBase()
	{
		return m_database;
	}

	/**
	* @throws Exception 
	*/
	public void disconnect() throws Exception 
	{
		// Without a connection this is a no-op, and the stored parameters are kept.
		if(m_connection == null)
			return;

		m_host = null;
		m_database = null;
		m_user = null;
		m_passWord = null; 
		m_useSSL = false;
		
		m_crypt = null;

		try {
			if(m_JDBCDriver.equals("com.sap.dbtech.jdbc.DriverSapDB"))
			{
				ConnectionPool.resetReplicationSession(m_connection);
			}
		}
		finally{				
			ConnectionPool.destroyInstance();
			try {
				m_connection.rollback();
			}
			finally {
				try {
					m_connection.close();
				}
				finally {
					m_connection = null;
				}
			}
		}		
	}
	
	public boolean isConnected()
	{
		if (m_connection == null)
		{
			return false;
		}
		return true;
	}

	/**
	* @return current connection
	*/
	public Connection getConnection()
	{
		return m_connection;
	}

	/**
	* @return password
	*/
	public String getPassWord()
	{
		return m_passWord;
	}

	/**
	* @return user
	*/
	public String getUser()
	{
		return m_user;
	}

	/**
	* @return host
	*/
	public String getHost()
	{
		return m_host;
	}

	/**
	* @return URL
	*/
	public String getUrl()
	{
		return m_url;
	}

	/**
	* @return SSL is used or not
	*/
	public boolean getUseSSL()
	{
		return m_useSSL;
	}
	
	/**
	* @return connect string
	*/
	public String getConnectString()
	{
		return m_connectString;
	}

	/**
	* @return Database major version
	*/
	public int getDatabaseMajorVersion()
	{
		return m_majorVersion;
	}
	/**
	* the catalog or scheme name may be required to specify 
	* for some dbs.
	*/
	public String buildTableQualifier(String tableName)
	{ 
		// For MaxDB and MinDB the result is "SYNCHRONIZATIONSERVICE"."TAB". MySQL gets `TAB` with
		// no schema, and the embedded type gets null.
		if (m_databaseType == MAXDB || m_databaseType == MINDB)
		{
			return new StringBuffer().append(SQL_QUOTATION_MARKS).append(m_schema).append(SQL_QUOTATION_MARKS).append(SQL_NAME_SEPARATOR).append(SQL_QUOTATION_MARKS).append(tableName).append(SQL_QUOTATION_MARKS).toString();
		}
		else if(m_databaseType == MYSQL)
		{
			return "`" + tableName + "`";
		}
		else
		{
			return null;
		}
	}
	
	/**
	* Check for MaxDB.
	* @return true = MaxDB connect; false = not a MaxDB connect
	*/
	public synchronized boolean isMaxDB()
	{
		if(m_databaseType == MAXDB)
			return true;
		return false;
	}

	/**
	* Check for MinDB.
	* @return true = MinDB connect; false = not a MinDB connect
	*/
	public synchronized boolean isMinDB()
	{
		if(m_databaseType == MINDB)
			return true;
		return false;
	}
	
	/**
	* Check for MySQL.
	* @return true = MySQL connect; false = not a MySQL connect
	*/
	public synchronized boolean isMySQL()
	{
		if(m_databaseType == MYSQL)
			return true;
		return false;
	}
	
	/**
	* convert an identifier to internal representation. Qualifiers are application defined (as long
    * as the user did create such qualifier prior). DB stores names in internal representation always.
	* @param name identifier to be converted
	* @return the identifier in internal representation (no conversion if name is qualified)
	*/
	private static String buildQualifier(String name)
	{
		if ((name==null) || (name.length() < 1))
			return name;
		String newName;
		// A leading quote is taken to pair with a final character, and both are dropped. A lone
		// quote character is kept.
		if(name.length() > 1 && name.charAt(0) == SQL_QUOTATION_MARKS)
			newName = name.substring(1,name.length()-1); // qualified names keep internal representation
		else
			newName = name.toUpperCase(); // non qualified names are stored in uppercase
		return newName;
	}

	/**
	* @return ScheemName
	*/
	public String getSyncSchema()
	{
		return m_schema;
	}
	
	/**
	* @return Crypt object
	*/
	public Crypt getCryptObject()
	{
	    return m_crypt;
	}

	public String toString()
	{
		return getHost() + ":" + getDataBase() + ((m_useSSL)? " with SSL" : "");
	}
	
	private void checkTablesVersion(Connection dbCon) throws Exception
	{
		// select TABLE_NAME,VERSION FROM SYNCHRONIZATIONSERVICE.RD_TABLE_VERSIONS
		Statement stmt = dbCon.createStatement();
		try
		{
			// Every row must match the design version, compared case-insensitively. An empty table
			// passes, and the first mismatch throws with that table's name.
			ResultSet result = stmt.executeQuery("SELECT TABLE_NAME,VERSION from \"" + m_schema + "\"." + "RD_TABLE_VERSIONS");
			while(result.next())
			{
				String tabName = result.getString(1);
				String version = result.getString(2);
				if(!version.equalsIgnoreCase(SyncService.getDesignVersion()))
				{ 
					result.close();
					throw new Exception("Wrong version of syncman gui table: " + tabName);
				}
			}
			result.close();
		}
		finally
		{
			stmt.close();
		}
	}
    
    public int getDatabaseMinorVersion(){
        return m_minorVersion;
    }
}
