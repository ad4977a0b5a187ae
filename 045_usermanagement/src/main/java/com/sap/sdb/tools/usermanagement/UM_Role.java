package com.sap.sdb.tools.usermanagement;

import com.sap.sdb.tools.core.logging.SdbLogger;

/**
 * This class represents a role, a role ist a collection of permissions and can
 * be assigned to several users.
 * 
 */
public class UM_Role {

    IUM_Storage m_Storage = null;

    UM_GUID m_RoleId = null;

    UM_Value m_Name = null;

    UM_Value m_Description = null;
    private SdbLogger m_Logger;
    
    /**
     * constructor
     * 
     * @param storage
     * @param roleId
     * @param name
     * @param description
     * @throws UM_Exception
     */
    public UM_Role(IUM_Storage storage, UM_GUID roleId, UM_Value name, UM_Value description)
            throws UM_Exception {
        // The logger comes from storage, so storage must not be null. The logger is set first
        // because every method traces through it.
        m_Logger = storage.getLogger();
        m_Logger.trace();

        m_Storage = storage;
        m_RoleId = roleId;
        m_Name = name;
        m_Description = description;
    }

    /**
     * Package-private. Storage identifies the role by this id.
     */
    UM_GUID getId() {
        m_Logger.trace();

        return m_RoleId;
    }

    /**
     * Gets the name of the role
     * 
     * @return The name as string
     */
    public String getName() {
        m_Logger.trace();

        // Throws NullPointerException if the role was constructed with a null name. getDescription
        // behaves the same for a null description.
        return m_Name.toString();
    }

    /**
     * Gets a description with useful informations about this role.
     * 
     * @return The description as string
     */
    public String getDescription() {
        m_Logger.trace();

        return m_Description.toString();
    }

    /**
     * Adds a permission to the role.
     * 
     * @param permission
     *            The permission to be added
     * @throws UM_Exception
     */
    public void addPermission(UM_Permission permission) throws UM_Exception {
        m_Logger.trace();

        // Changes go straight to storage. This object keeps no permission list, so getPermissions
        // always asks storage.
        m_Storage.addPermissionToRole(this, permission);
    }

    /**
     * Gets a collection of all permissions contained to this role
     * 
     * @return The requested permissions
     * @throws UM_Exception
     */
    public UM_Permissions getPermissions() throws UM_Exception {
        m_Logger.trace();

        return m_Storage.getRolePermissions(this);
    }

    /**
     * Gets the users who are assigned to this Role
     * 
     * @return The users
     * @throws UM_Exception
     */
    public UM_Users getUsersUsingRole() throws UM_Exception {
        m_Logger.trace();

        return m_Storage.getUsersUsingRole(this);
    }

    /**
     * Sets the users that are associated with this role
     * 
     * @param users
     *            All users associated with this role
     * @param role
     *            The role to set
     * @throws UM_Exception
     */
    public void setUsersUsingRole(UM_User[] users, UM_Role role) throws UM_Exception {
        m_Logger.trace();

        m_Storage.setUsersUsingRole(users, role);
    }

    /**
     * Deletes a permission from the role
     * 
     * @param permission
     *            The permission to be deleted
     * @throws UM_Exception
     */
    public void deletePermission(UM_Permission permission) throws UM_Exception {
        m_Logger.trace();

        m_Storage.deletePermissionFromRole(this, permission);
    }

    /**
     * Updates the name and description of a role
     * 
     * @param name
     *            The new name of the role
     * @param description
     *            The new description of the role
     * @throws UM_Exception
     */
    public void updateNameAndDescription(String name, String description) throws UM_Exception {
        m_Logger.trace();

        UM_Value newName = new UM_Value(name);
        UM_Value newDescription = new UM_Value(description);

        // Storage is updated first. The cached name and description change only if that call
        // returns normally, so a failed update leaves the old values in place.
        m_Storage.updateRoleName(this, newName, newDescription);
        m_Name = newName;
        m_Description = newDescription;
    }
}
