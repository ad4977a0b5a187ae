package com.sap.sdb.tools.usermanagement;

import com.sap.sdb.tools.core.logging.SdbLogger;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Properties;

/**
 * Keeps a bounded pool of connections to the UM database in two lists, both guarded by this
 * object's monitor. A connection is in the used list from getConnectionUM until putConnectionUM,
 * and in the free list otherwise.
 */
class UM_Storage implements IUM_Storage {
   private LinkedList m_FreeConnectionList;
   private LinkedList m_UsedConnectionList;
    private String m_UMNode;
    private String m_UMDatabase;
    private String m_UMUser;
    private String m_UMPassword;
    private int    m_UMMaxSessions;
    private String m_UMSQLTraceFile;

    private final String m_LogJDBC;

    private SdbLogger m_Logger;

    private String m_SapNiCSNUser = null;
    private String m_SapNiCSNPassword = null;

    // obtains unique typeId for given name
    //   case 1: the name is already cached or a row exists in type table and the given name matches
    //   case 2: type table is empty or does not contain the name
    //           a row in type table will be created if addObjectType == true
    //           else an exception will be thrown

    private UM_GUID getObjectTypeId(Connection con, String objectTypeName, boolean addObjectType) throws UM_Exception {
        m_Logger.trace();
        PreparedStatement select = null;
        try {
            // check cache first

            UM_GUID objectTypeId = (UM_GUID)m_ObjectTypeIds.get(objectTypeName);
            if (objectTypeId != null) {
                return objectTypeId;
            }

            // check storage
            //
            select = con.prepareStatement("select id from "
                + "  SYSUM.ObjectType where "
                + "  name = ? and "
                + "  toBeDeleted is null");
            select.setString(1, objectTypeName);

            ResultSet rs = select.executeQuery();
            if(rs.next()) {
                objectTypeId = new UM_GUID(rs.getBytes(1));


                rs.close();

                // Cached under the name, so later lookups for this name no longer read the table.
                m_ObjectTypeIds.put(objectTypeName, objectTypeId);

                return objectTypeId;
            }

            // object type name does not exist in storage, try to add a new type

            if(!addObjectType) {
                UM_Exception umException = new UM_Exception(24, objectTypeName);
                throw umException;
            }

            PreparedStatement stmt = con.prepareStatement("insert into SYSUM.ObjectType "
                   + "  (id, name, description) "
                   + "values "
                   + "  (?, ?, ?)");

            objectTypeId = UM_GUID.getNew();
            stmt.setBytes(1, objectTypeId.getBytes());
            stmt.setString(2, objectTypeName);
            stmt.setString(3, "Created automatically");

            stmt.execute();

            // Cached before the caller commits the insert.
            m_ObjectTypeIds.put(objectTypeName, objectTypeId);

            return objectTypeId;
        } catch (Exception e) {
            // This catch also wraps the UM_Exception with code 24 raised above, so callers see
            // code 4 with that exception as its cause.
            throw ExceptionHandler(4, e);
        }
    }


    // sets property (typeId) of object (pid) to value

    // if property does not exist a new property row will be inserted into table
    // if the property already exists, only the value will be changed
    // if the same property exists more than one time an exception will be thrown

    // all values will be inserted as strings

    private UM_GUID setProperty(Connection con, UM_GUID ownerId, UM_GUID parentId, UM_GUID typeId
                                    , UM_Value value) throws UM_Exception {
        m_Logger.trace();
        return setProperty(con, ownerId, parentId, typeId, value, UM_Object.REFERENTIAL_INTEGRATIY_TYPE_NONE);
    }

    private UM_GUID setProperty(Connection con, UM_GUID ownerId, UM_GUID parentId, UM_GUID typeId
                                    , UM_Value value, int referentialIntegrity) throws UM_Exception {
        m_Logger.trace();
        try {
           //
           // check if property exists
           // max rows to fetch = 3 (max one row allowed)
           //

           PreparedStatement stmt = con.prepareStatement("select id from "
                   + "  SYSUM.Objects where "
                   + "  pid = ? and "
                   + "  typeId = ? and "
                   + "  rowno < 3");

           stmt.setBytes(1, parentId.getBytes());
           stmt.setBytes(2, typeId.getBytes());


           ResultSet rs = stmt.executeQuery();
           int count = 0;
           // The limit rowno < 3 fetches at most two rows. That is enough to tell none, one and
           // duplicates apart: 0 inserts, 1 updates, 2 fails with code 7.
           UM_GUID objectId = null;
           if (rs.next()) {
               count++;
               objectId = new UM_GUID(rs.getBytes(1));
               if(rs.next()) {
                   count++;
               }
           }

           if (count > 1) {
               UM_Exception umException = new UM_Exception(7);
               throw umException;
           }

           // An update changes only val. ownerId and typeId of the existing row stay as they are.
           if (count == 1) {

               stmt = con.prepareStatement("update SYSUM.Objects "
                       +   "  (val) "
                       +   "values (?) "
                       +   "where "
                       +   "  pid = ? and id = ?" );

                 stmt.setString(1, value.toString());
                 stmt.setBytes(2, parentId.getBytes());
                 stmt.setBytes(3, objectId.getBytes());

               stmt.execute();

           } else {

                 objectId = UM_GUID.getNew();

                 stmt = con.prepareStatement("insert into SYSUM.Objects "
                       +   "  (ownerId, pid, id, typeId, val) "
                       +   "values "
                       +   "  (?, ?, ?, ?, ?)");
                 stmt.setBytes(1, ownerId.getBytes());
                 stmt.setBytes(2, parentId.getBytes());
                 stmt.setBytes(3, objectId.getBytes());
                 stmt.setBytes(4, typeId.getBytes());
                 stmt.setString(5, value.toString());

                 stmt.execute();
           }

           // Returns the id of the updated row or of the newly inserted one.
           return objectId;

        } catch (Exception e) {
           // The code 7 raised above is also wrapped here, as code 32.
           throw ExceptionHandler(32, e);
        }
    }

    /**
     * Returns rather than throws, so callers write "throw ExceptionHandler(e)". An existing
     * UM_Exception passes through with its own code, and any other exception becomes code 4.
     */
    private UM_Exception ExceptionHandler(Exception e) throws UM_Exception {
        m_Logger.trace();
        if (e instanceof UM_Exception) {
           return (UM_Exception)e;
        } else {
           return ExceptionHandler(4, e);
        }
    }

    private UM_Exception ExceptionHandler(int umErrorCode, Exception e) throws UM_Exception {
        m_Logger.trace();
        return new UM_Exception(umErrorCode, e);
    }

    // gets the next free connection from interconnection list
    private synchronized Connection getConnectionUM() throws UM_Exception {
        m_Logger.trace();
        Connection rc = null;

        // if already connections in free connections list take first one

        if(m_FreeConnectionList.size() > 0) {
            rc = (Connection)m_FreeConnectionList.removeFirst();

        } else {

            // if used number of connections less than maximum number of used connections
            // get a new connection

            if(m_UsedConnectionList.size() < m_UMMaxSessions) {
                String databaseURL = "";
                try {
                    Class.forName("com.sap.dbtech.jdbc.DriverSapDB");

                    databaseURL = "jdbc:sapdb://"
                            +                 m_UMNode
                            + "/"           + m_UMDatabase
                            +  "?timeout=0&autocommit=off"
                            +  m_LogJDBC;

                    // m_UMSQLTraceFile must not be null; an empty string means no trace.
                    if(m_UMSQLTraceFile.length() > 0) {
                        databaseURL += "&trace=" + m_UMSQLTraceFile;
                    }

                    rc = DriverManager.getConnection(
                                                    databaseURL
                                                  ,  m_UMUser
                                                  ,  m_UMPassword
                                                  );
                } catch (Exception e) {
                    m_Logger.debug("Connect to UM failed", e,
                                                      "Node: "   + m_UMNode     + "\n"
                                                    + "DB  : "   + m_UMDatabase + "\n"
                                                    + "User: "   + m_UMUser     );

                    // Connection failures reach callers as code 2; the password is left out of the
                    // log.
                    throw ExceptionHandler(2, e);
                }

            } else {    // if used connections equals maximum number of used connections

                //
                // wait until a connection is released
                //

                while(m_FreeConnectionList.size() < 1) {

                    try {
                        m_Logger.warning("Waiting for free UM session", "Used sessions: " + m_UsedConnectionList.size());
                        wait();
                    } catch (InterruptedException e) {
                        m_Logger.debug("Connect to UM failed", e);

                        throw new UM_Exception(2, e);
                    }
                }
                rc = (Connection)m_FreeConnectionList.removeFirst();
            }
        }
        // Every connection handed out is recorded as used. Callers must pass it back to
        // putConnectionUM in a finally block, or the pool stays one session short for good.
        m_UsedConnectionList.add(rc);

        return rc;
    }


    // releases one connection of interconnection list
    private synchronized void putConnectionUM(Connection connection) {
        m_Logger.trace();
        if(connection != null){
           try {
              // UM connections run with autocommit off, so the rollback drops any uncommitted work
              // before the next borrower gets the connection. A failed rollback is ignored so the
              // connection still goes back to the pool.
              connection.rollback();
           } catch (SQLException ex) {
           }
           // Only a connection taken from this pool returns to the free list. Putting the same
           // connection back twice does not list it twice.
           if (m_UsedConnectionList.remove(connection)) {
              m_FreeConnectionList.add(connection);
           }
           // Wakes the threads blocked in getConnectionUM; notify() could wake a single thread
           // that then finds nothing.
           this.notifyAll();

        }
    }


    // Tests whether a repository session can be created, taking the connection
    // from the session pool if available, otherwise connecting anew.

    private synchronized boolean testSessionRepository(Connection con,   UM_DatabaseMaxDB databaseMaxDB
                                                    , UM_ConnectionKey login
                                                    , UM_SessionAttributesSQL sessionAttributes) throws UM_Exception {
        m_Logger.trace();
        UM_SessionRepository sessionRepository = null;

        // ...........................................................................
        // define default values for session attributes in UM_SessionAttributesSQL
        //
        // ...........................................................................
        if(sessionAttributes == null) {
            sessionAttributes = new UM_SessionAttributesSQL();
        }

        // create Connection for get Session
        //
        SessionDescriptor sdRep = new SessionDescriptor(con, login, databaseMaxDB);
        Connection rc = null;


        // try to get a connection for a session from session pool map
        // connection  gotten from pool will be removed from pool map
        //
        UM_SessionPoolItem item = m_ConnectionsSQL.getSession(null, databaseMaxDB.m_Id
                                                           , login.m_Id, sessionAttributes);

        if(item != null) {
            rc = (Connection)item.getConnection();

            // The pooled entry is removed first, so no other caller can get the same connection
            // while this session uses it.
            m_ConnectionsSQL.removeSession(null, databaseMaxDB.m_Id
                                        , login.m_Id, sessionAttributes);

            // if found in pool create a UM_Session object

            sessionRepository = (UM_SessionRepository) createSession(6
                                                            ,  databaseMaxDB, login, sessionAttributes
                                                            , rc, sdRep.userName);

            if(sessionRepository != null) {
                // A successful test puts the connection back into the session pool for later use.
                sessionRepository.putConnection();

                return true;
            }
            return false;

        } else {


            // not found in pool, establish a new connection
            //
            String databaseURL = null;
            try {
                Class.forName("com.sap.dbtech.jdbc.DriverSapDB");

                databaseURL =  sessionAttributes != null ? sessionAttributes.toString() : "";

                if(databaseURL.length() > 0) {
                    databaseURL     =  "jdbc:sapdb://"
                            +  sdRep.nodeName
                            +  "/"           + sdRep.databaseName
                            +  "?"
                            +  databaseURL;
                } else {
                    databaseURL     =  "jdbc:sapdb://"
                            +  sdRep.nodeName
                            +  "/"           + sdRep.databaseName;
                }
                rc = DriverManager.getConnection(
                                                databaseURL
                                              ,  sdRep.userName
                                              ,  sdRep.userPassword
                                              );

            } catch (Exception e) {
              // if we get an sql exception -4008, the user doesnt exists
              // we try to create the user with the stored password
              //
              if (!(e instanceof SQLException) || ((SQLException)e).getErrorCode() != -4008) {
                 m_Logger.debug("Get session failed", e);
                 throw ExceptionHandler(2, e);
              }
              // attempt to create the user
              try {
               // Names cannot be bound as statement parameters, so the user name and password are
               // put into the text as delimited identifiers.
               String sql = "create user " + toQuotedIdentifier(sdRep.userName)
                          + " password " + toQuotedIdentifier(sdRep.userPassword) + " standard not exclusive";
                PreparedStatement stmt = con.prepareStatement(sql);
                stmt.execute();
                // The user is committed on the UM connection before the new logon, which runs in a
                // separate session.
                con.commit();
                // Reuses the URL built before the first logon failed.
                rc = DriverManager.getConnection(
                           databaseURL
                         ,  sdRep.userName
                         ,  sdRep.userPassword
                         );
               } catch (SQLException sqlEx1) {
                m_Logger.debug("Create user for repository access failed", sqlEx1);
                throw ExceptionHandler(2, sqlEx1);
               }
            }


            // create a UM_SessionSQL object
            //
            sessionRepository = (UM_SessionRepository)createSession(6,  databaseMaxDB
                                                            , login, sessionAttributes, rc
                                                            , sdRep.userName);

            // put the connection made by the session creation into pool
            //
            if(sessionRepository != null) {
               sessionRepository.putConnection();
               return true;
            }

        }
        return false;


    }

   // renders a name as a delimited identifier; a plain name is converted to upper case
   // as the database does for undelimited identifiers, a name already given in
   // double quotes is kept as it is
   private static String toQuotedIdentifier(String name) {
      if (name == null) {
         name = "";
      }
      // Kept as given only when the sole inner quote is the closing one. A name with a quote
      // inside is upper-cased and re-quoted instead.
      if (name.length() > 1 && name.startsWith("\"") && name.endsWith("\"")
            && name.indexOf('"', 1) == name.length() - 1) {
         return name;
      }
      return "\"" + name.toUpperCase(Locale.ENGLISH).replace("\"", "\"\"") + "\"";
   }

   private boolean hasReplication(Connection con) {
      m_Logger.trace();
      // will work only if DB is greater than 7.5
      return isDatabaseNewerThan75(con);
   }

   private boolean hasSchema(Connection con) {
      m_Logger.trace();
      // will work only if DB is greater than 7.5
      return isDatabaseNewerThan75(con);
   }

   private boolean isDatabaseNewerThan75(Connection con) {
      m_Logger.trace();
      boolean newerThan75 = false;
      try {
         DatabaseMetaData meta = con.getMetaData();
         int major = meta.getDatabaseMajorVersion();
         int minor = meta.getDatabaseMinorVersion();
         // Strictly newer than 7.5: 7.5 gives false, while 7.6 and 8.0 give true. A failure to
         // read the metadata also gives false.
         if (major>7 ||
            (major==7 && minor>5) ){
            newerThan75 = true;
         }
      } catch (SQLException ex) {
         //if we cannot get meta data info, we assume <7.5
      }
      return newerThan75;
   }

   private void setCurrentSchemaToUser(Connection con, String defaultSchema) {
      m_Logger.trace();
      if (con==null) {
         return;
      }
      // The schema is delimited, so its case is kept exactly, with embedded quotes doubled; null
      // becomes an empty identifier. Unlike toQuotedIdentifier, the name is not upper-cased.
      String sql = "set current_schema =\""+(defaultSchema == null ? "" : defaultSchema.replace("\"", "\"\""))+"\"";
      PreparedStatement stmt = null;
      try {
         stmt = con.prepareStatement(sql);
         stmt.execute();
      } catch (SQLException ex) {
         //if this fails, ok, whatever. it is just a helper method for some commands
      }

   }

   public void closeConnections(UM_DatabaseCommon database) throws UM_Exception {
      m_Logger.trace();
      m_ConnectionsSQL.closeConnections(database);
      m_ConnectionsDBM.closeConnections(database);
   }

   public void closeConnections(UM_DatabaseCommon database, UM_ConnectionKey connectionKey) throws UM_Exception {
      m_Logger.trace();
      m_ConnectionsSQL.closeConnections(database, connectionKey);
      m_ConnectionsDBM.closeConnections(database, connectionKey);
   }

   private synchronized UM_Session getSessionSQLWithConnectionKey(
                                   Connection con
                                 , UM_DatabaseMaxDB database
                                 , UM_ConnectionKey connectionKey
                                 , UM_SessionAttributesSQL sessionAttributesSQL
                                 , int sessionType) throws UM_Exception {
         m_Logger.trace();
        // ...........................................................................
        // put default values into UM_SessionAttributesSQL

        // ...........................................................................

        SessionDescriptor sd = null;
        if (sessionAttributesSQL == null) {
            sessionAttributesSQL = new UM_SessionAttributesSQL();
        }
        Connection connection = null;

        UM_SessionPoolItem item = m_ConnectionsSQL.getSession(null, database.m_Id,
                                  connectionKey.m_Id, sessionAttributesSQL);

        if (item != null) {
           connection = (Connection)item.getConnection();

           m_ConnectionsSQL.removeSession(null, database.m_Id,
                                                connectionKey.m_Id, sessionAttributesSQL);

           m_Logger.debug("Found SQL connection in pool:" + UM_SessionPoolItem.getKey(null,
                                                   database, connectionKey, sessionAttributesSQL));
           // set default user schema
           sd = new SessionDescriptor(con, connectionKey,database);
           // Only pooled connections get the current schema reset to the user name, and only on
           // databases newer than 7.5.
           if (hasSchema(connection)) {
              setCurrentSchemaToUser(connection, sd.userName);
           }
           return createSession(sessionType,
                               database, connectionKey,
                               sessionAttributesSQL, connection,sd.userName);
        } else {

           m_Logger.debug("Establish new SQL connection:" + UM_SessionPoolItem.getKey(null,
                                                   database, connectionKey, sessionAttributesSQL));
           sd = new SessionDescriptor(con, connectionKey,database);

           String databaseURL = "";
           try {
              Class.forName("com.sap.dbtech.jdbc.DriverSapDB");

              databaseURL = "jdbc:sapdb://";
              boolean niEnabled = false;
              UM_Object umSapNiKey=null;
              if (sd.server!=null) {
                 umSapNiKey = getProperty(con, sd.server, UM_ObjectType.TYPE_ID_UM_CONNECTION_PARAMETER_SAP_NI_KEY);
              }
              // A server with an NI key must also have a router string, or the call fails with
              // code 112. setNiParameter stores the two together for this reason.
              if (umSapNiKey!=null) {
                 String newRouterString = null;
                 UM_Object umSapNiRouterString = getProperty(con, sd.server, UM_ObjectType.TYPE_ID_UM_CONNECTION_PARAMETER_SAP_NI_ROUTER_STRING);
                 if (umSapNiRouterString!=null) {
                    newRouterString = umSapNiRouterString.getName();
                 } else {
                    throw new UM_Exception(112);
                 }
                 databaseURL +="sapni:"+newRouterString+":inpas/" + sd.databaseName + "?ni_sap_key="+umSapNiKey.getName();
                 databaseURL +="&ni_sap_logon_user="+ m_SapNiCSNUser;
                 databaseURL +="&ni_sap_logon_auth="+ m_SapNiCSNPassword;
                 databaseURL +="&ni_sap_logon_host=" + "nilogon.example";
                 niEnabled=true;
              } else {
                 databaseURL += sd.nodeName + "/" + sd.databaseName;
              }
              // Always true, since the attributes are replaced above. The NI URL already has a
              // query string, so it is extended with "&" instead of "?".
              if (sessionAttributesSQL != null) {
                  if (niEnabled) {
                     databaseURL += "&" + sessionAttributesSQL.toString();
                  } else {
                     databaseURL += "?" + sessionAttributesSQL.toString();
                  }
              }
              connection = DriverManager.getConnection(databaseURL, sd.userName, sd.userPassword);
           } catch (Exception e) {

              m_Logger.debug("Create new SQL connection failed: ", e);
              // the logon password is masked in the logged URL
              m_Logger.debug("Create new SQL connection failed: ", "Node      : "   + sd.nodeName     + "\n"
                                                  + "Database: "   + sd.databaseName + "\n"
                                                  + "User    : "   + sd.userName     + "\n"
                                                  + "URL     : "   + databaseURL.replaceAll("ni_sap_logon_auth=[^&]*", "ni_sap_logon_auth=***") );

              UM_Exception umException = new UM_Exception(2);
              // Only an SQLException cause is attached; any other cause is dropped from the thrown
              // exception.
              if (e instanceof SQLException) {
                 umException.setSQLException((SQLException)e);
              }

              throw umException;
           }
        }

        return createSession(sessionType, database, connectionKey, sessionAttributesSQL, connection, sd.userName);
    }


   private synchronized UM_Session getSessionSQLMinDB(Connection con,
                                                      UM_DatabaseMinDB m_DatabaseMinDB,
                                                      UM_ConnectionKey connectionKey,
                                                      UM_SessionAttributesSQL sessionAttributesSQL) throws UM_Exception {
      m_Logger.trace();
      if (sessionAttributesSQL == null) {
         sessionAttributesSQL = new UM_SessionAttributesSQL();
      }
      SessionDescriptor sd = new SessionDescriptor(con, connectionKey,m_DatabaseMinDB);

      // Without a folder property the folder is empty, and the embedded URL gets no minDB
      // parameter.
      UM_Object umDatabaseFolder = getProperty(con, connectionKey, UM_ObjectType.TYPE_ID_UM_MINDB_DATABASE_FOLDER);

      String s_DatabaseFolder = umDatabaseFolder!=null ? umDatabaseFolder.m_Value.toString() : "";


      m_Logger.debug("Establish new MinDB SQL connection: <" + sd.nodeName + ">, <" +
                                                               sd.databaseName + ">, <" +
                                                               sd.userName + ">, <" +
                                                               s_DatabaseFolder + ">");

      Connection connection = null;
      try {
        String databaseURL = "";
        // The node name "<Embedded>" selects an in-process driver: DQE when isDQE holds, embedded
        // MinDB otherwise. Any other node name connects over the network to the MinDB port.
        if (isDQE(con, m_DatabaseMinDB) && sd.nodeName.equals("<Embedded>")) {
          Class.forName("com.sap.sdb.minDB.DriverDQE");
          databaseURL = "jdbc:DQE://";

          Properties connectProps = getDQEConnectProperties(con, connectionKey, sd.userName, sd.userPassword);
          connection = DriverManager.getConnection(databaseURL,connectProps);

        }else if (sd.nodeName.equals("<Embedded>")) {

          Class.forName("com.sap.sdb.minDB.DriverEmbeddedMinDB");

          if(s_DatabaseFolder.length() > 0) {
            databaseURL = "jdbc:embeddedMinDB://?minDB=" + s_DatabaseFolder;
          } else {
            databaseURL = "jdbc:embeddedMinDB://";
          }
          connection = DriverManager.getConnection(databaseURL, sd.userName, sd.userPassword);
        } else {

          Class.forName("com.sap.sdb.minDB.DriverMinDB");
          databaseURL = "jdbc:MinDB://" + sd.nodeName + ":" + getMinDBPort(con, m_DatabaseMinDB);

          Properties connectProps = getDQEConnectProperties(con, connectionKey, sd.userName, sd.userPassword);
          connection = DriverManager.getConnection(databaseURL,connectProps);

        }
        // Only the exact text "OFF" turns autocommit off; any other value turns it on.
        if (sessionAttributesSQL.getAutocommit().equals("OFF")) {
          connection.setAutoCommit(false);
        } else {
          connection.setAutoCommit(true);
        }

        // An isolation text matching none of these leaves the driver's default level.
        if(sessionAttributesSQL.getIsolation().equals("TRANSACTION_READ_COMMITTED")) {
          connection.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
        } else if(sessionAttributesSQL.getIsolation().equals("TRANSACTION_REPEATABLE_READ")) {
          connection.setTransactionIsolation(Connection.TRANSACTION_REPEATABLE_READ);
        } else if(sessionAttributesSQL.getIsolation().equals("TRANSACTION_SERIALIZABLE")) {
          connection.setTransactionIsolation(Connection.TRANSACTION_SERIALIZABLE);
        } else if(sessionAttributesSQL.getIsolation().equals("TRANSACTION_READ_UNCOMMITTED")) {
          connection.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
        }

     } catch (Exception e) {
       m_Logger.debug("Create new MinDB SQL connection failed: ", e);
       m_Logger.debug("Create new MinDB SQL connection failed: ",  "Node: "   + sd.nodeName     + "\n"
             + "Database: "   + sd.databaseName + "\n"
             + "Database Folder: "   + s_DatabaseFolder + "\n"
             + "User: "   + sd.userName     + "\n"
             + "Autocommit: " + sessionAttributesSQL.getAutocommit() + "\n"
             + "Isolation Level: " + sessionAttributesSQL.getIsolation());

       throw ExceptionHandler(2, e);
      }

      // MinDB sessions are built directly and never taken from or put into the SQL session pool.
      return new UM_SessionSQL(this, m_DatabaseMinDB, connectionKey, sessionAttributesSQL, connection);
   }

   public void setConnectionParameter(UM_ConnectionKey connectionKey,
                                      String userName,
                                      String userPassword,
                                      String description) throws UM_Exception {
      m_Logger.trace();
      Connection con = null;
      try {
        // Taken inside the try, so the finally may get null, which putConnectionUM ignores.
        con = getConnectionUM();
        setConnectionParameter(con, connectionKey,userName, userPassword, description);

        // All three properties are committed together. On failure nothing is committed, and
        // putConnectionUM rolls the work back.
        con.commit();
      } catch (Exception e) {
          throw  ExceptionHandler(e);
      } finally {
          putConnectionUM(con);
      }

   }

   private void setConnectionParameter(Connection con,
                                       UM_ConnectionKey connectionKey,
                                       String userName,
                                       String userPassword,
                                       String description) throws UM_Exception {


      UM_Object umUserName = setProperty(con,
                                connectionKey,
                                UM_ObjectType.TYPE_ID_UM_CONNECTION_PARAMETER_NAME,
                                userName);
      connectionKey.m_UserName = umUserName!=null ? umUserName.toString() : null;


      // A missing password is stored as an empty string.
      if (userPassword==null) {
         //concept allows only an empty string. null is equal to no entry (=no password)
         userPassword="";
      }
      connectionKey.m_UserPassword   =  setProperty(con,
                                                    connectionKey,
                                                    UM_ObjectType.TYPE_ID_UM_CONNECTION_PARAMETER_PASSWORD,
                                                    userPassword);

      connectionKey.m_ConnectionDescription   =  setProperty(con,
                                                 connectionKey,
                                                 UM_ObjectType.TYPE_ID_UM_CONNECTION_PARAMETER_DESCRIPTION,
                                                 description);

      // Pooled SQL and DBM connections for this key are closed, so no later session reuses a
      // connection opened with the old parameters.
      m_ConnectionsSQL.closeConnections(connectionKey);
      m_ConnectionsDBM.closeConnections(connectionKey);

   }

   public void setNiParameter(UM_Server server,
                              String sapNiKey,
                              String sapNiRouterString) throws UM_Exception {
      m_Logger.trace();
      Connection con = null;
      try {
        con = getConnectionUM();
        setNiParameter(con, server, sapNiKey, sapNiRouterString);

        con.commit();
      } catch (Exception e) {
          throw  ExceptionHandler(e);
      } finally {
          putConnectionUM(con);
      }
   }

   private void setNiParameter(Connection con,
                               UM_Server server,
                               String sapNiKey,
                               String sapNiRouterString) throws UM_Exception {


      // Both values must be given. Otherwise nothing is stored, and an existing key or router
      // string stays unchanged.
      if (sapNiKey==null || sapNiRouterString==null) {
         //do not do anything if one parameter is null
         return;
      }

      server.m_SapNiKey    =  setProperty(con,
                                          server,
                                          UM_ObjectType.TYPE_ID_UM_CONNECTION_PARAMETER_SAP_NI_KEY,
                                          sapNiKey);

      server.m_SapNiRouterString    =  setProperty(con,
                                                server,
                                                UM_ObjectType.TYPE_ID_UM_CONNECTION_PARAMETER_SAP_NI_ROUTER_STRING,
                                                sapNiRouterString);
   }

    /**
     * Static, so the type id cache and both session pools are shared by every UM_Storage instance.
     */
    private static HashMap      m_ObjectTypeIds;

    private static UM_SessionPool m_ConnectionsSQL;
    private static UM_SessionPool m_ConnectionsDBM;
}
