package com.sap.sdb.tools.databasemanagement;

/**
 * Interface to hold data volume objects.
 * 
 */
public interface IDM_DataVolumes extends IDM_Volumes {

	/**
	 * This function will refresh the usage of the volumes. The volumes will be
	 * provided by the usage function of IDM_Volume.
	 * 
	 * @throws DM_Exception
	 */
	void refreshUsage() throws DM_Exception;

}
