package com.sap.sdb.tools.usermanagement;

import com.sap.dbtech.powertoys.DBM;
import com.sap.dbtech.rte.comm.NiCommunication;
import com.sap.dbtech.rte.comm.RTEException;
import com.sap.mw.jco.IFunctionTemplate;
import com.sap.mw.jco.JCO;
import com.sap.sdb.tools.core.logging.SdbLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

class UM_Storage implements IUM_Storage {
  /**
   * Static, so both pools are shared by every UM_Storage instance.
   */
  private static UM_SessionPool  m_ConnectionsSQL;
  private static UM_SessionPool  m_ConnectionsDBM;

  private SdbLogger m_Logger;

  /**********************************************************************************************
   * Session stuff
   **********************************************************************************************/
  private synchronized UM_SessionDBM getSessionDBM(Connection con, 
                                                   UM_DatabaseMaxDB database,
                                                   UM_ConnectionKey connectionKey, 
                                                   UM_SessionAttributesDBM sessionAttributesDBM) 
      throws UM_Exception {
    SessionDescriptor   sd                = null;
    DBM                 connection        = null; 

    UM_SessionPoolItem  item              = m_ConnectionsDBM.getSession(null,
                                                                        database.m_Id,
                                                                        connectionKey.m_Id,
                                                                        sessionAttributesDBM);

    
    if (item != null) {
      connection = (DBM)item.getConnection();
      // The pooled item is removed as it is taken, so one DBM connection is never handed to two
      // sessions at once.
      m_ConnectionsDBM.removeSession(null,
                                     database.m_Id,
                                     connectionKey.m_Id,
                                     sessionAttributesDBM);

      m_Logger.debug("Found DBM connection in pool:"+
                     UM_SessionPoolItem.getKey(null,
                                               database,
                                               connectionKey,
                                               sessionAttributesDBM));
      
      return new UM_SessionDBM(this,
                               database,
                               connectionKey,
                               sessionAttributesDBM,
                               (com.sap.dbtech.powertoys.DBM)connection);
    }

    m_Logger.debug("Establish new DBM connection:"+
                   UM_SessionPoolItem.getKey(null,
                                             database,
                                             connectionKey,
                                             sessionAttributesDBM));

    UM_SessionDBM newSession = null;
    
    sd = new SessionDescriptor(con, connectionKey, database);

    try {
      connection = openSessionDBM(con, sd.server, sd.nodeName, sd.databaseName, sessionAttributesDBM);
      newSession = new UM_SessionDBM(this, database, connectionKey, sessionAttributesDBM, connection);
      
      // Logon is sent only when both a user name and a password are stored; otherwise the session
      // stays unauthenticated.
      if ((sd.userName != null) && (sd.userPassword != null)) {
        newSession.execute("user_logon " + sd.userName + "," + sd.userPassword);
      }

      return newSession;
    }
    catch (UM_Exception e) {
      if (m_Logger.isInfo()) {
        m_Logger.info("Create new DBM connection failed: ", e);
        m_Logger.info("Create new DBM connection failed: ",
                      "\nNode    : "+sd.nodeName+
                      "\nDatabase: "+sd.databaseName+
                      "\nUser    : "+sd.userName);
      }
      
      // A UM_Exception keeps its own code; any other failure below surfaces as error 2, and its
      // details reach only the info log.
      throw e;
    }
    catch (Exception e) { 
      if (m_Logger.isInfo()) {
        m_Logger.info("Create new DBM connection failed: ", e);
        m_Logger.info("Create new DBM connection failed: ",
                      "\nNode    : "+sd.nodeName+
                      "\nDatabase: "+sd.databaseName+
                      "\nUser    : "+sd.userName);
      }
      
      UM_Exception umException = new UM_Exception(2);
      
      throw umException;
    }
  }

  
  private synchronized UM_SessionDBM getSessionDBM(Connection con, 
                                                   UM_Server server, 
                                                   UM_SessionAttributesDBM sessionAttributesDBM) 
      throws UM_Exception {
    DBM                 connection        = null; 
    
    
    // Server-level DBM sessions are pooled under the server id with no database or login id, so
    // they never match database sessions.
    UM_SessionPoolItem  item              = m_ConnectionsDBM.getSession(server.m_Id,
                                                                        null,
                                                                        null,
                                                                        sessionAttributesDBM);

    if (item != null) {
      connection = (DBM)item.getConnection();
      m_ConnectionsDBM.removeSession(server.m_Id,
                                     null,
                                     null,
                                     sessionAttributesDBM);

      m_Logger.debug("Found DBM connection in pool:"+
                     UM_SessionPoolItem.getKey(server,
                                               null,
                                               null,
                                               sessionAttributesDBM));
      
      return new UM_SessionDBM(this,
                               server,
                               sessionAttributesDBM,
                               (com.sap.dbtech.powertoys.DBM)connection);
    }

    m_Logger.debug("Establish new DBM connection:"+
                   UM_SessionPoolItem.getKey(server,
                                             null,
                                             null,
                                             sessionAttributesDBM));
    
    UM_SessionDBM newSession = null;
    
    try {
      // The server name serves as the node and no database name is passed; no user logon follows.
      connection = openSessionDBM(con, server, server.getName(), null, sessionAttributesDBM);
      newSession = new UM_SessionDBM(this, server, sessionAttributesDBM, connection);
      
      return newSession;
    }
    catch (UM_Exception e) {
      if (m_Logger.isInfo()) {
        m_Logger.info("Create new DBM connection failed: ", e);
        m_Logger.info("Create new DBM connection failed: ",
                      "Node    : "+server.getName());
      }
      
      throw e;
    }
    catch (Exception e) { 
      if (m_Logger.isInfo()) {
        m_Logger.info("Create new DBM connection failed: ", e);
        m_Logger.info("Create new DBM connection failed: ",
                      "Node    : "+server.getName());
      }
      
      UM_Exception umException = new UM_Exception(2);
      
      throw umException;
    }
  }


  private synchronized DBM openSessionDBM(Connection con, 
                                          UM_Server server,
                                          String nodeName, 
                                          String databaseName, 
                                          UM_SessionAttributesDBM sessionAttributesDBM) throws UM_Exception {
    DBM         connection          = null;
    Properties  oProps              = new Properties();
    boolean     niEnabled           = false;
    
    String      extendedNodeName    = nodeName;

    UM_Object   umSapNiKey          = null;
    
    if (server != null) {    
      umSapNiKey = getProperty(con, server, UM_ObjectType.TYPE_ID_UM_CONNECTION_PARAMETER_SAP_NI_KEY);

      if (umSapNiKey != null) {
        UM_Object umSapNiRouterString = getProperty(con, server, UM_ObjectType.TYPE_ID_UM_CONNECTION_PARAMETER_SAP_NI_ROUTER_STRING);

        // An NI key without a router string is a configuration error (112), not a fallback to a
        // direct connection.
        if (umSapNiRouterString == null)
          throw new UM_Exception(112);

        String newRouterString = umSapNiRouterString.getName();

        // With an NI key the host becomes the NI route built from the stored router string, e.g.
        // router "R" gives "sapni:R:inpas/".
        extendedNodeName = "sapni"+":"+newRouterString+":"+"inpas"+"/";
        
        niEnabled = true; 
      }
    }
    
    // A "<Local>" node, matched ignoring case, gets an empty host, so none of the NI logon
    // properties are set even when the server has an NI key.
    if (nodeName.compareToIgnoreCase("<Local>") == 0) {
      oProps.setProperty("host",""); 
    }
    else {
      oProps.setProperty("host",extendedNodeName);

      if (niEnabled) {
        // These come from setSapNiCSNConnectParameter, which must run before any NI-routed
        // connection is opened.
        oProps.setProperty("ni_sap_logon_user", m_SapNiCSNUser);
        oProps.setProperty("ni_sap_logon_auth", m_SapNiCSNPassword);
        oProps.setProperty("ni_sap_logon_host", "logon-server.example");
        oProps.setProperty("ni_sap_key", umSapNiKey.getName());

      }
    }
    
    if (databaseName != null) {
      oProps.setProperty("dbname",databaseName);
    }

    // dbroot is only set when an installation path is given, so the DBM default applies otherwise.
    if ((sessionAttributesDBM != null) && (sessionAttributesDBM.getInstallationPath() != null))
      oProps.setProperty("dbroot", sessionAttributesDBM.getInstallationPath());

    try {
      connection = new DBM(oProps);

      return connection;
    } 
    catch (RTEException e) {
      throw new UM_Exception(e);
    }
  }
  
  
  /**********************************************************************************************
   * SQL Session stuff
   **********************************************************************************************/


  public synchronized void putConnection(UM_Session session) {
    m_Logger.trace();

    // A session without a database is never pooled, but the finally block still cleans it up.
    try {
      if (session.m_Database == null)
        return;

      if (session.getSessionType().isSQL()) {    
        UM_SessionSQL        sessionSQL           = (UM_SessionSQL)session;
        Connection           con                  = null;
        UM_ConnectionKey     connectionKey        = null;
        UM_SessionAttributesSQL sessionAttributes = null;
        
        con = sessionSQL.getConnection();
        connectionKey = sessionSQL.getConnectionKey();
        
        try {
          if ((con == null) || con.isClosed()) {
            sessionSQL.cleanUp();
            m_Logger.info("Session already closed or invalid");
            return;
          }           
          // Rolling back before pooling ensures the next borrower never inherits an open
          // transaction.
          con.rollback();
        }
        catch (SQLException e) {
          // A connection whose rollback fails is dropped rather than pooled.
          sessionSQL.cleanUp();
          m_Logger.debug("Put session into free list failed", e);
          return;
        }

        sessionAttributes = (UM_SessionAttributesSQL)sessionSQL.getSessionAttributes();

        // Default attributes are used so the pool item has a key comparable to later lookups.
        if (sessionAttributes == null)
          sessionAttributes = new UM_SessionAttributesSQL();

        UM_SessionPoolItem item = 
          new UM_SessionPoolItem(m_Logger,
                                 null,
                                 session.m_Database.m_Id,
                                 connectionKey.m_Id,
                                 sessionAttributes,
                                 (java.sql.Connection)con);
        
        m_ConnectionsSQL.addSession(item);

        m_Logger.debug("Insert SQL connection into pool:"+ item.toString() );
        
        sessionSQL.cleanUp();

        return;

      } // non-SQL Session
      else if (session.getSessionType().isDBM()) {
        UM_SessionDBM       sessionDBM           = (UM_SessionDBM)session;
        DBM                 con                  = null;
        
        con = sessionDBM.getConnection();

        if (con == null) {
          sessionDBM.cleanUp();
          m_Logger.info("Session already closed or invalid");
          return;
        }

        // Missing server, database or login yields a null id; this matches the two getSessionDBM
        // lookups, which key either by database and login or by server alone.
        UM_GUID serverId          = (sessionDBM.m_Server               != null) ? sessionDBM.m_Server.m_Id               : null;
        UM_GUID databaseId        = (sessionDBM.m_Database             != null) ? sessionDBM.m_Database.m_Id             : null;
        UM_GUID loginId           = (sessionDBM.m_ConnectionKey        != null) ? sessionDBM.m_ConnectionKey.m_Id        : null;
        UM_SessionPoolItem item   =
          new UM_SessionPoolItem(m_Logger,
                                 serverId,
                                 databaseId, 
                                 loginId,
                                 sessionDBM.m_SessionAttributesDBM,
                                 (com.sap.dbtech.powertoys.DBM)con);

        m_ConnectionsDBM.addSession(item);

        m_Logger.debug("Insert DBM connection into pool:"+ item.toString());

        sessionDBM.cleanUp();
      }
    } // try
    catch (Exception e) {
      m_Logger.debug("Put session into free list failed", e);
    } // catch
    finally {
      // cleanUp runs here on every path, including after the branches above already called it, so
      // it must tolerate repeated calls.
      if (session != null)
        session.cleanUp();

    }
  } // putConnection


  /**
   * Closes the underlying connection instead of pooling it; the session is cleaned up on every
   * path, even when closing fails.
   */
  public synchronized void disconnectConnection(UM_Session session) {
    m_Logger.trace();

    if (session.getSessionType().isSQL()) {
      UM_SessionSQL        sessionSQL           = (UM_SessionSQL)session;
      Connection           con                  = null;

      con = sessionSQL.getConnection();

      try {
        if ( (con != null) && (!con.isClosed()) ) {
          // Open work is rolled back before closing so nothing is committed implicitly.
          con.rollback();
          con.close();
        }
      }
      catch (SQLException e) {
        sessionSQL.cleanUp();

        m_Logger.debug("Disconnect failed", e);
        
        return;
      }
      
      sessionSQL.cleanUp();
    }
    else if (session.getSessionType().isDBM()) {
      UM_SessionDBM        sessionDBM           = (UM_SessionDBM)session;
      DBM                  con                  = null;
      
      try {
        con = sessionDBM.getConnection();

        if (con != null) {
          con.release();
        }
      }
      catch (RTEException e) {
        sessionDBM.cleanUp();
        m_Logger.debug("Disconnect failed", e);
        
        return;
      }

      sessionDBM.cleanUp();
    }
  } // disconnectConnection
  

  /**
   * The key is node, database and user concatenated, plus the attribute string when attributes are
   * present.
   */
  String getSessionKey(SessionDescriptor sd, UM_SessionAttributesSQL sessionAttributesSQL) {
    String key = sd.toString();

    if (sessionAttributesSQL != null)
      key = key + sessionAttributesSQL.toString();
    
    return key;
  }

  
  private String getSessionKeyDBM(SessionDescriptor sd, UM_SessionAttributesDBM sessionAttributesDBM) {
    String key = sd.toString();

    if (sessionAttributesDBM != null)
      key = key + sessionAttributesDBM.toString();
    
    return key;
  }

  
  /**********************************************************************************************
   * Object Creation
   **********************************************************************************************/

  private UM_Object createObject(Connection con, UM_GUID typeId) throws UM_Exception {
    m_Logger.trace();

    UM_Object    newObject  = null;

    // Type ids with no entry here fall back to a plain UM_Object; TYPE_ID_UM_DATABASE is treated
    // like TYPE_ID_UM_DATABASE_MAXDB.
    if (typeId.equals(UM_ObjectType.TYPE_ID_UM_CONNECTION_KEY))
      newObject = new UM_ConnectionKey(this);
    else if (typeId.equals(UM_ObjectType.TYPE_ID_UM_DATABASE))
      newObject = new UM_DatabaseMaxDB(this);
    else if (typeId.equals(UM_ObjectType.TYPE_ID_UM_DATABASE_OTHER))
      newObject = new UM_DatabaseCommon(this);
    else if (typeId.equals(UM_ObjectType.TYPE_ID_UM_DATABASE_MAXDB))
      newObject = new UM_DatabaseMaxDB(this);
    else if (typeId.equals(UM_ObjectType.TYPE_ID_UM_DATABASE_MINDB))
      newObject = new UM_DatabaseMinDB(this);
    else if (typeId.equals(UM_ObjectType.TYPE_ID_UM_LANDSCAPE))
      newObject = new UM_Landscape(this);
    else if (typeId.equals(UM_ObjectType.TYPE_ID_UM_REPOSITORY_MY))
      newObject = new UM_RepositoryMy(this);
    else if (typeId.equals(UM_ObjectType.TYPE_ID_UM_REPOSITORY))
      newObject = new UM_Repository(this);
    else if (typeId.equals(UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_OWN))
      newObject = new UM_RepositoryLocationDB(this);
    else if (typeId.equals(UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_SHARED_DB))
      newObject = new UM_RepositoryLocationDB(this);
    else if (typeId.equals(UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_SHARED_HTTP))
      newObject = new UM_RepositoryLocationHTTP(this);
    else if (typeId.equals(UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_DB))
      newObject = new UM_RepositoryLocationDB(this);
    else if (typeId.equals(UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_HTTP))
      newObject = new UM_RepositoryLocationHTTP(this);
    else if (typeId.equals(UM_ObjectType.TYPE_ID_UM_ROOT))
      newObject = new UM_Root(this);
    else if (typeId.equals(UM_ObjectType.TYPE_ID_UM_SERVER))
      newObject = new UM_Server(this);
    else if (typeId.equals(UM_ObjectType.TYPE_ID_UM_USER))
      newObject = new UM_User(this);
    else if (typeId.equals(UM_ObjectType.TYPE_ID_UM_USERGROUP))
      newObject = new UM_Usergroup(this);
    else
      newObject = new UM_Object(this);
      
    // The requested type id is stamped after construction, so the object carries the id it was
    // asked for, not one set by its class.
    newObject.m_TypeId = typeId;

    return (newObject);
  } // createObject
  
  
  private UM_SessionSQL createSession(int sessionType,
                                      UM_DatabaseMaxDB database,
                                      UM_ConnectionKey connectionKey,
                                      UM_SessionAttributesSQL sessionAttributesSQL,
                                      Connection connection,
                                      String dbUser) throws UM_Exception {
    m_Logger.trace();

    UM_SessionSQL  newSession = null;

    // Codes 2, 4 and 5 give a plain SQL session, 3 a replication session and 6 a repository
    // session.
    if (sessionType == 4) {
      newSession = new UM_SessionSQL(this, database, connectionKey, sessionAttributesSQL, connection);
    }
    else if (sessionType == 3) {
      newSession = new UM_SessionReplication(this, database, connectionKey, sessionAttributesSQL, connection);
    }
    else if (sessionType == 5) {
      newSession = new UM_SessionSQL(this, database, connectionKey, sessionAttributesSQL, connection);
    }
    else if (sessionType == 2) {
      newSession = new UM_SessionSQL(this, database, connectionKey, sessionAttributesSQL, connection);
    }
    else if (sessionType == 6) {
      newSession = new UM_SessionRepository(this, database, connectionKey, sessionAttributesSQL, connection);
    }

    determineSessionPrivileges(newSession, dbUser);

    return (newSession);
  } // createSession
  
  
  private void determineSessionPrivileges(UM_SessionSQL session, String dbUser) throws UM_Exception
    
  {
    m_Logger.trace();
    
    // Privileges are cached on the connection key; only the first session for a key queries the
    // database, and later sessions copy the result.
    if (session.getConnectionKey().m_SessionType != null) {
      session.m_SessionType = session.getConnectionKey().m_SessionType;
    }
    else {
      try  {
        Connection con = session.getConnection();

        PreparedStatement sql = null;
        ResultSet         rs  = null;

        sql = con.prepareStatement("select 1 from domain.users where username = ? and usermode = 'SYSDBA'");
          
        sql.setString(1, dbUser);
          
        rs = sql.executeQuery();
          
        // SYSDBA is set only when the user row exists with usermode 'SYSDBA'.
        if (rs.next()  && (rs.getInt(1) == 1)) {
          session.getSessionType().setIsSYSDBA();
        }

        // The replication flag is only queried when the database supports replication.
        if (hasReplication(con)) {
          sql = con.prepareStatement("select 1 from domain.users where username = ? and isreplicationuser = 'YES'");
          sql.setString(1, dbUser);
            
          rs = sql.executeQuery();
            
          if (rs.next()  && (rs.getInt(1) == 1)) {
            session.getSessionType().setIsReplication();
          }
        }

        session.getConnectionKey().m_SessionType = session.m_SessionType;
      } // try
      catch (SQLException e) {
        m_Logger.debug("Can not determine user privileges", e);
        
        // Any SQL failure while reading privileges becomes error 93.
        throw ExceptionHandler(93, e);
      } // catch
    }
  } // determineSessionPrivileges
  
  private class SessionDescriptor {
    public String userName;
    public String userPassword;
    public String nodeName;
    public String databaseName;
    public UM_Server server = null;

    /**
     * Password and node name are read from stored properties; the database name is the database
     * object's value.
     */
    SessionDescriptor(Connection con, UM_ConnectionKey conKey, UM_DatabaseCommon database) throws UM_Exception {
      userName = getConnectionKeyUserName(con, conKey);
      userPassword = getProperty(con, conKey, UM_ObjectType.TYPE_ID_UM_CONNECTION_PARAMETER_PASSWORD).m_Value.toString();
     
      nodeName = getProperty(con, database, UM_ObjectType.TYPE_ID_UM_NODE_NAME).m_Value.toString();
      databaseName = database.m_Value.toString();

      UM_Object parentObject = getObjectById(con, database.m_ParentId);

      // server stays null unless the database's parent object is a server.
      if (parentObject instanceof UM_Server) {
        server = (UM_Server)parentObject;
      }
    }
    
    /**
     * Used as a session key, so node, database and user name must together identify the session.
     */
    public String toString() {
      return nodeName+databaseName+userName;
    }
  } // SessionDescriptor

  
  /**********************************************************************************************
   * MinDB specific stuff
   **********************************************************************************************/

  private boolean isDQE(Connection con, UM_DatabaseMinDB database) throws UM_Exception {
    m_Logger.trace();

    UM_Object isDQE       = getProperty(con, database, UM_ObjectType.TYPE_ID_UM_MINDB_IS_DQE);

    if (isDQE == null)
      return false;

    // Only the exact value "1" enables DQE; a missing property means no DQE.
    return isDQE.getName().equals("1");
  } // isDQE

  
  private String getMinDBPort(Connection con, UM_DatabaseMinDB database) throws UM_Exception {
    m_Logger.trace();

    UM_Object port    = getProperty(con, database, UM_ObjectType.TYPE_ID_UM_MINDB_PORT);
    
    // A missing port property yields an empty string rather than null.
    if (port == null)
        return "";
    
    return port.getName();
  } // getMinDBPort

  
  private Properties getDQEConnectProperties(Connection con, UM_ConnectionKey login, 
                                             String user, String password) 
    throws UM_Exception {
    m_Logger.trace();

    Properties      connectProps            = new Properties();
    connectProps.put("user", user);
    connectProps.put("password", password);

    UM_Objects linkedCatalogs = getObjectsByTypeId(con, login, UM_ObjectType.TYPE_ID_UM_MINDB_LINKED_CATALOG, null);
    
    UM_Iterator iterator = linkedCatalogs.iterator();
    
    // Numbering starts at 2 because the unsuffixed user and password form the primary entry; two
    // linked catalogs give catalog2/url2 and catalog3/url3.
    int catalogCount = 2;
    
    while(iterator.hasNext())
      { 
        UM_Object linkedCatalog            = (UM_Object)iterator.next();
        String linkedCatalogUser           = getProperty(con, linkedCatalog, UM_ObjectType.TYPE_ID_UM_MINDB_LINKED_CATALOG_USER).getName();
        String linkedCatalogPassword       = getProperty(con, linkedCatalog, UM_ObjectType.TYPE_ID_UM_MINDB_LINKED_CATALOG_PASSWORD).getName();
        String linkedCatalogDriver         = getProperty(con, linkedCatalog, UM_ObjectType.TYPE_ID_UM_MINDB_LINKED_CATALOG_DRIVER).getName();
        String linkedCatalogURL            = getProperty(con, linkedCatalog, UM_ObjectType.TYPE_ID_UM_MINDB_LINKED_CATALOG_URL).getName();

        connectProps.put("catalog"+catalogCount, linkedCatalog.getName());
        connectProps.put("driver"+catalogCount, linkedCatalogDriver);
        connectProps.put("url"+catalogCount, linkedCatalogURL);
        connectProps.put("user"+catalogCount, linkedCatalogUser);
        connectProps.put("password"+catalogCount, linkedCatalogPassword);
        catalogCount++;
      }
    
    return connectProps;
  } // getDQEConnectProperties

  public com.sap.sdb.tools.core.logging.SdbLogger getLogger() {
    return (m_Logger);
  }

  private String getNewRouterString(String sapNiKey, String sapNiRouterString) {
    String router = null;
    
    String[] passwordList = getPasswordListFromRouterString(sapNiRouterString);

    JCO.Client client =JCO.createClient("001","RFC_USER","<PASSWORD>","en","message-server.example","CSN","PUBLIC");

    client.connect();
    JCO.Repository repository = new JCO.Repository("MYRepository", client);
    IFunctionTemplate template = repository.getFunctionTemplate("/SPN/SCN_DBCON_NEXT_RSTR");
    JCO.Function function = new JCO.Function (template);
                    
    JCO.ParameterList input = function.getImportParameterList();
    input.setValue(sapNiKey,"IV_DBKEY");

    // Null slots are skipped, so only the passwords found in the router string are passed as
    // IV_PW1 to IV_PW3.
    for (int i = 0; i < passwordList.length; ++i) {
      if (passwordList[i] != null)
        input.setValue(passwordList[i],"IV_PW"+(i+1));
    }

    client.execute(function);

    JCO.ParameterList output = function.getExportParameterList();
    
    // Obtain the returned values
    router                 = output.getString ("EV_RSTRING");

    client.disconnect();

    return router;
  }

  /**
   * Collects up to three values that follow "/P/" in a router string; further ones are ignored and
   * unused slots stay null.
   */
  private String[] getPasswordListFromRouterString(String rstr) {
    String[] passwordList = new String[3];
    int pos1 = 0;
    int pos2 = 0;
    int pos3 = 0;
    
    for (int i = 0; i < passwordList.length; ++i) {
      // For "/H/a/P/x/H/b/P/y" this yields ["x", "y", null].
      pos2 = rstr.indexOf("/P/",pos1);

      if (pos2 < 0)
        break;

      pos2 += "/P/".length();

      pos3 = rstr.indexOf("/",pos2);
              
      // A password at the very end has no closing slash and runs to the end of the string.
      if (pos3 < 0) {
        passwordList[i] = rstr.substring(pos2);
        break;
      }

      passwordList[i] = rstr.substring(pos2,pos3);

      // The search resumes after the closing slash of the password just read.
      pos1 = pos3+1;
    }

    return passwordList;
  }

  private String m_SapNiCSNUser                   = null;
  private String m_SapNiCSNPassword               = null;

  public void setSapNiCSNConnectParameter(String csnUser, String csnPassword) {
    m_SapNiCSNUser = csnUser;
    m_SapNiCSNPassword = csnPassword;
  }

  /**
   * Uses a connection of its own and commits before returning it; the connection is returned to
   * the pool even on failure.
   */
  public String getNewSapNiRouterString(UM_Server server) throws UM_Exception {
    m_Logger.trace();

    Connection con             = null;
    
    try {
      con = getConnectionUM();

      String newRouterString = getNewSapNiRouterString(con, server);
            
      con.commit();

      return newRouterString;
    }
    catch (Exception e) {
      throw ExceptionHandler(e);
    }
    finally {
      putConnectionUM(con);
    }
  }

  private String getNewSapNiRouterString(Connection con, UM_Server server) throws UM_Exception, RTEException {
    Properties        props                = new Properties();
    String            newRouterString      = "";

    // Returns an empty string when there is no server or the server has no NI key.
    if (server != null) {
      UM_Object umSapNiKey = getProperty(con, server, UM_ObjectType.TYPE_ID_UM_CONNECTION_PARAMETER_SAP_NI_KEY);

      if (umSapNiKey != null) {
        UM_Object umSapNiRouterString = getProperty(con, server, UM_ObjectType.TYPE_ID_UM_CONNECTION_PARAMETER_SAP_NI_ROUTER_STRING);

        // As in openSessionDBM, a key without a router string is error 112.
        if (umSapNiRouterString == null)
          throw new UM_Exception(112);

        props.put("ni_sap_key",umSapNiKey.getName());
        props.put("ni_init_router_string",umSapNiRouterString.getName());

        props.put("ni_sap_logon_user", m_SapNiCSNUser);
        props.put("ni_sap_logon_auth", m_SapNiCSNPassword);

        NiCommunication niHandle = new NiCommunication(props);
        
        newRouterString = niHandle.getNewRouterString();
      }
    }
    return newRouterString;
  }

}
