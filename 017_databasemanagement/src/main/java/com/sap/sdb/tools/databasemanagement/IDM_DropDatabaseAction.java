package com.sap.sdb.tools.databasemanagement;

import com.sap.sdb.tools.usermanagement.UM_ConnectionKey;
import com.sap.sdb.tools.usermanagement.UM_DatabaseMaxDB;
import com.sap.sdb.tools.usermanagement.UM_Usermanagement;

/**
 * Interface for the drop database action.
 * 
 */
public interface IDM_DropDatabaseAction extends IDM_Action {

	/**
	 * Getter for the corresponding database
	 * 
	 * @return the database
	 */
	IDM_Database getDatabase();

	/**
	 * Setter for the corresponding database
	 * 
	 * @param database database
	 */
	void setDatabase(IDM_Database database);
	
	/**
	 * Getter for the corresponding server
	 * 
	 * @return the server
	 */
	String getServerName();

	/**
	 * Getter for the corresponding database name
	 * 
	 * @return the database name
	 */
	String getDatabaseName();

	/**
	 * Getter for the corresponding username
	 * 
	 * @return the username
	 */
	String getUserName();

	/**
	 * Setter for the corresponding server
	 * 
	 * @param server the server the database is on
	 */
	void setServerName(String server);

	/**
	 * Setter for the corresponding database name
	 * 
	 * @param name the name of the database
	 */
	void setDatabaseName(String name);

	/**
	 * Setter for the corresponding user
	 * 
	 * @param userName the username for the necessary connection
	 */
	void setUserName(String userName);

	/**
	 * Setter for the corresponding password
	 * 
	 * @param password the password for the userName
	 */
	void setPassword(String password);

	/**
	 * Returns the version of this database as string.
	 * 
	 * @return The version of this database
	 */
	String getVersionString();

	/**
	 * Returns the OS name of the database server.
	 * @return the OS name of the database server
	 */
	String getOSName();

	/**
	 * Returns the absolute path to the installation of this database.
	 * 
	 * @return The path
	 */
	String getInstallationPath();

	/**
	 * Returns the program path that is set as INDEPENDENT_PROGRAMS when
	 * installing the database instance.
	 * 
	 * @return independent program path of the database
	 */
	String getIndependetProgramPath();
	
	/**
	 * Returns the data path that is set as INDEPENDENT_DATA when
	 * installing the database instance.
	 * 
	 * @return independent data path of the database
	 */	
	String getIndependetDataPath();

	/**
	 * Returns the rundirectory of the database instance as specified during
	 * installation.
	 * 
	 * @return Rundirectory of the database
	 */
	String getRundirectory();
	
	/**
	 * Returns the flag to indicate if the DBMServer is forced to be stopped.
	 * 
	 * @return The flag to indicate if the DBMServer is forced to be stopped
	 */
	boolean isForceDBMServerStop();

	/**
	 * Set the flag to indicate if the DBMServer is forced to be stopped.
	 * 
	 * @param forceDBMServerStop The flag to indicate if the DBMServer is
	 *            forced
	 *            to be stopped.
	 */
	void setForceDBMServerStop(boolean forceDBMServerStop);

	/**
	 * Returns flag to indicate if the database`s files will be removed.
	 * 
	 * @return flag to indicate if the database`s files will be removed
	 */
	boolean isWithFiles();

	/**
	 * Set the flag to indicate if the database`s files will be removed.
	 * 
	 * @param withFiles flag to indicate if the database`s files will be removed
	 */
	void setWithFiles(boolean withFiles);

	/**
	 * Getter for the usermanagement
	 * @return the usermanagement
	 */
	UM_Usermanagement getUMUserManagement();

	/**
	 * Getter for the catalog database
	 * @return the catalog database
	 */
	UM_DatabaseMaxDB getUMDatabase();

	/**
	 * Getter for the connection key
	 * @return the connection key
	 */
	UM_ConnectionKey getUMConnectionKey();

	/**
	 * Returns whether the connection key is created or not
	 * @return true if the connection key was created, false otherwise
	 */
	public boolean isUMConnectionKeyCreated();

	/**
	 * Method to connect to a database
	 * 
	 * @throws DM_Exception
	 */
	public void connectToDatabase() throws DM_Exception;
	
}
