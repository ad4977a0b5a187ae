package com.sap.sdb.tools.databasemanagement;

/**
 * Database Backup Media Interface
 * 
 */
public interface IDM_BackupMedia extends IDM_DatabaseObjectMap, IDM_Refreshable {
	
	/**
	 * Returns array with all items
	 * @return array with all items
	 * */
	public IDM_BackupMedium[] getItems();
	
	/**
	 * Returns backup medium of autolog 
	 * @return backup medium (type Autolog) or NULL
	 * 		   if not exist
	 * */
	public IDM_BackupMedium getAutoLogMedium();

	/**
	 * Returns a new backup medium with a new name 
	 * @return backup medium
	 * */
	public IDM_BackupMedium getNewBackupMedium(int type);
	
	/**
	 * Returns a new backup medium with a new name based on a example medium
	 * copies based on properties the properties of the example medium
	 * @param example to copy properties from example
	 * @return new backup medium 
	 * 		   null if creation failed
	 * */
	public IDM_BackupMedium getNewBackupMedium(IDM_BackupMedium example);
	
	/**
	 * Returns default block size text, what is empty, because
	 * each tool uses their own default value.
	 * @return block size text
	 * */
	public String getDefaultBlockSize();
	
	/**
	 * Returns all possible tool types 
	 * @return array with tool types
	 */
	public String[] getToolTypes();

}
