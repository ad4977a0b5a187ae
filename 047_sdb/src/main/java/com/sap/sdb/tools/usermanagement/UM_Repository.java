package com.sap.sdb.tools.usermanagement;

/**
* Class <CODE>UM_Repository</CODE> provides the interface to user management repository.
*/
public class UM_Repository extends UM_Object {


	/**
	* Constructor
	*/
	public UM_Repository(	UM_Storage storage, 
						UM_GUID owner, 
						UM_GUID ownerType, 
						UM_GUID objectId, 
						UM_Value name, 
						UM_GUID type) 
	throws UM_Exception {
		// The superclass takes type before name, so the order differs from this constructor's
		// parameters.
		super(storage, owner, ownerType, objectId, type, name);
		UM_Log.getLogger().trace();
	}
	
	/**
	* <I>Friend</I> constructor
	*/
	UM_Repository(UM_Storage storage, UM_GUID objectId) 
			throws UM_Exception {
		// Package-private, so only code in this package builds a repository from an id alone.
		super(storage, objectId);
		UM_Log.getLogger().trace();
	}
	
	/**
	* <I>Friend</I> constructor
	*/
	UM_Repository(UM_Storage storage) 
			throws UM_Exception {
		super(storage);
		UM_Log.getLogger().trace();
	}
	
	/**
	* Adds an repositoryLocation link to repository
	*/
	public void addLinkRepositoryLocation(UM_RepositoryLocation repositoryLocation, String linkName) throws UM_Exception {
		UM_Log.getLogger().trace();
	
		// This uses addObjectLink without a link type id. The Own and Shared link methods pass an
		// explicit type id instead.
		super.getStorage().addObjectLink (this, repositoryLocation, new UM_Value (linkName));
	}

	/**
	* Adds a repositoryLocationDB
	* @return Newly created UM_RepositoryLocationDB object
	*/
	public UM_RepositoryLocationDB addRepositoryLocationDB(String name, UM_Server server, UM_Database database, String schema) throws UM_Exception {
		UM_Log.getLogger().trace();

		// Name and schema are wrapped as UM_Value; server and database are passed as given.
		return super.getStorage().addRepositoryLocationDB(this, new UM_Value(name), server, database, new UM_Value(schema));
	}

	/**
	* Adds an repositoryLocation link to repository
	*/
	public void addLinkRepositoryLocationDB(UM_RepositoryLocationDB repositoryLocation, String linkName)  throws UM_Exception {
		UM_Log.getLogger().trace();
	
		super.getStorage().addObjectLink (this, repositoryLocation, new UM_Value (linkName));
	}
	
	/**
	* Adds a repositoryLocationHTTP
	* @return Newly created UM_RepositoryLocationHTTP object
	*/
	public UM_RepositoryLocationHTTP addRepositoryLocationHTTP(String name, String url) throws UM_Exception {
		UM_Log.getLogger().trace();

		return super.getStorage().addRepositoryLocationHTTP(this, new UM_Value(name), new UM_Value(url));
	}

	/**
	* Adds an HTTP repositoryLocation link to repository
	*/
	public void addLinkRepositoryLocationHTTP(UM_RepositoryLocationHTTP repositoryLocation, String linkName)  throws UM_Exception {
		UM_Log.getLogger().trace();
	
		super.getStorage().addObjectLink (this, repositoryLocation, new UM_Value (linkName));
	}

	/**
	* Adds an own repositoryLocationDB of the repository.
	* @return Newly created UM_RepositoryLocationDB object
	*/
	public UM_RepositoryLocationDB addRepositoryLocationOwn(String name, UM_Server server, UM_Database database, String schema) throws UM_Exception {
		UM_Log.getLogger().trace();

		// This creates a DB-type location, like addRepositoryLocationDB, but through the storage's
		// own-location call.
		return super.getStorage().addRepositoryLocationOwn(this, new UM_Value(name), server, database, new UM_Value(schema));
	}
	
	/**
	* Adds an own repositoryLocation link to repository
	*/
	public void addLinkRepositoryLocationOwn(UM_RepositoryLocationDB repositoryLocationOwn, String linkName)  throws UM_Exception {
		UM_Log.getLogger().trace();
	
		// This passes the own-location type id, so the link is recorded as own rather than as a
		// plain link.
		super.getStorage().addObjectLink (this, repositoryLocationOwn, UM_Usermanagement.getObjectTypeId("UM_REPOSITORY_LOCATION_OWN"), new UM_Value (linkName));
	}

	/**
	* Adds a shared repositoryLocationDB.
	* @return Newly created UM_RepositoryLocationDB object
	*/
	public UM_RepositoryLocationDB addRepositoryLocationShared(String name, UM_Server server, UM_Database database, String schema) throws UM_Exception {
		UM_Log.getLogger().trace();

		// This overload takes server, database and schema and returns a DB location. The overload
		// taking a url returns an HTTP location.
		return super.getStorage().addRepositoryLocationShared(this, new UM_Value(name), server, database, new UM_Value(schema));
	}

	/**
	* Adds a shared repositoryLocationHTTP.
	* @return Newly created UM_RepositoryLocationHTTP object
	*/
	public UM_RepositoryLocationHTTP addRepositoryLocationShared(String name, String url) throws UM_Exception {
		UM_Log.getLogger().trace();

		return super.getStorage().addRepositoryLocationShared(this, new UM_Value(name), new UM_Value(url));
	}

	/**
	* Adds a shared repositoryLocation link to repository
	*/
	public void addLinkRepositoryLocationShared(UM_RepositoryLocation repositoryLocation, String linkName)  throws UM_Exception {
		UM_Log.getLogger().trace();
	
		// Only a UM_RepositoryLocationDB gets the shared DB type. Every other location, including
		// a plain UM_RepositoryLocation, is linked with the shared HTTP type.
		if (repositoryLocation instanceof UM_RepositoryLocationDB)
			super.getStorage().addObjectLink (this, repositoryLocation, UM_Usermanagement.getObjectTypeId("UM_REPOSITORY_LOCATION_SHARED_DB"), new UM_Value (linkName));
		else
			super.getStorage().addObjectLink (this, repositoryLocation, UM_Usermanagement.getObjectTypeId("UM_REPOSITORY_LOCATION_SHARED_HTTP"), new UM_Value (linkName));
	}

	/**
	* Returns all the repositoryLocation links of this repository
	*/
	public UM_RepositoryLocations getRepositoryLocations() throws UM_Exception {
		UM_Log.getLogger().trace();
	
		// A null filter asks the storage for all location links of this repository.
		return super.getStorage().getRepositoryLocations (this, null);
	}

	/**
	* Returns repositoryLocation links of this repository,
	* matching a filter string
	* @param filter the filter string
	*/
	public UM_RepositoryLocations getRepositoryLocations(String filter) throws UM_Exception {
		UM_Log.getLogger().trace();
	
		// The filter string is wrapped in UM_ValueFilter; its matching rules are defined there.
		return super.getStorage().getRepositoryLocations (this, new UM_ValueFilter(filter));
	}

	/**
	* Returns database type repositoryLocation links of this repository
	*/
	public UM_RepositoryLocations getRepositoryLocationsDB() throws UM_Exception {
		UM_Log.getLogger().trace();
	
		return super.getStorage().getRepositoryLocationsDB (this, null);
	}
	
	/**
	* Returns HTTP type repositoryLocation links of this repository
	*/
	public UM_RepositoryLocations getRepositoryLocationsHTTP() throws UM_Exception {
		UM_Log.getLogger().trace();
	
		return super.getStorage().getRepositoryLocationsHTTP (this, null);
	}

	/**
	* Returns all own repositoryLocation links
	*/
	public UM_RepositoryLocations getRepositoryLocationsOwn() throws UM_Exception {
		UM_Log.getLogger().trace();
	
		return super.getStorage().getRepositoryLocationsOwn (this, null);
	}

	/**
	* Returns all shared repositoryLocation links
	*/
	public UM_RepositoryLocations getRepositoryLocationsShared() throws UM_Exception {
		UM_Log.getLogger().trace();
	
		return super.getStorage().getRepositoryLocationsShared (this, null);
	}

	/**
	* Returns all shared db repositoryLocation links
	*/
	public UM_RepositoryLocations getRepositoryLocationsSharedDB() throws UM_Exception {
		UM_Log.getLogger().trace();
	
		return super.getStorage().getRepositoryLocationsSharedDB (this, null);
	}
	
	/**
	* Returns all shared http repositoryLocation links
	*/
	public UM_RepositoryLocations getRepositoryLocationsSharedHTTP() throws UM_Exception {
		UM_Log.getLogger().trace();
	
		return super.getStorage().getRepositoryLocationsSharedHTTP (this, null);
	}
	
	/**
	* Deletes all own repositoryLocation links
	*/
	public int deleteRepositoryLocationsOwn() throws UM_Exception {
		UM_Log.getLogger().trace();
	
		// Returns the count reported by the storage.
		return super.getStorage().deleteRepositoryLocationsOwn(this);
	}

	/**
	* Deletes all shared repositoryLocation links
	*/
	public int deleteRepositoryLocationsShared() throws UM_Exception {
		UM_Log.getLogger().trace();
	
		return super.getStorage().deleteRepositoryLocationsShared(this);
	}
	
	/**
	* Deletes all DB and HTTP repositoryLocation links
	* @return number of deleted links
	*/
	public int deleteRepositoryLocations() throws UM_Exception {
		UM_Log.getLogger().trace();
	
		int delCount;
		// This makes two separate storage calls, DB first and then HTTP, and returns their sum.
		// For example, 2 DB links and 3 HTTP links give 5.
		delCount = super.getStorage().deleteRepositoryLocations(this, 
				   UM_Usermanagement.getObjectTypeId("UM_REPOSITORY_LOCATION_DB"), null);
		delCount += super.getStorage().deleteRepositoryLocations(this, 
				    UM_Usermanagement.getObjectTypeId("UM_REPOSITORY_LOCATION_HTTP"), null);
		return delCount;
	}

	/**
	* Deletes all DB and HTTP repositoryLocation links matching a filter condition.
	* @param filter the filter
	* @return number of deleted links
	*/
	public int deleteRepositoryLocations(UM_ValueFilter filter) throws UM_Exception {
		UM_Log.getLogger().trace();
	
		int delCount;
		// The same filter applies to both types. Passing null makes the same calls as the
		// no-argument overload.
		delCount = super.getStorage().deleteRepositoryLocations(this, 
				   UM_Usermanagement.getObjectTypeId("UM_REPOSITORY_LOCATION_DB"), filter);
		delCount += super.getStorage().deleteRepositoryLocations(this, 
				    UM_Usermanagement.getObjectTypeId("UM_REPOSITORY_LOCATION_HTTP"), filter);
		return delCount;
	}

}
