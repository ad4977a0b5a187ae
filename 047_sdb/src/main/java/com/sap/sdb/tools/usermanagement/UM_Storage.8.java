/*
 * Reads and writes user-management records through JDBC: object types, child and shared objects,
 * access entries, permissions, roles, and the URL, schema, database and server of repository
 * locations. Private helpers take the caller's Connection and either return a value or return an
 * open ResultSet that the caller walks row by row, as with getFirstObjectType and
 * getNextObjectType or getFirstChild and getNextChild. The package-level repository-location
 * methods get their own connection from getConnectionUM, commit after the work and hand the
 * connection back with putConnectionUM in a finally block. Every method turns any exception into a
 * UM_Exception through ExceptionHandler, most of them with a numeric code. Shared state is the
 * static name-to-id cache and the current user in m_User.
 */
package com.sap.sdb.tools.usermanagement;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

class UM_Storage {
    /**
     * Static, so the name-to-id entries written by addObjectTypeToStorage are seen by every
     * instance of this class; it is a raw HashMap keyed by the type name string and holding
     * UM_GUID values.
     */
    private static HashMap m_ObjectTypeIds;
    /**
     * The acting user: its id is the owner passed to setProperty, addChildLink and the UM_Object
     * constructor, and it is the starting point of the relation walk in both
     * isObjectTypeUsedByUser overloads.
     */
    private UM_User m_User;

    /**
     * Inserts a new type row under a freshly generated GUID. It returns that GUID, or the id of
     * the existing row when the name is already stored, and records it in the shared name cache.
     */
    private UM_GUID addObjectTypeToStorage( Connection con,
                                            UM_Value objectTypeName,
                                            UM_Value objectTypeDescription
                                          ) throws UM_Exception {
        UM_Log.getLogger().trace();
        try {
            // The GUID is created before the insert so that one object can end up holding either
            // the new id or, after the tolerated error, the bytes of the stored row, which
            // setBytes writes into it in place.
            UM_GUID newObjectTypeId = UM_Usermanagement.getNextGUID();
            PreparedStatement stmt = con.prepareStatement("insert into um_object_types " +
                                                          "  (id, name, description) values " +
                                                          "  (?,?,?)");
            stmt.setBytes(1, newObjectTypeId.getBytes());
            stmt.setString(2, objectTypeName.toString());
            stmt.setString(3, objectTypeDescription.toString());
            try {
                stmt.execute();
            }
            catch (SQLException e) {
                // error code 200 is tolerated, every other error is passed on
                if (e.getErrorCode() != 200) {
                    throw e;
                }
                // The name lookup runs only on the tolerated error path; if it finds no row, the
                // freshly generated GUID is left unchanged and is what gets cached and returned.
                PreparedStatement select = con.prepareStatement("select id from um_object_types where name = ?");
                select.setString(1, objectTypeName.toString());
                ResultSet rs = select.executeQuery();
                if (rs.next()) {
                    newObjectTypeId.setBytes(rs.getBytes(1));
                }
                rs.close();
                select.close();
            }
            // The cache is written only after execute either succeeded or failed with the
            // tolerated code. In the tolerated case the name maps to the id of the existing row.
            // Any other SQL error skips the cache update.
            m_ObjectTypeIds.put(objectTypeName.toString(), newObjectTypeId);
            return newObjectTypeId;
        }
        catch (Exception e) {
            // Catches every failure, including an SQLException passed on from the insert, and
            // wraps it with code 28.
            throw ExceptionHandler(e, 28);
        }
    }

    /**
     * Fills the name and description of objectType from the row with this id that is not marked
     * toBeDeleted. It returns true when such a row exists and false otherwise, and on false
     * objectType is left unchanged.
     */
    private boolean getObjectTypeById( Connection con,
                                       UM_GUID objectTypeId,
                                       UM_ObjectType objectType
                                     ) throws UM_Exception {
        UM_Log.getLogger().trace();
        try {
            boolean rc = true;
            PreparedStatement select = con.prepareStatement("select name, description from " +
                                                            "  um_object_types where " +
                                                            "  id = ? and " +
                                                            "  toBeDeleted is null order by name");
            select.setBytes(1, objectTypeId.getBytes());
            ResultSet rs = select.executeQuery();
            if (rs.next()) {
                // Only the value and description are written; the id of objectType is not touched
                // here, so it keeps whatever id the caller set.
                objectType.m_Value = new UM_Value(rs.getString(1));
                objectType.m_ObjectTypeDescription = new UM_Value(rs.getString(2));
            }
            else {
                rc = false;
            } 
            rs.close();
            return (rc);
        }
        catch (Exception e) {
            throw ExceptionHandler(e, 4);
        }
    }

    /**
     * Returns an open ResultSet of live types (toBeDeleted is null) sorted by name, with columns
     * id, name and description in the positions that getNextObjectType reads. A null filter lists
     * every live type. Otherwise filter.toString() is used as a LIKE pattern, so its SQL wildcards
     * apply; for example "Doc%" selects every name that begins with Doc.
     */
    private ResultSet getFirstObjectType( Connection con,
                                          UM_ValueFilter filter
                                        ) throws UM_Exception {
        UM_Log.getLogger().trace();
        try {
            PreparedStatement select = null;
            
            if (filter == null) {
                if (UM_Usermanagement.debug()) System.out.println("No filter is given"); 
                select = con.prepareStatement( "select id, name, description from "+
                                               "  um_object_types where " +
                                               " toBeDeleted is null order by name");
            }
            else {
                if (UM_Usermanagement.debug()) System.out.println("Filter is given"); 
                select = con.prepareStatement("select id, name, description from " +
                                              "  um_object_types where " +
                                              "  name like ? and " +
                                              "  toBeDeleted is null order by name");
                select.setString(1, filter.toString());
            }
            return select.executeQuery();
        } 
        catch (Exception e) {
            throw ExceptionHandler(e, 29);
        }
    }

    /**
     * Moves rs on by one row and copies that row into objectType, then returns true. When there
     * are no more rows it returns false and objectType keeps its previous contents.
     */
    private boolean getNextObjectType(ResultSet rs, UM_ObjectType objectType) throws UM_Exception {
        UM_Log.getLogger().trace();
        try {
            if (rs.next() == false) {
                return(false);
            }
            // The id bytes are written into the existing m_Id object rather than a new one, so
            // m_Id must already be non-null.
            objectType.m_Id.setBytes(rs.getBytes(1));
            objectType.m_Value = new UM_Value(rs.getString(2));
            objectType.m_ObjectTypeDescription = new UM_Value(rs.getString(3));
            return(true);
        }
        catch (Exception e) {
            throw ExceptionHandler(e, 30);
        }
    }

    /**
     * The query selects the constant 1, so rc is a flag and not a count. It is 1 when at least one
     * object in um_objects has a live type whose name matches the LIKE pattern, and 0 otherwise.
     * filter must be non-null because its toString is called.
     */
    private int isObjectTypesInUse( Connection con,
                                    UM_ValueFilter filter
                                  ) throws UM_Exception {
        UM_Log.getLogger().trace();
        try {
            int rc = 0;
            PreparedStatement sql = con.prepareStatement("select 1 from um_objects T1, um_object_types T2 " +
                                    "  where T1.type_id = T2.id and T2.name like ? and t2.toBeDeleted is null");
            sql.setString(1, filter.toString());
           
            ResultSet rs = sql.executeQuery();
            if (rs.next()) {
                rc = rs.getInt(1);
            }
            rs.close();
            sql.close();
            return(rc);
        }
        catch (Exception e) {
            throw ExceptionHandler(e, 43);
        }
    }

    /**
     * Deletes the matching types in three phases, tied together by one fresh GUID: mark the type
     * rows, delete every object of each marked type, then delete the marked type rows. No commit
     * is issued here.
     */
    private int deleteObjectTypesFromStorage( Connection con,
                                              UM_ValueFilter filter
                                            ) throws UM_Exception {
        UM_Log.getLogger().trace();
        try {
            int deletedCount = 0;
            String stmt = "";

            // This GUID is written into toBeDeleted, so the select and delete that follow pick up
            // exactly the rows marked by this call; rows marked by other calls carry other ids.
            UM_GUID deleteTransactionId = UM_Usermanagement.getNextGUID();
            // Names matching the pattern 'UM_%' are kept out of the mark, so those types survive
            // and their objects are not cascaded.
            stmt = "update um_object_types set " +
                   "toBeDeleted = ? where name like ? and name not like 'UM_%'";
            PreparedStatement sql = con.prepareStatement(stmt);
            sql.setBytes(1, deleteTransactionId.getBytes());
            sql.setString(2, filter.toString());
            // A marked row already fails the toBeDeleted is null test used by the readers in this
            // class, while it stays in place until its objects are gone.
            sql.execute();        
            
            // cascading
            sql = con.prepareStatement("select id from um_object_types where toBeDeleted = ?");
            sql.setBytes(1, deleteTransactionId.getBytes());
            ResultSet rs = sql.executeQuery();
            
            // One UM_GUID is reused for each marked type, with its bytes replaced per row;
            // objectId below is reused in the same way.
            UM_GUID typeId = new UM_GUID();
            while (rs.next()) {
                typeId.setBytes(rs.getBytes(1));
                // Objects are selected by type only, whatever their parent, so every object of a
                // marked type is passed to delete3, one id at a time.
                PreparedStatement select = con.prepareStatement("select t1.id from " +
                                                                "  um_objects t1 where " +
                                                                "  t1.type_id = ?");
                
                select.setBytes(1, typeId.getBytes());
                ResultSet objectsToBeDeleted = select.executeQuery();

                UM_GUID objectId = new UM_GUID();
                while (objectsToBeDeleted.next()) {
                    objectId.setBytes(objectsToBeDeleted.getBytes(1));
                    delete3(con, objectId);
                }
                objectsToBeDeleted.close();
                select.close();
            }
            rs.close();
            sql.close();
            // Removes only the type rows carrying this call's mark, after their objects have been
            // handled.
            sql = con.prepareStatement("delete um_object_types where toBeDeleted = ?");
            sql.setBytes(1, deleteTransactionId.getBytes());
            sql.execute();
            // The count is of type rows removed, not of objects; for example, a filter that marked
            // two types gives 2.
            deletedCount = sql.getUpdateCount();
            return(deletedCount);
        }
        catch (Exception e) {
            throw ExceptionHandler(e, 31);
        }
    }

    /**
     * The recursive WITH clause walks um_relations from the current user. The seed takes the
     * ref_id of rows whose id is the user, and each step adds the ref_id of rows whose id is
     * already in Tree, so Tree holds every object reachable through relations. The outer select
     * yields a row when any reachable object has the given live type. Example: the user relates to
     * G and G relates to O of type T, so Tree is {G, O} and the result for T is true.
     */
    private boolean isObjectTypeUsedByUser(Connection con, UM_GUID objectTypeId) throws UM_Exception {
        UM_Log.getLogger().trace();
        try {
            boolean rc = false;
            PreparedStatement select = con.prepareStatement("DECLARE C CURSOR FOR " +
                                                            "WITH RECURSIVE Tree(treeuser) AS ( " +
                                                            "    SELECT distinct ref_id" +
                                                            "    FROM um_relations" +
                                                            "    WHERE" +
                                                            "       id = ? UNION ALL" +
                                                            "    SELECT ref_id" +
                                                            "    FROM um_relations, Tree" +
                                                            "    WHERE id = treeuser ) " +
                                                            "select distinct 1 from " +
                                                            "  Tree, um_objects t2, um_object_types t3 where " +
                                                            "  treeuser = t2.id and " +
                                                            "  t3.id = ? and " +
                                                            "  t2.type_id = t3.id and " +
                                                            "  t3.toBeDeleted is null");
            // Parameter 1 is the start of the walk (the user id) and parameter 2 is the type id
            // that reachable objects are checked against.
            select.setBytes(1, m_User.getId().getBytes());
            select.setBytes(2, objectTypeId.getBytes());
            ResultSet rs = select.executeQuery();
            if (rs.next()) {
                rc = true;
            }

            rs.close();
            select.close();
            return(rc);
        }
        catch (Exception e) {
            throw ExceptionHandler(e, 4);
        }
    }
    /**
     * Same relation walk as the overload above, but the type is matched by name (t3.name = ?), not
     * by id, and the type must still be live.
     */
    private boolean isObjectTypeUsedByUser(Connection con, UM_Value objectTypeName) throws UM_Exception {
        UM_Log.getLogger().trace();
        try {
            boolean rc = false;
            PreparedStatement select = con.prepareStatement("DECLARE C CURSOR FOR " +
                                                            "WITH RECURSIVE Tree(treeuser) AS ( " +
                                                            "    SELECT distinct ref_id" +
                                                            "    FROM um_relations" +
                                                            "    WHERE" +
                                                            "       id = ? UNION ALL" +
                                                            "    SELECT ref_id" +
                                                            "    FROM um_relations, Tree" +
                                                            "    WHERE id = treeuser ) " +
                                                            "select distinct 1 from " +
                                                            "  Tree, um_objects t2, um_object_types t3 where " +
                                                            "  treeuser = t2.id and " +
                                                            "  t3.name = ? and " +
                                                            "  t2.type_id = t3.id and " +
                                                            "  t3.toBeDeleted is null");
            // Parameter 1 is the user id that starts the walk and parameter 2 is the exact type
            // name; no LIKE matching is done here.
            select.setBytes(1, m_User.getId().getBytes());
            select.setString(2, objectTypeName.toString());
            ResultSet rs = select.executeQuery();
            if (rs.next()) {
                rc = true;
            }

            rs.close();
            select.close();
            return(rc);
        }
        catch (Exception e) {
            throw ExceptionHandler(e, 4);
        }
    }
    /**
     * Collects into one UM_Objects the children of parent, calling getNextChild until it returns
     * null. parent must be non-null because its id is read. A null typeId or filter widens the
     * query as getFirstChild describes. Failures are wrapped without a code.
     */
    private UM_Objects getObjectsByTypeId( Connection con,
                                           UM_Object parent,
                                           UM_GUID typeId,
                                           UM_ValueFilter filter
                                         ) throws UM_Exception {
        UM_Log.getLogger().trace();
        try {
            UM_Objects objects = new UM_Objects(this, parent, filter);
            UM_Object newObject;
            ResultSet rs = getFirstChild(con, parent.getId(), typeId, filter);
            newObject = getNextChild(rs);
            while (newObject != null) {
                 objects.addToList(newObject);
                 newObject = getNextChild(rs);
            }
            return(objects);
        }
        catch (Exception e) {
            throw ExceptionHandler(e);
        }
    }
    /**
     * Picks one of four statements depending on whether typeId and filter are null. With neither,
     * it returns every child of parentId. A filter adds val LIKE, a type adds type_id =, and with
     * both, both conditions apply. The columns and their order are the same in every branch,
     * sorted by val, so a row reader sees the same positions whichever branch ran.
     */
    private ResultSet getFirstChild( Connection con,
                                     UM_GUID parentId,
                                     UM_GUID typeId, 
                                     UM_ValueFilter filter
                                   ) throws UM_Exception {
        UM_Log.getLogger().trace();
        try {
            PreparedStatement select = null;
            
            if (UM_Usermanagement.debug()) System.out.println("refresh():"); 
            if (typeId == null) {
                if (UM_Usermanagement.debug()) System.out.println("No type id is given"); 
                
                if (filter == null) {
                    if (UM_Usermanagement.debug()) System.out.println("No filter is given"); 
                    select = con.prepareStatement("select owner_id, pid, id, type_id, " +
                                                  "val, is_link, integrity_type from " +
                                                  "  um_objects where " +
                                                  "  pid = ? order by val");
                    // Parameters are bound in the order parent, type, pattern, matching the
                    // placeholders of the chosen statement.
                    select.setBytes(1, parentId.getBytes());
                }
                else {
                    if (UM_Usermanagement.debug()) System.out.println("Filter is given"); 
                    select = con.prepareStatement("select owner_id, pid, id, type_id, " +
                                                  "val, is_link, integrity_type from " +
                                                  "  um_objects where " +
                                                  "  pid = ? and " +
                                                  "  val like ? order by val");
                    select.setBytes(1, parentId.getBytes());
                    select.setString(2, filter.toString());
                }
            }
            else {
                if (UM_Usermanagement.debug()) System.out.println("Type id is given"); 
                if (filter == null) {
                    if (UM_Usermanagement.debug()) System.out.println("No filter is given"); 
                    select = con.prepareStatement("select owner_id, pid, id, type_id, val, " +
                                                  "is_link, integrity_type from " +
                                                  "  um_objects where " +
                                                  "  pid = ? and " +
                                                  "  type_id = ? order by val");
                    
                    select.setBytes(1, parentId.getBytes());
                    select.setBytes(2, typeId.getBytes());
                }
                else {
                    if (UM_Usermanagement.debug()) System.out.println("Filter is given"); 
                    select = con.prepareStatement("select owner_id, pid, id, type_id, val, " +
                                                  "is_link, integrity_type from " +
                                                  "  um_objects where " +
                                                  "  pid = ? and " +
                                                  "  type_id = ? and " +
                                                  "  val like ? order by val");
                    
                    select.setBytes(1, parentId.getBytes());
                    select.setBytes(2, typeId.getBytes());
                    select.setString(3, filter.toString());
                }
            }
                
            // The debug output comes after binding and before execution, and prints the parent,
            // filter and type that were used, including null ones.
            if (UM_Usermanagement.debug()) { 
                System.out.println("refresh():");
                System.out.println("Parent: " + UM_Utils.toString(parentId));
                System.out.println("Filter: " + UM_Utils.toString(filter));
                System.out.println("Type: " + UM_Utils.toString(typeId));
            }
            return select.executeQuery();
        }
        catch (Exception e) {
           throw ExceptionHandler(e, 21);
        }
    } 
    /**
     * Returns objects of typeId that are joined to principalId through um_principal and whose ACL,
     * through um_acl, contains the entry with the fixed ace_id written as a hex literal. Parent
     * and order are not constrained. typeId is bound in both branches, so it must be non-null; a
     * null filter only drops the val LIKE condition.
     */
    private ResultSet getFirstSharedChild( Connection con,
                                           UM_GUID principalId,
                                           UM_GUID typeId, 
                                           UM_ValueFilter filter
                                   ) throws UM_Exception {
        UM_Log.getLogger().trace();
        try {
            PreparedStatement select = null;
            
            if (filter == null) {
                select = con.prepareStatement("select T1.owner_id, T1.pid, T1.id, T1.type_id, " +
                                         "T1.val, T1.is_link, T1.integrity_type " +
                                         "from um_objects T1, um_principal T2, um_acl T3 " +
                                         "where " +
                                         "  T2.principal_id = ? and " +
                                         "  T1.type_id = ? and " +
                                         "  T1.id = T2.object_id and " +
                                         "  T2.acl_id = T3.acl_id and " +
                                         "  T3.ace_id = x'000000000000000000000000000000000000000000000003'");
                select.setBytes(1, principalId.getBytes());
                select.setBytes(2, typeId.getBytes());
            }
            else {
                select = con.prepareStatement("select T1.owner_id, T1.pid, T1.id, T1.type_id, " +
                                         "T1.val, T1.is_link, T1.integrity_type " +
                                         "from um_objects T1, um_principal T2, um_acl T3 " +
                                         "where " +
                                         "  T2.principal_id = ? and " +
                                         "  T1.type_id = ? and " +
                                         "  T1.val like ? and " +
                                         "  T1.id = T2.object_id and " +
                                         "  T2.acl_id = T3.acl_id and " +
                                         "  T3.ace_id = x'000000000000000000000000000000000000000000000003'");
                select.setBytes(1, principalId.getBytes());
                select.setBytes(2, typeId.getBytes());
                select.setString(3, filter.toString());
            }
            return select.executeQuery();
        }
        catch (Exception e) {
           throw ExceptionHandler(e, 21);
        }
    } 
        /**
         * There is no branch for a null filter, unlike getPermissions and getRoles, so filter must
         * be non-null. Rows come as ace_id, name and description, sorted by name.
         */
        private ResultSet getACEs(Connection con, UM_ValueFilter filter) throws UM_Exception {
        UM_Log.getLogger().trace();
        try {
            PreparedStatement select = null;
            
            if (UM_Usermanagement.debug()) System.out.println("getACEs():"); 

            select = con.prepareStatement("select ace_id, name, description from " +
                                          "um_ace where " +
                                          "name like ? order by name");
            select.setString(1, filter.toString());
            
            return select.executeQuery();
        } 
        catch (Exception e) {
            throw ExceptionHandler(e, 48);
        }
    } 
    /**
     * Returns the columns permission_id, name and description, sorted by name. A null filter lists
     * every permission, and otherwise name LIKE is applied.
     */
    private ResultSet getPermissions( Connection con,
                                      UM_ValueFilter filter 
                                    ) throws UM_Exception {
        UM_Log.getLogger().trace();
        try {
            PreparedStatement select = null;
            
            if (UM_Usermanagement.debug()) System.out.println("getPermissions():"); 

            if (filter == null) {
                select = con.prepareStatement("select permission_id, name, description from " +
                                              "um_permission order by name");
            }
            else {
                select = con.prepareStatement("select permission_id, name, description from " +
                                              "um_permission where " +
                                              "name like ? order by name");
                select.setString(1, filter.toString());
            }
            return select.executeQuery();
        } 
        catch (Exception e) {
            throw ExceptionHandler(e, 11);
        }
    } 
    /**
     * Lists the permissions granted to one role by joining um_role_permission_rel to
     * um_permission, with the same three columns as getPermissions so the rows can be read the
     * same way.
     */
    private ResultSet getRolePermissions( Connection con,
                                          UM_GUID roleId
                                        ) throws UM_Exception {
        UM_Log.getLogger().trace();
        try {
            PreparedStatement select = null;
            
            if (UM_Usermanagement.debug()) System.out.println("getRolePermissions():"); 

            select = con.prepareStatement("select T1.permission_id, T1.name, T1.description from " +
                                          "um_permission T1, um_role_permission_rel T2 where " +
                                          "T2.role_id = ? and " +
                                          "T2.permission_id = T1.permission_id order by T1.name");
            select.setBytes(1, roleId.getBytes());
            
            return select.executeQuery();
        } 
        catch (Exception e) {
            throw ExceptionHandler(e, 61);
        }
    } 
    /**
     * Joins um_user_role_rel to um_objects on user_id = id, giving each user's object id and val
     * sorted by val. On failure the role id is logged through string concatenation before it is
     * wrapped with code 74.
     */
    private ResultSet getUsersUsingRole(Connection con, UM_GUID roleId) throws UM_Exception {
       UM_Log.getLogger().trace();
       try {
           PreparedStatement select = null;

           select = con.prepareStatement("select id, val from " +
                                         "um_user_role_rel, um_objects where role_Id = ? and user_id = id order by val");
           select.setBytes(1, roleId.getBytes());
           return select.executeQuery();
       }
       catch (Exception e) {
           UM_Log.getLogger().error("Select users using following role failed: x'" +
                                    roleId + "'");
           throw ExceptionHandler(e, 74);
       }
    }
    /**
     * The first half of the UNION finds users granted the permission directly. The second half
     * finds users who get it through a role, and requires the role to exist in um_role. UNION
     * removes duplicate rows, so a user with both a direct and a role grant appears once. "order
     * by 2" sorts by val, the second column. The same id is bound to both placeholders.
     */
    private ResultSet getUsersUsingPermission(Connection con, UM_GUID permissionId) throws UM_Exception {
        UM_Log.getLogger().trace();
        try {
            PreparedStatement select = null;
            
            select = con.prepareStatement("select id, val from " +
                                          "um_user_permission_rel, um_objects where permission_Id = ? and user_id = id " +
                                          "union " +
                                          "select id, val from " +
                                          "um_role_permission_rel T1, um_role T2, um_user_role_rel T3, um_objects T4 " +
                                          "where T1.permission_Id = ? and T1.role_id = T2.role_id and T2.role_id = T3.role_id and T3.user_id = T4.id " +
                                          "order by 2");
            select.setBytes(1, permissionId.getBytes());
            select.setBytes(2, permissionId.getBytes());
            return select.executeQuery();
        }
        catch (Exception e) {
            UM_Log.getLogger().error("Select users using following permission failed: x'" +
                                     permissionId + "'");
            throw ExceptionHandler(e, 75);
        }
     }
    /**
     * Lists the roles holding the permission; the join to um_role supplies each role's name and
     * description, sorted by role name.
     */
    private ResultSet getRolesUsingPermission(Connection con, UM_GUID permissionId) throws UM_Exception {
        UM_Log.getLogger().trace();
        try {
            PreparedStatement select = null;
            
            select = con.prepareStatement("select T2.role_id, T2.name, T2.description from " +
                                          "um_role_permission_rel T1, um_role T2 " +
                                          "where T1.permission_Id = ? and T1.role_id = T2.role_id " +
                                          "order by T2.name");
            select.setBytes(1, permissionId.getBytes());
            
            return select.executeQuery();
         }
         catch (Exception e) {
             UM_Log.getLogger().error("Select roles using following permission failed: x'" +
                                      permissionId + "'");
             throw ExceptionHandler(e, 76);
         }
       }
    /**
     * Same filter handling as getPermissions, over um_role: a null filter returns every role, and
     * otherwise name LIKE is applied.
     */
    private ResultSet getRoles( Connection con,
                                UM_ValueFilter filter
                              ) throws UM_Exception {
        UM_Log.getLogger().trace();
        try {

            PreparedStatement select = null;
            if (UM_Usermanagement.debug()) System.out.println("getRoles():"); 
            if (filter == null) {
                select = con.prepareStatement("select role_id, name, description from " +
                                              "um_role order by name");
            }
            else {
                select = con.prepareStatement("select role_id, name, description from " +
                                              "um_role where " +
                                              "name like ? order by name");
                select.setString(1, filter.toString());
            }
            return select.executeQuery();
       }
        catch (Exception e) {
              throw ExceptionHandler(e, 59);
       }
    }
    /**
     * Returns only permissions granted directly to the user through um_user_permission_rel; grants
     * that come through roles are not included, unlike the second half of getUsersUsingPermission.
     */
    private ResultSet getUserPermissions(Connection con, UM_GUID userId) throws UM_Exception {
        UM_Log.getLogger().trace();
        try {
            PreparedStatement select = null;
            
            if (UM_Usermanagement.debug()) System.out.println("getUserPermissions():"); 

            select = con.prepareStatement("select T1.permission_id, T1.name, T1.description from " +
                                          "um_permission T1, um_user_permission_rel T2 where " +
                                          "T2.user_id = ? and " +
                                          "T2.permission_id = T1.permission_id order by T1.name");
            select.setBytes(1, userId.getBytes());
            
            return select.executeQuery();
        } 
        catch (Exception e) {
            throw ExceptionHandler(e, 55);
        }
    } 
    /**
     * Lists the roles assigned to the user, with the columns role_id, name and description sorted
     * by name, which is the same layout as getRoles.
     */
    private ResultSet getUserRoles(Connection con, UM_GUID userId) throws UM_Exception {
        UM_Log.getLogger().trace();
        try {
            PreparedStatement select = null;
            
            if (UM_Usermanagement.debug()) System.out.println("getUserRole():"); 

            select = con.prepareStatement("select T1.role_id, T1.name, T1.description from " +
                                          "um_role T1, um_user_role_rel T2 where " +
                                          "T2.user_id = ? and " +
                                          "T2.role_id = T1.role_id order by T1.name");
            select.setBytes(1, userId.getBytes());
            
            return select.executeQuery();
        } 
        catch (Exception e) {
            throw ExceptionHandler(e, 60);
        }
    } 
    /**
     * A non-null newURL is stored by setProperty as a child of type
     * UM_REPOSITORY_LOCATION_HTTP_URL under the location, owned by the current user. The returned
     * UM_Object mirrors that row and is set into repositoryLocation.m_URL. A null newURL removes
     * the objects of that type under the location through deleteObjects and returns null.
     */
    UM_Object setRepositoryLocationURL( UM_RepositoryLocationHTTP repositoryLocation,
                                        UM_Value newURL
                                      ) throws UM_Exception {
        UM_Log.getLogger().trace();
        Connection con = null;
        try {
            con = getConnectionUM();
            
            UM_Object newURLObject;
            if (newURL != null) {
                // The id returned by setProperty becomes the id of the in-memory object, so the
                // mirror and the stored row share one id.
                UM_GUID urlId = setProperty(con,
                                            m_User.m_Id,
                                            repositoryLocation.getId(),
                                            UM_Usermanagement.getObjectTypeId("UM_REPOSITORY_LOCATION_HTTP_URL"),
                                            newURL);
                newURLObject = new UM_Object( this, 
                                              m_User.m_Id,
                                              repositoryLocation.getId(),
                                              urlId,
                                              UM_Usermanagement.getObjectTypeId("UM_REPOSITORY_LOCATION_HTTP_URL"),
                                              newURL);
                repositoryLocation.m_URL = newURLObject;
            } 
            else {
                this.deleteObjects(repositoryLocation,
                                   UM_Usermanagement.getObjectTypeId("UM_REPOSITORY_LOCATION_HTTP_URL"));
                newURLObject = null;
            }            
            // The commit runs only after the write and the in-memory update; if an exception is
            // thrown first, the commit is skipped and the finally block still hands the connection
            // back.
            con.commit();
            return newURLObject;
        }
        catch (Exception e) {
            throw ExceptionHandler(e);
        }
        finally {
            putConnectionUM(con);
        }
    }
    /**
     * Same pattern as setRepositoryLocationURL, using the type UM_REPOSITORY_LOCATION_DB_SCHEMA
     * and storing the mirror object in repository.m_Schema; a null newSchema deletes the objects
     * of that type and returns null.
     */
    UM_Object setRepositoryLocationSchema( UM_RepositoryLocationDB repository,
                                           UM_Value newSchema 
                                         ) throws UM_Exception {
        UM_Log.getLogger().trace();
        Connection con = null;
        try {
            con = getConnectionUM();
            
            UM_Object newSchemaObject;
            if (newSchema != null) {
                UM_GUID schemaId = setProperty(con,
                                               m_User.m_Id,
                                               repository.getId(),
                                               UM_Usermanagement.getObjectTypeId("UM_REPOSITORY_LOCATION_DB_SCHEMA"),
                                               newSchema);
                newSchemaObject = new UM_Object( this,
                                                 m_User.m_Id,
                                                 repository.getId(),
                                                 schemaId,
                                                 UM_Usermanagement.getObjectTypeId("UM_REPOSITORY_LOCATION_DB_SCHEMA"),
                                                 newSchema);
                repository.m_Schema = newSchemaObject;
            }
            else {
                this.deleteObjects( repository,
                                    UM_Usermanagement.getObjectTypeId("UM_REPOSITORY_LOCATION_DB_SCHEMA"));
                newSchemaObject = null;
            }            
            con.commit();
            return newSchemaObject;
        }
        catch (Exception e) {
            throw ExceptionHandler(e);
        }
        finally {
            putConnectionUM(con);
        }
    }
    /**
     * Both branches first remove the link row from the location to its current database, so
     * repositoryLocation.m_Database must be non-null. Only the non-null branch then links the new
     * database and updates m_Database. The argument is returned as given, which is null when the
     * link was cleared.
     */
    UM_Database setRepositoryLocationDatabase( UM_RepositoryLocationDB repositoryLocation,
                                               UM_Database newDatabase 
                                             ) throws UM_Exception {
        UM_Log.getLogger().trace();
        Connection con = null;
        try {
            con = getConnectionUM();
            
            if (newDatabase == null) {
                deleteChildLink(con,
                                repositoryLocation.m_Id, 
                                repositoryLocation.m_Database.m_Id);
            }
            else {
                // The old link is removed before the new one is added, all on the same connection,
                // and the single commit covers both steps.
                deleteChildLink(con, 
                                repositoryLocation.m_Id,
                                repositoryLocation.m_Database.m_Id);

                addChildLink(con,
                             m_User.m_Id,
                             repositoryLocation,
                             newDatabase);
                repositoryLocation.m_Database = newDatabase;
            }            
            con.commit();
            return newDatabase;
        }
        catch (Exception e) {
            throw ExceptionHandler(e);
        }
        finally {
            putConnectionUM(con);
        }
    }

    /**
     * Deletes only link rows (is_link true) under parentId that have the id childId; rows with the
     * same pid and id that are not links are kept. When nothing matches, the delete changes no
     * rows and no error is raised.
     */
    private void deleteChildLink( Connection con,
                                  UM_GUID parentId,
                                  UM_GUID childId 
                                ) throws UM_Exception {
        UM_Log.getLogger().trace();
        try {
            PreparedStatement stmt = con.prepareStatement("delete um_objects where " +  
                                                          "   pid = ? and" +
                                                          "   id = ? and" +
                                                          "   is_link = true");
                
            stmt.setBytes(1, parentId.getBytes());
            stmt.setBytes(2, childId.getBytes());
            stmt.execute();
        }
        catch (Exception e) {
            throw ExceptionHandler(e, 17);
        }
    }
    
    /**
     * Mirrors setRepositoryLocationDatabase for the server link: the current server link is
     * removed in both branches, so repository.m_Server must be non-null. A new server is linked
     * and stored in m_Server only when newServer is non-null.
     */
    UM_Server setRepositoryLocationServer( UM_RepositoryLocationDB repository,
                                           UM_Server newServer 
                                         ) throws UM_Exception {
        UM_Log.getLogger().trace();
        Connection con = null;
        try {
            con = getConnectionUM();
            if (newServer != null) {
                deleteChildLink(con,
                                repository.m_Id, 
                                repository.m_Server.m_Id);

                addChildLink(con,
                             m_User.m_Id,
                             repository,
                             newServer);
                repository.m_Server = newServer;
            }
            else {
                deleteChildLink(con, 
                                repository.m_Id,
                                repository.m_Server.m_Id);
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
     * Reads only the first child of type UM_SERVER under the repository, with no filter and sorted
     * by val, and ignores any further rows. It returns null when there is none, because
     * getNextChild returns null once the rows run out, as the loop in getObjectsByTypeId relies
     * on.
     */
    UM_Server getRepositoryLocationServer(UM_RepositoryLocationDB repository) throws UM_Exception {
       UM_Log.getLogger().trace();
       Connection con = null;
       try {
           con = getConnectionUM();
           
           ResultSet rs = getFirstChild(con,
                                        repository.getId(),
                                        UM_Usermanagement.getObjectTypeId("UM_SERVER"),
                                        null);
          UM_Server server = (UM_Server)getNextChild(rs);          
          rs.close();
          // The commit ends the read transaction on this connection before it goes back through
          // putConnectionUM.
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
}
