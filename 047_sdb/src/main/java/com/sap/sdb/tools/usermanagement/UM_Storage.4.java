/*
 * Gives the user management code its operations on stored roles, permissions, users, and a
 * parent/child tree of landscapes, servers, databases and connection keys. Every method that
 * reaches the database follows one pattern: get a connection with getConnectionUM, pass it to the
 * overload of the same name that takes a Connection, commit, and hand the connection back with
 * putConnectionUM in a finally block. Failures are wrapped by ExceptionHandler and rethrown. Query
 * methods turn each result row into a UM_Role, UM_Permission or UM_User that keeps a reference to
 * this storage. Tree nodes are created with addChild and setProperty and read with
 * getFirstChild/getNextChild, owned by m_User.
 */
package com.sap.sdb.tools.usermanagement;

import java.sql.Connection;
import java.sql.ResultSet;

class UM_Storage
{	
	/**
	 * Owner of the tree nodes created here: addLandscape and addConnectionKey read m_User.m_Id, so
	 * this field must be set before either is called; other methods do not use it.
	 */
	private UM_User m_User = null;
	
	boolean hasUserRole(UM_User user, UM_Role role) throws UM_Exception
	{
		UM_Log.getLogger().trace();
		
		Connection con = null;
		try
		{
			// Each public call uses its own connection, so no transaction spans two calls.
			con = this.getConnectionUM();
			boolean rc = hasUserRole(con, user.getId(), role.getId() );
			// The commit runs even for this read-only check, so the connection's transaction is
			// ended before putConnectionUM takes it back.
			con.commit();
			return rc;	
		}
		catch(Exception e)
		{
			// Any failure lands here, including a null user or role throwing inside the try.
			// commit is then skipped, so nothing done on con is committed by this method.
			throw ExceptionHandler(e);
		}
		finally
		{
			// Runs on success and on failure. If getConnectionUM itself threw, con is still null
			// when it is handed back.
			putConnectionUM(con);
		}
	}

	UM_Role addRole(UM_Value name, UM_Value description) throws UM_Exception
	{
		UM_Log.getLogger().trace();
		
		UM_Role newRole = null;
		Connection con = null;
		
		try
		{
			con = this.getConnectionUM();
			UM_GUID roleId = addRole( con, name, description );		
			// The role object is built before the commit. If the commit fails, the caller gets the
			// wrapped exception instead of newRole.
			newRole = new UM_Role( this, roleId, name, description );
			con.commit();
			return newRole;
		}
		catch(Exception e)
		{
			throw ExceptionHandler(e);
		}
		finally
		{
			putConnectionUM(con);
		}
	}

	int deleteRole(UM_Value roleName) throws UM_Exception
	{
		UM_Log.getLogger().trace();

		Connection con = null;
		try
		{
			con = this.getConnectionUM();
			// Roles are removed as children of UM_GUID.NULL_GUID of the UM_ROLE type, matched by a
			// filter built from the name's string form. The count returned by deleteChilds is
			// passed to the caller unchanged.
			int rc = deleteChilds(con, UM_GUID.NULL_GUID, UM_Usermanagement.getObjectTypeId("UM_ROLE"), new UM_ValueFilter(roleName.toString()), null);
			con.commit();
			return rc;
		}
		catch(Exception e)
		{
			throw ExceptionHandler(e);
		}
		finally
		{
			putConnectionUM(con);
		}
	}
	
	int deleteRoles(UM_ValueFilter filter) throws UM_Exception
	{
		UM_Log.getLogger().trace();

		Connection con = null;
		try
		{
			con = this.getConnectionUM();
			int rc = deleteRoles(con, filter);
			con.commit();
			return rc;
		}
		catch(Exception e)
		{
			throw ExceptionHandler(e);
		}
		finally
		{
			putConnectionUM(con);
		}
	}

	UM_Roles getRoles() throws UM_Exception
	{
		UM_Log.getLogger().trace();

		// A null filter is passed through to the query and is also stored in the returned
		// UM_Roles.
		return getRoles(null);
	}

	UM_Roles getRoles(UM_ValueFilter filter) throws UM_Exception 
	{
		UM_Log.getLogger().trace();

		Connection con = null;
		try
		{
			con = this.getConnectionUM();
			// The collection keeps this storage and the filter, which refreshRoles later reads
			// back through getFilter to repeat the same query.
			UM_Roles roles = new UM_Roles(this, filter);
			ResultSet rs = getRoles(con, filter);
			UM_Role newRole = null;
			UM_GUID roleId = null;
			
			while (rs.next())
			{
				// Row layout: column 1 is the id as bytes, column 2 the name, column 3 the
				// description. getUserRoles, refreshRoles and getRolesUsingPermission rely on the
				// same layout.
				roleId = new UM_GUID(rs.getBytes(1));
				newRole = new UM_Role( this, roleId, new UM_Value( rs.getString(2)), new UM_Value(rs.getString(3)));
				roles.addToList(newRole);
			}
			
			con.commit();
			return roles;
		}
		catch(Exception e)
		{
			throw ExceptionHandler(e);
		}
		finally
		{
			putConnectionUM(con);
		}
	}
	
	UM_Roles getUserRoles(UM_User user) throws UM_Exception
	{
		UM_Log.getLogger().trace();

		Connection con = null;
		try
		{
			con = this.getConnectionUM();
			// The cast picks the filter constructor, because UM_Roles also has a constructor that
			// takes a UM_Permission, and a bare null would not say which one is meant.
			UM_Roles roles = new UM_Roles(this, (UM_ValueFilter) null);
			ResultSet rs = getUserRoles(con, user.getId());
			UM_Role newRole = null;
			UM_GUID roleId = null;
			
			while (rs.next())
			{
				roleId = new UM_GUID(rs.getBytes(1));
				newRole = new UM_Role( this, roleId, new UM_Value( rs.getString(2)), new UM_Value(rs.getString(3)));
				roles.addToList(newRole);
			}
			
			con.commit();
			return roles;
		}
		catch(Exception e)
		{
			throw ExceptionHandler(e);
		}
		finally
		{
			putConnectionUM(con);
		}
	}


	void refreshRoles(UM_Roles roles) throws UM_Exception 
	{
		UM_Log.getLogger().trace();

		Connection con = null;
		try
		{
			con = this.getConnectionUM();
			// The list is cleared inside the try, before the query. If the query or a row fails,
			// the collection is left empty or only partly filled.
			roles.clearList();
			ResultSet rs = getRoles(con, roles.getFilter());
			UM_Role newRole = null;
			UM_GUID roleId = null;
			
			while (rs.next())
			{
				roleId = new UM_GUID(rs.getBytes(1));
				newRole = new UM_Role( this, roleId, new UM_Value( rs.getString(2)), new UM_Value(rs.getString(3)));
				roles.addToList(newRole);
			}
			con.commit();
		}
		catch(Exception e)
		{
			throw ExceptionHandler(e);
		}
		finally
		{
			putConnectionUM(con);
		}
	}

	boolean hasUserPermission(UM_User user, UM_Permission permission) throws UM_Exception
	{
		UM_Log.getLogger().trace();

		// A null permission answers false at once, without opening a connection. A null user is
		// not checked here; user.getId() would throw inside the try and be wrapped.
		if( permission == null )
		{
			return false;
		}
		
		Connection con = null;
		try
		{
			con = this.getConnectionUM();

			boolean rc = hasUserPermission(con, user.getId(), permission.getId() );
			
			con.commit();
			return rc;
		}
		catch(Exception e)
		{
			throw ExceptionHandler(e);
		}
		finally
		{
			putConnectionUM(con);
		}
	
	}

	UM_Permission addPermission( UM_Value name, UM_Value description ) throws UM_Exception 
	{
		UM_Log.getLogger().trace();
		
		Connection con = null;
		try
		{
			con = this.getConnectionUM();
			UM_GUID permissionId = addPermission( con, name, description );
			// As in addRole, the new object is built from the caller's name and description plus
			// the id from the insert, not read back from storage.
			UM_Permission newPermission = new UM_Permission(this, permissionId, name, description);
			con.commit();
			return newPermission;
		}
		catch(Exception e)
		{
			throw ExceptionHandler(e);
		}
		finally
		{
			putConnectionUM(con);
		}
	}
	
	void addPermissionToUser( UM_User user, UM_Permission permission ) throws UM_Exception
	{
		UM_Log.getLogger().trace();
		
		Connection con = null;
		try
		{
			con = this.getConnectionUM();
			// Only the two ids are passed, so user and permission must both already exist with ids
			// assigned.
			addPermissionToUser( con, user.getId(), permission.getId() );
			con.commit();
		}
		catch(Exception e)
		{
			throw ExceptionHandler(e);
		}
		finally
		{
			putConnectionUM(con);
		}
	}

	void addRoleToUser( UM_User user, UM_Role role ) throws UM_Exception
	{
		UM_Log.getLogger().trace();
		
		Connection con = null;
		try
		{
			con = this.getConnectionUM();
			addRoleToUser( con, user.getId(), role.getId() );
			con.commit();
		}
		catch(Exception e)
		{
			throw ExceptionHandler(e);
		}
		finally
		{
			putConnectionUM(con);
		}
	}

	
	void addPermissionToRole( UM_Role role, UM_Permission permission ) throws UM_Exception
	{
		UM_Log.getLogger().trace();
		
		Connection con = null;
		try
		{
			con = this.getConnectionUM();
			addPermissionToRole( con, role.getId(), permission.getId() );
			con.commit();
		}
		catch(Exception e)
		{
			throw ExceptionHandler(e);
		}
		finally
		{
			putConnectionUM(con);
		}
	}
	
	int deletePermission(UM_Value permissionName) throws UM_Exception
	{
		UM_Log.getLogger().trace();
		
		Connection con = null;
		try
		{
			con = this.getConnectionUM();
			// Same deletion path as deleteRole, but with the UM_PERMISSION type id.
			int rc = deleteChilds(con, UM_GUID.NULL_GUID, UM_Usermanagement.getObjectTypeId("UM_PERMISSION"), new UM_ValueFilter(permissionName.toString()), null);
			con.commit();
			return rc;
		}
		catch(Exception e)
		{
			throw ExceptionHandler(e);
		}
		finally
		{
			putConnectionUM(con);
		}
	}

	void deletePermissionFromUser(UM_User user, UM_Permission permission) throws UM_Exception
	{
		UM_Log.getLogger().trace();
		
		Connection con = null;
		try
		{
			con = this.getConnectionUM();
			deletePermissionFromUser(con, user.getId(), permission.getId());
			con.commit();
		}
		catch(Exception e)
		{
			throw ExceptionHandler(e);
		}
		finally
		{
			putConnectionUM(con);
		}
	}
	
	void deleteRoleFromUser(UM_User user, UM_Role role) throws UM_Exception
	{
		UM_Log.getLogger().trace();
		
		Connection con = null;
		try
		{
			con = this.getConnectionUM();
			deleteRoleFromUser(con, user.getId(), role.getId());
			con.commit();
		}
		catch(Exception e)
		{
			throw ExceptionHandler(e);
		}
		finally
		{
			putConnectionUM(con);
		}
	}

	void deletePermissionFromRole(UM_Role role, UM_Permission permission) throws UM_Exception
	{
		UM_Log.getLogger().trace();
		
		Connection con = null;
		try
		{
			con = this.getConnectionUM();
			deletePermissionFromRole(con, role.getId(), permission.getId());
			con.commit();
		}
		catch(Exception e)
		{
			throw ExceptionHandler(e);
		}
		finally
		{
			putConnectionUM(con);
		}
	}

	int deletePermissions(UM_ValueFilter filter) throws UM_Exception
	{
		UM_Log.getLogger().trace();
		
		Connection con = null;
		try
		{
			con = this.getConnectionUM();
			int rc = deletePermissions(con, filter);
			con.commit();
			return rc;
		}
		catch(Exception e)
		{
			throw ExceptionHandler(e);
		}
		finally
		{
			putConnectionUM(con);
		}
	}

	UM_Permissions getPermissions() throws UM_Exception
	{
		UM_Log.getLogger().trace();

		return this.getPermissions(null);
	}
	
	UM_Permissions getPermissions(UM_ValueFilter filter) throws UM_Exception 
	{
		UM_Log.getLogger().trace();

		Connection con = null;
		try
		{
			con = this.getConnectionUM();
			// For example, getPermissions() arrives here with filter null: the query gets null and
			// the collection stores null for refreshPermissions.
			UM_Permissions permissions = new UM_Permissions(this, filter);
			ResultSet rs = getPermissions(con, filter);
			UM_Permission newPermission = null;
			UM_GUID permissionId = null;
			
			while (rs.next())
			{
				permissionId = new UM_GUID(rs.getBytes(1));
				newPermission = new UM_Permission( this, permissionId, new UM_Value( rs.getString(2)), new UM_Value(rs.getString(3)));
				permissions.addToList(newPermission);
			}
			
			con.commit();
			return permissions;
		}
		catch(Exception e)
		{
			throw ExceptionHandler(e);
		}
		finally
		{
			putConnectionUM(con);
		}
	}

	UM_Permissions getRolePermissions(UM_Role role) throws UM_Exception 
	{
		UM_Log.getLogger().trace();

		Connection con = null;
		try
		{
			con = this.getConnectionUM();
			UM_Permissions permissions = new UM_Permissions(this, null);
			// Reads the role's m_RoleId field directly rather than calling getId as the other role
			// methods do.
			ResultSet rs = getRolePermissions(con, role.m_RoleId);
			UM_Permission newPermission = null;
			UM_GUID permissionId = null;
			
			while (rs.next())
			{
				permissionId = new UM_GUID(rs.getBytes(1));
				newPermission = new UM_Permission( this, permissionId, new UM_Value( rs.getString(2)), new UM_Value(rs.getString(3)));
				permissions.addToList(newPermission);
			}
			
			con.commit();
			return permissions;
		}
		catch(Exception e)
		{
			throw ExceptionHandler(e);
		}
		finally
		{
			putConnectionUM(con);
		}
	}

	UM_Users getUsersUsingRole(UM_Role role) throws UM_Exception 
	{
		UM_Log.getLogger().trace();

		Connection con = null;
		try
		{
			con = this.getConnectionUM();
			// The user collection records the role it was built from. User rows carry only two
			// columns: the id bytes and the name.
			UM_Users users = new UM_Users(this, role);
			ResultSet rs = getUsersUsingRole(con, role.m_RoleId);
			UM_User newUser = null;
			UM_GUID userId = null;

			while (rs.next())
			{
				userId = new UM_GUID(rs.getBytes(1));
				newUser = new UM_User( this, userId, new UM_Value( rs.getString(2) ));
				users.addToList(newUser);
			}
			
			con.commit();
			return users;
		}
		catch(Exception e)
		{
			throw ExceptionHandler(e);
		}
		finally
		{
			putConnectionUM(con);
		}
	}

	UM_Users getUsersUsingPermission(UM_Permission permission) throws UM_Exception 
	{
		UM_Log.getLogger().trace();

		Connection con = null;
		try
		{
			con = this.getConnectionUM();
			// Same as getUsersUsingRole, but the collection is tied to the permission and the
			// query uses its m_PermissionId field.
			UM_Users users = new UM_Users(this, permission);
			ResultSet rs = getUsersUsingPermission(con, permission.m_PermissionId);
			UM_User newUser = null;
			UM_GUID userId = null;
			
			while (rs.next())
			{
				userId = new UM_GUID(rs.getBytes(1));
				newUser = new UM_User( this, userId, new UM_Value( rs.getString(2) ));
				users.addToList(newUser);
			}
			
			con.commit();
			return users;
		}
		catch(Exception e)
		{
			throw ExceptionHandler(e);
		}
		finally
		{
			putConnectionUM(con);
		}
	}

	UM_Roles getRolesUsingPermission(UM_Permission permission) throws UM_Exception 
	{
		UM_Log.getLogger().trace();

		Connection con = null;
		try
		{
			con = this.getConnectionUM();
			// This UM_Roles constructor ties the list to the permission rather than to a filter.
			UM_Roles roles = new UM_Roles(this, permission);
			ResultSet rs = getRolesUsingPermission(con, permission.m_PermissionId);
			UM_Role newRole = null;
			UM_GUID roleId = null;
			
			while (rs.next())
			{
				roleId = new UM_GUID(rs.getBytes(1));
				newRole = new UM_Role( this, roleId, new UM_Value( rs.getString(2) ), new UM_Value( rs.getString(3) ) );
				roles.addToList(newRole);
			}
			
			con.commit();
			return roles;
		}
		catch(Exception e)
		{
			throw ExceptionHandler(e);
		}
		finally
		{
			putConnectionUM(con);
		}
	}
		
	void refreshPermissions(UM_Permissions permissions) throws UM_Exception 
	{
		UM_Log.getLogger().trace();

		Connection con = null;
		try
		{
			con = this.getConnectionUM();
			permissions.clearList();
			ResultSet rs = getPermissions(con, permissions.getFilter());
			UM_Permission newPermission = null;
			// Despite its name, aceId holds each permission's id from column 1.
			UM_GUID aceId = null;
			
			while (rs.next())
			{
				aceId = new UM_GUID(rs.getBytes(1));
				newPermission = new UM_Permission( this, aceId, new UM_Value( rs.getString(2)), new UM_Value(rs.getString(3)));
				permissions.addToList(newPermission);
			}
			con.commit();
		}
		catch(Exception e)
		{
			throw ExceptionHandler(e);
		}
		finally
		{
			putConnectionUM(con);
		}
	}
	
	UM_Landscape addLandscape( UM_Object parentObject, UM_Value landscapeName ) throws UM_Exception 
	{
		UM_Log.getLogger().trace();
		
		UM_Landscape newLandscape = null;
		Connection con = null;
		
		try
		{
			con = this.getConnectionUM();
			// The new landscape node is owned by m_User, hangs under parentObject, and is typed by
			// the UM_LANDSCAPE object type id. addChild returns its new id.
			UM_GUID landscapeId = addChild(con, this.m_User.m_Id, parentObject.getId(), UM_Usermanagement.getObjectTypeId("UM_LANDSCAPE"), landscapeName);
			newLandscape = new UM_Landscape( this, m_User.m_Id, parentObject.getId(), landscapeId, landscapeName );
			con.commit();
			return newLandscape;
		}
		catch(Exception e)
		{
			throw ExceptionHandler(e);
		}
		finally
		{
			putConnectionUM(con);
		}
	}

	UM_ConnectionKey addConnectionKey( UM_Object parentObject, UM_Value name, UM_Value description ) throws UM_Exception 
	{
		UM_Log.getLogger().trace();
		
		UM_ConnectionKey newConnectionKey = null;
		Connection con = null;
		
		try
		{
			con = this.getConnectionUM();
			// The private helper below does every insert on this same connection, so the key and
			// both of its properties are committed together by the single commit that follows.
			newConnectionKey = addConnectionKey(con, parentObject, name, description );
			con.commit();
		}
		catch(Exception e)
		{
			throw ExceptionHandler(e);
		}
		finally
		{
			putConnectionUM(con);
		}
		
		// Reached only when no exception was thrown; on failure the wrapped exception leaves the
		// method before this line.
		return newConnectionKey;
	}

	/**
	 * Does not commit and does not release con; the caller owns both. The child node must be
	 * created first, because its id is the parent for the two property writes.
	 */
	private UM_ConnectionKey addConnectionKey(Connection con, UM_Object parentObject, UM_Value name, UM_Value description ) throws UM_Exception 
	{
		UM_Log.getLogger().trace();

		// Every new key is stored with a type value of 0.
		UM_Value conKeyType = new UM_Value(0);
		UM_GUID connectionKeyId = addChild(con, this.m_User.m_Id, parentObject.getId(), UM_Usermanagement.getObjectTypeId("UM_CONNECTION_KEY"), name);
		UM_GUID connectionKeyDescriptionId = setProperty(con, this.m_User.m_Id, connectionKeyId, UM_Usermanagement.getObjectTypeId("UM_CONNECTION_KEY_DESCRIPTION"), description);
		UM_GUID connectionKeyTypeId = setProperty(con, this.m_User.m_Id, connectionKeyId, UM_Usermanagement.getObjectTypeId("UM_CONNECTION_KEY_TYPE"), conKeyType);
		// The in-memory property objects reuse the ids returned by setProperty, so they match the
		// stored rows without a re-read.
		UM_Object newConnectionKeyDescription = new UM_Object( this, m_User.m_Id, connectionKeyId, connectionKeyDescriptionId, UM_Usermanagement.getObjectTypeId("UM_CONNECTION_KEY_DESCRIPTION"), description);
		UM_Object newConnectionKeyType = new UM_Object( this, m_User.m_Id, connectionKeyId, connectionKeyTypeId, UM_Usermanagement.getObjectTypeId("UM_CONNECTION_KEY_TYPE"), conKeyType);
		UM_ConnectionKey newConnectionKey = new UM_ConnectionKey( this, m_User.m_Id, parentObject.getId(), connectionKeyId, name, newConnectionKeyType, newConnectionKeyDescription);
		
		return newConnectionKey;
	}

	/**
	 * Like addConnectionKey(Connection, ...), this neither commits nor releases con.
	 */
	private void updateConnectionKey( Connection con, UM_ConnectionKey connectionKey, UM_Value name, UM_Value description) throws UM_Exception
	{
		UM_Log.getLogger().trace();

		// The name is written with the key's parent id and the key's own type id, while the
		// description below is written under the key's id with the description type. Both writes
		// use the key's owner id.
		setProperty(con, connectionKey.m_OwnerId, connectionKey.m_ParentId, connectionKey.m_TypeId, name);
		setProperty(con, connectionKey.m_OwnerId, connectionKey.m_Id, UM_Usermanagement.getObjectTypeId("UM_CONNECTION_KEY_DESCRIPTION"), description);
	}
	
	
	UM_Landscapes getLandscapes(UM_Object parent) throws UM_Exception 
	{
		UM_Log.getLogger().trace();

		// The one-argument tree queries pass a null filter to their two-argument forms.
		return this.getLandscapes(parent, null);
	}

	UM_Databases getDatabases(UM_Server parent) throws UM_Exception 
	{
		UM_Log.getLogger().trace();
		
		// A UM_Server is a UM_Object, so this call resolves to getDatabases(UM_Object,
		// UM_ValueFilter), the only two-argument form.
		return this.getDatabases(parent, null);
	}

	UM_Servers getServers(UM_Landscape parent) throws UM_Exception 
	{
		UM_Log.getLogger().trace();
		
		return this.getServers(parent, null);
	}

	UM_ConnectionKeys getConnectionKeys(UM_Object parent) throws UM_Exception 
	{
		UM_Log.getLogger().trace();
		
		return this.getConnectionKeys(parent, null);
	}

	UM_Landscapes getLandscapes(UM_Object parent, UM_ValueFilter filter) throws UM_Exception 
	{
		UM_Log.getLogger().trace();

		Connection con = null;
		try
		{
			con = this.getConnectionUM();
			UM_Landscapes landscapes = new UM_Landscapes(this, parent, filter);
			// Only children of parent with the UM_LANDSCAPE type id, narrowed by the filter when
			// one is given, are selected.
			ResultSet rs = getFirstChild(con, parent.getId(), UM_Usermanagement.getObjectTypeId("UM_LANDSCAPE"), filter);
			
			// getNextChild yields one object per row and null once the rows are used up, which
			// ends the loop. The cast assumes it builds a UM_Landscape for rows of this type.
			for (UM_Landscape newLandscape = (UM_Landscape) getNextChild( rs); newLandscape != null; newLandscape = (UM_Landscape) getNextChild( rs) )
			{
				landscapes.addToList(newLandscape);
			}
			
			con.commit();
			return landscapes;
		}
		catch(Exception e)
		{
			throw ExceptionHandler(e);
		}
		finally
		{
			putConnectionUM(con);
		}
	}
	
	UM_ConnectionKeys getConnectionKeysNotAssigned(UM_Object parent) throws UM_Exception 
	{
		UM_Log.getLogger().trace();

		Connection con = null;
		try
		{
			con = this.getConnectionUM();
			// The WithCon helper does its work on this connection, and this method supplies the
			// commit and the release.
			UM_ConnectionKeys connectionKeys = this.getConnectionKeysNotAssignedWithCon(con, parent ); 
			con.commit();
			return connectionKeys;
		}
		catch(Exception e)
		{
			throw ExceptionHandler(e);
		}
		finally
		{
			putConnectionUM(con);
		}
	}

	UM_ConnectionKeys getConnectionKeysAssigned(UM_Object parent) throws UM_Exception
	{
		UM_Log.getLogger().trace();

		return getConnectionKeysAssigned(parent, null);
	}

	UM_ConnectionKeys getConnectionKeysAssigned(UM_Object parent, UM_ValueFilter filter) throws UM_Exception 
	{
		UM_Log.getLogger().trace();

		Connection con = null;
		try
		{
			con = this.getConnectionUM();
			// A null filter arrives here from getConnectionKeysAssigned(UM_Object) and is passed
			// on unchanged.
			UM_ConnectionKeys connectionKeys = this.getConnectionKeysAssignedWithCon(con, parent, filter ); 
			con.commit();
			return connectionKeys;
		}
		catch(Exception e)
		{
			throw ExceptionHandler(e);
		}
		finally
		{
			putConnectionUM(con);
		}
	}

	UM_ConnectionKeys getConnectionKeys(UM_Object parent, UM_ValueFilter filter) throws UM_Exception 
	{
		UM_Log.getLogger().trace();

		Connection con = null;
		try
		{
			con = this.getConnectionUM();
			UM_ConnectionKeys connectionKeys = this.getConnectionKeysWithCon(con, parent, filter ); 
			con.commit();
			return connectionKeys;
		}
		catch(Exception e)
		{
			throw ExceptionHandler(e);
		}
		finally
		{
			putConnectionUM(con);
		}
	}

	UM_Databases getDatabases(UM_Object parent, UM_ValueFilter filter) throws UM_Exception 
	{
		UM_Log.getLogger().trace();
		
		Connection con = null;
		try
		{
			con = this.getConnectionUM();
			UM_Databases databases = new UM_Databases(this, parent, filter);
			// Same child walk as getLandscapes, but with the UM_DATABASE type id and UM_Database
			// casts.
			ResultSet rs = getFirstChild(con, parent.getId(), UM_Usermanagement.getObjectTypeId("UM_DATABASE"), filter);
			
			for (UM_Database newDatabase = (UM_Database) getNextChild( rs); newDatabase != null; newDatabase = (UM_Database) getNextChild( rs) )
			{
				databases.addToList(newDatabase);
			}
			
			con.commit();
			return databases;
		}
		catch(Exception e)
		{
			throw ExceptionHandler(e);
		}
		finally
		{
			putConnectionUM(con);
		}
	}

	UM_Servers getServers(UM_Object parent, UM_ValueFilter filter) throws UM_Exception 
	{
		UM_Log.getLogger().trace();
		
		Connection con = null;
		try
		{
			con = this.getConnectionUM();
			UM_Servers servers = new UM_Servers(this, parent, filter);
			// Same child walk again, but with the UM_SERVER type id. getServers(UM_Landscape)
			// reaches this form with a null filter.
			ResultSet rs = getFirstChild(con, parent.getId(), UM_Usermanagement.getObjectTypeId("UM_SERVER"), filter);
			
			for (UM_Server newServer = (UM_Server) getNextChild( rs); newServer != null; newServer = (UM_Server) getNextChild( rs) )
			{
				servers.addToList(newServer);
			}
			
			con.commit();
			return servers;
		}
		catch(Exception e)
		{
			throw ExceptionHandler(e);
		}
		finally
		{
			putConnectionUM(con);
		}
	}

}
