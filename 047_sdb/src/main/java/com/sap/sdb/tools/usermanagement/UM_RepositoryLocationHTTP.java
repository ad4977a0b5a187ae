package com.sap.sdb.tools.usermanagement;

/**
* Class <CODE>UM_RepositoryLocationHTTP</CODE> provides the interface to user management repository location of type HTTP.
*/
public class UM_RepositoryLocationHTTP extends UM_RepositoryLocation {

	/**
	 * Lazy cache for the URL; null means getURL reads it from storage.
	 */
	UM_Object   m_URL   = null;
	
	/**
	* Constructor
	*/
	public UM_RepositoryLocationHTTP(	UM_Storage storage, 
						UM_GUID owner, 
						UM_GUID ownerType, 
						UM_GUID objectId, 
						UM_Value name, 
						UM_Object URL) 
	throws UM_Exception {
		// The type is always the HTTP location type id.
		super(storage, owner, ownerType, objectId, name, UM_RepositoryLocationType.HTTP());
		UM_Log.getLogger().trace();

		m_URL = URL;
	}

	/**
	* <I>Friend</I> constructor
	*/
	UM_RepositoryLocationHTTP(UM_Storage storage, UM_GUID objectId) 
			throws UM_Exception {
		super(storage, objectId);
		UM_Log.getLogger().trace();
	}
	
	/**
	* <I>Friend</I> constructor
	*/
	UM_RepositoryLocationHTTP(UM_Storage storage) 
			throws UM_Exception {
		super(storage);
		UM_Log.getLogger().trace();
	}

	/**
	* Updates URL of repository location of type HTTP
	* @param newURL new URL of repository location of type HTTP
	* @exception UM_Exception
	*/
	void setURL(String newURL) throws UM_Exception {
		UM_Log.getLogger().trace();

	    // Package-private. The cache takes the object returned by the storage, not the argument.
	    m_URL = super.getStorage().setRepositoryLocationURL (this, new UM_Value(newURL));
	}
	
	/**
	* Returns URL of a repository location of type HTTP
	* @return returns URL of a repository location of type HTTP (String)
	*/
	public String getURL() throws UM_Exception {
		UM_Log.getLogger().trace();

		// Only a non-null cached URL is reused; otherwise it is fetched and cached.
		if (m_URL != null) return m_URL.toString();
		m_URL = super.getStorage().getRepositoryLocationURL (this);
		return m_URL.toString();
	}

}
