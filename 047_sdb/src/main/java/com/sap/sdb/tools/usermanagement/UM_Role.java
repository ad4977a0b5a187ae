/*
 * One role, held as an id, a name and a description, together with the storage that every
 * permission and user operation is passed to. The object only caches name and description.
 * Permissions and users are not kept here but are fetched from storage or written to it on each
 * call. The cached fields change only through updateNameAndDescription.
 */
package com.sap.sdb.tools.usermanagement;

//@Description: The Role class represents a single role object


public class UM_Role
{
    /**
     * Receives every call that reads or changes permissions and users for this role.
     */
    UM_Storage m_Storage     = null;

    UM_GUID    m_RoleId      = null;
    UM_Value   m_Name        = null;
    UM_Value   m_Description = null;

    public UM_Role(UM_Storage storage,
                   UM_GUID   roleId,
                   UM_Value  roleName,
                   UM_Value  roleDescription)
            throws UM_Exception
    {
        UM_Log.getLogger().trace();
        m_Storage     = storage;
        m_RoleId      = roleId;
        m_Name        = roleName;
        m_Description = roleDescription;
    }

    UM_GUID getId()
    {
        UM_Log.getLogger().trace();
        return m_RoleId;
    }

    public String getName()
    {
        UM_Log.getLogger().trace();
        // Both getters convert the stored UM_Value with toString at each call.
        return m_Name.toString();
    }

    public String getDescription()
    {
        UM_Log.getLogger().trace();
        return m_Description.toString();
    }

    public void addPermission(UM_Permission permission)
            throws UM_Exception
    {
        UM_Log.getLogger().trace();
        m_Storage.addPermissionToRole(this, permission);
    }

    public UM_Permissions getPermissions()
            throws UM_Exception
    {
        UM_Log.getLogger().trace();
        return m_Storage.getRolePermissions(this);
    }

    public UM_Users getUsersUsingRole()
            throws UM_Exception
    {
        UM_Log.getLogger().trace();
        return m_Storage.getUsersUsingRole(this);
    }

    /**
     * Storage receives the users together with the role argument exactly as passed.
     */
    public void setUsersUsingRole(UM_User[] users,
                                  UM_Role   role)
            throws UM_Exception
    {
        UM_Log.getLogger().trace();
        m_Storage.setUsersUsingRole(users, role);
    }

    public void deletePermission(UM_Permission permission)
            throws UM_Exception
    {
        UM_Log.getLogger().trace();
        m_Storage.deletePermissionFromRole(this, permission);
    }

    public void updateNameAndDescription(String roleName,
                                         String roleDescription)
            throws UM_Exception
    {
        UM_Log.getLogger().trace();

        // update name of role ...
        UM_Value newName = new UM_Value(roleName);
        // Both values are built before storage is called, so the same instances end up in storage
        // and in the fields.
        UM_Value newDescription = new UM_Value(roleDescription);
        m_Storage.updateRoleName(this, newName, newDescription);

        // ... update member variable of role after the update of storage was successful
        m_Name  = newName;
        // These assignments run only if updateRoleName returned without an exception, so a failed
        // update leaves the old name and description in place.
        m_Description = newDescription;
    }

}
