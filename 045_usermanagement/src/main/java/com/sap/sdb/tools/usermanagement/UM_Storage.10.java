package com.sap.sdb.tools.usermanagement;
import com.sap.sdb.tools.core.logging.SdbLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.ListIterator;

/**
 * Stores user-management objects in the SYSUM tables. Each public method takes its own connection
 * from getConnectionUM, commits on success and always hands the connection back through
 * putConnectionUM in finally.
 */
class UM_Storage implements IUM_Storage {
  private UM_UserConnected		m_User = null;	
  private SdbLogger 			m_Logger = null;			// the logger for this storage..
  
  /**
   * The open result set belongs to the caller, who must read and close it while this connection is
   * still held. Roles come ordered by name.
   */
  private ResultSet getUserRoles(Connection con, UM_GUID userId) throws UM_Exception {
	    m_Logger.trace(); 
	    try {
	      PreparedStatement select = null;
	      select = con.prepareStatement("select T1.roleId, T1.name, T1.description from SYSUM.Role T1, SYSUM.User_Role_Rel T2 where T2.userId = ? and T2.roleId = T1.roleId order by T1.name");
	      select.setBytes(1,userId.getBytes());
	      return select.executeQuery();
	    } catch (Exception e){
	      throw ExceptionHandler(60, e);
	    } 
	  }
  
  private ResultSet getUsergroupRoles(Connection con, UM_GUID usergroupId) throws UM_Exception {
	    m_Logger.trace();
	    try {
	      PreparedStatement select = null;
	      select = con.prepareStatement("select T1.roleId, T1.name, T1.description from SYSUM.Role T1, SYSUM.Usergroup_Role_Rel T2 where T2.usergroupId = ? and T2.roleId = T1.roleId order by T1.name");
	      select.setBytes(1,usergroupId.getBytes());
	      return select.executeQuery();
	    } catch (Exception e){
	      throw ExceptionHandler(83, e);
	    } 
	  } 
  /**
   * A null URL removes all URL objects under the location and returns null; otherwise the property
   * is written and the in-memory location gets the new object.
   */
  public UM_Object setRepositoryLocationURL(UM_RepositoryLocationHTTP repositoryLocation, UM_Value newURL) throws UM_Exception {
	    m_Logger.trace();
	    UM_Object    newURLObject = null;
	    UM_GUID    urlId = null;    
	    Connection con = null;
	    try {
	      con = getConnectionUM();
	      if(newURL != null) {
	        urlId = setProperty(con,m_User.m_Id,repositoryLocation.getId(),UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_HTTP_URL, newURL);
	        newURLObject = new UM_Object(this,m_User.m_Id,repositoryLocation.getId(),urlId,UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_HTTP_URL,newURL,false);
	        repositoryLocation.m_URL = newURLObject;
	      } else {
	        this.deleteObjects(repositoryLocation,UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_HTTP_URL);
	      }
	      con.commit();
	      return newURLObject;
	    } catch (Exception e){
	      throw ExceptionHandler(e);
	    } finally {
	      putConnectionUM(con);
	    } 
	  }
  public UM_Object setRepositoryLocationSchema(UM_RepositoryLocationDB repository, UM_Value newSchema) throws UM_Exception {
	    m_Logger.trace();
	    UM_Object    newSchemaObject = null;
	    UM_GUID    schemaId = null;    
	    Connection con = null;
	    try {
	      con = getConnectionUM();
	      if(newSchema != null) {
	        schemaId = setProperty(con,m_User.m_Id,repository.getId(),UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_DB_SCHEMA,newSchema);
	        newSchemaObject = new UM_Object(this,m_User.m_Id,repository.getId(),schemaId,UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_DB_SCHEMA,newSchema,false);
	        repository.m_Schema = newSchemaObject;
	      } else {
	        this.deleteObjects(repository,UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_DB_SCHEMA);
	      }
	      con.commit();
	      return newSchemaObject;
	    } catch (Exception e){
	      throw ExceptionHandler(e);
	    } finally {
	      putConnectionUM(con);
	    } 
	  } 
  /**
   * The old database link is removed first, so the location keeps at most one database link. A
   * null database only unlinks.
   */
  public UM_DatabaseMaxDB setRepositoryLocationDatabase(UM_RepositoryLocationDB repositoryLocation, UM_DatabaseMaxDB newDatabase) throws UM_Exception {
	    m_Logger.trace();
	    Connection con = null;
	    try {
	      con = getConnectionUM();
	      if(repositoryLocation.m_Database != null) {
	        deleteChildLink(con,repositoryLocation.m_Id,repositoryLocation.m_Database.m_Id);
	      }
	      if(newDatabase!= null) {
	        addChildLink(con,m_User.m_Id,repositoryLocation,newDatabase);
	        repositoryLocation.m_Database = newDatabase;
	      }
	      con.commit();
	      return newDatabase;      
	    } catch (Exception e){
	      throw ExceptionHandler(e);
	    } finally {
	      putConnectionUM(con);
	    } 
	  } 
  /**
   * The old key link is removed first, so the location keeps at most one connection-key link. A
   * null key only unlinks.
   */
  public UM_ConnectionKey setRepositoryLocationConnectionKey(UM_RepositoryLocationDB repositoryLocation, UM_ConnectionKey newConnectionKey) throws UM_Exception {
	    m_Logger.trace();
	    Connection con = null;
	    try {
	      con = getConnectionUM();
	      if(repositoryLocation.m_ConnectionKey != null) {
	        deleteChildLink(con,repositoryLocation.m_Id,repositoryLocation.m_ConnectionKey.m_Id);
	      }
	      if(newConnectionKey != null) {
	        addChildLink(con,m_User.m_Id,repositoryLocation,newConnectionKey);
	        repositoryLocation.m_ConnectionKey = newConnectionKey;
	      }
	      con.commit();
	      return newConnectionKey;
	    } catch (Exception e){
	      throw ExceptionHandler(e);
	    } finally {
	      putConnectionUM(con);
	    } 
	  }
  public UM_Server setRepositoryLocationServer(UM_RepositoryLocationDB repository, UM_Server newServer) throws UM_Exception {
	    m_Logger.trace();
	    Connection con = null;
	    try {
	      con = getConnectionUM();
	      if(newServer != null) {
	        deleteChildLink(con, repository.m_Id, repository.m_Server.m_Id);
	        addChildLink(con,m_User.m_Id,repository,newServer);
	        repository.m_Server = newServer;
	      } else {
	        deleteChildLink(con, repository.m_Id, repository.m_Server.m_Id);
	      }
	      con.commit();
	      return newServer;
	    } catch (Exception e){
	      throw ExceptionHandler(e);
	    } finally {
	      putConnectionUM(con);
	    } 
	  } 
  public UM_Server getRepositoryLocationServer(UM_RepositoryLocationDB repository) throws UM_Exception {
	    m_Logger.trace();
	    Connection con = null;
	    try {
	      con = getConnectionUM();
	      // Only the first child of this type is returned, or null when there is none.
	      ResultSet rs = getFirstChild(con,repository.getId(),UM_ObjectType.TYPE_ID_UM_SERVER,null);
	      UM_Server server = (UM_Server) getNextChild(con, rs);
	      // The commit ends the read transaction before putConnectionUM gets the connection back.
	      con.commit();
	      return server;
	    } catch (Exception e){
	      throw ExceptionHandler(e);
	    } finally {
	      putConnectionUM(con);
	    } 
	  } 
  public UM_DatabaseMaxDB getRepositoryLocationDatabase(UM_RepositoryLocationDB repository) throws UM_Exception {
	    m_Logger.trace();
	    Connection con = null;
	    try {
	      con = getConnectionUM();
	      ResultSet rs = getFirstChild(con,repository.getId(),UM_ObjectType.TYPE_ID_UM_DATABASE_MAXDB,null);
	      UM_DatabaseMaxDB database = (UM_DatabaseMaxDB) getNextChild(con, rs);
	      con.commit();
	      return database;
	    } catch (Exception e){
	      throw ExceptionHandler(e);
	    } finally {
	      putConnectionUM(con);
	    } 
	  } 
  public UM_ConnectionKey getRepositoryLocationConnectionKey(UM_RepositoryLocationDB repository) throws UM_Exception {
	    m_Logger.trace();
	    Connection con = null;
	    try {
	      con = getConnectionUM();
	      ResultSet rs = getFirstChild(con,repository.getId(),UM_ObjectType.TYPE_ID_UM_CONNECTION_KEY,null);
	      UM_ConnectionKey connectionKey = (UM_ConnectionKey) getNextChild(con, rs);
	      con.commit();
	      return connectionKey;
	    } catch (Exception e){
	      throw ExceptionHandler(e);
	    } finally {
	      putConnectionUM(con);
	    } 
	  } 
  public UM_Object getRepositoryLocationSchema(UM_RepositoryLocationDB repository) throws UM_Exception {
	    m_Logger.trace();
	    Connection con = null;
	    try {
	      con = getConnectionUM();
	      ResultSet rs = getFirstChild(con,repository.getId(),UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_DB_SCHEMA,null);
	      UM_Object schema = getNextChild(con, rs);
	      con.commit();
	      return schema;
	    } catch (Exception e){
	      throw ExceptionHandler(e);
	    } finally {
	      putConnectionUM(con);
	    } 
	  } 
  public UM_Object getRepositoryLocationURL(UM_RepositoryLocationHTTP repository) throws UM_Exception {
	    m_Logger.trace();
	    Connection con = null;
	    try {
	      con = getConnectionUM();
	      ResultSet rs = getFirstChild(con,repository.getId(),UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_HTTP_URL,null);
	      UM_Object url = getNextChild(con, rs);
	      con.commit();
	      return url;
	    } catch (Exception e){
	      throw ExceptionHandler(e);
	    } finally {
	      putConnectionUM(con);
	    } 
	  } 
  public void updateValue(UM_Object object, UM_Value newValue) throws UM_Exception{
	    m_Logger.trace();
	    Connection con = null;
	    try {
	      con = getConnectionUM();
	      updateValue(con,object.getParentId(),object.getId(),newValue);
	      con.commit();
	    } catch (Exception e){
	      throw ExceptionHandler(e);
	    } finally {
	      putConnectionUM(con);
	    } 
	  } 
  public void updateRoleName(UM_Role role, 
          UM_Value newName, UM_Value newDescription) throws UM_Exception {
		  m_Logger.trace();
		  Connection con = null;
		  try {
		    con = getConnectionUM();
		    updateRoleName(con,role.m_RoleId,newName,newDescription);
		    con.commit();    
		  } catch (Exception e){
		    throw ExceptionHandler(e);
		  } finally {
		    putConnectionUM(con);
		  } 
	  }  
  public void updatePermissionNameAndDescription(UM_Permission permission, 
          UM_Value newName, UM_Value newDescription) throws UM_Exception {
		  m_Logger.trace();
		  Connection con = null;
		  try {
		    con = getConnectionUM();
		    updatePermissionNameAndDescription(con,permission.m_PermissionId,newName,newDescription);
		    con.commit();    
		  } catch (Exception e){
		    throw ExceptionHandler(e);
		  } finally {
		    putConnectionUM(con);
		  } 
	  }  
  public void updateObjectTypeNameAndDescription(UM_ObjectType objectType, 
          UM_Value newName, UM_Value newDescription) throws UM_Exception {
		  m_Logger.trace();
		  Connection con = null;
		  try {
		    con = getConnectionUM();
		    updateObjectTypeNameAndDescription(con,objectType.m_Id,newName,newDescription);
		    con.commit();    
		  } catch (Exception e){
		    throw ExceptionHandler(e);
		  } finally {
		    putConnectionUM(con);
		  } 
	  }  
  private void updateValue(Connection con, UM_GUID parentId, UM_GUID objectId,UM_Value newValue) throws UM_Exception {
	    m_Logger.trace();
	    try {
	      PreparedStatement stmt = null;
	      // This exception is thrown inside the try, so it reaches the caller through
	      // ExceptionHandler(42, ...).
	      if(objectId == null)
	        throw new UM_Exception(39);
	      stmt = con.prepareStatement("update SYSUM.Objects " +
	        "  (val) values (?) where " +
	        "  pid = ? and id = ?");
	      // A null value fails in toString and is reported as error 42.
	      stmt.setString(1,newValue.toString());
	      stmt.setBytes(2, parentId.getBytes());
	      stmt.setBytes(3, objectId.getBytes());
	      stmt.execute();
	    } catch (Exception e){
	      throw ExceptionHandler(42,e);
	    } 	                            
	  }
  private void updateRoleName(Connection con, UM_GUID roleId, UM_Value newName, UM_Value newDescription) throws UM_Exception {
	    m_Logger.trace();
	    try {
	      PreparedStatement stmt = null;
	      if(roleId == null)
	        throw new UM_Exception(68);
	      stmt = con.prepareStatement("update SYSUM.Role " +
	        "  (name, description) values (?, ?) where " +
	        "  roleId = ?");
	      // A null name or description fails in toString and is reported as error 70.
	      stmt.setString(1,newName.toString());
	      stmt.setString(2,newDescription.toString());
	      stmt.setBytes(3, roleId.getBytes());
	      stmt.execute();
	    } catch (SQLException eSQL) {
	    	// SQL error 250: the role name is already in use
	    	if(eSQL.getErrorCode() == 250)
	    		throw ExceptionHandler(46,eSQL);
	    	else
	    		throw ExceptionHandler(70,eSQL);
	    } catch (Exception e){
	      throw ExceptionHandler(70,e);
	    } 	                            
	  }
  private void updatePermissionNameAndDescription(Connection con, UM_GUID permissionId, UM_Value newName, UM_Value newDescription) throws UM_Exception {
	    m_Logger.trace();
	    try {
	      PreparedStatement stmt = null;
	      if(permissionId == null)
	        throw new UM_Exception(69);
	      stmt = con.prepareStatement("update SYSUM.Permission " +
	        "  (name, description) values (?, ?) where " +
	        "  permissionId = ?");
	      // A null name or description fails in toString and is reported as error 71.
	      stmt.setString(1,newName.toString());
	      stmt.setString(2,newDescription.toString());
	      stmt.setBytes(3, permissionId.getBytes());
	      stmt.execute();
	    } catch (Exception e){
	      throw ExceptionHandler(71,e);
	    } 	                            
	  }
  private void updateObjectTypeNameAndDescription(Connection con, UM_GUID objectTypeId, UM_Value newName, UM_Value newDescription) throws UM_Exception {
	    m_Logger.trace();
	    try {
	      PreparedStatement stmt = null;
	      if(objectTypeId == null)
	        throw new UM_Exception(72);
	      stmt = con.prepareStatement("update SYSUM.ObjectType " +
	        "  (name, description) values (?, ?) where " +
	        "  id = ?");
	      // A null name or description fails in toString and is reported as error 73.
	      stmt.setString(1,newName.toString());
	      stmt.setString(2,newDescription.toString());
	      stmt.setBytes(3, objectTypeId.getBytes());
	      stmt.execute();
	    } catch (Exception e){
	      throw ExceptionHandler(73,e);
	    } 	                            
	  }  
  /**
   * Each call advances the result set by one row and returns null when rs is null or no rows are
   * left. Columns must be owner, parent, id, type, value, isLink, integrity.
   */
  private UM_Object getNextChild(Connection con, ResultSet rs) throws UM_Exception {
	    m_Logger.trace();
	    try {
	      if(rs == null)
	        return null;
	      if(!rs.next())
	        return null;
	      // The type is read before anything else because createObject needs it to build the
	      // matching object class.
	      UM_GUID typeId = new UM_GUID(rs.getBytes(4));
	      UM_Object newObject = createObject(con,typeId);
	      newObject.m_OwnerId.setBytes(rs.getBytes(1));
	      newObject.m_ParentId.setBytes(rs.getBytes(2));
	      newObject.m_Id.setBytes(rs.getBytes(3));
	      newObject.m_TypeId.setBytes(rs.getBytes(4));
	      newObject.m_Value = new UM_Value(rs.getString(5));
	      newObject.m_IsLink = rs.getBoolean(6);
	      newObject.m_IntegrityType = rs.getInt(7);
	      
	      if(m_Logger.isDebug()) {
	        String debugStr =  "Object owner id  : " + UM_Utils.toString(newObject.m_OwnerId)+"\n" +
	                                      "Object parent id : " + UM_Utils.toString(newObject.m_ParentId)+ "\n" +
	                                      "Object id        : " + UM_Utils.toString(newObject.m_Id)+ "\n" +
	                                      "Object type id   : " + UM_Utils.toString(newObject.m_TypeId)+ "\n"  +
	                                      "Object value     : " + UM_Utils.toString(newObject.m_Value)+ "\n" +
	                                      "Object is link   : " + newObject.m_IsLink+ "\n" +
	                                      "Object integrity : " + newObject.m_IntegrityType;
	                                      
	        m_Logger.debug("Fetched object...",debugStr);                                      
	      }
	      return newObject;
	    } catch (Exception e){
	      throw ExceptionHandler(22, e);
	    } 
	  }
  private int deleteChilds(Connection con, UM_GUID parentId, UM_GUID typeId, UM_ValueFilter filter, LinkedList excludeObjectList) throws UM_Exception
  {
	  m_Logger.trace();
	  try {
	    int                deletedCount=0;        
	    // The same GUID instance is refilled for every row; deleteObject uses it only during its
	    // own call.
	    ResultSet     rs = getChildsToDelete(con,parentId,typeId,filter,excludeObjectList);
	    UM_GUID     idToDelete = new UM_GUID();
	    boolean        isLink = false;
	    int          integrity = UM_Object.REFERENTIAL_INTEGRATIY_TYPE_NONE;

	    while(rs.next())
	    {
	      idToDelete.setBytes(rs.getBytes(1));	                          
	      isLink   = rs.getBoolean(2);
	      integrity= rs.getInt    (3);
	                    
	      deleteObject(con,parentId,idToDelete,isLink,integrity);
	      deletedCount++;
	    }
	    return deletedCount;
	  } catch (Exception e){
	    throw ExceptionHandler(25, e);
	  }
  }
  private void deleteObject(Connection con,UM_GUID    parentId,UM_GUID objectId,boolean isLink,int integrity) throws UM_Exception,SQLException 
  {
	  m_Logger.trace();

	  // A link only loses its row under this parent. A non-link with integrity NONE is deleted
	  // everywhere. A non-link with any other integrity type than DELETE_ON_CASCADE is left in
	  // place.
	  if(!isLink && ( integrity==UM_Object.REFERENTIAL_INTEGRATIY_TYPE_NONE ) )
	     delete3(con,objectId);
	  else if(isLink)
	     deleteLink(con,parentId,objectId);
	  else if(integrity==UM_Object.REFERENTIAL_INTEGRATIY_TYPE_DELETE_ON_CASCADE )
	  {
	     PreparedStatement sql=null;
	        
	     // On cascade the row under this parent goes first, then the object and the parent itself
	     // are deleted with all their dependants.
	     sql = con.prepareStatement("delete SYSUM.Objects where pid = ? and id = ?");
	     sql.setBytes(1,parentId.getBytes());
	     sql.setBytes(2,objectId.getBytes());
	     sql.execute();
	     delete3(con,objectId);delete3(con,parentId);
	  }
  }
  private int deleteLinks(Connection con, UM_GUID parentId, UM_GUID typeId, UM_ValueFilter filter, LinkedList excludeObjectList) throws UM_Exception
  {
	  m_Logger.trace();
	  try {
	    PreparedStatement sqlExec    = null;
	    String            stmt       = "delete SYSUM.Objects where " +
	                                   "  isLink = true and " +
	                                   "  pid = x'" + parentId.toString() +"'";                           
	    // With no type, filter or exclude list, every link under the parent is deleted. Otherwise
	    // the subquery narrows the ids to the ones matching all given conditions.
	    if(typeId != null || filter != null || excludeObjectList != null){
	      stmt += "  and id in ( " +
	              "select id " +
	              "from SYSUM.Objects " +
	              "where " +
	              "  isLink = true and " +
	              "  pid = x'" + parentId.toString() +"'";
	      if(typeId != null) 
	        stmt += " and typeId = x'" +typeId.toString() + "'";      
	      if(filter != null){
	        // quotes in the filter value are doubled so it stays one string literal
	        if(filter.isCaseSensitive()) {
	          stmt += " and val like '" + filter.toString().replace("'", "''") + "'";
	        } else {
	          stmt +=" and UPPER(val) like UPPER('" + filter.toString().replace("'", "''") + "')";  
	        }
	      }
	      // List with object ids which are not to be deleted
	      if(excludeObjectList != null) {
	        ListIterator iter = excludeObjectList.listIterator();
	            // An empty exclude list adds no clause, so it behaves like no list at all.
	            // Example: ids A and B give "and id not in (x'A' ,x'B')".
	            if (iter.hasNext()) {
	              stmt += " and id not in (x'" + iter.next().toString() + "'";
	              while (iter.hasNext()) {
	                stmt += " ,x'" + iter.next().toString() + "'";
	              }
	              stmt += ")";
	            }
	          }
	        stmt += ")";
	      }      
	      sqlExec = con.prepareStatement(stmt);
	      sqlExec.execute();
	      // Number of link rows removed; non-link children under the same parent are never touched
	      // here.
	      return sqlExec.getUpdateCount();
	    } catch (Exception e){
	      throw ExceptionHandler(4, e);
	    } 
	  }
  /**
   * Returns an open result set with columns id, isLink, integrityType, in that order, as
   * deleteChilds reads them.
   */
  private ResultSet getChildsToDelete(Connection con, UM_GUID parentId, UM_GUID typeId, UM_ValueFilter filter,LinkedList excludeObjectList) throws UM_Exception {
	  m_Logger.trace();
	  try {
	    PreparedStatement     select = null;
	    String       stmt = "select id, isLink, integrityType "+
	                        "from SYSUM.Objects " +
	                        "where " +
	                        "  pid = x'" + parentId.toString() + "'";
	                                       
	      if(typeId != null) 
	        stmt += " and typeId = x'" +typeId.toString() + "'";
	      if(filter != null)
	        // quotes in the filter value are doubled so it stays one string literal
	        if(filter.isCaseSensitive()) {
	          stmt += " and val like '" + filter.toString().replace("'", "''") + "'";
	        } else {
	          stmt +=" and UPPER(val) like UPPER('" + filter.toString().replace("'", "''") + "')";  
	        }
	      // List with object ids which are not to be deleted
	      if(excludeObjectList != null) {
	        ListIterator iter = excludeObjectList.listIterator();
	        
	            if (iter.hasNext()) {
	              stmt += " and id not in (x'" + iter.next().toString() + "'";
	              while (iter.hasNext()) {
	                stmt += " ,x'" + iter.next().toString() + "'";
	              }
	              stmt += ")";
	            }
	          }
	      select = con.prepareStatement(stmt);
	      return select.executeQuery();
	    } catch (Exception e){
	      throw ExceptionHandler(4, e);
	    } 	      
	  }                   
  private long parentsCount(Connection con, UM_GUID objectId) throws Exception {
	  m_Logger.trace();
	  PreparedStatement    sql=null;
	  ResultSet            rs =null;
	  
	  // The rowno limit stops counting after two rows, so the result is only 0, 1 or 2: enough to
	  // tell one parent from several.
	  sql=con.prepareStatement("select count(*) from SYSUM.Objects "+
	                             "where id = ? and rowno <=2");
	  sql.setBytes(1,objectId.getBytes());
	  rs=sql.executeQuery();
	  rs.next();
	  return rs.getLong(1);
  }                
  private void deleteLink (Connection con, UM_GUID parentId, UM_GUID idToDelete) throws UM_Exception
  {                
	  m_Logger.trace();
	  try {
	  PreparedStatement sql=null;
	  
	  sql = con.prepareStatement("delete SYSUM.Objects where   pid = ? and id = ?");
	  sql.setBytes(1,parentId.getBytes());
	  sql.setBytes(2,idToDelete.getBytes());
	  sql.execute();
	  } catch (Exception e){
	    throw ExceptionHandler(44, e);
	  }  
	}
  private void delete3(Connection con, UM_GUID idToDelete) throws UM_Exception{
	  m_Logger.trace();
	  try {
	    UM_GUID  nextIdToDelete = new UM_GUID();
	    ResultSet           rs  =null;
	    PreparedStatement  sql  =null;
	    // For every row holding this id with integrity type 1, the row linking this id to that
	    // row's pid is removed, and that pid is then deleted recursively before this object's own
	    // rows.
	    PreparedStatement  select = con.prepareStatement("select pid from SYSUM.Objects where   id = ? and   integrityType = 1");
	    select.setBytes(1,idToDelete.getBytes());
	    rs=select.executeQuery();
	    
	    
	    while(rs.next()) {
	      nextIdToDelete.setBytes(rs.getBytes(1));
	            
	      sql = con.prepareStatement("delete SYSUM.Objects where pid = ? and id = ?");
	      sql.setBytes(1,idToDelete.getBytes());
	      sql.setBytes(2,nextIdToDelete.getBytes());
	      sql.execute();
	      delete3(con, nextIdToDelete);
	    }
	    // With no type, filter or exclude list, every child of this object is removed, each
	    // through deleteObject, so links and cascading children follow their own rules.
	    deleteChilds(con, idToDelete, null, null, null);
	
	    // Rows are removed by id first, then every row that still names this object as parent, so
	    // nothing is left pointing at it.
	    sql = con.prepareStatement("delete SYSUM.Objects where id = ?");
	    sql.setBytes(1,idToDelete.getBytes());
	    sql.execute();
	
	    sql = con.prepareStatement("delete SYSUM.Objects where pid = ?");
	    sql.setBytes(1,idToDelete.getBytes());
	    sql.execute();
	  } catch (Exception e) {
	    throw ExceptionHandler(44, e);
	  } 
  }
  private boolean existsZombies(Connection con)  throws UM_Exception
  {
	  m_Logger.trace();
	  try {
	    // True as soon as one row has a pid that matches no id in the table.
	    PreparedStatement select = con.prepareStatement("select distinct id from SYSUM.Objects t2 where t2.pid not in (select id from SYSUM.Objects)");
	    ResultSet rs = select.executeQuery();
	    if(!rs.next())
	        return false;
	    else
	        return true;
	  }catch (Exception e){
	    throw ExceptionHandler(45, e);
	  } 
  }
  /**
   * Shorthand for the three-argument lookup with false as its last argument.
   */
  UM_GUID getObjectTypeId(Connection con, String objectTypeName) throws UM_Exception
  {
	  return getObjectTypeId(con, objectTypeName, false);
  }	
}
