/*
 * Base class for repository locations that adds name handling and type checks to UM_Object; the DB
 * and HTTP subclasses carry the location details.
 */
package com.sap.sdb.tools.usermanagement;

public class UM_RepositoryLocation extends UM_Object {

    public UM_RepositoryLocation(IUM_Storage storage, UM_GUID ownerId, UM_GUID parentId,
            UM_GUID repositoryId, UM_Value repositoryName, UM_GUID repositoryType, boolean isLink)
            throws UM_Exception {
        super(storage, ownerId, parentId, repositoryId, repositoryType, repositoryName, isLink);
        m_Logger.trace();
    }

    UM_RepositoryLocation(IUM_Storage storage, UM_GUID parentId) throws UM_Exception {
        super(storage, parentId);
        m_Logger.trace();
    }

    UM_RepositoryLocation(IUM_Storage storage) throws UM_Exception {
        super(storage);
        m_Logger.trace();
    }

    @Override
    public String getName() {
        m_Logger.trace();
        // The name is the object's string form from UM_Object.toString(), and updateName changes
        // it through updateValue.
        return super.toString();
    }

    public void updateName(String newName) throws UM_Exception {
        m_Logger.trace();
        super.updateValue(newName);
    }

    public boolean isLocationDB() {
        m_Logger.trace();
        // The answer depends on the runtime class, so a plain UM_RepositoryLocation answers false
        // both here and in isLocationHTTP.
        if (this instanceof UM_RepositoryLocationDB)
            return true;
        else
            return false;
    }

    public boolean isLocationHTTP() {
        m_Logger.trace();
        if (this instanceof UM_RepositoryLocationHTTP)
            return true;
        else
            return false;
    }

}
