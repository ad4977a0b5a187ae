package com.sap.sdb.tools.usermanagement;

/**
 * SQL text for the user management storage. Every statement uses positional ? parameters, bound in
 * the order they appear in the text.
 */
public class UM_StorageSecure
    implements IUM_Storage
{
	/**
	 * Static, so one count is shared by every instance of this class.
	 */
	private static int dbmHandles = 0;
	
	private final String DBM_KEY_DBROOT = "dbroot";
	private final String DBM_KEY_DBNAME = "dbname";
    private final String DBM_KEY_HOST	= "host";
    
    // SESSION TYPES
	private static final int    SESSION_TYPE_UNDEFINED            = 0;
	private static final int    SESSION_TYPE_DBM                  = 1;
	private static final int    SESSION_TYPE_SYSDBA               = 2;
	private static final int    SESSION_TYPE_REPLICATION          = 3;
	private static final int    SESSION_TYPE_DEFAULT_SQL          = 4;
	// session type users
	private static final int    SESSION_TYPE_SQL                  = 5;
	private static final int    SESSION_TYPE_REPOSITORY           = 6;
	
    // CONNECTION TYPE KEYS
	private static final String CONNECTION_KEY_NAME_DBM           = "DBM";
	private static final String CONNECTION_KEY_NAME_DEFAULT_SQL   = "DefaultSQL";
	private static final String CONNECTION_KEY_NAME_SYSDBA        = "SYSDBA";
	private static final String CONNECTION_KEY_NAME_DBSERVICE     = "DBService";
	private static final String CONNECTION_KEY_NAME_DEFAULT_REPOSITORY = "DefaultRepository";
	
	// DEFAULT NAMES
	private static final String DEFAULT_NAME_LANDSCAPE_MY = "My Landscape";
	private static final String DEFAULT_NAME_REPOSITORY = "Repository";
	private static final String DEFAULT_NAME_REPOSITORY_MY = "My repository";
	private static final String DEFAULT_NAME_REPOSITORY_OWN = "My own documents";
	private static final String DEFAULT_NAME_REPOSITORY_SHARED = "My shared documents";

	/**
	 * Returns a row only when the user is a SYSDBA user, so callers test for a row, not for a
	 * value. An unknown user name gives no row.
	 */
	private static final String sqlIsSYSDBA = "select true"
		+ " from domain.users"
		+ " where username = ?"
		+ " and usermode = 'SYSDBA'";
	/**
	 * Same pattern as the SYSDBA check: a row means the user is flagged as a replication user.
	 */
	private static final String sqlIsReplication = "select true"
		+ " from domain.users"
		+ " where username = ?"
		+ " and isreplicationuser = 'YES'";
	/**
	 * Bind the user id first, then the type id. An object is returned only if the user's principal
	 * entry points to an ACL holding this one fixed ACE id. A user with other ACEs on the object
	 * does not see it.
	 */
	private static final String sqlMountObjectsForUserByTypeId = 
  	    "select T1.owner_id, T1.pid, T1.id, T1.type_id, T1.val, T1.is_link, T1.integrity_type" + 
	    " from um_objects T1, um_principal T2, um_acl T3" + 
	    " where" +
	    "   T2.principal_id = ? and" +  // --userId
	    "   T1.type_id = ? and" +       // --typeId
	    "   T1.id = T2.object_id and" + 
	    "   T2.acl_id = T3.acl_id and" + 
	    "   T3.ace_id = x'000000000000000000000000000000000000000000000003'";
	/**
	 * The third parameter goes into LIKE unchanged. Without a wildcard such as % it matches only
	 * the exact value.
	 */
	private static final String sqlMountObjectsForUserByTypeIdAndFilter = 
  	    "select T1.owner_id, T1.pid, T1.id, T1.type_id, T1.val, T1.is_link, T1.integrity_type" + 
	    " from um_objects T1, um_principal T2, um_acl T3" + 
	    " where" +
	    "   T2.principal_id = ? and" +  // --userId
	    "   T1.type_id = ? and" +       // --typeId
	    "   T1.val like ? and" +        // --filter
	    "   T1.id = T2.object_id and" + 
	    "   T2.acl_id = T3.acl_id and" + 
	    "   T3.ace_id = x'000000000000000000000000000000000000000000000003'";

	/**
	 * Removing an ACE from an object type goes in this order: read the ACL ids, delete principals
	 * and ACL rows by each id, then delete this relation row.
	 */
	private static final String sqlDeleteObjectTypeACERel =
		"delete um_ot_ace_rel where object_type_id = ? and ace_id = ?";
	
	/**
	 * Run this before deleting from um_acl. It joins um_acl, so once those rows are gone it finds
	 * nothing and the um_principal rows stay behind.
	 */
	private static final String sqlSelectAllACLsOfObjectType =
		"select T3.acl_id from um_objects T1, um_principal T2, um_acl T3 where "
		+ "  T1.type_id = ? and"
		+ "   T1.id = T2.object_id and"
		+ "   T2.acl_id = T3.acl_id and"
		+ "   T3.ace_id = ?";
	
	private static final String sqlDeletePrincipalsByACLId =
		"delete um_principal where acl_id = ?";
	
	private static final String sqlDeleteACLsByACLId =
		"delete um_acl where acl_id = ?";
	
	private static final String sqlAddObjectTypeACERel =	"insert into um_ot_ace_rel (object_type_id, ace_id) values (?,?)";
	private static final String sqlHasObjectTypeACE = 
		"select 1 from um_ot_ace_rel where"
		+ "     object_type_id = ? and" + 
		"     ace_id = ?";
	
	private static final String sqlHasACE = 
		"select 1 from um_principal T1, um_acl T2 where" +
		"     T1.object_id = ? and" + 
		"     T1.user_id = ? and" + 
		"     T1.acl_id = T2.acl_id and" + 
		"     T2.ace_id = ?";
	
	private static final String sqlGetACLOfPrincipal = "select acl_id from um_principal where object_id = ? and principal_id = ?";
	
	private static final String sqlAddPrincipal = "insert into um_principal (object_id, principal_id, acl_id) values (?,?,?)";
	/**
	 * "update duplicates" makes re-adding an existing acl_id/ace_id pair overwrite perm_type
	 * instead of failing.
	 */
	private static final String sqlAddACE2ACL = "insert into um_acl (acl_id, ace_id, perm_type) values (?,?,?) update duplicates";
	
	/**
	 * Declares cursor C over every descendant of the given pid at any depth, not the start object
	 * itself. UNION ALL keeps duplicate ids if an object is reachable twice.
	 */
	private static final String sqlGetAllChilds =
	"DECLARE C CURSOR FOR WITH RECURSIVE child_list(object_id) AS (" +            
	"      SELECT id" +
	"    FROM um_objects" +
	"    WHERE" +
	"        pid = ?" +
	" UNION ALL " +
	"    SELECT id" +
	"      FROM um_objects, child_list" +
	"    WHERE pid = object_id )" +
	"  select object_id from" +
	"    child_list";
	
	// USER_ROLE
	private static final String sqlSelectUserRoles =
		"select T1.role_id, T1.name, T1.description from um_role T1, um_user_role_rel T2"
		+ " where T2.user_id = ? and"
		+ " T2.role_id = T1.role_id"
		+ " order by T1.name";
	
	// USERGROUP_ROLE
	private static final String sqlSelectUsergroupRoles =
		"select T1.role_id, T1.name, T1.description from um_role T1, um_usergroup_role_rel T2"
		+ " where T2.usergroup_id = ? and"
		+ " T2.role_id = T1.role_id"
		+ " order by T1.name";
	
	// USER_PERMISSION
	private static final String sqlSelectUserPermissions =
		"select T1.permission_id, T1.name, T1.description from um_permission T1, um_user_permission_rel T2"
		+ " where T2.user_id = ? and"
		+ " T2.permission_id = T1.permission_id"
		+ " order by 2";
	/**
	 * "order by 2" sorts on the second select column, the permission name.
	 */
	private static final String sqlSelectUsergroupPermissions =
		"select T1.permission_id, T1.name, T1.description from um_permission T1, um_usergroup_permission_rel T2"
		+ " where T2.usergroup_id = ? and"
		+ " T2.permission_id = T1.permission_id"
		+ " order by 2";
	
	// USER_PERMISSION
	private static final String sqlSelectUserAllPermissions =
		"select T1.permission_id, T1.name, T1.description, 0, '' as ROLE_NAME from um_permission T1, um_user_permission_rel T2"
		+ " where T2.user_id = ? and"
		+ " T2.permission_id = T1.permission_id"
		+ " union"
		+ " select T1.permission_id, " 
		+ "\t T1.name, "
		+ "\t T1.description, " 
		+ "\t 1,"
		+ "     T4.name from um_permission T1, "
		+ "\t um_role_permission_rel T2, "
		+ "\t um_user_role_rel T3,"
		+ "     um_role T4"
		+ " where T3.user_id = ? and"
		+ " T2.permission_id = T1.permission_id "
		+ " and T2.role_id = T3.role_id"
		+ " and T3.role_id = T4.role_id"
		+ " order by 2";
	/**
	 * Both ? take the same usergroup id. Here a role-derived row is flagged 2, not 1, so readers
	 * of both result sets must handle different flag values.
	 */
	private static final String sqlSelectUsergroupAllPermissions =
		"select T1.permission_id, T1.name, T1.description, 0, '' as USERGROUP_NAME from um_permission T1, um_usergroup_permission_rel T2"
		+ " where T2.usergroup_id = ? and"
		+ " T2.permission_id = T1.permission_id"
		+ " union"
		+ " select T1.permission_id, " 
		+ "\t T1.name, "
		+ "\t T1.description, " 
		+ "\t 2,"
		+ "     T4.name from um_permission T1, "
		+ "\t um_role_permission_rel T2, "
		+ "\t um_usergroup_role_rel T3,"
		+ "     um_role T4"
		+ " where T3.usergroup_id = ? and"
		+ " T2.permission_id = T1.permission_id "
		+ " and T2.role_id = T3.role_id"
		+ " and T3.role_id = T4.role_id"
		+ " order by 2";
	
	// PERMISSION
	private static final String sqlSelectPermissionsByFilter =
		"select permission_id, name, description from um_permission"
		+ " where name like ? order by name";
	
	private static final String sqlSelectPermissions =
		"select permission_id, name, description from um_permission"
		+ " order by name";
	
	private static final String sqlSelectUsersUsingRole =
		"select id, val from um_user_role_rel, um_objects"
		+ " where role_Id = ?"
		+ " and user_id = id"
		+ " order by val";
	
	private static final String sqlSelectUsergroupsUsingRole =
		"select id, val from um_usergroup_role_rel, um_objects"
		+ " where role_Id = ?"
		+ " and usergroup_id = id"
		+ " order by val";
	
	/**
	 * Both ? take the same permission id. UNION removes duplicate (id, val) pairs, so a user
	 * holding the permission directly and through one or more roles is listed once.
	 */
	private static final String sqlSelectUsersUsingPermission =
		// direct usage
		"select id, val from um_user_permission_rel, um_objects"
		+ " where permission_Id = ?"
		+ " and user_id = id"
		+ " union"
		// using ROLE
		+ " select id, val from um_role_permission_rel T1, um_role T2, um_user_role_rel T3, um_objects T4"
		+ " where T1.permission_Id = ?"
		+ " and T1.role_id = T2.role_id"
		+ " and T2.role_id = T3.role_id"
		+ " and T3.user_id = T4.id"
		+ " order by 2";
	private static final String sqlSelectUsergroupsUsingPermission =
		// direct usage
		"select id, val from um_usergroup_permission_rel, um_objects"
		+ " where permission_Id = ?"
		+ " and usergroup_id = id"
		+ " union"
		// using ROLE
		+ " select id, val from um_role_permission_rel T1, um_role T2, um_usergroup_role_rel T3, um_objects T4"
		+ " where T1.permission_Id = ?"
		+ " and T1.role_id = T2.role_id"
		+ " and T2.role_id = T3.role_id"
		+ " and T3.usergroup_id = T4.id"
		+ " order by 2";

	// ROLE
	private static final String sqlSelectRolesUsingPermission =
		"select T2.role_id, T2.name, T2.description from um_role_permission_rel T1, um_role T2"
		+ " where T1.permission_Id = ?"
		+ " and T1.role_id = T2.role_id"
		+ " order by T2.name";
	
	// ROLE_PERMISSION
	private static final String sqlSelectRolePermissions =
		"select T1.permission_id, T1.name, T1.description from um_permission T1, um_role_permission_rel T2"
		+ " where T2.role_id = ? and"
		+ " T2.permission_id = T1.permission_id"
		+ " order by T1.name";
	
	// ROLE
	private static final String sqlSelectRolesByFilter =
		"select role_id, name, description from um_role"
		+ " where name like ? order by name";
	
	private static final String sqlSelectRoles =
		"select role_id, name, description from um_role"
		+ " order by name";
	

	private static final String sqlSelectACEByFilter =
		"select ace_id, name, description from um_ace"
		+ " where name like ? order by name";
		
	
	/**
	 * Finds relation rows whose id no longer exists in um_objects.
	 */
	private static final String sqlCheckZombies1 =
		"select distinct id from um_relations t2 where t2.id not in (select id from um_objects)";

	/**
	 * Same check on the referenced side: ref_id values with no object left.
	 */
	private static final String sqlCheckZombies2 =
		"select distinct ref_id from um_relations t2 where t2.ref_id not in (select id from um_objects)";		

	/**
	 * Rows already marked to_be_deleted = 1 are ignored, so a delete in progress does not see them
	 * again.
	 */
	private static final String sqlSelectRelations =
		"select id, ref_type" 
		+ " from um_relations"
		+ " where ref_id = ? and to_be_deleted = 0";
	
	/**
	 * Marks the object instead of removing it. pid, id and val must all match, so a stale name or
	 * parent updates nothing.
	 */
	private static final String sqlSetObjectToBeDeleted =
		"update um_objects set to_be_deleted = 1"
		+ " where pid = ?"
		+ " and id = ?"
		+ " and val = ?";
		
	/**
	 * Only ref_type 0 relations are followed as children. The link deletes below touch only
	 * ref_type 1 rows.
	 */
	private static final String sqlSelectObjectChilds =
		"select T1.ref_id, T1.ref_type" 
		+ "   from um_relations T1" 
		+ "   where T1.id = ?"
		+ " and T1.ref_type = 0"
		+ " and T1.to_be_deleted = 0";
	
	private static final String sqlDeleteLinks =
		"delete um_relations where ref_id = ? and ref_type = 1";
	
	/**
	 * Leaves link rows already marked to_be_deleted in place. sqlDeleteObjectLinks removes them
	 * regardless of the mark.
	 */
	private static final String sqlDeleteChildLinks =
			"delete um_relations where id = ? and ref_type = 1 and to_be_deleted = 0";	
	
	/**
	 * Returns the parent only when the object's integrity_type is 1. Any other value gives no row.
	 */
	private static final String sqlSelectCascadingObjects =
		"select pid from um_objects where"
		+ "   id = ? and"
		+ "   integrity_type = 1";
	
	private static final String sqlDeleteObjectLinks =
		"delete um_relations where id = ? and ref_type = 1";
	private static final String sqlDeleteObjectReferences =
		"delete um_relations where ref_id = ?";
	private static final String sqlSelectChildObjects =
		"select T1.ref_id" 
		+ "   from um_relations T1" 
		+ "   where T1.id = ? and ref_type = 0";
	
	private static final String sqlSelectObjectTypesToBeDeleted =
		"select id from um_object_types where toBeDeleted = ?";
	
	// returns objects
	private static final String sqlSelectObjectsOfObjectTypeByFilter =
		"select 1 from um_objects T1, um_object_types T2"
		+ "   where T1.type_id = T2.id and T2.name like ? and t2.toBeDeleted is null";
	
	// executes update
	private static final String sqlUpdateObjectTypesToBeDeletedByFilter =
		"update um_object_types set toBeDeleted = ?"
		+ " where name like ? and name not like 'UM_%'";
	
	private static final String sqlDeleteObjectTypeByFilter =
		"delete um_object_types where toBeDeleted = ?";
		
	/**
	 * Among equal values, the row with the higher myid comes first. myid is taken from
	 * ConnectionKeysSeq in insertion order.
	 */
	private static final String sqlSelectAllFromConnectionKeys =
		"select parentId, id, val, is_link from TEMP.ConnectionKeys order by val asc, myid desc";
		
	/**
	 * Parameters: pid, type id, then a second pid and type id. A value is added only if it is not
	 * already in the temp table and does not exist under the second parent, and it is always
	 * stored as a link.
	 */
	private static final String sqlInsertSelectConnectionKeys =  
		"insert TEMP.ConnectionKeys " + 
		"(parentId, id, val, is_link, myid) " + 
		"select pid ParentId, id, val, true, ConnectionKeysSeq.nextval from " + 
		"  um_objects where " + 
		"   pid = ? and" + 
		"   type_id = ? and" + 
		"   val not in (select val from TEMP.ConnectionKeys) and " +       
		"val not in (select val from um_objects where pid = ? and type_id = ?)";

	/**
	 * The last parameter is matched against the val of a child object of T1. T1 rows without such
	 * a child are skipped.
	 */
	private static final String sqlInsertSelectConnectionKeysWithConnectionType =  
		"insert TEMP.ConnectionKeys " + 
		"(parentId, id, val, is_link, myid) " + 
		"select T1.pid ParentId, T1.id, T1.val, true, ConnectionKeysSeq.nextval from " + 
		"  um_objects T1, um_objects T2" +
		" where " + 
		"   T1.pid = ? and" + 
		"   T1.type_id = ? and" + 
		"   T1.val not in (select val from TEMP.ConnectionKeys) and" +
		"   T1.id = T2.pid and" +
		"   T2.val = ?"; // Connection Type
	
	private static final String sqlInsertSelectConnectionKeysFilter =  
		"insert TEMP.ConnectionKeys " + 
		"(parentId, id, val, is_link, myid) " + 
		"select pid ParentId, id, val, true, ConnectionKeysSeq.nextval from " + 
		"  um_objects where " + 
		"   pid = ? and" + 
		"   type_id = ? and" + 
		"   val not in (select val from TEMP.ConnectionKeys) and" +
		"   val like ?";
	
	/**
	 * Both the duplicate check and the filter compare in upper case, so "abc" and "ABC" count as
	 * the same key.
	 */
	private static final String sqlInsertSelectConnectionKeysFilterCaseInSensitive =  
		"insert TEMP.ConnectionKeys " + 
		"(parentId, id, val, is_link, myid) " + 
		"select pid ParentId, id, val, true, ConnectionKeysSeq.nextval from " + 
		"  um_objects where " + 
		"   pid = ? and" + 
		"   type_id = ? and" + 
		"   UPPER(val) not in (select UPPER(val) from TEMP.ConnectionKeys) and" +
		"   UPPER(val) like UPPER(?)";
	
	private static final String sqlInsertSelectConnectionKeysFilterAndConnectionType =  
		"insert TEMP.ConnectionKeys " + 
		"(parentId, id, val, is_link, myid) " + 
		"select T1.pid ParentId, T1.id, T1.val, true, ConnectionKeysSeq.nextval from " + 
		"  um_objects T1, um_objects T2 where " + 
		"   T1.pid = ? and" + 
		"   T1.type_id = ? and" + 
		"   T1.val not in (select val from TEMP.ConnectionKeys) and" +
		"   T1.val like ? and" +
		"   T1.id = T2.pid and" +
		"   T2.val = ?"; // Connection Type
	
	private static final String sqlInsertSelectConnectionKeysFilterAndConnectionTypeCaseInSensitive =  
		"insert TEMP.ConnectionKeys " + 
		"(parentId, id, val, is_link, myid) " + 
		"select T1.pid ParentId, T1.id, T1.val, true, ConnectionKeysSeq.nextval from " + 
		"  um_objects T1, um_objects T2 where " + 
		"   T1.pid = ? and" + 
		"   T1.type_id = ? and" + 
		"   UPPER(T1.val) not in (select UPPER(val) from TEMP.ConnectionKeys) and" +
		"   UPPER(T1.val) like UPPER(?) and" +
		"   T1.id = T2.pid and" +
		"   UPPER(T2.val) = UPPER(?)"; // Connection Type	

	private static final String sqlSelectParentId = "select pid from um_objects where   id = ? and   id != x'000000000000000000000000000000000000000000000000'";
	
	/**
	 * "create table … as select" fails if TEMP.ConnectionKeys already exists. Drop it first, or
	 * use the insert variants on an existing table.
	 */
	private static final String sqlCreateSelectConnectionKeys = 
		"create table TEMP.ConnectionKeys as " + 
		"select pid ParentId, id, val, is_link, ConnectionKeysSeq.nextval MYID from " + 
		"  um_objects where " + 
		"   pid = ? and" + 
		"   type_id = ?";

	private static final String sqlCreateSelectConnectionKeysWithConnectionType = 
		"create table TEMP.ConnectionKeys as " +
		"select T1.pid ParentId, T1.id, T1.val, T1.is_link, ConnectionKeysSeq.nextval MYID from " + 
		"  um_objects T1, um_Objects T2 where " + 
		"   T1.pid = ? and" + 
		"   T1.type_id = ? and" + 
		"   T1.id = T2.pid and" +
		"   T2.val = ?"; // Connection Type
	
	private static final String sqlCreateSelectConnectionKeysFilter = 
		"create table TEMP.ConnectionKeys as " +
		"select pid ParentId, id, val, is_link, ConnectionKeysSeq.nextval MYID from " + 
		"  um_objects where " + 
		"   pid = ? and" + 
		"   type_id = ? and" + 
		"   val like ?";

	private static final String sqlCreateSelectConnectionKeysFilterCaseInSensitive = 
		"create table TEMP.ConnectionKeys as " +
		"select pid ParentId, id, val, is_link, ConnectionKeysSeq.nextval MYID from " + 
		"  um_objects where " + 
		"   pid = ? and" + 
		"   type_id = ? and" + 
		"   UPPER(val) like UPPER(?)";
	
	private static final String sqlCreateSelectConnectionKeysFilterAndConnectionType = 
		"create table TEMP.ConnectionKeys as " +
		"select T1.pid ParentId, T1.id, T1.val, T1.is_link, ConnectionKeysSeq.nextval MYID from " + 
		"  um_objects T1, um_objects T2 where " + 
		"   T1.pid = ? and" + 
		"   T1.type_id = ? and" + 
		"   T1.val like ? and" +
		"   T1.id = T2.pid and" +
		"   T2.val = ?"; // Connection Type

	
	/**
	 * Ids are stored as 24 bytes and values as up to 512 characters.
	 */
	private static final String sqlCreateTableTempConnectionKeys = 
		"create table TEMP.ConnectionKeys (parentId char(24) byte, id char(24) byte, val char(512), is_link boolean, myid int)";
	private static final String sqlDropTableTempConnectionKeys = "drop table TEMP.ConnectionKeys";
	/**
	 * Empties the temp table but keeps it, so the insert statements can be reused without
	 * re-creating it.
	 */
	private static final String sqlDeleteTableTempConnectionKeys = "delete TEMP.ConnectionKeys";
	
	/**
	 * Bind the type id first, then the name. The name must match exactly; no LIKE is used.
	 */
	private static final String sqlGetUserId = "select id" + " from um_objects"+ " where type_id = ?" + " and val = ?";
	
	private static final String sqlCreateUser = 
			"insert into um_objects " +
				"  (type_id, val, id) values " +
				"  (?, ?, ?)";
	
	/**
	 * is_link and integrity_type are left to their column defaults.
	 */
	private static final String sqlAddObjectWithDefaults = 
		"insert into um_objects " +
		"  (owner_id, pid, id, type_id, val) values " +
		"  (?, ?, ?, ?, ?)";

	private static final String sqlAddObject = 
		"insert into um_objects " +
		"  (owner_Id, pid, id, type_id, val, is_link, integrity_type) values " +
		"  (?, ?, ?, ?, ?, ?, ?)";
	
	private static final String sqlAddACE =
		"insert into um_ace " +
		"  (ace_id, name, description) values " +
		"  (?, ?, ?)";
	
	private static final String sqlHasUserPermission =
		"select 1 from um_user_permission_rel" +
		" where user_id = ?" +
		" and permission_id = ?";
	
	private static final String sqlHasUserRoleWithPermission =
		"select 1 from um_user_role_rel T1, um_role T2, um_role_permission_rel T3 where" +
		"   T1.user_id = ? and" +
		"   T1.role_id = T2.role_id and" +
		"   T2.role_id = T3.role_id and" +
		"   T3.permission_id = ?";
	
	private static final String sqlHasUserRole =
		"select 1 from um_user_role_rel" +
		" where user_id = ?" +
		" and role_id = ?";
	
	private static final String sqlAddRole =
		"insert into um_role " +
		"  (role_id, name, description) values " +
		"  (?, ?, ?)";
	
	private static final String sqlAddPermission =
		"insert into um_permission " +
		"  (permission_id, name, description) values " +
		"  (?, ?, ?)";
	
	/**
	 * Deletes every permission whose name matches the pattern. Run sqlDeleteUserPermission and
	 * sqlDeleteRolePermission first: their subqueries look names up here, and once these rows are
	 * gone they match nothing.
	 */
	private static final String sqlDeletePermission =
		"delete um_permission " +
			"  where name like ?";
	
	/**
	 * Run after sqlDeleteRolesOfUserRole and sqlDeleteRolesOfRolePermission, for the same reason:
	 * their subqueries resolve role names through um_role.
	 */
	private static final String sqlDeleteRoles =
		"delete um_role " +
			"  where name like ?";
	
	private static final String sqlDeleteRolesOfUserRole =
		"delete um_user_role_rel " +
			"  where role_id in (select role_id from um_role where name like ?)";
	
	private static final String sqlDeleteRolesOfRolePermission =
		"delete um_role_permission_rel " +
			"  where role_id in (select role_id from um_role where name like ?)";
	
	
	private static final String sqlDeleteUserPermission =
		"delete um_user_permission_rel " +
			"  where permission_id in (select permission_id from um_permission where name like ?)";
	
	private static final String sqlDeleteRolePermission =
		"delete um_role_permission_rel " +
			"  where permission_id in (select permission_id from um_permission where name like ?)";
	
	private static final String sqlAddPermissionToUser =
		"insert into SYSUM.User_Permission_Rel " +
		"  SET userId = ?, permissionId = ? UPDATE DUPLICATES";
	
	private static final String sqlAddPermissionToUsergroup =
		"insert into um_usergroup_permission_rel " +
		"  (usergroup_id, permission_id) values " +
		"  (?, ?)";
		
	private static final String sqlAddPermissionToRole =
		"insert into um_role_permission_rel " +
		"  (role_id, permission_id) values " +
		"  (?, ?)";
	
	
	private static final String sqlAddRoleToUser =
		"insert into um_user_role_rel " +
		"  (user_id, role_id) values " +
		"  (?, ?)";
	
	private static final String sqlAddRoleToUsergroup =
		"insert into um_usergroup_role_rel " +
		"  (usergroup_id, role_id) values " +
		"  (?, ?)";
	
	private static final String sqlDeletePermissionFromUser =
		"delete um_user_permission_rel where" +
		"   user_id = ? and" + 
		" permission_id = ?";

	private static final String sqlDeletePermissionFromUsergroup =
		"delete um_usergroup_permission_rel where" +
		"   usergroup_id = ? and" + 
		" permission_id = ?";

	private static final String sqlDeleteRoleFromUser =
		"delete um_user_role_rel where" +
		"   user_id = ? and" + 
		" role_id = ?";

	private static final String sqlDeleteRoleFromUsergroup =
		"delete um_usergroup_role_rel where" +
		"   usergroup_id = ? and" + 
		" role_id = ?";
	private static final String sqlDeletePermissionFromRole =
		"delete um_role_permission_rel where" +
		"   role_id = ? and" + 
		" permission_id = ?";
		
	private static final String sqlDeleteACEs =
		"delete um_ace" +
			" where name like ?";
	
	
	/**
	 * Removes the row only if it is a link. A real object with the same pid and id is kept.
	 */
	private static final String sqlDeleteLinkFromObject =
		"delete um_objects where " + 
		"   pid = ? and" +
		"   id = ? and" +
		"   is_link = true";
	
	private static final String sqlSelectObjectById =
		"select owner_id, pid, id, type_id, val, is_link, integrity_type from" + 
		"   um_objects where" + 
		"   id = ? and id != x'000000000000000000000000000000000000000000000000'";
	
	private static final String sqlSelectObjectByIdAndPId =
			"select ownerId, pid, id, typeId, val, isLink, integrityType from" + 
			"   SYSUM.Objects where" + 
			"   id = ? and pid = ? and typeId = ? and id != x'000000000000000000000000000000000000000000000000'";
		
	
	private static final String sqlSelectObjects =
		"select owner_id, pid, id, type_id, val, is_link, integrity_type from" + 
		"   um_objects where" + 
		"   pid = ? order by val";

	private static final String sqlSelectObjectsByFilter =
		"select owner_id, pid, id, type_id, val, is_link, integrity_type from" + 
		"   um_objects where" + 
		"   pid = ? and" +
		"   val like ? order by val";
	
	/**
	 * Only the filter ignores case. The sort still uses the stored val.
	 */
	private static final String sqlSelectObjectsByFilterCaseInSensitive =
			"select owner_id, pid, id, type_id, val, is_link, integrity_type from" +
			"   um_objects where" +
			"   pid = ? and" +
			"   UPPER(val) like UPPER(?) order by val";

	/**
	 * Restricted to four fixed type ids. Objects of any other type under the parent are not
	 * listed.
	 */
	private static final String sqlSelectDatabasesAllTypes = 
		    "select owner_id, pid, id, type_id, val, is_link, integrity_type from" +
		    "   um_objects where" +
		    "   pid = ? and" +
		    "   type_id in (x'000000000000000000000000000000000000000000000006', x'000000000000000000000000000000000000000000000021', x'000000000000000000000000000000000000000000000022', x'000000000000000000000000000000000000000000000023') order by val";
	
	private static final String sqlSelectDatabasesAllTypesByFilter = 
		    "select owner_id, pid, id, type_id, val, is_link, integrity_type from" +
		    "   um_objects where" +
		    "   pid = ? and" +
		    "   type_id in (x'000000000000000000000000000000000000000000000006', x'000000000000000000000000000000000000000000000021', x'000000000000000000000000000000000000000000000022', x'000000000000000000000000000000000000000000000023') and" + 
		    "   val like ? order by val";
	
	private static final String sqlSelectDatabasesAllTypesByFilterCaseInSensitive = 
		    "select owner_id, pid, id, type_id, val, is_link, integrity_type from" +
		    "   um_objects where" +
		    "   pid = ? and" +
		    "   type_id in (x'000000000000000000000000000000000000000000000006', x'000000000000000000000000000000000000000000000021', x'000000000000000000000000000000000000000000000022', x'000000000000000000000000000000000000000000000023') and" +
		    "   UPPER(val) like UPPER(?) order by val";
	
	private static final String sqlSelectObjectsByTypeId =
		"select owner_id, pid, id, type_id, val, is_link, integrity_type from" + 
		"   um_objects where" + 
		"   pid = ? and" + 
		"   type_id = ? order by val";
	
	private static final String sqlSelectObjectWithTypeId =
		"select t1.id from" + 
		"   um_objects t1 where" + 
		"   t1.type_id = ?";

	private static final String sqlSelectObjectsByTypeIdAndFilter =
		"select owner_id, pid, id, type_id, val, is_link, integrity_type from" + 
		"   um_objects where" + 
		"   pid = ? and" + 
		"   type_id = ? and" + 
		"   val like ? order by val";
	
	private static final String sqlSelectObjectsByTypeIdAndFilterCaseInSensitive =
			"select owner_id, pid, id, type_id, val, is_link, integrity_type from" +
			"   um_objects where" +
			"   pid = ? and" +
			"   type_id = ? and" +
			"   UPPER(val) like UPPER(?) order by val";

	/**
	 * Exact name match. Types stamped by sqlUpdateObjectTypesToBeDeletedByFilter are no longer
	 * found.
	 */
	private static final String sqlSelectTypeId =
		"select id from" + 
		"   um_object_types where" + 
		"   name = ? and" +
		"   toBeDeleted is null";


}
