package com.sap.sdb.tools.usermanagement;

/**
* Class <CODE>UM_RepositoryLocationDB</CODE> provides the interface to user management repository location of type DB.
*/
public class UM_RepositoryLocationDB extends UM_RepositoryLocation {

	/**
	 * These are lazy caches; null means "read from storage on next access". refresh() resets all
	 * three.
	 */
	UM_Server				m_Server      = null;
	UM_Database				m_Database    = null;
	UM_Object				m_Schema      = null;

	/**
	* Constructor
	*/
	public UM_RepositoryLocationDB(	UM_Storage storage, 
						UM_GUID owner, 
						UM_GUID ownerType, 
						UM_GUID objectId, 
						UM_Value name, 
						UM_Server Server, 
						UM_Database Database, 
						UM_Object Schema) 
	throws UM_Exception {
		// The type is always the DB location type id, whatever the caller intends.
		super(storage, owner, ownerType, objectId, name, UM_RepositoryLocationType.DB());
		UM_Log.getLogger().trace();

		m_Server	= Server;
		m_Database	= Database;
		m_Schema	= Schema;
	}

	/**
	* <I>Friend</I> constructor
	*/
	UM_RepositoryLocationDB(UM_Storage storage, UM_GUID objectId) 
			throws UM_Exception {
		// The cache fields stay null, so the first getter call reads from the storage.
		super(storage, objectId);
		UM_Log.getLogger().trace();
	}
	
	/**
	* <I>Friend</I> constructor
	*/
	UM_RepositoryLocationDB(UM_Storage storage) 
			throws UM_Exception {
		super(storage);
		UM_Log.getLogger().trace();
	}
	
	/**
	* Update repository location, set schema
	* @param newSchema new location schema
	*/
	public void setSchema(String newSchema) throws UM_Exception {
		UM_Log.getLogger().trace();

		// The cache takes the object returned by the storage, not the argument.
		m_Schema = super.getStorage().setRepositoryLocationSchema(this, new UM_Value(newSchema));
	}
	
	/**
	* Update repository location, set database
	* @param newDatabase new location database
	*/
	public void setDatabase(UM_Database newDatabase) throws UM_Exception {
		UM_Log.getLogger().trace();

		m_Database = super.getStorage().setRepositoryLocationDatabase (this, newDatabase);
	}
	
	/**
	* Update repository location, set server
	* @param newServer new location server
	*/
	public void setServer(UM_Server newServer) throws UM_Exception {
		UM_Log.getLogger().trace();

		m_Server = super.getStorage().setRepositoryLocationServer (this, newServer);
	}
	
	
	/**
	* Refreshes the repository location
	* Cleans all internally hold objects, so the next
	* access reads them from the storage again.
	*/
	public void refresh() {
		UM_Log.getLogger().trace();

	    // Clearing forces the next getter call to reload. The name held by the superclass is
	    // untouched.
	    m_Server      = null;
		m_Database    = null;
		m_Schema      = null;
	}

	/**
	* Returns the database server of repository location
	* @return UM_Server object representing the database server
	*/
	public UM_Server getServer() throws UM_Exception {
		UM_Log.getLogger().trace();

		// Only a non-null cached value is reused; a null from the storage is fetched again on the
		// next call.
		if (m_Server != null) return m_Server;
		m_Server = super.getStorage().getRepositoryLocationServer(this);
		return m_Server;
	}
	
	/**
	* Returns the database of repository location
	* @return UM_Database object representing the database
	*/
	public UM_Database getDatabase() throws UM_Exception {
		UM_Log.getLogger().trace();

		if (m_Database != null) return m_Database;
		m_Database = super.getStorage().getRepositoryLocationDatabase(this);
		return m_Database;
	}
	
	/**
	* Returns schema of repository location 
	* @return schema of repository location
	*/
	public String getSchema() throws UM_Exception {
		UM_Log.getLogger().trace();

		if (m_Schema != null) return m_Schema.toString();
		m_Schema = super.getStorage().getRepositoryLocationSchema(this);
		return m_Schema.toString();
	}

	/**
	* Provides session to repository location.
	* @return UM_SessionRepository that holds connection to database
	*/
	public UM_SessionRepository getSessionRepository() throws UM_Exception {
		UM_Log.getLogger().trace();

		// Both calls fill m_Database and m_Schema if they are empty. The next line reads the
		// fields directly, so these calls must come first.
		this.getDatabase();
		this.getSchema();
		// The schema name comes from the schema object's getName, not from the getSchema string.
		return super.getStorage().getSessionRepository(m_Database, m_Schema.getName());
	}
	
	/**
	* Returns the connection of a session to repository location
	*/
	public void putSession(UM_SessionRepository session) throws UM_Exception {
		UM_Log.getLogger().trace();

		// This hands the session's connection back; the location keeps no session state of its
		// own.
		session.putConnection();
	}	

}
