package com.sap.sdb.tools.databasemanagement;

import com.sap.sdb.tools.core.logging.SdbLogging;
import com.sap.sdb.tools.usermanagement.UM_ConnectionKey;
import com.sap.sdb.tools.usermanagement.UM_DatabaseMaxDB;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_Server;
import com.sap.sdb.tools.usermanagement.UM_Usermanagement;

/**
 * The entry point for the database management service. It handles the
 * database creation and the access to servers and database instances.
 * 
 */
public interface IDM_DatabaseManagement {

	/**
	 * Returns the logging instance
	 * 
	 * @return the logging instance
	 */
	SdbLogging getSdbLogging();

	/**
	 * Getter for the properties
	 * 
	 * @return the properties
	 */
	IDM_Properties getProperties();

	/**
	 * Checks whether a DBMServer exists for the given server
	 * @param server the server to verify
	 * @return true if the DBMServer exists, false otherwise
	 */
	boolean existsServer(UM_Server server);

	/**
	 * Checks whether a database exists for the given credentials
	 * @param catalogDatabase the user credentials to verify
	 * @return true if the database exists, false otherwise
	 */
	boolean existsDatabase(UM_DatabaseMaxDB catalogDatabase);

	/**
	 * Checks whether a database exists for the given credentials and connection
	 * key
	 * @param catalogDatabase the user credentials to verify
	 * @param connectionKey the connection key to verify
	 * @return true if the database with the credentials and the connection key
	 *         exists, false otherwise
	 */
	boolean existsDatabase(UM_DatabaseMaxDB catalogDatabase, UM_ConnectionKey connectionKey);

	/**
	 * Returns an IDM_Server object for the given server
	 * @param server the server to connect
	 * @return an IDM_Server object for the given server
	 * @throws UM_Exception
	 * @throws DM_Exception
	 */
	IDM_Server getServer(UM_Server server) throws UM_Exception, DM_Exception;

	/**
	 * Returns an IDM_Server object for the given server and a DBMServer path
	 * @param server the server to connect
	 * @param dbmServerPath the path of the DBMServer
	 * @return an IDM_Server object for the given server and path
	 * @throws UM_Exception
	 * @throws DM_Exception
	 */
	IDM_Server getServer(UM_Server server, String dbmServerPath) throws UM_Exception, DM_Exception;

	/**
	 * Returns an IDM_Database object for the given catalog database credentials
	 * @param catalogDatabase the catalog database credentials to connect
	 * @return an IDM_Database object for the given catalog database credentials
	 * @throws UM_Exception
	 * @throws DM_Exception
	 */
	IDM_Database getDatabase(UM_DatabaseMaxDB catalogDatabase) throws UM_Exception, DM_Exception;

	/**
	 * Returns an IDM_Database object for the given catalog database credentials
	 * and connection key
	 * @param catalogDatabase the catalog database credentials to connect
	 * @param connectionKey the connection key to use
	 * @return an IDM_Database object for the given catalog database credentials
	 *         and connection key
	 * @throws UM_Exception
	 * @throws DM_Exception
	 */
	IDM_Database getDatabase(UM_DatabaseMaxDB catalogDatabase, UM_ConnectionKey connectionKey) throws UM_Exception, DM_Exception;

	/**
	 * Releases a server with all its databases
	 * @param server the server to release
	 */
	void releaseServer(IDM_Server server);

	/**
	 * Releases a database
	 * @param database the database to release
	 */
	void releaseDatabase(IDM_Database database);

	/**
	 * Releases a database for the given catalog database credentials
	 * @param catalogDatabase the catalog database credentials of the database
	 *            to release
	 */
	void releaseDatabase(UM_DatabaseMaxDB catalogDatabase);

	/**
	 * Releases a database for the given catalog database credentials and the
	 * connection key
	 * @param catalogDatabase the catalog database credentials of the database
	 *            to release
	 * @param connectionKey the connection key of the database to release
	 */
	void releaseDatabase(UM_DatabaseMaxDB catalogDatabase, UM_ConnectionKey connectionKey);

	/**
	 * Executes the creation of a database.
	 * 
	 * @param userManagement the handle to the user management in DM.
	 * @param createDatabaseProperties Properties for the creation of the
	 *            database.
	 * @return the created database
	 * @throws DM_Exception
	 */
	IDM_Database createDatabase(UM_Usermanagement userManagement, IDM_CreateDatabaseProperties createDatabaseProperties) throws DM_Exception;

	/**
	 * Returns a new action object for the creation of a database.
	 * 
	 * @param userManagement the handle to the user management in DM.
	 * @return an instance of the database creation object.
	 */
	IDM_CreateDatabaseAction getNewCreateDatabaseAction(UM_Usermanagement userManagement);

	/**
	 * Returns the action to drop a database
	 * @param userManagement the handle to the user management in DM
	 * @param catalogDatabase the credentials of the database to drop
	 * @return the action to drop a database using the given user and the
	 *         credentials
	 */
	IDM_DropDatabaseAction getNewDropDatabaseAction(UM_Usermanagement userManagement, UM_DatabaseMaxDB catalogDatabase);

	/**
	 * Provides but an encapsulation for the IDM_EventManager
	 * 
	 * @return the event manager
	 */
	IDM_EventManager getEventManager();

	/**
	 * Provides but an encapsulation for the IDM_ActionManager
	 * 
	 * @return the action manager
	 */
	IDM_ActionManager getActionManager();

	/**
	 * Cleans the object and closes the connection
	 */
	void close();

}
