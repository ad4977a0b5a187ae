/*
 * Hands out database sessions for user-management objects and pools their connections. Each
 * request reads the user name, password and node of a connection key through the given Connection.
 * It then either takes a matching idle JDBC Connection or DBM handle out of the two static maps,
 * or opens a new one through the SAP DB JDBC driver or DBM. A checked-out connection is removed
 * from its map, so one session holds it until putConnection rolls it back and stores it again, or
 * disconnectConnection closes it. Repository sessions can also create a missing connection key and
 * database user on the fly.
 */
package com.sap.sdb.tools.usermanagement;

import com.sap.dbtech.powertoys.DBM;
import com.sap.dbtech.rte.comm.RTEException;

import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Properties;

class UM_Storage {
   
   /**
    * Appended verbatim after '?timeout=0&autocommit=off' in repository connection URLs, so its
    * text extends that query string directly.
    */
   private final String m_LogJDBC;
   /**
    * Idle JDBC connections keyed by getSessionKey. Entries are removed at checkout and put back by
    * putConnection. The map is static, so every UM_Storage instance shares one pool.
    */
   private static HashMap m_ConnectionsSQL;
   /**
    * Idle DBM handles keyed by getSessionKeyDBM, with the same checkout and return cycle as the
    * SQL map.
    */
   private static HashMap m_ConnectionsDBM;
   
   /**
    * Login data for one connection key on one database, read from stored properties when it is
    * built. Each value is read as getProperty(...).m_Value.toString(), so the property and its
    * value must both be non-null.
    */
   private class SessionDescriptor {
      public String userName;
      public String userPassword;
      public String nodeName;
      public String databaseName;
      
      /**
       * User name and password are properties of the connection key. The node name is a property
       * of the database object, and the database name is the database's own value.
       */
      SessionDescriptor(Connection con, UM_ConnectionKey conKey, UM_Database database) throws UM_Exception {
         userName = getProperty(con, conKey, getObjectTypeId(con, "UM_CONNECTION_PARAMETER_NAME", false)).m_Value.toString();
         userPassword = getProperty(con, conKey, getObjectTypeId(con, "UM_CONNECTION_PARAMETER_PASSWORD", false)).m_Value.toString();
         nodeName = getProperty(con, database, getObjectTypeId(con, "UM_NODE_NAME", false)).m_Value.toString();
         databaseName = database.m_Value.toString();
      }
   }
   
   /**
    * Returns a repository session for the user on the database. It uses the first connection key
    * matching the user name, or creates one with a generated password. A pooled connection for the
    * key is reused; otherwise it logs in with the key's data. If that login fails with SQL error
    * -4008, it creates the database user through an admin session and logs in again.
    */
   private synchronized UM_SessionRepository getSessionRepository(Connection con, UM_Database database, UM_User user) throws UM_Exception {
      UM_Log.getLogger().trace();
      UM_ConnectionKey conKey = null;
      UM_ConnectionKeys conKeys = getConnectionKeysWithCon(con, database, new UM_ValueFilter(user.getName()));
      // No key yet, so one is created whose value is the user. It stores the user name as login
      // name and description, plus a fresh password from generatePassword.
      if ( (conKeys == null) || (conKeys.getSize() < 1) ) {
         //Create Connection key
         conKey = addConnectionKey(con, database, user.m_Value, new UM_Value("Auto created connection key"));
         conKey.m_UserName = setProperty(con, conKey, getObjectTypeId(con, "UM_CONNECTION_PARAMETER_NAME", false), user.m_Value);
         conKey.m_UserPassword = setProperty(con, conKey, getObjectTypeId(con, "UM_CONNECTION_PARAMETER_PASSWORD", false), new UM_Value(generatePassword()));
         conKey.m_ConnectionDescription = setProperty(con, conKey, getObjectTypeId(con, "UM_CONNECTION_PARAMETER_DESCRIPTION", false), user.m_Value);
      } else {
         conKey = conKeys.getFirstConnectionKey();
      }
      // Reachable only when getFirstConnectionKey yields null for a non-empty list or
      // addConnectionKey returns null.
      if (conKey == null) {
         throw new UM_Exception(40);
      }

      // The lookup uses the bare key id, which is what getSessionKey builds without attributes. So
      // only connections pooled without SQL attributes are found here.
      Connection rc = (Connection)m_ConnectionsSQL.get(conKey.m_Id.toString());
      if (rc != null) {
         // Connection already established
         m_ConnectionsSQL.remove(conKey.m_Id.toString());
         return new UM_SessionRepository(this, database, conKey, null, rc);
      } else {
         // no connection exists
         SessionDescriptor sdRep = new SessionDescriptor(con, conKey, database);

         String databaseURL = null;
         try {
            Class.forName("com.sap.dbtech.jdbc.DriverSapDB");
            databaseURL = new StringBuffer("jdbc:sapdb://").append(sdRep.nodeName).append("/").append(sdRep.databaseName).append("?timeout=0&autocommit=off").append(m_LogJDBC).toString();
            rc = DriverManager.getConnection(databaseURL, sdRep.userName, sdRep.userPassword);
         } catch (Exception e) {
            // Only SQL error -4008 leads to creating the user. Every other failure, including a
            // driver class that cannot be loaded, is logged and raised as UM_Exception(2).
            if ((e instanceof SQLException) && (((SQLException) e).getErrorCode() == -4008)) {
               /******************************************************************
                * we have to create the user and establish the connection with   *
                * the created user                                               *
                ******************************************************************/
               
               // Create user
               // get the conKey for repository connection
               UM_ConnectionKey conKeySYSDBA = null;
               UM_SessionSQL sessionUser = null;
               Connection conUser = null;
               try {
                  // The admin login comes from the first key matching 'DefaultRepository'. If
                  // there is none, such a key is created by copying name, password and description
                  // from the first key matching 'SYSDBA'.
                  UM_ConnectionKeys conKeysRep = getConnectionKeysWithCon(con, database, new UM_ValueFilter("DefaultRepository"));
                  
                  if ( (conKeysRep == null) || (conKeysRep.getSize() < 1) ) {
                     /****************************************************************
                      * try to get the connection data for SYSDBA                    *
                      ****************************************************************/
                     UM_ConnectionKeys conKeysSYSDBA = getConnectionKeysWithCon(con, database, new UM_ValueFilter("SYSDBA"));

                     // With neither key available there is nothing to log in with, so the user
                     // cannot be created.
                     if ( (conKeysSYSDBA == null) || (conKeysSYSDBA.getSize() < 1) ) {
                        UM_Exception umException = new UM_Exception(2);
                        UM_Log.getLogger().error("Unknown SYSDBA to establish repository connection");
                        throw umException;
                     } else {
                        conKeySYSDBA = conKeysSYSDBA.getFirstConnectionKey();
                        if (conKeySYSDBA == null) {
                           UM_Exception umException = new UM_Exception(2);
                           UM_Log.getLogger().error("Unknown SYSDBA to establish repository connection");
                           throw umException;
                        } else {
                           /************************************************************
                            * create connection data for default repository with values*
                            * of SYSDBA                                                *
                            ************************************************************/
                           UM_ConnectionKey conKeyDefRep = addConnectionKey(con, database, new UM_Value(5), new UM_Value("DefaultRepository"));
                           // The new DefaultRepository key gets the value UM_Value(5), and its
                           // three login properties are copied one by one from the SYSDBA key.
                           UM_Value sysdbaUserName = getProperty(con, conKeySYSDBA, getObjectTypeId(con, "UM_CONNECTION_PARAMETER_NAME", false)).m_Value;
                           UM_Value sysdbaUserPassword = getProperty(con, conKeySYSDBA, getObjectTypeId(con, "UM_CONNECTION_PARAMETER_PASSWORD", false)).m_Value;
                           UM_Value sysdbaConDesc = getProperty(con, conKeySYSDBA, getObjectTypeId(con, "UM_CONNECTION_PARAMETER_DESCRIPTION", false)).m_Value;
                           conKeyDefRep.m_UserName = setProperty(con, conKeyDefRep, getObjectTypeId(con, "UM_CONNECTION_PARAMETER_NAME", false), sysdbaUserName);
                           conKeyDefRep.m_UserPassword = setProperty(con, conKeyDefRep, getObjectTypeId(con, "UM_CONNECTION_PARAMETER_PASSWORD", false), sysdbaUserPassword);
                           conKeyDefRep.m_ConnectionDescription = setProperty(con, conKeyDefRep, getObjectTypeId(con, "UM_CONNECTION_PARAMETER_DESCRIPTION", false), sysdbaConDesc);
                        }
                     }
                  } else {
                     conKeySYSDBA = conKeysRep.getFirstConnectionKey();
                  }
                  // conKeySYSDBA holds either the existing DefaultRepository key or the SYSDBA key
                  // itself; a freshly made DefaultRepository copy only serves later calls. Session
                  // type 6 makes createSession return a repository session.
                  sessionUser = (UM_SessionSQL)getSessionSQLWithConnectionKey(con, database, conKeySYSDBA, null, 6);
                  conUser = sessionUser.getConnection();

                  // Both name and password go through simpleIdentifier, and its SQLException lands
                  // in the catch below. Example: user USER1 with password K7Q2ZD0AM gives: create
                  // user USER1 password K7Q2ZD0AM standard not exclusive.
                  String sql = new StringBuffer("create user ").append(simpleIdentifier(sdRep.userName)).append(" password ").append(simpleIdentifier(sdRep.userPassword)).append(" standard not exclusive").toString();
                  PreparedStatement stmt = conUser.prepareStatement(sql);
                  try {
                     stmt.execute();
                  } finally {
                     // Closing in finally releases the statement even when execute throws.
                     stmt.close();
                  }
                  // The commit makes the new user take effect before the login is retried below.
                  conUser.commit();
               
                  // End Create user
                  rc = DriverManager.getConnection(databaseURL, sdRep.userName, sdRep.userPassword);
               } catch (SQLException sqlEx) {
                  // Only SQLExceptions are mapped here; a UM_Exception from the key lookups passes
                  // through unchanged.
                  UM_Log.getLogger().error("Create user failed", sqlEx);
                  UM_Exception umException = new UM_Exception(2);
                  throw umException;
               } finally  {
                  // The admin connection goes back to the pool whether or not creation worked, and
                  // putConnection rolls it back first.
                  if (sessionUser != null) sessionUser.putConnection();
               }
            } else {
               UM_Log.getLogger().error("Get session failed", e);
               UM_Exception umException = new UM_Exception(2);
               throw umException;
            }
         }
         // Reached after either the first login or the retried one has succeeded.
         return new UM_SessionRepository(this, database, conKey, null, rc);
      }
   }

   /**
    * Works like the user variant, but for an existing key matching connectionKeyName. It never
    * creates a key or a user, and throws UM_Exception(40) when no key matches.
    */
   private synchronized UM_SessionRepository getSessionRepository(Connection con, UM_Database database, String connectionKeyName) throws UM_Exception {
      UM_Log.getLogger().trace();
      UM_ConnectionKey conKey = null;
      UM_ConnectionKeys conKeys = getConnectionKeysWithCon(con, database, new UM_ValueFilter(connectionKeyName));
      if ( (conKeys == null) || (conKeys.getSize() < 1) ) {
         throw new UM_Exception(40);
      } else {
         conKey = conKeys.getFirstConnectionKey();

         // getSessionKey with null attributes equals conKey.m_Id.toString(), so this get and the
         // remove below address the same entry.
         Connection rc = (Connection)m_ConnectionsSQL.get(getSessionKey(conKey, null));
         if (rc != null) {
            // Connection already established
            m_ConnectionsSQL.remove(conKey.m_Id.toString());
            return new UM_SessionRepository(this, database, conKey, null, rc);
         } else {
            // no connection exists
            SessionDescriptor sd = new SessionDescriptor(con, conKey, database);
            String databaseURL = null;
            try {
               Class.forName("com.sap.dbtech.jdbc.DriverSapDB"); 
               databaseURL = new StringBuffer("jdbc:sapdb://").append(sd.nodeName).append("/").append(sd.databaseName).append("?timeout=0&autocommit=off").append(m_LogJDBC).toString();
               rc = DriverManager.getConnection(databaseURL, sd.userName, sd.userPassword);
            } catch (Exception e) {
               // No user creation on this path: any failure, whatever its SQL code, becomes
               // UM_Exception(2).
               UM_Log.getLogger().error("Get session failed", e);
               UM_Exception umException = new UM_Exception(2);
               throw umException;
            }
            return new UM_SessionRepository(this, database, conKey, null, rc);
         }
      }
   }
   
   /**
    * A new password of nine upper case letters and digits, the first a letter, for example
    * K7Q2ZD0AM, so that it passes simpleIdentifier.
    */
   private static String generatePassword() {
      // The loop adds eight more characters. forDigit with radix 36 yields 0-9 or a lowercase
      // letter, which toUpperCase folds, so each character is one of 36 values.
      SecureRandom random = new SecureRandom();
      StringBuffer pwd = new StringBuffer().append((char)('A' + random.nextInt(26)));
      while (pwd.length() < 9) {
         pwd.append(Character.toUpperCase(Character.forDigit(random.nextInt(36), 36)));
      }
      return pwd.toString();
   }

   /**
    * Checks but does not quote: it returns the value unchanged when it is non-empty and every
    * character is a letter, digit, _, #, @ or $. Otherwise it throws SQLException. isLetterOrDigit
    * also accepts non-ASCII letters.
    */
   private static String simpleIdentifier(String value) throws SQLException {
      if (value == null || value.length() == 0) {
         throw new SQLException("Invalid identifier");
      }
      for (int i = 0; i < value.length(); i++) {
         char c = value.charAt(i);
         if (!Character.isLetterOrDigit(c) && c != '_' && c != '#' && c != '@' && c != '$') {
            throw new SQLException("Invalid identifier");
         }
      }
      return value;
   }

   /**
    * Reports a database version above 7.5: 8.0 and 7.6 give true, 7.5 and 6.9 give false. Any
    * SQLException from the metadata calls gives false, so callers skip setting the schema.
    */
   private static boolean hasSchema(Connection connection) {
      boolean ret = false;
      try {
         DatabaseMetaData meta = connection.getMetaData();
         int major = meta.getDatabaseMajorVersion();
         int minor = meta.getDatabaseMinorVersion();
         if (major > 7) {
            ret = true;
         } else {
            if ((major == 7) && (minor > 5)) {
               ret = true;
            }
         }
         
      } catch (SQLException ex) {
         //ignore
      }
      return ret;
   }
   
   /**
    * Sets the current schema as a quoted identifier and doubles any embedded quote, so ab"c
    * becomes "ab""c". A null name becomes the text null through String.valueOf. Failures are
    * ignored, so the connection is still handed out.
    */
   private void  setCurrentSchemaToUser(Connection connection, String defaultSchema) {
      if (connection == null ) return;
      String sql = new StringBuffer().append("set current_schema =\"").append(String.valueOf(defaultSchema).replace("\"", "\"\"")).append("\"").toString();
      try {
         PreparedStatement stmt = connection.prepareStatement(sql);
         try {
            stmt.execute();
         } finally {
            stmt.close();
         }
      } catch (SQLException ex) {
         // ignore
      }
   }
   
   /**
    * Returns a session of the given type for the key. A pooled connection under getSessionKey(key,
    * attributes) is taken out of the map. On servers with schemas, its current schema is first
    * reset to the key's user name. Otherwise a new connection is opened whose URL carries the
    * attribute text as its query; no autocommit option is added here.
    */
   private synchronized UM_Session getSessionSQLWithConnectionKey(Connection con, UM_Database database, UM_ConnectionKey connectionKey, UM_SessionAttributesSQL sessionAttributesSQL, int sessionType) throws UM_Exception {
      UM_Log.getLogger().trace();
      String key = getSessionKey(connectionKey, sessionAttributesSQL);
      Connection connection = (Connection)m_ConnectionsSQL.get(key);
      if (connection != null) {
         // connection already exists
         m_ConnectionsSQL.remove(key);
         if (hasSchema(connection)) { 
            setCurrentSchemaToUser(connection, connectionKey.getUserName());
         }
         return createSession(sessionType, database, connectionKey, sessionAttributesSQL, connection);
      } else {
         // create new connection
         SessionDescriptor sd = new SessionDescriptor(con, connectionKey, database);

         try {
            Class.forName("com.sap.dbtech.jdbc.DriverSapDB");
            // build attribute list
            String databaseURL = sessionAttributesSQL != null ? sessionAttributesSQL.toString() : "";
            if (databaseURL.length()>0) {
               databaseURL = new StringBuffer("jdbc:sapdb://").append(sd.nodeName).append("/").append(sd.databaseName).append("?").append(databaseURL).toString();
            } else {
               databaseURL = new StringBuffer("jdbc:sapdb://").append(sd.nodeName).append("/").append(sd.databaseName).toString();
            }
            connection = DriverManager.getConnection(databaseURL, sd.userName, sd.userPassword);
         } catch (Exception e) {
            // Two log lines are written, the exception and then the node, database and user that
            // were tried.
            UM_Log.getLogger().error("Create new SQL connection failed: ", e);
            UM_Log.getLogger().error("Create new SQL connection failed: ", 
            (new StringBuffer("Node    : ").append(sd.nodeName))
            .append("Database: ").append(sd.databaseName)
            .append("User    : ").append(sd.userName).toString());
            UM_Exception umException = new UM_Exception(2);
            throw umException;
         }
         return createSession(sessionType, database, connectionKey, sessionAttributesSQL, connection);
      }
   }

   /**
    * The pool key joins the attribute text with node, database and user, so different users never
    * share a handle. A new handle comes from openSessionDBM and is logged on with a user_logon
    * command when both name and password are known. On any failure, a handle that was opened is
    * released before UM_Exception(2) is raised.
    */
   private synchronized UM_SessionDBM getSessionDBM(Connection con, UM_Database database, UM_ConnectionKey connectionKey, UM_SessionAttributesDBM sessionAttributesDBM) throws UM_Exception {
         SessionDescriptor sd = new SessionDescriptor(con, connectionKey, database);

         String key = getSessionKeyDBM(sd.nodeName, sd.databaseName, sd.userName, sessionAttributesDBM);
         DBM connection = (DBM)m_ConnectionsDBM.get(key);
         if (connection != null) {
            // reuse existing connection
            m_ConnectionsDBM.remove(key);
            return new UM_SessionDBM(this, database, connectionKey, sessionAttributesDBM, connection,key);
         } else {
            // create new connection

            UM_SessionDBM newSession = null;
            try {
               connection = openSessionDBM(sd.nodeName, sd.databaseName, sessionAttributesDBM);
               newSession = new UM_SessionDBM(this, database, connectionKey, sessionAttributesDBM, connection,key);
               // Without both credentials, the session is returned without a logon.
               if (sd.userName != null && sd.userPassword != null) {
                  newSession.execute(new StringBuffer("user_logon ").append(sd.userName).append(",").
                     append(sd.userPassword).toString());
               }
               return newSession;
            } catch (Exception e) {
               if (connection != null) {
                  try {
                     connection.release();
                  } catch (RTEException re) {
                     // ignore
                  }
               }
               UM_Log.getLogger().error("Create new DBM connection failed: ", e);
               UM_Log.getLogger().error("Create new DBM connection failed: ", 
               (new StringBuffer("Node    : ").append(sd.nodeName))
               .append("Database: ").append(sd.databaseName)
               .append("User    : ").append(sd.userName).toString());
               UM_Exception umException = new UM_Exception(2);
               throw umException;
            }
         }
   }

   /**
    * Works on a server instead of a database. The key uses the server name with empty database and
    * user parts, DBM gets no database name, and no logon is sent.
    */
   private synchronized UM_SessionDBM getSessionDBM(Connection con, UM_Server server, UM_SessionAttributesDBM sessionAttributesDBM) throws UM_Exception {
      String key = getSessionKeyDBM(server.getName(), "", "", sessionAttributesDBM);
      DBM connection = (DBM)m_ConnectionsDBM.get(key);
      if (connection != null) {
         // reuse existing connection
         m_ConnectionsDBM.remove(key);
         return new UM_SessionDBM(this, server, sessionAttributesDBM, connection, key);
      } else {
         // create new connection
         UM_SessionDBM newSession = null;
         try {
            connection = openSessionDBM(server.getName(), null, sessionAttributesDBM);
            newSession = new UM_SessionDBM(this, server, sessionAttributesDBM, connection, key);
            return newSession;
         } catch (Exception e) {
            UM_Log.getLogger().error("Create new DBM connection failed: ", e);
            UM_Log.getLogger().error("Create new DBM connection failed: ", 
            (new StringBuffer("Node    : ").append(server.getName())).toString());
            UM_Exception umException = new UM_Exception(2);
            throw umException;
         }
      }
   }

   /**
    * Builds the DBM properties. host is empty for the node name '<Local>' in any letter case and
    * is the node name otherwise; dbname and dbroot are set only when given. nodeName must be
    * non-null. An RTEException from the DBM constructor is wrapped in UM_Exception.
    */
   private synchronized DBM openSessionDBM(String nodeName, String databaseName, UM_SessionAttributesDBM sessionAttributesDBM) throws UM_Exception {
      DBM connection = null;
      Properties oProps = new Properties();
      
      if (nodeName.compareToIgnoreCase("<Local>")==0) {
         oProps.setProperty("host", ""); 
      } else {
         oProps.setProperty("host", nodeName); 
      }
      
      if (databaseName != null) oProps.setProperty("dbname", databaseName);
      if ( (sessionAttributesDBM != null) &&
           (sessionAttributesDBM.getInstallationPath() != null) ) 
         oProps.setProperty("dbroot", sessionAttributesDBM.getInstallationPath());

      try {
         connection = new DBM(oProps);
      } catch (RTEException e) {
         throw new UM_Exception(e);
      }
      return connection;    
   }

   /**
    * Returns a session's connection to its pool. Sessions without a database are only cleaned up.
    * An SQL connection that is null, closed or fails to roll back is dropped; a DBM handle is
    * stored under the session's own key. Every path ends in cleanUp through the finally block.
    */
   synchronized void putConnection(UM_Session session) {
      UM_Log.getLogger().trace();
      try {
         if (session.m_Database == null) {
            return;
         } else {
            if (session.getSessionType().isSQL()) {
               UM_SessionSQL sessionSQL = (UM_SessionSQL)session;
               Connection con = null;
               UM_ConnectionKey connectionKey = null;
               UM_SessionAttributesSQL sessionAttributes = null;
            
               con = sessionSQL.getConnection();
               connectionKey = sessionSQL.getConnectionKey();
               // Check connection
                  try {
                     // Rolling back before pooling discards uncommitted work, so the next holder
                     // starts with no open transaction.
                     if ( (con == null) || (con.isClosed()) ) {
                        sessionSQL.cleanUp();
                        UM_Log.getLogger().info("Session already closed or invalid");
                        return;
                     }
                     else con.rollback();
                  } catch (SQLException e) {
                     sessionSQL.cleanUp();
                     UM_Log.getLogger().error("Put session into free list failed", e);
                     return;
                  }
               sessionAttributes = sessionSQL.getSessionAttributes();
               // The key must equal the one built at checkout from the same key and attributes, or
               // the getters would never find this connection again.
               m_ConnectionsSQL.put(getSessionKey(connectionKey, sessionAttributes), con);
               
               // clean up session
               sessionSQL.cleanUp();

            } else if (session.getSessionType().isDBM()) {
               // handle DBM connection
               UM_SessionDBM sessionDBM = (UM_SessionDBM)session;
               DBM con = null;
                        
               con = sessionDBM.getConnection();
               // Check connection
               if (con == null) {
                     sessionDBM.cleanUp();
                     UM_Log.getLogger().info("Session already closed or invalid");
                     return;
               }
               // m_SessionKey is the key getSessionDBM computed and passed to the session when it
               // was created.
               m_ConnectionsDBM.put(sessionDBM.m_SessionKey, con);
                           
               // clean up session
               sessionDBM.cleanUp();
            }
         }
      } catch (Exception e) {
         // reserved for more general errors
         UM_Log.getLogger().error("Put session into free list failed", e);
         return;
      } finally {
         // reserved for ensure clean up operations
         if (session != null) session.cleanUp();
      }
   }

   /**
    * Closes instead of pooling: an open SQL connection is rolled back and then closed, and a DBM
    * handle is released. cleanUp runs on the session in each branch, and errors are logged, not
    * thrown. The maps are not touched.
    */
   synchronized void disconnectConnection(UM_Session session) {
      UM_Log.getLogger().trace();
      if (session.getSessionType().isSQL()) {
         // handle SQL connection
         UM_SessionSQL sessionSQL = (UM_SessionSQL)session;
         Connection con = null;

         con = sessionSQL.getConnection();
         try {
            if ( (con != null) && (!con.isClosed()) ) {
               con.rollback();
               con.close();
            }
         } catch (SQLException e) {
            sessionSQL.cleanUp();
            UM_Log.getLogger().error("Disconnect failed", e);
            return;
         }
         // clean up session
         sessionSQL.cleanUp();
     
      } else if (session.getSessionType().isDBM()) {
         UM_SessionDBM sessionDBM = (UM_SessionDBM)session;
         DBM con = null;
                  
         try {
            con = sessionDBM.getConnection();
            if (con != null) con.release();  
         } catch (RTEException e) {
            sessionDBM.cleanUp();
            UM_Log.getLogger().error("Disconnect failed", e);
            return;
         }

         // clean up session
         sessionDBM.cleanUp();
      }
   }

   /**
    * The key id text, with the attribute text appended directly when attributes are given. For
    * example, id K1 with attributes a=1 gives K1a=1; without attributes it is just K1.
    */
   private String getSessionKey(UM_ConnectionKey connectionKey, UM_SessionAttributesSQL sessionAttributesSQL) {
         if (sessionAttributesSQL != null) { 
            return new StringBuffer(connectionKey.m_Id.toString()).append(sessionAttributesSQL.toString()).toString();
         } else {
            return connectionKey.m_Id.toString();
         }
   }

   /**
    * Attribute text (or empty) first, then node, database and user with no separators. The server
    * variant passes empty database and user, so its key is the attributes followed by the node.
    */
   private String getSessionKeyDBM(String nodeName, String databaseName, String userName, UM_SessionAttributesDBM sessionAttributesDBM) {
      String key = "";
      if (sessionAttributesDBM != null) { 
         key = sessionAttributesDBM.toString();  
      }
      return new StringBuffer(key).append(nodeName).append(databaseName).append(userName).toString();
   }
   
   /**
    * Compares typeId in turn with the registered id of each known type name and returns a new
    * object bound to this storage. Three location type names map to UM_RepositoryLocationDB and
    * two to UM_RepositoryLocationHTTP. An id that matches none yields a plain UM_Object.
    */
   private UM_Object createObject(UM_GUID typeId) throws UM_Exception {
      UM_Log.getLogger().trace();
      UM_Object newObject = null;
      
      if (typeId.equals(UM_Usermanagement.getObjectTypeId("UM_CONNECTION_KEY")) ) {
         newObject = new UM_ConnectionKey(this);
      } else if (typeId.equals(UM_Usermanagement.getObjectTypeId("UM_DATABASE")) ) {
         newObject = new UM_Database(this);
      } else if (typeId.equals(UM_Usermanagement.getObjectTypeId("UM_LANDSCAPE")) ) {
         newObject = new UM_Landscape(this);
      } else if (typeId.equals(UM_Usermanagement.getObjectTypeId("UM_REPOSITORY_MY")) ) {
         newObject = new UM_RepositoryMy(this);
      } else if (typeId.equals(UM_Usermanagement.getObjectTypeId("UM_REPOSITORY")) ) {
         newObject = new UM_Repository(this);
      } else if (typeId.equals(UM_Usermanagement.getObjectTypeId("UM_REPOSITORY_LOCATION_OWN")) ) {
         newObject = new UM_RepositoryLocationDB(this);
      } else if (typeId.equals(UM_Usermanagement.getObjectTypeId("UM_REPOSITORY_LOCATION_SHARED_DB")) ) {
         newObject = new UM_RepositoryLocationDB(this);
      } else if (typeId.equals(UM_Usermanagement.getObjectTypeId("UM_REPOSITORY_LOCATION_SHARED_HTTP")) ) {
         newObject = new UM_RepositoryLocationHTTP(this);
      } else if (typeId.equals(UM_Usermanagement.getObjectTypeId("UM_REPOSITORY_LOCATION_DB")) ) {
         newObject = new UM_RepositoryLocationDB(this);
      } else if (typeId.equals(UM_Usermanagement.getObjectTypeId("UM_REPOSITORY_LOCATION_HTTP")) ) {     
         newObject = new UM_RepositoryLocationHTTP(this);
      } else if (typeId.equals(UM_Usermanagement.getObjectTypeId("UM_ROOT")) ) {
         newObject = new UM_Root(this);
      } else if (typeId.equals(UM_Usermanagement.getObjectTypeId("UM_SERVER")) ) {
         newObject = new UM_Server(this);
      } else if (typeId.equals(UM_Usermanagement.getObjectTypeId("UM_USER")) ) {
         newObject = new UM_User(this);
      } else {
         newObject = new UM_Object(this);
      } 
      return newObject;
   }
   
   
   /**
    * Maps the numeric session type to a class: 3 gives UM_SessionReplication, 6 gives
    * UM_SessionRepository, and 2, 4 and 5 give a plain UM_SessionSQL. The new session's privileges
    * are then set by determineSessionPrivileges.
    */
   private UM_SessionSQL createSession(int sessionType, UM_Database database, UM_ConnectionKey connectionKey, UM_SessionAttributesSQL sessionAttributesSQL, Connection connection) {
      UM_Log.getLogger().trace();
      UM_SessionSQL newSession = null;
      if (sessionType == 4) {
         newSession = new UM_SessionSQL(this, database, connectionKey, sessionAttributesSQL, connection);
      } else if (sessionType == 3) {
         newSession = new UM_SessionReplication(this, database, connectionKey, sessionAttributesSQL, connection);
      } else if (sessionType == 5) {
         newSession = new UM_SessionSQL(this, database, connectionKey, sessionAttributesSQL, connection);
      } else if (sessionType == 2) {
         newSession = new UM_SessionSQL(this, database, connectionKey, sessionAttributesSQL, connection);
      } else if (sessionType == 6) {
         newSession = new UM_SessionRepository(this, database, connectionKey, sessionAttributesSQL, connection);
      }
      determineSessionPrivileges(newSession);
      return newSession;
   }

   /**
    * Privileges are cached on the connection key. If the key already holds a session type, it is
    * copied to the session. Otherwise two queries on the users table check the key's user for
    * SYSDBA mode and the replication flag, and the result is stored on the key. On an error only a
    * log line is written, the key stays uncached, and the check runs again next time.
    */
   private void determineSessionPrivileges(UM_SessionSQL session) {
      UM_Log.getLogger().trace();
      if (session.getConnectionKey().m_SessionType != null) {
         session.m_SessionType = session.getConnectionKey().m_SessionType;
      } else {
         try {
            Connection con = session.getConnection();
            // Check SYSDBA privilege
            PreparedStatement sql = con.prepareStatement("select true from users where username = ? and usermode = 'SYSDBA'");
            ResultSet rs = null;
            try {
               sql.setString(1, session.getConnectionKey().getUserName());
               rs = sql.executeQuery();
               if (rs.next()) {
                  // A missing row or a false value leaves the flag unset.
                  if (rs.getBoolean(1)) session.getSessionType().setIsSYSDBA();
               }
            } finally {
               sql.close();
            }
            // Check Replication user
            sql = con.prepareStatement("select true from users where username = ? and isreplicationuser = 'YES'");
            try {
               sql.setString(1, session.getConnectionKey().getUserName());
               rs = sql.executeQuery();
               if (rs.next()) {
                  if (rs.getBoolean(1)) session.getSessionType().setIsReplication();
               }
            } finally {
               sql.close();
            }
            // This is reached only when both queries succeed, so only a complete result is cached.
            session.getConnectionKey().m_SessionType = session.m_SessionType;
         } catch (SQLException e) {
            UM_Log.getLogger().error("Can not determine user privileges", e);
         } catch (UM_Exception e) {
            UM_Log.getLogger().error("Can not determine user privileges", e);
         }
      }
   }

}
