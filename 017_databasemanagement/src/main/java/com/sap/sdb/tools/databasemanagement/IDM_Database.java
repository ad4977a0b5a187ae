package com.sap.sdb.tools.databasemanagement;

/**
 * The interface for a database. This interface is an interface to describe the
 * basics of a database in common terms.
 * 
 */
public interface IDM_Database extends IDM_Object {

	/**
	 * The session, which was used to create a database object
	 * 
	 * @return The session
	 */
	IDM_Session getSession();

	/**
	 * The event manager of the database. One can register on events from
	 * various objects.
	 * 
	 * @return The event manager of the database.
	 */
	IDM_EventManager getEventManager();

	/**
	 * Returns the host name of the server the database instance is installed
	 * on.
	 * 
	 * @return the host name of the server the database instance is installed
	 *         on.
	 */
	String getServerName();

	/**
	 * Database name. This is not necessarily the name under which the database
	 * server registers itself on any networking system.
	 * 
	 * @return Database name.
	 */
	String getDatabaseName();

	/**
	 * Returns the name of the user, which connected to the database instance.
	 * 
	 * @return User name.
	 */
	String getUserName();

	/**
	 * Returns the name of this database
	 * 
	 * @return The name of this database
	 */
	String getName();

	/**
	 * Returns the label of this database.
	 * 
	 * @return The label of this database
	 */
	String getLabel();

	/**
	 * Returns the version of this database.
	 * 
	 * @return The version of this database
	 */
	IDM_Version getVersion();

	/**
	 * Type of the OS on which the database instance is installed.
	 * 
	 * @return OS type
	 */
	DM_OS_TYPE getOSType();

	/**
	 * Name of the OS on which the database is installed.
	 * 
	 * @return OS name
	 */
	String getOSName();

	/**
	 * Helper to check if the database is installed under a Windows OS.
	 * 
	 * @return true if the database resides under a Windows OS, otherwise false.
	 */
	boolean isOSTypeWindows();

	/**
	 * Returns the instance type of the database system. These are the pre-set
	 * types of the database systems, which dictate the default configuration
	 * and the functionality of the database.
	 * 
	 * @return The instance type of the database
	 */
	IDM_Database.DM_INSTANCE_TYPE getInstanceType();

	/**
	 * Helper to check if the database instance is of type LVC.
	 * 
	 * @return true if the type is LVC, otherwise false.
	 */
	boolean isInstanceTypeLVC();

	/**
	 * Helper to check if the database instance is of type OLTP.
	 * 
	 * @return true if the type is OLTP, otherwise false.
	 */
	boolean isInstanceTypeOLTP();

	/**
	 * Returns the absolute path to the installation of this database.
	 * 
	 * @return The path
	 */
	String getInstallationPath();

	/**
	 * Returns the user connected to the database.
	 * 
	 * @return The connected user
	 */
	IDM_User getConnectedUser();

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
	 * Returns the monitor of this database
	 * 
	 * @return The monitor of this database
	 */
	IDM_Monitor getMonitor();

	/**
	 * Returns the data volumes of this database
	 * 
	 * @return The data volumes of this database
	 */
	IDM_DataVolumes getDataVolumes();

	/**
	 * Returns the log volumes of this database
	 * 
	 * @return The log volumes of this database
	 */
	IDM_LogVolumes getLogVolumes();

	/**
	 * Returns the requested volume of this database
	 * @param volumeType The requested volume type.
	 * @return The requested volume of this database
	 */
	IDM_Volumes getVolumes(IDM_Volumes.DM_VOLUME_TYPE volumeType);

	/**
	 * Returns the state object for this database. This will give access to the
	 * state of the connected database instance.
	 * 
	 * @return The state object for this database.
	 */
	IDM_State getState();

	/**
	 * Returns the restart information of the database instance.
	 * 
	 * @return The restart information of the database instance
	 */
	IDM_RestartInfo getRestartInfo();

	/**
	 * Returns the autoextend information of the database instance.
	 * 
	 * @return The autoextend information of the database instance.
	 */
	IDM_AutoExtend getAutoExtend();

	/**
	 * Returns the auto update statistics information of the database instance.
	 * 
	 * @return The auto update statistics information of the database instance.
	 */
	IDM_AutoUpdateStatistics getAutoUpdateStatistics();

	/**
	 * Returns the command monitor of the database instance.
	 * 
	 * @return The command monitor of this database instance
	 */
	IDM_CommandMonitor getCommandMonitor();

	/**
	 * Returns the resource monitor of the database instance.
	 * 
	 * @return The resource monitor of this database instance
	 */
	IDM_ResourceMonitor getResourceMonitor();

	/**
	 * Returns the database trace object corresponding to the database instance.
	 * This is currently the object that should represent the Vtrace
	 * functionalities.
	 * 
	 * @return The database trace object of this database instance
	 */
	IDM_DatabaseTrace getDatabaseTrace();

	/**
	 * Returns the data area object of this instance. This encapsulates the data
	 * area properties as well as its behavior. It is appended to the database
	 * object instead of the volumes, as one has to coordinate the behavior of
	 * several volumes to provide conclusive logical properties, which are
	 * parallelly present in the list of the volumes. This object has to be
	 * updated to ensure valid values.
	 * 
	 * @return The data area object of this DB instance
	 */
	IDM_DataArea getDataArea();

	/**
	 * Returns the log area object connected to the database instance. This
	 * encapsulates the log area properties as well as its behavior. It is
	 * appended to the database object instead of the volumes, as one has to
	 * coordinate the behavior of several volumes to provide conclusive logical
	 * properties, which are parallelly present in the list of the volumes. This
	 * object has to be updated to ensure valid values.
	 * 
	 * @return The log area object of this DB instance
	 */
	IDM_LogArea getLogArea();

	/**
	 * This object will encapsulate the user session list.
	 * 
	 * @return The user session list.
	 */
	IDM_UserSessions getUserSessions();

	/**
	 * This object will encapsulate the all activities of the database instance.
	 * 
	 * @return The activities of the database instance.
	 */
	IDM_Activities getActivities();

	/**
	 * This object encapsulates the several caches of the database.
	 * 
	 * @return All caches of the database
	 */
	IDM_Caches getCaches();

	/**
	 * This object will encapsulate the database parameters.
	 * 
	 * @return All parameters of the database
	 */
	IDM_Parameters getParameters();

	/**
	 * This enumerates the system tables of the database.
	 * 
	 * @return System tables of the database
	 */
	IDM_SystemTables getSystemTables();

	/**
	 * This enumerates the diagnosis files of the database
	 * 
	 * @return diagnosis files of the database
	 */
	IDM_DiagnosisFiles getDiagnosisFiles();

	/**
	 * This enumerates the server infos of the database.
	 * 
	 * @return The server infos of the database
	 */
	IDM_ServerInfos getServerInfos();

	/**
	 * Backup object of the database instance.
	 * 
	 * @return Backup object of the database instance
	 */
	IDM_Backup getBackup();

	/**
	 * Recovery object of the database instance
	 * 
	 * @return Recovery object of the database instance
	 */
	IDM_Recovery getRecovery();

	/**
	 * Instance of the Analyzer object of this DB instance.
	 * 
	 * @return A analyzer object for this DB instance.
	 */
	IDM_Analyzer getAnalyzer();

	/**
	 * Instance of the CheckDatabase object of this DB instance.
	 * 
	 * @return A CheckDatabase object for this DB instance.
	 */
	IDM_CheckDatabase getCheckDatabase();

	/**
	 * Instance of the Snapshot object of this DB instance.
	 * 
	 * @return A Snapshot object for this DB instance.
	 */
	IDM_Snapshots getSnapshots();

	/**
	 * Instance of the TaskManager object of this DB instance.
	 * 
	 * @return A TaskManager object for this DB instance.
	 */
	IDM_TaskManager getTaskManager();

	/**
	 * Getter for the refreshable groups of the database
	 * 
	 * @return the refreshable groups of the database
	 */
	IDM_RefreshableGroups getRefreshableGroups();

	/**
	 * Creates and returns a new command object
	 * 
	 * @return A new command object
	 */
	IDM_Command getNewCommand();

	/**
	 * Creates a new command of the dedicated type and returns it.
	 * 
	 * @param utilityCommand the type of the command
	 * @return a new command object of the dedicated type
	 */
	IDM_Command getNewCommand(String utilityCommand);

	/**
	 * Returns a database session.
	 * 
	 * @return database session
	 */
	IDM_DatabaseSession getDatabaseSession();

	/**
	 * Returns a utility session.
	 * 
	 * @return utility session
	 */
	IDM_UtilitySession getUtilitySession();

	/**
	 * messages of the database
	 * 
	 * @return the messages of the database
	 */
	IDM_DatabaseMessages getDatabaseMessages();

	/**
	 * Connects the database
	 * 
	 * @throws DM_Exception
	 */
	void connectDB() throws DM_Exception;

	/**
	 * Releases the database instance. The releaseDB function will release
	 * all dedicated sessions and database objects.
	 * 
	 * @throws DM_Exception
	 */
	void releaseDB() throws DM_Exception;

	/**
	 * Returns a parallel sub session for the database backend. It can be used
	 * for asynchronous calls when the main session of the database cannot be
	 * used.
	 * 
	 * @return a subsession of the database
	 * @throws DM_Exception
	 */
	IDM_Session getSubSession() throws DM_Exception;

	/**
	 * If the database is not yet accessible from the DBM Server systems
	 * session the database needs to get activated with this function.
	 * 
	 * @param user name of the system user to get the access
	 * @param password corresponding password for the system user
	 * @throws DM_Exception
	 */
	void activate(String user, String password) throws DM_Exception;

	/**
	 * Called to load the system tables of the database.
	 * 
	 * @throws DM_Exception
	 */
	void loadSystemTables() throws DM_Exception;

	/**
	 * Called to load the system tables of the database with a user credential
	 * for catalog
	 * 
	 * @param catalogUser User credential
	 * @param catalogPassword User credential
	 * @throws DM_Exception
	 * @see #loadSystemTables()
	 */
	void loadSystemTables(String catalogUser, String catalogPassword) throws DM_Exception;

	/**
	 * Called to load the tutorial of the currently connected database.
	 * 
	 * @throws DM_Exception
	 */
	void loadTutorials() throws DM_Exception;

	/**
	 * This function will drop the current database instance. The parameters
	 * decide for the default way of dropping the instance.
	 * 
	 * @param withFiles Remove all files too -->just delete the database tree.
	 * @param forceDBMServerStop Stop the DBMServer on the target server.
	 * @throws DM_Exception
	 */
	void drop(boolean withFiles, boolean forceDBMServerStop) throws DM_Exception;

	/**
	 * Disposes the database object together with its child objects.
	 */
	void dispose();

	/**
	 * Returns whether the object has been disposed.
	 * 
	 * @return true if the object has been disposed. False otherwise.
	 */
	boolean isDisposed();

	/**
	 * Representation of the OS types, which are currently used for tackling the
	 * databases.
	 */
	public static enum DM_OS_TYPE {
		/**
		 * Windows is split into two constants, WIN32 and WIN64. Code that compares getOSType()
		 * against a single constant therefore sees only one of them, so a check meant for any
		 * Windows system has to accept both. Since this is a Java enum, values() and ordinal()
		 * follow declaration order. Inserting a constant before UNIX shifts its ordinal, which
		 * matters wherever ordinals are stored or compared.
		 */
		WIN32, WIN64, UNIX
	}

	/**
	 * Representation of the instance types.
	 */
	public static enum DM_INSTANCE_TYPE {
		/**
		 * The instance type is chosen at creation through IDM_CreateDatabaseProperties and read
		 * back with getInstanceType(). It fixes the default configuration and the available
		 * functionality of the instance. The interface offers helpers only for LVC and OLTP, so
		 * ARCHIVE can be detected only by comparing getInstanceType() with this constant. The
		 * constant names are what name() returns and what valueOf() accepts. Renaming one
		 * therefore changes any string form of the type that is stored or passed around.
		 */
		OLTP, LVC, ARCHIVE
	}

	/**
	 * Representation of the kernel types.
	 */
	public static enum DM_KERNEL_TYPE {
		/**
		 * As with every enum, name() and valueOf() use these identifiers exactly as written.
		 * Renaming a constant changes its string form, and valueOf() throws
		 * IllegalArgumentException for any name not listed here.
		 */
		FAST, QUICK, SLOW, TEST
	}

}
