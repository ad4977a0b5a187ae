package com.sap.sdb.tools.usermanagement;
import com.sap.sdb.tools.core.logging.SdbLogger;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.LinkedList;

// Public storage operations for users, usergroups, roles and permissions. Each operation runs on
// its own connection, commits on success and translates errors into UM_Exception.
class UM_Storage implements IUM_Storage
{
	/**
	 * Every public operation traces on entry before it opens a connection.
	 */
	private SdbLogger					m_Logger;
	/**
	 * The connected user. Its id is always excluded when users are deleted, and
	 * connectedUserHasPermission checks against it.
	 */
	private UM_UserConnected			m_User;
	
//	Users			
	/**
	 * Retrieves all existing {@link IUM_User users}.
	 */
	public UM_Users getUsers() throws UM_Exception
	{
		m_Logger.trace();
		Connection      con = null;
		UM_Users        users;
		UM_User         newUser;
		ResultSet       rs;
		try
		{
			// The connection stays null if getConnectionUM throws, and the finally block then
			// passes that null to putConnectionUM. Every method here that opens a connection
			// follows the same order: acquire, work, commit, release.
			con   = getConnectionUM();
			// The cast selects the constructor that takes a filter. UM_Users also has a
			// constructor taking a role, which getUsersUsingRole uses.
			users = new UM_Users(this, (UM_ValueFilter)null);
			// UM_GUID.NULL_GUID as the parent means the query is not scoped to any usergroup.
			// Compare getUsers(UM_Usergroup), which passes the group's id.
			rs    = getFirstChild(con, UM_GUID.NULL_GUID, UM_ObjectType.TYPE_ID_UM_USER, null);
			// getNextChild signals the end with null. Each non-null child is cast to UM_User, so
			// the query must return only user objects.
			for( newUser = (UM_User)getNextChild(con, rs); newUser != null; newUser = (UM_User)getNextChild(con, rs) ) {
				users.addToList(newUser);
			}
			// Read-only operations commit too, so the transaction on this connection ends before
			// it is handed back. On failure the commit is never reached, and the exception goes
			// through ExceptionHandler instead.
			con.commit();
		}
		catch (Exception e) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
		return users;
	}

	/**
	 * Retrieves all existing {@link IUM_Usergroup usergroups}.
	 */
	public UM_Usergroups getUsergroups() throws UM_Exception
	{
		m_Logger.trace();
		Connection             con = null;
		UM_Usergroups          usergroups;
		UM_Usergroup           newUsergroup;
		ResultSet              rs;
		try
		{
			con        = getConnectionUM();
			usergroups = new UM_Usergroups(this, (UM_ValueFilter)null);
			rs  = getFirstChild(con, UM_GUID.NULL_GUID, UM_ObjectType.TYPE_ID_UM_USERGROUP, null);
			// getNextChild ends the loop with null. Each child is cast to UM_Usergroup, which
			// matches the type id passed to getFirstChild.
			for( newUsergroup = (UM_Usergroup)getNextChild(con, rs); newUsergroup != null; newUsergroup = (UM_Usergroup)getNextChild(con, rs) )
			{
				usergroups.addToList(newUsergroup);
			}
			con.commit();
		}
		catch (Exception e) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
		return usergroups;
	}

	/**
	 * Retrieves all {@link IUM_User users} belonging to a {@link IUM_Usergroup usergroup}.
	 */
	public UM_Users getUsers( UM_Usergroup usergroup ) throws UM_Exception
	{
		m_Logger.trace();
		Connection      con = null;
		UM_Users        users;
		UM_User         newUser;
		ResultSet       rs;
		try
		{
			con   = getConnectionUM();
			users = new UM_Users(this, (UM_ValueFilter)null);
			// The parent is the usergroup's id rather than UM_GUID.NULL_GUID, so the child query
			// is scoped to that group.
			rs    = getFirstChild(con, usergroup.m_Id, UM_ObjectType.TYPE_ID_UM_USER, null);
			for( newUser = (UM_User)getNextChild(con, rs); newUser != null; newUser = (UM_User)getNextChild(con, rs) ) {
				users.addToList(newUser);
			}
			con.commit();
		}
		catch (Exception e) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
		return users;
	}
	
	/**
	 * Retrieves all {@link IUM_User users} subject to a {@link IUM_ValueFilter value filter}.
	 */
	public UM_Users getUsers( UM_ValueFilter filter ) throws UM_Exception
	{
		m_Logger.trace();
		Connection              con = null;
		UM_Users    users;
		UM_User                 newUser;
		ResultSet               rs;
		try
		{
			con    = getConnectionUM();
			users = new UM_Users(this, filter);
			// The same filter is passed to the query and stored in the set, so a later
			// refreshUsers reads with it again.
			rs  = getFirstChild(con, UM_GUID.NULL_GUID, UM_ObjectType.TYPE_ID_UM_USER, filter);
			for( newUser = (UM_User)getNextChild(con, rs); newUser != null; newUser = (UM_User)getNextChild(con, rs) ) {
				users.addToList(newUser);
			}
			con.commit();
		}
		catch (Exception e) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
		return users;
	}

	/**
	 * Retrieves all {@link IUM_Usergroup usergroups} subject to a {@link IUM_ValueFilter value filter}.
	 */
	public UM_Usergroups getUsergroups( UM_ValueFilter filter ) throws UM_Exception
	{
		m_Logger.trace();
		Connection             con = null;
		UM_Usergroups usergroups;
		UM_Usergroup           newUsergroup;
		ResultSet              rs;
		try
		{
			con        = getConnectionUM();
			usergroups = new UM_Usergroups(this, filter);
			rs  = getFirstChild(con, UM_GUID.NULL_GUID, UM_ObjectType.TYPE_ID_UM_USERGROUP, filter);
			for( newUsergroup = (UM_Usergroup)getNextChild(con, rs); newUsergroup != null; newUsergroup = (UM_Usergroup)getNextChild(con, rs) )
			{
				usergroups.addToList(newUsergroup);
			}
			con.commit();
		}
		catch (Exception e) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
		return usergroups;
	}

	/**
	 * Assigns a {@link IUM_Role role} to several {@link IUM_User users}.
	 */
	public void setUsersUsingRole( UM_User[] users, UM_Role role ) throws UM_Exception
	{
		m_Logger.trace();
		Connection con = null;
		try
		{
			con = getConnectionUM();
			// All assignments share one connection and a single commit, so a failure on any user
			// skips the commit for the whole batch. An empty array makes no assignments and only
			// commits.
			for( int i = 0; i < users.length; i++ ) {
				addRoleToUser(con, users[i].getId(), role.getId());
			}
			con.commit();
		}
		catch( Exception e ) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
	}

	/**
	 * Assigns a {@link IUM_Permission permission} to several {@link IUM_User users}.
	 */
	public void setUsersUsingPermission( UM_User[] users, UM_Permission permission ) throws UM_Exception
	{
		m_Logger.trace();
		Connection con = null;
		try
		{
			con = getConnectionUM();
			for( int i = 0; i < users.length; i++ ) {
				addPermissionToUser    (con, users[i].getId(), permission.getId());
			}
			con.commit();
		}
		catch( Exception e ) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
	}

	/**
	 * Assigns a {@link IUM_Permission permission} to several {@link IUM_Role roles}.
	 */
	public void setRolesUsingPermission( UM_Role[] roles, UM_Permission permission ) throws UM_Exception
	{
		m_Logger.trace();
		Connection con = null;
		try
		{
			con = getConnectionUM();
			for( int i = 0; i < roles.length; i++ ) {
				addPermissionToRole(con, roles[i].getId(), permission.getId());
			}
			con.commit();
		} catch( Exception e ) {
			throw ExceptionHandler(e);
		} finally {
			putConnectionUM(con);
		}
	}

	/**
	 * Deletes a {@link IUM_User user}.
	 */
	public int deleteUser( UM_Value userName ) throws UM_Exception
	{
		m_Logger.trace();
		Connection  con = null;
		int         rc;
		LinkedList       excludeList;

		try
		{
			con = getConnectionUM();
			excludeList = new LinkedList();
			// The connected user's id goes on the exclude list. A name that matches the caller's
			// own account therefore never removes that account.
			excludeList.add(m_User.m_Id);
			// The name is turned into a UM_ValueFilter, and the result is whatever count
			// deleteChilds returns for it. A null name fails on toString inside the try and is
			// converted like any other error.
			rc  = deleteChilds(con, UM_GUID.NULL_GUID, UM_ObjectType.TYPE_ID_UM_USER, new UM_ValueFilter(userName.toString()), excludeList);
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
	
	/**
	 * Deletes a {@link IUM_Usergroup usergroup}.
	 */
	public int deleteUsergroup( UM_Value usergroupName ) throws UM_Exception
	{
		m_Logger.trace();
		Connection con = null;
		int        rc;
		try
		{
			con = getConnectionUM();
			// No exclude list is given, so every usergroup that matches the name is passed to
			// deleteChilds.
			rc  = deleteChilds(con, UM_GUID.NULL_GUID, UM_ObjectType.TYPE_ID_UM_USERGROUP, new UM_ValueFilter(usergroupName.toString()), null);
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

	/**
	 * Delete all {@link IUM_User users}, except for the {@link IUM_UserConnected connected user}.
	 */
	public int deleteUsers() throws UM_Exception
	{
		m_Logger.trace();
		Connection  con = null;
		int         rc;
		LinkedList       excludeList;
		try
		{
			con = getConnectionUM();
			excludeList = new LinkedList();
			excludeList.add(m_User.m_Id);
			// A null filter combined with the exclude list targets every user except the connected
			// one.
			rc  = deleteChilds(con, UM_GUID.NULL_GUID, UM_ObjectType.TYPE_ID_UM_USER, null, excludeList);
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
	
	/**
	 * Delete {@link IUM_User users} subject to a {@link IUM_ValueFilter filter}. The {@link IUM_UserConnected connected user} will not be deleted.
	 */
	public int deleteUsers( UM_ValueFilter filter ) throws UM_Exception
	{
		m_Logger.trace();
		Connection  con = null;
		int         rc;
		LinkedList       excludeList;
		try
		{
			con = getConnectionUM();
			excludeList = new LinkedList();
			excludeList.add(m_User.m_Id);
			// The caller's filter is combined with the exclude list, so the connected user
			// survives even when the filter matches it.
			rc  = deleteChilds(con, UM_GUID.NULL_GUID, UM_ObjectType.TYPE_ID_UM_USER, filter, excludeList);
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
	
	/**
	 * Delete {@link IUM_Usergroup usergroups} subject to a {@link IUM_ValueFilter filter}.
	 */
	public int deleteUsergroups( UM_ValueFilter filter ) throws UM_Exception
	{
		m_Logger.trace();
		Connection  con = null;
		int         rc;
		try
		{
			con = getConnectionUM();
			rc  = deleteChilds(con, UM_GUID.NULL_GUID, UM_ObjectType.TYPE_ID_UM_USERGROUP, filter, null);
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
	
	/**
	 * Refreshes all {@link IUM_User users} included in a {@link IUM_Users users set}.
	 */
	public void refreshUsers(UM_Users users) throws UM_Exception
	{
		m_Logger.trace();
		Connection      con = null;
		UM_User         newUser;
		ResultSet       rs;
		try
		{
			con = getConnectionUM();
			// The list is cleared before the query runs. If the query or a row fails, the set is
			// left empty or partly filled, not holding its old contents.
			users.clearList();
			rs  = getFirstChild(con, UM_GUID.NULL_GUID, UM_ObjectType.TYPE_ID_UM_USER, users.getFilter());
			for( newUser = (UM_User)getNextChild(con, rs); newUser != null; newUser = (UM_User)getNextChild(con, rs) ) {
				users.addToList(newUser);
			}
			con.commit();
		}
		catch(Exception e) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
	}

	/**
	 * Refreshes all {@link IUM_Usergroup usergroups} included in a {@link IUM_Usergroups usergroup set}.
	 */
	public void refreshUsergroups(UM_Usergroups usergroups) throws UM_Exception
	{
		m_Logger.trace();
		Connection             con = null;
		UM_Usergroup           newUsergroup;
		ResultSet              rs;
		try
		{
			con = getConnectionUM();
			usergroups.clearList();
			// The usergroup set keeps its own filter, and the same filter is reapplied on every
			// refresh.
			rs  = getFirstChild(con, UM_GUID.NULL_GUID, UM_ObjectType.TYPE_ID_UM_USERGROUP, usergroups.getFilter());
			for( newUsergroup = (UM_Usergroup)getNextChild(con, rs); newUsergroup != null; newUsergroup = (UM_Usergroup)getNextChild(con, rs) )
			{
				usergroups.addToList(newUsergroup);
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
	
//	Roles
	/**
	 * Checks if a user has a certain role.
	 */
	public boolean hasUserRole( UM_User user, UM_Role role ) throws UM_Exception
	{
		m_Logger.trace();
		Connection con = null;
		boolean rc;
		try
		{
			con = getConnectionUM();
			rc  = hasUserRole(con, user.getId(), role.getId());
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

	/**
	 * Adds a {@link IUM_Role role} to the system.
	 */
	public UM_Role addRole( UM_Value name, UM_Value description ) throws UM_Exception
	{
		m_Logger.trace();
		UM_Role newRole;
		Connection con = null;
		UM_GUID roleId;
		try
		{
			con     = getConnectionUM();
			roleId  = addRole(con, name, description);
			// The role object is built before the commit. If the commit throws, the object is
			// dropped and only the exception reaches the caller.
			newRole = new UM_Role( this, roleId, name, description );
			con.commit();
			return newRole;
		 }
		 catch( Exception e ) {
		 	throw ExceptionHandler(e);
		 }
		 finally {
		 	putConnectionUM(con);
		 }
	}
	
	/**
	 * Deletes a {@link IUM_Role role} from the system.
	 */
	public int deleteRole( UM_Value roleName ) throws UM_Exception
	{
		m_Logger.trace();
		Connection con = null;
		int        rc;
		try
		{
			con = getConnectionUM();
			// The role name becomes a filter with no exclusions, and the count from deleteChilds
			// is returned.
			rc  = deleteChilds(con, UM_GUID.NULL_GUID, UM_ObjectType.TYPE_ID_UM_ROLE, new UM_ValueFilter(roleName.toString()), null);
			con.commit();
			return rc;
		}
		catch( Exception e ) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
	}
	
	/**
	 * Delete all {@link IUM_Role roles} subject to a {@link IUM_ValueFilter filter}.
	 */
	public int deleteRoles( UM_ValueFilter filter ) throws UM_Exception
	{
		m_Logger.trace();
		Connection con = null;
		int        rc;
		try
		{
			con = getConnectionUM();
			// Role deletion by filter uses its own helper instead of deleteChilds. The connection
			// and commit handling match the other deletes.
			rc  = deleteRoles(con, filter);
			con.commit();
			return rc;
		}
		catch( Exception e ) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
	}
	
	/**
	 * Retrieves all available {@link IUM_Role roles}.
	 */
	public UM_Roles getRoles() throws UM_Exception
	{
		m_Logger.trace();
		// This delegates with a null filter, meaning no filtering, and the entry trace is logged
		// twice.
		return getRoles(null);
	}

	/**
	 * Retrieves all {@link IUM_Role roles} subject to a {@link IUM_ValueFilter filter}.
	 */
	public UM_Roles getRoles( UM_ValueFilter filter ) throws UM_Exception
	{
		m_Logger.trace();
		Connection con = null;
		UM_Roles   roles;
		ResultSet  rs;
		UM_Role    newRole;
		UM_GUID    roleId;
		try
		{
			con   = getConnectionUM();
			roles = new UM_Roles(this, filter);
			rs    = getRoles(con, filter);
			newRole = null;
			roleId  = null;
			while (rs.next())
			{
				// Column 1 holds the id bytes, column 2 the name and column 3 the description, in
				// the order the UM_Role constructor takes them.
				roleId        = new UM_GUID(rs.getBytes(1));
				newRole  = new UM_Role(this, roleId, new UM_Value(rs.getString(2)), new UM_Value(rs.getString(3)));
				roles.addToList(newRole);
			}
			con.commit();
		}
		catch( Exception e ) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
		return roles;
	}

	/**
	 * Retrieves all {@link IUM_Role roles} assigned to a {@link IUM_User user}.
	 */
	public UM_Roles getUserRoles(UM_User user) throws UM_Exception
	{
		m_Logger.trace();
		Connection con = null;
		UM_Roles   roles;
		ResultSet  rs;
		UM_Role    newRole;
		UM_GUID    roleId;
		try
		{
			con   = getConnectionUM();
			roles = new UM_Roles( this, (UM_ValueFilter)null);
			rs    = getUserRoles(con, user.getId());
			newRole = null;
			roleId  = null;
			while (rs.next())
			{
				roleId        = new UM_GUID(rs.getBytes(1));
				newRole  = new UM_Role(this, roleId, new UM_Value(rs.getString(2)), new UM_Value(rs.getString(3)));
				roles.addToList(newRole);
			}
			con.commit();
		}
		catch( Exception e ) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
		return roles;
	}

	/**
	 * Retrieves all {@link IUM_Role roles} assigned to a {@link IUM_Usergroup usergroup}.
	 */
	public UM_Roles getUsergroupRoles(UM_Usergroup usergroup) throws UM_Exception
	{
		m_Logger.trace();
		Connection con = null;
		UM_Roles   roles;
		ResultSet  rs;
		UM_Role    newRole;
		UM_GUID    roleId;
		try
		{
			con   = getConnectionUM();
			roles = new UM_Roles(this, (UM_ValueFilter)null);
			rs    = getUsergroupRoles(con, usergroup.getId());
			newRole = null;
			roleId  = null;
			while (rs.next())
			{
				roleId        = new UM_GUID(rs.getBytes(1));
				newRole  = new UM_Role(this, roleId, new UM_Value(rs.getString(2)), new UM_Value(rs.getString(3)));
				roles.addToList(newRole);
			}
			con.commit();
		}
		catch(Exception e) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
		return roles;
	}

	/**
	 * Refreshes a {@link IUM_Roles roles set}.
	 */
	public void refreshRoles(UM_Roles roles) throws UM_Exception
	{
		m_Logger.trace();
		Connection con = null;
		ResultSet   rs;
		UM_Role     newRole;
		UM_GUID     roleId;
		try
		{
			con = getConnectionUM();
			roles.clearList();
			// The query reuses the filter stored in the set, so the refreshed set keeps the same
			// selection.
			rs  = getRoles(con, roles.getFilter());
			newRole  = null;
			roleId        = null;
			while (rs.next())
			{
				roleId        = new UM_GUID(rs.getBytes(1));
				newRole  = new UM_Role(this, roleId, new UM_Value(rs.getString(2)), new UM_Value(rs.getString(3)));
				roles.addToList(newRole);
			}
			con.commit();
		}
		catch( Exception e ) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
	}
	
//	Permissions
	/**
	 * Checks if the {@link IUM_UserConnected connected user} has a certain {@link IUM_Permission permission}.
	 */
	public boolean connectedUserHasPermission( UM_Permission permission ) throws UM_Exception {
		// This delegates to the public overload, which does the tracing and the null-permission
		// check.
		return hasUserPermission(m_User, permission);
	}

	/**
	 * Checks if a {@link IUM_User user} has a certain {@link IUM_Permission permission}.
	 */
	public boolean hasUserPermission( UM_User user, UM_Permission permission ) throws UM_Exception
	{
		m_Logger.trace();
		Connection con = null;
		boolean    rc;
		// A null permission answers false without opening a connection. A null user is not checked
		// here; it fails on getId inside the try and reaches the caller through ExceptionHandler.
		if (permission == null) {
			return false;
		}
		try
		{
			con = getConnectionUM();
			rc  = hasUserPermission(con, user.getId(), permission.getId());
			con.commit();
			return rc;
		}
		catch( Exception e ) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
	}
    
	/**
	 * Adds a {@link IUM_Permission permission} to the system.
	 */
	public UM_Permission addPermission( UM_Value name, UM_Value description ) throws UM_Exception
	{
		m_Logger.trace();
		UM_Permission  newPermission;
		Connection     con = null;
		UM_GUID        permissionId;
		try
		{
			con           = getConnectionUM();
			permissionId  = addPermission(con, name, description);
			// The permission object is created before the commit, so a failed commit returns
			// nothing and the id from addPermission is not exposed.
			newPermission = new UM_Permission(this, permissionId, name, description);
			con.commit();
			return newPermission;
		}
		catch( Exception e) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
	}

	/**
	 * Assigns a {@link IUM_Permission permission} to a {@link IUM_User user}.
	 */
	public void addPermissionToUser(UM_User user, UM_Permission permission) throws UM_Exception
	{
		m_Logger.trace();
		Connection con = null;
		try
		{
			con = getConnectionUM();
			addPermissionToUser(con, user.getId(), permission.getId());
			con.commit();
		}
		catch( Exception e ) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
	}
	
	/**
	 * Assigns a {@link IUM_Permission permission} to a {@link IUM_Usergroup usergroup}.
	 */
	public void addPermissionToUsergroup(UM_Usergroup usergroup, UM_Permission permission) throws UM_Exception
	{
		m_Logger.trace();
		Connection con = null;
		try
		{
			con = getConnectionUM();
			addPermissionToUsergroup(con, usergroup.getId(), permission.getId());
			con.commit();
		}
		catch( Exception e ) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
	}
	
	/**
	 * Assigns a {@link IUM_Role role} to a {@link IUM_User user}.
	 */
	public void addRoleToUser( UM_User user, UM_Role role ) throws UM_Exception
	{
		m_Logger.trace();
		Connection con = null;
		try
		{
			con = getConnectionUM();
			addRoleToUser(con, user.getId(), role.getId());
			con.commit();
		}
		catch( Exception e ) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
	}
	
	/**
	 * Assigns a {@link IUM_Role role} to a {@link IUM_Usergroup usergroup}.
	 */
	public void addRoleToUsergroup( UM_Usergroup usergroup, UM_Role role ) throws UM_Exception
	{
		m_Logger.trace();
		Connection con = null;
		try
		{
			con = getConnectionUM();
			addRoleToUsergroup(con, usergroup.getId(), role.getId());
			con.commit();
		}
		catch( Exception e ) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
	}
	
	/**
	 * Assigns a {@link IUM_Permission permission} to a {@link IUM_Role role}.
	 */
	public void addPermissionToRole( UM_Role role, UM_Permission permission ) throws UM_Exception
	{
		m_Logger.trace();
		Connection con = null;
		try
		{
			con = getConnectionUM();
			addPermissionToRole(con, role.getId(), permission.getId());
			con.commit();
		}
		catch( Exception e ) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
	}

	/**
	 * Deletes a {@link IUM_Permission permission}.
	 */
	public int deletePermission( UM_Value permissionName ) throws UM_Exception
	{
		m_Logger.trace();
		Connection con = null;
		int        rc;
		try
		{
			con = getConnectionUM();
			// The permission name becomes a filter with no exclusions, just as for roles and
			// usergroups.
			rc  = deleteChilds(con, UM_GUID.NULL_GUID, UM_ObjectType.TYPE_ID_UM_PERMISSION, new UM_ValueFilter(permissionName.toString()), null);
			con.commit();
			return rc;
		}
		catch( Exception e ) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
	}

	/**
	 * Deletes a {@link IUM_Permission permission} from a {@link IUM_User user}.
	 */
	public void deletePermissionFromUser( UM_User user, UM_Permission permission ) throws UM_Exception
	{
		m_Logger.trace();
		Connection con = null;
		try
		{
			con = getConnectionUM();
			deletePermissionFromUser(con, user.getId(), permission.getId());
			con.commit();
		}
		catch( Exception e ) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
	}

	/**
	 * Deletes a {@link IUM_Permission permission} from a {@link IUM_Usergroup usergroup}.
	 */
	public void deletePermissionFromUsergroup( UM_Usergroup usergroup, UM_Permission permission ) throws UM_Exception
	{
		m_Logger.trace();
		Connection con = null;
		try
		{
			con = getConnectionUM();
			deletePermissionFromUsergroup(con, usergroup.getId(), permission.getId());
			con.commit();
		}
		catch( Exception e ) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
	}

	/**
	 * Removes the assignment of a {@link IUM_Role role} to a {@link IUM_User user}.
	 */
	public void deleteRoleFromUser( UM_User user, UM_Role role ) throws UM_Exception
	{
		m_Logger.trace();
		Connection con = null;
		try
		{
			con = getConnectionUM();
			deleteRoleFromUser(con, user.getId(), role.getId());
			con.commit();
		}
		catch( Exception e ) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
	}

	/**
	 * Removes the assignment of a {@link IUM_Role role} to a {@link IUM_Usergroup usergroup}.
	 */
	public void deleteRoleFromUsergroup(UM_Usergroup usergroup, UM_Role role) throws UM_Exception
	{
		m_Logger.trace();
		Connection con = null;
		try
		{
			con = getConnectionUM();
			deleteRoleFromUsergroup(con, usergroup.getId(), role.getId());
			con.commit();
		}
		catch( Exception e ) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
	}
	
	/**
	 * Removes the assignment of a {@link IUM_Permission permission} from a {@link IUM_Role role}.
	 */
	public void deletePermissionFromRole( UM_Role role, UM_Permission permission ) throws UM_Exception
	{
		m_Logger.trace();
		Connection con = null;
		try
		{
			con = getConnectionUM();
			deletePermissionFromRole(con, role.getId(), permission.getId());
			con.commit();
		}
		catch( Exception e ) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
	}
	
	/**
	 * Delete {@link IUM_Permission permissions} subject to a {@link IUM_ValueFilter filter}.
	 */
	public int deletePermissions( UM_ValueFilter filter ) throws UM_Exception
	{
		m_Logger.trace();
		Connection con = null;
		int        rc;
		try
		{
			con = getConnectionUM();
			rc  = deletePermissions(con, filter);
			con.commit();
			return rc;
		}
		catch( Exception e ) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
	}
	
	/**
	 * Retrieves all {@link IUM_Permission permissions}.
	 */
	public UM_Permissions getPermissions() throws UM_Exception
	{
		m_Logger.trace();
		// A null filter selects all permissions, and the overload does the connection handling.
		return getPermissions(null);
	}
	
	/**
	 * Retrieves all {@link IUM_Permission permissions} subject to a {@link IUM_ValueFilter filter}.
	 */
	public UM_Permissions getPermissions(UM_ValueFilter filter) throws UM_Exception
	{
		m_Logger.trace();
		Connection     con = null;
		UM_Permissions permissions;
		ResultSet      rs;  
		UM_Permission  newPermission;
		UM_GUID        permissionId;
		try
		{
			con         = getConnectionUM();
			permissions = new UM_Permissions(this, filter);
			rs          = getPermissions(con, filter);
			newPermission  = null;
			permissionId   = null;
			while (rs.next())
			{
				// The rows use the same layout as the role queries: id bytes, then name, then
				// description.
				permissionId          = new UM_GUID(rs.getBytes(1));
				newPermission         = new UM_Permission(this, permissionId, new UM_Value(rs.getString(2)), new UM_Value(rs.getString(3)));
				permissions.addToList(newPermission);
			}
			con.commit();
			// The return sits inside the try, so the finally block still releases the connection
			// before the caller gets the set.
			return permissions;
		}
		catch( Exception e) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
	}

	/**
     * Retrieves all permissions assigned to a {@link IUM_Role role}.
     */
	public UM_Permissions getRolePermissions(UM_Role role) throws UM_Exception
	{
		m_Logger.trace();
		Connection     con = null;
		UM_Permissions permissions;
		ResultSet      rs;
		UM_Permission  newPermission;
		UM_GUID        permissionId;
		try
		{
			con          = getConnectionUM();
			permissions  = new UM_Permissions(this,null);
			rs           = getRolePermissions(con, role.m_RoleId);
			newPermission   = null;
			permissionId    = null;
			while (rs.next())
			{
				permissionId  = new UM_GUID(rs.getBytes(1));
				newPermission = new UM_Permission( this, permissionId, new UM_Value(rs.getString(2)), new UM_Value(rs.getString(3)));
				permissions.addToList(newPermission);
			}
			con.commit();
			return permissions;
		}
		catch( Exception e ) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}		
	}

	/**
	 * Retrieves all {@link IUM_User users} which have a certain {@link IUM_Role role}.
	 */
	public UM_Users getUsersUsingRole(UM_Role role) throws UM_Exception
	{
		m_Logger.trace();
		Connection con = null;
		UM_Users   users;
		ResultSet  rs;
		UM_User    newUser;
		UM_GUID    userId;
		try
		{
			con   = getConnectionUM();
			// The set is tied to the role rather than to a value filter.
			users = new UM_Users(this, role);
			rs    = getUsersUsingRole(con, role.m_RoleId);
			newUser    = null;
			userId  = null;
			while (rs.next())
			{
				// In this result, column 2 is the user name. Users are built from their id and
				// name only.
				userId    = new UM_GUID(rs.getBytes(1));
				newUser = new UM_User(this, userId, new UM_Value(rs.getString(2)));
				users.addToList(newUser);
			}
			con.commit();
		}
		catch( Exception e ) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
		return users;
	}
	
}
