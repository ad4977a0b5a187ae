package com.sap.sdb.tools.usermanagement;
import com.sap.sdb.tools.core.logging.SdbLogger;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class UM_StorageSecure implements IUM_Storage {
	private UM_UserConnected m_User;


	private SdbLogger m_Logger;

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
			throw ExceptionHandler(23, e);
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
			likeCheck.setString(1, nameValue);
			likeCheck.setString(2, filterValue);
			ResultSet rsLikeCheck = likeCheck.executeQuery();
			// Any returned row means a match. An empty result falls through to false.
			if (rsLikeCheck != null && rsLikeCheck.next()) {
				return true;
			}
		}
		else {
			return true;
		}

		return false;
	}
}
