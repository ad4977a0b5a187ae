package com.sap.sdb.tools.databasemanagement;

import com.sap.sdb.tools.usermanagement.UM_Landscape;
import com.sap.sdb.tools.usermanagement.UM_Server;
import com.sap.sdb.tools.usermanagement.UM_Usermanagement;

/**
 * Database Create Database Action Interface
 * 
 */
public interface IDM_CreateDatabaseAction extends IDM_Action {

	// additional states for create database actions
	
	public final static int DM_CREATEDATABASE_ACTION_STATE_PREPARING = 6;
	/**
	 * PREPARING (6) and INSTALLING (7) are added to the general action states. IDM_BackupAction
	 * gives the same numbers to STARTING and REPLACE. A state value must therefore be read
	 * together with the action's interface and never compared across different kinds of action.
	 */
	public final static int DM_CREATEDATABASE_ACTION_STATE_INSTALLING = 7;

	/**
	 * Gets properties of the action
	 * */
	public IDM_CreateDatabaseProperties getProperties();

	/**
	 * Sets new properties for the action.
	 * */
	public void setProperties(IDM_CreateDatabaseProperties props);

	/**
	 * Gets current user management handling the action
	 * */
	public UM_Usermanagement getUMUserManagement();

	/**
	 * Gets current landscape handling the action
	 * */
	public UM_Landscape getUMLandscape();

	/**
	 * Gets current server handling the action
	 * */
	public UM_Server getUMServer();

	/**
	 * Returns true if the user management landscape had to created 
	 * for using this action
	 * */
	public boolean isUMLandscapeCreated();

	/**
	 * Returns true if the user management server had to created 
	 * for using this action
	 * */
	public boolean isUMServerCreated();
	
	/**
	 * Gets current server handling the action
	 * */
	public IDM_Server getServer();
	
	/**
	 * Gets current database handling the action
	 * */
	public IDM_Database getDatabase();
	
	/**
	 * Checks count of system logons and displays error messages for
	 * tenant database installation
	 * */
	public void checkSystemLogon() throws DM_Exception;

	/**
	 * Enumerates all installations with the same instance number
	 * */
	public void enumInstallations() throws DM_Exception;

	/**
	 * Enumerates existing databases on instance
	 * */
	public void enumDatabases() throws DM_Exception;
	
}
