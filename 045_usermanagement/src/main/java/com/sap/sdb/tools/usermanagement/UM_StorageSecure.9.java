package com.sap.sdb.tools.usermanagement;

import com.sap.sdb.tools.core.logging.SdbLogger;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class UM_StorageSecure implements IUM_Storage
{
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
			throw ExceptionHandler (38, e);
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
				throw ExceptionHandler(46, eSQL);
			}
			throw ExceptionHandler(47, eSQL);
		}
		catch(Exception e) {
			throw ExceptionHandler (47, e);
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
				throw ExceptionHandler(46, eSQL);
			}
			throw ExceptionHandler (65, eSQL);
		}
		catch(Exception e) {
			throw ExceptionHandler (65, e);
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
			throw ExceptionHandler (66, e);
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
			throw ExceptionHandler(53, e);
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
				throw ExceptionHandler(46, eSQL);
			}
			throw ExceptionHandler (8, eSQL);
		}
		catch(Exception e)
		{
			throw ExceptionHandler (8, e);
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
				throw ExceptionHandler(46, eSQL);
			}
			throw ExceptionHandler (58, eSQL);
		}
		catch(Exception e)
		{
			throw ExceptionHandler (58, e);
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
			throw ExceptionHandler (56, e);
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
			throw ExceptionHandler (62, e);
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
				throw ExceptionHandler(46, eSQL);
			}
			throw ExceptionHandler (49, eSQL);
		} 
		catch	(Exception e) {
			throw ExceptionHandler (49, e);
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
				throw ExceptionHandler(46, eSQL);
			}
			throw ExceptionHandler (81, eSQL);
		} 
		catch	(Exception e) {
			throw ExceptionHandler (81, e);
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
				throw ExceptionHandler(46, eSQL);
			}
			throw ExceptionHandler (50, eSQL);
		} 
		catch	(Exception e) {
			throw ExceptionHandler (50, e);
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
				throw ExceptionHandler(46, eSQL);
			}
			throw ExceptionHandler (57, eSQL);
		} 
		catch	(Exception e) {
			throw ExceptionHandler (57, e);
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
				throw ExceptionHandler(46, eSQL);
			}
			throw ExceptionHandler (79, eSQL);
		} 
		catch	(Exception e) {
			throw ExceptionHandler (79, e);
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
			throw ExceptionHandler (51, e);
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
			throw ExceptionHandler (82, e);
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
			throw ExceptionHandler (67, e);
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
			throw ExceptionHandler (80, e);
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
			throw ExceptionHandler (52, e);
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
			throw ExceptionHandler (47, e);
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
					+"    T1.user_id = ? and "
					+"    T1.acl_id = T2.acl_id and "
					+"    T2.ace_id = ?");
			stmt.setBytes(1, objectId.getBytes());
			stmt.setBytes(2, userId.getBytes());
			stmt.setBytes(3, aceId.getBytes());
			rs = stmt.executeQuery();
			return rs.isBeforeFirst(); // true, if resultset is not empty
		}
		catch (Exception e)	{
			throw ExceptionHandler (64, e);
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
			throw ExceptionHandler(63, e);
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
			throw ExceptionHandler (17, e);			
		}
	}

	private SdbLogger m_Logger;

}
