/*
 * Holds the SQL text and the connection bookkeeping for a user-management store. The store lives
 * in tables of objects, relations, object types, roles, permissions, ACEs, ACLs and principals. An
 * instance keeps the node, database, user, password and optional SQL trace file it was built with,
 * and it resets the shared maps of type ids and per-user connections. existsZombies and
 * getDefaultRepository use one pattern: take a connection from getConnectionUM, pass it to an
 * overload that takes a Connection, commit, and give the connection to putConnectionUM in a
 * finally block. Any exception goes through ExceptionHandler, and the result is thrown.
 */
package com.sap.sdb.tools.usermanagement;

import java.sql.Connection;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * The static maps are shared by every instance, while the user, the connection lists and the login
 * strings belong to one instance. m_User starts as null in the constructor, and isUserConnected
 * reports whether it has been set since then.
 */
class UM_Storage {

    // class variables
    private static int dbmHandles = 0;

    // User informations in DBM objects
    private final String DBM_KEY_DBROOT = "dbroot";
    private final String DBM_KEY_DBNAME = "dbname";
    private final String DBM_KEY_HOST = "host";

    // Kind of connection
    private static final int SESSION_TYPE_UNDEFINED = 0;
    /**
     * The session kinds are the distinct codes 0 to 6 with no gaps, and 0 marks an undefined kind.
     */
    private static final int SESSION_TYPE_DBM = 1;
    private static final int SESSION_TYPE_SYSDBA = 2;
    private static final int SESSION_TYPE_REPLICATION = 3;
    private static final int SESSION_TYPE_DEFAULT_SQL = 4;
    private static final int SESSION_TYPE_SQL = 5;
    private static final int SESSION_TYPE_REPOSITORY = 6;

    /**
     * DBM, DefaultSQL and SYSDBA match the spelling of SESSION_TYPE_DBM, SESSION_TYPE_DEFAULT_SQL
     * and SESSION_TYPE_SYSDBA, while DBService has no session type with the same name.
     */
    private static final String CONNECTION_KEY_NAME_DBM = "DBM";
    private static final String CONNECTION_KEY_NAME_DEFAULT_SQL = "DefaultSQL";
    private static final String CONNECTION_KEY_NAME_SYSDBA = "SYSDBA";
    private static final String CONNECTION_KEY_NAME_DBSERVICE = "DBService";
    private static final String CONNECTION_KEY_NAME_DEFAULT_REPOSITORY = "DefaultRepository";

    private static final String DEFAULT_NAME_LANDSCAPE_MY = "My Landscape";
    private static final String DEFAULT_NAME_REPOSITORY = "Repository";
    private static final String DEFAULT_NAME_REPOSITORY_MY = "My repository";
    private static final String DEFAULT_NAME_REPOSITORY_OWN = "My own documents";
    private static final String DEFAULT_NAME_REPOSITORY_SHARED = "My shared documents";

    // SQL constants
    private static final String sqlIsSYSDBA = "select true from users where username = ? and usermode = 'SYSDBA'";
    /**
     * Like sqlIsSYSDBA above, this query returns a row holding true when the named user matches
     * and no row otherwise, so the test is whether any row comes back.
     */
    private static final String sqlIsReplication = "select true from users where username = ? and isreplicationuser = 'YES'";

    // Objects
    private static final String sqlMountObjectsForUserByTypeId = "select "
            + "T1.owner_id, T1.pid, T1.id, T1.type_id, T1.val, T1.is_link, T1.integrity_type "
            + "from um_objects T1, um_principal T2, um_acl T3 " + "where   T2.principal_id = ? and "
            + "  T1.type_id = ? and "
            + "  T1.id = T2.object_id and " + "  T2.acl_id = T3.acl_id and "
            + "  T3.ace_id = x'000000000000000000000000000000000000000000000003'";

    /**
     * Same joins as sqlMountObjectsForUserByTypeId plus a LIKE test on val, so the third parameter
     * is a pattern where % and _ are wildcards; for example 'Rep%' keeps a value 'Repository' and
     * drops 'My Landscape'.
     */
    private static final String sqlMountObjectsForUserByTypeIdAndFilter = "select "
            + "T1.owner_id, T1.pid, T1.id, T1.type_id, T1.val, T1.is_link, T1.integrity_type "
            + "from um_objects T1, um_principal T2, um_acl T3 " + "where   T2.principal_id = ? and "
            + "  T1.type_id = ? and "
            + "  T1.val like ? and " + "  T1.id = T2.object_id and " + "  T2.acl_id = T3.acl_id and "
            + "  T3.ace_id = x'000000000000000000000000000000000000000000000003'";

    /**
     * Opposite of sqlAddObjectTypeACERel: it removes the single pairing of one object type with
     * one ACE.
     */
    private static final String sqlDeleteObjectTypeACERel = "delete um_ot_ace_rel "
    // hint 0 = ot.objectTypeId, 1 = ace id
            + "where object_type_id = ? and " + "ace_id = ?";

    /**
     * Walks objects of one type through their principals to ACL rows holding a given ACE. There is
     * no distinct, so an ACL shared by several objects appears once per object.
     */
    private static final String sqlSelectAllACLsOfObjectType = "select T3.acl_id from "
            + "um_objects T1, um_principal T2, um_acl T3 where "
            // hint 0 = ot.objectTypeId
            + "  T1.type_id = ? and " + "  T1.id = T2.object_id and " + "  T2.acl_id = T3.acl_id and "
            // hint 1 = ace id
            + "  T3.ace_id = ?";

    /**
     * The acl_id found by sqlSelectAllACLsOfObjectType is the single parameter here and in
     * sqlDeleteACLsByACLId, so one id drops both the ACL entries and every principal row that
     * points at them.
     */
    private static final String sqlDeletePrincipalsByACLId = "delete um_principal "
    // hint 0 = acl id
            + "where acl_id = ?";

    private static final String sqlDeleteACLsByACLId = "delete um_acl "
    // hint 0 = acl id
            + "where acl_id = ?";

    private static final String sqlAddObjectTypeACERel = "insert into um_ot_ace_rel "
            + "(object_type_id, ace_id) values (?,?)";

    /**
     * Answers by row presence: one row means the object type already carries the ACE.
     */
    private static final String sqlHasObjectTypeACE = "select 1 "
    // hint 0 = ot.objectTypeId
            + "from um_ot_ace_rel where " + "    object_type_id = ? and " + "    ace_id = ?";

    /**
     * Matches only when the ACL bound to the user's principal row on that object contains the
     * given ACE id.
     */
    private static final String sqlHasACE = "select 1 from "
    // hint 0=objectId, 1=userId, 2=aceId
            + "um_principal T1, um_acl T2 where " + "    T1.object_id = ? and " + "    T1.user_id = ? and "
            + "    T1.acl_id = T2.acl_id and " + "    T2.ace_id = ?";

    /**
     * Returns no row when the principal has no entry for the object, so callers must handle an
     * empty result.
     */
    private static final String sqlGetACLOfPrincipal = "select acl_id from "
    // hint 0=objectId, 1=userId
            + "um_principal where object_id = ? and principal_id = ?";

    private static final String sqlAddPrincipal = "insert into um_principal "
    // hint 0=objectId, 1=userId, 2=aclId
            + "(object_id, principal_id, acl_id) values (?,?,?)";

    /**
     * The trailing update duplicates clause asks the database to update the existing row when the
     * insert hits a duplicate key, so adding an ACE a second time with a new perm_type changes
     * that row.
     */
    private static final String sqlAddACE2ACL = "insert into um_acl "
            // hint 0 = aclId, 1 = aceId, 2 = permType
            + "(acl_id, ace_id, perm_type) values (?,?,?) " + "update duplicates";

    /**
     * Recursive walk over pid links: the first branch takes the direct children of the given
     * parent, and the second adds the children of every id collected so far. With A the parent of
     * B and B the parent of C, parameter A yields B and then C. The walk depends on pid links
     * forming a tree, and the DECLARE prefix opens the result as cursor C.
     */
    private static final String sqlGetAllChilds = "DECLARE C CURSOR FOR " + "WITH RECURSIVE child_list(object_id) AS "
            + "( "
            + "     SELECT id " + "   FROM um_objects " + "   WHERE " + "       pid = ? UNION ALL "
            + "    SELECT id " + "     FROM um_objects, child_list " + "   WHERE pid = object_id ) " + " "
            + "select object_id from    child_list";

    /**
     * Lists only roles assigned directly to the user, sorted by role name.
     */
    private static final String sqlSelectUserRoles = "select "
    // hint 0 user id
            + "T1.role_id, T1.name, T1.description from um_role T1, um_user_role_rel T2 "
            + "where T2.user_id = ? and T2.role_id = T1.role_id order by T1.name";

    /**
     * Only permissions granted directly to the user; permissions that reach the user through a
     * role are not part of this result.
     */
    private static final String sqlSelectUserPermissions = "select "
    // hint 0 user id
            + "T1.permission_id, T1.name, T1.description from um_permission T1, um_user_permission_rel T2 "
            + "where T2.user_id = ? and T2.permission_id = T1.permission_id order by T1.name";

    /**
     * The filter is a LIKE pattern; sqlSelectPermissions below is the same query without it.
     */
    private static final String sqlSelectPermissionsByFilter = "select "
            + "permission_id, name, description from um_permission where name like ? order by name";

    private static final String sqlSelectPermissions = "select "
            + "permission_id, name, description from um_permission order by name";

    /**
     * The user names come from the val column of the user's um_objects row, sorted by that name.
     */
    private static final String sqlSelectUsersUsingRole = "select "
            // hint 0 = UM_ObjectRole object id
            + "id, val from um_user_role_rel, um_objects where role_Id = ? and user_id = id order by val";

    // UM_ObjectPermission
    // select all users of permission
    private static final String sqlSelectUsersUsingPermission = "select "
            + "id, val from um_user_permission_rel, um_objects where permission_Id = ? and user_id = id "
            +
            // select all users of role
            "union " + "select id, val from "
            // hint 1 = UM_ObjectPermission object id
            + "um_role_permission_rel T1, um_role T2, um_user_role_rel T3, um_objects T4 "
            + "where T1.permission_Id = ? and " + "T1.role_id = T2.role_id and "
            + "T2.role_id = T3.role_id and " + "T3.user_id = T4.id order by 2";

    /**
     * Lists roles only. The second half of sqlSelectUsersUsingPermission follows these same roles
     * on to their users, and its union drops a user who holds the permission both directly and
     * through a role.
     */
    private static final String sqlSelectRolesUsingPermission = "select "
            // hint 0 = UM_ObjectPermission object id
            + "T2.role_id, T2.name, T2.description from um_role_permission_rel T1, um_role T2 "
            + "where T1.permission_Id = ? and T1.role_id = T2.role_id order by T2.name";

    // UM_ObjectRole
    private static final String sqlSelectRolePermissions = "select "
            // hint 0 = UM_ObjectRole object id
            + "T1.permission_id, T1.name, T1.description from um_permission T1, um_role_permission_rel T2 "
            + "where T2.role_id = ? and T2.permission_id = T1.permission_id order by T1.name";

    /**
     * LIKE-filtered twin of sqlSelectRoles.
     */
    private static final String sqlSelectRolesByFilter = "select "
            + "role_id, name, description from um_role where name like ? order by name";

    private static final String sqlSelectRoles = "select " + "role_id, name, description from um_role order by name";

    private static final String sqlSelectACEByFilter = "select "
            + "ace_id, name, description from um_ace where name like ? order by name";

    /**
     * Zombies are relation rows whose id no longer has a matching um_objects row; sqlCheckZombies2
     * checks the ref_id side in the same way.
     */
    private static final String sqlCheckZombies1 = "select distinct id from um_relations t2 "
            + "where t2.id not in (select id from um_objects)";

    private static final String sqlCheckZombies2 = "select distinct ref_id from um_relations t2 "
            + "where t2.ref_id not in (select id from um_objects)";

    /**
     * Relations already flagged with to_be_deleted are skipped, and ref_type tells the caller what
     * kind of reference each row is.
     */
    private static final String sqlSelectRelations = "select id, ref_type from um_relations where ref_id = ? "
            + "and to_be_deleted = 0";

    /**
     * Flags um_objects rows through to_be_deleted instead of deleting them; the hints give parent
     * id first and object id second.
     */
    private static final String sqlSetObjectToBeDeleted = "update um_objects set to_be_deleted = 1 "
    // hint 0 = parentId
            + "where pid = ? and "
            // hint 1 = objectId
            + "id = ? val = ?";

    /**
     * Rows with ref_type 0 are the ones the child queries select, and rows with ref_type 1 are the
     * ones the link deletes remove. This query also ignores rows flagged with to_be_deleted.
     */
    private static final String sqlSelectObjectChilds = "select T1.ref_id, T1.ref_type " + "  from um_relations T1 "
    // hint 0
            + "  where T1.id = ? and T1.ref_type = 0 and T1.to_be_deleted = 0";

    /**
     * Removes the link rows that point at the given object, in contrast to sqlDeleteChildLinks,
     * which removes the link rows leaving it.
     */
    private static final String sqlDeleteLinks = "delete um_relations "
    // hint 0
            + "where ref_id = ? and ref_type = 1";

    /**
     * Unlike sqlDeleteObjectLinks, rows already flagged with to_be_deleted survive this delete.
     */
    private static final String sqlDeleteChildLinks = "delete um_relations "
    // hint 0
            + "where id = ? and ref_type = 1 and to_be_deleted = 0";

    /**
     * Returns the parent id only for an object whose integrity_type is 1; any other object yields
     * no row.
     */
    private static final String sqlSelectCascadingObjects = "select pid from um_objects where "
    // hint 0 = object id
            + "  id = ? and " + "  integrity_type = 1";

    private static final String sqlDeleteObjectLinks = "delete um_relations where id = ? and ref_type = 1";

    /**
     * Drops every relation pointing at the object, whatever its ref_type.
     */
    private static final String sqlDeleteObjectReferences = "delete um_relations where ref_id = ?";

    /**
     * Same condition as sqlSelectChilds further down; the unqualified ref_type resolves to T1, the
     * only table in the query.
     */
    private static final String sqlSelectChildObjects = "select T1.ref_id "
            + "  from um_relations T1   where T1.id = ? and ref_type = 0";

    /**
     * The marker value bound here is the one written by sqlUpdateObjectTypesToBeDeletedByFilter,
     * so one value ties marking, listing and deleting of a batch together.
     */
    private static final String sqlSelectObjectTypesToBeDeleted = "select id from um_object_types where toBeDeleted = "
            + "?";

    /**
     * Returns a row for each object whose type matches the name pattern and is not yet marked, so
     * any row means such types are still in use.
     */
    private static final String sqlSelectObjectsOfObjectTypeByFilter = "select 1 "
            + "from um_objects T1, um_object_types T2 "
            + "  where T1.type_id = T2.id and T2.name like ? and t2.toBeDeleted is null";

    /**
     * The underscore in 'UM_%' is itself a LIKE wildcard, so names such as 'UM_Role' and also
     * 'UMXRole' are excluded from marking.
     */
    private static final String sqlUpdateObjectTypesToBeDeletedByFilter = "update um_object_types set toBeDeleted = "
            + "? where name like ? and name not like 'UM_%'";
    /**
     * Removes only the type rows carrying this marker, so types marked with a different value are
     * kept.
     */
    private static final String sqlDeleteObjectTypeByFilter = "delete um_object_types where toBeDeleted = ?";

    /**
     * Reads the collected keys with the highest myid first, which means the rows added last are
     * returned first.
     */
    private static final String sqlSelectAllFromConnectionKeys = "select parentId, id, val from TEMP.ConnectionKeys "
            + "order by myid desc";

    /**
     * Adds the children of one parent with one type id. Values already in the table are skipped,
     * so for each val the row inserted first is kept. The sequence makes myid grow with each row,
     * which is why the read-back order reverses insertion.
     */
    private static final String sqlInsertSelectConnectionKeys = "insert TEMP.ConnectionKeys "
            + "(parentId, id, val, myid) " + "select "
            // hint 0 ptmsg.prId, 1 ot.objectTypeId
            + "pid ParentId, id, val, ConnectionKeysSeq.nextval from   um_objects where "
            + "   pid = ? and " + "  type_id = ? and " + "  val not in "
            + "(select val from TEMP.ConnectionKeys)";

    /**
     * Like sqlInsertSelectConnectionKeys, but a candidate only qualifies if it has a child whose
     * val equals the connection key bound as the third parameter.
     */
    private static final String sqlInsertSelectConnectionKeysWithConnectionType = "insert TEMP.ConnectionKeys "
            + "(parentId, id, val, myid) " + "select " + "T1.pid ParentId, T1.id, T1.val, "
            + "ConnectionKeysSeq.nextval from   " + "um_objects T1, um_objects T2 " + "where "
            + "   T1.pid = ? and "
            // hint 0 ptmsg.prId, 1 ot.objectTypeId, 2 connectionKey
            + "  T1.type_id = ? and " + "  T1.val not in "
            + "(select val from TEMP.ConnectionKeys) and " + "  T1.id = T2.pid and " + "  T2.val = ?";

    /**
     * The filter is a LIKE pattern applied to val, after the check against values already
     * collected.
     */
    private static final String sqlInsertSelectConnectionKeysFilter = "insert TEMP.ConnectionKeys "
            + "(parentId, id, val, myid) " + "select "
            // hint 0 ptmsg.prId, 1 ot.objectTypeId, 2 filter
            + "pid ParentId, id, val, ConnectionKeysSeq.nextval from   um_objects where "
            + "   pid = ? and " + "  type_id = ? and " + "  val not in "
            + "(select val from TEMP.ConnectionKeys) and " + "  val like ?";

    /**
     * Combines the LIKE filter with the connection-key child test; parameters are parent, type,
     * filter and key, in that order.
     */
    private static final String sqlInsertSelectConnectionKeysFilterAndConnectionType = "insert TEMP.ConnectionKeys "
            + "(parentId, id, val, myid) " + "select "
            // hint 0 ptmsg.prId, 1 ot.objectTypeId, 2 filter, 3 connectionKey
            + "T1.pid ParentId, T1.id, T1.val, ConnectionKeysSeq.nextval from   " + "um_objects T1, um_objects T2 "
            + "where " + "   T1.pid = ? and " + "  T1.type_id = ? and " + "  T1.val not in "
            + "(select val from TEMP.ConnectionKeys) and " + "  T1.val like ? and " + "  T1.id = T2.pid and "
            + "  T2.val = ?";

    /**
     * Returns the parent of an object, except when the id equals the literal in the query, which
     * yields no row.
     */
    private static final String sqlSelectParentId = "select pid from um_objects " + "where   id = ? and "
    // hint 0 root uuid
            + "  id != x'000000000000000000000000000000000000000000000000'";

    /**
     * Creates and fills the temporary table in one statement; no duplicate check is needed because
     * the table starts empty.
     */
    private static final String sqlCreateSelectConnectionKeys = "create table TEMP.ConnectionKeys as "
            + "select " + "pid ParentId, id, val, ConnectionKeysSeq.nextval MYID from   um_objects where "
            + "   pid = ? and " + "  type_id = ?";

    /**
     * Creating variant of sqlInsertSelectConnectionKeysWithConnectionType, with a join on T2
     * requiring a child whose val equals the key.
     */
    private static final String sqlCreateSelectConnectionKeysWithConnectionType = "create table TEMP.ConnectionKeys as "
            + "select " + "T1.pid ParentId, T1.id, T1.val, ConnectionKeysSeq.nextval MYID from   "
            + "um_objects T1, um_Objects T2 where " + "   T1.pid = ? and "
            // hint 0 ptmsg.prId, 1 ot.objectTypeId, 2 connectionKey
            + "  T1.type_id = ? and " + "  T1.id = T2.pid and " + "  T2.val = ?";

    /**
     * Creating variant with a LIKE filter on val; for example '%SQL' keeps 'DefaultSQL'.
     */
    private static final String sqlCreateSelectConnectionKeysFilter = "create table TEMP.ConnectionKeys as "
            + "select " + "pid ParentId, id, val, ConnectionKeysSeq.nextval MYID from   um_objects where "
            + "   pid = ? and " + "  type_id = ? and "
            // hint 0 ptmsg.prId, 1 ot.objectTypeId, 2 filter
            + "  val like ?";

    /**
     * Creating variant with both the LIKE filter and the connection-key child test, taking four
     * parameters.
     */
    private static final String sqlCreateSelectConnectionKeysFilterAndConnectionType = "create table TEMP.ConnectionKeys as "
            + "select " + "T1.pid ParentId, T1.id, T1.val, ConnectionKeysSeq.nextval MYID from   "
            + "um_objects T1, um_objects T2 where " + "   T1.pid = ? and "
            // hint 0 ptmsg.prId, 1 ot.objectTypeId, 2 filter, 3 connectionKey
            + "  T1.type_id = ? and " + "  T1.val like ? and " + "  T1.id = T2.pid and " + "  T2.val = ?";

    /**
     * Explicit definition of the temporary table: the ids are 24-byte binary columns and val holds
     * up to 512 characters.
     */
    private static final String sqlCreateTableTempConnectionKeys = "create table TEMP.ConnectionKeys "
            + "(parentId char(24) byte, id char(24) byte, val char(512), myid int)";

    /**
     * Dropping removes the table itself, while sqlDeleteTableTempConnectionKeys below empties it
     * and leaves it in place.
     */
    private static final String sqlDropTableTempConnectionKeys = "drop table TEMP.ConnectionKeys";

    private static final String sqlDeleteTableTempConnectionKeys = "delete TEMP.ConnectionKeys";

    // ---------------------------------------------------------------------------------------
    /* user specific sql */
    private static final String sqlGetUserId = "select id from um_objects where type_id = ? and " + "val = ?";

    /**
     * Inserts a user as a plain object with only type, name and id, leaving owner and parent
     * unset.
     */
    private static final String sqlCreateUser = "insert into um_objects " + "  (type_id, val, id) values "
    // hint 0 = type id, 1 = user name, 2 = user id
            + "  (?, ?, ?)";

    // ---------------------------------------------------------------------------------------
    /* object specific sql */
    private static final String sqlAddObjectWithDefaults = "insert into um_objects " + "  (owner_id, pid, id, type_id, val) values "
            + "  (?, ?, ?, ?, ?)";

    /**
     * Unlike sqlAddObjectWithDefaults, this statement also sets is_link and integrity_type
     * explicitly.
     */
    private static final String sqlAddObject = "insert into um_objects " + "  (owner_Id, pid, id, type_id, val, is_link, integrity_type) values "
    // hint 0 = user id, 1 = parent id, 2 = object id, 3 = type id, 4 = value, 5 = isLink, 6 =
    // integrity
            + "  (?, ?, ?, ?, ?, ?, ?)";

    private static final String sqlAddACE = "insert into um_ace " + "  (ace_id, name, description) values "
    // hint 0 = ace id, 1 = ace name, 2 = ace description
            + "  (?, ?, ?)";

    /**
     * Row presence means the user holds the permission directly; sqlHasUserRoleWithPermission
     * covers the case where it comes through a role.
     */
    private static final String sqlHasUserPermission = "select 1 from um_user_permission_rel where user_id = ? and "
    // hint 0 = user id, 1 = permission id
            + "permission_id = ?";

    /**
     * Joins the user's roles through um_role to the role-permission pairs, so any one role
     * granting the permission produces a row.
     */
    private static final String sqlHasUserRoleWithPermission = "select 1 from um_user_role_rel T1, um_role T2, um_role_permission_rel T3 "
    // hint 0 = user id, 1 = permission id
            + "where   T1.user_id = ? and "
            + "  T1.role_id = T2.role_id and " + "  T2.role_id = T3.role_id and "
            + "  T3.permission_id = ?";

    private static final String sqlHasUserRole = "select 1 from um_user_role_rel where user_id = ? and "
    // hint 0 = user id, 1 = role id
            + "role_id = ?";

    private static final String sqlAddRole = "insert into um_role " + "  (role_id, name, description) values "
            + "  (?, ?, ?)";

    private static final String sqlAddPermission = "insert into um_permission "
    // hint 0 = permission id, 1 = permission name, 2 = permission description
            + "  (permission_id, name, description) values " + "  (?, ?, ?)";

    /**
     * Removes every permission whose name matches the pattern; the relation deletes below look up
     * permission ids by the same names.
     */
    private static final String sqlDeletePermission = "delete um_permission " + "  where name like ?";
    private static final String sqlDeleteRoles = "delete um_role " + "  where name like ?";
    /**
     * The subselect finds role ids by name in um_role, so this delete and
     * sqlDeleteRolesOfRolePermission must run before sqlDeleteRoles. Otherwise the names are gone
     * and no relation rows match.
     */
    private static final String sqlDeleteRolesOfUserRole = "delete um_user_role_rel " + "  where role_id in "
            + "(select role_id from um_role where name like ?)";
    private static final String sqlDeleteRolesOfRolePermission = "delete um_role_permission_rel "+ "  where role_id in "
    // hint 0 = role name
    + "(select role_id from um_role where name like ?)";
    /**
     * For the same reason, the user and role relations of a permission must be removed before
     * sqlDeletePermission deletes the permission rows they are looked up through.
     */
    private static final String sqlDeleteUserPermission = "delete um_user_permission_rel " + "  where permission_id in "
            + "(select permission_id from um_permission where name like ?)";
    private static final String sqlDeleteRolePermission = "delete um_role_permission_rel " + "  where permission_id in "
    // hint 0 = permission name
    + "(select permission_id from um_permission where name like ?)";
    private static final String sqlAddPermissionToUser = "insert into um_user_permission_rel " + "  (user_id, permission_id) values "
    // hint 0 = user id, 1 = permission id
    + "  (?, ?)";
    private static final String sqlAddPermissionToRole = "insert into um_role_permission_rel " + "  (role_id, permission_id) values "
            + "  (?, ?)";

    private static final String sqlAddRoleToUser = "insert into um_user_role_rel " + "  (user_id, role_id) values "
            + "  (?, ?)";

    private static final String sqlDeletePermissionFromUser = "delete um_user_permission_rel where "
            + "  user_id = ? and "
            // hint 0 = user id, 1 = permission id
            + "permission_id = ?";

    private static final String sqlDeleteRoleFromUser = "delete um_user_role_rel where " + "  user_id = ? and "
    // hint 0 = user id, 1 = role id
            + "role_id = ?";
    private static final String sqlDeletePermissionFromRole = "delete um_role_permission_rel where "
            + "  role_id = ? and "
            // hint 0 = role id, 1 = permission id
            + "permission_id = ?";

    private static final String sqlDeleteACEs = "delete um_ace where name like ?";

    /**
     * Only rows with is_link true are deleted, so a real child under the same parent and id pair
     * is kept.
     */
    private static final String sqlDeleteLinkFromObject = "delete um_objects where "
    // hint 0 = parent id, 1 = object id
            + "   pid = ? and " + "  id = ? and " + "  is_link = true";

    /**
     * Lists every child of a parent, sorted by value; the following variants narrow the list by a
     * LIKE filter, a type id, or both.
     */
    private static final String sqlSelectObjects = "select owner_id, pid, id, type_id, val, is_link, integrity_type from "
    // hint 0 = parent id
            + "  um_objects where " + "  pid = ? order by val";
    private static final String sqlSelectObjectsByFilter = "select owner_id, pid, id, type_id, val, is_link, integrity_type from "
    // hint 0 = parent id, 1 = filter
            + "  um_objects where " + "  pid = ? and " + "  val like ? order by val";
    private static final String sqlSelectObjectsByTypeId = "select owner_id, pid, id, type_id, val, is_link, integrity_type from "
    // hint 0 = parent id, 1 = type id
            + "  um_objects where " + "  pid = ? and " + "  type_id = ? order by val";
    /**
     * Returns the ids of all objects of one type, across every parent.
     */
    private static final String sqlSelectObjectWithTypeId = "select t1.id from "
            + "  um_objects t1 where "
            // hint 0 = type id
            + "  t1.type_id = ?";

    private static final String sqlSelectObjectsByTypeIdAndFilter = "select owner_id, pid, id, type_id, val, is_link, integrity_type from "
    // hint 0 = parent id, 1 = type id, 2 = filter
            + "  um_objects where " + "  pid = ? and " + "  type_id = ? and " + "  val like ? order by val";

    // ---------------------------------------------------------------------------------------
    /* um_object_type */
    private static final String sqlSelectTypeId = "select id from "
            + "  um_object_types where " + "  name = ? and " + "  toBeDeleted is null";

    /**
     * Same statement text as sqlAddObjectType in the type management section.
     */
    private static final String sqlInsertObjectType = "insert into um_object_types "
    // hint 0 = type id, 1 = type name, 2 = type longname
            + "  (id, name, description) values " + "  (?, ?, ?)";

    // ---------------------------------------------------------------------------------------
    /* generic SQL */
    private static final String sqlSelectChilds = "select T1.ref_id from "
    // hint 0 = id
            + "um_relations T1 where " + "  T1.id = ? and " + "  T1.ref_type = 0";
    /**
     * rowno <= 2 limits the rows considered to two, so the count is 0, 1 or 2, which is enough to
     * tell no row, one row, or several.
     */
    private static final String sqlParentsCount = "select count(*) from um_objects where id = ? and rowno <=2";
    /**
     * Identical text to sqlDeleteParentChildRelation below.
     */
    private static final String sqlDeleteObjectLink = "delete um_objects where "
            + "  pid = ? and id = ?";

    private static final String sqlDeleteRelationWithParentId = "delete um_objects where pid = ?";
    private static final String sqlDeleteRelationWithChildId = "delete um_objects where id = ?";
    private static final String sqlDeleteParentChildRelation = "delete um_objects where pid = ? and id = ?";
    /**
     * Marks the object through delete_id instead of deleting its row.
     */
    private static final String sqlDeleteObject = "update um_objects set delete_id = ?"
            // hint 0 = delete id, 1 = object id
            + "where   id = ?";
    /*
     * um_relations section
     */
    // hint 0 = parent id, 1 = object id
    private static final String sqlDeleteObjectRelation = "delete um_relations where "
            + "  id = ? and ref_id = ?";

    /**
     * Removes only the ref_type 0 relation pointing at the object and leaves its link relations.
     */
    private static final String sqlDeleteObjectBasisRelation = "delete um_relations where "
            + "  ref_id = ? and ref_type = 0";
    // ---------------------------------------------------------------------------------------
    /* type management */
    // ---------------------------------------------------------------------------------------

    private static final String sqlAddObjectType = "insert into um_object_types "
    // hint 0 type id, 1 = type name, 2 = type description
            + "  (id, name, description) values " + "  (?,?,?)";

    /**
     * Types marked through toBeDeleted are hidden here and in the two queries that follow.
     */
    private static final String sqlSelectObjectTypes = "select id, name, description from "
            + "  um_object_types where  toBeDeleted is null order by name";

    private static final String sqlSelectObjectTypesByName = "select id, name, description from "
    // hint 0 = typename filter
            + "  um_object_types where " + "  name like ? and "
            + "  toBeDeleted is null order by name";
    private static final String sqlSelectObjectTypeByTypeId = "select name, description from "
    // hint 0 = typeid
            + "  um_object_types where " + "  id = ? and "
            + "  toBeDeleted is null order by name";

    /**
     * Collects every object reachable from the given id through um_relations, then returns one row
     * if any of them has the given, unmarked type. A result means the type is in use below that
     * object; the walk depends on relations not forming a cycle.
     */
    private static final String sqlSelectUsedObjectTypeByTypeId = "DECLARE C CURSOR FOR WITH RECURSIVE Tree(treeuser) AS ( "
            + "    SELECT distinct ref_id " + "   FROM um_relations    WHERE      "
            // hint 0 = object id, 1 = type id
            + " id = ? UNION ALL   " + " SELECT ref_id    FROM um_relations, Tree    WHERE id = treeuser )"
            + " select distinct 1 from  "
            + " Tree, um_objects t2, um_object_types t3 where  "
            + " treeuser = t2.id and  " + " t3.id = ? and " + "  t2.type_id = t3.id and "
            + "  t3.toBeDeleted is null";

    /**
     * Same walk as sqlSelectUsedObjectTypeByTypeId, but it matches the type by name instead of by
     * id.
     */
    private static final String sqlSelectUsedObjectTypesByName = "DECLARE C CURSOR FOR WITH RECURSIVE Tree(treeuser) AS ( "
            + "    SELECT distinct ref_id " + "   FROM um_relations    WHERE      "
            // hint 0 = object id, 1 = type name
            + " id = ? UNION ALL   " + " SELECT ref_id    FROM um_relations, Tree    WHERE id = treeuser )"
            + " select distinct 1 from  "
            + " Tree, um_objects t2, um_object_types t3 where  "
            + " treeuser = t2.id and  " + " t3.name = ? and " + "  t2.type_id = t3.id and "
            + "  t3.toBeDeleted is null";

    /**
     * rowno < 3 returns at most two ids, which is enough to tell no child, one child, or several
     * children of that type.
     */
    private static final String sqlSelectCountOfChildsById = "select id from   um_objects where  "
            + " pid = ? and  " + " type_id = ? and "
            // hint 0 = objectId, 1 = objecttypeId
            + "  rowno < 3";

    private static final String sqlUpdateObjectValue = "update um_objects " + "  (val) values "
            + "(?)" + " where   " + "pid = ? and "
            // hint 0 = value, 1 = parentId
            + "id = ?";
    // hint 2 = objectId

    private static final String sqlUpdateRoleName = "update um_role "
    // hint 0 = name, 1 = description,
            + "  (name, description) values " + "(?, ?)" + " where   " + "role_id = ?";
    // hint 2 = objectId

    private static final String sqlUpdatePermissionNameAndDescription = "update um_permission "
            // hint 0 = name, 1 = description,
            + "  (name, description) values " + "(?, ?)" + " where   " + "permission_id = ?";
    // hint 2 = objectId

    private static final String sqlUpdateObjectTypeNameAndDescription = "update um_object_types "
            // hint 0 = name, 1 = description,
            + "  (name, description) values " + "(?, ?)" + " where   " + "id = ?";
    // hint 2 = objectId

    // ---------------------------------------------------------------------------------------
    /* members */
    private static HashMap m_ObjectTypeIds = null; // typeId -> name

    /**
     * Static, so these maps are shared by every instance, and each constructor call replaces them
     * with empty maps.
     */
    private static HashMap m_ConnectionsSQL = null; // userid - > connection
    private static HashMap m_ConnectionsDBM = null; // userid - > connection

    /**
     * Stays null until a user is set; isUserConnected reports exactly this.
     */
    private UM_User m_User;
    /**
     * Both lists start empty in the constructor and belong to this instance, unlike the static
     * maps.
     */
    private LinkedList m_FreeConnectionList = null;
    private LinkedList m_UsedConnectionList = null;

    private String m_UMNode;
    private String m_UMDatabase;
    private String m_UMUser;
    private String m_UMPassword;
    private String m_UMSQLTraceFile;
    /**
     * Final, set once in the constructor: either an empty string or an ampersand parameter that
     * names the trace file.
     */
    private final String m_LogJDBC;

    // ---------------------------------------------------------------------------------------
    /* class constructor */
    // ---------------------------------------------------------------------------------------

    UM_Storage(String umNode, String umDatabase, String umUser, String umPassword, String umSQLTraceFile)
            throws UM_Exception {

        UM_Log.getLogger().trace();

        // Because these fields are static, assigning fresh maps here discards the type ids and
        // connections held for any earlier instance.
        m_ObjectTypeIds = new HashMap();
        m_ConnectionsSQL = new HashMap();
        m_ConnectionsDBM = new HashMap();
        m_FreeConnectionList = new LinkedList();
        m_UsedConnectionList = new LinkedList();

        m_User = null;

        m_UMNode = umNode;
        m_UMDatabase = umDatabase;
        m_UMUser = umUser;
        m_UMPassword = umPassword;
        m_UMSQLTraceFile = umSQLTraceFile;

        // The trace file name must not be null, because length() is called on it. An empty name
        // turns tracing off, and a name such as t.prt gives &trace=t.prt.
        if (m_UMSQLTraceFile.length() > 0)
            m_LogJDBC = new StringBuffer().append("&trace=").append(m_UMSQLTraceFile).toString();
        else
            m_LogJDBC = "";
    }

    // ---------------------------------------------------------------------------------------
    /* workflow */
    // ---------------------------------------------------------------------------------------

    boolean existsZombies() throws UM_Exception {

        UM_Log.getLogger().trace();

        Connection con = null;
        try {
            // If getConnectionUM throws, con is still null when the finally block hands it back.
            con = getConnectionUM();

            boolean rc = existsZombies(con);

            // Commit runs before the return, so an exception during commit also reaches the catch
            // and is passed through ExceptionHandler.
            con.commit();

            return rc;

        } catch (Exception e) {
            /* throws UM_Exception */
            throw ExceptionHandler(e);
        } finally {

            /* throws no UM_Exception */
            putConnectionUM(con);

        }
    }

    /**
     * True only after m_User has been set, since the constructor leaves it null.
     */
    boolean isUserConnected() {

        UM_Log.getLogger().trace();

        return m_User != null;
    }

    /**
     * Same pattern as existsZombies: connection, delegate, commit, then the connection is returned
     * in finally even on failure.
     */
    UM_Repository getDefaultRepository() throws UM_Exception {

        UM_Log.getLogger().trace();

        Connection con = null;
        try {
            con = getConnectionUM();

            UM_Repository repository = getDefaultRepository(con);

            // The repository is returned only after the commit succeeds; a failed commit is thrown
            // as the handled exception instead.
            con.commit();

            return repository;

        } catch (Exception e) {
            /* throws UM_Exception */
            throw ExceptionHandler(e);
        } finally {

            /* throws no UM_Exception */
            putConnectionUM(con);

        }
    }

}
