package com.sap.sdb.tools.usermanagement;

import com.sap.sdb.tools.core.logging.SdbLogger;

import java.util.LinkedList;

/**
 * This class represents a collection of roles
 * 
 */
public class UM_Roles {

    private IUM_Storage m_Storage;

    private UM_ValueFilter m_Filter = null;

    private LinkedList m_Objects = new LinkedList();

    private UM_Permission m_PermissionFilter = null;
    private SdbLogger m_Logger;
    
    /**
     * constructor
     * 
     * @param storage
     * @param filter
     * @throws UM_Exception
     */
    public UM_Roles(IUM_Storage storage, UM_ValueFilter filter) throws UM_Exception {
        m_Logger = storage.getLogger();
        m_Logger.trace();

        m_Storage = storage;
        m_Filter = filter;
    }

    /**
     * Builds a permission-based collection. m_Filter stays null in this case.
     */
    public UM_Roles(IUM_Storage storage, UM_Permission permission) throws UM_Exception {
        m_Logger = storage.getLogger();
        m_Logger.trace();

        m_Storage = storage;
        m_PermissionFilter = permission;
    }

    protected final void addToList(UM_Role role) {
        m_Logger.trace();

        m_Objects.add(role);
    }

    void clearList() {
        m_Logger.trace();

        m_Objects.clear();
    }

    IUM_Storage getStorage() {
        m_Logger.trace();

        return m_Storage;
    }

    UM_ValueFilter getFilter() {
        m_Logger.trace();

        return m_Filter;
    }

    /**
     * The iterator walks the live list. Calling addToList or clearList during iteration makes next
     * throw ConcurrentModificationException.
     */
    public UM_RolesIterator iterator() throws UM_Exception {
        m_Logger.trace();

        if (m_Objects == null) {
            return null;
        }
        return new UM_RolesIterator(m_Logger, m_Objects);
    }

    /**
     * Gets the first role in this collection
     * 
     * @return The first role
     * @throws UM_Exception
     */
    public UM_Role getFirst() throws UM_Exception {
        m_Logger.trace();

        if (m_Objects == null || m_Objects.size() < 1) {
            return null;
        }
        return (UM_Role) m_Objects.getFirst();
    }

    /**
     * Gets the last role in this collection
     * 
     * @return The last role
     * @throws UM_Exception
     */
    public UM_Role getLast() throws UM_Exception {
        m_Logger.trace();

        if (m_Objects == null || m_Objects.size() < 1) {
            return null;
        }
        return (UM_Role) m_Objects.getLast();
    }

    /**
     * Gets the role on the specified position in this collection
     * 
     * @param index
     *            The position of the requested role
     * @return The requested role
     * @throws UM_Exception
     */
    public UM_Role getRole(int index) throws UM_Exception {
        m_Logger.trace();

        // An index equal to or past the size returns null. A negative index still reaches get and
        // throws IndexOutOfBoundsException.
        if (m_Objects == null || m_Objects.size() <= index) {
            return null;
        }
        return (UM_Role) m_Objects.get(index);
    }

    /**
     * Gets a specified role from this collection
     * 
     * @param roleName
     *            The name of the requested role
     * @return The requested role
     * @throws UM_Exception
     */
    public UM_Role getRole(String roleName) throws UM_Exception {
        m_Logger.trace();

        if (m_Objects == null) {
            m_Logger.info("Object requested on empty list");
            return null;
        }
        for (int i = 0; i < getSize(); i++) {
            if (getRole(i).m_Name.equals(roleName)) {
                return getRole(i);
            }
        }
        return null;
    }

    /**
     * gets the number of contained objects
     * 
     * @return The number
     * @throws UM_Exception
     */
    public int getSize() throws UM_Exception {
        m_Logger.trace();

        if (m_Objects == null) {
            return 0;
        }
        return m_Objects.size();
    }

    public void refresh() throws UM_Exception {
        m_Logger.trace();

        if (m_PermissionFilter != null) {
            UM_Roles roles = m_Storage.getRolesUsingPermission(m_PermissionFilter);
            clearList();
            m_Objects.addAll(roles.m_Objects);
        } else {
            // Collections built from a value filter reload through storage, which refills this
            // list.
            m_Storage.refreshRoles(this);
        }
    }
}
