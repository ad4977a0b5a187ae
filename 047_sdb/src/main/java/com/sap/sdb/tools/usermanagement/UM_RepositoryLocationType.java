package com.sap.sdb.tools.usermanagement;

/**
* Class <CODE>UM_RepositoryLocationType</CODE>. Repository location is of one of these types
*/
public class UM_RepositoryLocationType {

	/**
	* Repository is accessed directly using a database connection
	* @return returns UM_GUID representing the DB repository type
	*/
	public static UM_GUID DB() throws UM_Exception {
		UM_Log.getLogger().trace();
 
		// The id is looked up on every call. The key must match the one UM_Repository uses when
		// deleting DB locations.
		return UM_Usermanagement.getObjectTypeId("UM_REPOSITORY_LOCATION_DB");
	}
	
	/**
	* Repository is accessed using a HTTP connection
	* @return returns UM_GUID representing the HTTP repository type
	*/
	public static UM_GUID HTTP() throws UM_Exception {
		UM_Log.getLogger().trace();
 
		// This is the same key UM_Repository uses when deleting HTTP locations.
		return UM_Usermanagement.getObjectTypeId("UM_REPOSITORY_LOCATION_HTTP");
	}
}
