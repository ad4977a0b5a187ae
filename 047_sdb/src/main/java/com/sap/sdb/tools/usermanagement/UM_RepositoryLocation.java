package com.sap.sdb.tools.usermanagement;

/**
* Class <CODE>UM_RepositoryLocation</CODE> provides the interface to user management repository location,
* which is parent of the UM_RepositoryLocationDB and UM_RepositoryLocationHTTP classes.
* These are the types of user management repositories.
*/
public class UM_RepositoryLocation extends UM_Object {

	/**
	* Constructor
	*/
	public UM_RepositoryLocation(	UM_Storage storage, 
						UM_GUID owner, 
						UM_GUID ownerType, 
						UM_GUID objectId, 
						UM_Value name, 
						UM_GUID type) 
	throws UM_Exception {
		// The superclass takes type before name, so the argument order is swapped here.
		super(storage, owner, ownerType, objectId, type, name);
		UM_Log.getLogger().trace();
	}
	
	/**
	* <I>Friend</I> constructor
	*/
	UM_RepositoryLocation(UM_Storage storage, UM_GUID objectId) 
			throws UM_Exception {
		super(storage, objectId);
		UM_Log.getLogger().trace();
	}
	
	/**
	* <I>Friend</I> constructor
	*/
	UM_RepositoryLocation(UM_Storage storage) 
			throws UM_Exception {
		super(storage);
		UM_Log.getLogger().trace();
	}


	/**
	* Returns name of repository location
	* @return name of repository location
	*/
	public String getName() {
		UM_Log.getLogger().trace();
	
		// The name is whatever UM_Object.toString returns for this object.
		return super.toString();
	}
	
	/**
	* Updates name of repository location
	* @param newName new name of repository location
	* @exception UM_Exception
	*/
	public void updateName(String newName) throws UM_Exception {
		UM_Log.getLogger().trace();
	
		// Renaming goes through UM_Object.updateValue.
		super.updateValue(newName);
	}
	

	/**
	* Returns true if the repository location is UM_RepositoryLocationDB
	* @return true if the repository location is UM_RepositoryLocationDB
	*/
	public boolean isLocationDB() {
		UM_Log.getLogger().trace();
	
		// This is a subclass test, so a plain UM_RepositoryLocation reports false for both
		// isLocationDB and isLocationHTTP.
		if (this instanceof UM_RepositoryLocationDB) return true;
		else return false;
	}

	/**
	* Returns true if the repository location is UM_RepositoryLocationHTTP
	* @return true if the repository location is UM_RepositoryLocationHTTP
	*/
	public boolean isLocationHTTP() {
		UM_Log.getLogger().trace();
	
		if (this instanceof UM_RepositoryLocationHTTP) return true;
		else return false;
	}
}
