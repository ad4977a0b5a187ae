/*
 * Typed view of UM_Objects that returns its entries as UM_RepositoryLocation and reloads through
 * storage.
 */
package com.sap.sdb.tools.usermanagement;

public class UM_RepositoryLocations extends UM_Objects {

    /**
     * constructor
     * 
     * @param storage
     * @param parent
     * @param filter
     * @throws UM_Exception
     */
    public UM_RepositoryLocations(IUM_Storage storage, UM_Object parent, UM_ValueFilter filter)
            throws UM_Exception {
        super(storage, parent, filter);
        m_Logger.trace();
    }

    public UM_RepositoryLocation getFirstRepositoryLocation() throws UM_Exception {
        m_Logger.trace();
        // The cast throws ClassCastException if the list holds an object that is not a repository
        // location.
        return (UM_RepositoryLocation)super.getFirstObject();
    }

    public UM_RepositoryLocation getLastRepositoryLocation() throws UM_Exception {
        m_Logger.trace();
        return (UM_RepositoryLocation)super.getLastObject();
    }
    
    public UM_RepositoryLocation getRepositoryLocation(int index) throws UM_Exception {
        m_Logger.trace();
        return (UM_RepositoryLocation)super.getObject(index);
    }

    @Override
    public void refresh() throws UM_Exception {
        m_Logger.trace();
        super.getStorage().refreshRepositoryLocations(this);
    }
}
