/*
 * A list of UM_Role objects filled on demand. It is filled either from a permission, giving the
 * roles that use it, or by storage under an optional value filter. Which of the two constructors
 * was used decides the branch taken by refresh. The getters read only the local LinkedList, so
 * they see nothing until refresh has run. Lookups by index return null past the end, and lookup by
 * name scans the list in order.
 */
package com.sap.sdb.tools.usermanagement;

import java.util.LinkedList;

//@Description: Roles class manages the related role objects


public class UM_Roles
{
    private UM_Storage     m_Storage            = null;
    private UM_ValueFilter m_Filter             = null;
    /**
     * A raw LinkedList that holds only UM_Role objects, cast back on every read. The field is set
     * once and never reassigned.
     */
    private LinkedList     m_Objects            = new LinkedList();
    /**
     * A non-null value here switches refresh to the permission-based lookup. The value-filter
     * constructor leaves it null, and the permission constructor leaves m_Filter null.
     */
    private UM_Permission  m_PermissionFilter  = null;

    public UM_Roles(UM_Storage storage, UM_ValueFilter filter)
            throws UM_Exception
    {
        UM_Log.getLogger().trace();
        m_Storage = storage;
        m_Filter  = filter;
    }

    public UM_Roles(UM_Storage storage, UM_Permission permission)
            throws UM_Exception
    {
        UM_Log.getLogger().trace();
        m_Storage = storage;
        m_PermissionFilter = permission;
    }

    protected final void addToList(UM_Role role)
    {
        UM_Log.getLogger().trace();
        m_Objects.add(role);
    }

    void clearList()
    {
        UM_Log.getLogger().trace();
        m_Objects.clear();
    }

    // Accessors/Setters -------------------------------------------------------

    UM_Storage getStorage()
    {
        UM_Log.getLogger().trace();
        return m_Storage;
    }

    UM_ValueFilter getFilter()
    {
        UM_Log.getLogger().trace();
        return m_Filter;
    }

    public UM_RolesIterator iterator()
            throws UM_Exception
    {
        UM_Log.getLogger().trace();
        if (null == this.m_Objects)
            return null;

        // The iterator walks this live list, so a refresh made while iterating affects it.
        return new UM_RolesIterator(this.m_Objects);
    }

    public UM_Role getFirst()
            throws UM_Exception
    {
        UM_Log.getLogger().trace();
        if ((null == this.m_Objects) || (this.m_Objects.size() < 1))
            return null;
        else
            return (UM_Role)this.m_Objects.getFirst();
    }

    public UM_Role getLast()
            throws UM_Exception
    {
        UM_Log.getLogger().trace();
        if ((null == this.m_Objects) || (this.m_Objects.size() < 1))
            return null;
        else
            return (UM_Role)this.m_Objects.getLast();
    }

    public UM_Role getRole(int index)
            throws UM_Exception
    {
        UM_Log.getLogger().trace();
        // An index equal to or greater than the size gives null, for example index 3 on a list of
        // 3. A negative index goes on to LinkedList.get, which throws IndexOutOfBoundsException.
        if ((null == this.m_Objects) || (this.m_Objects.size() <= index))
            return null;
        else
            return (UM_Role)this.m_Objects.get(index);
    }

    public UM_Role getRole(String roleName)
            throws UM_Exception
    {
        UM_Log.getLogger().trace();
        if (null == this.m_Objects)
        {
            UM_Log.getLogger().info("Object requested on empty list");
            return null;
        }

        // A linear scan that returns the first role whose name matches, so with duplicate names
        // the lowest index wins. It gives null if nothing matches.
        for (int cnt=0; cnt<this.getSize(); cnt++)
        {
            if (this.getRole(cnt).m_Name.equals(roleName))
                return this.getRole(cnt);
        }

        return null;
    }

    public int getSize()
            throws UM_Exception
    {
        UM_Log.getLogger().trace();
        if (null == this.m_Objects)
            return 0;
        else
            return this.m_Objects.size();
    }

    public void refresh()
            throws UM_Exception
    {
        UM_Log.getLogger().trace();
        if (m_PermissionFilter != null)
        {
            // Storage builds a separate UM_Roles for the permission. Its entries are then copied
            // into this list after the old ones are cleared, so this object stays the one callers
            // hold.
            UM_Roles roles = m_Storage.getRolesUsingPermission(m_PermissionFilter);
            clearList();
            m_Objects.addAll(roles.m_Objects);
        }
        else
            m_Storage.refreshRoles(this);
    }

}
