/*
 * An HTTP repository location whose URL is held in m_URL, filled by the constructor, by setURL
 * with the value storage returns, or from storage on the first getURL.
 */
package com.sap.sdb.tools.usermanagement;

public class UM_RepositoryLocationHTTP extends UM_RepositoryLocation {

    UM_Object m_URL = null;

    public UM_RepositoryLocationHTTP(IUM_Storage storage, UM_GUID ownerId, UM_GUID parentId,
            UM_GUID repositoryLocationId, UM_Value repositoryLocationName, UM_Object repositoryURL)
            throws UM_Exception {
        super(storage, ownerId, parentId, repositoryLocationId, repositoryLocationName,
                UM_RepositoryLocationType.HTTP(), false);
        m_Logger.trace();
        
        m_URL = repositoryURL;
    }

    UM_RepositoryLocationHTTP(IUM_Storage storage, UM_GUID parentId) throws UM_Exception {
        super(storage, parentId);
        m_Logger.trace();
    }

    UM_RepositoryLocationHTTP(IUM_Storage storage) throws UM_Exception {
        super(storage);
        m_Logger.trace();
    }

    /**
     * Package-private, so only code in this package can change the URL.
     */
    void setURL(String repositoryURL) throws UM_Exception {
        m_Logger.trace();
        m_URL = super.getStorage().setRepositoryLocationURL(this, new UM_Value(repositoryURL));
    }

    public String getURL() throws UM_Exception {
        m_Logger.trace();
        if (m_URL != null) {
            // A null reply from storage is returned as null and not kept, so later calls ask
            // storage again.
            return m_URL.toString();
        }
        m_URL = super.getStorage().getRepositoryLocationURL(this);
        return m_URL == null ? null : m_URL.toString();
    }
}
