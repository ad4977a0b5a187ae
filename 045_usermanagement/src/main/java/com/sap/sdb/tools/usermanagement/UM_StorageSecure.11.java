package com.sap.sdb.tools.usermanagement;
import com.sap.sdb.tools.core.logging.SdbLogger;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.ListIterator;

/**
 * Stores user management objects in the UM database. Each public method takes a pooled connection,
 * commits on success and returns the connection in finally, where a rollback discards anything not
 * committed.
 */
public class UM_StorageSecure implements IUM_Storage {
  
  /////////////////////////////////////////
  // class variables  
 

  private static UM_SessionPool m_ConnectionsSQL;
  /**
   * Both session pools are static and shared by all instances. The UM connection lists below
   * belong to each instance.
   */
  private static UM_SessionPool m_ConnectionsDBM;

 
  /////////////////////////////////////////
  // instance variables  

  
  // UserManagement database connection pool
  private LinkedList m_FreeConnectionList;
  /**
   * Both lists are changed only inside synchronized methods. A pooled connection is in the free
   * list or the used list, never both.
   */
  private LinkedList m_UsedConnectionList;

  
  // Parameters for the connect to UserManagement database
  private String m_UMNode;
  private String m_UMDatabase;
  private String m_UMUser;
  private String m_UMPassword;
  /**
   * Caps the used list, that is, how many UM connections are handed out at once.
   */
  private int    m_UMMaxSessions;
  private String m_UMSQLTraceFile;
  /**
   * Appended to the URL as is after "autocommit=off", so it must be empty or start with '&'.
   */
  private final String m_LogJDBC;
  private SdbLogger  m_Logger;  
 
  
  /**
   * Set the connection key which is used to read from the given the repository location.
   * @param repositoryLocation the repository location to connect to
   * @param newConnectionKey the connection key
   * @return the new connection key
   * @throws UM_Exception
   */
  public UM_ConnectionKey setRepositoryLocationConnectionKey(UM_RepositoryLocationDB repositoryLocation,
                                                             UM_ConnectionKey       newConnectionKey)
                                                       throws UM_Exception {
    m_Logger.trace();
    Connection con = null;
    try {
      // The old link is deleted before the new one is added, and both happen in one transaction
      // that the commit below ends. With a null new key, only the old link is removed and null is
      // returned.
      con = getConnectionUM();

      // remove old link
      if (repositoryLocation.m_ConnectionKey != null) {
        this.deleteChildLink(con, repositoryLocation.m_Id , repositoryLocation.m_ConnectionKey.m_Id);
      }
      
      // create new link
      if (newConnectionKey != null) {
        this.addChildLink(con, repositoryLocation, newConnectionKey);
        repositoryLocation.m_ConnectionKey = newConnectionKey;
      }
      // Must come before return. putConnectionUM rolls back, so any uncommitted change is lost.
      con.commit();
      return newConnectionKey;
    }
    catch (Exception e) {
      // UM_Exceptions pass through with their own code; anything else becomes code 4. The rollback
      // in finally undoes a partly done relink.
      throw ExceptionHandler(e);
    } 
    finally {
      putConnectionUM(con);
    }
  }

  
  public UM_Server setRepositoryLocationServer(UM_RepositoryLocationDB repository, UM_Server newServer)
          throws UM_Exception {
  m_Logger.trace();
  Connection con = null;
  try {
    con = getConnectionUM();
    
    // Both branches delete the link to repository.m_Server, so it must be set before this call.
    if ( newServer != null ) {
      // remove the old link
      deleteChildLink(con, repository.m_Id, repository.m_Server.m_Id );
      // add the new link
      addChildLink(con, repository, newServer); 
      repository.m_Server = newServer;
    }
    else {
      // remove the old link
      deleteChildLink(con, repository.m_Id, repository.m_Server.m_Id );
    }
             
    con.commit();
    return newServer;
  }
  catch (Exception e) {
    throw ExceptionHandler(e);
  }
  finally {
    putConnectionUM(con);
  }
}
  
  
  /**
   * Get the server of the given the repository location.
   * @param repository the repository location to connect to
   * @return the server 
   * @throws UM_Exception
   */
  public UM_Server getRepositoryLocationServer(UM_RepositoryLocationDB repository) throws UM_Exception {
    m_Logger.trace();
    Connection con = null;
    try {  
      con = getConnectionUM();
      
      // get server from the database
      ResultSet rs = getFirstChild(con, 
                                   repository.m_Id,
                                   UM_ObjectType.TYPE_ID_UM_SERVER,
                                   null);

      // getFirstChild restricts the children to the server type, and only the first row is read.
      // The commit ends the read transaction before the connection goes back to the pool.
      UM_Server server = (UM_Server) getNextChild(con, rs);

      con.commit();
      return server;
    }
    catch (Exception e) {
      throw ExceptionHandler(e);
    } 
    finally {
      putConnectionUM(con);
    }
  }  
  
 
  /**
   * Get the database of the given the repository location.
   * @param repository the repository location to connect to
   * @return the database
   * @throws UM_Exception
   */
  public UM_DatabaseMaxDB getRepositoryLocationDatabase(UM_RepositoryLocationDB repository) throws UM_Exception {
    m_Logger.trace();
    Connection con = null;
    try {  
      con = getConnectionUM();
      
      // get the database from the db
      ResultSet rs = getFirstChild(con, 
                                   repository.m_Id,
                                   UM_ObjectType.TYPE_ID_UM_DATABASE_MAXDB,
                                   null);

      UM_DatabaseMaxDB database = (UM_DatabaseMaxDB) getNextChild(con, rs);

      con.commit();
      return database;
    }
    catch (Exception e) {
      throw ExceptionHandler(e);
    } 
    finally {
      putConnectionUM(con);
    }
  }
  
  
  /**
   * Get the key which is used to connect to the given repository location.
   * @param repository the repository location to connect to
   * @return the connection key
   * @throws UM_Exception
   */
  public UM_ConnectionKey getRepositoryLocationConnectionKey(UM_RepositoryLocationDB repository) throws UM_Exception {
    m_Logger.trace();
    Connection con = null;
    try {  
      con = getConnectionUM();
      
      // get the connection key from the db
      ResultSet rs = getFirstChild(con, 
                                   repository.m_Id,
                                   UM_ObjectType.TYPE_ID_UM_CONNECTION_KEY,
                                   null);

      UM_ConnectionKey connectionKey = (UM_ConnectionKey) getNextChild(con, rs);

      con.commit();
      return connectionKey;
    }
    catch (Exception e) {
      throw ExceptionHandler(e);
    } 
    finally {
      putConnectionUM(con);
    }
  }
  
  
  /**
   * Get the schema of the given repository location.
   * @param repository the repository location to connect to
   * @return the schema
   * @throws UM_Exception
   */
  public UM_Object getRepositoryLocationSchema(UM_RepositoryLocationDB repository) 
                                         throws UM_Exception {
    m_Logger.trace();
    Connection con = null;
    try {  
      con = getConnectionUM();
      
      // get the schema name from the db
      ResultSet rs = getFirstChild(con, 
                                   repository.m_Id,
                                   UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_DB_SCHEMA,
                                   null);

      UM_Object schema = getNextChild(con, rs);

      con.commit();
      return  schema;
    }
    catch (Exception e) {
      throw ExceptionHandler(e);
    } 
    finally {
      putConnectionUM(con);
    }
  }
  
  
  /**
   * Get the url of the given repository location.
   * @param repository the repository location to connect to
   * @return the url
   * @throws UM_Exception
   */
  public UM_Object getRepositoryLocationURL(UM_RepositoryLocationHTTP repository) throws UM_Exception {
    m_Logger.trace();
    Connection con = null;
    try {  
      con = getConnectionUM();

      // get the url from the db
      ResultSet rs = getFirstChild(con, 
                                   repository.m_Id,
                                   UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_HTTP_URL,
                                   null);

      UM_Object url = getNextChild(con, rs);

      con.commit();
      return url;
    }
    catch (Exception e) {
      throw ExceptionHandler(e);
    } 
    finally {
      putConnectionUM(con);
    }
  }
  
  
  /**
   * Update the given object with the new value.
   * @param object the object
   * @param newValue the new value of the object
   * @throws UM_Exception
   */
  public void updateValue(UM_Object object, UM_Value newValue) throws UM_Exception {
    m_Logger.trace();
    Connection con = null;
    try {
      con = getConnectionUM();

      // The row is found by parent id and object id together, so an object with a different parent
      // is not touched.
      updateValue(con, object.getParentId(), object.m_Id, newValue);
      con.commit();
    }
    catch (Exception e) {
      throw ExceptionHandler(e);
    } 
    finally {
      putConnectionUM(con);
    }
  }
  
  
  /**
   * Update the name and the description of a role.
   * @throws UM_Exception
   */
  public void updateRoleName(UM_Role  role,
                             UM_Value newName,
                             UM_Value newDescription) throws UM_Exception {
    m_Logger.trace();
    Connection con = null;
    try {
      con = getConnectionUM();
      updateRoleName(con, role.m_RoleId, newName, newDescription);
      con.commit();
    }
    catch (Exception e) {
      throw ExceptionHandler(e);
    } 
    finally {
      putConnectionUM(con);
    }
  }
  
  
  /**
   * Update the name and description of a permission.
   * @throws UM_Exception
   */
  public void updatePermissionNameAndDescription(UM_Permission permission,
                                                 UM_Value      newName,
                                                 UM_Value      newDescription) 
                                          throws UM_Exception {
    m_Logger.trace();
    Connection con = null;
    try {
      con = getConnectionUM();
      updatePermissionNameAndDescription(con, permission.m_PermissionId, newName, newDescription);
      con.commit();
    }
    catch (Exception e) {
      throw ExceptionHandler(e);
    } 
    finally {
      putConnectionUM(con);
    }
  }
  
  
  /**
   * Update name and description of a object type.
   * @throws UM_Exception
   */
  public void updateObjectTypeNameAndDescription(UM_ObjectType objectType,
                                                 UM_Value      newName,
                                                 UM_Value      newDescription) 
                                          throws UM_Exception {
    m_Logger.trace();
    Connection con = null;
    try {
      con = getConnectionUM();
      updateObjectTypeNameAndDescription(con, objectType.m_Id, newName, newDescription);
      con.commit();
    }
    catch (Exception e) {
      throw ExceptionHandler(e);
    } 
    finally {
      putConnectionUM(con);
    }
  }
  
  
  /**
   * Update the value of the given object.
   */
  private void updateValue(Connection con,
                           UM_GUID    parentId,
                           UM_GUID    objectId,
                           UM_Value   newValue) throws UM_Exception {
    m_Logger.trace();
    try {
      PreparedStatement stmt = null;
      // This is thrown inside the try, so callers get it wrapped as code 42. A null newValue also
      // fails below with code 42.
      if (objectId == null) throw new UM_Exception(39); 
      stmt = con.prepareStatement("update um_objects " +
                                  "  (val) values (?) " +
                                  "where " +
                                  "  pid = ? and " +
                                  "id = ?");
      stmt.setString(1,newValue.toString());
      stmt.setBytes(2, parentId.getBytes());
      stmt.setBytes(3, objectId.getBytes());
      stmt.execute();
    }
    catch (Exception e) {
      throw ExceptionHandler(42, e);
    }
  }
  
  
  private void updateRoleName(Connection con, UM_GUID roleId, UM_Value newName, UM_Value newDescription) throws UM_Exception {
    m_Logger.trace();
    try {
      PreparedStatement stmt = null;
      // Thrown inside the try, so it reaches the caller as the cause of code 70. A null name or
      // description fails in toString and is also reported as 70.
      if (roleId == null) throw new UM_Exception(68); 
      stmt = con.prepareStatement("update um_role " +
                                  "  (name, description) values (?, ?) " +
                                  "where " +
                                  "  role_id = ?");
      stmt.setString(1,newName.toString());
      stmt.setString(2,newDescription.toString());
      stmt.setBytes(3, roleId.getBytes());
      stmt.execute();
    }
    catch (SQLException eSQL) {
      // 250: the new name is already used
      if (eSQL.getErrorCode() == 250) {
        // Only SQL error 250 gets its own code, 46. Every other failure is 70.
        throw ExceptionHandler(46, eSQL);
      }
      throw ExceptionHandler(70, eSQL);
    }
    catch (Exception e) {
      throw ExceptionHandler(70, e);
    }
  }
  
  
  /**
   * Update the name and the description of the given permission.
   */
  private void updatePermissionNameAndDescription(Connection  con,
                                                  UM_GUID     permissionId,
                                                  UM_Value    newName,
                                                  UM_Value    newDescription) 
                                           throws UM_Exception {
    m_Logger.trace();
    try {
      PreparedStatement stmt = null;
      // Thrown inside the try, so callers see it wrapped as code 71.
      if (permissionId == null) throw new UM_Exception(69); 
      stmt = con.prepareStatement("update um_permission " +
                                  "  (name, description) values (?, ?) " +
                                  "where " +
                                  "  permission_id = ?");
      stmt.setString(1,newName.toString());
      stmt.setString(2,newDescription.toString());
      stmt.setBytes(3, permissionId.getBytes());
      stmt.execute();
    }
    catch (Exception e) {
      throw ExceptionHandler(71, e);
    }
  }
  
  
  /**
   * Update the name and description of the given object type.
   * @throws UM_Exception
   */
  private void updateObjectTypeNameAndDescription(Connection  con,
                                                  UM_GUID     objectTypeId,
                                                  UM_Value    newName,
                                                  UM_Value    newDescription
                                                  ) throws UM_Exception {
    m_Logger.trace();
    try {
      PreparedStatement stmt = null;
      // Thrown inside the try, so callers see it wrapped as code 73.
      if (objectTypeId == null) throw new UM_Exception(72); 
      stmt = con.prepareStatement("update um_object_types " +
                                  "  (name, description) values (?, ?) " +
                                  "where " +
                                  "  id = ?");
      stmt.setString(1,newName.toString());
      stmt.setString(2,newDescription.toString());
      stmt.setBytes(3, objectTypeId.getBytes());
      stmt.execute();
    }
    catch (Exception e) {
      throw ExceptionHandler(73, e);
    }
  }

  
  /**
   * Delete the links of the parent object which have the given type id, match the given
   * value filter and are not contained in the exclude list.
   * @return number of deleted rows
   * @throws UM_Exception
   */
  private int deleteLinks(Connection   con,
                          UM_GUID         parentId, 
                          UM_GUID         typeId, 
                          UM_ValueFilter  filter,
                          LinkedList      excludeObjectList) throws UM_Exception {
    m_Logger.trace();
    try {                                           
      PreparedStatement sqlExec = null;

      // GUIDs are written as hex literals through toString. Without type, filter or exclude list,
      // every link of the parent is deleted.
      String stmt = "delete um_objects " +
                    "where " +
                    "  is_link = true and " +
                    "  pid = x'" + parentId.toString() + "'";

      // The sub-select repeats the is_link and pid conditions so the extra restrictions only
      // narrow the links of this parent.
      if (typeId != null || filter != null || excludeObjectList != null) {

        // create sub select which returns the ids of all links to delete
        stmt = stmt +
               "  and id in ( " +
               "select id " +
               "from um_objects " +
               "where " +
               "  is_link = true and " +
               "  pid = x'" + parentId.toString() + "'";
        
        if (typeId != null) {
          stmt = stmt + " and type_id = x'" + typeId.toString() + "'";
        }
        
        // restrict to values matching the filter
        if (filter != null) {
          // Single quotes are doubled for the SQL literal, so O'Brien becomes 'O''Brien'. '%' and
          // '_' in the filter still act as LIKE wildcards.
          String pattern = filter.toString().replace("'", "''");
          if (filter.isCaseSensitive()) {
            stmt = stmt + " and val like '" + pattern + "'";
          }
          else {
            // Upper-casing both sides makes the match case-insensitive, so "abc%" matches "ABCD".
            stmt = stmt + " and UPPER(val) like UPPER('" + pattern + "')";
          }
        }

        // select but do not return values specified in the given list
        if (excludeObjectList != null) {
          ListIterator iter = excludeObjectList.listIterator();
          // An empty exclude list adds no "not in" clause, because "not in ()" would be invalid
          // SQL.
          if (iter.hasNext()) {
            stmt = stmt + " and id not in (x'" + iter.next().toString() + "'";
            while (iter.hasNext()) {
              stmt = stmt + " ,x'" + iter.next().toString() + "'";
            }
            stmt = stmt + ")";
          }
        }
        // Closes the "id in (" sub-select.
        stmt = stmt + ")";
      }
        
      sqlExec = con.prepareStatement(stmt);
      sqlExec.execute();
      // The number of deleted links, which is 0 when nothing matched.
      return sqlExec.getUpdateCount(); 
    }
    catch (Exception e) {                                                      
      throw ExceptionHandler(4, e);         
    } 
  }
  
  
  /**
   * Get the childs to delete
   * @return list of the object id, is link and referential integrity flag
   * @throws UM_Exception
   */
  private ResultSet getChildsToDelete(Connection      con,
                                      UM_GUID         parentId, 
                                      UM_GUID         typeId, 
                                      UM_ValueFilter  filter,
                                      LinkedList      excludeObjectList) throws UM_Exception {
    m_Logger.trace();
    try {                                           
      PreparedStatement select = null;

      // Unlike deleteLinks there is no is_link condition, so both links and owned objects are
      // returned.
      String stmt = "select id, is_link, integrity_type " +
                    "from um_objects " +
                    "where " +
                    "  pid = x'" + parentId.toString() + "'";

      if (typeId != null) {
        stmt = stmt + " and type_id = x'" + typeId.toString() + "'";
      }
        
      // restrict to values matching the filter
      if (filter != null) {
        String pattern = filter.toString().replace("'", "''");
        if (filter.isCaseSensitive()) {
          stmt = stmt + " and val like '" + pattern + "'";
        }
        else {
          stmt = stmt + " and UPPER(val) like UPPER('" + pattern + "')";
        }
      }

      // select but do not return values specified in the given list
      if (excludeObjectList != null) {
        ListIterator iter = excludeObjectList.listIterator();
        // An empty exclude list adds no clause, as in deleteLinks.
        if (iter.hasNext()) {
          stmt = stmt + " and id not in (x'" + iter.next().toString() + "'";
          while (iter.hasNext()) {
            stmt = stmt + " ,x'" + iter.next().toString() + "'";
          }
          stmt = stmt + ")";
        }
      }
      select = con.prepareStatement(stmt);        
      // The result set is returned open, and the statement stays open with it. The caller reads
      // id, is_link and integrity_type in that order.
      return (select.executeQuery());
    }
    catch (Exception e) {                                                      
      throw ExceptionHandler(4, e);         
    } 
  }
  
  
  /**
   * Count the rows in um_objects with the given id, counting at most two rows.
   * @param con connection
   * @param objectId id of the object
   */
  private long parentsCount(Connection      con,
                            UM_GUID        objectId) throws Exception {
    m_Logger.trace();
    
    // With rowno <= 2 the result is only 0, 1 or 2. That is enough to tell one parent from several
    // without counting every row.
    PreparedStatement sql = con.prepareStatement("select count(*) from um_objects where id = ? and rowno <=2");
    sql.setBytes(1, objectId.getBytes());
    ResultSet rs = sql.executeQuery();
    // count(*) always yields exactly one row, so next() needs no check.
    rs.next();
    return rs.getLong(1); 
  }
  
  
  /**
   * Delete the link.
   * @param con sql connection
   * @param parentId parent id
   * @param idToDelete id of the child to delete
   */
  private void deleteLink(Connection con,
                          UM_GUID     parentId,
                          UM_GUID     idToDelete) throws UM_Exception {
    m_Logger.trace();
    try {
      // Deletes the row for this parent only, whether it is a link or not. Rows of the same id
      // under other parents stay.
      PreparedStatement sql = con.prepareStatement("delete um_objects where " +
                                                   "  pid = ? and " +                                                       
                                                   "id = ?");
      sql.setBytes(1, parentId.getBytes());
      sql.setBytes(2, idToDelete.getBytes());
      sql.execute();
    }
    catch (Exception e) {
      throw ExceptionHandler(44, e);
    }
  }
  
  
  /**
   * Check the database for zombies
   * @return true => zombies exist, false => no zombies
   * @throws UM_Exception
   */
  private boolean existsZombies(Connection con) throws UM_Exception {
    m_Logger.trace();
    try {
      PreparedStatement select = null;
      ResultSet         rs     = null;
      
      // ids in um_relations without an object in um_objects
      select = con.prepareStatement("select distinct id from um_relations t2 " +
                                    "where t2.id not in (select id from um_objects)");
      rs = select.executeQuery();
      if (rs.next()) {
        return (true);
      }
 
      // ref_ids in um_relations without an object in um_objects
      select = con.prepareStatement("select distinct ref_id from um_relations t2 " +
                                    "where t2.ref_id not in (select id from um_objects)");
      rs = select.executeQuery();
      if (rs.next()) {
        return (true);
      }
      return (false);
    }
    catch (Exception e) {
      throw ExceptionHandler(45, e);
    }
  }
  
  
  UM_GUID getObjectTypeId(Connection  con,
                          String      objectTypeName) throws UM_Exception {
    // Delegates with false as the third argument.
    return getObjectTypeId(con, objectTypeName, false);
  }
  
  
  
/**
 * Update or insert a property 
 * @param parentId
 * @param typeId
 * @param value
 * @return object id
 * @throws UM_Exception
 */
  private UM_GUID setProperty(Connection con, 
                              UM_GUID parentId, 
                              UM_GUID typeId, 
                              UM_Value value) throws UM_Exception {
     m_Logger.trace();
     // Properties created this way get REFERENTIAL_INTEGRATIY_TYPE_NONE.
     return setProperty(con, parentId, typeId, value, UM_Object.REFERENTIAL_INTEGRATIY_TYPE_NONE);
  }
  

  private UM_Exception ExceptionHandler(Exception e) throws UM_Exception {
    m_Logger.trace();
    // Returns rather than throws, so callers write "throw ExceptionHandler(e)" and the compiler
    // sees every path end.
    if (e instanceof UM_Exception) return((UM_Exception)e);
    return ExceptionHandler(4, e);
  }  

  
  private UM_Exception ExceptionHandler(int umErrorCode, Exception e) throws UM_Exception {
    m_Logger.trace();
    return new UM_Exception(umErrorCode, e);
  }  
  
  
  /**
   * Creates a new connection an new object, if maximum number of sessions <m_UMMaxSessions> is not reached.
   * Otherwise one object of the pool is returned to the caller.
   * @return Connection instance
   * @throws UM_Exception 
   */
  private synchronized Connection getConnectionUM() throws UM_Exception {
    m_Logger.trace();
    Connection rc = null;

    // Check if free connections exist
    if (m_FreeConnectionList.size() > 0) {
      // Free connections are reused first. A new one is opened only when none is free.
      rc = (Connection) (m_FreeConnectionList.removeFirst());
    }
    else /*m_FreeConnectionList.size()==0*/ {
      
      // Create a new connection 
      if (m_UsedConnectionList.size() < m_UMMaxSessions) {
        try {
          Class.forName("com.sap.dbtech.jdbc.DriverSapDB");
          String databaseURL = "jdbc:sapdb://" +  m_UMNode + "/"
                                               +  m_UMDatabase 
                                               + "?timeout=0&autocommit=off"   
                                               + m_LogJDBC;
          // m_UMSQLTraceFile must not be null; an empty string means no trace.
          if (m_UMSQLTraceFile.length() > 0) {
            databaseURL += "&trace=" + m_UMSQLTraceFile;
          }
          rc = DriverManager.getConnection(databaseURL,
                                           m_UMUser,
                                           m_UMPassword);
        }
        catch (Exception e) {
          m_Logger.debug("Connect to UM failed", 
                         e,
                         "Node: " + m_UMNode + "\n" +
                         "DB  : " + m_UMDatabase + "\n" +
                         "User: " + m_UMUser);
          throw ExceptionHandler(2, e);
        }
      }
      else {
        // There exist no free connections and already the max. count is reached.
        while (m_FreeConnectionList.size() < 1) {
          try {
            m_Logger.warning("Waiting for free UM session", 
                             "Used sessions: " + m_UsedConnectionList.size());
            // Releases the monitor until putConnectionUM calls notifyAll.
            this.wait();
          }
          catch (InterruptedException e) {
            m_Logger.debug("Connect to UM failed", e);
            throw ExceptionHandler(2, e);
          }
        }
        rc = (Connection) (m_FreeConnectionList.removeFirst());
      }
    }
    // Every connection handed out is recorded so putConnectionUM can tell pooled connections from
    // others.
    m_UsedConnectionList.add(rc);
    return (rc);
  }
  
  
  /**
   * Roll back the connection and move it from the used list to the free list.
   */
  private synchronized void putConnectionUM(Connection connection) {
    m_Logger.trace();
    // Null happens when getConnectionUM threw, and there is nothing to return then.
    if (connection != null) {
      // Rollback all modifications
      try {
        // Discards uncommitted work so the next user starts clean. A failed rollback is ignored
        // and the connection is still pooled.
        connection.rollback();
      }
      catch (SQLException ex) {
        ;  
      }
      // Only connections from the used list are added back, so returning one twice does not put it
      // in the free list twice.
      if (m_UsedConnectionList.remove(connection)) {
        m_FreeConnectionList.add(connection);
      }
      // Wakes callers waiting in getConnectionUM.
      notifyAll();
    }
  }
  
  
  /**
   * Test, if a repository location can be accessed.
   * @param con UM database connection
   * @param database the repository database
   * @param connectionKey
   * @param sessionAttributes
   * @return true => connection possbile
   * @throws UM_Exception
   */
  private synchronized boolean testSessionRepository(Connection                 con,
                                                     UM_DatabaseMaxDB           database, 
                                                     UM_ConnectionKey           connectionKey,
                                                     UM_SessionAttributesSQL    sessionAttributes) throws UM_Exception {
    // Synchronized on this instance, the same monitor as getConnectionUM and putConnectionUM, so
    // UM connections cannot be taken or returned during the test.
    m_Logger.trace();
    
    UM_SessionRepository sessionRepository = null;

    // Use default attributes, if not set
    if (sessionAttributes == null) {
      sessionAttributes = new UM_SessionAttributesSQL();
    }
    
    // Get information about the repository database
    SessionDescriptor sdRep = new SessionDescriptor(con, connectionKey, database);
    
    Connection        rc   = null;
    
    // Try to get a pooled session object
    UM_SessionPoolItem item 
      = m_ConnectionsSQL.getSession(null, 
          database.m_Id, 
          connectionKey.m_Id, 
          sessionAttributes);
    // The session is removed from the pool right after its connection is taken, so the same
    // connection cannot be handed out twice.
    if (item != null) {
      // Session object exists and can be returned
      rc = (Connection) item.getConnection();
      // remove the session from the session pool 
      m_ConnectionsSQL.removeSession(null, 
          database.m_Id, 
          connectionKey.m_Id, sessionAttributes);
      
      // create new session object
      sessionRepository = (UM_SessionRepository) createSession(6,
          database,
          connectionKey,
          sessionAttributes,
          rc,
          sdRep.userName);
      if (sessionRepository != null) {
        // Returns the connection through the new session object after the test succeeds.
        sessionRepository.putConnection();
        return true;
      }
      else {
        return (false);
      }
    }
    
    // No session object in the pool => create a new database connection
    String databaseURL = null;
    try {
      // Only DriverManager.getConnection below throws SQLException, so on the -4008 path
      // databaseURL is always set.
      Class.forName("com.sap.dbtech.jdbc.DriverSapDB");
      // Append the attributes to the connection string
      databaseURL = (sessionAttributes != null) ? sessionAttributes.toString() : "";
      // Create the connection string from the attributes and the database user
      if (databaseURL.length() > 0) {
        databaseURL = "jdbc:sapdb://" + 
                      sdRep.nodeName  + "/" +
                      sdRep.databaseName + "?" +
                      databaseURL;
      }
      else {
        databaseURL = "jdbc:sapdb://" + 
                      sdRep.nodeName  + "/" +
                      sdRep.databaseName;
      }
      // Create the connection
      rc = DriverManager.getConnection(databaseURL, sdRep.userName, sdRep.userPassword);
    }
    catch (Exception e) {
      // Check, if the authentification of the user failed (-4008)
      if (e instanceof SQLException && 
           ((SQLException) e).getErrorCode() == -4008) {
        // try to create the user in the repository database
        try {
          // Name and password go through quoteIdentifier, so both are sent upper-cased and quoted.
          String sql = "create user " + quoteIdentifier(sdRep.userName) + " password " + quoteIdentifier(sdRep.userPassword) + " standard not exclusive";
          PreparedStatement stmt = con.prepareStatement(sql);
          stmt.execute();
          // Committed before connecting again, because the new connection only sees a committed
          // user.
          con.commit();

          // try to connect to the database
          rc = DriverManager.getConnection(databaseURL, sdRep.userName, sdRep.userPassword);
        }
        catch (SQLException sqlEx) {
          // Create the new UM_Exception
          m_Logger.debug("Create user failed", sqlEx);
          // A failed create or a failed second connect both end with code 2.
          throw ExceptionHandler(2, sqlEx);
        }
      }
      else {
        // Create the new UM_Exception
        m_Logger.debug("Get session failed", e);
        throw ExceptionHandler(2, e);
      }
    }
    
    // create new session object
    sessionRepository = (UM_SessionRepository) createSession(6,
                                                             database,
                                                             connectionKey,
                                                             sessionAttributes,
                                                             rc,
                                                             sdRep.userName);
    if (sessionRepository != null) {
      sessionRepository.putConnection();
      return true;
    }
    else {
      return (false);
    }
  }
  
  
  /**
   * Quotes an unquoted identifier, keeping the upper case form the database
   * gives to unquoted identifiers.
   */
  private static String quoteIdentifier(String identifier) {
    // Locale.ENGLISH keeps "i" mapping to "I" whatever the default locale. A null identifier gives
    // "".
    String value = (identifier != null) ? identifier.toUpperCase(java.util.Locale.ENGLISH) : "";
    // Inner double quotes are doubled, so ab"c becomes "AB""C".
    return "\"" + value.replace("\"", "\"\"") + "\"";
  }
  
  
  /**
   * checks wether the <code>connection</code> has replication functionality
   * @param connection the connection to check
   * @return boolean <code>true</code> if the database version is newer than 7.5
   */
  private boolean hasReplication(Connection connection) {
    m_Logger.trace();
    // Uses the same version check as hasSchema.
    return this.isDatabaseNewerThan75(connection);
  }
  
  private boolean hasSchema(Connection connection) {
    m_Logger.trace();
    return this.isDatabaseNewerThan75(connection);
  }
    
    private boolean isDatabaseNewerThan75(Connection connection) {
        m_Logger.trace();
        boolean ret = false;
        try {
          DatabaseMetaData meta = connection.getMetaData();
          int major = meta.getDatabaseMajorVersion();
          int minor = meta.getDatabaseMinorVersion();
          // Strictly newer than 7.5: 7.5 gives false, 7.6 and 8.0 give true. If the metadata
          // cannot be read, the result is false.
          if (major > 7) ret = true;
          else
          if (major == 7 && minor > 5) ret = true;      
        }
        catch (SQLException ex) {
        }
        return ret;
      }

  
  /**
   * Sets the default schema of the user to the same value as the username.
   * 
   * @param connection
   * @param defaultSchema
   */
  private void setCurrentSchemaToUser(Connection connection, String defaultSchema) {
    m_Logger.trace();
    // if we don't have a connection we are done
    if (connection == null) return;
    // Inner double quotes are doubled, so my"s becomes "my""s".
    String schema = (defaultSchema != null) ? defaultSchema.replace("\"", "\"\"") : null;
    String sql = "set current_schema =\"" + schema + "\"";
    try {
      // change current_schema
      PreparedStatement stmt = connection.prepareStatement(sql);
      stmt.execute();
    }
    catch (SQLException ex) {
      // errors are ignored
    }  
  }  

  
  /**
   * Close all connections of the given repository.
   */
  public void closeConnections(UM_DatabaseCommon database) throws UM_Exception {
    m_Logger.trace();
    
    // Closes the sessions of both the SQL and the DBM pool for this database.
    m_ConnectionsSQL.closeConnections(database);
    m_ConnectionsDBM.closeConnections(database);  
  }
  
  
  /**
   * Close all connections of the given repository with the given connection key.
   */
  public void closeConnections(UM_DatabaseCommon database,
                               UM_ConnectionKey  connectionKey) throws UM_Exception {
    m_Logger.trace();
    // Only sessions opened with this connection key are closed, in both pools.
    m_ConnectionsSQL.closeConnections(database, connectionKey);
    m_ConnectionsDBM.closeConnections(database, connectionKey);  
  }

}
