package com.sap.sdb.tools.databasemanagement;

import com.sap.sdb.tools.databasemanagement.internal.DM_CreateDatabaseProperties;
import com.sap.sdb.tools.databasemanagement.values.IDM_SizeValue;

import java.util.ArrayList;
import java.util.Properties;

/**
 * A class implementing this interface holds the necessary properties for
 * creating a database.
 * 
 */
public interface IDM_CreateDatabaseProperties extends IDM_Object {

	/**
	 * The landscape name. It is used for grouping databases in graphical views
	 * only.
	 */
	public static final String PROP_LANDSCAPENAME = "LandscapeName";

	/**
	 * The host name of the computer on which the database instance will be or
	 * is installed
	 */
	public static final String PROP_SERVERNAME = "ServerName";

	/**
	 * The database name.
	 */
	public static final String PROP_DATABASENAME = "DatabaseName";

	/**
	 * The name of the account under which the installation's service runs, if
	 * any.
	 */
	public static final String PROP_SERVERLOGINNAME = "ServerLoginName";

	/**
	 * The password for ServiceAccount
	 */
	public static final String PROP_SERVERPASSWORD = "ServerPassword";

	/**
	 * The version of the software from which the database will be or is
	 * installed
	 */
	public static final String PROP_VERSION = "Version";

	/**
	 * The installation path under which the database will be installed or where
	 * the database already is installed.
	 */
	public static final String PROP_INSTPATH = "InstPath";

	/**
	 * The name of the Database Manager (DBM) to connect to the database
	 */
	public static final String PROP_DBMUSERNAME = "DBMUserName";

	/**
	 * The password of the Database Manager (DBM) to connect to the database
	 */
	public static final String PROP_DBMPASSWORD = "DBMPassword";

	/**
	 * The name of the Database Administrator (DBA) to administrate the database
	 * instance
	 */
	public static final String PROP_DBAUSERNAME = "DBAUserName";

	/**
	 * The password of the Database Administrator (DBA) to administrate the
	 * database instance
	 */
	public static final String PROP_DBAPASSWORD = "DBAPassword";

	/**
	 * The requested type of the database instance
	 */
	public static final String PROP_INSTANCETYPE = "InstanceType";

	/**
	 * The prefix for database parameter property names
	 */
	public static final String PROP_PREFIX_PARAMETERNAME = "Parameter_";

	/**
	 * The prefix for database volume property names
	 */
	public static final String PROP_PREFIX_VOLUMETYPE = "Volume_";

	/**
	 * Flag to indicate if the data area will extend itself automatically.
	 */
	public static final String PROP_AUTOEXTEND = "AutoExtend";

	/**
	 * Flag to indicate that the database instance will update it's statistics
	 * automatically.
	 */
	public static final String PROP_AUTOUPDATESTATISTOCS = "AutoUpdateStatistics";

	/**
	 * Flag to indicate that that the database will load system tables
	 */
	public static final String PROP_LOADSYSTEMTABLES = "LoadSystemTables";

	/**
	 * Flag to indicate that the database will load the tutorial schema and data
	 */
	public static final String PROP_LOADTUTORIAL = "LoadTutorial";

	/**
	 * Flag to indicate if the service will be started automatically.
	 */
	public static final String PROP_AUTOSTARTSERVICE = "AutostartService";

	/**
	 * Flag to indicate whether a dedicated account is used to start the
	 * installation's service.
	 */
	public static final String PROP_SERVICEACCOUNT = "ServiceAccount";

	/**
	 * The overwrite mode of the log area.
	 */
	public static final String PROP_LOGOVERWRITEMODE = "LogOverwriteMode";

	/**
	 * Flag to indicate if the Auto Log Backup will be activated.
	 */
	public static final String PROP_AUTOLOGBACKUP = "AutoLogBackup";

	/**
	 * Property to indicate which name the data backup should get. This value is
	 * not necessary for the creation of the database.
	 */
	public static final String PROP_DATABACKUP_NAME = "DataBackupName";

	/**
	 * Media name of the data backup. This value is not necessary for the
	 * creation of the database
	 */
	public static final String PROP_DATABACKUP_DEVICE = "DataBackupDevice";

	/**
	 * Property to indicate which name the log backup should get. This value is
	 * not necessary for the creation of the database.
	 */
	public static final String PROP_LOGBACKUP_NAME = "LogBackupName";

	/**
	 * Media name of the log backup. This value is not necessary for the
	 * creation of the database
	 */
	public static final String PROP_LOGBACKUP_DEVICE = "LogBackupDevice";

	/**
	 * Returns the responding property
	 * @return the responding property
	 */
	String getLandscapeName();

	/**
	 * Sets the responding property
	 * @param landscapeName sets the responding property
	 */
	void setLandscapeName(String landscapeName);

	/**
	 * Returns the responding property
	 * @return the responding property
	 */
	String getServerName();

	/**
	 * Sets the responding property
	 * @param serverName sets the responding property
	 */
	void setServerName(String serverName);

	/**
	 * Returns the responding property
	 * @return the responding property
	 */
	String getDatabaseName();

	/**
	 * Sets the responding property
	 * @param databaseName sets the responding property
	 */
	void setDatabaseName(String databaseName);

	/**
	 * Returns the responding property
	 * @return the responding property
	 */
	String getServerLoginName();

	/**
	 * Sets the responding property
	 * @param serverLoginName sets the responding property
	 */
	void setServerLoginName(String serverLoginName);

	/**
	 * Returns the responding property
	 * @return the responding property
	 */
	String getServerPassword();

	/**
	 * Sets the responding property
	 * @param serverPassword sets the responding property
	 */
	void setServerPassword(String serverPassword);

	/**
	 * Returns the responding property
	 * @return the responding property
	 */
	IDM_Version getVersion();

	/**
	 * Sets the responding property
	 * @param version sets the responding property
	 */
	void setVersion(IDM_Version version);

	/**
	 * Returns the responding property
	 * @return the responding property
	 */
	String getInstPath();

	/**
	 * Sets the responding property
	 * @param instPath sets the responding property
	 */
	void setInstPath(String instPath);

	/**
	 * Returns the responding property
	 * @return the responding property
	 */
	String getDBMUserName();

	/**
	 * Sets the responding property
	 * @param dbmUserName sets the responding property
	 */
	void setDBMUserName(String dbmUserName);

	/**
	 * Returns the responding property
	 * @return the responding property
	 */
	String getDBMPassword();

	/**
	 * Sets the responding property
	 * @param dbmPassword sets the responding property
	 */
	void setDBMPassword(String dbmPassword);

	/**
	 * Returns the responding property
	 * @return the responding property
	 */
	String getDBAUserName();

	/**
	 * Sets the responding property
	 * @param dbaUserName sets the responding property
	 */
	void setDBAUserName(String dbaUserName);

	/**
	 * Returns the responding property
	 * @return the responding property
	 */
	String getDBAPassword();

	/**
	 * Sets the responding property
	 * @param dbaPassword sets the responding property
	 */
	void setDBAPassword(String dbaPassword);

	/**
	 * Returns the responding property
	 * @return the responding property
	 */
	IDM_Database.DM_INSTANCE_TYPE getInstanceType();

	/**
	 * Sets the responding property
	 * @param instanceType sets the responding property
	 */
	void setInstanceType(String instanceType);

	/**
	 * Sets the responding property
	 * @param instanceType sets the responding property
	 */
	void setInstanceType(IDM_Database.DM_INSTANCE_TYPE instanceType);

	/**
	 * Returns the responding property
	 * @return the responding property
	 */
	ArrayList<DM_CreateDatabaseProperties.Parameter> getParameters();

	/**
	 * Returns the responding property
	 * @param name name of the searched parameter
	 * @return the responding property
	 */
	DM_CreateDatabaseProperties.Parameter getParameter(String name);

	/**
	 * 
	 * @param name name of the parameter used as key
	 * @param value the new value of the parameter
	 */
	void setParameter(String name, String value);

	/**
	 * 
	 * @param k parameter selected by a known key
	 * @return the parameter object with the corresponding key
	 */
	DM_CreateDatabaseProperties.Parameter getParameter(DM_WELL_KNOWN_PARAMETER k);

	/**
	 * 
	 * @param k key for the selection of the parameter
	 * @param value new value of the parameter
	 */
	void setParameter(DM_WELL_KNOWN_PARAMETER k, String value);

	/**
	 * Returns the responding property
	 * @return the responding property
	 */
	ArrayList<DM_CreateDatabaseProperties.Volume> getVolumes();

	/**
	 * Set the responding property
	 * @param type sets the responding property
	 * @param size sets the responding property
	 * @param path sets the responding property
	 * @param device sets the responding property
	 */
	void setVolume(final String type, final String size, final String path, final String device);

	/**
	 * Allows the setting of volumes for the database instance
	 * @param type sets the responding property
	 * @param size sets the responding property
	 * @param path sets the responding property
	 * @param device sets the responding property
	 */
	void setVolume(final IDM_Volumes.DM_VOLUME_TYPE type, final IDM_SizeValue size, final String path, final IDM_Volumes.DM_VOLUME_DEVICE_TYPE device);

	/**
	 * Returns the responding property
	 * @return the responding property
	 */
	boolean isAutoExtend();

	/**
	 * Sets the responding property
	 * @param autoExtend sets the responding property
	 */
	void setAutoExtend(boolean autoExtend);

	/**
	 * Returns the responding property
	 * @return the responding property
	 */
	boolean isAutoUpdateStatistics();

	/**
	 * Sets the responding property
	 * @param autoUpdateStatistics sets the responding property
	 */
	void setAutoUpdateStatistics(boolean autoUpdateStatistics);

	/**
	 * Returns the responding property
	 * @return the responding property
	 */
	boolean isLoadSystemTables();

	/**
	 * Sets the responding property
	 * @param loadSystemTables sets the responding property
	 */
	void setLoadSystemTables(boolean loadSystemTables);

	/**
	 * Returns the responding property
	 * @return the responding property
	 */
	boolean isLoadTutorial();

	/**
	 * Sets the responding property
	 * @param loadTutorial sets the responding property
	 */
	void setLoadTutorial(boolean loadTutorial);

	/**
	 * Returns the responding property
	 * @return the responding property
	 */
	boolean isAutostartServive();

	/**
	 * Sets the responding property
	 * @param autostartService sets the responding property
	 */
	void setAutostartService(boolean autostartService);

	/**
	 * Returns the responding property
	 * @return the responding property
	 */
	boolean isServiceAccount();

	/**
	 * Sets the responding property
	 * @param serviceAccount sets the responding property
	 */
	void setServiceAccount(boolean serviceAccount);

	/**
	 * Returns the responding property
	 * @return the responding property
	 */
	IDM_LogAreaSettings.DM_LOGAREA_OVERWRITE_MODE getLogOverwriteMode();

	/**
	 * Sets the responding property
	 * @param logOverwriteMode sets the responding property
	 */
	void setLogOverwriteMode(String logOverwriteMode);

	/**
	 * Sets the responding property
	 * @param logOverwriteMode sets the responding property
	 */
	void setLogOverwriteMode(IDM_LogAreaSettings.DM_LOGAREA_OVERWRITE_MODE logOverwriteMode);

	/**
	 * Returns the responding property
	 * @return the responding property
	 */
	boolean isAutoLogBackup();

	/**
	 * Sets the responding property
	 * @param autoLogBackup sets the responding property
	 */
	void setAutoLogBackup(boolean autoLogBackup);

	/**
	 * Returns the responding property
	 * @return the responding property
	 */
	String getDataBackupName();

	/**
	 * Sets the responding property
	 * @param dataBackupName sets the responding property
	 */
	void setDataBackupName(String dataBackupName);

	/**
	 * Returns the responding property
	 * @return the responding property
	 */
	String getDataBackupDevice();

	/**
	 * Sets the responding property
	 * @param dataBackupDevice sets the responding property
	 */
	void setDataBackupDevice(String dataBackupDevice);

	/**
	 * Returns the responding property
	 * @return the responding property
	 */
	String getLogBackupName();

	/**
	 * Sets the responding property
	 * @param logBackupName sets the responding property
	 */
	void setLogBackupName(String logBackupName);

	/**
	 * Returns the responding property
	 * @return the responding property
	 */
	String getLogBackupDevice();

	/**
	 * Sets the responding property
	 * @param logBackupDevice sets the responding property
	 */
	void setLogBackupDevice(String logBackupDevice);

	/**
	 * Returns the responding property
	 * @return the responding property
	 */
	Properties getProperties();

	/**
	 * selection of well known parameters
	 */
	public enum DM_WELL_KNOWN_PARAMETER {
		/**
		 * Each constant carries a two-entry array: index 0 is the current parameter name, index 1
		 * the old name. For example, CACHE_MEMORY_SIZE gives "CacheMemorySize" from getName() and
		 * "CACHE_SIZE" from getOldName(). A new constant needs both entries. With a one-entry
		 * array it still compiles, but getOldName() throws ArrayIndexOutOfBoundsException at
		 * runtime. Order within the array matters, because the getters read fixed positions.
		 * Swapping the two strings would exchange the current and old names.
		 */
		CACHE_MEMORY_SIZE(new String[] { "CacheMemorySize", "CACHE_SIZE" }), MAX_USER_TASKS(new String[] { "MaxUserTasks", "MAXUSERTASKS" }), MAX_SQL_LOCKS(new String[] { "MaxSQLLocks", "MAXLOCKS" }), RUN_DIRECTORY_PATH(new String[] { "RunDirectoryPath", "RUNDIRECTORY" });

		/**
		 * This is the same array object that was passed to the constructor, not a copy. Only
		 * positions 0 and 1 are read, and any entries beyond index 1 are ignored.
		 */
		private String[] names;

		/**
		 * The array is stored as given. Neither its length nor null entries are checked here, so a
		 * bad array only shows up when one of the getters reads it.
		 */
		DM_WELL_KNOWN_PARAMETER(String[] names) {
			this.names = names;
		}

		/**
		 * The name of the parameter
		 * @return the name
		 */
		public String getName() {
			// Reads position 0, so MAX_USER_TASKS gives "MaxUserTasks". This is null only if the
			// constant was declared with a null first entry.
			return this.names[0];
		}

		/**
		 * The old name of the parameter
		 * @return the old name
		 */
		public String getOldName() {
			// Reads position 1, so MAX_SQL_LOCKS gives "MAXLOCKS" and RUN_DIRECTORY_PATH gives
			// "RUNDIRECTORY". It throws ArrayIndexOutOfBoundsException if the constant's array has
			// fewer than two entries.
			return this.names[1];
		}
	}

}
