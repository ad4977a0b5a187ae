package com.sap.sdb.tools.usermanagement;
import com.sap.sdb.tools.core.logging.SdbLogger;
import java.sql.Connection;
import java.sql.ResultSet;

/**
 * Each public method takes its own connection from getConnectionUM, does all its work on it and
 * commits once at the end. It then hands the connection back through putConnectionUM in finally.
 * Any exception skips the commit and is rethrown as the result of ExceptionHandler.
 */
public class UM_StorageSecure implements IUM_Storage
{
	private SdbLogger m_Logger;
	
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
}
