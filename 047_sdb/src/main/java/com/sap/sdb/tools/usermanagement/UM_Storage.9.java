/*
 * Reads and writes rows of a parent/child object table, plus role, permission and object-type
 * rows, over pooled JDBC connections. Each package-level method takes a connection from
 * getConnectionUM, calls a private helper that works on that connection, commits, and in a finally
 * block hands the connection to putConnectionUM, which rolls back uncommitted work before pooling
 * it. Every failure goes through ExceptionHandler, which keeps an existing UM_Exception and
 * otherwise wraps it in a new one with a per-operation code. Object-type ids are cached in one
 * static map shared by all instances. Deletes recurse through deleteObject, delete3 and
 * deleteChilds to remove dependent rows.
 */
package com.sap.sdb.tools.usermanagement;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.ListIterator;

// Database access for the user management repository: connection pooling,
// reading and writing objects, roles, permissions and object types, and
// converting failures into UM_Exception.

class UM_Storage {

  /**
   * Cache from object-type name to id, shared by every instance; getObjectTypeId reads and writes
   * it only while synchronized on the map itself.
   */
  private static HashMap m_ObjectTypeIds = new HashMap();
  /**
   * Idle connections: getConnectionUM takes from the front and putConnectionUM appends at the
   * back, so the longest-idle connection is reused first.
   */
  private LinkedList m_FreeConnectionList;
  /**
   * Connections currently handed out; putConnectionUM pools a connection only if it removes it
   * from here, so a connection released twice is pooled once.
   */
  private LinkedList m_UsedConnectionList;
  /**
   * Node and database name form the host and path of the JDBC URL in getConnectionUM; user and
   * password go to DriverManager.
   */
  private String m_UMNode;
  private String m_UMDatabase;
  private String m_UMUser;
  private String m_UMPassword;
  /**
   * Added to the URL as a trace option only when its length is greater than zero.
   */
  private String m_UMSQLTraceFile;
  private final String m_LogJDBC = "";

  /**
   * Returns the first child of the repository row whose type is UM_DATABASE, or null when no
   * result set or no row comes back. If the object built for that type is not a UM_Database, the
   * ClassCastException is wrapped by ExceptionHandler like any other failure.
   */
  UM_Database getRepositoryLocationDatabase(UM_RepositoryLocationDB repository)
  throws UM_Exception {
    UM_Log.getLogger().trace();
    Connection con = null;
    try {
      con = getConnectionUM();
      ResultSet rs = getFirstChild(
          con, 
          repository.getId(),
          UM_Usermanagement.getObjectTypeId("UM_DATABASE"),
          (UM_ValueFilter)null);
      // Only the first matching child is read; any further rows are ignored.
      UM_Database database = (UM_Database)getNextChild(rs);
      if (rs != null) {
        // Closing the statement also closes its result set, which would otherwise keep the
        // statement open on a connection that is about to be reused.
        rs.getStatement().close();
      }
      // Ends the read transaction so that the rollback in putConnectionUM finds nothing pending.
      con.commit();
      return database;
    } catch (Exception e) {
      // ExceptionHandler returns the exception rather than throwing it, so this throw keeps the
      // compiler's flow analysis satisfied; without a code argument the wrap uses code 4.
      throw ExceptionHandler(e);
    } finally {
      // Also runs when getConnectionUM itself failed; con is then null and putConnectionUM ignores
      // it.
      putConnectionUM(con);
    }
  }

  /**
   * Same lookup as getRepositoryLocationDatabase, for the child of type
   * UM_REPOSITORY_LOCATION_DB_SCHEMA, returned without a cast.
   */
  UM_Object getRepositoryLocationSchema(UM_RepositoryLocationDB repository)
  throws UM_Exception {
    UM_Log.getLogger().trace();
    Connection con = null;
    try {
      con = getConnectionUM();
      ResultSet rs = getFirstChild(
          con, 
          repository.getId(),
          UM_Usermanagement.getObjectTypeId("UM_REPOSITORY_LOCATION_DB_SCHEMA"),
          (UM_ValueFilter)null);
      UM_Object schema = getNextChild(rs);
      if (rs != null) {
        rs.getStatement().close();
      }
      con.commit();
      return schema;
    } catch (Exception e) {
      throw ExceptionHandler(e);
    } finally {
      putConnectionUM(con);
    }
  }

  /**
   * Same lookup pattern, for the child of type UM_REPOSITORY_LOCATION_HTTP_URL of an HTTP
   * repository location.
   */
  UM_Object getRepositoryLocationURL(UM_RepositoryLocationHTTP repository)
  throws UM_Exception {
    UM_Log.getLogger().trace();
    Connection con = null;
    try {
      con = getConnectionUM();
      ResultSet rs = getFirstChild(
          con, 
          repository.getId(),
          UM_Usermanagement.getObjectTypeId("UM_REPOSITORY_LOCATION_HTTP_URL"),
          (UM_ValueFilter)null);
      UM_Object url = getNextChild(rs);
      if (rs != null) {
        rs.getStatement().close();
      }
      con.commit();
      return url;
    } catch (Exception e) {
      throw ExceptionHandler(e);
    } finally {
      putConnectionUM(con);
    }
  }

  /**
   * Overwrites the value of the row keyed by the object's parent id and own id, in its own
   * committed transaction.
   */
  void updateValue(UM_Object object, UM_Value newValue) throws UM_Exception {
    UM_Log.getLogger().trace();
    Connection con = null;
    try {
      con = getConnectionUM();
      updateValue(con, object.getParentId(), object.getId(), newValue);
      con.commit();
    } catch (Exception e) {
      throw ExceptionHandler(e);
    } finally {
      putConnectionUM(con);
    }
  }

  /**
   * Renames a role and sets its description in one committed transaction; on failure the finally
   * block releases the connection and its rollback discards the partial update.
   */
  void updateRoleName(UM_Role role, UM_Value newName, UM_Value newDescription)
  throws UM_Exception {
    UM_Log.getLogger().trace();
    Connection con = null;
    try {
      con = getConnectionUM();
      updateRoleName(con, role.m_RoleId, newName, newDescription);
      con.commit();
    } catch (Exception e) {
      throw ExceptionHandler(e);
    } finally {
      putConnectionUM(con);
    }
  }

  /**
   * Same commit-or-rollback pattern as updateRoleName, for a permission row.
   */
  void updatePermissionNameAndDescription(
      UM_Permission permission,
      UM_Value newName,
      UM_Value newDescription) throws UM_Exception {
    UM_Log.getLogger().trace();
    Connection con = null;
    try {
      con = getConnectionUM();
      updatePermissionNameAndDescription(
          con,
          permission.m_PermissionId,
          newName,
          newDescription);
      con.commit();
    } catch (Exception e) {
      throw ExceptionHandler(e);
    } finally {
      putConnectionUM(con);
    }
  }

  /**
   * Same commit-or-rollback pattern, for an object-type row identified by its id.
   */
  void updateObjectTypeNameAndDescription(
      UM_ObjectType objectType,
      UM_Value newName,
      UM_Value newDescription) throws UM_Exception {
    UM_Log.getLogger().trace();
    Connection con = null;
    try {
      con = getConnectionUM();
      updateObjectTypeNameAndDescription(
          con,
          objectType.m_Id,
          newName,
          newDescription);
      con.commit();
    } catch (Exception e) {
      throw ExceptionHandler(e);
    } finally {
      putConnectionUM(con);
    }
  }

  /**
   * Updates the value of the row with the given parent and object id. A null object id throws code
   * 39; because it is already a UM_Exception, ExceptionHandler passes it through, so the caller
   * sees 39 and not 42.
   */
  private void updateValue(
      Connection con, 
      UM_GUID parentId, 
      UM_GUID objectId,
      UM_Value newValue) 
  throws UM_Exception {
    UM_Log.getLogger().trace();
    try {
      PreparedStatement stmt = null;
      if (objectId == null) {
        throw new UM_Exception(39);
      }
      stmt = 
        con.prepareStatement(    
            "update um_objects   (val) values (?) where   pid = ? and id = ?");
      // The value is bound as text through toString, so a null newValue fails here and is reported
      // as code 42.
      stmt.setString(1, newValue.toString());
      stmt.setBytes(2, parentId.getBytes());
      stmt.setBytes(3, objectId.getBytes());
      // The affected row count is not checked: a parent/id pair that matches nothing updates zero
      // rows without error.
      stmt.execute();
    } catch (Exception e) {
      throw ExceptionHandler(e, 42);
    }
  }

  /**
   * A null role id throws code 68; SQL failures map to 46 or 70 by their vendor error code, and
   * any other failure maps to 70.
   */
  private void updateRoleName(
      Connection con, 
      UM_GUID roleId, 
      UM_Value newName, 
      UM_Value newDescription) 
  throws UM_Exception {
    UM_Log.getLogger().trace();
    try {
      PreparedStatement stmt = null;
      if (roleId == null) {
        throw new UM_Exception(68);
      }
      stmt = 
        con.prepareStatement(    
            "update um_role   (name, description) values (?, ?) where   role_id = ?");
      stmt.setString(1, newName.toString());
      stmt.setString(2, newDescription.toString());
      stmt.setBytes(3, roleId.getBytes());
      stmt.execute();
    } catch (SQLException eSQL) {
      // Only vendor error code 250 gets its own UM code (46); every other SQLException is reported
      // as 70.
      if (eSQL.getErrorCode() == 250) {
        throw ExceptionHandler(eSQL, 46);
      } else {
        throw ExceptionHandler(eSQL, 70);
      }
    } catch (Exception e) {
      throw ExceptionHandler(e, 70);
    }
  }

  /**
   * A null permission id throws code 69; any other failure, including a null name or description,
   * is reported as 71.
   */
  private void updatePermissionNameAndDescription(
      Connection con, 
      UM_GUID permissionId, 
      UM_Value newName, 
      UM_Value newDescription) 
  throws UM_Exception {
    UM_Log.getLogger().trace();
    try {
      PreparedStatement stmt = null;
      if (permissionId == null) {
        throw new UM_Exception(69);
      }
      stmt = 
        con.prepareStatement(    
            "update um_permission   (name, description) values (?, ?) where   permission_id = ?");
      stmt.setString(1, newName.toString());
      stmt.setString(2, newDescription.toString());
      stmt.setBytes(3, permissionId.getBytes());
      stmt.execute();
    } catch (Exception e) {
      throw ExceptionHandler(e, 71);
    }
  }

  /**
   * A null type id throws code 72; other failures are reported as 73.
   */
  private void updateObjectTypeNameAndDescription(
      Connection con, 
      UM_GUID objectTypeId, 
      UM_Value newName, 
      UM_Value newDescription) 
  throws UM_Exception {
    UM_Log.getLogger().trace();
    try {
      PreparedStatement stmt = null;
      if (objectTypeId == null) {
        throw new UM_Exception(72);
      }
      stmt = 
        con.prepareStatement(    
            "update um_object_types   (name, description) values (?, ?) where   id = ?");
      stmt.setString(1, newName.toString());
      stmt.setString(2, newDescription.toString());
      stmt.setBytes(3, objectTypeId.getBytes());
      stmt.execute();
    } catch (Exception e) {
      throw ExceptionHandler(e, 73);
    }
  }

  /**
   * Advances the cursor one row and builds the object for it, returning null for a null result set
   * or an exhausted cursor, so callers can read until null. Columns must come in this order: owner
   * id, parent id, id, type id, value, link flag, integrity type.
   */
  private UM_Object getNextChild(ResultSet rs) throws UM_Exception {
    UM_Log.getLogger().trace();
    try {
      if (rs == null) {
        return null;
      }
      if (!rs.next()) {
        return null;
      }
      // The type id is read before the other columns because createObject needs it to choose what
      // to build.
      UM_GUID typeId = new UM_GUID(rs.getBytes(4));
      UM_Object newObject = createObject(typeId);

      // The id fields are filled through setBytes on the objects that createObject set up, rather
      // than being replaced.
      newObject.m_OwnerId.setBytes(rs.getBytes(1));
      newObject.m_ParentId.setBytes(rs.getBytes(2));
      newObject.m_Id.setBytes(rs.getBytes(3));
      newObject.m_TypeId.setBytes(rs.getBytes(4));
      newObject.m_Value = new UM_Value(rs.getString(5));
      newObject.m_IsLink = rs.getBoolean(6);
      newObject.m_IntegrityType = rs.getInt(7);

      // Debug output goes straight to standard output, not to the logger.
      if (UM_Usermanagement.debug()) { 
        System.out.println ("Added object...");
        System.out.println ("Object owner id  : "+UM_Utils.toString(newObject.m_OwnerId));
        System.out.println ("Object parent id : "+UM_Utils.toString(newObject.m_ParentId));
        System.out.println ("Object id        : "+UM_Utils.toString(newObject.m_Id));
        System.out.println ("Object type id   : "+UM_Utils.toString(newObject.m_TypeId));
        System.out.println ("Object value     : "+UM_Utils.toString(newObject.m_Value));
        System.out.println ("Object is link   : "+newObject.m_IsLink);
        System.out.println ("Object integrity : "+newObject.m_IntegrityType);
      }
      return newObject;
    } catch (Exception e) {
      throw ExceptionHandler(e, 22);
    }
  }

  /**
   * Deletes each child of parentId that passes the optional type, value-pattern and exclusion
   * conditions, handing each row to deleteObject. The count is of rows visited, not rows removed:
   * with three matching children and one excluded, it returns 2 even if delete3 removes more rows
   * underneath.
   */
  private int deleteChilds(
      Connection con,
      UM_GUID parentId, 
      UM_GUID typeId, 
      UM_ValueFilter filter,
      LinkedList excludeObjectList) 
  throws UM_Exception {
    UM_Log.getLogger().trace();
    try {
      int deletedCount = 0;
      ResultSet rs = 
        getChildsToDelete(con, parentId, typeId, filter, excludeObjectList);
      // One GUID is reused for every row; setBytes overwrites it on each pass before deleteObject
      // is called.
      UM_GUID idToDelete = new UM_GUID();
      boolean isLink = false;
      int integrity = UM_Object.REFERENTIAL_INTEGRATIY_TYPE_NONE;
      // The result set stays open while deleteObject runs further statements on the same
      // connection; deleteObject can reach delete3, which calls deleteChilds again.
      while (rs.next()) {
        idToDelete.setBytes(rs.getBytes(1));
        isLink =  rs.getBoolean(2);
        integrity = rs.getInt(3);
        deleteObject(con, parentId, idToDelete, isLink, integrity);
        deletedCount++;
      }
      return deletedCount;
    } catch (Exception e) {
      throw ExceptionHandler(e, 25);
    }
  }

  /**
   * Chooses the delete by row kind. A plain row with no integrity type goes through delete3 with
   * everything under it. A link loses only its own parent/id row. A cascade row loses that row,
   * and then both the object and its parent are deleted recursively. A non-link row with any other
   * integrity value matches no branch and stays.
   */
  private void deleteObject(
      Connection con,
      UM_GUID parentId,
      UM_GUID objectId, 
      boolean isLink,
      int integrity) throws UM_Exception, SQLException {
    UM_Log.getLogger().trace();    
    if (!isLink && integrity == UM_Object.REFERENTIAL_INTEGRATIY_TYPE_NONE) {
      delete3(con, objectId);
    } else if (isLink) {
      deleteLink(con, parentId, objectId);
    } else if (integrity == UM_Object.REFERENTIAL_INTEGRATIY_TYPE_DELETE_ON_CASCADE) {
      PreparedStatement sql = con.prepareStatement("delete um_objects where pid = ? and id = ?"); 
      sql.setBytes(1, parentId.getBytes()); 
      sql.setBytes(2, objectId.getBytes());
      sql.execute();                             
      delete3(con, objectId);
      // For cascade rows, deleting the child also deletes the parent object and whatever depends
      // on it.
      delete3(con, parentId);  
    }
  }

  /**
   * Deletes link rows under parentId in one statement and returns the driver's update count. Type,
   * pattern and exclusion conditions go into an id subquery over the same link rows. Ids are
   * written into the text as hex literals via toString; only the filter is bound, as parameter 1.
   */
  private int deleteLinks(
      Connection con,
      UM_GUID parentId, 
      UM_GUID typeId, 
      UM_ValueFilter filter,
      LinkedList excludeObjectList) 
  throws UM_Exception {
    UM_Log.getLogger().trace();
    try {
      PreparedStatement sqlExec = null;
      String stmt = 
        "delete um_objects where " +
        "  is_link = true and " + 
        "  pid = x'"+parentId.toString()+"'"; 
      // With no type, filter or exclusion list, the outer condition alone removes every link row
      // of the parent.
      if (typeId != null || filter != null || excludeObjectList != null) {
        stmt += 
          "  and id in ( "+ 
          "select id " +
          "from um_objects "+
          "where " +
          "  is_link = true and " + 
          "  pid = x'"+parentId.toString()+"'";  
        if (typeId != null) {
          stmt += " and type_id = x'"+typeId.toString()+"'";
        }
        if (filter != null) {
          stmt += " and val like ?";
        }
        if (excludeObjectList != null) {
          ListIterator iter = excludeObjectList.listIterator();
          // An empty exclusion list adds no clause, the same as null; ids A and B give "and id not
          // in (x'A' ,x'B')".
          if (iter.hasNext()) {
            stmt += " and id not in (x'"+iter.next().toString()+"'";
            while (iter.hasNext()) {
              stmt += " ,x'"+iter.next().toString()+"'";
            }
            stmt += ")";
          }
        }
        // Closes the "id in (" subquery opened above.
        stmt += ")";
      }
      sqlExec = con.prepareStatement(stmt);
      if (filter != null) {
        sqlExec.setString(1, filter.toString());
      }
      sqlExec.execute();
      return sqlExec.getUpdateCount();
    } catch (Exception e) {
      throw ExceptionHandler(e, 4);
    }
  }

  /**
   * Builds the same conditions as deleteLinks without the link restriction and returns id, link
   * flag and integrity type in the column order that deleteChilds reads. The statement is left
   * open because the returned result set depends on it.
   */
  private ResultSet getChildsToDelete(
      Connection con,
      UM_GUID parentId, 
      UM_GUID typeId, 
      UM_ValueFilter filter,
      LinkedList excludeObjectList) 
  throws UM_Exception {
    UM_Log.getLogger().trace();
    try {
      PreparedStatement select = null;
      String stmt = 
        "select id, is_link, integrity_type from um_objects where " +
        "  pid = x'"+parentId.toString()+"'"; 
      if (typeId != null) {
        stmt += " and type_id = x'"+typeId.toString()+"'";
      }
      if (filter != null) {
        stmt += " and val like ?";
      }
      if (excludeObjectList != null) {
        ListIterator iter = excludeObjectList.listIterator();
        if (iter.hasNext()) {
          stmt += " and id not in (x'"+iter.next().toString()+"'";
          while (iter.hasNext()) {
            stmt += " ,x'"+iter.next().toString()+"'";
          }
          stmt += ")";
        }
      }
      select = con.prepareStatement(stmt);
      if (filter != null) {
        select.setString(1, filter.toString());
      }
      return select.executeQuery();
    } catch (Exception e) {
      throw ExceptionHandler(e, 4);
    }
  }

  /**
   * Counts rows that carry objectId as their id; the rowno condition caps the result at 2, enough
   * to tell one parent from several. count(*) always yields one row, so the unchecked next() still
   * positions on a value.
   */
  private long parentsCount(Connection con, UM_GUID objectId) throws Exception {
    UM_Log.getLogger().trace();
    PreparedStatement sql = con.prepareStatement("select count(*) from um_objects where id = ? and rowno <=2");
    sql.setBytes(1, objectId.getBytes());
    ResultSet rs = sql.executeQuery();
    rs.next();
    return rs.getLong(1);
  }

  /**
   * Removes only the single row joining parentId to idToDelete; rows where idToDelete has other
   * parents stay. Failures are reported as code 44.
   */
  private void deleteLink(Connection con, UM_GUID parentId, UM_GUID idToDelete) throws UM_Exception {
    UM_Log.getLogger().trace();
    try {
      PreparedStatement sql = 
        con.prepareStatement("delete um_objects where   pid = ? and id = ?");
      sql.setBytes(1, parentId.getBytes());
      sql.setBytes(2, idToDelete.getBytes());
      sql.execute();
    } catch(Exception e) {
      throw ExceptionHandler(e, 44);
    }
  }

  /**
   * Removes an object and what depends on it. For each row where the object is the id and
   * integrity_type is 1, it deletes the row with the object as pid and that row's pid as id, and
   * recurses on that pid. It then deletes the object's children, every row with the object as id,
   * and every row under it.
   */
  private void delete3(Connection con, UM_GUID idToDelete) throws UM_Exception {
    UM_Log.getLogger().trace();
    try {
      PreparedStatement sql = null;
      PreparedStatement select = 
        con.prepareStatement(
            "select pid from um_objects where "+
            "  id = ? and "+
            "  integrity_type = 1");
      select.setBytes(1, idToDelete.getBytes());
      ResultSet rs = select.executeQuery();
      UM_GUID nextIdToDelete = new UM_GUID();
      // Each recursive call opens its own cursor; this one stays open while the deeper deletes run
      // on the same connection.
      while (rs.next()) {
        nextIdToDelete.setBytes(rs.getBytes(1));
        sql = con.prepareStatement("delete um_objects where pid = ? and id = ?"); 
        sql.setBytes(1, idToDelete.getBytes());
        sql.setBytes(2, nextIdToDelete.getBytes());
        sql.execute();                             
        delete3(con, nextIdToDelete);         
      }
      // The delete should be cascaded as well
      deleteChilds(con, idToDelete, null, null, null);  
      // Finally delete ourself
      sql = con.prepareStatement("delete um_objects where id = ?");
      sql.setBytes(1, idToDelete.getBytes());
      sql.execute();
      // We need to delete links from the object
      // that shall be deleted as well
      sql = con.prepareStatement("delete um_objects where pid = ?");
      sql.setBytes(1, idToDelete.getBytes());
      sql.execute();
    } catch(Exception e) {
      throw ExceptionHandler(e, 44);
    }
  }

  /**
   * Returns true if any um_relations row names an id or ref_id that has no um_objects row. The id
   * column is checked first and returns on its first hit, so the ref_id query runs only when ids
   * are all present. Failures are reported as code 45.
   */
  private boolean existsZombies(Connection con) throws UM_Exception {
    UM_Log.getLogger().trace();
    try {
      PreparedStatement select = 
        con.prepareStatement(                          
            "select distinct id from um_relations "+
      "t2 where "+
      "t2.id not in (select id from um_objects)");
      ResultSet rs = select.executeQuery();
      if (rs.next()) {
        return true;
      }
      select = 
        con.prepareStatement( 
            "select distinct ref_id from um_relations "+
      "t2 where "+
      "t2.ref_id not in (select id from um_objects)");
      rs = select.executeQuery();
      return rs.next();
    } catch(Exception e) {
      throw ExceptionHandler(e, 45);
    }
  }

  /**
   * Resolves a type name to its id: first the cache, then the type table (rows with toBeDeleted
   * set are ignored), then, if addObjectType is true, by inserting a new type with a fresh GUID.
   * An unknown name with addObjectType false throws code 24 carrying the name.
   */
  private UM_GUID getObjectTypeId(
      Connection con, 
      String objectTypeName, 
      boolean addObjectType) 
  throws UM_Exception {
    UM_Log.getLogger().trace();
    PreparedStatement select = null;
    try {
      UM_GUID objectTypeId;
      // The lock covers only the map access, not the queries, so two threads missing the cache for
      // one name both reach the database, and the later put replaces the earlier entry.
      synchronized (m_ObjectTypeIds) {
        objectTypeId = (UM_GUID)m_ObjectTypeIds.get(objectTypeName);
      }
      if (objectTypeId != null) {
        return objectTypeId;
      }
      select = 
        con.prepareStatement(    
            "select id from   um_object_types where   name = ? and   toBeDeleted is null");
      select.setString(1, objectTypeName);
      ResultSet rs = select.executeQuery();
      if (rs.next()) {
        objectTypeId = new UM_GUID(rs.getBytes(1));
        rs.close();
        synchronized (m_ObjectTypeIds) {
          m_ObjectTypeIds.put(objectTypeName, objectTypeId);
        }
        return objectTypeId;
      } else if (!addObjectType) {
        UM_Exception umException = new UM_Exception(
            24, 
            objectTypeName);
        throw umException;
      }
      PreparedStatement stmt = 
        con.prepareStatement(    
            "insert into um_object_types   (id, name, description) values   (?, ?, ?)");
      // The insert is not committed here; the caller's commit covers it, but the cache already
      // holds the new id before that commit.
      objectTypeId = UM_Usermanagement.getNextGUID();
      stmt.setBytes(1, objectTypeId.getBytes());
      stmt.setString(2, objectTypeName);
      stmt.setString(3, "Created automatically");
      stmt.execute();
      synchronized (m_ObjectTypeIds) {
        m_ObjectTypeIds.put(objectTypeName, objectTypeId);
      }
      return objectTypeId;
    } catch (Exception e) {
      throw ExceptionHandler(e, 4);
    }
  }

  /**
   * Convenience overload that stores the property with integrity type NONE.
   */
  private UM_GUID setProperty(
      Connection con, 
      UM_GUID ownerId, 
      UM_GUID parentId,
      UM_GUID typeId, 
      UM_Value value)
  throws UM_Exception {
    UM_Log.getLogger().trace();
    return setProperty(
        con,
        ownerId,
        parentId,
        typeId,
        value,
        UM_Object.REFERENTIAL_INTEGRATIY_TYPE_NONE);
  }

  /**
   * Keeps at most one child of a type under a parent and returns its id. Zero rows found: inserts
   * a new row with a fresh GUID, the owner and the given integrity type. One row: updates its
   * value and returns its existing id. Two rows: throws code 7.
   */
  private UM_GUID setProperty(
      Connection con, 
      UM_GUID ownerId, 
      UM_GUID parentId,
      UM_GUID typeId, 
      UM_Value value,
      int referentialIntegrity)
  throws UM_Exception {
    UM_Log.getLogger().trace();
    try {
      PreparedStatement stmt = 
        con.prepareStatement(    
            "select id from   um_objects where   pid = ? and   type_id = ? and   rowno < 3");
      stmt.setBytes(1, parentId.getBytes());
      stmt.setBytes(2, typeId.getBytes());
      ResultSet rs = stmt.executeQuery();
      int count=0;
      UM_GUID objectId = null;
      // At most two rows are read: the rowno limit and the second next() together tell one
      // existing row from several without counting them all.
      if (rs.next()) {
        count++;
        objectId = new UM_GUID(rs.getBytes(1));
        if (rs.next()) {
          count++;
        }
      }
      stmt.close();
      if (count > 1) {
        UM_Exception umException = new UM_Exception(7);
        throw umException;
      } else if (count == 1) {
        stmt = 
          con.prepareStatement(    
              "update um_objects   (val) values (?) where   pid = ? and id = ?");
        stmt.setString(1, value.toString());
        stmt.setBytes(2, parentId.getBytes());
        stmt.setBytes(3, objectId.getBytes());
        stmt.execute();
        stmt.close();
      } else {
        objectId = UM_Usermanagement.getNextGUID();
        stmt = 
          con.prepareStatement(    
              "insert into um_objects   (owner_id, pid, id, type_id, val, integrity_type) values   (?, ?, ?, ?, ?, ?)");
        stmt.setBytes(1, ownerId.getBytes());
        stmt.setBytes(2, parentId.getBytes());
        stmt.setBytes(3, objectId.getBytes());
        stmt.setBytes(4, typeId.getBytes());
        stmt.setString(5, value.toString());
        stmt.setInt(6, referentialIntegrity);
        stmt.execute();
        stmt.close();
      }
      return objectId;
    } catch (Exception e) {
      throw ExceptionHandler(e, 32);
    }
  }

  /**
   * Wraps with the generic code 4.
   */
  private static UM_Exception ExceptionHandler(Exception e) throws UM_Exception {
    UM_Log.getLogger().trace();
    return ExceptionHandler(e, 4);
  }

  /**
   * Logs every failure with its code and message, then returns it rather than throwing, so callers
   * write throw ExceptionHandler(...). A UM_Exception is returned unchanged; anything else becomes
   * a new UM_Exception carrying only umErrorCode.
   */
  private static UM_Exception ExceptionHandler(Exception e, int umErrorCode) throws UM_Exception {
    UM_Log.getLogger().trace();
    UM_Log.getLogger().error("Storage access error: "+umErrorCode+", "+e.getMessage(), e); 
    // Exact class comparison: a subclass of UM_Exception is not passed through but replaced by a
    // new UM_Exception with umErrorCode.
    if (e.getClass() != UM_Exception.class) {
      if (UM_Usermanagement.debug()) {
        e.printStackTrace();
      }
      UM_Exception umException = new UM_Exception(umErrorCode);
      return umException;
    } else {
      return (UM_Exception)e;
    }
  }

  /**
   * Synchronized on the instance, like putConnectionUM, so both lists change under one lock.
   * Reuses a free connection if one exists and otherwise opens a new one; no limit on the number
   * of connections appears here. Autocommit is off in the URL, so callers must commit their own
   * work.
   */
  private synchronized Connection getConnectionUM() throws UM_Exception {
    UM_Log.getLogger().trace();
    Connection rc = null;
    if (m_FreeConnectionList.size() > 0) {
      rc = (Connection)m_FreeConnectionList.removeFirst();
    } else {
      try {
        // Loads the JDBC driver class so that DriverManager can resolve the URL scheme.
        Class.forName("com.sap.dbtech.jdbc.DriverSapDB"); // Load JDBC-Driver
        String databaseURL = 
          "jdbc:sapdb://"+
          m_UMNode+
          "/"+
          m_UMDatabase+
          "?timeout=0&autocommit=off"+
          m_LogJDBC;
        if (m_UMSQLTraceFile.length() > 0) {
          databaseURL+="&trace="+m_UMSQLTraceFile;
        }
        rc = DriverManager.getConnection(
            databaseURL,
            m_UMUser,
            m_UMPassword);
      } catch (Exception e) {
        // The cause is logged here; the caller only sees code 2.
        UM_Log.getLogger().error("Connect to UM failed", e); 
        UM_Exception umException = new UM_Exception(2);
        throw umException;
      }
    }
    // Every connection handed out is recorded, whether reused or new, so putConnectionUM can tell
    // it belongs to this pool.
    m_UsedConnectionList.add(rc);
    return rc;
  }

  /**
   * Rolls back uncommitted work before reuse. If the rollback fails, the connection is dropped
   * from the used list and closed instead of pooled. A null connection, as left by a failed
   * getConnectionUM, is ignored.
   */
  private synchronized void putConnectionUM(Connection connection) {
    UM_Log.getLogger().trace();
    if (connection != null) {
      try {
        connection.rollback();
      } catch (SQLException ex) {
        UM_Log.getLogger().error("Rollback failed", ex);
        m_UsedConnectionList.remove(connection);
        try {
          connection.close();
        } catch (SQLException exClose) {
        }
        return;
      }
      // Pools the connection only if it was handed out by this instance and not already released.
      if (m_UsedConnectionList.remove(connection)) {
        m_FreeConnectionList.add(connection);
      }
    }
  }
}
