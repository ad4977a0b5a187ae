package com.sap.sdb.tools.usermanagement;
import com.sap.sdb.tools.core.logging.SdbLogger;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.util.ListIterator;
import com.sap.dbtech.powertoys.DBM;
import com.sap.dbtech.rte.comm.RTEException;
import java.util.Properties;
import com.sap.dbtech.rte.comm.NiCommunication;
import java.sql.CallableStatement;
import java.sql.Types;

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



	/**
	 * Every public method follows one pattern: borrow a connection, call the overload that takes that
	 * connection, commit, and return the connection in finally. Any exception is passed through
	 * ExceptionHandler, so callers see only UM_Exception. Several steps on one connection are
	 * committed together or not at all.
	 */
	static final private String sqlInsertObjectType = 
			"insert into um_object_types " + 
			  "  (id, name, description) values " +
			  "  (?, ?, ?)";

	/**
	 * Only relations with ref_type 0 count as children here.
	 */
	static final private String sqlSelectChilds =
			"select T1.ref_id from um_relations T1 where " +
			  "  T1.id = ? and " +
			  "  T1.ref_type = 0";	

	/**
	 * rowno <= 2 caps the count at 2, which is enough to tell zero, one or several rows apart.
	 */
	static final private String sqlParentsCount = 
			"select count(*) " +
			"from um_objects where " +
			  "id = ? and " +
			  "rowno <=2";	

	static final private String sqlDeleteObjectLink =
			"delete um_objects where " +
			"  pid = ? and " +
			"id = ?";
	
	static final private String sqlDeleteRelationWithParentId = 
			"delete um_objects where pid = ?";
	
	static final private String sqlDeleteRelationWithChildId =
			"delete um_objects where id = ?";

	static final private String sqlDeleteParentChildRelation = 
			"delete um_objects where pid = ? and id = ?";
	
	/**
	 * This marks the row with a delete_id instead of removing it.
	 */
	static final private String sqlDeleteObject =
			"update um_objects set delete_id = ?" +
			"where " +
			  "  id = ?";
	
	static final private String sqlDeleteObjectRelation = 
			"delete um_relations where " +
			  "  id = ? and ref_id = ?";
	
	/**
	 * This removes ref_type 0 relations pointing at the given object.
	 */
	static final private String sqlDeleteObjectBasisRelation = 
			"delete um_relations where " +
			  "  ref_id = ? and ref_type = 0";

	// OBJECT_TYPE
	static final private String sqlAddObjectType =
			"insert into um_object_types " +
			  "  (id, name, description) values " +
			  "  (?,?,?)";
	
	static final private String sqlSelectObjectTypes =
			"select id, name, description from " +
			  "  um_object_types where " +
			  " toBeDeleted is null order by name";
	
	// sqlSelectObjectTypesByName: Get object types whose name matches the pattern and that are not marked for deletion
	static final private String sqlSelectObjectTypesByName = 
			"select id, name, description from " +
			  "  um_object_types where " +
			  "  name like ? and " +
			  "  toBeDeleted is null order by name";
	
	static final private String sqlSelectObjectTypeByTypeId =
			"select name, description from " +
			  "  um_object_types where " +
			  "  id = ? and " +
			  "  toBeDeleted is null order by name";

	/**
	 * A recursive walk over um_relations starts at the first parameter and follows id to ref_id.
	 * It returns a row only if some reached object has the type given as the second parameter and
	 * that type is not marked toBeDeleted.
	 */
	static final private String sqlSelectUsedObjectTypeByTypeId = 
			"DECLARE C CURSOR FOR " +
			"WITH RECURSIVE " +
			"Tree(treeuser) AS ( " +
			"    SELECT distinct ref_id" +
			"    FROM um_relations" +
		    "    WHERE" +
		    "       id = ?" +
			" UNION ALL" +
			"    SELECT ref_id" +
			"    FROM um_relations, Tree" +
			"    WHERE id = treeuser " +
		    ") " +
			"select distinct 1 from " +
			  "  Tree, um_objects t2, um_object_types t3 where " +
			  "  treeuser = t2.id and " +
			  "  t3.id = ? and " +
			  "  t2.type_id = t3.id and " +
			  "  t3.toBeDeleted is null";

	/**
	 * This is the same walk as the previous query, but the type is matched by name.
	 */
	static final private String sqlSelectUsedObjectTypesByName = 
			"DECLARE C CURSOR FOR " +
			"WITH RECURSIVE " +
			"Tree(treeuser) AS ( " +
			"    SELECT distinct ref_id" +
			"    FROM um_relations" +
		    "    WHERE" +
		    "       id = ?" +
			" UNION ALL" +
			"    SELECT ref_id" +
			"    FROM um_relations, Tree" +
			"    WHERE id = treeuser " +
		    ") " +
			"select distinct 1 from " +
			  "  Tree, um_objects t2, um_object_types t3 where " +
			  "  treeuser = t2.id and " +
			  "  t3.name = ? and " +
			  "  t2.type_id = t3.id and " +
			  "  t3.toBeDeleted is null";

	/**
	 * rowno < 3 returns at most two ids.
	 */
	static final private String sqlSelectCountOfChildsById = 
			"select id from " +
			  "  um_objects where " +
			  "  pid = ? and " +
			  "  type_id = ? and " +
			  "  rowno < 3";

	static final private String sqlUpdateObjectValue = 
			"update um_objects " +
			"  (val) values " +
			"(?) where " +
			"  pid = ? and " +
			"id = ?";
	
	// ROLE
	static final private String sqlUpdateRoleName =
			"update um_role " +
			"  (name, description) values " + 
			"(?, ?) where " +
			"  role_id = ?";
	
	// PERMISSION
	static final private String sqlUpdatePermissionNameAndDescription =
			"update um_permission " +
			"  (name, description) values " + 
			"(?, ?) where " +
			"  permission_id = ?";

	// OBJECT_TYPE
	static final private String sqlUpdateObjectTypeNameAndDescription =
			"update um_object_types " +
			"  (name, description) values " + 
			"(?, ?) where " +
			"  id = ?";
	
	private static Map m_ObjectTypeIds;
	private static UM_SessionPool m_ConnectionsSQL;
	private static UM_SessionPool m_ConnectionsDBM;
	private UM_UserConnected m_User;
	private LinkedList m_FreeConnectionList;
	private LinkedList m_UsedConnectionList;
	private String m_UMNode;
	private String m_UMDatabase;
	private String m_UMUser;
	private String m_UMPassword;
	private int m_UMMaxSessions;
	private String m_UMSQLTraceFile;
	private final String m_LogJDBC;
	private SdbLogger m_Logger;
	
	private String m_SapNiCSNUser = null;
	private String m_SapNiCSNPassword = null;

	UM_StorageSecure(SdbLogger logger, String sapNiCSNUser, String sapNiCSNPassword, String umNode, String umDatabase, String umUser, String umPassword, int umMaxSessions, String umSQLTraceFile) throws UM_Exception {
		m_Logger = logger;
		m_Logger.trace();
		
		// These fields are static but are reassigned here, so each new instance replaces the
		// type-id cache and both session pools for every existing instance.
		m_ObjectTypeIds = Collections.synchronizedMap(new HashMap());
		m_ConnectionsSQL = new UM_SessionPool(m_Logger, UM_SessionPool.TYPE_SQL);
		m_ConnectionsDBM = new UM_SessionPool(m_Logger, UM_SessionPool.TYPE_DBM);
		m_FreeConnectionList = new LinkedList();
		m_UsedConnectionList = new LinkedList();
		
		m_SapNiCSNUser = sapNiCSNUser;
		m_SapNiCSNPassword = sapNiCSNPassword;
		m_User = null;
		
		// "localhost" in any letter case is replaced by the full local node name, so the server
		// object and node-name property created later store the real host name.
		if (umNode.equalsIgnoreCase("localhost")) {
			m_UMNode = UM_Session.getLocalNodeNameFull();
		}
		else {
			m_UMNode = umNode;
		}
		m_UMDatabase = umDatabase;
		m_UMUser = umUser;
		m_UMPassword = umPassword;
		m_UMMaxSessions = umMaxSessions;
		m_UMSQLTraceFile = umSQLTraceFile;
		
		// The trace file name must not be null, because length() is called on it. An empty name
		// gives an empty suffix; "x.trc" gives "&trace=x.trc". The field is final, so both
		// branches must assign it.
		if (m_UMSQLTraceFile.length() > 0) {
			m_LogJDBC = "&trace=" + m_UMSQLTraceFile;
		}
		else {
			m_LogJDBC = "";
		}
	}

	public boolean existsZombies() throws UM_Exception {
		m_Logger.trace();
		
		Connection con = null;

		try {
			con = getConnectionUM();
			boolean rc = existsZombies(con);
			// The commit also ends read-only transactions before the connection goes back to the
			// pool.
			con.commit();
			
			return rc;
		}
		catch (Exception e) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
	}
	
	public boolean isUserConnected() {
		m_Logger.trace();
		
		return m_User != null;
	}

	public UM_Repository getDefaultRepository() throws UM_Exception {
		m_Logger.trace();
		
		Connection con = null;

		try {
			con = getConnectionUM();
			UM_Repository repository = getDefaultRepository(con);
			con.commit();
			
			return repository;
		}
		catch (Exception e) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
	}
	
	private UM_Repository getDefaultRepository(Connection con) throws UM_Exception {
		m_Logger.trace();
		
		// The default repository is the first repository-type child of NULL_GUID. If there is
		// none, it is created on this same connection, so the caller's commit covers both the
		// lookup and the creation.
		ResultSet rs = getFirstChild(con, UM_GUID.NULL_GUID, UM_ObjectType.TYPE_ID_UM_REPOSITORY, null);
		UM_Repository repository = (UM_Repository) getNextChild(con, rs);
		if (repository == null) {
			repository = createDefaultRepository(con);
		}
		
		return repository;
	}
	
	/**
	 * This builds repository, then server (named by node), then database (named by database name),
	 * then a node-name property on the database. None of it is committed here.
	 */
	private UM_Repository createDefaultRepository(Connection con) throws UM_Exception {
		UM_Repository repository = null;
		
		UM_GUID repositoryId = addChild(con, UM_GUID.NULL_GUID, UM_ObjectType.TYPE_ID_UM_REPOSITORY, new UM_Value("UM Default Repository"));
		// The in-memory repository uses NULL_GUID as owner and parent, matching the parent it was
		// inserted under.
		repository = new UM_Repository(this, UM_GUID.NULL_GUID, UM_GUID.NULL_GUID, repositoryId, new UM_Value("UM Default Repository"), UM_RepositoryType.REPOSITORY(), false);
		
		UM_GUID serverId = addChild(con, repository.m_Id, UM_ObjectType.TYPE_ID_UM_SERVER, new UM_Value(m_UMNode));
		UM_GUID databaseId = addChild(con, serverId, UM_ObjectType.TYPE_ID_UM_DATABASE_MAXDB, new UM_Value(m_UMDatabase));
		setProperty(con, databaseId, UM_ObjectType.TYPE_ID_UM_NODE_NAME, new UM_Value(m_UMNode));
		
		return repository;
	}
	
	public void shareWithUser(UM_Object object, UM_User user) throws UM_Exception {
		m_Logger.trace();
		
		// Sharing grants read access, inherited by the object's descendants.
		UM_ACE shareACE = new UM_ACE(null, UM_ACE.ACE_ID_READ, null, null);
		grantPermission(object, user, shareACE, UM_ACE.WITH_INHERITANCE);
	}
	
	public void mountObjects(UM_Object principal, UM_Objects objects, UM_GUID typeId, UM_ValueFilter filter) throws UM_Exception {
		m_Logger.trace();
		
		Connection con = null;

		try {
			con = getConnectionUM();
			// The list is cleared before reading, so on failure it may be left empty or partly
			// filled.
			objects.clearList();
			ResultSet rs = getFirstSharedChild(con, principal.m_Id, typeId, filter);
			// getNextChild returns null when the result set is exhausted, which ends the loop.
			for (UM_Object newObject = getNextChild(con, rs); newObject != null; newObject = getNextChild(con, rs)) {
				objects.addToList(newObject);
			}
			con.commit();
		}
		catch (Exception e) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
	}
	
	public void grantPermission(UM_Object object, UM_User user, UM_ACE ace, int inheritance) throws UM_Exception {
		m_Logger.trace();
		
		Connection con = null;
		
		try {
			con = getConnectionUM();
			grantPermission(con, object.m_ParentId, object.m_Id, object.m_TypeId, object.m_Value, user.m_Id, ace.m_Id, inheritance);
			con.commit();
		}
		catch (Exception e) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
	}
	
	public boolean hasACE(UM_Object object, UM_ACE ace) throws UM_Exception {
		m_Logger.trace();
		
		Connection con = null;
		
		try {
			// The connected-user check comes before a connection is borrowed. m_User.m_Id below
			// depends on it.
			if (!isUserConnected()) {
				throw new UM_Exception(UM_Exception.ERR_UM_UNKNWON_USER);
			}
	
			con = getConnectionUM();
			boolean rc = hasACE(con, object.m_OwnerId, m_User.m_Id, object.m_Id, object.m_TypeId, ace.m_Id);
			con.commit();
			
			return rc;
		}
		catch (Exception e) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
	}

	public int deleteACEs(UM_ValueFilter filter) throws UM_Exception {
		m_Logger.trace();
		
		Connection con = null;
		
		try {
			con = getConnectionUM();
			int rc = deleteACEs(con, filter);
			con.commit();
			
			return rc;
		}
		catch (Exception e) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
	}

	public UM_ACEs getACEs() throws UM_Exception {
		m_Logger.trace();
		
		// "%" is the SQL LIKE wildcard, so every ACE matches.
		return getACEs(new UM_ValueFilter("%"));
	}

	public UM_ACEs getACEs(UM_ValueFilter filter) throws UM_Exception {
		m_Logger.trace();
		
		Connection con = null;

		try {
			con = getConnectionUM();
			UM_ACEs aceList = new UM_ACEs(this, filter);
			ResultSet rs = getACEs(con, filter);
			UM_ACE newACE;
			UM_GUID aceId;
			
			while (rs.next()) {
				// Column 1 holds the id bytes, column 2 the name and column 3 the description.
				aceId = new UM_GUID(rs.getBytes(1));
				newACE = new UM_ACE(this, aceId, new UM_Value(rs.getString(2)), new UM_Value(rs.getString(3)));
				aceList.addToList(newACE);
			}
			con.commit();
			
			return aceList;
		}
		catch (Exception e) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
	}
	
	public UM_ACE addACE(UM_Value name, UM_Value description) throws UM_Exception {
		m_Logger.trace();
		
		Connection con = null;
		
		try {
			con = getConnectionUM();
			UM_GUID newId = addACE(con, name, description);
			UM_ACE ace = new UM_ACE(this, newId, name, description);
			con.commit();
			
			return ace;
		}
		catch (Exception e) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
	}
	
	public void refreshACEs(UM_ACEs aceList) throws UM_Exception {
		m_Logger.trace();
		
		Connection con = null;

		try {
			con = getConnectionUM();
			// The list is cleared and refilled with the list's own filter.
			aceList.clearList();
			ResultSet rs = getACEs(con, aceList.getFilter());
			UM_ACE newACE;
			UM_GUID aceId;
			
			while (rs.next()) {
				aceId = new UM_GUID(rs.getBytes(1));
				newACE = new UM_ACE(this, aceId, new UM_Value(rs.getString(2)), new UM_Value(rs.getString(3)));
				aceList.addToList(newACE);
			}
			con.commit();
		}
		catch (Exception e) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
	}
	
	public void addObjectTypeACE(UM_ObjectType objectType, UM_ACE ace) throws UM_Exception {
		m_Logger.trace();
		
		Connection con = null;
		
		try {
			con = getConnectionUM();
			addObjectTypeACE(con, objectType.m_Id, ace.m_Id);
			con.commit();
		}
		catch (Exception e) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
	}
	
	public void deleteObjectTypeACE(UM_ObjectType objectType, UM_ACE ace) throws UM_Exception {
		m_Logger.trace();
		
		Connection con = null;
		
		try {
			con = getConnectionUM();
			deleteObjectTypeACE(con, objectType.m_Id, ace.m_Id);
			con.commit();
		}
		catch (Exception e) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
	}

	public void refreshACLs(UM_ACLs aclList) throws UM_Exception {
		m_Logger.trace();

		Connection con = null;
		
		try {
			con = getConnectionUM();
			aclList.clearList();
			// The database is not read here. The list always ends up with one placeholder ACL: a
			// new GUID, empty name and description, and 0.
			UM_ACL acl = new UM_ACL(this, new UM_GUID(), new UM_Value(""), new UM_Value(""), 0);
			aclList.addToList(acl);
			con.commit();
		}
		catch (Exception e) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
	}

	public void setRepositoryLocationOwn(UM_Object parent, UM_RepositoryLocationDB repositoryLocation, UM_Value name) throws UM_Exception {
		m_Logger.trace();
		
		Connection con = null;
		
		try {
			con = getConnectionUM();
			// Old own-location links are removed before the new link is added. A null location
			// only clears them, and both steps share one commit.
			deleteLinks(con, parent.m_Id, UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_OWN, null, null);
			if (repositoryLocation != null) {
				addChildLink(con, parent.m_Id, repositoryLocation.m_Id, name);
			}
			con.commit();
		}
		catch (Exception e) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
	}
	
	public void setRepositoryLocationShared(UM_Object parent, UM_RepositoryLocation repositoryLocation, UM_Value name) throws UM_Exception {
		m_Logger.trace();
		
		Connection con = null;
		
		try {
			con = getConnectionUM();
			// Both shared link types are removed first, so at most one shared location remains. A
			// null location only clears the links.
			deleteLinks(con, parent.m_Id, UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_SHARED_DB, null, null);
			deleteLinks(con, parent.m_Id, UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_SHARED_HTTP, null, null);
			if (repositoryLocation != null) {
				if (repositoryLocation instanceof UM_RepositoryLocationDB) {
					addChildLink(con, parent.m_Id, repositoryLocation.m_Id, name);
				}
				else {
					addChildLink(con, parent.m_Id, repositoryLocation.m_Id, name);
				}
			}
			con.commit();
		}
		catch (Exception e) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
	}
	
	public UM_RepositoryLocationDB getRepositoryLocationOwn(UM_RepositoryMy myRepository) throws UM_Exception {
		m_Logger.trace();
				
		Connection con = null;
		
		try {
			con = getConnectionUM();
			// When no own location exists, a default is written and read back. If it still cannot
			// be read as a DB location, error 103 is raised.
			ResultSet rs = getFirstChild(con, myRepository.m_Id, UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_OWN, null);
			UM_RepositoryLocationDB newRepositoryLocation = (UM_RepositoryLocationDB) getNextChild(con, rs);
			if (newRepositoryLocation == null) {
				// create a default own repository location
				if (!(newRepositoryLocation instanceof UM_RepositoryLocationDB)) {
					setDefaultRepositoryLocationOwn(con, myRepository);
					rs = getFirstChild(con, myRepository.m_Id, UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_OWN, null);
					newRepositoryLocation = (UM_RepositoryLocationDB) getNextChild(con, rs);
					if ((newRepositoryLocation == null) || !(newRepositoryLocation instanceof UM_RepositoryLocationDB)) {
						m_Logger.debug("Can not get/set default own repository");
						throw new UM_Exception(UM_Exception.ERR_UM_UMDB_ACCESS_TO_OWN_REPOSITORY_FAILED);
					}
				}
			}
			con.commit();
			
			return newRepositoryLocation;
		}
		catch (Exception e) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
	}
	
	public UM_RepositoryLocation getRepositoryLocationShared(UM_RepositoryMy myRepository) throws UM_Exception {
		m_Logger.trace();
		
		Connection con = null;
		
		try {
			con = getConnectionUM();
			// The shared DB location is tried before the HTTP one. A default is created only when
			// neither exists, and the re-read must then yield a DB location, otherwise error 104
			// is raised.
			ResultSet rs = getFirstChild(con, myRepository.m_Id, UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_SHARED_DB, null);
			UM_RepositoryLocation newRepositoryLocation = (UM_RepositoryLocation) getNextChild(con, rs);
			if (newRepositoryLocation == null) {
				rs = getFirstChild(con, myRepository.m_Id, UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_SHARED_HTTP, null);
				newRepositoryLocation = (UM_RepositoryLocation) getNextChild(con, rs);
				if (newRepositoryLocation == null) {
					// create a default shared repository location
					setDefaultRepositoryLocationShared(con, myRepository);
					rs = getFirstChild(con, myRepository.m_Id, UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_SHARED_DB, null);
					newRepositoryLocation = (UM_RepositoryLocationDB) getNextChild(con, rs);
					if ((newRepositoryLocation == null) || !(newRepositoryLocation instanceof UM_RepositoryLocationDB)) {
						m_Logger.debug("Can not get/set default shared repository");
						throw new UM_Exception(UM_Exception.ERR_UM_UMDB_ACCESS_TO_SHARED_REPOSITORY_FAILED);
					}
				}
			}
			con.commit();
			
			return newRepositoryLocation;
		}
		catch (Exception e) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
	}
	
	public UM_RepositoryLocationDB addRepositoryLocationDB(UM_Object parent, UM_Value name, UM_Server server, UM_DatabaseMaxDB database, UM_ConnectionKey connectionKey, UM_Value schema) throws UM_Exception {
		m_Logger.trace();
		
		Connection con = null;
		
		try {
			con = getConnectionUM();
			UM_GUID repositoryLocationId = addChild(con, parent.m_Id, UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_DB, name);
			// Server and database links use delete-on-cascade; the connection key link uses none.
			addChildLink(con, repositoryLocationId, server, UM_Object.REFERENTIAL_INTEGRATIY_TYPE_DELETE_ON_CASCADE);
			addChildLink(con, repositoryLocationId, database, UM_Object.REFERENTIAL_INTEGRATIY_TYPE_DELETE_ON_CASCADE);
			addChildLink(con, repositoryLocationId, connectionKey, UM_Object.REFERENTIAL_INTEGRATIY_TYPE_NONE);
			UM_GUID newSchemaId = addChild(con, repositoryLocationId, UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_DB_SCHEMA, schema, UM_Object.REFERENTIAL_INTEGRATIY_TYPE_DELETE_ON_CASCADE);
			// The owner is the connected user, so m_User must be set. Without it this throws, and
			// the partial inserts are not committed.
			UM_Object newSchema = new UM_Object(this, m_User.m_Id, repositoryLocationId, newSchemaId, UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_DB_SCHEMA, schema, false, UM_Object.REFERENTIAL_INTEGRATIY_TYPE_DELETE_ON_CASCADE);
			UM_RepositoryLocationDB newRepositoryLocation = new UM_RepositoryLocationDB(this, m_User.m_Id, parent.m_Id, repositoryLocationId, name, server, database, connectionKey, newSchema);
			con.commit();
			
			return newRepositoryLocation;
		}
		catch (Exception e) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
	}
	
	public UM_RepositoryLocationHTTP addRepositoryLocationHTTP(UM_Object parent, UM_Value name, UM_Value url) throws UM_Exception {
		m_Logger.trace();
		
		Connection con = null;
		
		try {
			con = getConnectionUM();
			UM_GUID repositoryLocationId = addChild(con, parent.m_Id, UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_HTTP, name);
			UM_GUID newURLId = addChild(con, repositoryLocationId, UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_HTTP_URL, url, UM_Object.REFERENTIAL_INTEGRATIY_TYPE_DELETE_ON_CASCADE);
			UM_Object newURL = new UM_Object(this, m_User.m_Id, repositoryLocationId, newURLId, UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_HTTP_URL, url, false, UM_Object.REFERENTIAL_INTEGRATIY_TYPE_DELETE_ON_CASCADE);
			UM_RepositoryLocationHTTP newRepositoryLocation = new UM_RepositoryLocationHTTP(this, m_User.m_Id, parent.m_Id, repositoryLocationId, name, newURL);
			con.commit();
			
			return newRepositoryLocation;
		}
		catch (Exception e) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
	}
	
	public UM_RepositoryLocationDB addRepositoryLocationOwn(UM_Object parent, UM_Value name, UM_Server server, UM_DatabaseMaxDB database, UM_ConnectionKey connectionKey, UM_Value schema) throws UM_Exception {
		m_Logger.trace();

		Connection con = null;
		
		try {
			con = getConnectionUM();
			UM_RepositoryLocationDB newRepositoryLocation = addRepositoryLocationOwn(con, parent, name, server, database, connectionKey, schema);
			con.commit();
			
			return newRepositoryLocation;
		}
		catch (Exception e) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
	}
	

	/**
	 * This class represents the information of all objects stored on secure repository.
	 */
    // Logging

    /**
     * The id of this user is recorded as the owner of every in-memory object created in this
     * class.
     */

    /**
     * This builds the same structure as addRepositoryLocationShared, but with the own-location
     * type instead of the shared DB type. It does not commit, so the caller must commit on the
     * same connection.
     */
    private UM_RepositoryLocationDB addRepositoryLocationOwn(
        Connection con,
        UM_Object parent,
        UM_Value name,
        UM_Server server,
        UM_DatabaseMaxDB database,
        UM_ConnectionKey connectionKey,
        UM_Value schema)
        throws UM_Exception {
        m_Logger.trace();
        // The location must exist before the links and the schema child that refer to its id.
        UM_GUID repositoryLocationId = addChild(con, parent.m_Id, UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_OWN, name);
        addChildLink(con, repositoryLocationId, server, UM_Object.REFERENTIAL_INTEGRATIY_TYPE_DELETE_ON_CASCADE);
        addChildLink(con, repositoryLocationId, database, UM_Object.REFERENTIAL_INTEGRATIY_TYPE_DELETE_ON_CASCADE);
        addChildLink(con, repositoryLocationId, connectionKey, UM_Object.REFERENTIAL_INTEGRATIY_TYPE_NONE);
        UM_GUID newSchemaId = addChild(con, repositoryLocationId, UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_DB_SCHEMA, schema, UM_Object.REFERENTIAL_INTEGRATIY_TYPE_DELETE_ON_CASCADE);
        UM_Object newSchema = new UM_Object(this, m_User.m_Id, repositoryLocationId, newSchemaId, UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_DB_SCHEMA, schema, false, UM_Object.REFERENTIAL_INTEGRATIY_TYPE_DELETE_ON_CASCADE);
        UM_RepositoryLocationDB newRepositoryLocation = new UM_RepositoryLocationDB(this, m_User.m_Id, parent.m_Id, repositoryLocationId, name, server, database, connectionKey, newSchema);
        return newRepositoryLocation;
    }
    /**
     * Add a repository location in parent and name. Parent defines the area where the reposiotry location is shared.
     * @param parent Area where the reposiotry location is shared.
     * @param name Name of repository location.
     * @param server Server.
     * @param database Database.
     * @param connectionKey Connection key.
     * @param schema Schema name.
     * @throws UM_Exception If the method is not called while UM loading or if the object can not be added.
     * @return The new repository location.
     */
    public UM_RepositoryLocationDB addRepositoryLocationShared(
        UM_Object parent,
        UM_Value name,
        UM_Server server,
        UM_DatabaseMaxDB database,
        UM_ConnectionKey connectionKey,
        UM_Value schema)
        throws UM_Exception {
        m_Logger.trace();
        Connection con = null;
        try {
            con = getConnectionUM();
            // All rows written by the private overload, including the location, its links and its
            // schema child, are committed together by the single commit below. A failure in any
            // step means nothing is committed.
            UM_RepositoryLocationDB newRepositoryLocation = addRepositoryLocationShared(con, parent, name, server, database, connectionKey, schema);
            con.commit();
            return newRepositoryLocation;
        } catch (Exception e) {
            throw ExceptionHandler(e);
        } finally {
            // This runs even when getConnectionUM failed, so con may still be null here. Each
            // public method commits at most once, so an exception before the commit leaves nothing
            // committed.
            putConnectionUM(con);
        }
    }
    /**
     * This overload does not commit. The caller owns the connection and must commit after all
     * steps have succeeded.
     */
    private UM_RepositoryLocationDB addRepositoryLocationShared(
        Connection con,
        UM_Object parent,
        UM_Value name,
        UM_Server server,
        UM_DatabaseMaxDB database,
        UM_ConnectionKey connectionKey,
        UM_Value schema)
        throws UM_Exception {
        m_Logger.trace();
        // The location row is created first because the links and the schema child below all need
        // its id.
        UM_GUID repositoryLocationId = addChild(con, parent.m_Id, UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_SHARED_DB, name);
        // Server and database are linked with cascading delete. The connection key is linked
        // without referential integrity, so its removal is handled differently from the server and
        // the database.
        addChildLink(con, repositoryLocationId, server, UM_Object.REFERENTIAL_INTEGRATIY_TYPE_DELETE_ON_CASCADE);
        addChildLink(con, repositoryLocationId, database, UM_Object.REFERENTIAL_INTEGRATIY_TYPE_DELETE_ON_CASCADE);
        addChildLink(con, repositoryLocationId, connectionKey, UM_Object.REFERENTIAL_INTEGRATIY_TYPE_NONE);
        // The schema name is stored as its own child object under the location, with cascading
        // delete. Its id is then wrapped in an in-memory UM_Object.
        UM_GUID newSchemaId = addChild(con, repositoryLocationId, UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_DB_SCHEMA, schema, UM_Object.REFERENTIAL_INTEGRATIY_TYPE_DELETE_ON_CASCADE);
        UM_Object newSchema = new UM_Object(this, m_User.m_Id, repositoryLocationId, newSchemaId, UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_DB_SCHEMA, schema, false, UM_Object.REFERENTIAL_INTEGRATIY_TYPE_DELETE_ON_CASCADE);
        // The returned object is built from the values just written. Nothing is read back from the
        // store.
        UM_RepositoryLocationDB newRepositoryLocation = new UM_RepositoryLocationDB(this, m_User.m_Id, parent.m_Id, repositoryLocationId, name, server, database, connectionKey, newSchema);
        return newRepositoryLocation;
    }
    /**
     * Add a repository location in parent and name. Parent defines the area where the reposiotry location is shared.
     * @param parent Area where the reposiotry location is shared.
     * @param name Name of repository location.
     * @param url URL.
     * @throws UM_Exception If the method is not called while UM loading or if the object can not be added.
     * @return The new repository location.
     */
    public UM_RepositoryLocationHTTP addRepositoryLocationShared(UM_Object parent, UM_Value name, UM_Value url) throws UM_Exception {
        m_Logger.trace();
        Connection con = null;
        try {
            con = getConnectionUM();
            // Unlike the DB variant, an HTTP location has no links. Its only child is the URL,
            // which is stored with cascading delete and committed together with the location.
            UM_GUID repositoryLocationId = addChild(con, parent.m_Id, UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_SHARED_HTTP, name);
            UM_GUID newURLId = addChild(con, repositoryLocationId, UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_HTTP_URL, url, UM_Object.REFERENTIAL_INTEGRATIY_TYPE_DELETE_ON_CASCADE);
            UM_Object newURL = new UM_Object(this, m_User.m_Id, repositoryLocationId, newURLId, UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_HTTP_URL, url, false, UM_Object.REFERENTIAL_INTEGRATIY_TYPE_DELETE_ON_CASCADE);
            UM_RepositoryLocationHTTP newRepositoryLocation = new UM_RepositoryLocationHTTP(this, m_User.m_Id, parent.m_Id, repositoryLocationId, name, newURL);
            con.commit();
            return newRepositoryLocation;
        } catch (Exception e) {
            throw ExceptionHandler(e);
        } finally {
            putConnectionUM(con);
        }
    }
    /**
     * Updates the name (alias) and descritpion of a connection key.
     * @param connectionKey Connection key to be updated.
     * @param alias New name (alias) to be set.
     * @param description New description to be set, or null if no description shall be set.
     * @throws UM_Exception If the method is not called while UM loading or if the object can not be updated.
     */
    public void updateConnectionKey(UM_ConnectionKey connectionKey, UM_Value alias, UM_Value description) throws UM_Exception {
        m_Logger.trace();
        Connection con = null;
        try {
            con = getConnectionUM();
            // The stored key is updated first. The in-memory fields change only after that call
            // returns without an exception, but still before the commit below.
            updateConnectionKey(con, connectionKey, alias, description);
            connectionKey.m_Value = alias;
            // The new description is written only into an existing description object. If the key
            // has none, the in-memory key is left without a description, even when one was passed.
            if (connectionKey.m_Description != null) {
                connectionKey.m_Description.m_Value = description;
            }
            con.commit();
        } catch (Exception e) {
            throw ExceptionHandler(e);
        } finally {
            putConnectionUM(con);
        }
    }
    /**
     * Creates and returns an SQL session.
     * @param database Database.
     * @param connectionKey Connection key.
     * @param sessionAttributesSQL Attributes of the session to be created, or null if the default attributes shall be set.
     * @throws UM_Exception If the method is not called while UM loading or a session can not be returned.
     * @return The connected SQL session.
     */
    public UM_SessionSQL getSessionSQL(UM_DatabaseMaxDB database, UM_ConnectionKey connectionKey, UM_SessionAttributesSQL sessionAttributesSQL) throws UM_Exception {
        m_Logger.trace();
        Connection con = null;
        try {
            UM_SessionSQL newSession = null;
            con = getConnectionUM();
            // The value 5 is the same one used by isSessionTypeSQL.
            newSession = (UM_SessionSQL)getSessionSQLWithConnectionKey(con, database, connectionKey, sessionAttributesSQL, SESSION_TYPE_SQL);
            con.commit();
            return newSession;
        } catch (Exception e) {
            throw ExceptionHandler(e);
        } finally {
            putConnectionUM(con);
        }
    }
    /**
     * Creates and returns an SQL session on a MinDB database.
     * @param database Database.
     * @param connectionKey Connection key.
     * @param sessionAttributesSQL Attributes of the session to be created, or null if the default attributes shall be set.
     * @throws UM_Exception If the method is not called while UM loading or a session can not be returned.
     * @return The connected SQL session.
     */
    public UM_SessionSQL getSessionSQL(
        UM_DatabaseMinDB database,
        UM_ConnectionKey connectionKey,
        UM_SessionAttributesSQL sessionAttributesSQL)
        throws UM_Exception {
        m_Logger.trace();
        Connection con = null;
        try {
            // MinDB sessions use getSessionSQLMinDB, which takes no session type value, unlike the
            // MaxDB overload.
            UM_SessionSQL newSession = null;
            con = getConnectionUM();
            newSession = (UM_SessionSQL)getSessionSQLMinDB(con, database, connectionKey, sessionAttributesSQL);
            con.commit();
            return newSession;
        } catch (Exception e) {
            throw ExceptionHandler(e);
        } finally {
            putConnectionUM(con);
        }
    }
    /**
     * Check whether a session for the connection key has the session type replication.
     * @param database Database.
     * @param connectionKey Connection key.
     * @param sessionAttributes Session attributes.
     * @throws UM_Exception If the method is not called while UM loading.
     * @return True if the session has the session type replication, false otherwise.
     */
    public boolean isSessionTypeReplication(UM_DatabaseMaxDB database, UM_ConnectionKey connectionKey, UM_SessionAttributesSQL sessionAttributes) throws UM_Exception {
        m_Logger.trace();
        Connection con = null;
        try {
            UM_SessionReplication newSession = null;
            con = getConnectionUM();
            try {
                newSession = (UM_SessionReplication)getSessionSQLWithConnectionKey(con, database, connectionKey, sessionAttributes, SESSION_TYPE_REPLICATION);
                // Only a non-null session is inspected and released. A null result falls through
                // to false.
                if (newSession != null) {
                    try {
                        if (newSession.getSessionType().isReplication()) {
                            putConnection(newSession);
                            con.commit();
                            return true;
                        }
                    } finally {
                        putConnection(newSession);
                    }
                }
            } catch (UM_Exception e) {
            }
            con.commit();
            return false;
        } catch (Exception e) {
            throw ExceptionHandler(e);
        } finally {
            putConnectionUM(con);
        }
    }
    /**
     * Check whether a session for the connection key has the session type SQL.
     * @param database Database.
     * @param connectionKey Connection key.
     * @param sessionAttributes Session attributes.
     * @throws UM_Exception If the method is not called while UM loading.
     * @return True if the session has the session type SQL, false otherwise.
     */
    public boolean isSessionTypeSQL(UM_DatabaseMaxDB database, UM_ConnectionKey connectionKey, UM_SessionAttributesSQL sessionAttributes) throws UM_Exception {
        m_Logger.trace();
        Connection con = null;
        try {
            UM_SessionSQL newSession = null;
            con = getConnectionUM();
            try {
                newSession = (UM_SessionSQL)getSessionSQLWithConnectionKey(con, database, connectionKey, sessionAttributes, SESSION_TYPE_SQL);
                if (newSession != null) {
                    try {
                        if (newSession.getSessionType().isSQL()) {
                            putConnection(newSession);
                            con.commit();
                            return true;
                        }
                    } finally {
                        putConnection(newSession);
                    }
                }
            } catch (UM_Exception e) {
            }
            con.commit();
            return false;
        } catch (Exception e) {
            throw ExceptionHandler(e);
        } finally {
            putConnectionUM(con);
        }
    }
    /**
     * Check whether a session for the connection key has SYSDBA permissions.
     * @param database Database.
     * @param connectionKey Connection key.
     * @param sessionAttributes Session attributes.
     * @throws UM_Exception If the method is not called while UM loading.
     * @return True if the session has SYSDBA permissions, false otherwise.
     */
    public boolean isSessionTypeSYSDBA(UM_DatabaseMaxDB database, UM_ConnectionKey connectionKey, UM_SessionAttributesSQL sessionAttributes) throws UM_Exception {
        m_Logger.trace();
        Connection con = null;
        try {
            UM_SessionSQL newSession = null;
            con = getConnectionUM();
            try {
                newSession = (UM_SessionSQL)getSessionSQLWithConnectionKey(con, database, connectionKey, sessionAttributes, SESSION_TYPE_SYSDBA);
                if (newSession != null) {
                    try {
                        if (newSession.getSessionType().isSYSDBA()) {
                            putConnection(newSession);
                            con.commit();
                            return true;
                        }
                    } finally {
                        putConnection(newSession);
                    }
                }
            } catch (UM_Exception e) {
            }
            con.commit();
            return false;
        } catch (Exception e) {
            throw ExceptionHandler(e);
        } finally {
            putConnectionUM(con);
        }
    }
    /**
     * Creates and returns a session for replication.
     * @param database Database.
     * @param connectionKey Connection key.
     * @param sessionAttributes Session attributes
     * @throws UM_Exception If the method is not called while UM loading or a session for replication can not be returned.
     * @return The connected replication session.
     */
    public UM_SessionReplication getSessionReplication(UM_DatabaseMaxDB database, UM_ConnectionKey connectionKey, UM_SessionAttributesSQL sessionAttributes) throws UM_Exception {
        m_Logger.trace();
        Connection con = null;
        try {
            UM_SessionReplication newSession = null;
            con = getConnectionUM();
            newSession = (UM_SessionReplication)getSessionSQLWithConnectionKey(con, database, connectionKey, sessionAttributes, SESSION_TYPE_REPLICATION);
            // The session returned here is dereferenced without a null check. The call must
            // therefore either return a session or throw. A session of another type is released
            // and the UM connection committed before UM_Exception(2) is raised. That exception
            // then passes through ExceptionHandler.
            if (!newSession.getSessionType().isReplication()) {
                newSession.putConnection();
                newSession = null;
                con.commit();
                // The log shows the key's name, so it can be traced which login was rejected.
                m_Logger.debug("No session available", "Login (" + connectionKey.getName() + ") does not describe a replication user");
                throw new UM_Exception(UM_Exception.ERR_UM_CONNECT);
            }
            con.commit();
            return newSession;
        } catch (Exception e) {
            throw ExceptionHandler(e);
        } finally {
            putConnectionUM(con);
        }
    }
    /**
     * Check whether a DBM session can be created for this connection key.
     * @param database Database.
     * @param connectionKey Connection key.
     * @param sessionAttributesDBM Attributes of the session to be created, or null if the default attributes shall be set.
     * @throws UM_Exception If the method is not called while UM loading.
     * @return True if the user is allowed to get a DBM server session, false otherwise.
     */
    public boolean isSessionTypeDBM(UM_DatabaseMaxDB database, UM_ConnectionKey connectionKey, UM_SessionAttributesDBM sessionAttributesDBM) throws UM_Exception {
        m_Logger.trace();
        Connection con = null;
        try {
            UM_SessionDBM newSession = null;
            con = getConnectionUM();
            try {
                // Only a successfully opened session is released. Nothing is kept open after the
                // check.
                newSession = getSessionDBM(con, database, connectionKey, sessionAttributesDBM);
                if (newSession != null) {
                    putConnection(newSession);
                }
            } catch (UM_Exception e) {
                con.commit();
                return false;
            }
            con.commit();
            return true;
        } catch (Exception e) {
            throw ExceptionHandler(e);
        } finally {
            putConnectionUM(con);
        }
    }
    /**
     * Creates and returns a session for DBM client connection.
     * @param database Database.
     * @param connectionKey Connection key.
     * @param sessionAttributesDBM Attributes of the session to be created, or null if the default attributes shall be set.
     * @throws UM_Exception If the method is not called while UM loading or if the requested DBM session can not be connected.
     * @return The connected DBM session for client connection.
     */
    public UM_SessionDBM getSessionDBM(UM_DatabaseMaxDB database, UM_ConnectionKey connectionKey, UM_SessionAttributesDBM sessionAttributesDBM) throws UM_Exception {
        m_Logger.trace();
        Connection con = null;
        try {
            UM_SessionDBM newSession = null;
            con = getConnectionUM();
            newSession = getSessionDBM(con, database, connectionKey, sessionAttributesDBM);
            con.commit();
            return newSession;
        } catch (Exception e) {
            throw ExceptionHandler(e);
        } finally {
            putConnectionUM(con);
        }
    }
    /**
     * Creates and returns a session for DBM server connection.
     * @param server Server.
     * @param sessionAttributesDBM Attributes of the session to be created, or null if the default attributes shall be set.
     * @throws UM_Exception If the method is not called while UM loading or if the requested DBM session can not be connected.
     * @return The connected DBM session for server connection.
     */
    public UM_SessionDBM getSessionDBM(UM_Server server, UM_SessionAttributesDBM sessionAttributesDBM) throws UM_Exception {
        m_Logger.trace();
        Connection con = null;
        try {
            UM_SessionDBM newSession = null;
            con = getConnectionUM();
            // A server session needs no connection key, only the server and the attributes.
            newSession = getSessionDBM(con, server, sessionAttributesDBM);
            con.commit();
            return newSession;
        } catch (Exception e) {
            throw ExceptionHandler(e);
        } finally {
            putConnectionUM(con);
        }
    }
    /**
     * Creates and returns a session on repository database.
     * @param database Database.
     * @param connectionKey Connection key.
     * @param sessionAttributes Session attributes.
     * @throws UM_Exception If the method is not called while UM loading or if the requested session can not be connected.
     * @return The connected session on repository database.
     */
    public UM_SessionRepository getSessionRepository(UM_DatabaseMaxDB database, UM_ConnectionKey connectionKey, UM_SessionAttributesSQL sessionAttributes) throws UM_Exception {
        m_Logger.trace();
        Connection con = null;
        try {
            UM_SessionRepository newSession = null;
            con = getConnectionUM();
            newSession = (UM_SessionRepository)getSessionSQLWithConnectionKey(con, database, connectionKey, sessionAttributes, SESSION_TYPE_REPOSITORY);
            // The value 6 and the UM_SessionRepository cast must match. A session that is not of
            // repository type is released, and UM_Exception(2) is raised after the commit.
            if (!newSession.getSessionType().isRepository()) {
                newSession.putConnection();
                newSession = null;
                con.commit();
                // This log uses the key's raw value, not its replaced name.
                m_Logger.debug("No session available", "Used login: " + connectionKey.m_Value.toString());
                throw new UM_Exception(UM_Exception.ERR_UM_CONNECT);
            }
            con.commit();
            return newSession;
        } catch (Exception e) {
            throw ExceptionHandler(e);
        } finally {
            putConnectionUM(con);
        }
    }
    /**
     * Returns a connection key for which a SYSDBA session can be created. There can be multiple connection keys
     * assigned to a database, but only one is returned.
     * @param database Database.
     * @throws UM_Exception If the method is not called while UM loading.
     * @return The connection key for which a SYSDBA session can be created, or null if no such connection key exists.
     */
    public UM_ConnectionKey getConnectionKeySYSDBA(UM_DatabaseMaxDB database) throws UM_Exception {
        m_Logger.trace();
        Connection con = null;
        try {
            UM_SessionSQL newSession = null;
            con = getConnectionUM();
            UM_ConnectionKey conKey = null;
            // Null is passed as the third argument for every lookup in this class.
            UM_ConnectionKeys conKeys = this.getConnectionKeysAssignedWithCon(con, database, null);
            UM_Iterator iter = conKeys.iterator();
            // Keys are tried in iterator order, and the first key whose session is SYSDBA is
            // returned. Keys whose session fails with a UM_Exception are skipped. A non-matching
            // session is released before the next key is tried. If no key is assigned, or none
            // matches, the result is null.
            while (iter.hasNext()) {
                conKey = (UM_ConnectionKey)iter.next();
                try {
                    // Null attributes request the default session attributes. The value 2 is the
                    // same one used by getSessionSYSDBA and isSessionTypeSYSDBA.
                    newSession = (UM_SessionSQL)getSessionSQLWithConnectionKey(con, database, conKey, null, SESSION_TYPE_SYSDBA);
                    if (newSession != null) {
                        if (newSession.getSessionType().isSYSDBA()) {
                            putConnection(newSession);
                            con.commit();
                            return conKey;
                        }
                        putConnection(newSession);
                    }
                } catch (UM_Exception e) {
                }
            }
            con.commit();
            return null;
        } catch (Exception e) {
            throw ExceptionHandler(e);
        } finally {
            putConnectionUM(con);
        }
    }
    /**
     * Returns a connection key for which a replication session can be created. There can be multiple connection keys
     * assigned to a database, but only one is returned.
     * @param database Database.
     * @throws UM_Exception If the method is not called while UM loading.
     * @return The connection key for which a replication session can be created, or null if no such connection key exists.
     */
    public UM_ConnectionKey getConnectionKeyReplication(UM_DatabaseMaxDB database) throws UM_Exception {
        m_Logger.trace();
        Connection con = null;
        try {
            UM_SessionReplication newSession = null;
            con = getConnectionUM();
            UM_ConnectionKey conKey = null;
            UM_ConnectionKeys conKeys = getConnectionKeysAssignedWithCon(con, database, null);
            UM_Iterator iter = conKeys.iterator();
            // Same search as getConnectionKeySYSDBA: the first assigned key, in iterator order,
            // whose session reports replication wins. Keys that fail are skipped, and null means
            // no match.
            while (iter.hasNext()) {
                conKey = (UM_ConnectionKey)iter.next();
                try {
                    // The value 3 is the same one used by getSessionReplication and
                    // isSessionTypeReplication, and the result is cast to UM_SessionReplication in
                    // each of them.
                    newSession = (UM_SessionReplication)getSessionSQLWithConnectionKey(con, database, conKey, null, SESSION_TYPE_REPLICATION);
                    if (newSession != null) {
                        if (newSession.getSessionType().isReplication()) {
                            putConnection(newSession);
                            con.commit();
                            return conKey;
                        }
                        putConnection(newSession);
                    }
                } catch (UM_Exception e) {
                }
            }
            con.commit();
            return null;
        } catch (Exception e) {
            throw ExceptionHandler(e);
        } finally {
            putConnectionUM(con);
        }
    }
    /**
     * Get the replace with database name flag for a connection key.
     * @param conKeyId ID of the connection key, for which the replace with database name flag shall be returned.
     * @param con Connection with which the query shall be performed.
     * @throws UM_Exception If the method is not called while UM loading or the replace with database name flag can not be returned.
     * @return
     *  true if the replace with database name falg is set for the given connection key.
     *  false  if the flag is not set.
     */
    private boolean getReplaceWithDatabaseName(Connection con, UM_GUID conKeyId) throws UM_Exception {
        m_Logger.trace();
        // The flag is stored as a property object whose name carries the value. Only the exact
        // name "1" counts as set, and a missing property gives false.
        UM_Object umFlag = getProperty(con, conKeyId, UM_ObjectType.TYPE_ID_UM_CONNECTION_KEY_REPLACE_WITH_DATABASE_NAME);
        if (umFlag != null) {
            return umFlag.getName().equals("1");
        }
        return false;
    }
    /**
     * Get the name of a connection key.
     * @param conKey Connection key, for which the name shall be returned.
     * @throws UM_Exception If the method is not called while UM loading or the name can not be returned.
     * @return Connection key name.
     */
    public String getConnectionKeyName(UM_ConnectionKey conKey) throws UM_Exception {
        m_Logger.trace();
        Connection con = null;
        try {
            con = getConnectionUM();
            // The key's own value is the name. Placeholder replacement follows the rules in
            // replaceConnectionKeyWithDatabaseName.
            String nameToBeReplaced = conKey.m_Value.toString();
            nameToBeReplaced = replaceConnectionKeyWithDatabaseName(con, conKey, nameToBeReplaced);
            con.commit();
            // The replaced name is passed through UM_Utils.toString before it is returned, as in
            // the user name lookup.
            return UM_Utils.toString(nameToBeReplaced);
        } catch (Exception e) {
            throw ExceptionHandler(e);
        } finally {
            putConnectionUM(con);
        }
    }
    /**
     * Get the user name of a connection key.
     * @param conKey Connection key, for which the user name shall be returned.
     * @throws UM_Exception If the method is not called while UM loading or user name can not be returned.
     * @return Connection key user name.
     */
    public String getConnectionKeyUserName(UM_ConnectionKey conKey) throws UM_Exception {
        m_Logger.trace();
        Connection con = null;
        try {
            con = getConnectionUM();
            String nameToBeReplaced = getConnectionKeyUserName(con, conKey);
            con.commit();
            return nameToBeReplaced;
        } catch (Exception e) {
            throw ExceptionHandler(e);
        } finally {
            putConnectionUM(con);
        }
    }
    /**
     * Get the user name of a connection key.
     * @param conKey Connection key, for which the user name shall be returned.
     * @throws UM_Exception If the method is not called while UM loading or user name can not be returned.
     * @return Connection key user name.
     */
    private String getConnectionKeyUserName(Connection con, UM_ConnectionKey conKey) throws UM_Exception {
        m_Logger.trace();
        // The user name is stored as a connection parameter property of the key.
        UM_Object umUserName = getProperty(con, conKey, UM_ObjectType.TYPE_ID_UM_CONNECTION_PARAMETER_NAME);
        // A missing property gives a null name, and replacement is skipped for null.
        String nameToBeReplaced = (umUserName != null ? umUserName.toString() : null);
        nameToBeReplaced = replaceConnectionKeyWithDatabaseName(con, conKey, nameToBeReplaced);
        return UM_Utils.toString(nameToBeReplaced);
    }
    /**
     * Replace <dbname> with the database name in the connection key name.
     * @param conKey Connection key, for which the database name shall be replace.
     * @param name Connection key name with <dbname>.
     * @throws UM_Exception If the method is not called while UM loading.
     * @return String representation of connection key with replaced database name.
     */
    private String replaceConnectionKeyWithDatabaseName(Connection con, UM_ConnectionKey conKey, String name) throws UM_Exception {
        String replacedName = name;
        // The name is changed only when it is non-null, the key has the replace flag set, and the
        // key's m_UsedBy is a UM_DatabaseCommon. In every other case the name is returned
        // unchanged.
        if (name != null && conKey.m_ReplaceWithDatabaseName && conKey.m_UsedBy != null && conKey.m_UsedBy instanceof UM_DatabaseCommon) {
            // Only the first "<dbname>" placeholder is replaced, in any letter case. For example,
            // "<DbName>_ADMIN" used by database "PROD" becomes "PROD_ADMIN". The database name is
            // passed as a regex replacement string, so '$' and '\' in it are read as group
            // references and escapes.
            replacedName = name.replaceFirst("<[D,d][B,b][N,n][A,a][M,m][E,e]>", conKey.m_UsedBy.m_Value.toString());
        }
        return replacedName;
    }
    /**
     * Replace <dbname> with the database name in the connection key name.
     * @param conKey Connection key, for which the database name shall be replace.
     * @param name Connection key name with <dbname>.
     * @throws UM_Exception If the method is not called while UM loading.
     * @return String representation of connection key with replaced database name.
     */
    private String replaceConnectionKeyWithDatabaseName(Connection con, UM_DatabaseCommon database, UM_ConnectionKey conKey, String name) throws UM_Exception {
        String replacedName = name;
        // Unlike the other overload, name is not checked for null here. Callers must pass a
        // non-null name whenever the key's flag is set and a database is given. The database comes
        // from the argument, not from the key's m_UsedBy.
        if (conKey.m_ReplaceWithDatabaseName && database != null) {
            // Replaces only the first case-insensitive "<dbname>", the same way as the overload
            // above.
            replacedName = name.replaceFirst("<[D,d][B,b][N,n][A,a][M,m][E,e]>", database.m_Value.toString());
        }
        return replacedName;
    }
    /**
     * Returns a connection key for which a DBM session can be created. There can be multiple connection keys
     * assigned to a database, but only one is returned.
     * @param database Database.
     * @throws UM_Exception If the method is not called while UM loading.
     * @return The connection key for which a DBM session can be created, or null if no such connection key exists.
     */
    public UM_ConnectionKey getConnectionKeyDBM(UM_DatabaseMaxDB database) throws UM_Exception {
        m_Logger.trace();
        Connection con = null;
        try {
            UM_SessionDBM newSession = null;
            con = getConnectionUM();
            UM_ConnectionKey conKey = null;
            UM_ConnectionKeys conKeys = getConnectionKeysAssignedWithCon(con, database, null);
            UM_Iterator iter = conKeys.iterator();
            // The first assigned key whose DBM session reports isDBM() is returned. Keys whose
            // session cannot be opened are skipped, and null means no match.
            while (iter.hasNext()) {
                conKey = (UM_ConnectionKey)iter.next();
                try {
                    newSession = getSessionDBM(con, database, conKey, null);
                    if (newSession != null) {
                        if (newSession.getSessionType().isDBM()) {
                            putConnection(newSession);
                            con.commit();
                            return conKey;
                        }
                        putConnection(newSession);
                    }
                } catch (UM_Exception e) {
                }
            }
            con.commit();
            return null;
        } catch (Exception e) {
            throw ExceptionHandler(e);
        } finally {
            putConnectionUM(con);
        }
    }
    /**
     * Creates and returns a session for SYSDBA.
     * @param database Database.
     * @param connectionKey Connection key.
     * @throws UM_Exception If the method is not called while UM loading or a session can not be returned.
     * @return The connected SYSDBA session.
     */
    public UM_SessionSQL getSessionSYSDBA(UM_DatabaseMaxDB database, UM_ConnectionKey connectionKey) throws UM_Exception {
        m_Logger.trace();
        Connection con = null;
        try {
            UM_SessionSQL newSession = null;
            con = getConnectionUM();
            newSession = (UM_SessionSQL)getSessionSQLWithConnectionKey(con, database, connectionKey, null, SESSION_TYPE_SYSDBA);
            // A session without SYSDBA permissions is released, and UM_Exception(2) is raised
            // after the commit.
            if (!newSession.getSessionType().isSYSDBA()) {
                newSession.putConnection();
                newSession = null;
                con.commit();
                m_Logger.debug("No session available", "Login (" + connectionKey.getName() + ") does not describe a SYSDBA");
                throw new UM_Exception(UM_Exception.ERR_UM_CONNECT);
            }
            con.commit();
            return newSession;
        } catch (Exception e) {
            throw ExceptionHandler(e);
        } finally {
            putConnectionUM(con);
        }
    }
    /**
     * Add a server with the given name to a landscape.
     * @param landscape Landscape in which the server is added.
     * @param serverName Name of the server to be added.
     * @throws UM_Exception If the method is not called while UM loading, an UM_Exception is thrown. An UM_Exception
     * is also thrown if the object already exists.
     * @return Added server.
     */
    public UM_Server addServer(UM_Landscape landscape, UM_Value serverName) throws UM_Exception {
        m_Logger.trace();
        Connection con = null;
        try {
            con = getConnectionUM();
            // The server is created directly under the landscape. Both the stored row and the
            // returned object use the landscape's id as the parent.
            UM_GUID serverId = addChild(con, landscape.m_Id, UM_ObjectType.TYPE_ID_UM_SERVER, serverName);
            UM_Server newServer = new UM_Server(this, m_User.m_Id, landscape.m_Id, serverId, serverName, false);
            con.commit();
            return newServer;
        } catch (Exception e) {
            throw ExceptionHandler(e);
        } finally {
            putConnectionUM(con);
        }
    }

	/**
	 * Storage backed by the UM database. Each public method takes a UM connection, commits on success,
	 * turns any exception into the result of ExceptionHandler and hands the connection back in
	 * finally, even when getting it failed and con is still null.
	 */

	/**
	 * The connected user; set by connectUser and addUserAndConnect and used as the owner of
	 * objects built here.
	 */


	public UM_DatabaseMaxDB addDatabase(UM_Server server, UM_Value nodeName,
			UM_Value databaseName) throws UM_Exception {
		// - trace
		m_Logger.trace();
		// - open a connection
		Connection con = null;
		try {
			con = getConnectionUM();
			UM_GUID databaseId = addChild(con, server.m_Id,
										  UM_ObjectType.TYPE_ID_UM_DATABASE_MAXDB,
										  databaseName);
			// The node name is stored as a property of the new database; the in-memory object
			// below mirrors that row under the same ids.
			UM_GUID nodeNameId = setProperty(con, databaseId, UM_ObjectType.TYPE_ID_UM_NODE_NAME, nodeName);
			UM_Object newNodeName = new UM_Object(this, m_User.m_Id, databaseId,
 					     nodeNameId,
 					     UM_ObjectType.TYPE_ID_UM_NODE_NAME,
 					     nodeName, false);
			UM_DatabaseMaxDB newDatabase = new UM_DatabaseMaxDB(this, m_User.m_Id,
														   server.m_Id,
														   databaseId,
														   newNodeName,
														   databaseName,
														   false);
			// - close the connection with COMMIT
			con.commit();
			// - return result
			return newDatabase;
		} catch (Exception e) {
			throw ExceptionHandler(e);
		} finally {
			putConnectionUM(con);
		}
	}

	public UM_DatabaseMinDB addDatabaseMinDB(UM_Server server, UM_Value nodeName,
			UM_Value databaseName, UM_Value port, boolean isDQE)
			throws UM_Exception {
		// - trace
		m_Logger.trace();
		// - open a connection
		Connection con = null;
		try {
			con = getConnectionUM();
			UM_GUID databaseId = addChild(con, server.m_Id,
										  UM_ObjectType.TYPE_ID_UM_DATABASE_MINDB,
										  databaseName);
			UM_GUID nodeNameId = setProperty(con, databaseId, UM_ObjectType.TYPE_ID_UM_NODE_NAME, nodeName);
			// The DQE flag is stored as the text "1" or "0", and the port as its string form.
			UM_Object objIsDQE = setProperty(con, databaseId, UM_ObjectType.TYPE_ID_UM_MINDB_IS_DQE, (isDQE ? "1" : "0"));
			UM_Object objPort = setProperty(con, databaseId, UM_ObjectType.TYPE_ID_UM_MINDB_PORT, port.toString());
			UM_Object newNodeName = new UM_Object(this, m_User.m_Id, databaseId,
 					     nodeNameId,
 					     UM_ObjectType.TYPE_ID_UM_NODE_NAME,
 					     nodeName, false);
			UM_DatabaseMinDB newDatabase = new UM_DatabaseMinDB(this, m_User.m_Id,
														   server.m_Id,
														   databaseId,
														   newNodeName,
														   databaseName,
														   objPort,
														   objIsDQE,
														   false);
			// - close the connection with COMMIT
			con.commit();
			// - return result
			return newDatabase;
		} catch (Exception e) {
			throw ExceptionHandler(e);
		} finally {
			putConnectionUM(con);
		}
	}

	public UM_Permissions getUserPermissions(UM_User user)
			throws UM_Exception {
		// - trace
		m_Logger.trace();
		// - open a connection
		Connection con = null;
		try {
			con = getConnectionUM();
			UM_Permissions permissions = new UM_Permissions(this, null);
			ResultSet rs = getUserPermissions(con, user.m_Id);
			UM_Permission newPermission = null;
			UM_GUID permissionId = null;
			while (rs.next()) {
				// Columns: 1 permission id bytes, 2 and 3 the two permission values.
				permissionId = new UM_GUID(rs.getBytes(1));
				newPermission = new UM_Permission(this, permissionId,
												  new UM_Value(rs.getString(2)),
												  new UM_Value(rs.getString(3)));
				permissions.addToList(newPermission);
			}

			// - close the connection with COMMIT
			// - return result
			con.commit();
			return permissions;
		} catch (Exception e) {
			throw ExceptionHandler(e);
		} finally {
			putConnectionUM(con);
		}
	}

	public UM_Permissions getUsergroupPermissions(UM_Usergroup usergroup)
			throws UM_Exception {
		// - trace
		m_Logger.trace();
		// - open a connection
		Connection con = null;
		try {
			con = getConnectionUM();
			UM_Permissions permissions = new UM_Permissions(this, null);
			ResultSet rs = getUsergroupPermissions(con, usergroup.m_Id);
			UM_Permission newPermission = null;
			UM_GUID permissionId = null;
			while (rs.next()) {
				permissionId = new UM_GUID(rs.getBytes(1));
				newPermission = new UM_Permission(this, permissionId,
												  new UM_Value(rs.getString(2)),
												  new UM_Value(rs.getString(3)));
				permissions.addToList(newPermission);
			}

			// - close the connection with COMMIT
			// - return result
			con.commit();
			return permissions;
		} catch (Exception e) {
			throw ExceptionHandler(e);
		} finally {
			putConnectionUM(con);
		}
	}

	public UM_Permissions getUserAllPermissions(UM_User user)
			throws UM_Exception {
		// - trace
		m_Logger.trace();
		// - open a connection
		Connection con = null;
		try {
			con = getConnectionUM();
			UM_Permissions permissions = new UM_Permissions(this, null);
			ResultSet rs = getUserAllPermissions(con, user.m_Id);
			UM_Permission newPermission = null;
			UM_GUID permissionId = null;
			while (rs.next()) {
				permissionId = new UM_GUID(rs.getBytes(1));
				// The "all" queries return two more columns: 4 an integer and 5 a further value.
				newPermission = new UM_Permission(this, permissionId,
												  new UM_Value(rs.getString(2)),
												  new UM_Value(rs.getString(3)),
												  rs.getInt(4),
												  new UM_Value(rs.getString(5)));
				permissions.addToList(newPermission);
			}

			// - close the connection with COMMIT
			// - return result
			con.commit();
			return permissions;
		} catch (Exception e) {
			throw ExceptionHandler(e);
		} finally {
			putConnectionUM(con);
		}
	}

	public UM_Permissions getUsergroupAllPermissions(UM_Usergroup usergroup)
			throws UM_Exception {
		// - trace
		m_Logger.trace();
		// - open a connection
		Connection con = null;
		try {
			con = getConnectionUM();
			UM_Permissions permissions = new UM_Permissions(this, null);
			ResultSet rs = getUsergroupAllPermissions(con, usergroup.m_Id);
			UM_Permission newPermission = null;
			UM_GUID permissionId = null;
			while (rs.next()) {
				permissionId = new UM_GUID(rs.getBytes(1));
				newPermission = new UM_Permission(this, permissionId,
												  new UM_Value(rs.getString(2)),
												  new UM_Value(rs.getString(3)),
												  rs.getInt(4),
												  new UM_Value(rs.getString(5)));
				permissions.addToList(newPermission);
			}

			// - close the connection with COMMIT
			// - return result
			con.commit();
			return permissions;
		} catch (Exception e) {
			throw ExceptionHandler(e);
		} finally {
			putConnectionUM(con);
		}
	}

	public UM_User addUser(UM_Value userName) throws UM_Exception{
		// - trace
		m_Logger.trace();
		// - open a connection
		Connection con = null;
		try {
			con = getConnectionUM();
			UM_GUID userId = addUser(con, userName);
			UM_User newUser = new UM_User(this, userId, userName);
			// - close the connection with COMMIT
			con.commit();
			// - return result
			return newUser;
		} catch (Exception e) {
			throw ExceptionHandler(e);
		} finally {
			putConnectionUM(con);
		}
	}

	public UM_Usergroup addUsergroup(UM_Value usergroupName) throws UM_Exception{
		// - trace
		m_Logger.trace();
		// - open a connection
		Connection con = null;
		try {
			con = getConnectionUM();
			// Usergroups, like users, sit at the top level under NULL_GUID.
			UM_GUID usergroupId = addChild(con, UM_GUID.NULL_GUID, UM_ObjectType.TYPE_ID_UM_USERGROUP, usergroupName);
			UM_Usergroup newUsergroup = new UM_Usergroup(this, usergroupId, usergroupName);
			// - close the connection with COMMIT
			con.commit();
			// - return result
			return newUsergroup;
		} catch (Exception e) {
			throw ExceptionHandler(e);
		} finally {
			putConnectionUM(con);
		}
	}

	public void addUser(UM_Usergroup usergroup, UM_User user) throws UM_Exception{
		// - trace
		m_Logger.trace();
		// - open a connection
		Connection con = null;
		try {
			con = getConnectionUM();
			// The user is linked into the group under the user's own name, not copied.
			addChildLink(con, usergroup.m_Id, user.m_Id, user.m_Value);
			// - close the connection with COMMIT
			con.commit();
		} catch (Exception e) {
			throw ExceptionHandler(e);
		} finally {
			putConnectionUM(con);
		}
	}

	public UM_UserConnected addUserAndConnect(UM_Value userName)
			throws UM_Exception {
		// - trace
		m_Logger.trace();
		UM_UserConnected previousUser = m_User;
		// - open a connection
		Connection con = null;
		try {
			con = getConnectionUM();
			// - add the new user
			UM_GUID userId = addUser(con, userName);
			// - connect the new user
			UM_UserConnected newUser = new UM_UserConnected(this, userId, userName);
			// - assign pointer to connected user
			m_User = newUser;
			// - set the default repository, own location and shared
			// location only if it is not already set
			UM_RepositoryMy repositoryMy = getRepositoryMy(con, newUser);
			setDefaultRepositoryLocationOwn(con, repositoryMy);
			setDefaultRepositoryLocationShared(con, repositoryMy);
			// - close the connection with COMMIT
			// - return result
			con.commit();
			return newUser;
		} catch (Exception e) {
			m_User = previousUser;
			throw ExceptionHandler(e);
		} finally {
			putConnectionUM(con);
		}
	}

	/**
	 * Creates the user at the top level together with its "My Repository" and "My Landscape"
	 * children, all on the caller's connection, so the caller's commit stores them together.
	 */
	private UM_GUID addUser(Connection con, UM_Value userName)
			throws UM_Exception {
		// - trace
		m_Logger.trace();
		UM_GUID userId = addChild(con, UM_GUID.NULL_GUID, UM_ObjectType.TYPE_ID_UM_USER, userName);
		addChild(con, userId, UM_ObjectType.TYPE_ID_UM_REPOSITORY_MY, new UM_Value("My Repository"));
		addChild(con, userId, UM_ObjectType.TYPE_ID_UM_LANDSCAPE, new UM_Value("My Landscape"));
		return userId;
	}

	private UM_RepositoryLocationDB setDefaultRepositoryLocationOwn(Connection con, UM_RepositoryMy repositoryMy)
		throws UM_Exception{
		// - trace
		m_Logger.trace();

		UM_RepositoryLocationDB locationOwn = null;

		// - load default repository
		UM_Repository repository = getDefaultRepository(con);

		UM_ConnectionKey newConnectionKey = null;

		// The own location is looked up under the user's repositoryMy; a new one is created only
		// when none exists yet, so repeated calls reuse the first.
		ResultSet rs = getFirstChild(con, repositoryMy.m_Id, UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_OWN, null);

		locationOwn = (UM_RepositoryLocationDB)getNextChild(con, rs);

		if(locationOwn == null){
			// - create own location for user
			// - load server
			rs = getFirstChild(con, repository.m_Id, UM_ObjectType.TYPE_ID_UM_SERVER, null);
			// Takes the first server of the default repository and the first MaxDB database under
			// that server; the casts assume those children have these types.
			UM_Server server = (UM_Server)getNextChild(con, rs);
			// - load database
			rs = getFirstChild(con, server.m_Id, UM_ObjectType.TYPE_ID_UM_DATABASE_MAXDB, null);
			UM_DatabaseMaxDB database = (UM_DatabaseMaxDB)getNextChild(con, rs);
			// - make own location
			UM_GUID repositoryLocationId = addChild(con, repositoryMy.m_Id, UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_OWN, m_User.m_Value);
			// - add a link to server
			addChildLink(con, repositoryLocationId, server, UM_Object.REFERENTIAL_INTEGRATIY_TYPE_DELETE_ON_CASCADE);
			// - add a link to database
			addChildLink(con, repositoryLocationId, database, UM_Object.REFERENTIAL_INTEGRATIY_TYPE_DELETE_ON_CASCADE);
			// - add schema name
			UM_GUID newSchemaId = addChild(con, repositoryLocationId, UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_DB_SCHEMA, new UM_Value("SYSREPOSITORYOWN"), UM_Object.REFERENTIAL_INTEGRATIY_TYPE_DELETE_ON_CASCADE);
			// The in-memory schema carries the same cascade delete type as the stored child.
			UM_Object newSchema = new UM_Object(this, m_User.m_Id, repositoryLocationId, newSchemaId, UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_DB_SCHEMA, new UM_Value("SYSREPOSITORYOWN"), false, UM_Object.REFERENTIAL_INTEGRATIY_TYPE_DELETE_ON_CASCADE);
			// - create a connection key to own location with user name
			UM_GUID connectionKeyId = addChild(con, repositoryLocationId, UM_ObjectType.TYPE_ID_UM_CONNECTION_KEY, m_User.m_Value);
			// - - add description
			UM_GUID connectionKeyDescriptionId = setProperty(con, connectionKeyId, UM_ObjectType.TYPE_ID_UM_CONNECTION_KEY_DESCRIPTION, new UM_Value("Auto generated connection key"));
			// - - add key type
            UM_GUID connectionKeyTypeId = setProperty(con, connectionKeyId, UM_ObjectType.TYPE_ID_UM_CONNECTION_KEY_TYPE, new UM_Value(0));
            UM_Object newConnectionKeyDescription = new UM_Object(this, m_User.m_Id, connectionKeyId, connectionKeyDescriptionId, UM_ObjectType.TYPE_ID_UM_CONNECTION_KEY_DESCRIPTION, new UM_Value("Auto generated connection key"), false);
            UM_Object newConnectionKeyType = new UM_Object(this, m_User.m_Id, connectionKeyId, connectionKeyTypeId, UM_ObjectType.TYPE_ID_UM_CONNECTION_KEY_TYPE, new UM_Value(0), false);
            newConnectionKey = new UM_ConnectionKey(this, m_User.m_Id, repositoryLocationId, connectionKeyId, m_User.m_Value, newConnectionKeyType, newConnectionKeyDescription, false);
			// - add connection parameters
            setConnectionParameter(con, newConnectionKey, m_User.m_Value.toString(), m_User.m_Value.toString(), "");
            locationOwn = new UM_RepositoryLocationDB(this,
            		                                  m_User.m_Id,
 					     repositoryMy.m_Id,
 					     repositoryLocationId,
 					     m_User.m_Value,
 					     server,
 					     database,
 					     newConnectionKey,
 					     newSchema);
		}
		else{
			// - get the connection key
			rs = getFirstChild(con, locationOwn.m_Id, UM_ObjectType.TYPE_ID_UM_CONNECTION_KEY, new UM_ValueFilter(m_User.m_Value.toString()));
			newConnectionKey = (UM_ConnectionKey)getNextChild(con, rs);
			// An existing location without a key for this user gets one, with the same connection
			// parameters as in the creation branch.
			if(newConnectionKey == null){
				// - add connection to user
				newConnectionKey = addConnectionKey(con, locationOwn, new UM_Value(m_User.m_Value.toString()), new UM_Value("Auto generated connection key"));
				setConnectionParameter(con, newConnectionKey, m_User.m_Value.toString(), m_User.m_Value.toString(), "");
			}
		}

		// - ensure database connection
		UM_SessionAttributesSQL sessionAttributes = new UM_SessionAttributesSQL();
    	// - set default values for session attributes
    	sessionAttributes.setAutocommit("OFF");

    	// If the test session fails, UM_Exception(1) leaves this method before the caller's
    	// commit, so the caller never commits the locations and keys created above.
    	if(!testSessionRepository(con, locationOwn.m_Database, newConnectionKey, sessionAttributes)){
    		m_Logger.debug("Repository own location not available", "Used database "+locationOwn.m_Database+
					"\nUsed user: "+m_User);
			throw new UM_Exception(UM_Exception.ERR_UM_NOT_AVAILABLE);
    	}

		return locationOwn;
	}

	private UM_RepositoryLocationDB setDefaultRepositoryLocationShared(Connection con, UM_RepositoryMy repositoryMy)
		throws UM_Exception{
		// - trace
		m_Logger.trace();
		UM_Repository repository = getDefaultRepository(con);
		// - get children, repository location type shared
		ResultSet rs = getFirstChild(con, repositoryMy.m_Id, UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_SHARED_DB, null);
		UM_RepositoryLocationDB locationShared = (UM_RepositoryLocationDB)getNextChild(con, rs);
		if(locationShared == null){
			// - create shared location for user
			// - load server
			rs = getFirstChild(con, repository.m_Id, UM_ObjectType.TYPE_ID_UM_SERVER, null);
			UM_Server server = (UM_Server)getNextChild(con, rs);
			rs = getFirstChild(con, server.m_Id, UM_ObjectType.TYPE_ID_UM_DATABASE_MAXDB, null);
			UM_DatabaseMaxDB database = (UM_DatabaseMaxDB)getNextChild(con, rs);
			// - make shared location
			UM_GUID repositoryLocationId = addChild(con, repositoryMy.m_Id, UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_SHARED_DB, m_User.m_Value);
			// - add a link to server
			addChildLink(con, repositoryLocationId, server, UM_Object.REFERENTIAL_INTEGRATIY_TYPE_DELETE_ON_CASCADE);
			// - add a link to database
			addChildLink(con, repositoryLocationId, database, UM_Object.REFERENTIAL_INTEGRATIY_TYPE_DELETE_ON_CASCADE);
			// - add schema name
			UM_GUID newSchemaId = addChild(con, repositoryLocationId, UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_DB_SCHEMA, new UM_Value("SYSREPOSITORYSHARED"), UM_Object.REFERENTIAL_INTEGRATIY_TYPE_DELETE_ON_CASCADE);
			UM_Object newSchema = new UM_Object(this, m_User.m_Id, repositoryLocationId, newSchemaId, UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_DB_SCHEMA, new UM_Value("SYSREPOSITORYSHARED"), false, UM_Object.REFERENTIAL_INTEGRATIY_TYPE_DELETE_ON_CASCADE);
			// - create a connection key to shared location with user name
			UM_GUID connectionKeyId = addChild(con, repositoryLocationId, UM_ObjectType.TYPE_ID_UM_CONNECTION_KEY, m_User.m_Value);
			// - - add description
			UM_GUID connectionKeyDescriptionId = setProperty(con, connectionKeyId, UM_ObjectType.TYPE_ID_UM_CONNECTION_KEY_DESCRIPTION, new UM_Value("Auto generated connection key"));
			// - - add key type
            UM_GUID connectionKeyTypeId = setProperty(con, connectionKeyId, UM_ObjectType.TYPE_ID_UM_CONNECTION_KEY_TYPE, new UM_Value(0));
            UM_Object newConnectionKeyDescription = new UM_Object(this, m_User.m_Id, connectionKeyId, connectionKeyDescriptionId, UM_ObjectType.TYPE_ID_UM_CONNECTION_KEY_DESCRIPTION, new UM_Value("Auto generated connection key"), false);
            UM_Object newConnectionKeyType = new UM_Object(this, m_User.m_Id, connectionKeyId, connectionKeyTypeId, UM_ObjectType.TYPE_ID_UM_CONNECTION_KEY_TYPE, new UM_Value(0), false);
            UM_ConnectionKey newConnectionKey = new UM_ConnectionKey(this, m_User.m_Id, repositoryLocationId, connectionKeyId, m_User.m_Value, newConnectionKeyType, newConnectionKeyDescription, false);
			// - add connection parameters
            setConnectionParameter(con, newConnectionKey, m_User.m_Value.toString(), m_User.m_Value.toString(), "");
            locationShared = new UM_RepositoryLocationDB(this,
            		                                  m_User.m_Id,
 					     repositoryMy.m_Id,
 					     repositoryLocationId,
 					     m_User.m_Value,
 					     server,
 					     database,
 					     newConnectionKey,
 					     newSchema);
		}
		else{
			rs = getFirstChild(con, locationShared.m_Id, UM_ObjectType.TYPE_ID_UM_CONNECTION_KEY, new UM_ValueFilter(m_User.m_Value.toString()));
			UM_ConnectionKey connectionKey = (UM_ConnectionKey)getNextChild(con, rs);
			if(connectionKey==null){
				// - add connection to user
				connectionKey = addConnectionKey(con, locationShared, new UM_Value(m_User.m_Value.toString()), new UM_Value("Auto generated login"));
				setConnectionParameter(con, connectionKey, m_User.m_Value.toString(), m_User.m_Value.toString(), "");
			}
		}
		return locationShared;
	}

	public UM_UserConnected connectUser(UM_Value userName) throws UM_Exception {
		// - trace
		m_Logger.trace();
		// - open a connection
		Connection con = null;
		try {
			con = getConnectionUM();
			// - get user
			ResultSet rs = getFirstChild(con, UM_GUID.NULL_GUID, UM_ObjectType.TYPE_ID_UM_USER_CONNECTED, new UM_ValueFilter(userName.toString()));
			if(!rs.next()){
				throw new UM_Exception(UM_Exception.ERR_UM_CONNECT);
			}
			// m_User is replaced only after a matching row exists; when no user matches,
			// UM_Exception(2) is thrown and the previously connected user stays in place.
			m_User = new UM_UserConnected(this);
			// Columns are read by position: 1 owner, 2 parent, 3 id, 4 type, 5 value, 6 reference
			// id, 7 integrity type.
			m_User.m_OwnerId.setBytes(rs.getBytes(1));
			m_User.m_ParentId.setBytes(rs.getBytes(2));
			m_User.m_Id.setBytes(rs.getBytes(3));
			m_User.m_TypeId.setBytes(rs.getBytes(4));
			m_User.m_Value = new UM_Value(rs.getString(5));
			// A null reference id in column 6 is stored as NULL_GUID rather than as empty bytes.
			if(rs.getBytes(6) != null){
				m_User.m_RefId.setBytes(rs.getBytes(6));
			}else{
				m_User.m_RefId = UM_GUID.NULL_GUID;
			}
			m_User.m_IntegrityType = rs.getInt(7);
			// - close the connection with COMMIT
			con.commit();
			// - return result
			return m_User;
		} catch (Exception e) {
			throw ExceptionHandler(e);
		} finally {
			putConnectionUM(con);
		}
	}

	public UM_User getUser(UM_Value userName) throws UM_Exception {
		// - trace
		m_Logger.trace();
		// - open a connection
		Connection con = null;
		try {
			con = getConnectionUM();
			// - get user
			ResultSet rs = getFirstChild(con, UM_GUID.NULL_GUID, UM_ObjectType.TYPE_ID_UM_USER, new UM_ValueFilter(userName.toString()));
			// Only the first matching row is read; null comes back when no user has this name.
			UM_User newUser = (UM_User)getNextChild(con, rs);
			// - close the connection with COMMIT
			// - return result
			con.commit();
			return newUser;
		} catch (Exception e) {
			throw ExceptionHandler(e);
		} finally {
			putConnectionUM(con);
		}
	}

	public UM_Usergroup getUsergroup(UM_Value usergroupName) throws UM_Exception {
		// - trace
		m_Logger.trace();
		// - open a connection
		Connection con = null;
		try {
			con = getConnectionUM();
			// - get usergroup
			ResultSet rs = getFirstChild(con, UM_GUID.NULL_GUID, UM_ObjectType.TYPE_ID_UM_USERGROUP, new UM_ValueFilter(usergroupName.toString()));
			// Only the first matching row is read; null comes back when no group has this name.
			UM_Usergroup newUsergroup = (UM_Usergroup)getNextChild(con, rs);
			// - close the connection with COMMIT
			// - return result
			con.commit();
			return newUsergroup;
		} catch (Exception e) {
			throw ExceptionHandler(e);
		} finally {
			putConnectionUM(con);
		}
	}

	public UM_Users getUsers() throws UM_Exception {
		// - trace
		m_Logger.trace();
		// - open a connection
		Connection con = null;
		try {
			con = getConnectionUM();
			UM_Users users = new UM_Users(this, (UM_ValueFilter)null);
			// - get users
			ResultSet rs = getFirstChild(con, UM_GUID.NULL_GUID, UM_ObjectType.TYPE_ID_UM_USER, null);
			UM_User newUser = (UM_User)getNextChild(con, rs);
			// getNextChild yields null once the rows run out, which ends the loop; with no users
			// an empty list comes back.
			for(;newUser!=null;newUser = (UM_User)getNextChild(con, rs)){
				users.addToList(newUser);
			}
			// - close the connection with COMMIT
			// - return result
			con.commit();
			return users;
		} catch (Exception e) {
			throw ExceptionHandler(e);
		} finally {
			putConnectionUM(con);
		}
	}


	/**
	 * Each public method takes its own connection from getConnectionUM, does all its work on it and
	 * commits once at the end. It then hands the connection back through putConnectionUM in finally.
	 * Any exception skips the commit and is rethrown as the result of ExceptionHandler.
	 */
	
	/* ===== retrieve ===== */
	
	public UM_Usergroups getUsergroups() throws UM_Exception
	{
		m_Logger.trace();
		
		UM_Usergroups usergroups;
		UM_Usergroup  newUsergroup;
		Connection    con = null;
		ResultSet     rs  = null;
		
		try
		{
			con        = getConnectionUM();
			usergroups = new UM_Usergroups(this, (UM_ValueFilter)null);
			rs         = getFirstChild(con, UM_GUID.NULL_GUID, UM_ObjectType.TYPE_ID_UM_USERGROUP, null);			
			// getNextChild returns null once the rows are exhausted, which ends the loop, so no
			// rows give an empty aggregate. The cast relies on the rows being of the type id
			// passed to getFirstChild. A mismatch shows up as a ClassCastException and goes
			// through ExceptionHandler like any other failure.
			for (newUsergroup=(UM_Usergroup)getNextChild(con,rs);newUsergroup!=null;newUsergroup=(UM_Usergroup)getNextChild(con, rs))
			{
				usergroups.addToList(newUsergroup);
			}
			// Committing after a pure read still ends the transaction on this connection before it
			// is handed back.
			con.commit();
		}
		catch (Exception e)
		{
			throw ExceptionHandler(e);
		}
		finally
		{
			// con is still null here when getConnectionUM itself failed.
			putConnectionUM(con);
		}
		
		return usergroups;
	}

	public UM_Users getUsers(UM_Usergroup usergroup) throws UM_Exception
	{
		m_Logger.trace();
		
		UM_Users   users;
		UM_User    newUser;
		Connection con = null;
		ResultSet  rs  = null;
		
		try
		{
			con    = getConnectionUM();
			// The cast picks the filter overload of the constructor. UM_Users also has one taking
			// a UM_Role (see getUsersUsingRole), so a bare null argument would be ambiguous.
			users  = new UM_Users(this, (UM_ValueFilter)null);
			// Users of one group are read as children of that group's id, while the filter
			// overloads start from UM_GUID.NULL_GUID. A null usergroup fails inside the try and is
			// passed to ExceptionHandler.
			rs     = getFirstChild(con, usergroup.m_Id, UM_ObjectType.TYPE_ID_UM_USER, null);			
			for (newUser=(UM_User)getNextChild(con,rs);newUser!=null;newUser=(UM_User)getNextChild(con, rs))
			{
				users.addToList(newUser);
			}
			con.commit();
		}
		catch (Exception e)
		{
			throw ExceptionHandler(e);
		}
		finally
		{
			putConnectionUM(con);
		}
		
		return users;
	}

	public UM_Users getUsers(UM_ValueFilter filter) throws UM_Exception
	{
		m_Logger.trace();
		
		UM_Users   users;
		UM_User    newUser;
		Connection con = null;
		ResultSet  rs  = null;
		
		try
		{
			con    = getConnectionUM();
			users  = new UM_Users(this, filter);
			rs     = getFirstChild(con, UM_GUID.NULL_GUID, UM_ObjectType.TYPE_ID_UM_USER, filter);
			
			for (newUser=(UM_User)getNextChild(con,rs);newUser!=null;newUser=(UM_User)getNextChild(con, rs))
			{
				users.addToList(newUser);
			}
			
			con.commit();
		}
		catch (Exception e)
		{
			throw ExceptionHandler(e);
		}
		finally
		{
			putConnectionUM(con);
		}
		
		return users;
	}

	public UM_Usergroups getUsergroups(UM_ValueFilter filter) throws UM_Exception
	{
		m_Logger.trace();
		
		UM_Usergroups usergroups;
		UM_Usergroup  newUsergroup;
		Connection    con = null;
		ResultSet     rs  = null;
		
		try
		{
			con        = getConnectionUM();
			usergroups = new UM_Usergroups(this, filter);
			rs         = getFirstChild(con, UM_GUID.NULL_GUID, UM_ObjectType.TYPE_ID_UM_USERGROUP, filter);			
			for (newUsergroup=(UM_Usergroup)getNextChild(con,rs);newUsergroup!=null;newUsergroup=(UM_Usergroup)getNextChild(con, rs))
			{
				usergroups.addToList(newUsergroup);
			}
			con.commit();
		}
		catch (Exception e)
		{
			throw ExceptionHandler(e);
		}
		finally
		{
			putConnectionUM(con);
		}
		
		return usergroups;
	}

	public void setUsersUsingRole(UM_User[] users, UM_Role role) throws UM_Exception 
	{
		m_Logger.trace();
		
		Connection con = null;
		
		try
		{
			con = getConnectionUM();
			// All users get the role inside one transaction. If any add fails, the commit is
			// skipped and the method throws. An empty array still commits, with nothing added.
			for (int i=0;i<users.length;i=i+1)
			{
				addRoleToUser(con, users[i].m_Id, role.getId());
			}
			con.commit();
		}
		catch (Exception e)
		{
			throw ExceptionHandler(e);
		}
		finally
		{
			putConnectionUM(con);
		}
	}
	
	public void setUsersUsingPermission(UM_User[] users, UM_Permission permission) throws UM_Exception 
	{
		m_Logger.trace();
		
		Connection con = null;
		
		try
		{
			con = getConnectionUM();
			for (int i=0;i<users.length;i=i+1)
			{
				addPermissionToUser(con, users[i].m_Id, permission.getId());
			}
			con.commit();
		}
		catch (Exception e)
		{
			throw ExceptionHandler(e);
		}
		finally
		{
			putConnectionUM(con);
		}
	}

	public void setRolesUsingPermission(UM_Role[] roles, UM_Permission permission) throws UM_Exception
	{
		m_Logger.trace();
		
		Connection con = null;
		
		try
		{
			con = getConnectionUM();
			for (int i=0;i<roles.length;i=i+1)
			{
				addPermissionToRole(con, roles[i].getId(), permission.getId());
			}
			con.commit();
		}
		catch (Exception e)
		{
			throw ExceptionHandler(e);
		}
		finally
		{	
			putConnectionUM(con);
		}
	}

	/* ===== delete ===== */
	public int deleteUser(UM_Value userName) throws UM_Exception
	{
		m_Logger.trace();
		
		int        rc  = 0;
		Connection con = null;
		
		try
		{
			con = getConnectionUM();
			// The name is wrapped in a value filter, so which rows are deleted is decided by
			// UM_ValueFilter matching on that string.
			rc = deleteChilds(con, UM_GUID.NULL_GUID, UM_ObjectType.TYPE_ID_UM_USER, new UM_ValueFilter(userName.toString()));
			con.commit();
		}
		catch (Exception e)
		{
			throw ExceptionHandler(e);
		}
		finally
		{
			putConnectionUM(con);
		}
		
		return rc;
	}

	public int deleteUsergroup(UM_Value usergroupName) throws UM_Exception
	{
		m_Logger.trace();
		
		int        rc  = 0;
		Connection con = null;
		
		try
		{
			con = getConnectionUM();
			rc = deleteChilds(con, UM_GUID.NULL_GUID, UM_ObjectType.TYPE_ID_UM_USERGROUP, new UM_ValueFilter(usergroupName.toString()));
			con.commit();
		}
		catch (Exception e)
		{
			throw ExceptionHandler(e);
		}
		finally
		{
			putConnectionUM(con);
		}
		
		return rc;
	}	

	public int deleteUsers() throws UM_Exception
	{
		m_Logger.trace();
		
		int        rc  = 0;
		Connection con = null;
		
		try
		{
			con = getConnectionUM();
			// Same call as deleteUsers(filter), here with a null filter.
			rc = deleteChilds(con, UM_GUID.NULL_GUID, UM_ObjectType.TYPE_ID_UM_USER, null);
			con.commit();
		}
		catch (Exception e)
		{
			throw ExceptionHandler(e);
		}
		finally
		{
			putConnectionUM(con);
		}
		
		return rc;
	}
	
	public int deleteUsers(UM_ValueFilter filter) throws UM_Exception
	{
		m_Logger.trace();
		
		int        rc  = 0;
		Connection con = null;
		
		try
		{
			con = getConnectionUM();
			rc = deleteChilds(con, UM_GUID.NULL_GUID, UM_ObjectType.TYPE_ID_UM_USER, filter);
			con.commit();
		}
		catch (Exception e)
		{
			throw ExceptionHandler(e);
		}
		finally
		{
			putConnectionUM(con);
		}
		
		return rc;
	}
	
	public int deleteUsergroups(UM_ValueFilter filter) throws UM_Exception
	{
		m_Logger.trace();
		
		int        rc  = 0;
		Connection con = null;
		
		try
		{
			con = getConnectionUM();
			rc = deleteChilds(con, UM_GUID.NULL_GUID, UM_ObjectType.TYPE_ID_UM_USERGROUP, filter);
			con.commit();
		}
		catch (Exception e)
		{
			throw ExceptionHandler(e);
		}
		finally
		{
			putConnectionUM(con);
		}
		
		return rc;
	}
	
	/* ===== update ===== */
	
	/** 
	 * updated the properties of the <code>users</code> entries 
	 * in the aggregate wrt DB storage 
	 * 
	 **/	
	public void refreshUsers(UM_Users users) throws UM_Exception
	{
		m_Logger.trace();
		
		Connection con = null;
		ResultSet  rs  = null;
		UM_User    newUser;
		
		try
		{
			con = getConnectionUM();
			// The list is emptied before the query runs. If the query or a cast then fails, the
			// aggregate is left empty rather than holding its old entries.
			users.clearList();
			rs = getFirstChild(con, UM_GUID.NULL_GUID, UM_ObjectType.TYPE_ID_UM_USER, users.getFilter());
			for (newUser=(UM_User)getNextChild(con,rs);newUser!=null;newUser=(UM_User)getNextChild(con, rs))
			{
				users.addToList(newUser);
			}
			con.commit();
		}
		catch (Exception e)
		{
			throw ExceptionHandler(e);
		}
		finally
		{
			putConnectionUM(con);
		}
	}
	
	/** 
	 * updated the properties of the <code>usergroups</code> entries 
	 * in the aggregate wrt DB storage 
	 * 
	 **/	
	public void refreshUsergroups(UM_Usergroups usergroups) throws UM_Exception
	{
		m_Logger.trace();
		
		Connection  con = null;
		ResultSet   rs  = null;
		UM_Usergroup newUsergroup;
		
		try
		{
			con = getConnectionUM();
			// Cleared before reading, so a failure part way leaves the aggregate empty, not with
			// its previous entries.
			usergroups.clearList();
			rs = getFirstChild(con, UM_GUID.NULL_GUID, UM_ObjectType.TYPE_ID_UM_USERGROUP, usergroups.getFilter());
			for (newUsergroup=(UM_Usergroup)getNextChild(con,rs);newUsergroup!=null;newUsergroup=(UM_Usergroup)getNextChild(con, rs))
			{
				usergroups.addToList(newUsergroup);
			}
			con.commit();
		}
		catch (Exception e)
		{
			throw ExceptionHandler(e);
		}
		finally
		{
			putConnectionUM(con);
		}
	}

	/* ===== boolean for Roles and Permissions ===== */

	public boolean hasUserRole(UM_User user, UM_Role role) throws UM_Exception
	{
		m_Logger.trace();
		
		boolean    rc  = false;
		Connection con = null;

		try
		{
			con = getConnectionUM();
			// Returning inside try still runs finally, so the connection is handed back after the
			// commit. A failing commit throws instead of returning rc.
			rc = hasUserRole(con, user.m_Id, role.getId());
			con.commit();
			return rc;
		}
		catch (Exception e)
		{
			throw ExceptionHandler(e);
		}
		finally
		{
			putConnectionUM(con);
		}
	}
	/* ===== Roles ===== */

	public UM_Role addRole(UM_Value name, UM_Value description) throws UM_Exception
	{
		m_Logger.trace();
		
		Connection con = null;
		UM_Role newRole;
		UM_GUID roleId;
		
		try
		{
			con = getConnectionUM();
			roleId = addRole(con, name, description);
			// The role object is built from the id returned by addRole(con, ...) before the
			// commit. If the commit fails, the object is dropped and the caller gets the
			// exception.
			newRole = new UM_Role(this, roleId, name, description);
			con.commit();
			return newRole;
		}
		catch (Exception e)
		{
			throw ExceptionHandler(e);
		}
		finally
		{
			putConnectionUM(con);
		}
	}
	
	public int deleteRole(UM_Value roleName) throws UM_Exception
	{
		m_Logger.trace();
		
		int        rc  = 0;
		Connection con = null;
		
		try
		{
			con = getConnectionUM();
			rc = deleteChilds(con, UM_GUID.NULL_GUID, UM_ObjectType.TYPE_ID_UM_ROLE, new UM_ValueFilter(roleName.toString()));
			con.commit();
		}
		catch (Exception e)
		{
			throw ExceptionHandler(e);
		}
		finally
		{
			putConnectionUM(con);
		}
		
		return rc;
	}
	
	public int deleteRoles(UM_ValueFilter filter) throws UM_Exception
	{
		m_Logger.trace();
		
		int        rc  = 0;
		Connection con = null;
		
		try
		{
			con = getConnectionUM();
			// Deleting by filter goes through deleteRoles(con, filter), while deleteRole goes
			// through deleteChilds with the role type id.
			rc = deleteRoles(con, filter);
			con.commit();
		}
		catch (Exception e)
		{
			throw ExceptionHandler(e);
		}
		finally
		{
			putConnectionUM(con);
		}
		
		return rc;
	}
	
	public UM_Roles getRoles() throws UM_Exception
	{
		m_Logger.trace();
		
		// The null literal is not ambiguous because the other getRoles overload takes two
		// arguments. The overload logs trace() a second time.
		return getRoles(null);
	}
	
	public UM_Roles getRoles(UM_ValueFilter filter) throws UM_Exception
	{
		m_Logger.trace();
		
		UM_Roles  roles;
		UM_Role   newRole;
		Connection con = null;
		ResultSet rs = null;

		UM_GUID roleId = null;		
		
		try
		{
			con = getConnectionUM();
			roles = new UM_Roles(this, filter);
			rs = getRoles(con, filter);
			newRole = null;
			while (rs.next())
			{
				// Columns are read by position: 1 is the id as raw bytes, 2 the name, 3 the
				// description. The query behind getRoles(con, filter) must keep that order.
				roleId=new UM_GUID(rs.getBytes(1));
				newRole = new UM_Role(this, roleId, new UM_Value(rs.getString(2)), new UM_Value(rs.getString(3)) );
				roles.addToList(newRole);
			}
			con.commit();
		}
		catch (Exception e)
		{
			throw ExceptionHandler(e);
		}
		finally
		{
			putConnectionUM(con);
		}
		
		return roles;
	}
	
	
	public UM_Roles getUserRoles(UM_User user) throws UM_Exception
	{
		m_Logger.trace();
		
		UM_Roles  roles;
		UM_Role   newRole;
		Connection con = null;
		ResultSet rs = null;

		UM_GUID roleId = null;		
		
		try
		{
			con = getConnectionUM();
			roles = new UM_Roles(this, (UM_ValueFilter)null);
			rs = getUserRoles(con, user.m_Id);
			newRole = null;
			while (rs.next())
			{
				// Same column order as in getRoles: id bytes, name, description.
				roleId=new UM_GUID(rs.getBytes(1));
				newRole = new UM_Role(this, roleId, new UM_Value(rs.getString(2)), new UM_Value(rs.getString(3)) );
				roles.addToList(newRole);
			}
			con.commit();
		}
		catch (Exception e)
		{
			throw ExceptionHandler(e);
		}
		finally
		{
			putConnectionUM(con);
		}
		
		return roles;
	}
	
	public UM_Roles getUsergroupRoles(UM_Usergroup usergroup) throws UM_Exception
	{
		m_Logger.trace();
		
		UM_Roles  roles;
		UM_Role   newRole;
		Connection con = null;
		ResultSet rs = null;

		UM_GUID roleId = null;		
		
		try
		{
			con = getConnectionUM();
			roles = new UM_Roles(this, (UM_ValueFilter)null);
			rs = getUsergroupRoles(con, usergroup.m_Id);
			newRole = null;
			while (rs.next())
			{
				roleId=new UM_GUID(rs.getBytes(1));
				newRole = new UM_Role(this, roleId, new UM_Value(rs.getString(2)), new UM_Value(rs.getString(3)) );
				roles.addToList(newRole);
			}
			con.commit();
		}
		catch (Exception e)
		{
			throw ExceptionHandler(e);
		}
		finally
		{
			putConnectionUM(con);
		}
		
		return roles;
	}
	
	public void refreshRoles(UM_Roles roles) throws UM_Exception
	{
		m_Logger.trace();
		
		Connection con = null;
		ResultSet  rs  = null;
		UM_Role    newRole;
		UM_GUID    roleId=null;
		
		try
		{
			con = getConnectionUM();
			// Emptied before the query, so a failed read leaves no roles in the aggregate.
			roles.clearList();
			rs = getRoles(con, roles.getFilter());
			newRole = null;
			while (rs.next())
			{
				roleId=new UM_GUID(rs.getBytes(1));
				newRole = new UM_Role(this, roleId, new UM_Value(rs.getString(2)), new UM_Value(rs.getString(3)) );
				roles.addToList(newRole);
			}
			con.commit();
		}
		catch (Exception e)
		{
			throw ExceptionHandler(e);
		}
		finally
		{
			putConnectionUM(con);
		}
	}

	public boolean connectedUserHasPermission(UM_Permission permission) throws UM_Exception
	{
		m_Logger.trace();
		
		boolean    rc  = false;
		Connection con = null;

		// A null permission answers false before any connection is taken, so there is nothing to
		// hand back.
		if(permission == null){ return false;	}
		try
		{
			con = getConnectionUM();
			rc = connectedUserHasPermission(con, permission.getId());
			con.commit();
			return rc;
		}
		catch (Exception e)
		{
			throw ExceptionHandler(e);
		}
		finally
		{
			putConnectionUM(con);
		}
	}

	public boolean hasUserPermission(UM_User user, UM_Permission permission) throws UM_Exception
	{
		m_Logger.trace();
		
		boolean    rc  = false;
		Connection con = null;

		// Same early false for a null permission. A null user is not checked here and fails inside
		// the try.
		if(permission == null){ return false;	}
		try
		{
			con = getConnectionUM();
			rc = hasUserPermission(con, user.m_Id, permission.getId());
			con.commit();
			return rc;
		}
		catch (Exception e)
		{
			throw ExceptionHandler(e);
		}
		finally
		{
			putConnectionUM(con);
		}
	}

	/* ===== Permissions ===== */
	
	public UM_Permission addPermission(UM_Value name, UM_Value description) throws UM_Exception
	{
		m_Logger.trace();
		
		Connection con = null;
		UM_Permission newPermission;
		UM_GUID permissionId;
		
		try
		{
			con = getConnectionUM();
			// The id comes from the insert on this connection and becomes permanent only with the
			// commit below.
			permissionId = addPermission(con, name, description);
			newPermission = new UM_Permission(this, permissionId, name, description);
			con.commit();
			return newPermission;
		}
		catch (Exception e)
		{
			throw ExceptionHandler(e);
		}
		finally
		{
			putConnectionUM(con);
		}
	}

	public void addPermissionToUser(UM_User user, UM_Permission permission) throws UM_Exception
	{
		m_Logger.trace();
		
		Connection con = null;
		
		try
		{
			con = getConnectionUM();
			addPermissionToUser(con, user.m_Id, permission.getId());
			con.commit();
		}
		catch (Exception e)
		{
			throw ExceptionHandler(e);
		}
		finally
		{
			putConnectionUM(con);
		}
	}

	public void addPermissionToUsergroup(UM_Usergroup usergroup, UM_Permission permission) throws UM_Exception
	{
		m_Logger.trace();
		
		Connection con = null;
		
		try
		{
			con = getConnectionUM();
			addPermissionToUsergroup(con, usergroup.m_Id, permission.getId());
			con.commit();
		}
		catch (Exception e)
		{
			throw ExceptionHandler(e);
		}
		finally
		{
			putConnectionUM(con);
		}
	}
	
	public void addRoleToUser(UM_User user, UM_Role role) throws UM_Exception
	{
		m_Logger.trace();
		
		Connection con = null;
		
		try
		{
			con = getConnectionUM();
			addRoleToUser(con, user.m_Id, role.getId());
			con.commit();
		}
		catch (Exception e)
		{
			throw ExceptionHandler(e);
		}
		finally
		{
			putConnectionUM(con);
		}
	}
	
	public void addRoleToUsergroup(UM_Usergroup usergroup, UM_Role  role) throws UM_Exception
	{
		m_Logger.trace();
		
		Connection con = null;
		
		try
		{
			con = getConnectionUM();
			addRoleToUsergroup(con, usergroup.m_Id, role.getId());
			con.commit();
		}
		catch (Exception e)
		{
			throw ExceptionHandler(e);
		}
		finally
		{
			putConnectionUM(con);
		}
	}
	
	public void addPermissionToRole(UM_Role role, UM_Permission permission) throws UM_Exception
	{
		m_Logger.trace();
		
		Connection con = null;
		
		try
		{
			con = getConnectionUM();
			addPermissionToRole(con, role.getId(), permission.getId());
			con.commit();
		}
		catch (Exception e)
		{
			throw ExceptionHandler(e);
		}
		finally
		{
			putConnectionUM(con);
		}
	}
	
	public int deletePermission(UM_Value permissionName) throws UM_Exception
	{
		m_Logger.trace();
		
		int        rc  = 0;
		Connection con = null;
		
		try
		{
			con = getConnectionUM();
			rc = deleteChilds(con, UM_GUID.NULL_GUID, UM_ObjectType.TYPE_ID_UM_PERMISSION, new UM_ValueFilter(permissionName.toString()));
			con.commit();
		}
		catch (Exception e)
		{
			throw ExceptionHandler(e);
		}
		finally
		{
			putConnectionUM(con);
		}
		
		return rc;
	}
	
	public void deletePermissionFromUser(UM_User user, UM_Permission permission) throws UM_Exception
	{
		m_Logger.trace();
		
		Connection con = null;
		
		try
		{
			con = getConnectionUM();
			deletePermissionFromUser(con, user.m_Id, permission.getId());
			con.commit();
		}
		catch (Exception e)
		{
			throw ExceptionHandler(e);
		}
		finally
		{
			putConnectionUM(con);
		}
	}

	public void deletePermissionFromUsergroup(UM_Usergroup usergroup, UM_Permission permission) throws UM_Exception
	{
		m_Logger.trace();
		
		Connection con = null;
		
		try
		{
			con = getConnectionUM();
			deletePermissionFromUsergroup(con, usergroup.m_Id, permission.getId());
			con.commit();
		}
		catch (Exception e)
		{
			throw ExceptionHandler(e);
		}
		finally
		{
			putConnectionUM(con);
		}
	}	
	
	public void deleteRoleFromUser(UM_User user, UM_Role role) throws UM_Exception
	{
		m_Logger.trace();
		
		Connection con = null;
		
		try
		{
			con = getConnectionUM();
			deleteRoleFromUser(con, user.m_Id, role.getId());
			con.commit();
		}
		catch (Exception e)
		{
			throw ExceptionHandler(e);
		}
		finally
		{
			putConnectionUM(con);
		}
	}
	
	public void deleteRoleFromUsergroup(UM_Usergroup usergroup, UM_Role role) throws UM_Exception
	{
		m_Logger.trace();
		
		Connection con = null;
		
		try
		{
			con = getConnectionUM();
			deleteRoleFromUsergroup(con, usergroup.m_Id, role.getId());
			con.commit();
		}
		catch (Exception e)
		{
			throw ExceptionHandler(e);
		}
		finally
		{
			putConnectionUM(con);
		}
	}

	public void deletePermissionFromRole(UM_Role role, UM_Permission permission) throws UM_Exception
	{
		m_Logger.trace();
		
		Connection con = null;
		
		try
		{
			con = getConnectionUM();
			deletePermissionFromRole(con, role.getId(), permission.getId());
			con.commit();
		}
		catch (Exception e)
		{
			throw ExceptionHandler(e);
		}
		finally
		{
			putConnectionUM(con);
		}
	}
	
	public int deletePermissions(UM_ValueFilter filter) throws UM_Exception
	{
		m_Logger.trace();
		
		int        rc  = 0;
		Connection con = null;
		
		try
		{
			con = getConnectionUM();
			rc = deletePermissions(con, filter);
			con.commit();
		}
		catch (Exception e)
		{
			throw ExceptionHandler(e);
		}
		finally
		{
			putConnectionUM(con);
		}
		
		return rc;
	}
	
	public UM_Permissions getPermissions() throws UM_Exception
	{
			m_Logger.trace();
			// Null is unambiguous here for the same reason as in getRoles().
			return getPermissions(null);
	}
	
	public UM_Permissions getPermissions(UM_ValueFilter filter) throws UM_Exception
	{
			m_Logger.trace();
			
			UM_Permissions permissions;
			UM_Permission newPermission;
			Connection con = null;
			ResultSet rs = null;
			UM_GUID permissionId = null;
			
			try
			{
				con = getConnectionUM();
				permissions = new UM_Permissions(this, filter);
				rs = getPermissions(con, filter);
				while (rs.next())
				{
					// Columns by position: 1 id bytes, 2 name, 3 description.
					permissionId = new UM_GUID(rs.getBytes(1));
					newPermission = new UM_Permission(this, permissionId, new UM_Value(rs.getString(2)), new UM_Value(rs.getString(3)) );
					permissions.addToList(newPermission);
				}
				con.commit();
			}
			catch (Exception e)
			{
				throw ExceptionHandler(e);
			}
			finally
			{
				putConnectionUM(con);
			}
			
			return permissions;
	} 

	public UM_Permissions getRolePermissions(UM_Role role) throws UM_Exception
	{
			m_Logger.trace();
			
			UM_Permissions permissions;
			UM_Permission newPermission;
			Connection con = null;
			ResultSet rs = null;
			UM_GUID permissionId = null;
			
			try
			{
				con = getConnectionUM();
				permissions = new UM_Permissions(this, (UM_ValueFilter)null);
				rs = getRolePermissions(con, role.m_RoleId);
				while (rs.next())
				{
					permissionId = new UM_GUID(rs.getBytes(1));
					newPermission = new UM_Permission(this, permissionId, new UM_Value(rs.getString(2)), new UM_Value(rs.getString(3)) );
					permissions.addToList(newPermission);
				}
				con.commit();
			}
			catch (Exception e)
			{
				throw ExceptionHandler(e);
			}
			finally
			{
				putConnectionUM(con);
			}
			
			return permissions;
	} 
	
	public UM_Users getUsersUsingRole(UM_Role role) throws UM_Exception
	{
			m_Logger.trace();
			
			UM_Users users;
			UM_User newUser;
			Connection con = null;
			ResultSet rs = null;
			UM_GUID userId = null;
			
			try
			{
				con = getConnectionUM();
				// This aggregate is built around the role instead of a value filter.
				users = new UM_Users(this, role);
				rs = getUsersUsingRole(con, role.m_RoleId);
				while (rs.next())
				{
					userId = new UM_GUID(rs.getBytes(1));
					// Only two columns are read here: 1 the user id bytes, 2 the name.
					newUser = new UM_User(this, userId, new UM_Value(rs.getString(2)));
					users.addToList(newUser);
				}
				con.commit();
			}
			catch (Exception e)
			{
				throw ExceptionHandler(e);
			}
			finally
			{
				putConnectionUM(con);
			}
			
			return users;
	} 



    public UM_Usergroups getUsergroupsUsingRole(UM_Role role) throws UM_Exception {
        m_Logger.trace();

        Connection con = null;
        try {

            con = getConnectionUM();

           UM_Usergroups usergroups = new UM_Usergroups(this, role);

            ResultSet rs = getUsergroupsUsingRole(con, role.m_RoleId);
            UM_Usergroup newUsergroup = null;
            UM_GUID usergroupId = null;
            // Column 1 is the group id as raw bytes and column 2 its name. Every row becomes one
            // list entry, so no rows gives an empty collection.
            while (rs.next()) {
                usergroupId = new UM_GUID(rs.getBytes(1));
                newUsergroup = new UM_Usergroup(this, usergroupId, new UM_Value(rs.getString(2)));

                usergroups.addToList(newUsergroup);
            }

            // Commits even though nothing was written, ending the read transaction before the
            // connection is handed back.
            con.commit();

            return usergroups;

        }
        catch (Exception e) {
            throw ExceptionHandler(e);
        }
        finally {
			// Runs on every path. If getConnectionUM itself threw, con is still null here.
			putConnectionUM(con);
        }
    }

    public UM_Users getUsersUsingPermission(UM_Permission permission) throws UM_Exception {
        m_Logger.trace();

        Connection con = null;
        try {

            con = getConnectionUM();

            UM_Users users = new UM_Users(this, permission);

            ResultSet rs = getUsersUsingPermission(con, permission.m_PermissionId);
            UM_User newUser = null;
            UM_GUID userId = null;
            while (rs.next()) {
                userId = new UM_GUID(rs.getBytes(1));
                newUser = new UM_User(this, userId, new UM_Value(rs.getString(2)));

                users.addToList(newUser);
            }

            con.commit();

            return users;

        }
        catch (Exception e) {
            throw ExceptionHandler(e);
        }
        finally {
			putConnectionUM(con);
        }
    }

    public UM_Usergroups getUsergroupsUsingPermission(UM_Permission permission) throws UM_Exception {
        m_Logger.trace();

        Connection con = null;
        try {

            con = getConnectionUM();

            UM_Usergroups usergroups = new UM_Usergroups(this, permission);

            ResultSet rs = getUsergroupsUsingPermission(con, permission.m_PermissionId);
            UM_Usergroup newUsergroup = null;
            UM_GUID usergroupId = null;
            while (rs.next()) {
                usergroupId = new UM_GUID(rs.getBytes(1));
                newUsergroup = new UM_Usergroup(this, usergroupId, new UM_Value(rs.getString(2)));

                usergroups.addToList(newUsergroup);
            }

            con.commit();

            return usergroups;

        }
        catch (Exception e) {
            throw ExceptionHandler(e);
        }
        finally {
			putConnectionUM(con);
        }
    }

    public UM_Roles getRolesUsingPermission(UM_Permission permission) throws UM_Exception {
        m_Logger.trace();

        Connection con = null;
        try {

            con = getConnectionUM();

            UM_Roles roles = new UM_Roles(this, permission);

            ResultSet rs = getRolesUsingPermission(con, permission.m_PermissionId);
            UM_Role newRole = null;
            UM_GUID roleId = null;
            while (rs.next()) {
                roleId = new UM_GUID(rs.getBytes(1));
                // Roles read a third column that user and group rows do not have.
                newRole = new UM_Role(this, roleId, new UM_Value(rs.getString(2)), new UM_Value(rs.getString(3)));

                roles.addToList(newRole);
            }

            con.commit();

            return roles;

        }
        catch (Exception e) {
            throw ExceptionHandler(e);
        }
        finally {
			putConnectionUM(con);
        }
    }

	public void refreshPermissions(UM_Permissions permissions) throws UM_Exception {
		m_Logger.trace();
		Connection con = null;

		try {
			con = getConnectionUM();
			// The list is cleared before querying, so if the query fails it is left empty or
			// partly filled.
			permissions.clearList();

			ResultSet rs = getPermissions(con, permissions.getFilter());
			UM_Permission newPermission = null;
			UM_GUID aceId = null;
			while (rs.next()) {
				// Column 1 holds the id as raw bytes. Columns 2 and 3 feed the permission's two
				// values.
				aceId = new UM_GUID(rs.getBytes(1));
				newPermission = new UM_Permission(this, aceId, new UM_Value(rs.getString(2)), new UM_Value(rs.getString(3)));

				permissions.addToList(newPermission);
			}

			con.commit();
		}
		catch (Exception e) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
	}

	public UM_Landscape addLandscape(UM_Object parentObject, UM_Value landscapeName) throws UM_Exception {
		m_Logger.trace();

		Connection con = null;
		try {
			con = getConnectionUM();

			UM_GUID landscapeId = addChild(con, parentObject.m_Id, UM_ObjectType.TYPE_ID_UM_LANDSCAPE, landscapeName);

			// The object is built from the id that addChild returned, and it is owned by the
			// current user.
			UM_Landscape newLandscape = new UM_Landscape(this, m_User.m_Id, parentObject.m_Id, landscapeId, landscapeName, false);

			con.commit();

			return newLandscape;
		}
		catch (Exception e) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
	}

	public void assignConnectionKey(UM_DatabaseCommon database, UM_ConnectionKey connectionKey) throws UM_Exception {
		m_Logger.trace();

		Connection con = null;
		try {
			con = getConnectionUM();

			assignConnectionKey(con, database, connectionKey);

			con.commit();
		}
		catch (Exception e) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
	}

	public UM_ConnectionKey addTestConnectionKey(UM_Object parentObject, UM_Value name, UM_Value description) throws UM_Exception {
		m_Logger.trace();

		Connection con = null;
		try {
			con = getConnectionUM();

			UM_ConnectionKey newConnectionKey = addTestConnectionKey(con, parentObject, name, description);

			con.commit();

			return newConnectionKey;
		}
		catch (Exception e) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
	}

	/**
	 * Runs on the caller's connection and does not commit, so the caller decides when the new
	 * login becomes visible.
	 */
	private UM_ConnectionKey addTestConnectionKey(Connection con, UM_Object parentObject, UM_Value name, UM_Value description) throws UM_Exception {
		m_Logger.trace();

		try {
			// Both ids are generated here and passed to the procedure, so the returned objects can
			// carry them without reading them back.
			UM_GUID newLoginId = UM_GUID.getNew();
			UM_GUID newLoginDescId = UM_GUID.getNew();

			PreparedStatement stmt = con.prepareStatement("CALL AddTestLogin(?, ?, ?, ?, ?)");

			stmt.setBytes(1, newLoginId.getBytes());
			stmt.setBytes(2, newLoginDescId.getBytes());
			stmt.setBytes(3, parentObject.m_Id.getBytes());
			stmt.setString(4, name.toString());
			stmt.setString(5, description.toString());

			stmt.execute();

			UM_Object newConnectionKeyDescription = new UM_Object(this, m_User.m_Id, newLoginId, newLoginDescId, UM_ObjectType.TYPE_ID_UM_CONNECTION_KEY_DESCRIPTION, description, false);
			// A test key is built with no type object, unlike keys from addConnectionKey.
			UM_ConnectionKey newConnectionKey = new UM_ConnectionKey(this, m_User.m_Id, parentObject.m_Id, newLoginId, name, null, newConnectionKeyDescription, false);

			return newConnectionKey;
		}
		catch (Exception e) {
			throw ExceptionHandler(UM_Exception.ERR_UM_ADD_CHILD, e);
		}
	}

	public UM_ConnectionKey addConnectionKey(UM_Object parentObject, UM_Value name, UM_Value description) throws UM_Exception {
		m_Logger.trace();

		Connection con = null;
		try {
			con = getConnectionUM();

			UM_ConnectionKey newConnectionKey = addConnectionKey(con, parentObject, name, description);

			con.commit();

			return newConnectionKey;
		}
		catch (Exception e) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
	}

	/**
	 * Writes the child and two properties on one connection without committing. The public
	 * overload commits only after all three writes have succeeded.
	 */
	private UM_ConnectionKey addConnectionKey(Connection con, UM_Object parentObject, UM_Value name, UM_Value description) throws UM_Exception {
		m_Logger.trace();
		// Every key created here is stored with type value 0.
		UM_Value conKeyType = new UM_Value(0);

		UM_GUID connectionKeyId = addChild(con, parentObject.m_Id, UM_ObjectType.TYPE_ID_UM_CONNECTION_KEY, name);

		UM_GUID connectionKeyDescriptionId = setProperty(con, connectionKeyId, UM_ObjectType.TYPE_ID_UM_CONNECTION_KEY_DESCRIPTION, description);
		UM_GUID connectionKeyTypeId = setProperty(con, connectionKeyId, UM_ObjectType.TYPE_ID_UM_CONNECTION_KEY_TYPE, conKeyType);

		UM_Object newConnectionKeyDescription = new UM_Object(this, m_User.m_Id, connectionKeyId, connectionKeyDescriptionId, UM_ObjectType.TYPE_ID_UM_CONNECTION_KEY_DESCRIPTION, description, false);
		UM_Object newConnectionKeyType = new UM_Object(this, m_User.m_Id, connectionKeyId, connectionKeyTypeId, UM_ObjectType.TYPE_ID_UM_CONNECTION_KEY_TYPE, conKeyType, false);
		UM_ConnectionKey newConnectionKey = new UM_ConnectionKey(this, m_User.m_Id, parentObject.m_Id, connectionKeyId, name, newConnectionKeyType, newConnectionKeyDescription, false);

		return newConnectionKey;
	}

	/**
	 * The link is created under the current user and named with the key's name after database-name
	 * replacement, not with the raw key name.
	 */
	private void assignConnectionKey(Connection con, UM_DatabaseCommon database, UM_ConnectionKey connectionKey) throws UM_Exception {
		m_Logger.trace();
		String nameToBeReplaced = connectionKey.m_Value.toString();
		nameToBeReplaced = replaceConnectionKeyWithDatabaseName(con, database, connectionKey, nameToBeReplaced);

		addChildLink(con, m_User.m_Id, database.m_Id, connectionKey.m_Id, connectionKey.m_TypeId, new UM_Value(nameToBeReplaced));
	}

	/**
	 * Renames the key under its own parent, then overwrites the description property.
	 */
	private void updateConnectionKey(Connection con, UM_ConnectionKey connectionKey, UM_Value name, UM_Value description) throws UM_Exception {
		m_Logger.trace();

		updateValue(con, connectionKey.m_ParentId, connectionKey.m_Id, name);

		setProperty(con, connectionKey.m_Id, UM_ObjectType.TYPE_ID_UM_CONNECTION_KEY_DESCRIPTION, description);
	}

	/**
	 * Passes no filter.
	 */
	public UM_Landscapes getLandscapes(UM_Object parent) throws UM_Exception {
		m_Logger.trace();

		return getLandscapes(parent, null);
	}

	public UM_Databases getDatabases(UM_Server parent) throws UM_Exception {
		m_Logger.trace();

		return getDatabases(parent, null);
	}

	public UM_Servers getServers(UM_Landscape parent) throws UM_Exception {
		m_Logger.trace();

		return getServers(parent, null);
	}

	public UM_ConnectionKeys getConnectionKeys(UM_Object parent) throws UM_Exception {
		m_Logger.trace();

		return getConnectionKeys(parent, null);
	}

	public UM_Landscapes getLandscapes(UM_Object parent, UM_ValueFilter filter) throws UM_Exception {
		m_Logger.trace();

		Connection con = null;
		try {
			con = getConnectionUM();

			UM_Landscapes landscapes = new UM_Landscapes(this, parent, filter);

			ResultSet rs = getFirstChild(con, parent.m_Id, UM_ObjectType.TYPE_ID_UM_LANDSCAPE, filter);

			// getNextChild returns null once the result set is exhausted. The cast assumes the
			// query for this type id yields only landscapes.
			for (UM_Landscape newLandscape = (UM_Landscape)getNextChild(con, rs); newLandscape != null; newLandscape = (UM_Landscape)getNextChild(con, rs)) {
				landscapes.addToList(newLandscape);
			}

			con.commit();

			return landscapes;
		}
		catch (Exception e) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
	}

	public UM_ConnectionKeys getConnectionKeysNotAssigned(UM_Object parent) throws UM_Exception {
		m_Logger.trace();

		Connection con = null;
		try {
			con = getConnectionUM();
			UM_ConnectionKeys connectionKeys = getConnectionKeysNotAssignedWithCon(con, parent);
			con.commit();

			return connectionKeys;
		}
		catch (Exception e) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
	}

	/**
	 * Passes no filter.
	 */
	public UM_ConnectionKeys getConnectionKeysAssigned(UM_Object parent) throws UM_Exception {
		m_Logger.trace();

		return getConnectionKeysAssigned(parent, null);
	}

	public UM_ConnectionKeys getConnectionKeysAssigned(UM_Object parent, UM_ValueFilter filter) throws UM_Exception {
		m_Logger.trace();

		Connection con = null;
		try {
			con = getConnectionUM();
			UM_ConnectionKeys connectionKeys = getConnectionKeysAssignedWithCon(con, parent, filter);
			con.commit();

			return connectionKeys;
		}
		catch (Exception e) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
	}

	public UM_ConnectionKeys getConnectionKeys(UM_Object parent, UM_ValueFilter filter) throws UM_Exception {
		m_Logger.trace();

		Connection con = null;
		try {
			con = getConnectionUM();
			UM_ConnectionKeys connectionKeys = getConnectionKeysWithCon(con, parent, filter);
			con.commit();

			return connectionKeys;
		}
		catch (Exception e) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
	}

	public UM_Databases getDatabases(UM_Object parent, UM_ValueFilter filter) throws UM_Exception {
		m_Logger.trace();
		Connection con = null;
		try {
			con = getConnectionUM();
			UM_Databases databases = new UM_Databases(this, parent, filter);

			ResultSet rs = getFirstChild(con, parent.m_Id, UM_ObjectType.TYPE_ID_UM_DATABASE_MAXDB, filter);

			for (UM_DatabaseMaxDB newDatabase = (UM_DatabaseMaxDB)getNextChild(con, rs); newDatabase != null; newDatabase = (UM_DatabaseMaxDB)getNextChild(con, rs)) {
				databases.addToList(newDatabase);
			}

			con.commit();

			return databases;
		}
		catch (Exception e) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
	}

	public UM_Databases getDatabasesAllTypes(UM_Object parent, UM_ValueFilter filter) throws UM_Exception {
		m_Logger.trace();

		Connection con = null;
		try {
			con = getConnectionUM();
			UM_Databases databases = new UM_Databases(this, parent, filter);

			// This query is not limited to one database type, so rows are cast only to the shared
			// base class.
			ResultSet rs = getDatabasesAllTypes(con, parent.m_Id, filter);

			for (UM_DatabaseCommon newDatabase = (UM_DatabaseCommon)getNextChild(con, rs); newDatabase != null; newDatabase = (UM_DatabaseCommon)getNextChild(con, rs)) {
				databases.addToList(newDatabase);
			}

			con.commit();

			return databases;
		}
		catch (Exception e) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
	}

	public UM_Databases getDatabasesMinDB(UM_Object parent, UM_ValueFilter filter) throws UM_Exception {
		m_Logger.trace();
		Connection con = null;
		try {
			con = getConnectionUM();
			UM_Databases databases = new UM_Databases(this, parent, filter);

			// Same as getDatabases, but it selects the MinDB type id and casts to that class.
			ResultSet rs = getFirstChild(con, parent.m_Id, UM_ObjectType.TYPE_ID_UM_DATABASE_MINDB, filter);

			for (UM_DatabaseMinDB newDatabase = (UM_DatabaseMinDB)getNextChild(con, rs); newDatabase != null; newDatabase = (UM_DatabaseMinDB)getNextChild(con, rs)) {
				databases.addToList(newDatabase);
			}

			con.commit();

			return databases;
		}
		catch (Exception e) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
	}

	public UM_Servers getServers(UM_Object parent, UM_ValueFilter filter) throws UM_Exception {
		m_Logger.trace();

		Connection con = null;
		try {
			con = getConnectionUM();

			UM_Servers servers = new UM_Servers(this, parent, filter);

			ResultSet rs = getFirstChild(con, parent.m_Id, UM_ObjectType.TYPE_ID_UM_SERVER, filter);

			for (UM_Server newServer = (UM_Server)getNextChild(con, rs); newServer != null; newServer = (UM_Server)getNextChild(con, rs)) {
				servers.addToList(newServer);
			}

			con.commit();

			return servers;
		}
		catch (Exception e) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
	}
	/**
	 * Tells whether a connection key's name matches the filter. A null filter always matches.
	 * Otherwise the database evaluates the LIKE, so wildcards and escapes follow the same SQL
	 * rules as the filtered queries.
	 */
	private boolean equalsConnectionKeyFilter(Connection con, UM_ConnectionKey connectionKey, UM_ValueFilter filter, UM_GUID parentId, boolean replace, String replaceName) throws SQLException, UM_Exception {
		if (filter != null) {
			UM_Object parentObject = getObjectById(con, parentId);

			// The key's name is swapped for the database name only when the caller asks for it and
			// the parent really is a database. Under any other parent the name passed in is
			// compared unchanged.
			if (replace && (parentObject instanceof UM_DatabaseCommon)) {
				replaceName = replaceConnectionKeyWithDatabaseName(con, connectionKey, replaceName);
			}

			// String.valueOf turns a null name into the text "null", so a null name is compared as
			// that word rather than failing.
			String nameValue = String.valueOf(replaceName);
			String filterValue = String.valueOf(filter.toString());

			String stmt = "";

			if (filter.isCaseSensitive()) {
				stmt = "SELECT 1 FROM DUAL WHERE ? LIKE ?";
			}
			else {
				// Without case sensitivity both sides are upper-cased, so a filter of "abc%" also
				// matches "ABCD".
				stmt = "SELECT 1 FROM DUAL WHERE UPPER(?) LIKE UPPER(?)";
			}

			PreparedStatement likeCheck = con.prepareStatement(stmt);
			try {
				likeCheck.setString(1, nameValue);
				likeCheck.setString(2, filterValue);
				ResultSet rsLikeCheck = likeCheck.executeQuery();
				// Any returned row means a match. An empty result falls through to false.
				if (rsLikeCheck != null && rsLikeCheck.next()) {
					return true;
				}
			} finally {
				likeCheck.close();
			}
		}
		else {
			return true;
		}

		return false;
	}

	/**
	 * Each public method takes a connection from getConnectionUM, commits after success and hands the
	 * connection back in finally. Private methods taking a Connection work on the caller's connection
	 * and neither commit nor hand it back.
	 */
 // User connection to Storage_Data
 
 //***********************************************************************
 // private:        getConnectionKeysWithCon()
 // PARAMETER:      Parent      a parent UM_Object, that has been retreived from the store
 // PARAMETER:      Filter      filter
 // OUTPUT:         a UM_ConnectionKeys object containing all objects that have the Parent passed
 //                 as parameter or one of its ancestors and that match the filter
 // NOTE:           no exception will be thrown, if no objects were found
 private UM_ConnectionKeys getConnectionKeysWithCon(Connection con, UM_Object Parent, UM_ValueFilter Filter) throws UM_Exception
   {
    m_Logger.trace();
    int ConKeyType = 0;
    m_Logger.debug("Filter         : " + ((Filter != null)?Filter.toString():"null"));

    try {
		  UM_ConnectionKeys newConnectionKeys = new UM_ConnectionKeys(this, Parent, Filter);
		  // The table is dropped and rebuilt by CREATE ... AS SELECT on every call. Its columns
		  // therefore take their types from um_objects, and no rows from an earlier call remain.
		  PreparedStatement pstmt = con.prepareStatement("drop table TEMP.ConnectionKeys");  

		  try {
			  pstmt.execute();
		  } catch ( SQLException ex ) {
			  // Only error -4004 from the drop is ignored; every other SQL error is rethrown and
			  // ends in ExceptionHandler with code 37. getConnectionKeysNotAssignedWithCon answers
			  // the same code by creating the table, so here the drop may meet a table that is
			  // absent and still go on.
			  if ( ex.getErrorCode() != -4004 )  
				  throw ex;
		  }

		  if (ConKeyType != 0) {
			  m_Logger.debug("Search login with login type");
			  // Joins each key to its children and keeps only keys that have a child whose val
			  // equals ConKeyType. Only parameter 3 is bound in this branch.
			  pstmt = con.prepareStatement ("create table TEMP.ConnectionKeys as select T1.pid ParentId, T1.id, T1.val, T1.is_link, ConnectionKeysSeq.nextval MYID from   um_objects T1, um_Objects T2 where    T1.pid = ? and   T1.type_id = ? and   T1.id = T2.pid and   T2.val = ?");
			  pstmt.setInt(3, ConKeyType);
			  
		  } else {
			  m_Logger.debug("Search login *");
			  // Parent's own connection keys go in first, with is_link as stored, so they take
			  // precedence over any inherited key with the same value.
			  pstmt = con.prepareStatement("create table TEMP.ConnectionKeys as select pid ParentId, id, val, is_link, ConnectionKeysSeq.nextval MYID from   um_objects where    pid = ? and   type_id = ?");  

		  }
	    
		  // Bound after the if/else because both statements take Parent's id as parameter 1 and
		  // the key type as parameter 2.
		  pstmt.setBytes(1, Parent.m_Id.getBytes());
		  pstmt.setBytes(2, UM_ObjectType.TYPE_ID_UM_CONNECTION_KEY.getBytes());
		  pstmt.execute();
	    

		  // find ConKeys from the parent workgroups and groups
		  UM_GUID workgroupId = new UM_GUID();
		  // Reads Parent's own pid, the first level to inherit keys from.
		  pstmt = con.prepareStatement("select pid from um_objects where   id = ? and   id != x'000000000000000000000000000000000000000000000000'");
		  pstmt.setBytes(1, Parent.m_Id.getBytes()); 
	      ResultSet rs = pstmt.executeQuery();
	      
	      // Walks up one level per pass. workgroupId takes the current pid, that object's keys are
	      // copied, then rs is replaced by the lookup of workgroupId's own pid. The walk ends only
	      // when that lookup returns no row, so the pid chain must end for the loop to stop.
	      while ((rs != null) && (rs.next())) {

	    	  // workgroupId is one object overwritten on each pass, so the lookup below must bind
	    	  // it only after this setBytes.
	    	  workgroupId.setBytes(rs.getBytes (1));
	    	  pstmt.close();
			  
	    	  if (ConKeyType != 0) {
	    		  m_Logger.debug("Search login with login type");
	    		  pstmt = con.prepareStatement("insert TEMP.ConnectionKeys (parentId, id, val, is_link, myid) select T1.pid ParentId, T1.id, T1.val, true, ConnectionKeysSeq.nextval from   um_objects T1, um_objects T2 where    T1.pid = ? and   T1.type_id = ? and   T1.val not in (select val from TEMP.ConnectionKeys) and   T1.id = T2.pid and   T2.val = ?");
	    		  pstmt.setInt(3, ConKeyType);

	    	  } else {
	    		  m_Logger.debug("Search login *");
	    		  // Rows from an ancestor are stored with is_link true. A value already in the
	    		  // temporary table is skipped, so the nearest holder of a value wins: a key "A"
	    		  // on Parent hides an "A" on its group, which hides one further up. The last test
	    		  // also drops values that Parent itself holds.
	    		  pstmt = con.prepareStatement("insert TEMP.ConnectionKeys (parentId, id, val, is_link, myid) select pid ParentId, id, val, true, ConnectionKeysSeq.nextval from   um_objects where    pid = ? and   type_id = ? and   val not in (select val from TEMP.ConnectionKeys) and val not in (select val from um_objects where pid = ? and type_id = ?)");
	    		  pstmt.setBytes(3, Parent.m_Id.getBytes());
	  		      pstmt.setBytes(4, UM_ObjectType.TYPE_ID_UM_CONNECTION_KEY.getBytes()); 
	    	  }

    		  pstmt.setBytes(1, workgroupId.getBytes ());
    		  pstmt.setBytes(2, UM_ObjectType.TYPE_ID_UM_CONNECTION_KEY.getBytes());
    		  
    		  pstmt.execute ();  
    		  pstmt.close();
	    	  
		      pstmt = con.prepareStatement("select pid from um_objects where   id = ? and   id != x'000000000000000000000000000000000000000000000000'");
		      pstmt.setBytes(1, workgroupId.getBytes ()); 
		      
		      rs = pstmt.executeQuery();
	      }

	      // build newConnectionKeys from temporory table
	      pstmt = con.prepareStatement("select parentId, id, val, is_link from TEMP.ConnectionKeys order by val asc, myid desc");

	      UM_GUID ConnectionKeyId;
	      UM_ConnectionKey newConnectionKey = null;
	      boolean replaceWithDatabaseName;
	      rs = pstmt.executeQuery();
	      
	      while ((rs != null) && (rs.next())) {
	       
	     	  ConnectionKeyId = new UM_GUID(rs.getBytes(2));
	     	  // One extra query per row, to read the flag passed to the key's constructor.
	     	  replaceWithDatabaseName = getReplaceWithDatabaseName(con, ConnectionKeyId);
	     	  
		      // The key's first GUID is the row's parentId, the object that actually holds the key
		      // (Parent or an ancestor). Parent stays the owner of the list.
		      newConnectionKey = new UM_ConnectionKey (this, new UM_GUID(rs.getBytes(1)), Parent, replaceWithDatabaseName);
		      newConnectionKey.m_Id      = ConnectionKeyId;
		      newConnectionKey.m_TypeId.setBytes (UM_ObjectType.TYPE_ID_UM_CONNECTION_KEY.getBytes());
		      newConnectionKey.m_Value   = new UM_Value (rs.getString(3));
		      newConnectionKey.m_IsLink  = rs.getBoolean(4);
	      
		      // The filter is applied here, row by row, not in SQL. Rows it rejects stay in the
		      // temporary table but are left out of the result. Filter is passed on as given,
		      // including null.
		      if ( equalsConnectionKeyFilter(con, newConnectionKey, Filter, new UM_GUID(rs.getBytes(1)), replaceWithDatabaseName, rs.getString(3)) )
		          newConnectionKeys.addToList( newConnectionKey );
	      } // while

    return (newConnectionKeys);
    } catch (Exception Ex) {
      // Every failure, SQL or not, leaves this method as the result of ExceptionHandler with code
      // 37.
      throw ExceptionHandler(UM_Exception.ERR_UM_GET_CONNECTION_KEYS, Ex);
    }

   } // getConnectionKeysWithCon

 //***********************************************************************
 // private:        getConnectionKeysNotAssignedWithCon()
 // PARAMETER:      Parent      a parent UM_Object, that has been retreived from the store
 // OUTPUT:         a UM_ConnectionKeys object containing the connection keys of the ancestors
 //                 of the Parent passed as parameter that the Parent itself does not have
 // NOTE:           no exception will be thrown, if no objects were found
 private UM_ConnectionKeys getConnectionKeysNotAssignedWithCon(Connection con, UM_Object Parent) throws UM_Exception
	   {
	    m_Logger.trace();

	    try {
	      UM_ConnectionKeys newConnectionKeys = new UM_ConnectionKeys(this, Parent, null);	      

	      // empty the temporary table, or create it if it does not exist yet
		  PreparedStatement pstmt = null;

		  try {
			  // Unlike getConnectionKeysWithCon, the table is kept and only emptied. It is created
			  // with explicit columns only when the delete fails with -4004; any other error is
			  // rethrown.
			  pstmt = con.prepareStatement("delete TEMP.ConnectionKeys");
			  pstmt.execute();
		  } catch ( SQLException ex ) {
			  if ( ex.getErrorCode() == -4004 ) {
				  pstmt = con.prepareStatement("create table TEMP.ConnectionKeys (parentId char(24) byte, id char(24) byte, val char(512), is_link boolean, myid int)"); 
				  pstmt.execute();
			  } else  
				  throw ex;
		  }
	      

		  // find ConKeys from the parent workgroups and groups
		  UM_GUID workgroupId = new UM_GUID();
		  // Parent's own keys are not copied, so the table ends up holding only inherited keys.
		  // The last test of the insert below keeps out values that Parent already has.
		  pstmt = con.prepareStatement("select pid from um_objects where   id = ? and   id != x'000000000000000000000000000000000000000000000000'");
		  pstmt.setBytes(1, Parent.m_Id.getBytes()); 
	      ResultSet rs = pstmt.executeQuery();
	      
	      while ((rs != null) && (rs.next())) {

	    	  workgroupId.setBytes(rs.getBytes (1));
	    	  m_Logger.debug("Search login *");
	    	  // Later inserts skip values already present, so for each value the nearest ancestor
	    	  // wins.
	    	  pstmt = con.prepareStatement("insert TEMP.ConnectionKeys (parentId, id, val, is_link, myid) select pid ParentId, id, val, true, ConnectionKeysSeq.nextval from   um_objects where    pid = ? and   type_id = ? and   val not in (select val from TEMP.ConnectionKeys) and val not in (select val from um_objects where pid = ? and type_id = ?)");

    		  pstmt.setBytes(1, workgroupId.getBytes ());
    		  pstmt.setBytes(2, UM_ObjectType.TYPE_ID_UM_CONNECTION_KEY.getBytes());
    		  pstmt.setBytes(3, Parent.m_Id.getBytes());
  		      pstmt.setBytes(4, UM_ObjectType.TYPE_ID_UM_CONNECTION_KEY.getBytes()); 

    		  pstmt.execute ();  
	    	  
		      pstmt = con.prepareStatement("select pid from um_objects where   id = ? and   id != x'000000000000000000000000000000000000000000000000'");
		      pstmt.setBytes(1, workgroupId.getBytes ()); 
		      
		      rs = pstmt.executeQuery();
	      }

	      // build newConnectionKeys from temporory table
	      pstmt = con.prepareStatement("select parentId, id, val, is_link from TEMP.ConnectionKeys order by val asc, myid desc");
	      UM_GUID ConnectionKeyId;
	      UM_ConnectionKey newConnectionKey = null;
	      boolean replaceWithDatabaseName;
	      rs = pstmt.executeQuery();
	      
	      while ((rs != null) && (rs.next())) {

	     	ConnectionKeyId = new UM_GUID(rs.getBytes(2));
	     	replaceWithDatabaseName = getReplaceWithDatabaseName(con, ConnectionKeyId);
	     	  
		     newConnectionKey = new UM_ConnectionKey (this, new UM_GUID(rs.getBytes(1)), Parent, replaceWithDatabaseName);
		     newConnectionKey.m_Id      = ConnectionKeyId;
		     newConnectionKey.m_TypeId.setBytes (UM_ObjectType.TYPE_ID_UM_CONNECTION_KEY.getBytes());
		     newConnectionKey.m_Value   = new UM_Value (rs.getString(3));
		     newConnectionKey.m_IsLink  = rs.getBoolean(4);
	      	     
	         // No filter here: every inherited key is added.
	         newConnectionKeys.addToList( newConnectionKey );
	      }

	    return (newConnectionKeys);
	    } catch (Exception Ex) {
	      throw ExceptionHandler(UM_Exception.ERR_UM_GET_CONNECTION_KEYS, Ex);
	    }

	   } // getConnectionKeysNotAssignedWithCon


  //***********************************************************************
  // public:         refreshLandscapes()
  // PARAMETER:      UM_Landscapes containing a Filter
  // refreshes the list of landscapes belonging to the Parent of the list
  // OUTPUT:         a filled list of  UM_Landscape
  public void refreshLandscapes(UM_Landscapes newLandscapes) throws UM_Exception
    {
     m_Logger.trace();

     Connection con=null;
     try {
    	 // If getConnectionUM throws, the finally block calls putConnectionUM with con still null.
    	 con = getConnectionUM();
      // Init. the landscape list
      newLandscapes.clearList();
      // Query the Landscapes and add them to the landscape list
      ResultSet rs = getFirstChild(con, newLandscapes.getParent().m_Id, UM_ObjectType.TYPE_ID_UM_LANDSCAPE, newLandscapes.getFilter());
      // The list was cleared before the query, so on failure it is empty or holds the children
      // read so far. The loop stops at the first null from getNextChild. Each child is cast to
      // UM_Landscape, so a child of another class fails with ClassCastException, which is wrapped
      // by ExceptionHandler.
      UM_Landscape newObject = (UM_Landscape)getNextChild(con,rs);
      while (newObject != null) {
        newLandscapes.addToList(newObject);
        newObject = (UM_Landscape)getNextChild(con,rs);
      }
      // The commit ends the read transaction before the connection is handed back.
      con.commit();
     } catch (Exception Ex) {
      throw ExceptionHandler(Ex);
    } finally {
    	putConnectionUM(con);
    }
  } // refreshLandscapes


  //***********************************************************************
  // public:         refreshServers()
  // PARAMETER:      UM_Servers containing a Filter
  // refreshes the list of servers belonging to the Parent of the list
  // OUTPUT:         a filled list of  UM_Server
  public void refreshServers(UM_Servers newServers) throws UM_Exception
    {
     m_Logger.trace();
     Connection con=null;
     try {
    	 con = getConnectionUM();
      // Init. the server list
      newServers.clearList();
      // Query the Servers and add them to the server list
      ResultSet rs = getFirstChild(con, newServers.getParent().m_Id, UM_ObjectType.TYPE_ID_UM_SERVER, newServers.getFilter());
      // Same pattern as refreshLandscapes: each child is cast to UM_Server.
      UM_Server newObject = (UM_Server)getNextChild(con,rs);
      while (newObject != null) {
        newServers.addToList(newObject);
        newObject = (UM_Server)getNextChild(con,rs);
      }
      con.commit();
     } catch (Exception Ex) {
      throw ExceptionHandler(Ex);
    } finally {
    	putConnectionUM(con);
    }
  } // refreshServers


  //***********************************************************************
  // public:         refreshConnectionKeys()
  // PARAMETER:      UM_ConnectionKeys containing a Filter
  // refreshes the list of Connection Keys belonging to the Parent of the list
  // OUTPUT:         a filled list of UM_ConnectionKey
  public void refreshConnectionKeys(UM_ConnectionKeys            newConnectionKeys) throws UM_Exception
     {
      m_Logger.trace();
      Connection con=null;
      try {
    	  con = getConnectionUM();
    	  // Init. the Connection Key list
        newConnectionKeys.clearList();
        // Query the Connection keys and add them to the Connection Key list
        ResultSet rs = getFirstChild(con, newConnectionKeys.getParent().m_Id, UM_ObjectType.TYPE_ID_UM_CONNECTION_KEY, newConnectionKeys.getFilter());
        // Same pattern as refreshLandscapes: each child is cast to UM_ConnectionKey.
        UM_ConnectionKey newObject = (UM_ConnectionKey)getNextChild(con,rs);
        while (newObject != null) {
        	newConnectionKeys.addToList(newObject);
          newObject = (UM_ConnectionKey)getNextChild(con,rs);
        }
        con.commit();
      } catch (Exception Ex) {
       throw ExceptionHandler(Ex);
      } finally {
      	putConnectionUM(con);
      }   
    } // refreshConnectionKeys


  //***********************************************************************
  // public:         refreshDatabases()
  // PARAMETER:      UM_Databases containing a Filter
  // refreshes the list of Databases belonging to the Parent of the list
  // OUTPUT:         a filled list of UM_DatabaseCommon
  public void refreshDatabases(UM_Databases newDatabases) throws UM_Exception
    {
     m_Logger.trace();
     Connection con=null;
     try {
    	 con = getConnectionUM();
      // Init. the Database list
      newDatabases.clearList();
      // Query the Databases and add them to the Database list
      ResultSet rs = getFirstChild(con, newDatabases.getParent().m_Id, UM_ObjectType.TYPE_ID_UM_DATABASE_MAXDB, newDatabases.getFilter());
      // Only children of type TYPE_ID_UM_DATABASE_MAXDB are read, each handled as
      // UM_DatabaseCommon.
      UM_DatabaseCommon newObject = (UM_DatabaseCommon)getNextChild(con,rs);
      while (newObject != null) {
        newDatabases.addToList(newObject);
        newObject = (UM_DatabaseCommon)getNextChild(con,rs);
      }      
      con.commit();
     } catch (Exception Ex) {
      throw ExceptionHandler(Ex);
    } finally {
    	putConnectionUM(con);
     }   
  } // refreshDatabases


  //***********************************************************************
  // public:         setRepository()
  // PARAMETER:      Parent      a UM_Object
  // OUTPUT:         UM_Repository, if it could be created
  public UM_Repository setRepository(UM_Object Parent) throws UM_Exception {
    m_Logger.trace();
    Connection con=null;
    UM_Repository newRepository;
    UM_GUID newRepositoryId;

    try {
    	con = getConnectionUM();
      // Get a valid internal ID and insert new object
      newRepositoryId   = setProperty(con, Parent.m_Id, UM_ObjectType.TYPE_ID_UM_REPOSITORY, new UM_Value("Repository"));
      // The object is built in memory from the id that setProperty returned, with the same value
      // "Repository" that was stored and m_User as owner. The commit comes only after both steps
      // succeed.
      newRepository     = new UM_Repository (this, this.m_User.m_Id, Parent.m_Id, newRepositoryId, new UM_Value("Repository"), UM_RepositoryType.REPOSITORY(), false);
     con.commit();    
    } catch (Exception Ex) {
     throw ExceptionHandler(Ex);
   } finally {
   	putConnectionUM(con);
   } 
    // Reached only without an exception, so newRepository is always assigned here.
    return (newRepository);
  } // setRepository


  //***********************************************************************
  // public:         setRepositoryMy()
  // PARAMETER:      Parent      a UM_Object
  // OUTPUT:         the inserted UM_RepositoryMy
  public UM_RepositoryMy setRepositoryMy(UM_Object Parent) throws UM_Exception {
     m_Logger.trace();

    Connection con=null;
    UM_RepositoryMy newRepositoryMy;
    UM_GUID newRepositoryMyId;

    try {
    	con = getConnectionUM();
      // Get a valid internal ID and insert new object
      newRepositoryMyId     = setProperty(con, Parent.m_Id, UM_ObjectType.TYPE_ID_UM_REPOSITORY_MY, new UM_Value("My repository"));
      // Built from the returned id; the value "My repository" stored above is not passed to the
      // constructor.
      newRepositoryMy       = new UM_RepositoryMy (this, this.m_User.m_Id, Parent.m_Id, newRepositoryMyId);
     con.commit();
    } catch (Exception Ex) {
     throw ExceptionHandler(Ex);
   } finally {
   	putConnectionUM(con);
   } 
    return (newRepositoryMy);
  }
  
  //***********************************************************************
  // public:         getRepository()
  // PARAMETER:      Parent      a UM_Object
  // OUTPUT:         the UM_Repository of the Parent, or null
  public UM_Repository getRepository(UM_Object Parent) throws UM_Exception {
    m_Logger.trace();
    Connection con=null;
    UM_Object  newObject;
    
    try {
    	con = getConnectionUM();
    	
      ResultSet rs = getFirstChild(con, Parent.m_Id, UM_ObjectType.TYPE_ID_UM_REPOSITORY, null);
      // Only the first child of the repository type is taken; any further ones are ignored.
      newObject = getNextChild(con, rs);
      con.commit();    
   } catch (Exception Ex) {
     throw ExceptionHandler(Ex);
   } finally {
   	putConnectionUM(con);
   }
   
   // null when Parent has no repository child.
   if (newObject == null) return null; 
      return (UM_Repository)newObject;

  } // getRepository

  //***********************************************************************
  // public:         getRepositoryMy()
  // PARAMETER:      Parent      a UM_Object
  // OUTPUT:         the UM_RepositoryMy of the Parent, or null
  public UM_RepositoryMy getRepositoryMy(UM_Object Parent) throws UM_Exception {
    m_Logger.trace();
    Connection con=null;
    UM_Object  newObject;
    
    try {
    	con = getConnectionUM();
    	
      newObject = getRepositoryMy(con, Parent);
      con.commit();    
   } catch (Exception Ex) {
     throw ExceptionHandler(Ex);
   } finally {
   	putConnectionUM(con);
   } 
   if (newObject == null) return null; 
      return (UM_RepositoryMy)newObject;
  } // getRepositoryMy

  
  //***********************************************************************
  // private:         getRepositoryMy()
  // PARAMETER:      Parent      a UM_Object
  // DESCRIPTION: select from UM_OBJECTS where pid = ? and type_id = ?
  //***********************************************************************  
  private UM_RepositoryMy getRepositoryMy(Connection con, UM_Object Parent) throws UM_Exception {
     m_Logger.trace();
	  
      // Uses the caller's connection and does not commit; the public getRepositoryMy does that.
      ResultSet rs = getFirstChild(con, Parent.m_Id, UM_ObjectType.TYPE_ID_UM_REPOSITORY_MY, null);
      UM_Object newObject = getNextChild(con, rs);
      if (newObject != null) return (UM_RepositoryMy)newObject;
      return null;
  }
  
  
 //***********************************************************************
 // public:         getRepositoryLocations()
 // PARAMETER:      Parent      a UM_Object, that has been retreived from the store
 // PARAMETER:      Filter      filter
 // OUTPUT:         a UM_RepositoryLocations object containing all objects that have the Parent passed
 //                 as parameter and that have as child with something as given with filter
 // NOTE:           no exception will be thrown, if no objects were found
 public UM_RepositoryLocations getRepositoryLocations( UM_Object Parent
                                                     , UM_ValueFilter   Filter) throws UM_Exception
   {
    m_Logger.trace();

	   Connection con=null;
	    
    try {
    	con = getConnectionUM();
      // Init. return value
      UM_RepositoryLocations newRepositoryLocations = new UM_RepositoryLocations(this, Parent, Filter);      
      
      // DB locations are listed before HTTP ones, in one list and under one commit.
      getRepositoryLocationsDB(con, newRepositoryLocations, Parent, Filter);
      getRepositoryLocationsHTTP(con, newRepositoryLocations, Parent, Filter);
      
      con.commit();    
     // Pass back the repository location list
     return (newRepositoryLocations);
   } catch (Exception Ex) {
     throw ExceptionHandler(Ex);
   } finally {
   	putConnectionUM(con);
   } 
   } // getRepositoryLocations


//***********************************************************************
//public:         getRepositoryLocationsDB()
//PARAMETER:      Parent      a UM_Object, that has been retreived from the store
//PARAMETER:      Filter      filter
//OUTPUT:         a UM_RepositoryLocations object containing all objects that have the Parent passed
//                as parameter and that have as child with something as given with filter
//NOTE:           no exception will be thrown, if no objects were found
public UM_RepositoryLocations getRepositoryLocationsDB( UM_Object Parent
                                                    , UM_ValueFilter   Filter) throws UM_Exception
  {
   m_Logger.trace();

   Connection con=null;
    
   try {
	   con = getConnectionUM();
     // Init. return value
     UM_RepositoryLocations newRepositoryLocations = new UM_RepositoryLocations(this, Parent, Filter);
     
     getRepositoryLocationsDB(con, newRepositoryLocations, Parent, Filter);
     
     con.commit();    
    // Pass back the repository location list
    return (newRepositoryLocations);
  } catch (Exception Ex) {
    throw ExceptionHandler(Ex);
  } finally {
  	putConnectionUM(con);
  } 
  } // getRepositoryLocationsDB

 
  //***********************************************************************
  //public:         getRepositoryLocationsHTTP()
  //PARAMETER:      Parent      a UM_Object, that has been retreived from the store
  //PARAMETER:      Filter      filter
  //OUTPUT:         a UM_RepositoryLocations object containing all objects that have the Parent passed
  //                as parameter and that have as child with something as given with filter
  //NOTE:           no exception will be thrown, if no objects were found
  public UM_RepositoryLocations getRepositoryLocationsHTTP( UM_Object Parent
                                                         , UM_ValueFilter   Filter) throws UM_Exception
    {
     m_Logger.trace();

     Connection con=null;
	    
	    try {
	    	con = getConnectionUM();
	      // Init. return value
	      UM_RepositoryLocations newRepositoryLocations = new UM_RepositoryLocations(this, Parent, Filter);
	      
	      getRepositoryLocationsHTTP(con, newRepositoryLocations, Parent, Filter);
	      
	      con.commit();    
	     // Pass back the repository location list
	     return (newRepositoryLocations);
	   } catch (Exception Ex) {
	     throw ExceptionHandler(Ex);
	  } finally {
	  	putConnectionUM(con);
	  } 
    } // getRepositoryLocationsHTTP

  private void getRepositoryLocationsDB( Connection con
                                      , UM_RepositoryLocations newRepositoryLocations
                                      , UM_Object Parent
                                      , UM_ValueFilter   Filter) throws UM_Exception 
  {
	  m_Logger.trace();
	  
      ResultSet rs = getFirstChild(con, Parent.m_Id, UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_DB, Filter);
      // Adds to the caller's list without clearing it first.
      UM_RepositoryLocationDB newObject = (UM_RepositoryLocationDB)getNextChild(con,rs);
      while (newObject != null) {
        newRepositoryLocations.addToList(newObject);
        newObject = (UM_RepositoryLocationDB)getNextChild(con,rs);
      }      

  }

  private void getRepositoryLocationsHTTP( Connection con
          , UM_RepositoryLocations newRepositoryLocations
          , UM_Object Parent
          , UM_ValueFilter   Filter) throws UM_Exception 
  {
	  m_Logger.trace();
	  
      ResultSet rs = getFirstChild(con, Parent.m_Id, UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_HTTP, Filter);
      UM_RepositoryLocationHTTP newObject = (UM_RepositoryLocationHTTP)getNextChild(con,rs);
      while (newObject != null) {
        newRepositoryLocations.addToList(newObject);
        newObject = (UM_RepositoryLocationHTTP)getNextChild(con,rs);
      }      

  }

  // repository locations from own repository
    //***********************************************************************
    // public:         getRepositoryLocationsOwn()
    // PARAMETER:      UM_Object
    // PARAMETER:      UM_ValueFilter
    // NOTE:           no exception will be thrown, if no objects were found
    public UM_RepositoryLocations getRepositoryLocationsOwn(UM_Object Parent,UM_ValueFilter   Filter) throws UM_Exception
    {
      m_Logger.trace();   
      
      Connection con=null;
      
      try {
  	  con = getConnectionUM();
      UM_RepositoryLocations newRepositoryLocations = new UM_RepositoryLocations(this, Parent, Filter);
      
      ResultSet rs = getFirstChild(con, Parent.m_Id, UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_OWN, Filter);
      // Own locations are all read as UM_RepositoryLocationDB.
      UM_RepositoryLocationDB newObject = (UM_RepositoryLocationDB)getNextChild(con,rs);
      while (newObject != null) {
        newRepositoryLocations.addToList(newObject);
        newObject = (UM_RepositoryLocationDB)getNextChild(con,rs);
      }            
      con.commit();  
     return (newRepositoryLocations);
    } catch (Exception Ex) {
     throw ExceptionHandler(Ex);
  } finally {
  	putConnectionUM(con);
  } 
    } 
  
  // repository locations from shared repository
  //***********************************************************************
  // public:         getRepositoryLocationsShared()
  // PARAMETER:      UM_Object
  // PARAMETER:      UM_ValueFilter
  // NOTE:           no exception will be thrown, if no objects were found
  public UM_RepositoryLocations getRepositoryLocationsShared(UM_Object Parent, UM_ValueFilter   Filter) throws UM_Exception
  {
    m_Logger.trace();
    
    Connection con=null;
    
    try {
  	  con = getConnectionUM();
    UM_RepositoryLocations newRepositoryLocations = new UM_RepositoryLocations(this, Parent, Filter);
    
    // Shared DB locations come first, then HTTP ones, in one list and under one commit.
    getRepositoryLocationsSharedDB(con, newRepositoryLocations, Parent, Filter);
    getRepositoryLocationsSharedHTTP(con, newRepositoryLocations, Parent, Filter);
    con.commit();    
   return (newRepositoryLocations);
  } catch (Exception Ex) {
   throw ExceptionHandler(Ex);
} finally {
	putConnectionUM(con);
} 
  }

  //***********************************************************************
  // public:         getRepositoryLocationsSharedDB()
  // PARAMETER:      UM_Object
  // PARAMETER:      UM_ValueFilter
  // NOTE:           no exception will be thrown, if no objects were found
  public UM_RepositoryLocations getRepositoryLocationsSharedDB(UM_Object Parent, UM_ValueFilter   Filter) throws UM_Exception
  {
    m_Logger.trace();    
    
    Connection con=null;
    
    try {
  	  con = getConnectionUM();
    UM_RepositoryLocations newRepositoryLocations = new UM_RepositoryLocations(this, Parent, Filter);
    
    getRepositoryLocationsSharedDB(con, newRepositoryLocations, Parent, Filter);
    
    con.commit();    
    
   return (newRepositoryLocations);
  } catch (Exception Ex) {
   throw ExceptionHandler(Ex);
} finally {
	putConnectionUM(con);
} 
  }
  
  //***********************************************************************
  // public:         getRepositoryLocationsSharedHTTP()
  // PARAMETER:      UM_Object
  // PARAMETER:      UM_ValueFilter
  // NOTE:           no exception will be thrown, if no objects were found
  public UM_RepositoryLocations getRepositoryLocationsSharedHTTP(UM_Object Parent, UM_ValueFilter   Filter) throws UM_Exception
  {
    m_Logger.trace();
    
    Connection con=null;
    
    try {
  	  con = getConnectionUM();
    UM_RepositoryLocations newRepositoryLocations = new UM_RepositoryLocations(this, Parent, Filter);
    
    getRepositoryLocationsSharedHTTP(con, newRepositoryLocations, Parent, Filter);
    
    con.commit();    
   return (newRepositoryLocations);
  } catch (Exception Ex) {
   throw ExceptionHandler(Ex);
} finally {
	putConnectionUM(con);
} 
  }
  
  private void getRepositoryLocationsSharedDB(Connection con, UM_RepositoryLocations newRepositoryLocations, UM_Object Parent, UM_ValueFilter   Filter) throws UM_Exception 
  {
    m_Logger.trace();
    
    ResultSet rs = getFirstChild(con, Parent.m_Id, UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_SHARED_DB, Filter);
    // Adds to the caller's list without clearing it first.
    UM_RepositoryLocationDB newObject = (UM_RepositoryLocationDB)getNextChild(con,rs);
    while (newObject != null) {
      newRepositoryLocations.addToList(newObject);
      newObject = (UM_RepositoryLocationDB)getNextChild(con,rs);
    }
  }
  
  private void getRepositoryLocationsSharedHTTP(Connection con, UM_RepositoryLocations newRepositoryLocations, UM_Object Parent, UM_ValueFilter   Filter) throws UM_Exception 
  {
    m_Logger.trace();
    
    ResultSet rs = getFirstChild(con, Parent.m_Id, UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_SHARED_HTTP, Filter);
    UM_RepositoryLocationHTTP newObject = (UM_RepositoryLocationHTTP)getNextChild(con,rs);
    while (newObject != null) {
      newRepositoryLocations.addToList(newObject);
      newObject = (UM_RepositoryLocationHTTP)getNextChild(con,rs);
    }
  }
  
  
  // deleteRepositoryLocations from own repository
  //***********************************************************************
  // public:         deleteRepositoryLocationsOwn()
  // PARAMETER:      UM_Object
  // OUTPUT:         number of RepositoryLocations, that have been deleted
  public int deleteRepositoryLocationsOwn(UM_Object Parent) throws UM_Exception
  {
    m_Logger.trace();
    
    // Deletes only children of type TYPE_ID_UM_REPOSITORY_LOCATION_OWN under Parent.
    return deleteRepositoryLocations( Parent, UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_OWN, null);   
  } 

  

	/**
	 * Storage access where each public method without a Connection parameter takes its own connection
	 * from getConnectionUM and commits only after all its steps succeed. Any exception is rethrown
	 * through ExceptionHandler, and the connection is handed back in finally. Methods that take a
	 * Connection neither commit nor release it; the caller owns both.
	 */
    /**
     * The id of this user becomes the owner id of every object created here.
     */

    /**
     * The two deletes run as separate transactions. If the HTTP delete fails, the DB deletions
     * already committed stay, and no count is returned.
     */
    public int deleteRepositoryLocationsShared(UM_Object parent) throws UM_Exception
    {
        m_Logger.trace();
        int delCount = deleteRepositoryLocations(parent, UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_SHARED_DB, null);
        delCount += deleteRepositoryLocations(parent, UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_SHARED_HTTP, null);
        return delCount;
    }

    /**
     * Same two-step pattern as the shared variant. A count of 3 + 2 returns 5, and a failure in
     * the second step keeps the first step's deletes.
     */
    public int deleteRepositoryLocationsDBAndHTTP(UM_Object parent) throws UM_Exception
    {
        m_Logger.trace();
        int delCount = deleteRepositoryLocations(parent, UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_DB, null);
        delCount += deleteRepositoryLocations(parent, UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_HTTP, null);
        return delCount;
    }

    public int deleteRepositoryLocations(UM_Object parent, UM_GUID typeId, UM_ValueFilter filter) throws UM_Exception
    {
        m_Logger.trace();
        Connection con = null;
        try
        {
            con = getConnectionUM();
            int deleteCount = deleteChilds(con, parent.m_Id, typeId, filter);
            // Commits only when deleteChilds returns without error. On an exception nothing is
            // committed here.
            con.commit();
            return deleteCount;
        }
        catch (Exception e)
        {
            throw ExceptionHandler(e);
        }
        finally
        {
            // Also reached when getConnectionUM throws, with con still null.
            putConnectionUM(con);
        }
    }

    public void refreshRepositoryLocations(UM_RepositoryLocations repositoryLocations) throws UM_Exception
    {
        m_Logger.trace();
        Connection con = null;
        try
        {
            con = getConnectionUM();

            // remove every entry from the list
            repositoryLocations.clearList();

            // query the children of the parent
            ResultSet   rs = getFirstChild(con, repositoryLocations.getParent().m_Id, null, repositoryLocations.getFilter());

            // add every DB or HTTP repository location to repositoryLocations
            UM_Object newObject = getNextChild(con, rs);
            while (newObject != null)
            {
                if ((newObject instanceof UM_RepositoryLocationDB) || (newObject instanceof UM_RepositoryLocationHTTP))
                {
                    repositoryLocations.addToList(newObject);
                }
                newObject = getNextChild(con, rs);
            }
            // The commit also runs for read-only work, ending the transaction before the
            // connection is handed back.
            con.commit();
        }
        catch (Exception e)
        {
            throw ExceptionHandler(e);
        }
        finally
        {
            putConnectionUM(con);
        }
    }

    public boolean objectExists(UM_Object parent, UM_ValueFilter filter, String typeName) throws UM_Exception
    {
        m_Logger.trace();
        Connection con = null;
        try
        {
            con = getConnectionUM();
            UM_GUID typeId = null;
            // A null typeName passes a null typeId on to the check rather than failing the lookup.
            if (typeName != null)
            {
                typeId = getObjectTypeId(con, typeName, false);
            }

            boolean exists = objectExists(con, parent.m_Id, filter, typeId);
            con.commit();
            return exists;
        }
        catch (Exception e)
        {
            throw ExceptionHandler(e);
        }
        finally
        {
            putConnectionUM(con);
        }
    }

    public UM_Object addObject(UM_Object parent, UM_GUID typeId, UM_Value value) throws UM_Exception
    {
        m_Logger.trace();
        // Defaults the referential integrity to REFERENTIAL_INTEGRATIY_TYPE_NONE.
        return addObject(parent, typeId, value, UM_Object.REFERENTIAL_INTEGRATIY_TYPE_NONE);
    }

    public UM_Object addObject(UM_Object parent, UM_GUID typeId, UM_Value value, int referentialIntegrity) throws UM_Exception
    {
        m_Logger.trace();
        Connection connection = null;
        try
        {
            connection = getConnectionUM();

            UM_GUID objectId = addChild(connection, parent.m_Id, typeId, value, referentialIntegrity);
            // A plain UM_Object is built, whatever the type id, and no type-specific subclass is
            // used.
            UM_Object newObject = new UM_Object(this, m_User.m_Id, parent.m_Id, objectId, typeId, value, false);

            // The object is built before the commit. If the commit throws, the caller gets the
            // exception and never sees the object.
            connection.commit();
            return newObject;
        }
        catch (Exception ex)
        {
            throw ExceptionHandler(ex);
        }
        finally
        {
            putConnectionUM(connection);
        }
    }

    public UM_Object addObject(UM_Object parent, String typeName, UM_Value value) throws UM_Exception
    {
        m_Logger.trace();
        return addObject(parent, typeName, value, UM_Object.REFERENTIAL_INTEGRATIY_TYPE_NONE);
    }

    /**
     * Unlike the UM_GUID overload, createObject gives an instance of the class for this type. Its
     * fields are filled by hand afterwards.
     */
    public UM_Object addObject(UM_Object parent, String typeName, UM_Value value, int referentialIntegrity) throws UM_Exception
    {
        m_Logger.trace();
        Connection connection = null;
        try
        {
            connection = getConnectionUM();

            UM_GUID    typeId   = getObjectTypeId(connection, typeName, false);
            UM_GUID    objectId = addChild(connection, parent.m_Id, typeId, value, referentialIntegrity);
            UM_Object newObject = createObject(connection, typeId);

            newObject.m_OwnerId  = m_User.m_Id;
            // Here the parent id is set through cloneId(), while the UM_GUID overload passes
            // parent.m_Id directly.
            newObject.m_ParentId = parent.m_Id.cloneId();
            newObject.m_Id       = objectId;
            newObject.m_Value    = value;
            newObject.m_IsLink   = false;

            connection.commit();
            return newObject;
        }
        catch (Exception ex)
        {
            throw ExceptionHandler(ex);
        }
        finally
        {
            putConnectionUM(connection);
        }
    }

    public void refreshObjects(UM_Objects objects) throws UM_Exception
    {
        m_Logger.trace();
        Connection con = null;
        try
        {
            con = getConnectionUM();

            // remove every entry from the list
            objects.clearList();

            // The type is fixed to TYPE_ID_UM_LANDSCAPE, whatever the list holds, so only
            // landscape children are loaded.
            ResultSet rs = getFirstChild(con, objects.getParent().m_Id, UM_ObjectType.TYPE_ID_UM_LANDSCAPE, objects.getFilter());

            // add every single object to objects
            for (UM_Object newObject = getNextChild(con, rs); newObject != null; newObject = getNextChild(con, rs))
            {
                objects.addToList(newObject);
            }

            con.commit();
        }
        catch (Exception e)
        {
            throw ExceptionHandler(e);
        }
        finally
        {
            putConnectionUM(con);
        }
    }

    public UM_Objects getObjects(UM_Object parent, UM_GUID typeId, UM_ValueFilter filter) throws UM_Exception
    {
        m_Logger.trace();
        Connection con = null;
        try
        {
            con = getConnectionUM();
            UM_Objects rc = getObjectsByTypeId(con, parent, typeId, filter);
            con.commit();
            return rc;
        }
        catch (Exception e)
        {
            throw ExceptionHandler(e);
        }
        finally
        {
            putConnectionUM(con);
        }
    }

    public UM_Objects getObjectsByName(UM_Object parent, String typeName, UM_ValueFilter filter) throws UM_Exception
    {
        m_Logger.trace();
        Connection con = null;
        try
        {
            con = getConnectionUM();
            UM_GUID typeId = getObjectTypeId(con, typeName, false);
            UM_Objects rc = getObjectsByTypeId(con, parent, typeId, filter);
            con.commit();
            return rc;
        }
        catch (Exception e)
        {
            throw ExceptionHandler(e);
        }
        finally
        {
            putConnectionUM(con);
        }
    }

    public UM_Object getObjectById(UM_GUID id) throws UM_Exception
    {
        m_Logger.trace();
        Connection con = null;
        try
        {
            con = getConnectionUM();
            UM_Object object = getObjectById(con, id);
            con.commit();
            return object;
        }
        catch (Exception e)
        {
            throw ExceptionHandler(e);
        }
        finally
        {
            putConnectionUM(con);
        }
    }

    public void delete(UM_Object objectToDelete) throws UM_Exception
    {
        m_Logger.trace();
        Connection con = null;
        try
        {
            con = getConnectionUM();
            deleteChild(con, objectToDelete.m_Id);
            con.commit();
        }
        catch (Exception e)
        {
            throw ExceptionHandler(e);
        }
        finally
        {
            putConnectionUM(con);
        }
    }

    public int deleteObjects(UM_Object parent, String typeName) throws UM_Exception
    {
        m_Logger.trace();
        Connection con = null;
        try
        {
            con = getConnectionUM();
            UM_GUID typeId   = getObjectTypeId(con, typeName, false);
            // The name is resolved on the same connection, so a failed lookup deletes nothing.
            int rc = deleteChilds(con, parent.m_Id, typeId, null);
            con.commit();
            return rc;
        }
        catch (Exception e)
        {
            throw ExceptionHandler(e);
        }
        finally
        {
            putConnectionUM(con);
        }
    }

    public int deleteObjects(UM_Object parent, UM_GUID typeId) throws UM_Exception
    {
        m_Logger.trace();
        Connection con = null;
        try
        {
            con = getConnectionUM();
            int rc = deleteChilds(con, parent.m_Id, typeId, null);
            con.commit();
            return rc;
        }
        catch (Exception e)
        {
            throw ExceptionHandler(e);
        }
        finally
        {
            putConnectionUM(con);
        }
    }

    public int deleteObjects(UM_Object parent, UM_GUID typeId, UM_ValueFilter filter) throws UM_Exception
    {
        m_Logger.trace();
        Connection con = null;
        try
        {
            con = getConnectionUM();
            int rc = deleteChilds(con, parent.m_Id, typeId, filter);
            con.commit();
            return rc;
        }
        catch (Exception e)
        {
            throw ExceptionHandler(e);
        }
        finally
        {
            putConnectionUM(con);
        }
    }

    public int deleteObjects(UM_Object parent) throws UM_Exception
    {
        m_Logger.trace();
        Connection con = null;
        try
        {
            con = getConnectionUM();
            // A null type and a null filter are handed to deleteChilds, so the children are not
            // narrowed by type or value.
            int rc = deleteChilds(con, parent.m_Id, null, null);
            con.commit();
            return rc;
        }
        catch (Exception e)
        {
            throw ExceptionHandler(e);
        }
        finally
        {
            putConnectionUM(con);
        }
    }

    /**
     * Only the first child of the given type is returned. Further matches are ignored, and null
     * comes back when none exists, as getNextChild signals the end with null.
     */
    public UM_Object getProperty(UM_Object parent, UM_GUID typeId) throws UM_Exception
    {
        m_Logger.trace();
        Connection con = null;
        try
        {
            con = getConnectionUM();
            ResultSet rs = getFirstChild(con, parent.m_Id, typeId, null);
            UM_Object newObject = getNextChild(con, rs);
            con.commit();
            return newObject;
        }
        catch (Exception e)
        {
            throw ExceptionHandler(e);
        }
        finally
        {
            putConnectionUM(con);
        }
    }

    private UM_Object getProperty(Connection con, UM_GUID parentId, UM_GUID typeId) throws UM_Exception
    {
        m_Logger.trace();
        try
        {
            ResultSet rs = getFirstChild(con, parentId, typeId, null);
            UM_Object newObject = getNextChild(con, rs);
            return newObject;
        }
        catch (Exception e)
        {
            throw ExceptionHandler(e);
        }
    }

    private UM_Object getProperty(Connection con, UM_Object parent, UM_GUID typeId) throws UM_Exception
    {
        m_Logger.trace();
        try
        {
            ResultSet rs = getFirstChild(con, parent.m_Id, typeId, null);
            UM_Object newObject = getNextChild(con, rs);
            return newObject;
        }
        catch (Exception e)
        {
            throw ExceptionHandler(e);
        }
    }

    /**
     * The cast assumes the first child of this type is a UM_DatabaseMaxDB. A ClassCastException is
     * caught below and rethrown through ExceptionHandler. A missing child gives null.
     */
    private UM_DatabaseMaxDB getPropertyDatabase(Connection con, UM_Object parent) throws UM_Exception
    {
        m_Logger.trace();
        try
        {
            ResultSet rs = getFirstChild(con, parent.m_Id, UM_ObjectType.TYPE_ID_UM_DATABASE_MAXDB, null);
            UM_DatabaseMaxDB newObject = (UM_DatabaseMaxDB)getNextChild(con, rs);
            return newObject;
        }
        catch (Exception e)
        {
            throw ExceptionHandler(e);
        }
    }

    /**
     * Same as getPropertyDatabase, but for the UM_Server child.
     */
    private UM_Server getPropertyServer(Connection con, UM_Object parent) throws UM_Exception
    {
        m_Logger.trace();
        try
        {
            ResultSet rs = getFirstChild(con, parent.m_Id, UM_ObjectType.TYPE_ID_UM_SERVER, null);
            UM_Server newObject = (UM_Server)getNextChild(con, rs);
            return newObject;
        }
        catch (Exception e)
        {
            throw ExceptionHandler(e);
        }
    }

    /**
     * The type id lookup and the property read use two separate connections and transactions.
     */
    public UM_Object getProperty(UM_Object parent, String typeName) throws UM_Exception
    {
        m_Logger.trace();
        UM_GUID typeId = getObjectTypeId(typeName);
        return getProperty(parent, typeId);
    }

    public UM_Object setProperty(UM_Object parent, UM_GUID typeId, UM_Value value) throws UM_Exception
    {
        m_Logger.trace();
        Connection con = null;
        try
        {
            con = getConnectionUM();
            UM_Object newObject = setProperty(con, parent, typeId, value);
            con.commit();
            return newObject;
        }
        catch (Exception e)
        {
            throw ExceptionHandler(e);
        }
        finally
        {
            putConnectionUM(con);
        }
    }

    /**
     * Works on the caller's connection and does not commit, so several writes can share one
     * transaction. The returned object is built from the arguments and the id from storage, not
     * read back, and its owner is the current user.
     */
    public UM_Object setProperty(Connection con, UM_Object parent, UM_GUID typeId, UM_Value value) throws UM_Exception
    {
        m_Logger.trace();
        UM_GUID objectId = setProperty(con, parent.m_Id, typeId, value);
        UM_Object newObject = new UM_Object(this, m_User.m_Id, parent.m_Id, objectId, typeId, value, false);
        return newObject;
    }

    /**
     * The type name is resolved on the same connection as the write, so both commit together.
     */
    public UM_Object setProperty(UM_Object parent, String typeName, String value) throws UM_Exception
    {
        m_Logger.trace();
        Connection con = null;
        try
        {
            con = getConnectionUM();
            UM_Value objectValue = new UM_Value(value);
            UM_GUID objectTypeId = getObjectTypeId(con, typeName, false);
            UM_GUID objectId = setProperty(con, parent.m_Id, objectTypeId, objectValue);
            UM_Object newObject = new UM_Object(this, m_User.m_Id, parent.m_Id, objectId, objectTypeId, objectValue, false);
            con.commit();
            return newObject;
        }
        catch (Exception e)
        {
            throw ExceptionHandler(e);
        }
        finally
        {
            putConnectionUM(con);
        }
    }

    public UM_Object setProperty(UM_Object parent, UM_GUID typeId, String value) throws UM_Exception
    {
        m_Logger.trace();
        Connection con = null;
        try
        {
            con = getConnectionUM();
            UM_Value objectValue = new UM_Value(value);
            UM_GUID objectId = setProperty(con, parent.m_Id, typeId, objectValue);
            UM_Object newObject = new UM_Object(this, m_User.m_Id, parent.m_Id, objectId, typeId, objectValue, false);
            con.commit();
            return newObject;
        }
        catch (Exception e)
        {
            throw ExceptionHandler(e);
        }
        finally
        {
            putConnectionUM(con);
        }
    }

    /**
     * Leaves commit and release to the caller, like the other Connection overloads.
     */
    private UM_Object setProperty(Connection con, UM_Object parent, UM_GUID typeId, String value) throws UM_Exception
    {
        m_Logger.trace();
        return setProperty(con, parent.m_Id, typeId, value);
    }

    private UM_Object setProperty(Connection con, UM_GUID parentId, UM_GUID typeId, String value) throws UM_Exception
    {
        m_Logger.trace();
        UM_Value objectValue = new UM_Value(value);
        UM_GUID objectId = setProperty(con, parentId, typeId, objectValue);
        UM_Object newObject = new UM_Object(this, m_User.m_Id, parentId, objectId, typeId, objectValue, false);
        return newObject;
    }

    /**
     * Uses the child's own value as the link value.
     */
    public void addObjectLink(UM_Object parentObject, UM_Object childObject) throws UM_Exception
    {
        m_Logger.trace();
        addObjectLink(parentObject, childObject, childObject.m_Value);
    }

    public void addObjectLink(UM_Object parentObject, UM_Object childObject, int integrityType) throws UM_Exception
    {
        m_Logger.trace();
        addObjectLink(parentObject, childObject, childObject.m_Value, integrityType);
    }

    public void addObjectLink(UM_Object parentObject, UM_Object childObject, UM_Value value) throws UM_Exception
    {
        m_Logger.trace();
        addObjectLink(parentObject, childObject, value, UM_Object.REFERENTIAL_INTEGRATIY_TYPE_NONE);
    }

    public void addObjectLink(UM_Object parentObject, UM_Object childObject, UM_GUID typeId, UM_Value value) throws UM_Exception
    {
        m_Logger.trace();
        addObjectLink(parentObject, childObject, typeId, value, UM_Object.REFERENTIAL_INTEGRATIY_TYPE_NONE);
    }

    /**
     * Passes a null typeId. The five-argument overload does the storage work.
     */
    public void addObjectLink(UM_Object parentObject, UM_Object childObject, UM_Value value, int integrityType) throws UM_Exception
    {
        m_Logger.trace();
        addObjectLink(parentObject, childObject, null, value, integrityType);
    }

    /**
     * All addObjectLink overloads end here. This is the only one that opens a connection and
     * commits.
     */
    public void addObjectLink(UM_Object parentObject, UM_Object childObject, UM_GUID typeId, UM_Value value, int integrityType) throws UM_Exception
    {
        m_Logger.trace();
        Connection con = null;
        try
        {
            con = getConnectionUM();
            addChildLink(con, parentObject.m_Id, childObject.m_Id, typeId, value, integrityType);
            con.commit();
        }
        catch (Exception ex)
        {
            throw ExceptionHandler(ex);
        }
        finally
        {
            putConnectionUM(con);
        }
    }

    public void deleteObjectLink(UM_Object parentObject, UM_Object childObject) throws UM_Exception
    {
        m_Logger.trace();
        Connection con = null;
        try
        {
            con = getConnectionUM();
            deleteChildLink(con, parentObject.m_Id, childObject.m_Id);
            con.commit();
        }
        catch (Exception ex)
        {
            throw ExceptionHandler(ex);
        }
        finally
        {
            putConnectionUM(con);
        }
    }

    /**
     * Every matching key's connections are closed before any key is deleted. The closing and the
     * delete use separate calls with the same filter. If closeConnections throws for one key, the
     * method stops there and no key is deleted, though connections of earlier keys stay closed.
     */
    public int deleteConnectionKeys(UM_DatabaseCommon database, UM_ValueFilter filter) throws UM_Exception
    {
        m_Logger.trace();

        // close the connections of every matching connection key,
        // so the keys can be deleted afterwards
        UM_ConnectionKeys connectionKeys = getConnectionKeys(database, filter);
        // The key list is read and committed in its own transaction before the loop.
        UM_Iterator       iter           = connectionKeys.iterator();
        while (iter.hasNext())
        {
            UM_ConnectionKey conKey = (UM_ConnectionKey)iter.next();
            closeConnections(database, conKey);
        }

        return deleteObjects(database, UM_ObjectType.TYPE_ID_UM_CONNECTION_KEY, filter);
    }

    public UM_ObjectType addObjectType(UM_Value objectTypeName, UM_Value objectTypeDescription) throws UM_Exception
    {
        m_Logger.trace();
        Connection con = null;
        try
        {
            con = getConnectionUM();
            UM_GUID objectTypeId = addObjectTypeToStorage(con, objectTypeName, objectTypeDescription);
            UM_ObjectType newObjectType = new UM_ObjectType(this, objectTypeId, objectTypeName, objectTypeDescription, false);
            con.commit();
            return newObjectType;
        }
        catch (Exception e)
        {
            throw ExceptionHandler(e);
        }
        finally
        {
            putConnectionUM(con);
        }
    }

    public UM_ObjectType getObjectType(UM_Value objectTypeName) throws UM_Exception
    {
        m_Logger.trace();
        Connection con = null;
        try
        {
            con = getConnectionUM();

            // search for the first entry in the storage with corresponding filter
            ResultSet rs = getFirstObjectType(con, new UM_ValueFilter(objectTypeName.toString()));
            UM_ObjectType newObjectType = new UM_ObjectType(this);
            // Returns null instead of throwing when no type matches.
            if (getNextObjectType(rs, newObjectType) == false)
            {
                newObjectType = null;
            }
            con.commit();
            return newObjectType;
        }
        catch (Exception e)
        {
            throw ExceptionHandler(e);
        }
        finally
        {
            putConnectionUM(con);
        }
    }

    public UM_ObjectType getObjectType(UM_GUID objectTypeId) throws UM_Exception
    {
        m_Logger.trace();
        Connection con = null;
        try
        {
            con = getConnectionUM();

            UM_ObjectType newObjectType = new UM_ObjectType(this);
            // Returns null when no type has this id.
            if (getObjectTypeById(con, objectTypeId, newObjectType) == false)
            {
                newObjectType = null;
            }
            con.commit();
            return newObjectType;
        }
        catch (Exception e)
        {
            throw ExceptionHandler(e);
        }
        finally
        {
            putConnectionUM(con);
        }
    }

    public int deleteObjectType(UM_Value objectTypeName) throws UM_Exception
    {
        m_Logger.trace();
        Connection con = null;
        try
        {
            con = getConnectionUM();
            // The name is turned into a filter, so the returned count is the number of types the
            // filter matched.
            int rc = deleteObjectTypesFromStorage(con, new UM_ValueFilter(objectTypeName.toString()));
            con.commit();
            return rc;
        }
        catch (Exception e)
        {
            throw ExceptionHandler(e);
        }
        finally
        {
            putConnectionUM(con);
        }
    }

    public int deleteObjectTypes(UM_ValueFilter filter) throws UM_Exception
    {
        m_Logger.trace();
        Connection con = null;
        try
        {
            con = getConnectionUM();
            int rc = deleteObjectTypesFromStorage(con, filter);
            con.commit();
            return rc;
        }
        catch (Exception e)
        {
            throw ExceptionHandler(e);
        }
        finally
        {
            putConnectionUM(con);
        }
    }

    /**
     * Returns the int result of isObjectTypesInUse, not a boolean. isObjectTypeUsed gives the
     * boolean check.
     */
    public int isInUseObjectType(UM_ValueFilter filter) throws UM_Exception
    {
        m_Logger.trace();
        Connection con = null;
        try
        {
            con = getConnectionUM();
            int rc = isObjectTypesInUse(con, filter);
            con.commit();
            return rc;
        }
        catch (Exception e)
        {
            throw ExceptionHandler(e);
        }
        finally
        {
            putConnectionUM(con);
        }
    }

    public UM_ObjectTypes getObjectTypes() throws UM_Exception
    {
        m_Logger.trace();
        // Passes a null filter, which is also stored in the returned UM_ObjectTypes.
        return getObjectTypes(null);
    }

    public UM_ObjectTypes getObjectTypes(UM_ValueFilter filter) throws UM_Exception
    {
        m_Logger.trace();
        Connection con = null;
        try
        {
            con = getConnectionUM();
            // The filter is kept in the list, so refreshObjectTypes can run the same query again.
            UM_ObjectTypes objectTypes = new UM_ObjectTypes(this, filter);

            ResultSet rs = getFirstObjectType(con, filter);
            // Each pass creates a fresh UM_ObjectType because getNextObjectType fills the instance
            // it is handed. Reusing one instance would put the same object in the list once per
            // row, all showing the last row. The instance made for the final, failing call is
            // dropped.
            for (UM_ObjectType newObjectType = new UM_ObjectType(this); getNextObjectType(rs, newObjectType); newObjectType = new UM_ObjectType(this))
            {
                objectTypes.addToList(newObjectType);
            }

            con.commit();
            return objectTypes;
        }
        catch (Exception e)
        {
            throw ExceptionHandler(e);
        }
        finally
        {
            putConnectionUM(con);
        }
    }

    public void refreshObjectTypes(UM_ObjectTypes objectTypes) throws UM_Exception
    {
        m_Logger.trace();
        Connection con = null;
        try
        {
            con = getConnectionUM();

            // remove every entry from the list
            objectTypes.clearList();
            // The query reuses the filter stored when the list was created.
            ResultSet rs = getFirstObjectType(con, objectTypes.getFilter());

            // add every single object type to objectTypes
            for (UM_ObjectType newObjectType = new UM_ObjectType(this); getNextObjectType(rs, newObjectType); newObjectType = new UM_ObjectType(this))
            {
                objectTypes.addToList(newObjectType);
            }

            con.commit();
        }
        catch (Exception e)
        {
            throw ExceptionHandler(e);
        }
        finally
        {
            putConnectionUM(con);
        }
    }

    public UM_GUID getObjectTypeId(String objectTypeName) throws UM_Exception
    {
        m_Logger.trace();
        Connection con = null;
        try
        {
            con = getConnectionUM();
            UM_GUID rc = getObjectTypeId(con, objectTypeName, false);
            con.commit();
            return rc;
        }
        catch (Exception e)
        {
            throw ExceptionHandler(e);
        }
        finally
        {
            putConnectionUM(con);
        }
    }

    public boolean isObjectTypeUsed(UM_GUID objectTypeId) throws UM_Exception
    {
        m_Logger.trace();
        Connection con = null;
        try
        {
            con = getConnectionUM();
            boolean rc = isObjectTypeUsedByUser(con, objectTypeId);
            con.commit();
            return rc;
        }
        catch (Exception e)
        {
            throw ExceptionHandler(e);
        }
        finally
        {
            putConnectionUM(con);
        }
    }
	/**
	 * Public entry point: borrows a connection, runs the check and maps any failure through
	 * ExceptionHandler.
	 */
	public boolean isObjectTypeUsed(UM_Value objectTypeName) throws UM_Exception {
		m_Logger.trace();

		Connection con=null;

		try{
			con = getConnectionUM();
			boolean rc = isObjectTypeUsedByUser(con, objectTypeName);
			// Commits even though this is only a read, so the transaction is ended before the
			// connection is handed back.
			con.commit();
			return rc;
		}
		catch(Exception e)
		{
			throw ExceptionHandler(e);
		}
		finally
		{
			// Runs on every path; if getConnectionUM itself threw, con is still null here.
			putConnectionUM(con);
		}
	}

	private boolean objectExists(Connection con, UM_GUID parentId, UM_ValueFilter filter, UM_GUID typeId) throws UM_Exception {
		m_Logger.trace();
		try {
			PreparedStatement select = null;
			boolean exists = false;
			// Four statement variants: a null typeId or filter drops that condition. parentId must
			// not be null. The filter is used as a LIKE pattern.
			if(typeId == null) {
				if(filter == null) {
					select = con.prepareStatement("select owner_id, pid, id, type_id, val, is_link, integrity_type from "
							+"  um_objects "
							+"where "
							+"  pid = ? "
							+"order by val");
					select.setBytes(1, parentId.getBytes());
				}
				else {
					select = con.prepareStatement("select owner_id, pid, id, type_id, val, is_link, integrity_type from "
							+"  um_objects "
							+"where "
							+"  pid = ? "
							+"and   val like ? "
							+"order by val");
					select.setBytes(1, parentId.getBytes());
					select.setString(2, filter.toString());
				}
			}
			else {
				if(filter == null) {
					select = con.prepareStatement("select owner_id, pid, id, type_id, val, is_link, integrity_type from "
							+"  um_objects "
							+"where "
							+"  pid = ? "
							+"and   type_id = ? "
							+"order by val");
					select.setBytes(1, parentId.getBytes());
					select.setBytes(2, typeId.getBytes());
				}
				else {
					select = con.prepareStatement("select owner_id, pid, id, type_id, val, is_link, integrity_type from "
							+"  um_objects "
							+"where "
							+"  pid = ? "
							+"and   type_id = ? "
							+"and   val like ? "
							+"order by val");
					select.setBytes(1, parentId.getBytes());
					select.setBytes(2, typeId.getBytes());
					select.setString(3, filter.toString());
				}
			}

			// Only the first row decides existence; the ordering has no effect on the result.
			ResultSet rs = select.executeQuery();
			if(rs.next()) {
				exists = true;
			}
			else {
				exists = false;
			}
			rs.close();
			select.close();
			return exists;
		}
		catch(Exception e) {
			// Every failure, including a null parentId, is reported as code 38.
			throw ExceptionHandler (UM_Exception.ERR_UM_OBJECT_EXISTS, e);
		}
	}

	private UM_GUID addChild(Connection con, UM_GUID parentId, UM_GUID typeId, UM_Value value) throws UM_Exception {
		m_Logger.trace();
		// Plain children default to no referential integrity.
		return addChild(con, parentId, typeId, value, UM_Object.REFERENTIAL_INTEGRATIY_TYPE_NONE);
	}

	private UM_GUID addACE(Connection con, UM_Value name, UM_Value description) throws UM_Exception {
		m_Logger.trace();
		try {
			// A fresh id is generated for each insert, so calling this twice with the same name
			// adds a second row unless the database rejects it.
			UM_GUID newId = UM_GUID.getNew();

			PreparedStatement stmt = con.prepareStatement("insert into um_ace "
					+"  (ace_id, name, description) values "
					+"  (?, ?, ?)");
			stmt.setBytes(1, newId.getBytes());
			stmt.setString(2, name.toString());
			stmt.setString(3, description.toString());
			stmt.execute();
			return newId;
		}
		catch(SQLException eSQL) {
			// Error code 250 is reported as 46 by all the insert helpers, and every other failure
			// with the helper's own code, here 47.
			if(eSQL.getErrorCode() == 250) {
				throw ExceptionHandler(UM_Exception.ERR_UM_NOT_ALLOWED_DUPLICATE, eSQL);
			}
			throw ExceptionHandler(UM_Exception.ERR_UM_ADD_ACE, eSQL);
		}
		catch(Exception e) {
			throw ExceptionHandler (UM_Exception.ERR_UM_ADD_ACE, e);
		}
	}

	private void addObjectTypeACE(Connection con, UM_GUID objectTypeId, UM_GUID aceId) throws UM_Exception {
		m_Logger.trace();
		try {
			PreparedStatement stmt = con.prepareStatement("insert into um_ot_ace_rel "
					+"(object_type_id, ace_id) values "
					+"(?,?)");
			stmt.setBytes(1, objectTypeId.getBytes());
			stmt.setBytes(2, aceId.getBytes());
			stmt.execute();
		}
		catch(SQLException eSQL) {
			if(eSQL.getErrorCode() == 250) {
				throw ExceptionHandler(UM_Exception.ERR_UM_NOT_ALLOWED_DUPLICATE, eSQL);
			}
			throw ExceptionHandler (UM_Exception.ERR_UM_ADD_OT_ACE, eSQL);
		}
		catch(Exception e) {
			throw ExceptionHandler (UM_Exception.ERR_UM_ADD_OT_ACE, e);
		}
	}

	private void deleteObjectTypeACE(Connection con, UM_GUID objectTypeId, UM_GUID aceId) throws UM_Exception {
		m_Logger.trace();
		try {
			PreparedStatement stmt = con.prepareStatement("delete um_ot_ace_rel "
					+"where object_type_id = ? "
					+"and ace_id = ?");
			stmt.setBytes(1, objectTypeId.getBytes());
			stmt.setBytes(2, aceId.getBytes());
			stmt.execute();

			// Removes the relation first, then finds every ACL on objects of this type that still
			// holds the ACE.
			stmt = con.prepareStatement("select T3.acl_id "
					+"from "
					+"um_objects T1, "
					+"um_principal T2, "
					+"um_acl T3 "
					+"where "
					+"  T1.type_id = ? and "
					+"  T1.id = T2.object_id and "
					+"  T2.acl_id = T3.acl_id and "
					+"  T3.ace_id = ?");
			stmt.setBytes(1, objectTypeId.getBytes());
			stmt.setBytes(2, aceId.getBytes());
			ResultSet rs = stmt.executeQuery();

			// Each matching ACL loses both its principal row and all of its um_acl rows, not only
			// the entry for this ACE.
			while(rs.next()) {
				stmt = con.prepareStatement("delete um_principal where acl_id = ?");
				stmt.setBytes(1, rs.getBytes(1));
				stmt.execute();
				stmt = con.prepareStatement("delete um_acl where acl_id = ?");
				stmt.setBytes(1, rs.getBytes(1));
				stmt.execute();
			}
		}
		catch(Exception e) {
			throw ExceptionHandler (UM_Exception.ERR_UM_DELETE_OT_ACE, e);
		}
	}	

	private boolean hasUserRole(Connection con, UM_GUID userId, UM_GUID roleId) throws UM_Exception {
		m_Logger.trace();
		try {
			// Only direct user-to-role rows are checked; roles reached through usergroups are not.
			PreparedStatement stmt = con.prepareStatement("select 1 from um_user_role_rel where user_id = ? and role_id = ?");
			stmt.setBytes(1, userId.getBytes());
			stmt.setBytes(2, roleId.getBytes());
			ResultSet rs = stmt.executeQuery();
			return rs.isBeforeFirst(); // true, if resultset is not empty
		} catch (Exception e) {
			throw ExceptionHandler(UM_Exception.ERR_UM_HAS_USER_ROLE, e);
		}

	}	

	private UM_GUID addPermission(Connection con, UM_Value name, UM_Value description) throws UM_Exception {
		m_Logger.trace();
		try
		{   
			UM_GUID newId = UM_GUID.getNew();

			PreparedStatement stmt = con.prepareStatement("insert into um_permission "
					+"  (permission_id, name, description) values "
					+"  (?, ?, ?)");
			stmt.setBytes(1, newId.getBytes());
			stmt.setString(2, name.toString());
			stmt.setString(3, description.toString());
			stmt.execute();
			return newId;
		}
		catch(SQLException eSQL)
		{
			if(eSQL.getErrorCode() == 250) {
				throw ExceptionHandler(UM_Exception.ERR_UM_NOT_ALLOWED_DUPLICATE, eSQL);
			}
			throw ExceptionHandler (UM_Exception.ERR_UM_ADD_PERMISSION, eSQL);
		}
		catch(Exception e)
		{
			throw ExceptionHandler (UM_Exception.ERR_UM_ADD_PERMISSION, e);
		}
	}


	private UM_GUID addRole(Connection con, UM_Value name, UM_Value description) throws UM_Exception {
		m_Logger.trace();
		try {
			UM_GUID newId = UM_GUID.getNew();

			PreparedStatement stmt = con.prepareStatement("insert into um_role "
					+"  (role_id, name, description) values "
					+"  (?, ?, ?)");
			stmt.setBytes(1, newId.getBytes());
			stmt.setString(2, name.toString());
			stmt.setString(3, description.toString());
			stmt.execute();
			return newId;
		}
		catch(SQLException eSQL)
		{
			if(eSQL.getErrorCode() == 250) {
				throw ExceptionHandler(UM_Exception.ERR_UM_NOT_ALLOWED_DUPLICATE, eSQL);
			}
			throw ExceptionHandler (UM_Exception.ERR_UM_ADD_ROLE, eSQL);
		}
		catch(Exception e)
		{
			throw ExceptionHandler (UM_Exception.ERR_UM_ADD_ROLE, e);
		}
	}

	private int deletePermissions(Connection con, UM_ValueFilter filter) throws UM_Exception {
		m_Logger.trace();
		try {
			// Relation rows go first while um_permission still holds the names the subqueries
			// match; deleting the permissions first would leave those relations behind.
			PreparedStatement stmt = con.prepareStatement("delete um_user_permission_rel "
					+"  where permission_id in (select permission_id from um_permission where name like ?)");
			stmt.setString(1, filter.toString());
			stmt.execute();

			stmt = con.prepareStatement("delete um_role_permission_rel "
					+"  where permission_id in (select permission_id from um_permission where name like ?)");
			stmt.setString(1, filter.toString());
			stmt.execute();

			stmt = con.prepareStatement("delete um_permission "
					+"  where name like ?");
			stmt.setString(1, filter.toString());
			stmt.execute();
			// Counts only the permission rows removed, not the relation rows.
			return stmt.getUpdateCount();
		}
		catch (Exception e)	{
			throw ExceptionHandler (UM_Exception.ERR_UM_DELETE_PERMISSIONS, e);
		}
	}

	private int deleteRoles(Connection con, UM_ValueFilter filter) throws UM_Exception {
		m_Logger.trace();
		try {
			// Same order as deletePermissions: relations before the role rows they point to.
			PreparedStatement stmt = con.prepareStatement("delete um_user_role_rel "
					+"  where role_id in (select role_id from um_role where name like ?)");
			stmt.setString(1, filter.toString());
			stmt.execute();

			stmt = con.prepareStatement("delete um_role_permission_rel "
					+"  where role_id in (select role_id from um_role where name like ?)");
			stmt.setString(1, filter.toString());
			stmt.execute();

			stmt = con.prepareStatement("delete um_role "
					+"  where name like ?");
			stmt.setString(1, filter.toString());
			stmt.execute();
			// Counts only the role rows removed.
			return stmt.getUpdateCount();
		}
		catch (Exception e)	{
			throw ExceptionHandler (UM_Exception.ERR_UM_DELETE_ROLES, e);
		}
	}

	private void addPermissionToUser(Connection con, UM_GUID userId, UM_GUID permissionId) throws UM_Exception {
		m_Logger.trace();
		try {
			// UPDATE DUPLICATES makes adding an existing user and permission pair succeed instead
			// of raising an error.
			PreparedStatement stmt = con.prepareStatement("insert into SYSUM.User_Permission_Rel "
					+"  SET userId = ?, permissionId = ? UPDATE DUPLICATES");
			stmt.setBytes(1, userId.getBytes());
			stmt.setBytes(2, permissionId.getBytes());
			stmt.execute();
		} 
		catch (SQLException eSQL) {
			if(eSQL.getErrorCode() == 250) {
				throw ExceptionHandler(UM_Exception.ERR_UM_NOT_ALLOWED_DUPLICATE, eSQL);
			}
			throw ExceptionHandler (UM_Exception.ERR_UM_ADD_PERMISSION_TO_USER, eSQL);
		} 
		catch	(Exception e) {
			throw ExceptionHandler (UM_Exception.ERR_UM_ADD_PERMISSION_TO_USER, e);
		}
	}


	private void addPermissionToUsergroup(Connection con, UM_GUID usergroupId, UM_GUID permissionId) throws UM_Exception {
		m_Logger.trace();
		try {
			PreparedStatement stmt = con.prepareStatement("insert into um_usergroup_permission_rel "
					+"  (usergroup_id, permission_id) values "
					+"  (?, ?)");
			stmt.setBytes(1, usergroupId.getBytes());
			stmt.setBytes(2, permissionId.getBytes());
			stmt.execute();
		} 
		catch (SQLException eSQL) {
			if(eSQL.getErrorCode() == 250) {
				throw ExceptionHandler(UM_Exception.ERR_UM_NOT_ALLOWED_DUPLICATE, eSQL);
			}
			throw ExceptionHandler (UM_Exception.ERR_UM_ADD_PERMISSION_TO_USERGROUP, eSQL);
		} 
		catch	(Exception e) {
			throw ExceptionHandler (UM_Exception.ERR_UM_ADD_PERMISSION_TO_USERGROUP, e);
		}
	}

	private void addPermissionToRole(Connection con, UM_GUID roleId, UM_GUID permissionId) throws UM_Exception {
		m_Logger.trace();
		try {
			PreparedStatement stmt = con.prepareStatement("insert into um_role_permission_rel "
					+"  (role_id, permission_id) values "
					+"  (?, ?)");
			stmt.setBytes(1, roleId.getBytes());
			stmt.setBytes(2, permissionId.getBytes());
			stmt.execute();
		} 
		catch (SQLException eSQL) {
			if(eSQL.getErrorCode() == 250) {
				throw ExceptionHandler(UM_Exception.ERR_UM_NOT_ALLOWED_DUPLICATE, eSQL);
			}
			throw ExceptionHandler (UM_Exception.ERR_UM_ADD_PERMISSION_TO_ROLE, eSQL);
		} 
		catch	(Exception e) {
			throw ExceptionHandler (UM_Exception.ERR_UM_ADD_PERMISSION_TO_ROLE, e);
		}
	}

	private void addRoleToUser(Connection con, UM_GUID userId, UM_GUID roleId) throws UM_Exception {
		m_Logger.trace();
		try {
			PreparedStatement stmt = con.prepareStatement("insert into um_user_role_rel "
					+"  (user_id, role_id) values "
					+"  (?, ?)");
			stmt.setBytes(1, userId.getBytes());
			stmt.setBytes(2, roleId.getBytes());
			stmt.execute();
		} 
		catch (SQLException eSQL) {
			if(eSQL.getErrorCode() == 250) {
				throw ExceptionHandler(UM_Exception.ERR_UM_NOT_ALLOWED_DUPLICATE, eSQL);
			}
			throw ExceptionHandler (UM_Exception.ERR_UM_ADD_ROLE_TO_USER, eSQL);
		} 
		catch	(Exception e) {
			throw ExceptionHandler (UM_Exception.ERR_UM_ADD_ROLE_TO_USER, e);
		}
	}

	private void addRoleToUsergroup(Connection con, UM_GUID usergroupId, UM_GUID roleId) throws UM_Exception {
		m_Logger.trace();
		try {
			PreparedStatement stmt = con.prepareStatement("insert into um_usergroup_role_rel "
					+"  (usergroup_id, role_id) values "
					+"  (?, ?)");
			stmt.setBytes(1, usergroupId.getBytes());
			stmt.setBytes(2, roleId.getBytes());
			stmt.execute();
		} 
		catch (SQLException eSQL) {
			if(eSQL.getErrorCode() == 250) {
				throw ExceptionHandler(UM_Exception.ERR_UM_NOT_ALLOWED_DUPLICATE, eSQL);
			}
			throw ExceptionHandler (UM_Exception.ERR_UM_ADD_ROLE_TO_USERGROUP, eSQL);
		} 
		catch	(Exception e) {
			throw ExceptionHandler (UM_Exception.ERR_UM_ADD_ROLE_TO_USERGROUP, e);
		}
	}

	/**
	 * Deleting a pair that does not exist is not an error; no row count is checked.
	 */
	private void deletePermissionFromUser(Connection con, UM_GUID userId, UM_GUID permissionId) throws UM_Exception {
		m_Logger.trace();
		try {
			PreparedStatement stmt = con.prepareStatement("delete um_user_permission_rel "
					+"where   user_id = ? and permission_id = ?");
			stmt.setBytes(1, userId.getBytes());
			stmt.setBytes(2, permissionId.getBytes());
			stmt.execute();
		}
		catch (Exception e)	{
			throw ExceptionHandler (UM_Exception.ERR_UM_DELETE_PERMISSION_FROM_USER, e);
		}
	}

	private void deletePermissionFromUsergroup(Connection con, UM_GUID usergroupId, UM_GUID permissionId) throws UM_Exception {
		m_Logger.trace();
		try {
			PreparedStatement stmt = con.prepareStatement("delete um_usergroup_permission_rel "
					+"where   usergroup_id = ? and permission_id = ?");
			stmt.setBytes(1, usergroupId.getBytes());
			stmt.setBytes(2, permissionId.getBytes());
			stmt.execute();
		}
		catch (Exception e)	{
			throw ExceptionHandler (UM_Exception.ERR_UM_DELETE_PERMISSION_FROM_USERGROUP, e);
		}
	}	

	private void deleteRoleFromUser(Connection con, UM_GUID userId, UM_GUID roleId) throws UM_Exception {
		m_Logger.trace();
		try {
			PreparedStatement stmt = con.prepareStatement("delete um_user_role_rel "
					+"where   user_id = ? and role_id = ?");
			stmt.setBytes(1, userId.getBytes());
			stmt.setBytes(2, roleId.getBytes());
			stmt.execute();
		}
		catch (Exception e)	{
			throw ExceptionHandler (UM_Exception.ERR_UM_DELETE_ROLE_FROM_USER, e);
		}
	}

	private void deleteRoleFromUsergroup(Connection con, UM_GUID usergroupId, UM_GUID roleId) throws UM_Exception {
		m_Logger.trace();
		try {
			PreparedStatement stmt = con.prepareStatement("delete um_usergroup_role_rel "
					+"where   usergroup_id = ? and role_id = ?");
			stmt.setBytes(1, usergroupId.getBytes());
			stmt.setBytes(2, roleId.getBytes());
			stmt.execute();
		}
		catch (Exception e)	{
			throw ExceptionHandler (UM_Exception.ERR_UM_DELETE_ROLE_FROM_USERGROUP, e);
		}
	}	

	private void deletePermissionFromRole(Connection con, UM_GUID roleId, UM_GUID permissionId) throws UM_Exception {
		m_Logger.trace();
		try {
			PreparedStatement stmt = con.prepareStatement("delete um_role_permission_rel "
					+"where   role_id = ? and permission_id = ?");
			stmt.setBytes(1, roleId.getBytes());
			stmt.setBytes(2, permissionId.getBytes());
			stmt.execute();
		}
		catch (Exception e)	{
			throw ExceptionHandler (UM_Exception.ERR_UM_DELETE_PERMISSION_FROM_ROLE, e);
		}
	}

	private int deleteACEs(Connection con, UM_ValueFilter filter) throws UM_Exception {
		m_Logger.trace();
		try {
			// Filter is a LIKE pattern; only um_ace rows are removed here.
			PreparedStatement stmt = con.prepareStatement("delete um_ace "
					+"where name like ?");
			stmt.setString(1, filter.toString());
			stmt.execute();
			return stmt.getUpdateCount();
		}
		catch (Exception e)	{
			throw ExceptionHandler (UM_Exception.ERR_UM_ADD_ACE, e);
		}
	}

	private boolean hasACE(Connection con, UM_GUID ownerId, UM_GUID userId, UM_GUID objectId, UM_GUID objectTypeId, UM_GUID aceId) throws UM_Exception {
		m_Logger.trace();
		try {
			PreparedStatement stmt=null;
			ResultSet rs=null;
			// When the user owns the object, only the ACEs attached to the object type count;
			// per-object ACLs are not consulted. ownerId must not be null.
			if(ownerId.equals(userId)) {
				stmt = con.prepareStatement("select 1 from um_ot_ace_rel where "
						+"    object_type_id = ? and "
						+"    ace_id = ?");
				stmt.setBytes(1, objectTypeId.getBytes());
				stmt.setBytes(2, aceId.getBytes());
				rs = stmt.executeQuery();
				return rs.isBeforeFirst();
			}
			// For anyone else, the ACE must be in an ACL bound to this object and this user.
			stmt = con.prepareStatement("select 1 from um_principal T1, um_acl T2 "
					+"where "
					+"    T1.object_id = ? and "
					+"    T1.principal_id = ? and "
					+"    T1.acl_id = T2.acl_id and "
					+"    T2.ace_id = ?");
			stmt.setBytes(1, objectId.getBytes());
			stmt.setBytes(2, userId.getBytes());
			stmt.setBytes(3, aceId.getBytes());
			rs = stmt.executeQuery();
			return rs.isBeforeFirst(); // true, if resultset is not empty
		}
		catch (Exception e)	{
			throw ExceptionHandler (UM_Exception.ERR_UM_HAS_PERMISSION, e);
		}
	}

	/**
	 * Any inheritance value other than WITH_INHERITANCE grants on the object alone.
	 */
	private void grantPermission(Connection con, UM_GUID objectParentId, UM_GUID objectId, UM_GUID objectTypeId, UM_Value objectValue, UM_GUID userId, UM_GUID aceId, int inheritance) throws UM_Exception {
		m_Logger.trace();
		try {
			// The object itself is always granted, whatever the inheritance flag.
			grantPermissionToObject(con, objectId, userId, aceId);
			// with inheritance, all descendants of the object get the permission too
			if(inheritance == UM_ACE.WITH_INHERITANCE) {
				// The recursion starts from rows whose pid is the object, so only descendants are
				// listed; the object itself was already granted above and is not granted twice.
				PreparedStatement stmt = con.prepareStatement("DECLARE C CURSOR FOR "
						+ "WITH RECURSIVE child_list(object_id) AS ( "
						+ "     SELECT id "
						+ "   FROM um_objects "
						+ "   WHERE "
						+ "       pid = ? "
						+ "UNION ALL "
						/* recursive expression, all children of children*/
						+ "    SELECT id "
						+ "     FROM um_objects, child_list "
						+ "   WHERE pid = object_id "
						+ ") "
						/* END definition Table child_list */
						+ " select object_id from "
						+ "   child_list");
				stmt.setBytes(1, objectId.getBytes());
				ResultSet rs = stmt.executeQuery();
				UM_GUID childId = null;
				// Every descendant at any depth gets the same ACE, reusing its own ACL for this
				// user if one exists.
				while(rs.next()) {
					childId = new UM_GUID(rs.getBytes(1));
					grantPermissionToObject(con, childId, userId, aceId);
				}
			}
		}
		catch(Exception e) {
			throw ExceptionHandler(UM_Exception.ERR_UM_GRANT_PERMISSION, e);
		}
	}


	// needed by grantPermission
	private void grantPermissionToObject (Connection con, UM_GUID objectId, UM_GUID userId, UM_GUID aceId) throws SQLException, UM_Exception {
		m_Logger.trace();
		PreparedStatement stmt = con.prepareStatement("select acl_id from um_principal where object_id = ? and principal_id = ?");
		stmt.setBytes(1, objectId.getBytes());
		stmt.setBytes(2, userId.getBytes());
		ResultSet rs = stmt.executeQuery();
		UM_GUID aclId = null;
		// Only the first row is used, so each object and principal pair is expected to own at most
		// one ACL.
		if(rs.next()) {
			aclId = new UM_GUID(rs.getBytes(1));
		}
		// No ACL yet for this pair, so a new ACL id is created and registered before any ACE is
		// added to it.
		if(aclId==null) {
			aclId = UM_GUID.getNew();
			stmt = con.prepareStatement("insert into um_principal (object_id, principal_id, acl_id) values (?,?,?)");
			stmt.setBytes(1, objectId.getBytes());
			stmt.setBytes(2, userId.getBytes());
			stmt.setBytes(3, aclId.getBytes());
			stmt.execute();
		}
		// With update duplicates, granting an ACE that is already in this ACL updates the row
		// instead of failing, so repeated grants are harmless.
		stmt = con.prepareStatement("insert into um_acl (acl_id, ace_id, perm_type) values (?,?,?) update duplicates");
		stmt.setBytes(1, aclId.getBytes());
		stmt.setBytes(2, aceId.getBytes());
		stmt.setInt(3, UM_ACE.TYPE_ALLOW);
		stmt.execute();
	}

	private UM_GUID addChildLink(Connection con, UM_Object parent, UM_Object object, int integrityType) throws UM_Exception {
		m_Logger.trace();
		// Link overloads pass a null type id and take the value from the linked object; only the
		// integrity type differs.
		return addChildLink(con, parent.m_Id, object.m_Id, null, object.m_Value, integrityType);
	}

	private UM_GUID addChildLink(Connection con, UM_Object parent, UM_Object object) throws UM_Exception {
		m_Logger.trace();
		return addChildLink(con, parent.m_Id, object.m_Id, null, object.m_Value, UM_Object.REFERENTIAL_INTEGRATIY_TYPE_NONE);
	}

	/**
	 * Same as above but with the parent given by id.
	 */
	private UM_GUID addChildLink(Connection con, UM_GUID parentId, UM_Object object, int integrityType) throws UM_Exception {
		m_Logger.trace();
		return addChildLink(con, parentId, object.m_Id, null, object.m_Value, integrityType);
	}

	private UM_GUID addChildLink(Connection con, UM_GUID parentId, UM_Object object) throws UM_Exception {
		m_Logger.trace();
		return addChildLink(con, parentId, object.m_Id, null, object.m_Value, UM_Object.REFERENTIAL_INTEGRATIY_TYPE_NONE);
	}

	/**
	 * Takes the value directly and uses no integrity type.
	 */
	private UM_GUID addChildLink(Connection con, UM_GUID parentId, UM_GUID objectId, UM_Value value) throws UM_Exception {
		m_Logger.trace();
		return addChildLink(con, parentId, objectId, null, value, UM_Object.REFERENTIAL_INTEGRATIY_TYPE_NONE);
	}

	/**
	 * Only overload that passes a type id; integrity defaults to none.
	 */
	private UM_GUID addChildLink(Connection con, UM_GUID parentId, UM_GUID childId, UM_GUID typeId, UM_Value value) throws UM_Exception {
		m_Logger.trace();
		return addChildLink(con, parentId, childId, typeId, value, UM_Object.REFERENTIAL_INTEGRATIY_TYPE_NONE);
	}

	private void deleteChildLink(Connection con, UM_GUID parentId, UM_GUID childId) throws UM_Exception {
		m_Logger.trace();
		try {
			// is_link = true limits this to link rows, so the child's own row under its real
			// parent stays.
			PreparedStatement stmt = con.prepareStatement("delete um_objects "
					+"where  "
					+"  pid = ? and "
					+"  id = ? and "
					+"  is_link = true");
			stmt.setBytes(1, parentId.getBytes());
			stmt.setBytes(2, childId.getBytes());
			stmt.execute();
		}
		catch(Exception e) {
			throw ExceptionHandler (UM_Exception.ERR_UM_REMOVE_LINK_FAILED, e);			
		}
	}


	/*
	 * Static cache for object type IDs
	 */

	/**
	 * m_User.m_Id is the start point of the relation walks and the owner recorded on new property
	 * objects.
	 */

	/**
	 * Stores a new object type under a fresh GUID and returns its id. The cache is keyed by type
	 * name.
	 */
	private UM_GUID addObjectTypeToStorage (Connection con, UM_Value objectTypeName, UM_Value objectTypeDescription) throws UM_Exception
	{
		m_Logger.trace();

		try
		{
			UM_GUID newObjectTypeId = UM_GUID.getNew();

			// Add to database
			{
				PreparedStatement stmt =
					con.prepareStatement(
					"insert into um_object_types                            " +
					"       (id, name, description)                         " +
					"   values                                              " +
					"       (?,?,?)"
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
					// Error code 200 on insert is taken as the type already existing. The fresh
					// GUID is dropped and the stored id is returned instead, and the cache is not
					// filled on this path.
					if (e.getErrorCode() == 200)
					{
						// Object type already exists: get its identifier
						newObjectTypeId = getObjectTypeId(con, objectTypeName.toString(), false);
						return newObjectTypeId;
					}
					// Any other SQL error is rethrown and then wrapped by the outer handler with
					// code 28.
					throw e;
				}

				// Add to cache
				m_ObjectTypeIds.put(objectTypeName.toString(), newObjectTypeId);
			}

			// Reached only after a successful insert, which has also put the name into the cache.
			return newObjectTypeId;
		}
		catch (Exception e)
		{
			throw ExceptionHandler(UM_Exception.ERR_UM_ADD_OBJECT_TYPE, e);	
		}
	}

	/**
	 * Fills objectType with the name and description of a type not marked for deletion. Returns
	 * false and leaves objectType untouched when no such row exists.
	 */
	private boolean getObjectTypeById (Connection con, UM_GUID objectTypeId, UM_ObjectType objectType) throws UM_Exception
	{
		m_Logger.trace();

		try
		{
			boolean rc = true;

			PreparedStatement select = con.prepareStatement(
				"select name, description      " +
				"from   um_object_types        " +
				"where                         " +
				"   id = ? and                  " +
				"   toBeDeleted is null         " +
				"order by name                 "
			);

			select.setBytes(1, objectTypeId.getBytes());

			ResultSet rs = select.executeQuery();

			if (rs.next())
			{
				objectType.m_Value = new UM_Value(rs.getString(1));
				objectType.m_ObjectTypeDescription = new UM_Value(rs.getString(2));
			}
			else
			{
				rc = false; // NOT FOUND
			}

			rs.close();

			return rc;
		}
		catch (Exception e)
		{
			throw ExceptionHandler(UM_Exception.ERR_UM_INTERNAL_ERROR, e);	
		}
	}

	/**
	 * A null filter lists every type not marked for deletion. Otherwise names must match the LIKE
	 * pattern. The caller owns the returned ResultSet and walks it with getNextObjectType.
	 */
	private ResultSet getFirstObjectType (Connection con, UM_ValueFilter filter) throws UM_Exception
	{
		m_Logger.trace();

		try
		{
			PreparedStatement select = null;

			if (filter == null)
			{
				select = con.prepareStatement(
					"select id, name, description      " +
					"from   um_object_types            " +
					"where  toBeDeleted is null         " +
					"order by name                     "
				);
			}
			else
			{
				select = con.prepareStatement(
					"select id, name, description      " +
					"from   um_object_types            " +
					"where                             " +
					"   name like ? and                 " +
					"   toBeDeleted is null             " +
					"order by name                     "
				);

				select.setString(1, filter.toString());
			}

			return select.executeQuery();
		}
		catch (Exception e)
		{
			throw ExceptionHandler(UM_Exception.ERR_UM_GET_FIRST_OBJECT_TYPE, e);	
		}
	}

	/**
	 * Returns false at the end of rs and leaves objectType untouched in that case. The id is
	 * copied into the existing m_Id instance rather than replacing it.
	 */
	private boolean getNextObjectType (ResultSet rs, UM_ObjectType objectType) throws UM_Exception
	{
		m_Logger.trace();

		try
		{
			if (rs.next() == false)
			{
				return false;
			}

			objectType.m_Id.setBytes(rs.getBytes(1));
			objectType.m_Value = new UM_Value(rs.getString(2));
			objectType.m_ObjectTypeDescription = new UM_Value(rs.getString(3));

			return true;
		}
		catch (Exception e)
		{
			throw ExceptionHandler(UM_Exception.ERR_UM_GET_NEXT_OBJECT_TYPE, e);
		}
	}


	/**
	 * Returns 1 when at least one object has a type matching filter that is not marked for
	 * deletion, else 0. filter must not be null.
	 */
	private int isObjectTypesInUse(Connection con, UM_ValueFilter filter) throws UM_Exception
	{
		
		m_Logger.trace();

		try
		{
			int rc = 0;

			PreparedStatement sql = con.prepareStatement(
				"select 1 from um_objects T1, um_object_types T2   " +
			  "where T1.type_id = T2.id and T2.name like ? and t2.toBeDeleted is null"
			);

			sql.setString(1, filter.toString());

			ResultSet rs = sql.executeQuery();  

			if(rs.next()){
				// Reads the constant 1 from the select list, so any match yields 1 whatever the
				// row count.
				rc = rs.getInt(1);
			}

			return rc;
		}
		catch (Exception e)
		{
			throw ExceptionHandler(UM_Exception.ERR_UM_OBJECT_TYPE_IS_IN_USE, e);
		}
	}

	/**
	 * Deletes the object types whose names match filter, together with their objects. filter must
	 * not be null. Nothing here commits.
	 */
	private int deleteObjectTypesFromStorage (Connection con, UM_ValueFilter filter) throws UM_Exception
	{
		m_Logger.trace();

		try
		{
			int deletedCount = 0;
			String stmt = "";
			
			// A new GUID per call tags only the rows this call marks, so the select and the final
			// delete act on exactly this batch and not on rows marked by any other call.
			UM_GUID deleteTransactionId = UM_GUID.getNew();

			// Mark the matching object types, except the UM_ ones
			stmt = "update um_object_types set toBeDeleted = ? where name like ? and name not like 'UM_%'";
			// In LIKE, '_' matches any one character, so 'UM_%' spares every name of three or more
			// characters that begins with UM. Once marked, the rows drop out of every query here
			// that requires toBeDeleted is null.
			PreparedStatement sql = con.prepareStatement(stmt);
			
			sql.setBytes(1, deleteTransactionId.getBytes());
			sql.setString(2, filter.toString());
			sql.execute();
			
			// Read the marked object types
			sql = con.prepareStatement("select id from um_object_types where toBeDeleted = ?");
			sql.setBytes(1, deleteTransactionId.getBytes());
			ResultSet rs = sql.executeQuery();
			UM_GUID typeId = new UM_GUID();
			
			// All objects of each marked type are removed through deleteChild before the type rows
			// themselves are deleted. The typeId and objectId instances are reused and overwritten
			// on every row.
			while(rs.next()) {
				// For each ObjectType, delete all Objects
				typeId.setBytes(rs.getBytes(1));
				PreparedStatement select = con.prepareStatement(
					"select t1.id        " +
					"from   um_objects t1  " +
					"where                 " +
					"   t1.type_id = ?     " );
				
					select.setBytes(1, typeId.getBytes());
					ResultSet objectsToBeDeleted = select.executeQuery();

					UM_GUID objectId = new UM_GUID();

					while(objectsToBeDeleted.next()){
						objectId.setBytes(objectsToBeDeleted.getBytes(1));
						deleteChild(con, objectId);
					}
			}

			// Runs only after every object of the marked types has been handled. The returned
			// count is the number of type rows this statement removed, with objects not included.
			sql = con.prepareStatement("delete um_object_types where toBeDeleted = ?");
			sql.setBytes(1, deleteTransactionId.getBytes());
			sql.execute();
			m_ObjectTypeIds.clear();
			  
			deletedCount = sql.getUpdateCount(); 

			return deletedCount;
		}
		catch (Exception e)
		{
			throw ExceptionHandler(UM_Exception.ERR_UM_DELETE_OBJECT_TYPE, e);
		}
	}

	/**
	 * Returns whether an object reachable from the current user has the given object type.
	 */
	private boolean isObjectTypeUsedByUser (Connection con, UM_GUID objectTypeId) throws UM_Exception
	{
		m_Logger.trace();

		try
		{
			boolean rc = false;

			// Walks um_relations from the current user. Tree starts with the ref_ids of the user's
			// own relations and keeps following ref_id from each id it reaches. The result is true
			// as soon as any reached object has this type and the type is not marked for deletion.
			// The user's own id is in Tree only if some relation leads back to it.
			PreparedStatement select = con.prepareStatement(
				"DECLARE C CURSOR FOR " +
				"WITH RECURSIVE Tree(treeuser) AS ( " +
				"    SELECT distinct ref_id " +
				"    FROM um_relations " +
				"    WHERE " +
				"       id = ? " +
				"UNION ALL " +
				"    SELECT ref_id " +
				"    FROM um_relations, Tree " +
				"    WHERE " +
				"id = treeuser " +
				") " +
				"select distinct 1                      " +
				"from   Tree, um_objects t2, um_object_types t3     " +
				"where                           " +
				"   treeuser = t2.id and         " +
				"   t3.id = ? and                " +
				"   t2.type_id = t3.id and       " +
				"   t3.toBeDeleted is null       " );

			select.setBytes(1, m_User.m_Id.getBytes());
			select.setBytes(2, objectTypeId.getBytes());

			ResultSet rs = select.executeQuery();

			// One row is enough, and the rest of the result is not read.
			if (rs.next())
			{
				return true;
			}

			rs.close();

			return rc;
		}
		catch (Exception e)
		{
			throw ExceptionHandler(UM_Exception.ERR_UM_INTERNAL_ERROR, e);	
		}
	}

	private boolean isObjectTypeUsedByUser (Connection con, UM_Value objectTypeName) throws UM_Exception
	{
		m_Logger.trace();

		try
		{
			boolean rc = false;

			// Same walk as the id overload, but the type is matched by exact name rather than by
			// id or pattern.
			PreparedStatement select = con.prepareStatement(
				"DECLARE C CURSOR FOR " +
				"WITH RECURSIVE Tree(treeuser) AS ( " +
				"    SELECT distinct ref_id " +
				"    FROM um_relations " +
				"    WHERE " +
				"       id = ? " +
				"UNION ALL " +
				"    SELECT ref_id " +
				"    FROM um_relations, Tree " +
				"    WHERE " +
				"id = treeuser " +
				") " +
				"select distinct 1                      " +
				"from   Tree, um_objects t2, um_object_types t3     " +
				"where                           " +
				"   treeuser = t2.id and         " +
				"   t3.name = ? and                " +
				"   t2.type_id = t3.id and       " +
				"   t3.toBeDeleted is null       " );

			select.setBytes(1, m_User.m_Id.getBytes());
			select.setString(2, objectTypeName.toString());

			ResultSet rs = select.executeQuery();

			if (rs.next())
			{
				return true;
			}

			rs.close();

			return rc;
		}
		catch (Exception e)
		{
			throw ExceptionHandler(UM_Exception.ERR_UM_INTERNAL_ERROR, e);	
		}
	}

	/*------------------------------------------------------------------------------------------------
	 * Objects SQL I/O
	 *------------------------------------------------------------------------------------------------
	 */

	private UM_Objects getObjectsByTypeId (Connection con, UM_Object parent, UM_GUID typeId, UM_ValueFilter filter) throws UM_Exception
	{
		m_Logger.trace();

		try
		{
			// parent must not be null, since its id selects the children. The loop stops at the
			// first null from getNextChild.
			UM_Objects objects = new UM_Objects(this, parent, filter);
			ResultSet rs = getFirstChild(con, parent.m_Id, typeId, filter);

			// Process all child objects
			for (UM_Object newObject = getNextChild(con, rs); newObject != null; newObject = getNextChild(con, rs))
			{
				objects.addToList(newObject);
			}

			return objects;
		}
		catch (Exception e)
		{
			throw ExceptionHandler(e);
		}
	}

	private ResultSet getFirstSharedChild (Connection con, UM_GUID principalId, UM_GUID typeId, UM_ValueFilter filter) throws UM_Exception
	{
		m_Logger.trace();

		try
		{
			// With a null filter, val is not restricted. Otherwise val must match the LIKE
			// pattern.
			PreparedStatement select = null;
			
			if (filter == null)
			{
				// Lists objects of typeId that principalId reaches through um_principal and
				// um_acl, limited to one fixed ACE id. The seven columns follow the same order as
				// in getObjectById.
				select = con.prepareStatement(
					"select T1.owner_id, T1.pid, T1.id, T1.type_id, T1.val, T1.is_link, T1.integrity_type   " + 
					"from um_objects T1, um_principal T2, um_acl T3               " +
					"where                                                               " +
					"   T2.principal_id = ? and                                               " +
					"   T1.type_id = ? and                                                " +
					"   T1.id = T2.object_id and                                           " +
					"   T2.acl_id = T3.acl_id and                                          " +
					"   T3.ace_id = x'000000000000000000000000000000000000000000000003' "
				);

				select.setBytes(1, principalId.getBytes());
				select.setBytes(2, typeId.getBytes());
			}
			else
			{
				select = con.prepareStatement(
					"select T1.owner_id, T1.pid, T1.id, T1.type_id, T1.val, T1.is_link, T1.integrity_type   " + 
					"from um_objects T1, um_principal T2, um_acl T3             " +
					"where                                                             " +
					"   T2.principal_id = ? and                                             " +
					"   T1.type_id = ? and                                              " +
					"   T1.val like ? and                                               " +
					"   T1.id = T2.object_id and                                         " +
					"   T2.acl_id = T3.acl_id and                                        " +
					"   T3.ace_id = x'000000000000000000000000000000000000000000000003' "
				);

				select.setBytes(1, principalId.getBytes());
				select.setBytes(2, typeId.getBytes());
				select.setString(3, filter.toString());
			}

			return select.executeQuery();
		}
		catch (Exception e)
		{
			throw ExceptionHandler(UM_Exception.ERR_UM_GET_FIRST_CHILD, e);	
		}
	}



	/*------------------------------------------------------------------------------------------------
	 * ACE SQL I/O
	 *------------------------------------------------------------------------------------------------
	 */

	private ResultSet getACEs (Connection con, UM_ValueFilter filter) throws UM_Exception
	{
		// Unlike getRoles there is no null branch, so filter must not be null.
		m_Logger.trace();

		try
		{
			PreparedStatement select = null;

			select = con.prepareStatement(
				"select ace_id, name, description       " +
				"from um_ace                            " + 
				"where name like ? order by name        "
			);

			select.setString(1, filter.toString());

			return select.executeQuery();
		}
		catch (Exception e)
		{
			throw ExceptionHandler(UM_Exception.ERR_UM_GET_ACEs, e);	
		}
	}

	/*------------------------------------------------------------------------------------------------
	 * Permission SQL I/O
	 *------------------------------------------------------------------------------------------------
	 */


	private ResultSet getRolePermissions (Connection con, UM_GUID roleId) throws UM_Exception
	{
		m_Logger.trace();

		try
		{
			PreparedStatement select = null;

			select = con.prepareStatement(
				"select T1.permission_id, T1.name, T1.description                    " + 
				"from um_permission T1, um_role_permission_rel T2                    " + 
				"where T2.role_id = ? and T2.permission_id = T1.permission_id         " +
				"order by T1.name                                                    "
			);

			select.setBytes(1, roleId.getBytes());

			return select.executeQuery();
		}
		catch (Exception e)
		{
			throw ExceptionHandler(UM_Exception.ERR_UM_GET_ROLE_PERMISSIONS, e);	
		}
	}


	private ResultSet getUsersUsingRole (Connection con, UM_GUID roleId) throws UM_Exception
	{
		m_Logger.trace();

		try
		{
			PreparedStatement select = null;

			select = con.prepareStatement(
				"select id, val                                   " +
				"from um_user_role_rel, um_objects                " +
				"where role_Id = ? and user_id = id order by val  "
			);

			select.setBytes(1, roleId.getBytes());

			return select.executeQuery();
		}
		catch (Exception e)
		{
			// The role id is logged before the exception is wrapped, so the failing lookup can be
			// traced.
			m_Logger.debug("Select users using following role failed: x'" + roleId + "'");
			throw ExceptionHandler(UM_Exception.ERR_UM_GET_USERS_USING_ROLE, e);	
		}
	}	

	private ResultSet getUsergroupsUsingRole (Connection con, UM_GUID roleId) throws UM_Exception
	{
		m_Logger.trace();

		try
		{
			PreparedStatement select = null;

			select = con.prepareStatement(
				"select id, val                                              " +
				"from um_usergroup_role_rel, um_objects                      " +
				"where role_Id = ? and usergroup_id = id order by val        "
			);

			select.setBytes(1, roleId.getBytes());

			return select.executeQuery();
		}
		catch (Exception e)
		{
			m_Logger.debug("Select usergroups using following role failed: x'" + roleId + "'");
			throw ExceptionHandler(UM_Exception.ERR_UM_GET_USERGROUPS_USING_ROLE, e);	
		}
	}


	private ResultSet getUsersUsingPermission (Connection con, UM_GUID permissionId) throws UM_Exception
	{
		m_Logger.trace();

		try
		{
			PreparedStatement select = null;

			// Union of direct grants and grants through roles. UNION drops duplicate rows, so a
			// user holding the permission both ways appears once. Both placeholders take the same
			// permission id, and order by 2 sorts on val.
			select = con.prepareStatement(
				"select id, val                                                 " +
				"from um_user_permission_rel, um_objects                        " +
				"where permission_Id = ? and user_id = id                       " +
				"union                                                          " +
				"select id, val from um_role_permission_rel T1,                   " +
				"                            um_role T2,                          " +
				"                            um_user_role_rel T3,                 " +
				"                            um_objects T4                        " +
				"where T1.permission_Id = ?                                        " +
				"  and T1.role_id = T2.role_id and T2.role_id = T3.role_id         " +
				"  and T3.user_id = T4.id                                         " +
				"order by 2                                                       "
			);

			select.setBytes(1, permissionId.getBytes());
			select.setBytes(2, permissionId.getBytes());

			return select.executeQuery();
		}
		catch (Exception e)
		{
			m_Logger.debug("Select users using following permission failed: x'" + permissionId + "'");
			throw ExceptionHandler(UM_Exception.ERR_UM_GET_USERS_USING_PERMISSION, e);	
		}
	}


	private ResultSet getUsergroupsUsingPermission (Connection con, UM_GUID permissionId) throws UM_Exception
	{
		m_Logger.trace();

		try
		{
			PreparedStatement select = null;

			// Same shape as getUsersUsingPermission, for usergroups.
			select = con.prepareStatement(
				"select id, val                                                           " +
				"from um_usergroup_permission_rel, um_objects                             " +
				"where permission_Id = ? and usergroup_id = id                            " +
				"union                                                                    " +
				"select id, val from um_role_permission_rel T1,                           " +
				"                            um_role T2,                                  " +
				"                            um_usergroup_role_rel T3,                    " +
				"                            um_objects T4                                " +
				"where T1.permission_Id = ? and T1.role_id = T2.role_id and                " +
				"T2.role_id = T3.role_id and T3.usergroup_id = T4.id                       " +
				"order by 2                                                               "
			);

			select.setBytes(1, permissionId.getBytes());
			select.setBytes(2, permissionId.getBytes());

			return select.executeQuery();
		}
		catch (Exception e)
		{
			m_Logger.debug("Select usergroups using following permission failed: x'" + permissionId + "'");
			throw ExceptionHandler(UM_Exception.ERR_UM_GET_USERGROUPS_USING_PERMISSION, e);	
		}
	}

	private ResultSet getRolesUsingPermission (Connection con, UM_GUID permissionId) throws UM_Exception
	{
		m_Logger.trace();

		try
		{
			PreparedStatement select = null;

			select = con.prepareStatement(
				"select T2.role_id, T2.name, T2.description                              " +
				"from um_role_permission_rel T1,                                        " +
				"     um_role T2                                                        " +
				"where T1.permission_Id = ? and T1.role_id = T2.role_id                 " +
				"order by T2.name                                                      "
			);

			select.setBytes(1, permissionId.getBytes());

			return select.executeQuery();
		}
		catch (Exception e)
		{
			m_Logger.debug("Select roles using following permission failed: x'" + permissionId + "'");
			throw ExceptionHandler(UM_Exception.ERR_UM_GET_ROLES_USING_PERMISSION, e);	
		}
	}


	/*------------------------------------------------------------------------------------------------
	 * Role SQL I/O
	 *------------------------------------------------------------------------------------------------
	 */
	
	private ResultSet getRoles (Connection con, UM_ValueFilter filter) throws UM_Exception
	{
		m_Logger.trace();

		try
		{
			PreparedStatement select = null;

			if (filter == null)
			{
				select = con.prepareStatement(
					"select role_id, name, description        " +
					"from um_role                             " +
					"order by name                            "
				);
			}
			else
			{
				select = con.prepareStatement(
					"select role_id, name, description        " +
					"from um_role                             " +
					"where name like ? order by name          "
				);

				select.setString(1, filter.toString());
			}

			return select.executeQuery();
		}
		catch (Exception e)
		{
			throw ExceptionHandler(UM_Exception.ERR_UM_GET_ROLES, e);	
		}
	}


	/*------------------------------------------------------------------------------------------------
	 * Objects SQL I/O
	 *------------------------------------------------------------------------------------------------
	 */

	private UM_Object getObjectById (Connection con, UM_GUID id) throws UM_Exception
	{
		m_Logger.trace();

		try
		{
			PreparedStatement select = null;

			select = con.prepareStatement(
				"select owner_id, pid, id, type_id, val, is_link, integrity_type  " + 
				"from   um_objects                                                " + 
				"where                                                            " + 
				"   id = ? and id != x'000000000000000000000000000000000000000000000000'"
			);

			select.setBytes(1, id.getBytes());

			ResultSet rs = select.executeQuery();

			// Only the first row, if any, is turned into an object.
			return getNextChild(con, rs);
		}
		catch (Exception e)
		{
			throw ExceptionHandler(UM_Exception.ERR_UM_GET_OBJECT_BY_ID, e);	
		}
	}


	/*------------------------------------------------------------------------------------------------
	 * Permission SQL I/O
	 *------------------------------------------------------------------------------------------------
	 */


	private ResultSet getUserPermissions(Connection con, UM_GUID userId) throws UM_Exception
	{
		m_Logger.trace();

		try
		{
			PreparedStatement select = null;

			select = con.prepareStatement(
				"select T1.permission_id, T1.name, T1.description                " + 
				"from um_permission T1, um_user_permission_rel T2                  " + 
				"where T2.user_id = ? and T2.permission_id = T1.permission_id   " + 
				"order by 2                                                     "
			);

			select.setBytes(1, userId.getBytes());

			return select.executeQuery();
		}
		catch (Exception e)
		{
			throw ExceptionHandler(UM_Exception.ERR_UM_GET_USER_PERMISSIONS, e);	
		}
	}


	private ResultSet getUsergroupPermissions (Connection con, UM_GUID usergroupId) throws UM_Exception
	{
		m_Logger.trace();

		try
		{
			PreparedStatement select = null;

			select = con.prepareStatement(
				"select T1.permission_id, T1.name, T1.description                          " + 
				"from um_permission T1, um_usergroup_permission_rel T2                    " + 
				"where T2.usergroup_id = ? and T2.permission_id = T1.permission_id         " + 
				"order by 2                                                               "
			);

			select.setBytes(1, usergroupId.getBytes());

			return select.executeQuery();
		}
		catch (Exception e)
		{
			throw ExceptionHandler(UM_Exception.ERR_UM_GET_USERGROUP_PERMISSIONS, e);	
		}
	}


	private ResultSet getUserAllPermissions(Connection con, UM_GUID userId) throws UM_Exception
	{
		m_Logger.trace();

		try
		{
			PreparedStatement select = null;

			// Column 4 marks the source: 0 for a direct grant, 1 for a grant through a role. For
			// role grants the role name is in column 5, which is empty for direct grants. Rows
			// that differ in these columns both survive UNION, so a permission held directly and
			// through a role comes back twice. Order by 2 sorts on permission name.
			select = con.prepareStatement(
				"select T1.permission_id, T1.name, T1.description, 0, '' as ROLE_NAME from um_permission T1, um_user_permission_rel T2 "
				+ "where T2.user_id = ? and T2.permission_id = T1.permission_id   "
				+ "union                    "
			    + "select T1.permission_id, " 
				+ "\t T1.name, " 
				+ "\t T1.description, " 
				+ "\t 1, " 				
				+ "    T4.name "
			    + "from um_permission T1, " 
				+ "\t um_role_permission_rel T2, "
				+ "\t um_user_role_rel T3, "
				+ "    um_role T4 "
				+ "where T3.user_id = ? and T2.permission_id = T1.permission_id "
			    + " and T2.role_id = T3.role_id and T3.role_id = T4.role_id "
			    + "order by 2 "
			);

			select.setBytes(1, userId.getBytes());
			select.setBytes(2, userId.getBytes());

			return select.executeQuery();
		}
		catch (Exception e)
		{
			throw ExceptionHandler(UM_Exception.ERR_UM_GET_USER_All_PERMISSIONS, e);	
		}
	}

	private ResultSet getUsergroupAllPermissions(Connection con, UM_GUID usergroupId) throws UM_Exception
	{
		m_Logger.trace();

		try
		{
			PreparedStatement select = null;

			// Same layout as getUserAllPermissions, but role grants are marked 2. The fifth column
			// holds the role name despite its alias.
			select = con.prepareStatement(
				"select T1.permission_id, T1.name, T1.description, 0, '' as USERGROUP_NAME from um_permission T1, um_usergroup_permission_rel T2 "
				+ "where T2.usergroup_id = ? and T2.permission_id = T1.permission_id   "
				+ "union                    "
			    + "select T1.permission_id, " 
				+ "\t T1.name, " 
				+ "\t T1.description, " 
				+ "\t 2, " 				
				+ "    T4.name "
			    + "from um_permission T1, " 
				+ "\t um_role_permission_rel T2, "
				+ "\t um_usergroup_role_rel T3, "
				+ "    um_role T4 "
				+ "where T3.usergroup_id = ? and T2.permission_id = T1.permission_id "
			    + " and T2.role_id = T3.role_id and T3.role_id = T4.role_id "
			    + "order by 2 "
			);

			select.setBytes(1, usergroupId.getBytes());
			select.setBytes(2, usergroupId.getBytes());

			return select.executeQuery();
		}
		catch (Exception e)
		{
			throw ExceptionHandler(UM_Exception.ERR_UM_GET_USERGROUP_All_PERMISSIONS, e);	
		}
	}



	/*------------------------------------------------------------------------------------------------
	 * Role SQL I/O
	 *------------------------------------------------------------------------------------------------
	 */

	private ResultSet getUserRoles(Connection con, UM_GUID userId) throws UM_Exception
	{
		m_Logger.trace();

		try
		{
			PreparedStatement select = null;

			select = con.prepareStatement(
				"select T1.role_id, T1.name, T1.description  " + 
				"from um_role T1, um_user_role_rel T2        " + 
				"where T2.user_id = ?                        " +
				"and T2.role_id = T1.role_id                 " +
				"order by T1.name                            "
			);

			select.setBytes(1, userId.getBytes());

			return select.executeQuery();
		}
		catch (Exception e)
		{
			throw ExceptionHandler(UM_Exception.ERR_UM_GET_USER_ROLES, e);	
		}
	}


	private ResultSet getUsergroupRoles(Connection con, UM_GUID usergroupId) throws UM_Exception
	{
		m_Logger.trace();

		try
		{
			PreparedStatement select = null;

			select = con.prepareStatement(
				"select T1.role_id, T1.name, T1.description  " + 
				"from um_role T1, um_usergroup_role_rel T2   " + 
				"where T2.usergroup_id = ?                   " +
				"and T2.role_id = T1.role_id                 " +
				"order by T1.name                            "
			);

			select.setBytes(1, usergroupId.getBytes());

			return select.executeQuery();
		}
		catch (Exception e)
		{
			throw ExceptionHandler(UM_Exception.ERR_UM_GET_USERGROUP_ROLES, e);	
		}
	}


	/*------------------------------------------------------------------------------------------------
	 * Repository Location Setters
	 *------------------------------------------------------------------------------------------------
	 */
	public UM_Object setRepositoryLocationURL (
									UM_RepositoryLocationHTTP repositoryLocation, 
									UM_Value                  newURL
									)
									throws UM_Exception
	{
		m_Logger.trace();

		Connection con = null;

		try
		{
			con = getConnectionUM();

			UM_Object newURLObject;

			// A null newURL removes the URL objects instead of setting one.
			if (newURL != null)
			{
				UM_GUID urlId = setProperty(
									con, 
									repositoryLocation.m_Id, 
									UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_HTTP_URL, 
									newURL
									);
				// In-memory mirror of the stored property, owned by the current user.
				newURLObject = new UM_Object(this, m_User.m_Id, repositoryLocation.m_Id, urlId, UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_HTTP_URL, newURL, false);
				repositoryLocation.m_URL = newURLObject;
			}
			else
			{
				deleteChilds(con, repositoryLocation.m_Id, UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_HTTP_URL, null);
				newURLObject = null;
			}

			// The commit follows both the storage change and the in-memory update. An exception
			// before it skips the commit.
			con.commit();

			return newURLObject;
		}
		catch (Exception e)
		{
			throw ExceptionHandler(e);
		}
		finally
		{
			// Runs on every path, so the connection is handed back even on failure.
			putConnectionUM(con);
		}
	}


	public UM_Object setRepositoryLocationSchema (
									UM_RepositoryLocationDB repository, 
									UM_Value                newSchema
									)
									throws UM_Exception
	{
		m_Logger.trace();

		Connection con = null;

		try
		{
			con = getConnectionUM();

			UM_Object newSchemaObject;

			// Same as setRepositoryLocationURL, for the schema property.
			if (newSchema != null)
			{
				UM_GUID schemaId = setProperty(
									con, 
									repository.m_Id, 
									UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_DB_SCHEMA, 
									newSchema
									);

				newSchemaObject = new UM_Object(this, m_User.m_Id, repository.m_Id, schemaId, UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_DB_SCHEMA, newSchema, false);
				repository.m_Schema = newSchemaObject;
			}
			else
			{
				deleteChilds(con, repository.m_Id, UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_DB_SCHEMA, null);
				newSchemaObject = null;
			}

			con.commit();

			return newSchemaObject;
		}
		catch (Exception e)
		{
			throw ExceptionHandler(e);
		}
		finally
		{
			putConnectionUM(con);
		}
	}


	public UM_DatabaseMaxDB setRepositoryLocationDatabase (
									UM_RepositoryLocationDB repositoryLocation, 
									UM_DatabaseMaxDB        newDatabase
									)
									throws UM_Exception
	{
		m_Logger.trace();

		Connection con = null;

		try
		{
			con = getConnectionUM();

			// The current link is removed first, so at most one database link remains. Passing
			// null only unlinks.
			if (repositoryLocation.m_Database != null)
				deleteChildLink(con, repositoryLocation.m_Id, repositoryLocation.m_Database.m_Id);

			if (newDatabase != null)
			{
				addChildLink(con, repositoryLocation, newDatabase);
				repositoryLocation.m_Database = newDatabase;
			}

			con.commit();

			return newDatabase;
		}
		catch (Exception e)
		{
			throw ExceptionHandler(e);
		}
		finally
		{
			putConnectionUM(con);
		}
	}


	/**
	 * Stores user management objects in the UM database. Each public method takes a pooled connection,
	 * commits on success and returns the connection in finally, where a rollback discards anything not
	 * committed.
	 */
  
  /////////////////////////////////////////
  // class variables  
 

  /**
   * Both session pools are static and shared by all instances. The UM connection lists below
   * belong to each instance.
   */

 
  /////////////////////////////////////////
  // instance variables  

  
  // UserManagement database connection pool
  /**
   * Both lists are changed only inside synchronized methods. A pooled connection is in the free
   * list or the used list, never both.
   */

  
  // Parameters for the connect to UserManagement database
  /**
   * Caps the used list, that is, how many UM connections are handed out at once.
   */
  /**
   * Appended to the URL as is after "autocommit=off", so it must be empty or start with '&'.
   */
 
  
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
      rs.getStatement().close();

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
      rs.getStatement().close();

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
      rs.getStatement().close();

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
      if (objectId == null) throw new UM_Exception(UM_Exception.ERR_UM_OBJECT_NOT_FOUND); 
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
      throw ExceptionHandler(UM_Exception.ERR_UM_UPDATE_OBJECT_VALUE_FAILED, e);
    }
  }
  
  
  private void updateRoleName(Connection con, UM_GUID roleId, UM_Value newName, UM_Value newDescription) throws UM_Exception {
    m_Logger.trace();
    try {
      PreparedStatement stmt = null;
      // Thrown inside the try, so it reaches the caller as the cause of code 70. A null name or
      // description fails in toString and is also reported as 70.
      if (roleId == null) throw new UM_Exception(UM_Exception.ERR_UM_ROLE_NOT_FOUND); 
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
        throw ExceptionHandler(UM_Exception.ERR_UM_NOT_ALLOWED_DUPLICATE, eSQL);
      }
      throw ExceptionHandler(UM_Exception.ERR_UM_UPDATE_ROLE_NAME_FAILED, eSQL);
    }
    catch (Exception e) {
      throw ExceptionHandler(UM_Exception.ERR_UM_UPDATE_ROLE_NAME_FAILED, e);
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
      if (permissionId == null) throw new UM_Exception(UM_Exception.ERR_UM_PERMISSION_NOT_FOUND); 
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
      throw ExceptionHandler(UM_Exception.ERR_UM_UPDATE_PERMISSION_NAME_DESCRIPTION_FAILED, e);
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
      if (objectTypeId == null) throw new UM_Exception(UM_Exception.ERR_UM_OBJECT_TYPE_NOT_FOUND); 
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
      throw ExceptionHandler(UM_Exception.ERR_UM_UPDATE_OBJECT_TYPE_NAME_DESCRIPTION_FAILED, e);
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
      throw ExceptionHandler(UM_Exception.ERR_UM_INTERNAL_ERROR, e);         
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
      throw ExceptionHandler(UM_Exception.ERR_UM_INTERNAL_ERROR, e);         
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
      throw ExceptionHandler(UM_Exception.ERR_UM_DELETE_OBJECT, e);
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
      throw ExceptionHandler(UM_Exception.ERR_UM_CHECK_ZOMBIES, e);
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
    return ExceptionHandler(UM_Exception.ERR_UM_INTERNAL_ERROR, e);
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
          throw ExceptionHandler(UM_Exception.ERR_UM_CONNECT, e);
        }
      }
      else {
        // There exist no free connections and already the max. count is reached.
        while (m_FreeConnectionList.size() < 1 && m_UsedConnectionList.size() >= m_UMMaxSessions) {
          try {
            m_Logger.warning("Waiting for free UM session", 
                             "Used sessions: " + m_UsedConnectionList.size());
            // Releases the monitor until putConnectionUM calls notifyAll.
            this.wait();
          }
          catch (InterruptedException e) {
            m_Logger.debug("Connect to UM failed", e);
            throw ExceptionHandler(UM_Exception.ERR_UM_CONNECT, e);
          }
        }
        // A connection dropped by putConnectionUM leaves room for a new one.
        if (m_FreeConnectionList.size() < 1) {
          return getConnectionUM();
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
        // Discards uncommitted work so the next user starts clean. A connection whose rollback
        // fails is closed and leaves the pool.
        connection.rollback();
      }
      catch (SQLException ex) {
        m_Logger.debug("Rollback on UM connection failed", ex);
        if (m_UsedConnectionList.remove(connection)) {
          try {
            connection.close();
          }
          catch (SQLException exClose) {
          }
        }
        notifyAll();
        return;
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
      sessionRepository = (UM_SessionRepository) createSession(SESSION_TYPE_REPOSITORY,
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
          throw ExceptionHandler(UM_Exception.ERR_UM_CONNECT, sqlEx);
        }
      }
      else {
        // Create the new UM_Exception
        m_Logger.debug("Get session failed", e);
        throw ExceptionHandler(UM_Exception.ERR_UM_CONNECT, e);
      }
    }
    
    // create new session object
    sessionRepository = (UM_SessionRepository) createSession(SESSION_TYPE_REPOSITORY,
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


	/**
	 * Keeps pools of open SQL and DBM connections keyed by server, database, connection key and
	 * session attributes. Sessions take a connection out of the pool and put it back when done.
	 */
// private attributes
	//----------------------------------------------------------------
	/**
	 * Both pools are static and shared by every instance of this class.
	 */
	
	//----------------------------------------------------------------
	/**
	 * The NI router logon credentials are used both in the SQL URL and in the DBM connect
	 * properties.
	 */

	//----------------------------------------------------------------
	//----------------------------------------------------------------
	private synchronized UM_Session getSessionSQLWithConnectionKey(Connection con, UM_DatabaseMaxDB database, 
				 												   UM_ConnectionKey connectionKey, UM_SessionAttributesSQL sessionAttributesSQL, int sessionType) 
			throws UM_Exception
	{
		m_Logger.trace();
		SessionDescriptor sd = null;
		if (sessionAttributesSQL == null)
		{
			sessionAttributesSQL = new UM_SessionAttributesSQL();
		}
		
		Connection connection = null;
		
		// Search connection connection pool
		UM_SessionPoolItem item = m_ConnectionsSQL.getSession(null, database.m_Id, connectionKey.m_Id, sessionAttributesSQL);
		if (item != null)
		{
			connection = (Connection) item.getConnection();
			// Take the item out of the pool before handing it on, so the same connection never
			// backs two sessions at once. The method is synchronized, so the lookup and the
			// removal happen as one step.
			m_ConnectionsSQL.removeSession(null, database.m_Id, connectionKey.m_Id, sessionAttributesSQL);
			m_Logger.debug("Found SQL connection in pool:" + UM_SessionPoolItem.getKey(null, database, connectionKey, sessionAttributesSQL));
			sd = new SessionDescriptor(con, connectionKey, database);
			// A pooled connection keeps whatever current schema the previous session left. When
			// hasSchema reports true, the schema is reset to this logon user before reuse.
			if(hasSchema(connection))
			{
				setCurrentSchemaToUser(connection, sd.userName);
			}


			return createSession(sessionType, database, connectionKey, sessionAttributesSQL, connection, sd.userName);
		}

		m_Logger.debug("Establish new SQL connection:" + UM_SessionPoolItem.getKey(null, database, connectionKey, sessionAttributesSQL));

		// Create new connection
		sd = new SessionDescriptor(con, connectionKey, database);
		String databaseURL = "";		
		try
		{
			// Loading the driver class registers it with DriverManager before getConnection is
			// called.
			Class.forName("com.sap.dbtech.jdbc.DriverSapDB");
			databaseURL = "jdbc:sapdb://";

			boolean niEnabled = false;
			UM_Object umSapNiKey = null;
			if (sd.server != null)
			{
				umSapNiKey = getProperty(con, sd.server, UM_ObjectType.TYPE_ID_UM_CONNECTION_PARAMETER_SAP_NI_KEY);
			}
			if (umSapNiKey != null)
			{
				UM_Object umSapNiRouterString = getProperty(con, sd.server, UM_ObjectType.TYPE_ID_UM_CONNECTION_PARAMETER_SAP_NI_ROUTER_STRING);
				if (umSapNiRouterString == null)
				{
					// A stored NI key without a router string cannot form a URL and is reported as
					// error 112. setNiParameter writes both values or neither.
					throw new UM_Exception(UM_Exception.ERR_UM_MISSING_SAP_NI_ROUTER_STRING);
				}

				String newRouterString = umSapNiRouterString.getName();
				databaseURL += "sapni:"  + newRouterString + ":inpas/" + sd.databaseName +"?ni_sap_key=" + umSapNiKey.getName();
				
				databaseURL = databaseURL + "&ni_sap_logon_user="+m_SapNiCSNUser;
				databaseURL = databaseURL + "&ni_sap_logon_auth="+m_SapNiCSNPassword;
				databaseURL = databaseURL + "&ni_sap_logon_host="+"router-logon.example";
				niEnabled = true; 
			}
			else
			{
				databaseURL = databaseURL + sd.nodeName + "/" + sd.databaseName;
			}
			// The attributes are never null here, because a default was set at the top. With SAP
			// NI the URL already carries a "?" query, so the attributes are joined with "&".
			// Otherwise they open the query with "?".
			if (sessionAttributesSQL != null)
			{
				if (niEnabled)
					databaseURL = databaseURL + "&" + sessionAttributesSQL.toString();
				else
					databaseURL = databaseURL + "?" + sessionAttributesSQL.toString();
			}
			connection = DriverManager.getConnection(databaseURL, sd.userName, sd.userPassword);
		}
		catch(Exception e)
		{
			m_Logger.debug("Create new SQL connection failed: ", e);
			// The logon password is masked in the logged URL
			m_Logger.debug("Create new SQL connection failed: ", "Node      : " + sd.nodeName + "\n" +
																 "Database: " + sd.databaseName + "\n" +
																 "User    : " + sd.userName + "\n" +
																 "URL     : " + databaseURL.replace("ni_sap_logon_auth=" + m_SapNiCSNPassword, "ni_sap_logon_auth=*****"));

   			// Every failure, whether class loading, lookup or connect, is reported as error 2. The
   			// cause is attached only when it is an SQLException.
   			UM_Exception umException = new UM_Exception(UM_Exception.ERR_UM_CONNECT);
   			if (e instanceof SQLException)
   			{
   				umException.setSQLException((SQLException)e);
   			}
   			throw umException;
		}

		// So, there was no open connection found. Now create and return a new session
		return createSession(sessionType, database, connectionKey, sessionAttributesSQL, connection, sd.userName);
	}
	//----------------------------------------------------------------
	//----------------------------------------------------------------
	private synchronized UM_Session getSessionSQLMinDB(Connection con, UM_DatabaseMinDB database, 
													   UM_ConnectionKey connectionKey, UM_SessionAttributesSQL sessionAttributesSQL) 
	   		throws UM_Exception
	{
		m_Logger.trace();
		if (sessionAttributesSQL == null)
		{
			sessionAttributesSQL = new UM_SessionAttributesSQL();
		}
		SessionDescriptor sd               = new SessionDescriptor(con, connectionKey, database);
		UM_Object         umDatabaseFolder = getProperty(con, connectionKey, UM_ObjectType.TYPE_ID_UM_MINDB_DATABASE_FOLDER);
		String databaseFolder = (umDatabaseFolder != null) ? umDatabaseFolder.m_Value.toString() : "";

		m_Logger.debug("Establish new MinDB SQL connection: <" + sd.nodeName + ">, <" + sd.databaseName + ">, <" + 
										  sd.userName + ">, <" + databaseFolder + ">");
		
		Connection connection = null; 
		try
		{
			String databaseURL = "";
			// If the connection is established with DQE on an embedded node then use the DQE driver
			if ( isDQE(con, database) && 
				(sd.nodeName.equals("<Embedded>"))           )
			{
				Class.forName("com.sap.sdb.minDB.DriverDQE");
				databaseURL = "jdbc:DQE://";
				Properties connectProps = getDQEConnectProperties(con, connectionKey, sd.userName, sd.userPassword);
				connection = DriverManager.getConnection(databaseURL, connectProps);
			}
			// Otherwise use the MinDB drivers
			else
			{
				if (sd.nodeName.equals("<Embedded>"))
				{
					Class.forName("com.sap.sdb.minDB.DriverEmbeddedMinDB");
			 		// An empty folder, including a missing folder property, gives a URL without
			 		// the minDB parameter.
			 		if (databaseFolder.length() > 0)
						databaseURL = "jdbc:embeddedMinDB://" + "?minDB=" + databaseFolder; 
			 		else
			 			databaseURL = "jdbc:embeddedMinDB://"; 
					connection = DriverManager.getConnection(databaseURL, sd.userName, sd.userPassword);
				}
				else
				{
					Class.forName("com.sap.sdb.minDB.DriverMinDB");
					databaseURL = "jdbc:MinDB://" + sd.nodeName + ":" + getMinDBPort(con, database); 
					Properties connectProps = getDQEConnectProperties(con, connectionKey, sd.userName, sd.userPassword);
					connection = DriverManager.getConnection(databaseURL, connectProps);
				}
			}
			// Any value other than "OFF" turns autocommit on.
			if (sessionAttributesSQL.getAutocommit().equals("OFF"))
			{
				connection.setAutoCommit(false);
			}
			else
			{
				connection.setAutoCommit(true);
			}
			
		    // An isolation name not matched below leaves the driver's default level unchanged.
		    if (sessionAttributesSQL.getIsolation().equals("TRANSACTION_READ_COMMITTED"))
		    {
		        connection.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
		    }
		    else if (sessionAttributesSQL.getIsolation().equals("TRANSACTION_REPEATABLE_READ"))
		    {
		        connection.setTransactionIsolation(Connection.TRANSACTION_REPEATABLE_READ);
		    }
		    else if (sessionAttributesSQL.getIsolation().equals("TRANSACTION_SERIALIZABLE"))
		    {
		        connection.setTransactionIsolation(Connection.TRANSACTION_SERIALIZABLE);
		    }
		    else if (sessionAttributesSQL.getIsolation().equals("TRANSACTION_READ_UNCOMMITTED"))
		    {
		        connection.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
		    }
		}
		catch(Exception e)
		{
			m_Logger.debug("Create new MinDB SQL connection failed: ", e);
			m_Logger.debug("Create new MinDB SQL connection failed: ", "Node: " + sd.nodeName + "\n" +
																	   "Database: " + sd.databaseName + "\n" +
																	   "Database Folder: " + databaseFolder + "\n" +
																	   "User: " + sd.userName + "\n" +
																	   "Autocommit: " + sessionAttributesSQL.getAutocommit() + "\n" +
																	   "Isolation Level: " + sessionAttributesSQL.getIsolation());
			// Errors, including those from the autocommit and isolation settings, are mapped to
			// error 2 by ExceptionHandler.
			throw ExceptionHandler(UM_Exception.ERR_UM_CONNECT, e);
		}

		return new UM_SessionSQL(this, database, connectionKey, sessionAttributesSQL, connection);
	}
	//----------------------------------------------------------------
	public void setConnectionParameter(UM_ConnectionKey connectionKey, String userName, String userPassword, String description) 
		throws UM_Exception
	{
		m_Logger.trace();
		Connection con = null;
        try
        {
        	con = getConnectionUM();
        	setConnectionParameter(con, connectionKey, userName, userPassword, description);
			// The property writes become visible only after this commit. putConnectionUM runs even
			// when getConnectionUM failed and con is still null.
			con.commit();
        }
        catch (Exception e)
        {
        	throw ExceptionHandler(e);
        }
        finally
        {
        	putConnectionUM(con);
        }
	}
	//----------------------------------------------------------------
	private void setConnectionParameter(Connection con, UM_ConnectionKey connectionKey, String userName, String userPassword, String description) 
	   throws UM_Exception
	{
		UM_Object umUserName = setProperty(con, connectionKey, UM_ObjectType.TYPE_ID_UM_CONNECTION_PARAMETER_NAME, userName);
		connectionKey.m_UserName           = (umUserName != null) ? umUserName.toString() : null;
		// A null password is stored as an empty string, never as null.
		if (userPassword == null)
			userPassword = "";
		connectionKey.m_UserPassword       = setProperty(con, connectionKey, UM_ObjectType.TYPE_ID_UM_CONNECTION_PARAMETER_PASSWORD, userPassword);
		connectionKey.m_ConnectionDescription = setProperty(con, connectionKey, UM_ObjectType.TYPE_ID_UM_CONNECTION_PARAMETER_DESCRIPTION, description);
		// Pooled sessions for this key still hold the old logon, so they are closed once the new
		// credentials are stored.
		m_ConnectionsSQL.closeConnections(connectionKey);
		m_ConnectionsDBM.closeConnections(connectionKey);
	}
	//----------------------------------------------------------------
	public void setNiParameter(UM_Server server, String sapNiKey, String sapNiRouterString) 
	   throws UM_Exception
	{
		m_Logger.trace();
		Connection con = null;
        try
        {
        	con = getConnectionUM();
			setNiParameter(con, server, sapNiKey, sapNiRouterString);
			con.commit();
        }
        catch (Exception e)
        {
        	throw ExceptionHandler(e);
        }
        finally
        {
        	putConnectionUM(con);
        }
	}	
	//----------------------------------------------------------------
	private void setNiParameter(Connection con, UM_Server server, String sapNiKey, String sapNiRouterString) 
	   throws UM_Exception
	{
		// Both values are needed. If either is null nothing is written and the existing NI
		// settings stay, so this call cannot clear them.
		if ((sapNiKey != null) && (sapNiRouterString != null))
		{
			server.m_SapNiKey          = setProperty(con, server, UM_ObjectType.TYPE_ID_UM_CONNECTION_PARAMETER_SAP_NI_KEY, sapNiKey);
			server.m_SapNiRouterString = setProperty(con, server, UM_ObjectType.TYPE_ID_UM_CONNECTION_PARAMETER_SAP_NI_ROUTER_STRING, sapNiRouterString);
		}
	}	
	//----------------------------------------------------------------
	//----------------------------------------------------------------
	private synchronized UM_SessionDBM getSessionDBM(Connection con, UM_DatabaseMaxDB database, 
													 UM_ConnectionKey connectionKey, UM_SessionAttributesDBM sessionAttributesDBM)
		throws UM_Exception
	{
		SessionDescriptor sd                = null;
		DBM               connection        = null;
		
	    // Search database connection pool
		UM_SessionPoolItem item = m_ConnectionsDBM.getSession(null, database.m_Id, connectionKey.m_Id, sessionAttributesDBM);
		if (item != null)
		{
			connection = (DBM) item.getConnection();
			m_ConnectionsDBM.removeSession(null, database.m_Id, connectionKey.m_Id, sessionAttributesDBM);
			m_Logger.debug("Found DBM connection in pool:" + UM_SessionPoolItem.getKey(null, database, connectionKey, sessionAttributesDBM));
			return new UM_SessionDBM(this, database, connectionKey, sessionAttributesDBM, connection);
		}

		m_Logger.debug("Establish new DBM connection:" + UM_SessionPoolItem.getKey(null, database, connectionKey, sessionAttributesDBM));
		
		// Create new connection
		UM_SessionDBM     newSession        = null;
		sd                = new SessionDescriptor(con, connectionKey, database);
		//------------------------------------------------------------
		try
		{
			connection = openSessionDBM(con, sd.server, sd.nodeName, sd.databaseName, sessionAttributesDBM);
			newSession = new UM_SessionDBM(this, database, connectionKey, sessionAttributesDBM, connection);
			//------------------------------------------------------------
			if ((sd.userName != null) && (sd.userPassword != null))
			{
				// connect to database
				newSession.execute("user_logon " + sd.userName + "," + sd.userPassword);
			}
		}
		//------------------------------------------------------------
		catch (UM_Exception e)
		{
			// Failures are logged only at info level. A UM_Exception is rethrown unchanged, while
			// anything else becomes error 2 without its cause.
			if ( m_Logger.isInfo() )
			{
				m_Logger.info("Create new DBM connection failed: ", e);
				m_Logger.info("Create new DBM connection failed: ", "\nNode    : " + sd.nodeName + "\n" +
																	 "Database: " + sd.databaseName + "\n" +
																	 "User    : " + sd.userName);
			}
			throw e;
		}
		//------------------------------------------------------------
		catch (Exception e)
		{
			if ( m_Logger.isInfo() )
			{
				m_Logger.info("Create new DBM connection failed: ", e);
				m_Logger.info("Create new DBM connection failed: ", "\nNode    : " + sd.nodeName + "\n" +
																	 "Database: " + sd.databaseName + "\n" +
																	 "User    : " + sd.userName);
			}
			UM_Exception umException = new UM_Exception(UM_Exception.ERR_UM_CONNECT);
			throw umException;
		}
		//------------------------------------------------------------
		return newSession;
	}
	//----------------------------------------------------------------
	private synchronized UM_SessionDBM getSessionDBM(Connection con, UM_Server server, UM_SessionAttributesDBM sessionAttributesDBM) 
			throws UM_Exception
	{
		DBM connection = null;
		
	    // Suche im Connection-Pool ob schon ein entsprechende Connection vorliegt.
		UM_SessionPoolItem item = m_ConnectionsDBM.getSession(server.m_Id, null, null, sessionAttributesDBM);
		if (item != null)
		{
			connection = (DBM) item.getConnection();
			m_ConnectionsDBM.removeSession(server.m_Id, null, null, sessionAttributesDBM);
			m_Logger.debug("Found DBM connection in pool:" + UM_SessionPoolItem.getKey(server, null, null, sessionAttributesDBM));
			return new UM_SessionDBM(this, server, sessionAttributesDBM, connection);
		}

		m_Logger.debug("Establish new DBM connection:" + UM_SessionPoolItem.getKey(server, null, null, sessionAttributesDBM));
		
		// Create new connection
		UM_SessionDBM     newSession    = null;
		
		try
		{
			// The server name serves as node name, and no database name is passed, so no "dbname"
			// property is set.
			connection = openSessionDBM(con, server, server.getName(), null, sessionAttributesDBM);
			newSession = new UM_SessionDBM(this, server, sessionAttributesDBM, connection);
		}
		catch (UM_Exception e)
		{
			if ( m_Logger.isInfo() )
			{
				m_Logger.info("Create new DBM connection failed: ", e);
				m_Logger.info("Create new DBM connection failed: ", "Node    : " + server.getName());
			}
			throw e;
		}
		catch (Exception e)
		{
			if ( m_Logger.isInfo() )
			{
				m_Logger.info("Create new DBM connection failed: ", e);
				m_Logger.info("Create new DBM connection failed: ", "Node    : " + server.getName());
			}
			UM_Exception umException = new UM_Exception(UM_Exception.ERR_UM_CONNECT);
			throw umException;
		}
		return newSession;
	}
	//----------------------------------------------------------------
	private synchronized DBM openSessionDBM(Connection con, UM_Server server, String nodeName, String databaseName, UM_SessionAttributesDBM sessionAttributesDBM)
		throws UM_Exception
	{
		DBM        connection        = null;
		Properties oProps            = new Properties();
		boolean niEnabled = false;
		String extendedNodeName = nodeName;
		
		UM_Object umSapNiKey = null;
		if (server != null)
		{
			// The NI lookup runs even for a "<Local>" node, so a key without a router string fails
			// with 112 there too.
			umSapNiKey = getProperty(con, server, UM_ObjectType.TYPE_ID_UM_CONNECTION_PARAMETER_SAP_NI_KEY);
			if (umSapNiKey != null)
			{
				UM_Object umSapNiRouterString = getProperty(con, server, UM_ObjectType.TYPE_ID_UM_CONNECTION_PARAMETER_SAP_NI_ROUTER_STRING);
				if (umSapNiRouterString == null)
				{
					throw new UM_Exception(UM_Exception.ERR_UM_MISSING_SAP_NI_ROUTER_STRING);
				}
				String newRouterString = umSapNiRouterString.getName();
				extendedNodeName = "sapni:"  + newRouterString + ":inpas/";
				niEnabled = true; 
			}
		}
		
		//------------------------------------------------------------
		// Check if connection is local. If yes then set "" as 
		// Hostname, otherwise taken the name from parameter
		//------------------------------------------------------------
		if (nodeName.compareToIgnoreCase("<Local>") == 0)
		{
			oProps.setProperty("host", "");
		}
		else
		{
			oProps.setProperty("host", extendedNodeName);
			if (niEnabled)
			{
				oProps.setProperty("ni_sap_logon_user", m_SapNiCSNUser);
				oProps.setProperty("ni_sap_logon_auth", m_SapNiCSNPassword);
				oProps.setProperty("ni_sap_logon_host", "router-logon.example");
				oProps.setProperty("ni_sap_key", umSapNiKey.getName());
			}
		}
		
		if (databaseName != null)
		{
			oProps.setProperty("dbname", databaseName);
		}
		if (sessionAttributesDBM != null)
		{
			if (sessionAttributesDBM.getInstallationPath() != null)
			{
				oProps.setProperty("dbroot", sessionAttributesDBM.getInstallationPath());
			}
		}
		//------------------------------------------------------------
		try
		{
			connection = new DBM(oProps);
		} 
		catch (RTEException e)
		{
			throw new UM_Exception(e);
		}
		return connection;
	}
	
    //----------------------------------------------------------------
	//
	// Returns session in pool
	//
	//----------------------------------------------------------------
	public synchronized void putConnection(UM_Session session)
	{
		m_Logger.trace();
		try
		{
			// Sessions with no database are never pooled. Only the cleanUp in the finally block
			// runs for them.
			if (session.m_Database == null)
			{
				return;
			}
			if (session.getSessionType().isSQL())
			{
			UM_SessionSQL sessionSQL = (UM_SessionSQL)session;
			Connection con = null;
			UM_ConnectionKey connectionKey = null; 
			UM_SessionAttributesSQL sessionAttributes = null;
				con = sessionSQL.getConnection();
				connectionKey = sessionSQL.getConnectionKey();  
				try
				{
					// Check jdbc connection if it is ok
					if (con == null || con.isClosed())
					{
						sessionSQL.cleanUp();
						m_Logger.info("Session already closed or invalid");
						return;
					}
					// Do a rollback to be sure that the last transaction is finished
					con.rollback();
				}
				catch (SQLException e)
				{
					sessionSQL.cleanUp();
					m_Logger.debug("Put session into free list failed", e);
					return;
				}
				sessionAttributes = sessionSQL.getSessionAttributes();
				if (sessionAttributes == null)
				{
					// A null attribute set is replaced by the default, the same way the lookup
					// side does, so the pool key built here matches later lookups.
					sessionAttributes = new UM_SessionAttributesSQL();
				}
				UM_SessionPoolItem item = new UM_SessionPoolItem(m_Logger,
																 null,
																 session.m_Database.m_Id,
																 connectionKey.m_Id,
																 sessionAttributes,
																 con);
				m_ConnectionsSQL.addSession(item);
				m_Logger.debug("Insert SQL connection into pool:" + item.toString());
				sessionSQL.cleanUp();
			}
			else if (session.getSessionType().isDBM())
			{
				UM_SessionDBM					sessionDBM = (UM_SessionDBM)session;
				DBM 							con = null;
				
				con = sessionDBM.getConnection();
				if (con == null)
				{
					sessionDBM.cleanUp();
					m_Logger.info("Session already closed or invalid"); 
					return;
				}

				// Any of the three ids may be null. The pool key then matches only lookups made
				// with the same nulls.
				UM_GUID serverId     = (sessionDBM.m_Server != null)        ? sessionDBM.m_Server.m_Id		 : null;
				UM_GUID databaseId   = (sessionDBM.m_Database != null)      ? sessionDBM.m_Database.m_Id	 : null;
				UM_GUID loginId		 = (sessionDBM.m_ConnectionKey != null) ? sessionDBM.m_ConnectionKey.m_Id : null;
				
				UM_SessionPoolItem item = new UM_SessionPoolItem(m_Logger,
																 serverId,
																 databaseId,
																 loginId,
																 sessionDBM.m_SessionAttributesDBM,
						                                         con);
				m_ConnectionsDBM.addSession(item);
				m_Logger.debug("Insert DBM connection into pool:" + item.toString());
				sessionDBM.cleanUp();
			}
		}
		catch (Exception e)
		{
			m_Logger.debug("Put session into free list failed", e);
		}
		finally
		{
			if (session != null)
			{
				// cleanUp runs again here after the branch already called it, so it must tolerate
				// repeated calls. It also runs on the early returns.
				session.cleanUp();
			}
		}
	}
	//----------------------------------------------------------------
	//
	// Closes the connection belonging to the session
	//
	//----------------------------------------------------------------
	public synchronized void disconnectConnection(UM_Session session)
	{
		m_Logger.trace();
		if (session.getSessionType().isSQL())
		{
			UM_SessionSQL sessionSQL = (UM_SessionSQL)session;
			Connection con = null;
			con = sessionSQL.getConnection();
			try
			{
				if (con != null && !con.isClosed())
				{
					// Open work is rolled back before close, so nothing is committed implicitly.
					// On SQLException the session is still cleaned up.
					con.rollback();
					con.close();
				}
			}
			catch (SQLException e)
			{
				sessionSQL.cleanUp();
				m_Logger.debug("Disconnect failed", e);
				return;
			}		
			sessionSQL.cleanUp();
		}
		else if (session.getSessionType().isDBM())
		{
			UM_SessionDBM sessionDBM = (UM_SessionDBM)session;
			DBM con = null;
			try
			{
				con = sessionDBM.getConnection();
				if (con != null)
				{
					con.release();
				}
			}
			catch (RTEException e)
			{
				sessionDBM.cleanUp();
				m_Logger.debug("Disconnect failed", e);
				return;
			}
			sessionDBM.cleanUp();
		}
	}
	//----------------------------------------------------------------
	//
	// HELPER
	//
	//----------------------------------------------------------------
	String getSessionKey(SessionDescriptor sd, UM_SessionAttributesSQL sessionAttributesSQL)
	{
		// The key is the descriptor text followed by the attribute text. A null attribute set adds
		// nothing.
		String key = sd.toString();
		if (sessionAttributesSQL != null)
		{
			key += sessionAttributesSQL.toString();
		}
		return key;
	}
	//------------------------------------------------------------
	private String getSessionKeyDBM(SessionDescriptor sd, UM_SessionAttributesDBM sessionAttributesDBM)
	{
		String key = sd.toString();
		if (sessionAttributesDBM != null)
		{
			key += sessionAttributesDBM.toString();
		}
		return key;
	}
	//----------------------------------------------------------------
	private UM_SessionSQL createSession(int sessionType, UM_DatabaseMaxDB database, UM_ConnectionKey connectionKey, 
										UM_SessionAttributesSQL sessionAttributesSQL, Connection connection, String dbUser) 
		throws UM_Exception
	{
		m_Logger.trace();
		UM_SessionSQL newSession = null;
		// Create a session object
		if (sessionType == SESSION_TYPE_DEFAULT_SQL)
		{
			newSession = new UM_SessionSQL(this, database, connectionKey, sessionAttributesSQL, connection);
		}
		else if (sessionType == SESSION_TYPE_REPLICATION)
		{
			newSession = new UM_SessionReplication(this, database, connectionKey, sessionAttributesSQL, connection);
		}
		else if (sessionType == SESSION_TYPE_SQL)
		{
			newSession = new UM_SessionSQL(this, database, connectionKey, sessionAttributesSQL, connection);
		}
		else if (sessionType == SESSION_TYPE_SYSDBA)
		{
			newSession = new UM_SessionSQL(this, database, connectionKey, sessionAttributesSQL, connection);
		}
		else if (sessionType == SESSION_TYPE_REPOSITORY)
		{
			newSession = new UM_SessionRepository(this, database, connectionKey, sessionAttributesSQL, connection);
		}
		determineSessionPrivileges(newSession, dbUser);
		return newSession;
	}
	/*
	 *   Some guidelines for working with connections:
	 *
	 *   - make sure that you return all connections taken from Pool
	 *   - take connection from pool only once in the method and use this connection in
	 *     all subsequent methods and also return it only once in the finally branch
	 *   - always return database connections taken from Pool in finally branch to ensure that all 
	 *     database connections are returned even if exception occur
	 */

	

	
	

 
	private void determineSessionPrivileges(UM_SessionSQL session, String dbUser) throws UM_Exception {

		this.m_Logger.trace();

		/* 
		 * The session type may already be stored in the connection key
		 */
		if (session.getConnectionKey().m_SessionType != null) {
			// The privileges are looked up once per connection key. Later sessions on the same key
			// reuse the stored session type and skip both queries.
			session.m_SessionType = session.getConnectionKey().m_SessionType;
		} else {

			//
			// SYSDBA
			//
			try {

				Connection con = session.getConnection();
				PreparedStatement stmt = null;
				ResultSet rs;
				stmt = con.prepareStatement("select true from domain.users where username = ? and usermode = 'SYSDBA'");
				stmt.setString(1, dbUser);
				rs = stmt.executeQuery();

				// No matching row leaves the session without the SYSDBA flag. It is never an
				// error.
				if (rs.next() && rs.getBoolean(1)) {
					session.getSessionType().setIsSYSDBA();
				}

				// The replication flag is queried only when the database reports replication.
				// Otherwise the session never gets it.
				if (hasReplication(con)) {
					stmt = con.prepareStatement("select true from domain.users where username = ? and isreplicationuser = 'YES'");
					stmt.setString(1, dbUser);
					rs = stmt.executeQuery();

					if (rs.next() && rs.getBoolean(1)) {
						session.getSessionType().setIsReplication();
					}
				}

				// save the session type to the connection key
				session.getConnectionKey().m_SessionType = session.m_SessionType;

			} catch (SQLException e) {
				m_Logger.debug("Can not determine user privileges", e);
				// Any SQL failure during the lookup ends in error 93, and no session type is
				// stored on the key.
				throw ExceptionHandler(UM_Exception.ERR_UM_DETERMINE_USER_PRIVILEGES_FAILED, e); // Can not determine the user privileges
			}

		}

	}

	

	private class SessionDescriptor {

		SessionDescriptor(Connection con, UM_ConnectionKey conKey, UM_DatabaseCommon database) throws UM_Exception {
			userName = getConnectionKeyUserName(con, conKey);
			// The password and node name properties are read unconditionally, so both must exist
			// for the key and the database.
			userPassword = getProperty(con, conKey, UM_ObjectType.TYPE_ID_UM_CONNECTION_PARAMETER_PASSWORD).m_Value.toString();
			nodeName = getProperty(con, database, UM_ObjectType.TYPE_ID_UM_NODE_NAME).m_Value.toString();
			databaseName = database.m_Value.toString();
			UM_Object parentObject = getObjectById(con, database.m_ParentId);
			// The server stays null unless the database's parent object is a UM_Server.
			if (parentObject instanceof UM_Server) {
				this.server = (UM_Server)parentObject;
			}			
		}
		public String userName;
		public String userPassword;
		public String nodeName;
		public String databaseName;
		public UM_Server server = null;

		
		public String toString () {
			// The parts are joined with no separator. Node "h", database "DB" and user "U" give
			// "hDBU".
			return nodeName + databaseName + userName;
		}

	}


	private boolean isDQE(Connection con, UM_DatabaseMinDB database) throws UM_Exception {
		this.m_Logger.trace();

		UM_Object isDQE = getProperty(con, database, UM_ObjectType.TYPE_ID_UM_MINDB_IS_DQE);
		if (isDQE == null) {
			return false;
		}

		// Only a stored name of exactly "1" counts as DQE. A missing property means false.
		return isDQE.getName().equals("1");
	}


	private String getMinDBPort(Connection con, UM_DatabaseMinDB database) throws UM_Exception {
		this.m_Logger.trace();

		UM_Object port = getProperty(con, database, UM_ObjectType.TYPE_ID_UM_MINDB_PORT);
		if (port == null) {
			// An empty string is returned when no port is stored.
			return "";
		}

		return port.getName();
	}


	
	private Properties getDQEConnectProperties(Connection con, UM_ConnectionKey login, String user, String password) throws UM_Exception {

		this.m_Logger.trace();

		Properties connectProps = new Properties();

		connectProps.put("user", user);
		connectProps.put("password", password);

		UM_Objects linkedCatalogs = this.getObjectsByTypeId(con, login, UM_ObjectType.TYPE_ID_UM_MINDB_LINKED_CATALOG, null);
		UM_Iterator iterator = linkedCatalogs.iterator();
		// Numbering starts at 2 because the DQE's own login uses the unsuffixed "user" and
		// "password" keys. With two linked catalogs the keys are catalog2, driver2, url2, user2,
		// password2, then catalog3 through password3.
		int catalogCount = 2;

        // cycle through linked catalogs and fill Properties object
		while (iterator.hasNext()) {
			UM_Object linkedCatalog = iterator.next();

			// Every linked catalog must carry all four properties, and none may have a null name,
			// because Properties rejects null values.
			String linkedCatalogUser = getProperty(con, linkedCatalog, UM_ObjectType.TYPE_ID_UM_MINDB_LINKED_CATALOG_USER).getName();
			String linkedCatalogPassword = getProperty(con, linkedCatalog, UM_ObjectType.TYPE_ID_UM_MINDB_LINKED_CATALOG_PASSWORD).getName();
			String linkedCatalogDriver = getProperty(con, linkedCatalog, UM_ObjectType.TYPE_ID_UM_MINDB_LINKED_CATALOG_DRIVER).getName();
			String linkedCatalogURL = getProperty(con, linkedCatalog, UM_ObjectType.TYPE_ID_UM_MINDB_LINKED_CATALOG_URL).getName();

			connectProps.put("catalog" + catalogCount, linkedCatalog.getName());
			connectProps.put("driver" + catalogCount, linkedCatalogDriver);
			connectProps.put("url" + catalogCount, linkedCatalogURL);
			connectProps.put("user" + catalogCount, linkedCatalogUser);
			connectProps.put("password" + catalogCount, linkedCatalogPassword);
			catalogCount++;
		}

		return connectProps;
	}





	/*
	 * Returns the children matching 
	 * - parentID
	 * - typeId
	 * - filter parameters
	 */
	private ResultSet getFirstChild(Connection con,
			UM_GUID parentId,
			UM_GUID typeId,
			UM_ValueFilter filter) throws UM_Exception		
	{
		m_Logger.trace();

		try
		{
			// execute select
			PreparedStatement select = null;

			select = con.prepareStatement("CALL UM.GetObjects(?, ?, ?)");
			select.setBytes(1, parentId.getBytes());
			if (typeId != null) {
				select.setBytes(2, typeId.getBytes());
			} else {
				select.setNull(2, Types.BINARY);
			}

			// A null filter is sent as "%", while a null type id is sent as SQL NULL.
			if (filter == null)
			{
				select.setString(3, "%");
			}
			else
			{
				select.setString(3,filter.toString());
			}

			if (m_Logger.isDebug())
			{
				m_Logger.debug("Parent: " + UM_Utils.toString(parentId));
				m_Logger.debug("Filter: " + UM_Utils.toString(filter));
				m_Logger.debug("Type: " + UM_Utils.toString(typeId));
				m_Logger.debug("Case Sensitive: " + (filter != null ? (filter.isCaseSensitive() ? "true" : "false") : "no filter"));
			}

			// The caller owns the returned result set and reads it through getNextChild.
			return select.executeQuery();
		}
		catch (Exception e)
		{
			throw ExceptionHandler(UM_Exception.ERR_UM_GET_FIRST_CHILD, e);
		}
	}
 

	// Returns the next child from the result set of a getFirstChild call
	private UM_Object getNextChild(Connection con,ResultSet rs) throws UM_Exception
	{
		m_Logger.trace();
		try
		{
			// Returns null on a null or exhausted result set, so callers loop until null. Expected
			// columns: 1 owner, 2 parent, 3 id, 4 type, 5 value, 6 ref id, 7 integrity type.
			if (rs == null) return null;

			if (!rs.next()) return null;

			//create object
			UM_GUID typeId = new UM_GUID(rs.getBytes(4));
			// The type column is read before anything else because it picks the subclass that
			// createObject builds.
			UM_Object newObject = createObject(con,typeId);

			//copy values from result set
			newObject.m_OwnerId.setBytes(rs.getBytes(1));
			newObject.m_ParentId.setBytes(rs.getBytes(2));
			newObject.m_Id.setBytes(rs.getBytes(3));
			newObject.m_TypeId.setBytes(rs.getBytes(4));
			newObject.m_Value = new UM_Value(rs.getString(5));
			if (rs.getBytes(6) != null) {
				newObject.m_RefId.setBytes(rs.getBytes(6));
			} else {
				// A null ref id column is replaced by the shared NULL_GUID instead of leaving the
				// bytes unset.
				newObject.m_RefId = UM_GUID.NULL_GUID;
			} 
			newObject.m_IntegrityType = rs.getInt(7);
		
			if (m_Logger.isDebug())
			{
                StringBuilder debugStr =  new StringBuilder();
				debugStr.append(
						"Object owner id  : "+ UM_Utils.toString(newObject.m_OwnerId) + "\n" +
								"Object parent id : "+ UM_Utils.toString(newObject.m_ParentId) + "\n" +
								"Object id        : "+ UM_Utils.toString(newObject.m_Id)+ "\n" +
								"Object type id   : "+ UM_Utils.toString(newObject.m_TypeId)+ "\n" +
								"Object value     : "+ UM_Utils.toString(newObject.m_Value)+ "\n" +
								"Object ref id    : "+ newObject.m_RefId + "\n" +
								"Object integrity : "+ newObject.m_IntegrityType);

				m_Logger.debug("Fetched object...", debugStr.toString());
			}

			return newObject;
		}
		catch (Exception e)
		{
			throw ExceptionHandler(UM_Exception.ERR_UM_GET_NEXT_CHILD, e);   // Error during GetNextChild
		}
	}



	// Create a new object
	private UM_Object createObject(Connection con, UM_GUID typeId) throws UM_Exception
	{
		m_Logger.trace();
		UM_Object newObject = null;

		// create object
		if      (typeId.equals(UM_ObjectType.TYPE_ID_UM_CONNECTION_KEY))						{ newObject = new UM_ConnectionKey(this);}
		else if (typeId.equals(UM_ObjectType.TYPE_ID_UM_DATABASE))							    { newObject = new UM_DatabaseMaxDB(this);}
		else if (typeId.equals(UM_ObjectType.TYPE_ID_UM_DATABASE_OTHER))						{ newObject = new UM_DatabaseCommon(this);}
		else if (typeId.equals(UM_ObjectType.TYPE_ID_UM_DATABASE_MAXDB))						{ newObject = new UM_DatabaseMaxDB(this);}
		else if (typeId.equals(UM_ObjectType.TYPE_ID_UM_DATABASE_MINDB))						{ newObject = new UM_DatabaseMinDB(this);}
		else if (typeId.equals(UM_ObjectType.TYPE_ID_UM_LANDSCAPE))							    { newObject = new UM_Landscape(this);}
		else if (typeId.equals(UM_ObjectType.TYPE_ID_UM_REPOSITORY_MY))							{ newObject = new UM_RepositoryMy(this);}
		else if (typeId.equals(UM_ObjectType.TYPE_ID_UM_REPOSITORY))							{ newObject = new UM_Repository(this);}
		else if (typeId.equals(UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_OWN))               { newObject = new UM_RepositoryLocationDB(this);}
		else if (typeId.equals(UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_SHARED_DB))         { newObject = new UM_RepositoryLocationDB(this);}
		else if (typeId.equals(UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_SHARED_HTTP))       { newObject = new UM_RepositoryLocationHTTP(this);}
		else if (typeId.equals(UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_DB))			    { newObject = new UM_RepositoryLocationDB(this);}
		else if (typeId.equals(UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_HTTP))			    { newObject = new UM_RepositoryLocationHTTP(this);}
		else if (typeId.equals(UM_ObjectType.TYPE_ID_UM_ROOT))									{ newObject = new UM_Root(this);}
		else if (typeId.equals(UM_ObjectType.TYPE_ID_UM_SERVER))								{ newObject = new UM_Server(this);}
		else if (typeId.equals(UM_ObjectType.TYPE_ID_UM_USER))                                  { newObject = new UM_User(this);}
		else if (typeId.equals(UM_ObjectType.TYPE_ID_UM_USERGROUP))                             { newObject = new UM_Usergroup(this);}
		else																					{ newObject = new UM_Object(this);}

		// The type id is set after construction, so it is always the requested id whatever the
		// constructor sets.
		newObject.m_TypeId                                 = typeId;
 
		return newObject;
	}

	// Set object property
	private UM_GUID setProperty(Connection con,UM_GUID parentId,UM_GUID typeId, UM_Value value, int referentialIntegrity) throws UM_Exception
	{
		m_Logger.trace();
		try
		{
			CallableStatement stmt = con.prepareCall("CALL UM.UpdateObject(?, ?, ?, ?, ?)");

			stmt.setBytes(2, parentId.getBytes());
			stmt.setBytes(3, typeId.getBytes());
			stmt.setString(4, value.toString());
			stmt.setInt(5, referentialIntegrity);
			stmt.execute();

			// The id of the written object is read back from parameter 1 after execution.
			UM_GUID objectId = new UM_GUID(stmt.getBytes(1));
			stmt.close();
			return objectId;
		}
		catch (Exception e)
		{
			throw ExceptionHandler(UM_Exception.ERR_UM_SET_PROPERTY, e);    // Error during Set Property
		}
	}

	// Get the object type id for an object type identified by object name
	private UM_GUID getObjectTypeId(Connection con, String objectTypeName, boolean addObjectType) throws UM_Exception
	{
		// log function call
		m_Logger.trace();

		// initialize some variables
		PreparedStatement select = null;

		// try to find the object id in the hash
		try
		{
			UM_GUID objectTypeId = null;
				// The type id cache is static and shared by every instance, so a name resolved or
				// added once is never queried again for the life of the class.
				objectTypeId = (UM_GUID)m_ObjectTypeIds.get(objectTypeName);

			// if the object id is found, return it
			if (objectTypeId != null)
				return objectTypeId;

			// else execute the database call
			select = con.prepareStatement("CALL UM.GetObjectTypeId(?)");
			select.setString(1,objectTypeName);
			ResultSet rs = select.executeQuery();

			if (rs.next())
			{
				objectTypeId = new UM_GUID(rs.getBytes(1));		
				rs.close();

				m_ObjectTypeIds.put(objectTypeName,objectTypeId);
				return objectTypeId;
			}
			
			// if no entry is found
			else
			{
				// A missing type is created only when the caller allows it. The new row gets a
				// fresh GUID, is cached at once and is returned without a second lookup.
				if (addObjectType) {
					// if property type does not yet exist in the table (add it)
					PreparedStatement stmt = con.prepareStatement(
							"insert into um_object_types " +
							"  (id, name, description) " +
							"values " +
					"  (?, ?, ?)");

					// fill not null properties with default values
					objectTypeId = UM_GUID.getNew();
					stmt.setBytes(1,objectTypeId.getBytes());
					stmt.setString(2,objectTypeName);
					stmt.setString(3,"Created automatically");

					stmt.execute();

					m_ObjectTypeIds.put(objectTypeName,objectTypeId);
					return objectTypeId;

				} else {
					// throw a not found exception
					UM_Exception umException = new UM_Exception(UM_Exception.ERR_UM_MISSING_OBJECT_TYPE,objectTypeName);
					// This exception is caught by the catch below and passed to ExceptionHandler
					// with code 4, like any other failure here.
					throw umException;
				}
			}

		}
		catch (Exception e)
		{
			throw ExceptionHandler(UM_Exception.ERR_UM_INTERNAL_ERROR, e);    // Error during GetObjectTypeId
		}

	}
 


	// Create a new child object
	private UM_GUID addChild(Connection con,
			UM_GUID parentId,
			UM_GUID typeId,
			UM_Value value,
			int referentialIntegrity) throws UM_Exception
	{
		m_Logger.trace();
		try
		{
			// execute call
			CallableStatement stmt = con.prepareCall("CALL UM.AddObject(?,?,?,?,?)");
			stmt.setBytes(2, parentId.getBytes());
			stmt.setBytes(3, typeId.getBytes());
			stmt.setString(4, value.toString());
			stmt.setInt(5, referentialIntegrity);
			stmt.execute();

			// and return id of new object
			return new UM_GUID(stmt.getBytes(1));
		}
		catch (Exception e)
		{
			throw ExceptionHandler(UM_Exception.ERR_UM_ADD_CHILD, e);    //Error During AddChild
		}
	}

    // Create a new child link
	private void addChildLink(Connection con,
			UM_GUID ownerId,
			UM_GUID parentId,
			UM_GUID childId,
			UM_GUID typeId,
			UM_Value value ) throws UM_Exception
	{
		m_Logger.trace();
		// This overload always links with no referential integrity and discards the id of the new
		// link.
		addChildLink(con,parentId,childId,typeId,value,UM_Object.REFERENTIAL_INTEGRATIY_TYPE_NONE);
	}

	// Create a new child link
	private UM_GUID addChildLink(Connection con,
			UM_GUID parentId,
			UM_GUID originObjectId,
			UM_GUID typeId,
			UM_Value value,
			int referentialIntegrity) throws UM_Exception
	{
		m_Logger.trace();
		try
		{

			// execute call
			CallableStatement stmt = con.prepareCall("CALL UM.AddObjectLink(?,?,?,?,?,?)");
			stmt.setBytes(2, parentId.getBytes());
			stmt.setBytes(3, originObjectId.getBytes());

			// A null type id or value is sent as SQL NULL.
			if (typeId == null) {
				stmt.setNull(4, Types.BINARY);
			} else {
				stmt.setBytes(4, typeId.getBytes());
			}

			if (value == null) {
				stmt.setNull(5, Types.CHAR);
			} else {
				stmt.setString(5, value.toString());
			}

			stmt.setInt(6, referentialIntegrity);
			stmt.execute();

			// and return id of new object
			return new UM_GUID(stmt.getBytes(1));
		} catch (Exception e) {
			throw ExceptionHandler(UM_Exception.ERR_UM_ADD_LINK_FAILED, e);
		}
	}


	private UM_ConnectionKeys getConnectionKeysAssignedWithCon(Connection con, UM_Object parent, UM_ValueFilter filter) throws UM_Exception {

		m_Logger.trace();
		m_Logger.debug("Filter         : " + (filter != null ? filter.toString() : "null"));

		try {
			UM_ConnectionKeys connectionKeys = new UM_ConnectionKeys(this, parent, filter);

			PreparedStatement execStmt = con.prepareStatement("CALL UM.GetLoginsAssigned(?,?)");
			execStmt.setBytes(1, parent.m_Id.getBytes());

			if (filter == null) {
				execStmt.setNull(2,java.sql.Types.CHAR);
			} else {
				execStmt.setString(2, filter.toString());
			}

			ResultSet rs = execStmt.executeQuery();

			UM_ConnectionKey newConnectionKey = null;
			while ( (rs != null) && (rs.next()) ) {
				UM_GUID newConnectionKeyId = new UM_GUID(rs.getBytes(2));
				// Each returned row costs one more lookup for its replace-with-database-name
				// setting.
				boolean replaceWithDatabaseName = getReplaceWithDatabaseName(con, newConnectionKeyId);
				
				newConnectionKey = new UM_ConnectionKey(this, new UM_GUID(rs.getBytes(1)), parent, replaceWithDatabaseName);
				newConnectionKey.m_Id                = newConnectionKeyId;
				newConnectionKey.m_TypeId.setBytes(UM_ObjectType.TYPE_ID_UM_CONNECTION_KEY.getBytes());
				newConnectionKey.m_Value             = new UM_Value(rs.getString(3));
				newConnectionKey.m_IsLink            = rs.getBoolean(4);

				// Rows from the procedure are checked against the filter again here, and only
				// matching keys are added.
				if (equalsConnectionKeyFilter(con, newConnectionKey, filter, new UM_GUID(rs.getBytes(1)), replaceWithDatabaseName, rs.getString(3))) {
					connectionKeys.addToList(newConnectionKey);
				}
			}

			return connectionKeys;
		}
		catch (Exception e) {
			throw ExceptionHandler(UM_Exception.ERR_UM_GET_CONNECTION_KEYS, e); // Error during getting assigned SQL connection keys
		}
	}



	// delete all childs with parent id, type id, and value like some filter
	private int deleteChilds(Connection con,
			UM_GUID parentId,
			UM_GUID typeId,
			UM_ValueFilter filter) throws UM_Exception
	{
		m_Logger.trace();
		try
		{
			CallableStatement execStmt = con.prepareCall("CALL UM.DeleteObjects(?,?,?,?)");
			execStmt.setBytes(2, parentId.getBytes());
			if (typeId == null) {
				execStmt.setNull(3, Types.BINARY);
			} else {
				execStmt.setBytes(3, typeId.getBytes());
			}
			if (filter == null) {
				execStmt.setNull(4, Types.CHAR);
			} else {
				execStmt.setString(4, filter.toString());
			}

			execStmt.execute();

			// Parameter 1 returns the number of deleted objects.
			return  execStmt.getInt(1);
		}
		catch (Exception e)
		{
			throw ExceptionHandler(UM_Exception.ERR_UM_DELETE_CHILDS, e);  // Error during delete childs
		}
	}

	// delete one child identified by id
	private void deleteChild(Connection con,UM_GUID objectId) throws UM_Exception,SQLException
	{
		m_Logger.trace();
		try
		{
			// execute call
			PreparedStatement execStmt = con.prepareStatement("CALL UM.DeleteObject(?)");
			execStmt.setBytes(1, objectId.getBytes());
			execStmt.execute();
		}
		catch (Exception e)
		{
			throw ExceptionHandler(UM_Exception.ERR_UM_DELETE_CHILD, e);
		}

	}


    private ResultSet getDatabasesAllTypes(Connection con, UM_GUID parentId, UM_ValueFilter filter) throws UM_Exception {

        m_Logger.trace();

		try
		{
            // execute select
            PreparedStatement select = null;

            select = con.prepareStatement("CALL UM.GetDatabasesAllTypes(?, ?, ?)");
            select.setBytes(1, parentId.getBytes());
			
            // Without a filter the name is sent as NULL and the match is case-insensitive.
            if (filter == null)
            {
                select.setNull(2,java.sql.Types.CHAR);
                select.setBoolean(3,false);
            }
            else
            {
                select.setString(2,filter.toString());
                select.setBoolean(3,filter.isCaseSensitive());
			}
			
            return select.executeQuery();
		}
		catch (Exception e)
		{
			throw ExceptionHandler(UM_Exception.ERR_UM_GET_FIRST_CHILD, e);
		}

    }


	private ResultSet getPermissions(Connection con,
			UM_ValueFilter filter) throws UM_Exception {

m_Logger.trace();

		try
		{
			// execute select
			PreparedStatement select = con.prepareStatement("CALL UM.GetPermissions(?)");

			// A null filter is sent as SQL NULL.
			if (filter == null)
			{
				select.setNull(1,java.sql.Types.CHAR);
			}
			else
			{
				select.setString(1,filter.toString());
			}

			return select.executeQuery();
		}
		catch (Exception e)
		{
			throw ExceptionHandler(UM_Exception.ERR_UM_GET_PERMISSIONS, e);  // Error during GetPermissions
		}
	}

	private boolean hasUserPermission(Connection con, UM_GUID userId, UM_GUID permissionId) throws UM_Exception {

		m_Logger.trace();
		try
		{
			// execute select
			PreparedStatement stmt = con.prepareStatement("CALL UM.HasUserPermission(?, ?)");
			stmt.setBytes(1, userId.getBytes());
			stmt.setBytes(2, permissionId.getBytes());

			ResultSet rs = stmt.executeQuery();

			/* permission is granted if any row is returned */
			return rs.isBeforeFirst();
		}
		catch (Exception e)
		{
			throw ExceptionHandler(UM_Exception.ERR_UM_HAS_USER_PERMISSION, e); // Error during HasUserPermission
		}
	}

	private boolean connectedUserHasPermission(Connection con, UM_GUID permissionId) throws UM_Exception {

		m_Logger.trace();
		try
		{
			// execute select
			PreparedStatement stmt = con.prepareStatement("CALL UM.ConnectedUserHasPermission(?)");
			stmt.setBytes(1, permissionId.getBytes());

			ResultSet rs = stmt.executeQuery();

			/* permission is granted if any row is returned */
			return rs.isBeforeFirst();
		}
		catch (Exception e)
		{
			throw ExceptionHandler(UM_Exception.ERR_UM_CONNECTED_USER_HAS_PERMISSION_FAILED, e); // Error during ConnectedUserHasPermission
		}
	}



	public SdbLogger getLogger() { 
		return m_Logger; 
	}



	public void setSapNiCSNConnectParameter(String csnUser, String csnPassword) {

		m_SapNiCSNUser = csnUser;
		m_SapNiCSNPassword = csnPassword;
	}

    public String getNewSapNiRouterString(UM_Server server) throws UM_Exception {

        m_Logger.trace();

        //initialize some variables
        Connection con = null;

        try
        {

            // get free connection from Pool
            con = getConnectionUM();

            // execute operation
            String newRouterString = getNewSapNiRouterString(con, server);

            // commit changes
            con.commit();
            return newRouterString;
        }
        catch (Exception e)
        {

            throw ExceptionHandler(e);
        }
        finally
        {
            // return connection to Pool
            putConnectionUM(con);
        }
    }


    private String getNewSapNiRouterString(Connection con, UM_Server server) throws UM_Exception, RTEException {

        Properties props = new Properties();
        String newRouterString = "";

        // A null server, or a server with no NI key, gives an empty string instead of an error.
        if (server != null) {

            // read sap ni key
            UM_Object umSapNiKey = getProperty(con, server, UM_ObjectType.TYPE_ID_UM_CONNECTION_PARAMETER_SAP_NI_KEY);
            if (umSapNiKey != null) {

                // read init sap ni route string
                UM_Object umSapNiRouterString = getProperty(con, server, UM_ObjectType.TYPE_ID_UM_CONNECTION_PARAMETER_SAP_NI_ROUTER_STRING);
                if (umSapNiRouterString == null) {
                    // A NI key without a router string ends in error 112.
                    throw new UM_Exception(UM_Exception.ERR_UM_MISSING_SAP_NI_ROUTER_STRING); // The sap ni router string was not set. 
                }

                props.put("ni_sap_key", umSapNiKey.getName());
                props.put("ni_init_router_string", umSapNiRouterString.getName());
                props.put("ni_sap_logon_user", m_SapNiCSNUser);
                // Properties is a Hashtable and throws NullPointerException on a null value, so
                // setSapNiCSNConnectParameter must have been called with non-null user and
                // password before a server with a NI key reaches this point.
                props.put("ni_sap_logon_auth", m_SapNiCSNPassword);

                NiCommunication niHandle = new NiCommunication(props);
                newRouterString = niHandle.getNewRouterString();
            }
        }

        return newRouterString;
    }

}
