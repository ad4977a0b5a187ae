/*
 * The "My Repository" repository: a UM_Repository with a fixed name and type that sets and reads
 * its own and shared location through storage.
 */
package com.sap.sdb.tools.usermanagement;

public class UM_RepositoryMy extends UM_Repository {

    static final String DEF_NAME = "My Repository";

    UM_RepositoryMy(IUM_Storage storage, UM_GUID ownerId, UM_GUID parentId,
            UM_GUID repositoryId) throws UM_Exception {
        // The name comes from UM_RepositoryType.MY_REPOSITORY_NAME() and the type id from
        // MY_REPOSITORY(); isLink is false.
        super(storage, ownerId, parentId, repositoryId, new UM_Value(
                UM_RepositoryType.MY_REPOSITORY_NAME()), UM_RepositoryType.MY_REPOSITORY(), false);
        m_Logger.trace();
    }

    UM_RepositoryMy(IUM_Storage storage, UM_GUID parentId) throws UM_Exception {
        super(storage, parentId);
        m_Logger.trace();
    }

    UM_RepositoryMy(IUM_Storage storage) throws UM_Exception {
        super(storage);
        m_Logger.trace();
    }

    public void setRepositoryLocationOwn(UM_RepositoryLocationDB repositoryLocation, String name)
            throws UM_Exception {
        m_Logger.trace();
        // The name is wrapped in UM_Value, and storage is given the DB location as this
        // repository's own location.
        super.getStorage().setRepositoryLocationOwn(this, repositoryLocation, new UM_Value(name));
    }

    public UM_RepositoryLocationDB getRepositoryLocationOwn() throws UM_Exception {
        m_Logger.trace();
        return super.getStorage().getRepositoryLocationOwn(this);
    }

    public void setRepositoryLocationShared(UM_RepositoryLocation repositoryLocation, String name)
            throws UM_Exception {
        m_Logger.trace();
        // Accepts any UM_RepositoryLocation, DB or HTTP, and the getter returns the base type for
        // the same reason.
        super.getStorage().setRepositoryLocationShared(this, repositoryLocation, new UM_Value(name));
    }

    public UM_RepositoryLocation getRepositoryLocationShared()
            throws UM_Exception {
        m_Logger.trace();
        return super.getStorage().getRepositoryLocationShared(this);
    }

}
