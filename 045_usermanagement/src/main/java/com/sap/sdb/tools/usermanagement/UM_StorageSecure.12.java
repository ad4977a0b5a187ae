package com.sap.sdb.tools.usermanagement;

import com.sap.dbtech.powertoys.DBM;
import com.sap.dbtech.rte.comm.RTEException;
import com.sap.sdb.tools.core.logging.SdbLogger;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Keeps pools of open SQL and DBM connections keyed by server, database, connection key and
 * session attributes. Sessions take a connection out of the pool and put it back when done.
 */
public class UM_StorageSecure implements IUM_Storage
{
// private attributes
	//----------------------------------------------------------------
	private static    UM_SessionPool   m_ConnectionsSQL = null; 
	/**
	 * Both pools are static and shared by every instance of this class.
	 */
	private static    UM_SessionPool   m_ConnectionsDBM = null;
	private 		  SdbLogger		   m_Logger;
	
	//----------------------------------------------------------------
	private	String m_SapNiCSNUser                      = null;
	/**
	 * The NI router logon credentials are used both in the SQL URL and in the DBM connect
	 * properties.
	 */
	private	String m_SapNiCSNPassword                  = null;

	//----------------------------------------------------------------
	//----------------------------------------------------------------
	private synchronized UM_Session getSessionSQLWithConnectionKey(Connection con, UM_DatabaseMaxDB database, 
				 												   UM_ConnectionKey connectionKey, UM_SessionAttributesSQL sessionAttributesSQL, int sessionType) 
			throws UM_Exception
	{
		m_Logger.trace();
		SessionDescriptor sd = null;
		if (sessionAttributesSQL == null)
		{
			sessionAttributesSQL = new UM_SessionAttributesSQL();
		}
		
		Connection connection = null;
		
		// Search connection connection pool
		UM_SessionPoolItem item = m_ConnectionsSQL.getSession(null, database.m_Id, connectionKey.m_Id, sessionAttributesSQL);
		if (item != null)
		{
			connection = (Connection) item.getConnection();
			// Take the item out of the pool before handing it on, so the same connection never
			// backs two sessions at once. The method is synchronized, so the lookup and the
			// removal happen as one step.
			m_ConnectionsSQL.removeSession(null, database.m_Id, connectionKey.m_Id, sessionAttributesSQL);
			m_Logger.debug("Found SQL connection in pool:" + UM_SessionPoolItem.getKey(null, database, connectionKey, sessionAttributesSQL));
			sd = new SessionDescriptor(con, connectionKey, database);
			// A pooled connection keeps whatever current schema the previous session left. When
			// hasSchema reports true, the schema is reset to this logon user before reuse.
			if(hasSchema(connection))
			{
				setCurrentSchemaToUser(connection, sd.userName);
			}


			return createSession(sessionType, database, connectionKey, sessionAttributesSQL, connection, sd.userName);
		}

		m_Logger.debug("Establish new SQL connection:" + UM_SessionPoolItem.getKey(null, database, connectionKey, sessionAttributesSQL));

		// Create new connection
		sd = new SessionDescriptor(con, connectionKey, database);
		String databaseURL = "";		
		try
		{
			// Loading the driver class registers it with DriverManager before getConnection is
			// called.
			Class.forName("com.sap.dbtech.jdbc.DriverSapDB");
			databaseURL = "jdbc:sapdb://";

			boolean niEnabled = false;
			UM_Object umSapNiKey = null;
			if (sd.server != null)
			{
				umSapNiKey = getProperty(con, sd.server, UM_ObjectType.TYPE_ID_UM_CONNECTION_PARAMETER_SAP_NI_KEY);
			}
			if (umSapNiKey != null)
			{
				UM_Object umSapNiRouterString = getProperty(con, sd.server, UM_ObjectType.TYPE_ID_UM_CONNECTION_PARAMETER_SAP_NI_ROUTER_STRING);
				if (umSapNiRouterString == null)
				{
					// A stored NI key without a router string cannot form a URL and is reported as
					// error 112. setNiParameter writes both values or neither.
					throw new UM_Exception(112);
				}

				String newRouterString = umSapNiRouterString.getName();
				databaseURL += "sapni:"  + newRouterString + ":inpas/" + sd.databaseName +"?ni_sap_key=" + umSapNiKey.getName();
				
				databaseURL = databaseURL + "&ni_sap_logon_user="+m_SapNiCSNUser;
				databaseURL = databaseURL + "&ni_sap_logon_auth="+m_SapNiCSNPassword;
				databaseURL = databaseURL + "&ni_sap_logon_host="+"router-logon.example";
				niEnabled = true; 
			}
			else
			{
				databaseURL = databaseURL + sd.nodeName + "/" + sd.databaseName;
			}
			// The attributes are never null here, because a default was set at the top. With SAP
			// NI the URL already carries a "?" query, so the attributes are joined with "&".
			// Otherwise they open the query with "?".
			if (sessionAttributesSQL != null)
			{
				if (niEnabled)
					databaseURL = databaseURL + "&" + sessionAttributesSQL.toString();
				else
					databaseURL = databaseURL + "?" + sessionAttributesSQL.toString();
			}
			connection = DriverManager.getConnection(databaseURL, sd.userName, sd.userPassword);
		}
		catch(Exception e)
		{
			m_Logger.debug("Create new SQL connection failed: ", e);
			// The logon password is masked in the logged URL
			m_Logger.debug("Create new SQL connection failed: ", "Node      : " + sd.nodeName + "\n" +
																 "Database: " + sd.databaseName + "\n" +
																 "User    : " + sd.userName + "\n" +
																 "URL     : " + databaseURL.replace("ni_sap_logon_auth=" + m_SapNiCSNPassword, "ni_sap_logon_auth=*****"));

   			// Every failure, whether class loading, lookup or connect, is reported as error 2. The
   			// cause is attached only when it is an SQLException.
   			UM_Exception umException = new UM_Exception(2);
   			if (e instanceof SQLException)
   			{
   				umException.setSQLException((SQLException)e);
   			}
   			throw umException;
		}

		// So, there was no open connection found. Now create and return a new session
		return createSession(sessionType, database, connectionKey, sessionAttributesSQL, connection, sd.userName);
	}
	//----------------------------------------------------------------
	//----------------------------------------------------------------
	private synchronized UM_Session getSessionSQLMinDB(Connection con, UM_DatabaseMinDB database, 
													   UM_ConnectionKey connectionKey, UM_SessionAttributesSQL sessionAttributesSQL) 
	   		throws UM_Exception
	{
		m_Logger.trace();
		if (sessionAttributesSQL == null)
		{
			sessionAttributesSQL = new UM_SessionAttributesSQL();
		}
		SessionDescriptor sd               = new SessionDescriptor(con, connectionKey, database);
		UM_Object         umDatabaseFolder = getProperty(con, connectionKey, UM_ObjectType.TYPE_ID_UM_MINDB_DATABASE_FOLDER);
		String databaseFolder = (umDatabaseFolder != null) ? umDatabaseFolder.m_Value.toString() : "";

		m_Logger.debug("Establish new MinDB SQL connection: <" + sd.nodeName + ">, <" + sd.databaseName + ">, <" + 
										  sd.userName + ">, <" + databaseFolder + ">");
		
		Connection connection = null; 
		try
		{
			String databaseURL = "";
			// If the connection is established with DQE on an embedded node then use the DQE driver
			if ( isDQE(con, database) && 
				(sd.nodeName.equals("<Embedded>"))           )
			{
				Class.forName("com.sap.sdb.minDB.DriverDQE");
				databaseURL = "jdbc:DQE://";
				Properties connectProps = getDQEConnectProperties(con, connectionKey, sd.userName, sd.userPassword);
				connection = DriverManager.getConnection(databaseURL, connectProps);
			}
			// Otherwise use the MinDB drivers
			else
			{
				if (sd.nodeName.equals("<Embedded>"))
				{
					Class.forName("com.sap.sdb.minDB.DriverEmbeddedMinDB");
			 		// An empty folder, including a missing folder property, gives a URL without
			 		// the minDB parameter.
			 		if (databaseFolder.length() > 0)
						databaseURL = "jdbc:embeddedMinDB://" + "?minDB=" + databaseFolder; 
			 		else
			 			databaseURL = "jdbc:embeddedMinDB://"; 
					connection = DriverManager.getConnection(databaseURL, sd.userName, sd.userPassword);
				}
				else
				{
					Class.forName("com.sap.sdb.minDB.DriverMinDB");
					databaseURL = "jdbc:MinDB://" + sd.nodeName + ":" + getMinDBPort(con, database); 
					Properties connectProps = getDQEConnectProperties(con, connectionKey, sd.userName, sd.userPassword);
					connection = DriverManager.getConnection(databaseURL, connectProps);
				}
			}
			// Any value other than "OFF" turns autocommit on.
			if (sessionAttributesSQL.getAutocommit().equals("OFF"))
			{
				connection.setAutoCommit(false);
			}
			else
			{
				connection.setAutoCommit(true);
			}
			
		    // An isolation name not matched below leaves the driver's default level unchanged.
		    if (sessionAttributesSQL.getIsolation().equals("TRANSACTION_READ_COMMITTED"))
		    {
		        connection.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
		    }
		    else if (sessionAttributesSQL.getIsolation().equals("TRANSACTION_REPEATABLE_READ"))
		    {
		        connection.setTransactionIsolation(Connection.TRANSACTION_REPEATABLE_READ);
		    }
		    else if (sessionAttributesSQL.getIsolation().equals("TRANSACTION_SERIALIZABLE"))
		    {
		        connection.setTransactionIsolation(Connection.TRANSACTION_SERIALIZABLE);
		    }
		    else if (sessionAttributesSQL.getIsolation().equals("TRANSACTION_READ_UNCOMMITTED"))
		    {
		        connection.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
		    }
		}
		catch(Exception e)
		{
			m_Logger.debug("Create new MinDB SQL connection failed: ", e);
			m_Logger.debug("Create new MinDB SQL connection failed: ", "Node: " + sd.nodeName + "\n" +
																	   "Database: " + sd.databaseName + "\n" +
																	   "Database Folder: " + databaseFolder + "\n" +
																	   "User: " + sd.userName + "\n" +
																	   "Autocommit: " + sessionAttributesSQL.getAutocommit() + "\n" +
																	   "Isolation Level: " + sessionAttributesSQL.getIsolation());
			// Errors, including those from the autocommit and isolation settings, are mapped to
			// error 2 by ExceptionHandler.
			throw ExceptionHandler(2, e);
		}

		return new UM_SessionSQL(this, database, connectionKey, sessionAttributesSQL, connection);
	}
	//----------------------------------------------------------------
	public void setConnectionParameter(UM_ConnectionKey connectionKey, String userName, String userPassword, String description) 
		throws UM_Exception
	{
		m_Logger.trace();
		Connection con = null;
        try
        {
        	con = getConnectionUM();
        	setConnectionParameter(con, connectionKey, userName, userPassword, description);
			// The property writes become visible only after this commit. putConnectionUM runs even
			// when getConnectionUM failed and con is still null.
			con.commit();
        }
        catch (Exception e)
        {
        	throw ExceptionHandler(e);
        }
        finally
        {
        	putConnectionUM(con);
        }
	}
	//----------------------------------------------------------------
	private void setConnectionParameter(Connection con, UM_ConnectionKey connectionKey, String userName, String userPassword, String description) 
	   throws UM_Exception
	{
		UM_Object umUserName = setProperty(con, connectionKey, UM_ObjectType.TYPE_ID_UM_CONNECTION_PARAMETER_NAME, userName);
		connectionKey.m_UserName           = (umUserName != null) ? umUserName.toString() : null;
		// A null password is stored as an empty string, never as null.
		if (userPassword == null)
			userPassword = "";
		connectionKey.m_UserPassword       = setProperty(con, connectionKey, UM_ObjectType.TYPE_ID_UM_CONNECTION_PARAMETER_PASSWORD, userPassword);
		connectionKey.m_ConnectionDescription = setProperty(con, connectionKey, UM_ObjectType.TYPE_ID_UM_CONNECTION_PARAMETER_DESCRIPTION, description);
		// Pooled sessions for this key still hold the old logon, so they are closed once the new
		// credentials are stored.
		m_ConnectionsSQL.closeConnections(connectionKey);
		m_ConnectionsDBM.closeConnections(connectionKey);
	}
	//----------------------------------------------------------------
	public void setNiParameter(UM_Server server, String sapNiKey, String sapNiRouterString) 
	   throws UM_Exception
	{
		m_Logger.trace();
		Connection con = null;
        try
        {
        	con = getConnectionUM();
			setNiParameter(con, server, sapNiKey, sapNiRouterString);
			con.commit();
        }
        catch (Exception e)
        {
        	throw ExceptionHandler(e);
        }
        finally
        {
        	putConnectionUM(con);
        }
	}	
	//----------------------------------------------------------------
	private void setNiParameter(Connection con, UM_Server server, String sapNiKey, String sapNiRouterString) 
	   throws UM_Exception
	{
		// Both values are needed. If either is null nothing is written and the existing NI
		// settings stay, so this call cannot clear them.
		if ((sapNiKey != null) && (sapNiRouterString != null))
		{
			server.m_SapNiKey          = setProperty(con, server, UM_ObjectType.TYPE_ID_UM_CONNECTION_PARAMETER_SAP_NI_KEY, sapNiKey);
			server.m_SapNiRouterString = setProperty(con, server, UM_ObjectType.TYPE_ID_UM_CONNECTION_PARAMETER_SAP_NI_ROUTER_STRING, sapNiRouterString);
		}
	}	
	//----------------------------------------------------------------
	//----------------------------------------------------------------
	private synchronized UM_SessionDBM getSessionDBM(Connection con, UM_DatabaseMaxDB database, 
													 UM_ConnectionKey connectionKey, UM_SessionAttributesDBM sessionAttributesDBM)
		throws UM_Exception
	{
		SessionDescriptor sd                = null;
		DBM               connection        = null;
		
	    // Search database connection pool
		UM_SessionPoolItem item = m_ConnectionsDBM.getSession(null, database.m_Id, connectionKey.m_Id, sessionAttributesDBM);
		if (item != null)
		{
			connection = (DBM) item.getConnection();
			m_ConnectionsDBM.removeSession(null, database.m_Id, connectionKey.m_Id, sessionAttributesDBM);
			m_Logger.debug("Found DBM connection in pool:" + UM_SessionPoolItem.getKey(null, database, connectionKey, sessionAttributesDBM));
			return new UM_SessionDBM(this, database, connectionKey, sessionAttributesDBM, connection);
		}

		m_Logger.debug("Establish new DBM connection:" + UM_SessionPoolItem.getKey(null, database, connectionKey, sessionAttributesDBM));
		
		// Create new connection
		UM_SessionDBM     newSession        = null;
		sd                = new SessionDescriptor(con, connectionKey, database);
		//------------------------------------------------------------
		try
		{
			connection = openSessionDBM(con, sd.server, sd.nodeName, sd.databaseName, sessionAttributesDBM);
			newSession = new UM_SessionDBM(this, database, connectionKey, sessionAttributesDBM, connection);
			//------------------------------------------------------------
			if ((sd.userName != null) && (sd.userPassword != null))
			{
				// connect to database
				newSession.execute("user_logon " + sd.userName + "," + sd.userPassword);
			}
		}
		//------------------------------------------------------------
		catch (UM_Exception e)
		{
			// Failures are logged only at info level. A UM_Exception is rethrown unchanged, while
			// anything else becomes error 2 without its cause.
			if ( m_Logger.isInfo() )
			{
				m_Logger.info("Create new DBM connection failed: ", e);
				m_Logger.info("Create new DBM connection failed: ", "\nNode    : " + sd.nodeName + "\n" +
																	 "Database: " + sd.databaseName + "\n" +
																	 "User    : " + sd.userName);
			}
			throw e;
		}
		//------------------------------------------------------------
		catch (Exception e)
		{
			if ( m_Logger.isInfo() )
			{
				m_Logger.info("Create new DBM connection failed: ", e);
				m_Logger.info("Create new DBM connection failed: ", "\nNode    : " + sd.nodeName + "\n" +
																	 "Database: " + sd.databaseName + "\n" +
																	 "User    : " + sd.userName);
			}
			UM_Exception umException = new UM_Exception(2);
			throw umException;
		}
		//------------------------------------------------------------
		return newSession;
	}
	//----------------------------------------------------------------
	private synchronized UM_SessionDBM getSessionDBM(Connection con, UM_Server server, UM_SessionAttributesDBM sessionAttributesDBM) 
			throws UM_Exception
	{
		DBM connection = null;
		
	    // Suche im Connection-Pool ob schon ein entsprechende Connection vorliegt.
		UM_SessionPoolItem item = m_ConnectionsDBM.getSession(server.m_Id, null, null, sessionAttributesDBM);
		if (item != null)
		{
			connection = (DBM) item.getConnection();
			m_ConnectionsDBM.removeSession(server.m_Id, null, null, sessionAttributesDBM);
			m_Logger.debug("Found DBM connection in pool:" + UM_SessionPoolItem.getKey(server, null, null, sessionAttributesDBM));
			return new UM_SessionDBM(this, server, sessionAttributesDBM, connection);
		}

		m_Logger.debug("Establish new DBM connection:" + UM_SessionPoolItem.getKey(server, null, null, sessionAttributesDBM));
		
		// Create new connection
		UM_SessionDBM     newSession    = null;
		
		try
		{
			// The server name serves as node name, and no database name is passed, so no "dbname"
			// property is set.
			connection = openSessionDBM(con, server, server.getName(), null, sessionAttributesDBM);
			newSession = new UM_SessionDBM(this, server, sessionAttributesDBM, connection);
		}
		catch (UM_Exception e)
		{
			if ( m_Logger.isInfo() )
			{
				m_Logger.info("Create new DBM connection failed: ", e);
				m_Logger.info("Create new DBM connection failed: ", "Node    : " + server.getName());
			}
			throw e;
		}
		catch (Exception e)
		{
			if ( m_Logger.isInfo() )
			{
				m_Logger.info("Create new DBM connection failed: ", e);
				m_Logger.info("Create new DBM connection failed: ", "Node    : " + server.getName());
			}
			UM_Exception umException = new UM_Exception(2);
			throw umException;
		}
		return newSession;
	}
	//----------------------------------------------------------------
	private synchronized DBM openSessionDBM(Connection con, UM_Server server, String nodeName, String databaseName, UM_SessionAttributesDBM sessionAttributesDBM)
		throws UM_Exception
	{
		DBM        connection        = null;
		Properties oProps            = new Properties();
		boolean niEnabled = false;
		String extendedNodeName = nodeName;
		
		UM_Object umSapNiKey = null;
		if (server != null)
		{
			// The NI lookup runs even for a "<Local>" node, so a key without a router string fails
			// with 112 there too.
			umSapNiKey = getProperty(con, server, UM_ObjectType.TYPE_ID_UM_CONNECTION_PARAMETER_SAP_NI_KEY);
			if (umSapNiKey != null)
			{
				UM_Object umSapNiRouterString = getProperty(con, server, UM_ObjectType.TYPE_ID_UM_CONNECTION_PARAMETER_SAP_NI_ROUTER_STRING);
				if (umSapNiRouterString == null)
				{
					throw new UM_Exception(112);
				}
				String newRouterString = umSapNiRouterString.getName();
				extendedNodeName = "sapni:"  + newRouterString + ":inpas/";
				niEnabled = true; 
			}
		}
		
		//------------------------------------------------------------
		// Check if connection is local. If yes then set "" as 
		// Hostname, otherwise taken the name from parameter
		//------------------------------------------------------------
		if (nodeName.compareToIgnoreCase("<Local>") == 0)
		{
			oProps.setProperty("host", "");
		}
		else
		{
			oProps.setProperty("host", extendedNodeName);
			if (niEnabled)
			{
				oProps.setProperty("ni_sap_logon_user", m_SapNiCSNUser);
				oProps.setProperty("ni_sap_logon_auth", m_SapNiCSNPassword);
				oProps.setProperty("ni_sap_logon_host", "router-logon.example");
				oProps.setProperty("ni_sap_key", umSapNiKey.getName());
			}
		}
		
		if (databaseName != null)
		{
			oProps.setProperty("dbname", databaseName);
		}
		if (sessionAttributesDBM != null)
		{
			if (sessionAttributesDBM.getInstallationPath() != null)
			{
				oProps.setProperty("dbroot", sessionAttributesDBM.getInstallationPath());
			}
		}
		//------------------------------------------------------------
		try
		{
			connection = new DBM(oProps);
		} 
		catch (RTEException e)
		{
			throw new UM_Exception(e);
		}
		return connection;
	}
	
    //----------------------------------------------------------------
	//
	// Returns session in pool
	//
	//----------------------------------------------------------------
	public synchronized void putConnection(UM_Session session)
	{
		m_Logger.trace();
		try
		{
			// Sessions with no database are never pooled. Only the cleanUp in the finally block
			// runs for them.
			if (session.m_Database == null)
			{
				return;
			}
			if (session.getSessionType().isSQL())
			{
			UM_SessionSQL sessionSQL = (UM_SessionSQL)session;
			Connection con = null;
			UM_ConnectionKey connectionKey = null; 
			UM_SessionAttributesSQL sessionAttributes = null;
				con = sessionSQL.getConnection();
				connectionKey = sessionSQL.getConnectionKey();  
				try
				{
					// Check jdbc connection if it is ok
					if (con == null || con.isClosed())
					{
						sessionSQL.cleanUp();
						m_Logger.info("Session already closed or invalid");
						return;
					}
					// Do a rollback to be sure that the last transaction is finished
					con.rollback();
				}
				catch (SQLException e)
				{
					sessionSQL.cleanUp();
					m_Logger.debug("Put session into free list failed", e);
					return;
				}
				sessionAttributes = sessionSQL.getSessionAttributes();
				if (sessionAttributes == null)
				{
					// A null attribute set is replaced by the default, the same way the lookup
					// side does, so the pool key built here matches later lookups.
					sessionAttributes = new UM_SessionAttributesSQL();
				}
				UM_SessionPoolItem item = new UM_SessionPoolItem(m_Logger,
																 null,
																 session.m_Database.m_Id,
																 connectionKey.m_Id,
																 sessionAttributes,
																 con);
				m_ConnectionsSQL.addSession(item);
				m_Logger.debug("Insert SQL connection into pool:" + item.toString());
				sessionSQL.cleanUp();
			}
			else if (session.getSessionType().isDBM())
			{
				UM_SessionDBM					sessionDBM = (UM_SessionDBM)session;
				DBM 							con = null;
				
				con = sessionDBM.getConnection();
				if (con == null)
				{
					sessionDBM.cleanUp();
					m_Logger.info("Session already closed or invalid"); 
					return;
				}

				// Any of the three ids may be null. The pool key then matches only lookups made
				// with the same nulls.
				UM_GUID serverId     = (sessionDBM.m_Server != null)        ? sessionDBM.m_Server.m_Id		 : null;
				UM_GUID databaseId   = (sessionDBM.m_Database != null)      ? sessionDBM.m_Database.m_Id	 : null;
				UM_GUID loginId		 = (sessionDBM.m_ConnectionKey != null) ? sessionDBM.m_ConnectionKey.m_Id : null;
				
				UM_SessionPoolItem item = new UM_SessionPoolItem(m_Logger,
																 serverId,
																 databaseId,
																 loginId,
																 sessionDBM.m_SessionAttributesDBM,
						                                         con);
				m_ConnectionsDBM.addSession(item);
				m_Logger.debug("Insert DBM connection into pool:" + item.toString());
				sessionDBM.cleanUp();
			}
		}
		catch (Exception e)
		{
			m_Logger.debug("Put session into free list failed", e);
		}
		finally
		{
			if (session != null)
			{
				// cleanUp runs again here after the branch already called it, so it must tolerate
				// repeated calls. It also runs on the early returns.
				session.cleanUp();
			}
		}
	}
	//----------------------------------------------------------------
	//
	// Closes the connection belonging to the session
	//
	//----------------------------------------------------------------
	public synchronized void disconnectConnection(UM_Session session)
	{
		m_Logger.trace();
		if (session.getSessionType().isSQL())
		{
			UM_SessionSQL sessionSQL = (UM_SessionSQL)session;
			Connection con = null;
			con = sessionSQL.getConnection();
			try
			{
				if (con != null && !con.isClosed())
				{
					// Open work is rolled back before close, so nothing is committed implicitly.
					// On SQLException the session is still cleaned up.
					con.rollback();
					con.close();
				}
			}
			catch (SQLException e)
			{
				sessionSQL.cleanUp();
				m_Logger.debug("Disconnect failed", e);
				return;
			}		
			sessionSQL.cleanUp();
		}
		else if (session.getSessionType().isDBM())
		{
			UM_SessionDBM sessionDBM = (UM_SessionDBM)session;
			DBM con = null;
			try
			{
				con = sessionDBM.getConnection();
				if (con != null)
				{
					con.release();
				}
			}
			catch (RTEException e)
			{
				sessionDBM.cleanUp();
				m_Logger.debug("Disconnect failed", e);
				return;
			}
			sessionDBM.cleanUp();
		}
	}
	//----------------------------------------------------------------
	//
	// HELPER
	//
	//----------------------------------------------------------------
	String getSessionKey(SessionDescriptor sd, UM_SessionAttributesSQL sessionAttributesSQL)
	{
		// The key is the descriptor text followed by the attribute text. A null attribute set adds
		// nothing.
		String key = sd.toString();
		if (sessionAttributesSQL != null)
		{
			key += sessionAttributesSQL.toString();
		}
		return key;
	}
	//------------------------------------------------------------
	private String getSessionKeyDBM(SessionDescriptor sd, UM_SessionAttributesDBM sessionAttributesDBM)
	{
		String key = sd.toString();
		if (sessionAttributesDBM != null)
		{
			key += sessionAttributesDBM.toString();
		}
		return key;
	}
	//----------------------------------------------------------------
	private UM_SessionSQL createSession(int sessionType, UM_DatabaseMaxDB database, UM_ConnectionKey connectionKey, 
										UM_SessionAttributesSQL sessionAttributesSQL, Connection connection, String dbUser) 
		throws UM_Exception
	{
		m_Logger.trace();
		UM_SessionSQL newSession = null;
		// Create a session object
		if (sessionType == 4)
		{
			newSession = new UM_SessionSQL(this, database, connectionKey, sessionAttributesSQL, connection);
		}
		else if (sessionType == 3)
		{
			newSession = new UM_SessionReplication(this, database, connectionKey, sessionAttributesSQL, connection);
		}
		else if (sessionType == 5)
		{
			newSession = new UM_SessionSQL(this, database, connectionKey, sessionAttributesSQL, connection);
		}
		else if (sessionType == 2)
		{
			newSession = new UM_SessionSQL(this, database, connectionKey, sessionAttributesSQL, connection);
		}
		else if (sessionType == 6)
		{
			newSession = new UM_SessionRepository(this, database, connectionKey, sessionAttributesSQL, connection);
		}
		determineSessionPrivileges(newSession, dbUser);
		return newSession;
	}
}
