package com.sap.sdb.tools.usermanagement;

import com.sap.sdb.tools.core.logging.SdbLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

/**
 * Storage layer for the SYSUM user-management tables. Every method runs its SQL on the caller's
 * connection and opens no transaction of its own, so multi-statement methods are only atomic if
 * the caller's connection makes them so.
 */
class UM_Storage 
implements IUM_Storage
{

          /**
           * Shared by all instances because it is static. Maps an object type name to its id, and
           * is filled only by addObjectTypeToStorage after a successful insert.
           */
          private static HashMap m_ObjectTypeIds;
          private SdbLogger m_Logger;

          /**
           * Inserts a BasicPermission row under a fresh id and returns that id. The id is made
           * here, never by the database, so the caller can use it right away.
           */
          private UM_GUID addACE(Connection con,
                              UM_Value name,
                                  UM_Value description)
          throws UM_Exception
          {

                      m_Logger.trace();


                      try {


                                  UM_GUID newId = UM_GUID.getNew();

                                  PreparedStatement stmt = con.prepareStatement
                                            ( "insert into SYSUM.BasicPermission " +
                                              "  (id, name, description) values " +
                                              "  (?, ?, ?)"
                                            );

                                  stmt.setBytes(1, newId.getBytes());
                                  stmt.setString(2, name.toString());
                                  stmt.setString(3, description.toString());

                                  stmt.execute();

                                  return newId;
                      
                      }
                      catch (SQLException eSQL)
                      {
                      
                              // The add methods all handle a failed insert the same way: SQL error
                              // code 250 is reported as handler code 46, and any other SQL error
                              // as the method's own code (47 here).
                              if (eSQL.getErrorCode() == 250)
                                          throw ExceptionHandler(46, eSQL);
                              else
                                          throw ExceptionHandler(47, eSQL);
                      }
                      catch (Exception e)
                      {
                                  // Non-SQL failures also end up as 47. For example, a null name
                                  // or description fails on toString() before the insert runs.
                                  throw ExceptionHandler(47, e);
                      }
          
          }

          /**
           * Links an ACE to an object type in OT_ACE_Rel. hasACE reads this link on the owner
           * path.
           */
          private void addObjectTypeACE (Connection con,
                                     UM_GUID objectTypeId,
                                             UM_GUID aceId)
          throws UM_Exception
          {

                      m_Logger.trace();


                      try {


                                  PreparedStatement stmt = con.prepareStatement
                                            ( "insert into SYSUM.OT_ACE_Rel (objectTypeId, aceId) values (?,?)" );

                                  stmt.setBytes(1, objectTypeId.getBytes());
                                  stmt.setBytes(2, aceId.getBytes());

                                  stmt.execute();
                      
                      }
                      catch (SQLException eSQL)
                      {
                      
                              if (eSQL.getErrorCode() == 250)
                                      throw ExceptionHandler(46, eSQL);
                              else
                                      throw ExceptionHandler(65, eSQL);
                      }
                      catch (Exception e)
                      {
                              throw ExceptionHandler(65, e);
                      }
          
          }

          /**
           * Unlinks an ACE from an object type, then removes the Principal and ACL rows that
           * granted it on objects of that type. Every failure is reported as 66, and error code
           * 250 gets no separate handling here.
           */
          private void deleteObjectTypeACE (Connection con,
                                        UM_GUID objectTypeId,
                                                UM_GUID aceId)
          throws UM_Exception
          {
                      m_Logger.trace();


                      try {


                                  PreparedStatement stmt = con.prepareStatement
                                            ( "delete SYSUM.OT_ACE_Rel where objectTypeId = ? and aceId = ?" );

                                  stmt.setBytes(1, objectTypeId.getBytes());
                                  stmt.setBytes(2, aceId.getBytes());

                                  // The relation row is deleted first. This is safe because the
                                  // ACL lookup below joins Objects, Principal and ACL and never
                                  // reads OT_ACE_Rel.
                                  stmt.execute();

                      
                      // Delete all ACLs, that have been created for this ace
                      stmt = con.prepareStatement
                              ( "select T3.aclId " +
                      "from SYSUM.Objects T1, SYSUM.Principal T2, SYSUM.ACL T3 " +
                      "where " +
                      "  T1.typeId = ? and " +
                      "  T1.id = T2.objectId and " +
                      "  T2.aclId = T3.aclId and " +
                      "  T3.aceId = ?");
                      
                      stmt.setBytes(1, objectTypeId.getBytes());
                      stmt.setBytes(2, aceId.getBytes());         
                      
                      ResultSet rs = stmt.executeQuery();
                      
                      // All Principal and ACL rows sharing a matched aclId are deleted, including
                      // entries for other ACEs in that same ACL. Principal rows go before the ACL
                      // rows they point to.
                      while (rs.next())
                      {
                        stmt = con.prepareStatement("delete SYSUM.Principal where aclId = ?");
                        stmt.setBytes(1, rs.getBytes(1));
                        stmt.execute(); 
                        
                        stmt = con.prepareStatement("delete SYSUM.ACL where aclId = ?");
                        stmt.setBytes(1, rs.getBytes(1));                   
                        stmt.execute();                     
                        
                      }                      
                      
                      
                      }
                      catch (Exception e)
                      {
                              throw ExceptionHandler(66, e);
                      }

          
          }

          /**
           * True when at least one User_Role_Rel row links the user to the role. Roles reached
           * through user groups are not checked.
           */
          private boolean hasUserRole( Connection con,
                                   UM_GUID userId,
                                           UM_GUID roleId)
          throws UM_Exception
          {
                      m_Logger.trace();


                      try {


                                  PreparedStatement stmt = con.prepareStatement
                                  (
                          "select 1 from SYSUM.User_Role_Rel where " +
                          "userId = ? and " +
                          "roleId = ?"
                                  );

                                  stmt.setBytes(1, userId.getBytes());
                                  stmt.setBytes(2, roleId.getBytes());

                                  ResultSet rs = stmt.executeQuery();

                                  // isBeforeFirst() is true only when the result has one or more
                                  // rows, so an empty result gives false. The cursor is never
                                  // moved.
                                  return rs.isBeforeFirst();
                      
                      }
                      catch (Exception e)
                      {
                                  throw ExceptionHandler(53, e);
                      }
          
          }

          /**
           * True when the user holds the permission either directly or through one of their roles.
           * Group relations are not consulted.
           */
          private boolean hasUserPermission(Connection con,
                                        UM_GUID userId,
                                            UM_GUID permissionId)
          throws UM_Exception
          {

                      m_Logger.trace();


                      try {


                                  PreparedStatement stmt = con.prepareStatement
                                  (
                          "select 1 from SYSUM.User_Permission_Rel where " +
                          "userId = ? and " +
                          "permissionId = ?"
                                  );

                                  stmt.setBytes(1, userId.getBytes());
                                  stmt.setBytes(2, permissionId.getBytes());

                                  ResultSet rs = stmt.executeQuery();

                                  // The direct grant is checked first and returns at once, so the
                                  // role join only runs when there is no direct row.
                                  if (rs.isBeforeFirst())
                          return true;

                      // Because of the join through SYSUM.Role, a User_Role_Rel row whose role no
                      // longer exists in Role does not count.
                      stmt = con.prepareStatement
                      (
                      "select 1 from SYSUM.User_Role_Rel T1, SYSUM.Role T2, SYSUM.Role_permission_rel T3 where " +
                      "  T1.userId = ? and " +
                      "  T1.roleId = T2.roleId and " +
                      "  T2.roleId = T3.roleId and " +
                      "  T3.permissionId = ?"
                      );
                      
                      stmt.setBytes(1, userId.getBytes());
                      stmt.setBytes(2, permissionId.getBytes());
                      
                      rs = stmt.executeQuery();
                      
                      return rs.isBeforeFirst();
                      
                      
                      
                      
                      }
                      catch (Exception e)
                      {
                                  throw ExceptionHandler(54, e);
                      }
          
          }

          /**
           * Inserts a Permission row under a fresh id and returns it. SQL error 250 maps to 46,
           * and every other failure maps to 8.
           */
          private UM_GUID addPermission(Connection con,
                                    UM_Value name,
                                        UM_Value description)
          throws UM_Exception
          {
                      m_Logger.trace();


                      try {


                                  UM_GUID newId = UM_GUID.getNew();

                                  PreparedStatement stmt = con.prepareStatement
                                            ( "insert into SYSUM.Permission " +
                                              "  (permissionId, name, description) values " +
                                              "  (?, ?, ?)"
                                            );

                                  stmt.setBytes(1, newId.getBytes());
                                  stmt.setString(2, name.toString());
                                  stmt.setString(3, description.toString());

                                  stmt.execute();

                                  return newId;
                      
                      }
                      catch (SQLException eSQL)
                      {
                      
                              if (eSQL.getErrorCode() == 250)
                                          throw ExceptionHandler(46, eSQL);
                              else
                                          throw ExceptionHandler(8, eSQL);
                      }
                      catch (Exception e)
                      {
                                  throw ExceptionHandler(8, e);
                      }
          
          }

          /**
           * Inserts a Role row under a fresh id and returns it. SQL error 250 maps to 46, and
           * every other failure maps to 58.
           */
          private UM_GUID addRole(  Connection con,
                                UM_Value name,
                                    UM_Value description)
          throws UM_Exception
          {
                      m_Logger.trace();


                      try {


                                  UM_GUID newId = UM_GUID.getNew();

                                  PreparedStatement stmt = con.prepareStatement
                                            ( "insert into SYSUM.Role " +
                                              "  (roleId, name, description) values " +
                                              "  (?, ?, ?)"
                                            );

                                  stmt.setBytes(1, newId.getBytes());
                                  stmt.setString(2, name.toString());
                                  stmt.setString(3, description.toString());

                                  stmt.execute();

                                  return newId;
                      
                      }
                      catch (SQLException eSQL)
                      {
                      
                              if (eSQL.getErrorCode() == 250)
                                      throw ExceptionHandler(46, eSQL);
                              else                      
                    throw ExceptionHandler(58, eSQL);
                      
                      }
                      catch (Exception e)
                      {
            throw ExceptionHandler(58, e);
                      }
          
          }

          /**
           * Deletes every permission whose name matches the filter as a SQL LIKE pattern, together
           * with its user and role assignments. Usergroup_Permission_Rel rows are not touched.
           */
          private int deletePermissions(Connection con,
                                    UM_ValueFilter filter)
          throws UM_Exception
          {
                      m_Logger.trace();


                      try {

                                  // Order matters. Both relation deletes find their rows through a
                                  // subquery on Permission, so Permission must still hold the
                                  // matching rows. If Permission were deleted first, the
                                  // subqueries would match nothing and the relation rows would
                                  // stay.
                                  PreparedStatement stmt = con.prepareStatement
                                            ( "delete SYSUM.User_Permission_Rel " +
                      "  where permissionId in (select permissionId from SYSUM.Permission " +
                      "where name like ?)"
                                            );

                                  stmt.setString(1, filter.toString());

                                  stmt.execute();

                      stmt = con.prepareStatement
                      ( "delete SYSUM.Role_permission_rel " +
                      "  where permissionId in (select permissionId from SYSUM.Permission " +
                      "where name like ?)"
                      );

                      stmt.setString(1, filter.toString());

                      stmt.execute();

                                  stmt = con.prepareStatement
                                            ( "delete SYSUM.Permission " +
                      "  where name like ?"
                                            );

                                  stmt.setString(1, filter.toString());

                                  stmt.execute();

                                  // Only the last statement's count is returned. For example, if
                                  // "adm%" matches 3 permissions held by 5 users and 2 roles, the
                                  // result is 3, not 10.
                                  return stmt.getUpdateCount();
                      
                      }
                      catch (Exception e)
                      {
                                  throw ExceptionHandler(56, e);
                      }
          
          }

          /**
           * Deletes every role whose name matches the filter as a LIKE pattern. User and
           * permission links go first, for the same subquery reason as in deletePermissions.
           * Usergroup_Role_Rel is not touched.
           */
          private int deleteRoles(Connection con,
                              UM_ValueFilter filter)
          throws UM_Exception
          {
                      m_Logger.trace();


                      try {


                                  PreparedStatement stmt = con.prepareStatement
                                            (
                     "delete SYSUM.User_Role_Rel " +
                     "  where roleId in (select roleId from SYSUM.Role " +
                     "where name like ?)"
                                            );

                                  stmt.setString(1, filter.toString());

                                  stmt.execute();

                                  stmt = con.prepareStatement
                                            ( "delete SYSUM.Role_permission_rel " +
                                        "  where roleId in (select roleId from SYSUM.Role " +
                                        "where name like ?)"
                                            );

                                  stmt.setString(1, filter.toString());

                                  stmt.execute();

                      stmt = con.prepareStatement
                      (
                      "delete SYSUM.Role " +
                      "  where name like ?"
                      );

                      stmt.setString(1, filter.toString());

                      stmt.execute();

                                  // This is the number of Role rows removed. The relation rows
                                  // deleted before it are not counted.
                                  return stmt.getUpdateCount();
                      
                      }
                      catch (Exception e)
                      {
                    throw ExceptionHandler(62, e);
                      }
          
          }

          /**
           * UPDATE DUPLICATES makes granting the same permission to the same user twice succeed
           * instead of failing. The other add*To* methods use plain inserts, where a repeat
           * reaches the SQLException branch.
           */
          private void addPermissionToUser(Connection con,
                                       UM_GUID userId,
                                               UM_GUID permissionId)
          throws UM_Exception
          {

                      m_Logger.trace();


                      try {


                                  PreparedStatement stmt = con.prepareStatement
                                            ( "insert into SYSUM.User_Permission_Rel " +
                                              "  SET userId = ?, permissionId = ? UPDATE DUPLICATES"
                                            );

                                  stmt.setBytes(1, userId.getBytes());
                                  stmt.setBytes(2, permissionId.getBytes());

                                  stmt.execute();
                      
                      }
                      catch (SQLException eSQL)
                      {
                      
                              if (eSQL.getErrorCode() == 250)
                                          throw ExceptionHandler(46, eSQL);
                              else
                                          throw ExceptionHandler(49, eSQL);
                      }
                      catch (Exception e)
                      {
                                  throw ExceptionHandler(49, e);
                      }
          
          }

          /**
           * Plain insert, so an existing usergroup/permission pair fails and is reported as 46 or
           * 81 depending on the SQL error code.
           */
          private void addPermissionToUsergroup(Connection con,
                        UM_GUID usergroupId,
                              UM_GUID permissionId)
          throws UM_Exception
          {

                      m_Logger.trace();


                      try {


                                  PreparedStatement stmt = con.prepareStatement
                                  ( "insert into SYSUM.Usergroup_Permission_Rel " +
                    "  (usergroupId, permissionId) values " +
                    "  (?, ?)"
                                  );
            
            stmt.setBytes(1, usergroupId.getBytes());
            stmt.setBytes(2, permissionId.getBytes());

                                    stmt.execute();
                      
                      }
                      catch (SQLException eSQL)
                      {
                      
                              if (eSQL.getErrorCode() == 250)
                                      throw ExceptionHandler(46, eSQL);
                              else
                                          throw ExceptionHandler(81, eSQL);
                      }
                      catch (Exception e)
                      {
                                  throw ExceptionHandler(81, e);
                      }
          
          }
          
          /**
           * Plain insert into Role_permission_rel. A failure maps to 46 when the SQL error code is
           * 250, otherwise to 50.
           */
          private void addPermissionToRole(Connection con,
                                   UM_GUID roleId,
                                           UM_GUID permissionId)
          throws UM_Exception
          {

                      m_Logger.trace();


                      try {


                                  PreparedStatement stmt = con.prepareStatement
                                            ( "insert into SYSUM.Role_permission_rel " +
                                              "  (roleId, permissionId) values " +
                                              "  (?, ?)"
                                            );

                                  stmt.setBytes(1, roleId.getBytes());
                                  stmt.setBytes(2, permissionId.getBytes());

                                  stmt.execute();
                      
                      }
                      catch (SQLException eSQL)
                      {
                      
                              if (eSQL.getErrorCode() == 250)
                                          throw ExceptionHandler(46, eSQL);
                              else
                                          throw ExceptionHandler(50, eSQL);
                      }
                      catch (Exception e)
                      {
                                  throw ExceptionHandler(50, e);
                      }
          
          }

          /**
           * Plain insert into User_Role_Rel. A failure maps to 46 when the SQL error code is 250,
           * otherwise to 57.
           */
          private void addRoleToUser(Connection con,
                               UM_GUID userId,
                                       UM_GUID roleId)
          throws UM_Exception
          {

                      m_Logger.trace();


                      try {


                                  PreparedStatement stmt = con.prepareStatement
                                            ( "insert into SYSUM.User_Role_Rel " +
                                              "  (userId, roleId) values " +
                                              "  (?, ?)"
                                            );

                                  stmt.setBytes(1, userId.getBytes());
                                  stmt.setBytes(2, roleId.getBytes());

                                  stmt.execute();
                      
                      }
                      catch (SQLException eSQL)
                      {
                      
                              if (eSQL.getErrorCode() == 250)
                                      throw ExceptionHandler(46, eSQL);
                              else
                                          throw ExceptionHandler(57, eSQL);
                      }
                      catch (Exception e)
                      {
                                  throw ExceptionHandler(57, e);
                      }
          
          }

    /**
     * Plain insert into Usergroup_Role_Rel. A failure maps to 46 when the SQL error code is 250,
     * otherwise to 79.
     */
    private void addRoleToUsergroup(Connection con,
                        UM_GUID usergroupId,
                              UM_GUID roleId)
    throws UM_Exception
    {

        m_Logger.trace();


        try {


                  PreparedStatement stmt = con.prepareStatement
                  ( "insert into SYSUM.Usergroup_Role_Rel " +
            "  (usergroupId, roleId) values " +
            "  (?, ?)"
                  );
            
            stmt.setBytes(1, usergroupId.getBytes());
            stmt.setBytes(2, roleId.getBytes());

                    stmt.execute();
          
          }
          catch (SQLException eSQL)
          {
              
                  if (eSQL.getErrorCode() == 250)
                          throw ExceptionHandler(46, eSQL);
                  else
                              throw ExceptionHandler(79, eSQL);
          }
          catch (Exception e)
          {
                      throw ExceptionHandler(79, e);
          }
      
    }

          /**
           * Removes only the direct user grant, so the user may still hold the permission through
           * a role. Deleting a pair that does not exist is not an error.
           */
          private void deletePermissionFromUser(Connection con,
                                            UM_GUID userId,
                                                UM_GUID permissionId)
          throws UM_Exception
          {

                      m_Logger.trace();


                      try {


                                  PreparedStatement stmt = con.prepareStatement
                              (
                              "delete SYSUM.User_Permission_Rel where " +
                              "  userId = ? and permissionId = ?"
                              );

                                  stmt.setBytes(1, userId.getBytes());
                                  stmt.setBytes(2, permissionId.getBytes());

                                  stmt.execute();
                      
                      }
                      catch (Exception e)
                      {
                                  throw ExceptionHandler(51, e);
                      }
          
          }

    /**
     * Deleting a pair that does not exist is not an error. Every failure is reported as 82.
     */
    private void deletePermissionFromUsergroup(Connection con,
                                            UM_GUID usergroupId,
                                                UM_GUID permissionId)
    throws UM_Exception
    {
        m_Logger.trace();


        try {


                  PreparedStatement stmt = con.prepareStatement
                ("delete SYSUM.Usergroup_Permission_Rel where " +
                "  usergroupId = ? and permissionId = ?"
                );
            
            stmt.setBytes(1, usergroupId.getBytes());
            stmt.setBytes(2, permissionId.getBytes());

                    stmt.execute();
          
          }
          catch (Exception e)
          {
                    throw ExceptionHandler(82, e);
          }
      
    }

          /**
           * Deleting a pair that does not exist is not an error. Every failure is reported as 67.
           */
          private void deleteRoleFromUser(Connection con,
                                    UM_GUID userId,
                                            UM_GUID roleId)
          throws UM_Exception
          {

                      m_Logger.trace();


                      try {


                                  PreparedStatement stmt = con.prepareStatement
                                  (
                                  "delete SYSUM.User_Role_Rel where " +
                                  "  userId = ? and roleId = ?"
                                  );

                                  stmt.setBytes(1, userId.getBytes());
                                  stmt.setBytes(2, roleId.getBytes());

                                  stmt.execute();
                      
                      }
                      catch (Exception e)
                      {
                                  throw ExceptionHandler(67, e);
                      }
          
          }

    /**
     * Deleting a pair that does not exist is not an error. Every failure is reported as 80.
     */
    private void deleteRoleFromUsergroup(Connection con,
                                    UM_GUID usergroupId,
                                            UM_GUID roleId)
    throws UM_Exception
    {

        m_Logger.trace();


        try {


                  PreparedStatement stmt = con.prepareStatement
                  (
                  "delete SYSUM.Usergroup_Role_Rel where " +
                  "  usergroupId = ? and roleId = ?"
                  );
            
            stmt.setBytes(1, usergroupId.getBytes());
            stmt.setBytes(2, roleId.getBytes());

                    stmt.execute();
          
          }
          catch (Exception e)
          {
                    throw ExceptionHandler(80, e);
          }
      
    }

          /**
           * Deleting a pair that does not exist is not an error. Every failure is reported as 52.
           */
          private void deletePermissionFromRole(Connection con,
                                      UM_GUID roleId,
                                              UM_GUID permissionId)
          throws UM_Exception
          {

                      m_Logger.trace();


                      try {


                                  PreparedStatement stmt = con.prepareStatement
                                  (
                                  "delete SYSUM.Role_permission_rel where " +
                                  "  roleId = ? and permissionId = ?"
                                  );

                                  stmt.setBytes(1, roleId.getBytes());
                                  stmt.setBytes(2, permissionId.getBytes());

                                  stmt.execute();
                      
                      }
                      catch (Exception e)
                      {
                                  throw ExceptionHandler(52, e);
                      }
          
          }

          /**
           * Deletes BasicPermission rows whose name matches the LIKE pattern and returns how many
           * were removed. OT_ACE_Rel and ACL rows that refer to them are left as they are.
           */
          private int deleteACEs(Connection con,
                               UM_ValueFilter filter)
          throws UM_Exception
          {

                      m_Logger.trace();


                      try {


                                  PreparedStatement stmt = con.prepareStatement
                                  (
                                  "delete SYSUM.BasicPermission where name like ?"
                                  );

                                  stmt.setString(1, filter.toString());

                                  stmt.execute();

                                  return stmt.getUpdateCount();
                      
                      }
                      catch (Exception e)
                      {
                                  throw ExceptionHandler(47, e);
                      }
          
          }

          /**
           * Tells whether userId holds aceId. A null ownerId throws on equals() and is reported as
           * 64.
           */
          private boolean hasACE(Connection con,
                         UM_GUID ownerId,
                                      UM_GUID userId,
                                              UM_GUID objectId,
                                                  UM_GUID objectTypeId,
                                                      UM_GUID aceId)
          throws UM_Exception
          {

                      m_Logger.trace();


                      try {


                                  PreparedStatement stmt = null;
                                  ResultSet rs = null;

                      // The owner is granted any ACE that the object type allows. In this branch
                      // only objectTypeId and aceId are queried, and objectId is not used.
                      if (ownerId.equals(userId))
                      {
                              stmt = con.prepareStatement(
                          "select 1 from SYSUM.OT_ACE_Rel where " +
                          "    objectTypeId = ? and " +
                          "    aceId = ?");

                      stmt.setBytes(1, objectTypeId.getBytes());
                      stmt.setBytes(2, aceId.getBytes());

                      rs = stmt.executeQuery();

                      return rs.isBeforeFirst();
                      
                      }
                      else
                      {
                        // For anyone else, an explicit ACL entry is needed on this exact object.
                        // The object type is not consulted in this branch.
                        stmt = con.prepareStatement(
                      "select 1 from SYSUM.Principal T1, SYSUM.ACL T2 where " +
                      "    T1.objectId = ? and " +
                      "    T1.userId = ? and " +
                      "    T1.aclId = T2.aclId and " +
                      "    T2.aceId = ?");

                      stmt.setBytes(1, objectId.getBytes());
                      stmt.setBytes(2, userId.getBytes());
                      stmt.setBytes(3, aceId.getBytes());

                      rs = stmt.executeQuery();

                      return rs.isBeforeFirst();
                      }
                      }
                      catch (Exception e)
                      {
                                  throw ExceptionHandler(64, e);
                      }
          
          }

          /**
           * Grants aceId to userId on objectId. With WITH_INHERITANCE it also grants it on every
           * descendant. Any other inheritance value grants it on the object alone.
           */
          private void grantPermission(Connection con,
                       UM_GUID objectParentId,
                           UM_GUID objectId,
                           UM_GUID objectTypeId,
                               UM_Value objectValue,
                               UM_GUID userId,
                                   UM_GUID aceId,
                                       int inheritance)
          throws UM_Exception
          {

                      m_Logger.trace();


                      try {
                      
                            // grant permission to the object
                      grantPermissionToObject(con, objectId, userId, aceId);
                      
                      // The object itself has already been granted at this point, so a failure
                      // while walking the children leaves that grant in place.
                      if (inheritance == UM_ACE.WITH_INHERITANCE)
                      {
                      
                              // The recursive query collects all descendants through pid, at any
                              // depth, starting from objectId. Because of UNION ALL, an object
                              // reachable along more than one path, such as through a link row, is
                              // listed once per path.
                              PreparedStatement stmt = con.prepareStatement
                              (
                              "DECLARE C CURSOR FOR " +
                          "WITH RECURSIVE child_list(objectId) AS ( " +
                          "     SELECT id " +
                          "   FROM SYSUM.Objects " +
                          "   WHERE " +
                          "       pid = ? UNION ALL " +
                          "    SELECT id " +
                          "     FROM SYSUM.Objects, child_list " +
                          "   WHERE pid = objectId " +
                          ") " +
                          " select objectId from " +
                          "   child_list"
                              );
                              
                              stmt.setBytes(1, objectId.getBytes());
                      
                              ResultSet rs = stmt.executeQuery();
                      
                              UM_GUID childId = null;
                      
                              // Repeated child ids are harmless. grantPermissionToObject reuses
                              // the existing aclId and the ACL insert updates duplicates.
                              while (rs.next())
                              {
                                      childId = new UM_GUID(rs.getBytes(1));
                                      grantPermissionToObject(con, childId, userId, aceId);
                              }
                      }
                      }
                      catch (Exception e)
                      {
                              throw ExceptionHandler(63, e);
                      }
          }

          /**
           * Makes sure that a Principal row for (objectId, userId) exists, then adds aceId to its
           * ACL as TYPE_ALLOW. SQLException is not wrapped here and passes through to the caller's
           * handler.
           */
          private void grantPermissionToObject(Connection con,
                           UM_GUID objectId,
                               UM_GUID userId,
                                   UM_GUID aceId)
          throws SQLException, UM_Exception
          {

                      m_Logger.trace();


                      PreparedStatement stmt = con.prepareStatement(
                  "select aclId from SYSUM.Principal " +
                  "where objectId = ? and principalId = ?");

                      stmt.setBytes(1, objectId.getBytes());
                      stmt.setBytes(2, userId.getBytes());

                      ResultSet rs = stmt.executeQuery();

                      UM_GUID aclId = null;
                      
                      // If several Principal rows match, only the first aclId is used.
                      if (rs.next())
                      {
                          aclId = new UM_GUID(rs.getBytes(1));
                      }

                      // This is the first grant for this principal on this object, so a new ACL id
                      // is created and bound to the pair through a Principal row.
                      if (aclId == null)
                      {

                      aclId = UM_GUID.getNew();
                      
                              stmt = con.prepareStatement
                              ("insert into SYSUM.Principal (objectId, principalId, aclId) " +
                              "values (?,?,?)");
                
                      stmt.setBytes(1, objectId.getBytes());
                      stmt.setBytes(2, userId.getBytes());
                      stmt.setBytes(3, aclId.getBytes());
                      
                              stmt.execute(); 
                      }
                      
              // "update duplicates" lets the same ACE be granted twice without an error. permType
              // is always TYPE_ALLOW, so an existing entry for this aclId and aceId ends up as
              // allow.
              stmt = con.prepareStatement
              ("insert into SYSUM.ACL (aclId, aceId, permType) " +
              "values (?,?,?) update duplicates");
                
          stmt.setBytes(1, aclId.getBytes());
          stmt.setBytes(2, aceId.getBytes());
          stmt.setInt(3, UM_ACE.TYPE_ALLOW);
          
                  stmt.execute(); 

          }

          /**
           * All addChildLink overloads lead to the seven-argument version. Those without an
           * integrity argument use REFERENTIAL_INTEGRATIY_TYPE_NONE.
           */
          private void addChildLink(Connection con,
                                UM_GUID ownerId,
                                    UM_Object parent,
                                    UM_Object object)
          throws UM_Exception
          {
                      m_Logger.trace();

                      addChildLink(con, ownerId, parent.getId(), object.getId(), object.m_TypeId,
                                   object.m_Value, UM_Object.REFERENTIAL_INTEGRATIY_TYPE_NONE);
          }

          private void addChildLink(Connection con,
                                UM_GUID ownerId,
                                    UM_GUID parentId,
                                    UM_Object object,
                                        int integrity)
          throws UM_Exception
          {
                      m_Logger.trace();

                      addChildLink(con, ownerId, parentId, object.getId(), object.m_TypeId,
                                   object.m_Value, integrity);
          }
          
          private void addChildLink(Connection con,
                                UM_GUID ownerId,
                                    UM_Object parent,
                                    UM_Object object,
                                        int integrity)
          throws UM_Exception
          {
                      m_Logger.trace();

                      addChildLink(con, ownerId, parent.getId(), object.getId(), object.m_TypeId,
                                   object.m_Value, integrity);
          }
          
          private void addChildLink(Connection con,
                                UM_GUID ownerId,
                                    UM_GUID parentId,
                                    UM_Object object)
          throws UM_Exception
          {
                      m_Logger.trace();

                      addChildLink(con, ownerId, parentId, object.getId(), object.m_TypeId,
                                   object.m_Value, UM_Object.REFERENTIAL_INTEGRATIY_TYPE_NONE);
          }

          private void addChildLink(Connection con,
                                UM_GUID ownerId,
                                    UM_GUID parentId,
                                    UM_GUID childId,
                                UM_GUID typeId,
                                    UM_Value value)
          throws UM_Exception
          {
                      m_Logger.trace();


                      addChildLink(con, ownerId, parentId, childId, typeId, value,
                              UM_Object.REFERENTIAL_INTEGRATIY_TYPE_NONE);
          }

          /**
           * Inserts a second Objects row for an existing child under another parent. The row has
           * the same id as the original but is marked as a link.
           */
          private void addChildLink(Connection con,
                                UM_GUID ownerId,
                                    UM_GUID parentId,
                                    UM_GUID childId,
                                UM_GUID typeId,
                                    UM_Value value,
                                    int referentialIntegrity)
          throws UM_Exception
          {
                      m_Logger.trace();


                      try {


                                  PreparedStatement stmt = con.prepareStatement
                                  (
                                  "insert into SYSUM.Objects " +
                                  "  (ownerId, pid, id, typeId, val, isLink, integrityType) values " +
                                  "  (?, ?, ?, ?, ?, ?, ?)"
                                  );

                                  stmt.setBytes(1, ownerId.getBytes());
                                  stmt.setBytes(2, parentId.getBytes());
                                  stmt.setBytes(3, childId.getBytes());
                                  stmt.setBytes(4, typeId.getBytes());
                                  stmt.setString(5, value.toString());
                      // isLink = true is what deleteChildLink filters on. It keeps that delete
                      // from removing the object's own, non-link row.
                      stmt.setBoolean(6, true);
                      stmt.setInt(7, referentialIntegrity);
                      
                                  stmt.execute();
                      
                      }
                      catch (Exception e)
                      {
                              throw ExceptionHandler(15, e);
                      }
          
          }

          /**
           * Removes only the link row of childId under parentId. The object's own row and any
           * other links to it stay.
           */
          private void deleteChildLink(Connection con,
                                    UM_GUID parentId,
                                        UM_GUID childId)
          throws UM_Exception
          {

                      m_Logger.trace();


                      try {


                                  PreparedStatement stmt = con.prepareStatement
                                  (
                                  "delete SYSUM.Objects " +
                                  "where  " +
                                  "  pid = ? and " +
                                  "  id = ? and " +
                                  "  isLink = true"
                                  );

                                  stmt.setBytes(1, parentId.getBytes());
                                  stmt.setBytes(2, childId.getBytes());

                                  stmt.execute();
                      
                      }
                      catch (Exception e)
                      {
                                  throw ExceptionHandler(17, e);
                      }
          
          }



          /**
           * Creates an object type and returns its id. If the insert fails with SQL error code
           * 200, the id of the type already stored under that name is returned instead, so
           * repeated calls with one name give one id.
           */
          private UM_GUID addObjectTypeToStorage(Connection con,
                                             UM_Value objectTypeName,
                                                 UM_Value objectTypeDescription)
          throws UM_Exception
          {

                      m_Logger.trace();


                      try {


                                  UM_GUID newObjectTypeId = UM_GUID.getNew();

                                  PreparedStatement stmt = con.prepareStatement
                        ( "insert into SYSUM.ObjectType " +
                  "  (id, name, description) values " +
                  "  (?,?,?)"
                                  );

                                  stmt.setBytes(1, newObjectTypeId.getBytes());
                                  stmt.setString(2, objectTypeName.toString());
                                  stmt.setString(3, objectTypeDescription.toString());

                                  try
                                  {
                                          stmt.execute();
                                  }
                                  catch (SQLException e)
                                  {
                                          // The existing-type path returns before the cache put
                                          // below, so m_ObjectTypeIds is not changed on this path.
                                          if (e.getErrorCode() == 200)
                                          {
                                                  newObjectTypeId = getObjectTypeId(con, objectTypeName.toString(), false);
                                                  return newObjectTypeId;
                                          }
                                          else
                                                  throw e;
                                  }

                      // Reached only after a successful insert. The key is the type name as given.
                      m_ObjectTypeIds.put(objectTypeName.toString(), newObjectTypeId);
                      
                      return newObjectTypeId;
                      
                      }
                      catch (Exception e)
                      {
                                  throw ExceptionHandler(28, e);
                      }
          
          }

}
