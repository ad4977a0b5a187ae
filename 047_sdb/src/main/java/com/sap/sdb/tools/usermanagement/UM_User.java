package com.sap.sdb.tools.usermanagement;

/**
 * This class encapsulates a UMTool user.
 */

public class UM_User extends UM_Object {
    /**
     * Cache for getRepositoryMy, null until the first lookup. setRepositoryMy does not update it.
     */
    UM_RepositoryMy m_RepositoryMy = null;

    /**
     * Constructor used by the UMTool (public)
     *
     * @param storage
     * @param userId
     * @param user
     * @throws UM_Exception
     */
    public UM_User(UM_Storage storage, UM_GUID userId, UM_Value user) throws UM_Exception {
        // Both ids before userId are NULL_GUID, and the object type is looked up by the name
        // UM_USER.
        super(storage, UM_GUID.NULL_GUID, UM_GUID.NULL_GUID, userId,
                UM_Usermanagement.getObjectTypeId("UM_USER"), user);
        UM_Log.getLogger().trace();
    }

    /**
     * Constructor used by the UMTool
     *
     * @param storage
     * @throws UM_Exception
     */
    public UM_User(UM_Storage storage) throws UM_Exception {
        // Only the storage and a NULL_GUID are passed to the base class.
        super(storage, UM_GUID.NULL_GUID);
        UM_Log.getLogger().trace();
    }

    /**
     * Returns if the user has a specific UM_Role
     *
     * @param role
     * @return boolean
     * @throws UM_Exception
     */
    public boolean hasRole(UM_Role role) throws UM_Exception {
        UM_Log.getLogger().trace();
        // Asks the storage on every call; nothing is cached here.
        return super.getStorage().hasUserRole(this, role);
    }

    /**
     * Returns if the user has a specific UM_Permission
     *
     * @param permission
     * @return boolean
     * @throws UM_Exception
     */
    public boolean hasPermission(UM_Permission permission) throws UM_Exception {
        UM_Log.getLogger().trace();
        return super.getStorage().hasUserPermission(this, permission);
    }

    /**
     * Returns if the user has a specific UM_Permission
     *
     * @param permission
     * @return boolean
     * @throws UM_Exception
     */
    public boolean hasPermission(String permission) throws UM_Exception {
        UM_Log.getLogger().trace();
        // Only the first permission matching the name is checked. If several match, the rest are
        // ignored.
        UM_Permission perm = super.getStorage().getPermissions(new UM_ValueFilter(permission)).getFirst();
        // An unknown permission name yields false instead of an exception.
        if (perm == null) {
            return false;
        }
        return super.getStorage().hasUserPermission(this, perm);
    }

    /**
     * Adds a specific UM_Role to a UM_User
     *
     * @param role
     * @throws UM_Exception
     */
    public void addRole(UM_Role role) throws UM_Exception {
        UM_Log.getLogger().trace();
        super.getStorage().addRoleToUser(this, role);
    }

    /**
     * Deletes a specific UM_Role of a UM_User
     *
     * @param role
     * @throws UM_Exception
     */
    public void deleteRole(UM_Role role) throws UM_Exception {
        UM_Log.getLogger().trace();
        super.getStorage().deleteRoleFromUser(this, role);
    }

    /**
     * Adds a specific UM_Permission to a UM_User.
     *
     * @param permission
     * @throws UM_Exception
     */
    public void addPermission(UM_Permission permission) throws UM_Exception {
        UM_Log.getLogger().trace();
        super.getStorage().addPermissionToUser(this, permission);
    }

    /**
     * Deletes a specific UM_Permission of a UM_User.
     *
     * @param permission
     * @throws UM_Exception
     */
    public void deletePermission(UM_Permission permission) throws UM_Exception {
        UM_Log.getLogger().trace();
        super.getStorage().deletePermissionFromUser(this, permission);
    }

    /**
     * Returns all roles of a UM_User.
     *
     * @return UM_Roles roles
     * @throws UM_Exception
     */
    public UM_Roles getRoles() throws UM_Exception {
        UM_Log.getLogger().trace();
        return super.getStorage().getUserRoles(this);
    }

    /**
     * Returns all permissions of a UM_User
     *
     * @return UM_Permissions permissions
     * @throws UM_Exception
     */
    public UM_Permissions getPermissions() throws UM_Exception {
        UM_Log.getLogger().trace();
        return super.getStorage().getUserPermissions(this);
    }

    /**
     * Adds a landscape to the user
     *
     * @param landscapeName
     * @return UM_Landscape landscape
     * @throws UM_Exception
     */
    public UM_Landscape addLandscape(UM_Value landscapeName) throws UM_Exception {
        UM_Log.getLogger().trace();
        // The landscape is created in storage for this user, then setRepository runs on it before
        // it is returned.
        UM_Landscape newLandscape = super.getStorage().addLandscape(this, landscapeName);
        newLandscape.setRepository();
        return newLandscape;
    }

    // Creates the user's own repository in the storage
    public UM_RepositoryMy setRepositoryMy() throws UM_Exception {
        UM_Log.getLogger().trace();
        // Result is not stored in m_RepositoryMy, so getRepositoryMy keeps returning any
        // repository it cached earlier.
        UM_RepositoryMy newRepositoryMy = super.getStorage().setRepositoryMy(this);
        return newRepositoryMy;
    }

    // Links the landscape to the user
    public void assignLandscape(UM_Landscape landscape) throws UM_Exception {
        UM_Log.getLogger().trace();
        super.getStorage().addObjectLink(this, landscape);
    }

    // Returns the user's own repository, creating it if it does not exist yet
    public UM_RepositoryMy getRepositoryMy() throws UM_Exception {
        UM_Log.getLogger().trace();

        // After the first successful call the cached object is returned without asking the
        // storage, so later changes in storage are not seen.
        if (m_RepositoryMy != null) {
            return m_RepositoryMy;
        }
        m_RepositoryMy = super.getStorage().getRepositoryMy(this);

        // Null from the storage means no repository exists yet; it is created on first access and
        // logged at info level.
        if (m_RepositoryMy == null) {
            UM_Log.getLogger().info("My Repository has been created");
            m_RepositoryMy = super.getStorage().setRepositoryMy(this);
        }
        return m_RepositoryMy;
    }


    /**
     * Returns all landscapes of the user
     *
     * @return UM_Landscapes landscape
     * @throws UM_Exception
     */
    public UM_Landscapes getLandscapes() throws UM_Exception {
        UM_Log.getLogger().trace();
        return super.getStorage().getLandscapes(this);
    }

    /**
     * Returns all landscapes of the user matching the filter given
     *
     * @param filter
     * @return UM_Landscapes landscapes
     * @throws UM_Exception
     */
    public UM_Landscapes getLandscapes(UM_ValueFilter filter) throws UM_Exception {
        UM_Log.getLogger().trace();
        return super.getStorage().getLandscapes(this, filter);
    }

    /**
     * Returns all landscapes of the user matching the filter given
     *
     * @param filter
     * @return UM_Landscapes landscapes
     * @throws UM_Exception
     */
    public UM_Landscapes getLandscapes(String filter) throws UM_Exception {
        UM_Log.getLogger().trace();
        return super.getStorage().getLandscapes(this, new UM_ValueFilter(filter));
    }

    /**
     * Deletes all landscapes of the user
     *
     * @return int - number of deleted objects
     * @throws UM_Exception
     */
    public int deleteLandscapes() throws UM_Exception {
        UM_Log.getLogger().trace();
        // Removes every object of type UM_LANDSCAPE under this user and returns the count reported
        // by the storage.
        return super.getStorage().deleteObjects(this,
                UM_Usermanagement.getObjectTypeId("UM_LANDSCAPE"));
    }

    /**
     * Deletes all landscapes of the user matching the filter given
     *
     * @param filter
     * @return int - number of deleted objects
     * @throws UM_Exception
     */
    public int deleteLandscapes(UM_ValueFilter filter) throws UM_Exception {
        UM_Log.getLogger().trace();
        // Same as above, limited to landscapes matching the filter.
        return super.getStorage().deleteObjects(this,
                UM_Usermanagement.getObjectTypeId("UM_LANDSCAPE"), filter);
    }

    /**
     * Returns if the object type is used.
     *
     * @param objectTypeId
     * @return boolean
     * @throws UM_Exception
     */
    public boolean isObjectTypeUsed(UM_GUID objectTypeId) throws UM_Exception {
        UM_Log.getLogger().trace();
        // The user is not passed to the storage, so the answer cannot depend on which user asks.
        return super.getStorage().isObjectTypeUsed(objectTypeId);
    }

    /**
     * Returns if the object type is used.
     *
     * @param objectTypeName
     * @return boolean
     * @throws UM_Exception
     */
    public boolean isObjectTypeUsed(UM_Value objectTypeName) throws UM_Exception {
        UM_Log.getLogger().trace();
        // The user is not passed here either; only the type name reaches the storage.
        return super.getStorage().isObjectTypeUsed(objectTypeName);
    }

    /**
     * Adds a connection key to a user
     *
     * @param name
     * @param description
     * @return UM_ConnectionKey
     * @throws UM_Exception
     */
    public UM_ConnectionKey addConnectionKey(String name, String description) throws UM_Exception {
        UM_Log.getLogger().trace();
        // Name and description are wrapped in UM_Value before the storage creates the key under
        // this user.
        return super.getStorage().addConnectionKey(this, new UM_Value(name), new UM_Value(description));
    }

    /**
     * Returns all connection keys of the user.
     *
     * @return UM_ConnectionKeys conectionKeys
     * @throws UM_Exception
     */
    public UM_ConnectionKeys getConnectionKeys() throws UM_Exception {
        UM_Log.getLogger().trace();
        return super.getStorage().getConnectionKeys(this);
    }

    /**
     * Returns all connection keys of the user matching the filter given
     *
     * @param filter
     * @return UM_ConnectionKeys conectionKeys
     * @throws UM_Exception
     */
    public UM_ConnectionKeys getConnectionKeys(String filter) throws UM_Exception {
        UM_Log.getLogger().trace();
        // The plain string is wrapped in UM_ValueFilter, so it matches like the UM_ValueFilter
        // overload.
        return super.getStorage().getConnectionKeys(this, new UM_ValueFilter(filter));
    }

    /**
     * Returns all connection keys of the user matching the filter given
     *
     * @param filter
     * @return UM_ConnectionKeys conectionKeys
     * @throws UM_Exception
     */
    public UM_ConnectionKeys getConnectionKeys(UM_ValueFilter filter) throws UM_Exception {
        UM_Log.getLogger().trace();
        return super.getStorage().getConnectionKeys(this, filter);
    }

    /**
     * Deletes all connection keys of the user
     *
     * @return int - Number of deleted objects
     * @throws UM_Exception
     */
    public int deleteConnectionKeys() throws UM_Exception {
        UM_Log.getLogger().trace();
        // Removes every object of type UM_CONNECTION_KEY under this user and returns the storage's
        // count.
        return super.getStorage().deleteObjects(this,
                UM_Usermanagement.getObjectTypeId("UM_CONNECTION_KEY"));
    }

    /**
     * Deletes all connection keys of the user matching the filter given
     *
     * @param filter
     * @return int - Number of deleted objects
     * @throws UM_Exception
     */
    public int deleteConnectionKeys(UM_ValueFilter filter) throws UM_Exception {
        UM_Log.getLogger().trace();
        return super.getStorage().deleteObjects(this,
                UM_Usermanagement.getObjectTypeId("UM_CONNECTION_KEY"), filter);
    }

    /**
     * Mounts user's landscapes to it.
     *
     * @param filter
     * @return UM_Landscapes
     * @throws UM_Exception
     */
    public UM_Landscapes mountLandscapes(String filter) throws UM_Exception {
        UM_Log.getLogger().trace();
        // The collection is built with the filter wrapped in UM_ValueFilter, while mountObjects
        // gets the raw string. The same collection is returned after mounting.
        UM_Landscapes mountedLandscapes = new UM_Landscapes(super.getStorage(), this, new UM_ValueFilter(filter));
        super.mountObjects(mountedLandscapes, UM_Usermanagement.getObjectTypeId("UM_LANDSCAPE"), filter);
        return mountedLandscapes;
    }
}
