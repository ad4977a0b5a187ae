package com.sap.sdb.tools.databasemanagement;

import com.sap.sdb.tools.databasemanagement.values.IDM_BooleanValue;
import com.sap.sdb.tools.databasemanagement.values.IDM_SizeValue;

import java.util.Date;

/**
 * Database Backup Medium Interface
 * 
 */
public interface IDM_BackupMedium extends IDM_DatabaseObject {
	
	/**
	 * Returns name of the backup medium
	 * @return name of the backup medium 
	 * */
	public String getName();
	
	/**
	 * Returns sub name of the backup medium parts 
	 * @return sub name of the backup medium parts 
	 * */
	public String getSubName(int nr);
	
	/**
	 * Returns sub names of the backup medium parts 
	 * @return sub names of the backup medium parts 
	 * */
	public String[] getSubNames();
	
	/**
	 * Returns full name of the backup medium parts 
	 * @return full name of the backup medium parts 
	 * */
	public String getFullName(int nr);
	
	/**
	 * Returns available name of the backup medium parts 
	 * @return available name of the backup medium parts 
	 * */
	public String getNewName();
	
	/**
	 * Returns device name of the backup medium parts 
	 * @return device name of the backup medium parts 
	 * */
	public String getDevice(int nr);
	
	/**
	 * Returns device names of the backup medium parts 
	 * @return device names of the backup medium parts 
	 * */
	public String[] getDevices();
	
	/**
	 * Returns device type ID of the backup medium 
	 * @return device type ID of the backup medium 
	 * */
	public int getDeviceTypeID();
	
	/**
	 * Returns device type of the backup medium 
	 * @return device type of the backup medium 
	 * */
	public String getDeviceTypeName();
	
	/**
	 * Returns backup type of the backup medium parts 
	 * @return backup type of the backup medium parts 
	 * values based on IDM_Backup interface
	 * */
	public int getBackupType();
	
	/**
	 * Returns backup type name of the backup medium 
	 * @return backup type name of the backup medium 
	 * */
	public String getBackupTypeName();
	
	/**
	 * Returns computed backup type name of the backup medium 
	 * @return computed backup type name of the backup medium 
	 * */
	public String getBackupTypeName(boolean computed);
	
	/**
	 * Returns size of the backup medium parts 
	 * @return size of the backup medium parts 
	 * */
	public IDM_SizeValue getSize(int nr);
	
	/**
	 * Returns sizes of the backup medium parts 
	 * @return sizes of the backup medium parts 
	 * */
	public IDM_SizeValue[] getSizes();
	
	/**
	 * Returns blocksize of the backup medium storage parts 
	 * @return blocksize of the backup medium storage parts 
	 * */
	public IDM_SizeValue getBlocksize();
	
	/**
	 * Returns flag if medium can overwritten 
	 * @return flag if medium can overwritten 
	 * */
	public IDM_BooleanValue getOverwrite();
	
	/**
	 * Returns flag if autoloader is enabled 
	 * @return flag if autoloader is enabled 
	 * */
	public IDM_BooleanValue getAutoloader();
	
	/**
	 * Returns os command name of the backup medium storage parts 
	 * @return os command name of the backup medium storage parts 
	 * */
	public String getOSCommand(int nr);
	
	/**
	 * Returns os command names of the backup medium storage parts 
	 * @return os commands names of the backup medium storage parts 
	 * */
	public String[] getOSCommands();
	
	/**
	 * Returns date of the backup medium creation 
	 * @return date of the backup medium creation 
	 * */
	public Date getCreated();
	
	/**
	 * Returns date of the backup medium last modification 
	 * @return date of the backup medium last modification 
	 * */
	public Date getModified();
	
	/**
	 * Returns type of the tool name of the backup medium 
	 * @return type of the tool name of the backup medium 
	 * */
	public String getToolType();
	
    /**
	 * Returns flag of the backup medium 
	 * @return flag of the backup medium 
	 * */
	public int getMediumFlag();
	
	/**
	 * Returns number of the backup medium 
	 * @return number of the backup medium 
	 * */
	public int getFileNumber();
	
	/**
	 * Returns device name of the previous backup medium parts 
	 * @return device name of the previous backup medium parts 
	 * */
	public String getDeviceReplace(int nr);
	
	/**
	 * Returns device names of the previous backup medium parts 
	 * @return device names of the previous backup medium parts 
	 * */
	public String[] getDevicesReplace();
	
	/**
	 * Returns external id of the storage tool
	 * for the backup medium parts 
	 * @return external id of the storage tool for the backup medium parts 
	 * */
	public IDM_BackupExternalID getExternalID(int nr);
	
	/**
	 * Returns external ids of the storage tool
	 * for the backup medium parts 
	 * @return external ids of the storage tool for the backup medium parts 
	 * */
	public IDM_BackupExternalID[] getExternalIDs();
	
	/**
	 * Returns external id of the storage tool
	 * for the previous backup medium parts 
	 * @return external id of the storage tool for the previous backup medium parts 
	 * */
	public IDM_BackupExternalID getExternalIDReplace(int nr);
	
	/**
	 * Returns external ids of the storage tool
	 * for the previous backup medium parts 
	 * @return external ids of the storage tool for the previous backup medium parts 
	 * */
	public IDM_BackupExternalID[] getExternalIDsReplace();
	
	/**
	 * Returns current label of the backup medium
	 * @return current label of the backup medium
	 * */
	public IDM_BackupLabel getLabel();
	
    /**
     * Returns true if medium uses multiple device
     */
	public boolean isParallel();
	
    /**
     * Returns true if medium is stored in repository
     */
	public boolean isExists();
    
	/**
	 * Set new name of the backup medium 
	 * */
	public void setNewName(String newName);
	
	/**
	 * Set name of the backup medium 
	 * */
	public void setName(String name);
	
	/**
	 * Set sub name of the backup medium parts 
	 * */
	public void setSubName(int nr, String subName);
		
	/**
	 * Set device name of the backup medium parts 
	 * */
	public void setDevice(int nr, String device);
	
	/**
	 * Set device type ID of the backup medium 
	 * */
	public void setDeviceTypeID(int typeID);
	
	/**
	 * Set device type as string of the backup medium 
	 * */
	public void setDeviceTypeString(String deviceType);
	
	/**
	 * Set backup type of the backup medium 
	 * values based on IDM_Backup interface
	 * */
	public void setBackupType(int backupType);
	
	/**
	 * Set backup type as string of the backup medium 
	 * values based on IDM_Backup interface
	 * */
	public void setBackupTypeName(String backupTypeName);
	
	/**
	 * Set size of the backup medium parts 
	 * */
	public void setSize(int nr, IDM_SizeValue size);
	
	/**
	 * Set blocksize of the backup medium storage
	 * */
	public void setBlocksize(IDM_SizeValue blocksize);
	
	/**
	 * Set flag if medium can overwritten 
	 * */
	public void setOverwrite(boolean overWrite);
	
	/**
	 * Set flag if autoloader is enabled 
	 * */
	public void setAutoloader(boolean autoloader);
	
	/**
	 * Set os command name of the backup medium storage parts 
	 * */
	public void setOSCommand(int nr, String oscommand);
	
	/**
	 * Set type of the tool name of the backup medium 
	 * */
	public void setToolType(String type);
	
	/*
	 * Actions
	 */
	
	/**
	 * Save the backup medium with new or changed attributes
	 * May checks the correctness of the attributes before saving
	 * */
	public void save() throws DM_Exception;
	
	/**
	 * Save the backup medium with new attributes
	 * */
	public void saveAs(String properties) throws DM_Exception;
	
	/**
	 * Tries to backup, starts an new backup action if
	 * state of the backup medium is created. Otherwise
     * it save the medium before start backup.
	 * Check if a backup action could be started
	 * */
	public IDM_BackupResult backup() throws DM_Exception;
	
	/**
	 * Delete the backup medium
	 * */
	public void delete() throws DM_Exception;

	/**
	 * Execute refreshing of the current label or all labels
	 * */
	public void refreshLabel(int subNr) throws DM_Exception;

}
