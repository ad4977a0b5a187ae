/*
 * Holds the settings for creating a new database instance: server and login details, user names
 * and passwords, version, install path, instance type, a list of named parameters, a list of
 * volumes, several yes/no options, the log overwrite mode, and backup names and devices. The
 * no-argument constructor fills every field from built-in defaults. The Properties constructor
 * reads the same fields from string keys. getProperties flattens them back under those keys,
 * packing each parameter and volume into one ';'-separated string under a prefixed key. Setters
 * change fields directly; setAutoLogBackup(true) also resets the log overwrite mode.
 */
package com.sap.sdb.tools.databasemanagement.internal;

import com.sap.sdb.tools.databasemanagement.IDM_CreateDatabaseProperties;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_LogAreaSettings;
import com.sap.sdb.tools.databasemanagement.IDM_Version;
import com.sap.sdb.tools.databasemanagement.IDM_Volumes;
import com.sap.sdb.tools.databasemanagement.internal.values.DM_BooleanValue;
import com.sap.sdb.tools.databasemanagement.internal.values.DM_SizeValue;
import com.sap.sdb.tools.databasemanagement.values.IDM_BooleanValue;
import com.sap.sdb.tools.databasemanagement.values.IDM_SizeValue;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;

/**
 * This class provides the properties settings to create a new database instance 
 */
public class DM_CreateDatabaseProperties extends DM_Object implements IDM_CreateDatabaseProperties {

	/**
	 * Defaults for the no-argument constructor and for keys missing from a Properties read by
	 * analyzeProperties. Server login, server password, version and install path defaults are used
	 * only by the no-argument path, because analyzeProperties reads those keys without a fallback.
	 */
	private static final String DEFAULT_LANDSCAPENAME = "My Landscape";
	private static final String DEFAULT_SERVERNAME = "<Local>";
	private static final String DEFAULT_DATABASENAME = "MAXDB";
	private static final String DEFAULT_SERVERLOGINNAME = "";
	private static final String DEFAULT_SERVERPASSWORD = "";
	private static final String DEFAULT_DBMUSERNAME = "DBM";
	private static final String DEFAULT_DBMPASSWORD = "DBM";
	private static final String DEFAULT_DBAUSERNAME = "DBADMIN";
	private static final String DEFAULT_DBAPASSWORD = "SECRET";
	private static final String DEFAULT_VERSION = "";
	private static final String DEFAULT_INSTPATH = "";
	private static final String DEFAULT_INSTANCE_TYPE = IDM_Database.DM_INSTANCE_TYPE.OLTP.name();
	
	/**
	 * Option defaults are kept as text and turned into booleans through DM_BooleanValue, the same
	 * conversion that analyzeProperties applies to stored values.
	 */
	private static final String DEFAULT_AUTOEXTEND = "NO";
	private static final String DEFAULT_AUTOUPDATESTATISTICS = "NO";
	private static final String DEFAULT_LOADSYSTEMTABLE = "YES";
	private static final String DEFAULT_LOADTUTORIAL = "NO";
	private static final String DEFAULT_AUTOSTARTSERVICE = "NO";
	private static final String DEFAULT_SERVICEACCOUNT = "NO";
	private static final String DEFAULT_LOGOVERWRITEMODE = IDM_LogAreaSettings.DM_LOGAREA_OVERWRITE_MODE.NORMAL.name();
	private static final String DEFAULT_AUTOLOGBACKUP = "NO";
	private static final String DEFAULT_DATABACKUP_NAME = "INITIALBACKUP";
	private static final String DEFAULT_DATABACKUP_DEVICE = "";
	private static final String DEFAULT_LOGBACKUP_NAME = "LOGBACKUP";
	private static final String DEFAULT_LOGBACKUP_DEVICE = "";
	
	/**
	 * Separates the pieces inside packed Parameter_ and Volume_ values, and is also the regex
	 * given to String.split when reading them back, where ';' has no special meaning.
	 */
	private static final String SEPERATOR = ";";
	
	/**
	 * Landscape Name
	 */
	private String landscapeName;
	
	/**
	 * Server Name
	 */
	private String serverName;
	
	/**
	 * Database Name
	 */
	private String databaseName;
	
	/**
	 * Server Login Name
	 */
	private String serverLoginName;
	
	/**
	 * Server Password
	 */
	private String serverPassword;
	
	/**
	 * Version of the Instance
	 */
	private IDM_Version version;
	
	private String instPath;
	
	/**
	 * Name of the DBM user
	 */
	private String dbmUserName;
	
	/**
	 * Password of the DBM user
	 */
	private String dbmPassword;
	
	/**
	 * Name of the DBA user
	 */
	private String dbaUserName;
	
	/**
	 * Password of the DBA user
	 */
	private String dbaPassword;
	
	/**
	 * DATA Backup file
	 */
	private String dataBackupName;
	
	/**
	 * DATA Backup device
	 */
	private String dataBackupDevice;
	
	/**
	 * LOG Backup file
	 */
	private String logBackupName;
	
	/**
	 * LOG Backup device
	 */
	private String logBackupDevice;
	
	private boolean autostartService;
	
	private boolean serviceAccount;
	
	/**
	 * Stored as the enum; getProperties writes name(), and the String setter and analyzeProperties
	 * parse it with valueOf, so the text must match a constant name exactly.
	 */
	private IDM_Database.DM_INSTANCE_TYPE instanceType;
	
	/**
	 * Name/value pair for one database parameter; the name is fixed at construction and only the
	 * value can change, so setParameter updates entries in place instead of replacing them.
	 */
	public class Parameter {
		
		private String name;
		
		private String value;
		
		public Parameter(String name, String value) {
			this.name = name;
			this.value = value;
		}
		
		public String getName() {
			return name;
		}
		
		public String getValue() {
			return value;
		}
		
		public void setValue(String value) {
			this.value = value;
		}
		
	}
	
	/**
	 * Parameters
	 */
	private ArrayList<Parameter> parameters = new ArrayList<Parameter>();
	
	/**
	 * Description of one volume to create (type, size, device string and device type), all set
	 * once in the constructor with no setters.
	 */
	public class Volume {
		
		private IDM_Volumes.DM_VOLUME_TYPE type;
		
		private IDM_SizeValue size;
		
		private String device;
		
		private IDM_Volumes.DM_VOLUME_DEVICE_TYPE deviceType;
		
		public Volume(IDM_Volumes.DM_VOLUME_TYPE type, IDM_SizeValue size, String device, IDM_Volumes.DM_VOLUME_DEVICE_TYPE deviceType) {
			this.type = type;
			this.size = size;
			this.device = device;
			this.deviceType = deviceType;
		}
		
		public IDM_Volumes.DM_VOLUME_TYPE getType() {
			return type;
		}
		
		public IDM_SizeValue getSize() {
			return size;
		}
		
		public String getDevice() {
			return device;
		}
		
		public IDM_Volumes.DM_VOLUME_DEVICE_TYPE getDeviceType() {
			return deviceType;
		}
	}
	
	/**
	 * Kept in insertion order, which decides the per-type numbering of volume keys in
	 * getProperties.
	 */
	private ArrayList<Volume> volumes = new ArrayList<Volume>();

	private boolean autoExtend;

	private boolean autoUpdateStatistics;

	private boolean loadSystemTables;

	private boolean loadTutorial;

	/**
	 * setAutoLogBackup(true) overwrites this with NORMAL.
	 */
	private IDM_LogAreaSettings.DM_LOGAREA_OVERWRITE_MODE logOverwriteMode;

	private boolean autoLogBackup;
	
	/**
	 * Starts from the built-in defaults; the parameter and volume lists start empty.
	 */
	public DM_CreateDatabaseProperties() {
		defaultProperties();
	}

	/**
	 * Builds the settings from a Properties such as one produced by getProperties, with defaults
	 * for most missing keys; an unknown enum name makes valueOf throw out of the constructor.
	 */
	public DM_CreateDatabaseProperties(java.util.Properties properties) {
		analyzeProperties(properties);
	}
	
	/**
	 * Landscape Name
	 */
	public String getLandscapeName() {
		return landscapeName;
	}
	
	public void setLandscapeName(String landscapeName) {
		this.landscapeName = landscapeName;
	}
			
	/**
	 * Server Name
	 */
	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	/**
	 * Database Name
	 */
	public String getDatabaseName() {
		return databaseName;
	}

	public void setDatabaseName(String databaseName) {
		this.databaseName = databaseName;
	}

	/**
	 * Server Login Name
	 */
	public String getServerLoginName() {
		return serverLoginName;
	}

	public void setServerLoginName(String serverLoginName) {
		this.serverLoginName = serverLoginName;
	}

	/**
	 * Server Password
	 */
	public String getServerPassword() {
		return serverPassword;
	}

	public void setServerPassword(String serverPassword) {
		this.serverPassword = serverPassword;
	}

	/**
	 * Version of the Instance
	 */
	public IDM_Version getVersion() {
		return version;
	}
	
	/**
	 * Stores a new DM_Version built from the argument's text instead of keeping the caller's
	 * object; a null argument throws NullPointerException.
	 */
	public void setVersion(IDM_Version version) {
		this.version = new DM_Version(version.getText());
	}

	public String getInstPath() {
		return instPath;
	}
	
	public void setInstPath(String instPath) {
		this.instPath = instPath;
	}

	/**
	 * Name of the DBM user
	 */
	public String getDBMUserName() {
		return dbmUserName;
	}
	public void setDBMUserName(String dbmUserName) {
		this.dbmUserName = dbmUserName;
	}
	
	/**
	 * Password of the DBM user
	 */
	public String getDBMPassword() {
		return dbmPassword;
	}
	public void setDBMPassword(String dbmPassword) {
		this.dbmPassword = dbmPassword;
	}
	
	/**
	 * Name of the DBA user
	 */
	public String getDBAUserName() {
		return dbaUserName;
	}
	public void setDBAUserName(String dbaUserName) {
		this.dbaUserName = dbaUserName;
	}
	
	/**
	 * Password of the DBA user
	 */
	public String getDBAPassword() {
		return dbaPassword;
	}
	public void setDBAPassword(String dbaPassword) {
		this.dbaPassword = dbaPassword;
	}
	
	/**
	 * Database instance type
	 */
	public IDM_Database.DM_INSTANCE_TYPE getInstanceType() {
		return instanceType;
	}
	
	/**
	 * Enum.valueOf needs the exact constant name: "oltp" or any unknown name throws
	 * IllegalArgumentException, and null throws NullPointerException.
	 */
	public void setInstanceType(String instanceType) {
		setInstanceType(IDM_Database.DM_INSTANCE_TYPE.valueOf(instanceType));
	}

	public void setInstanceType(IDM_Database.DM_INSTANCE_TYPE instanceType) {
		this.instanceType = instanceType;
	}

	/**
	 * Parameters
	 */
	public ArrayList<Parameter> getParameters() {
		// Returns the live list, not a copy, so changes made through it appear in getProperties.
		return this.parameters;
	}
	
	/**
	 * Linear scan with a case-insensitive name match that returns the first hit or null. For
	 * example, after setParameter("CacheSize", "100"), getParameter("CACHESIZE") finds that entry.
	 */
	public Parameter getParameter(String name) {
		Iterator i = parameters.iterator();
		while (i.hasNext()) {
			Parameter parameter = (Parameter)i.next();
			if(parameter.getName().equalsIgnoreCase(name)) {
				return parameter;
			}
		}
		return null;
	}
	/**
	 * Adds a new entry only when no name matches ignoring case; otherwise it overwrites the value
	 * and keeps the stored spelling. So setParameter("a", "1") then setParameter("A", "2") leaves
	 * one entry named a with value 2.
	 */
	public void setParameter(String name, String value) {
		Parameter parameter = getParameter(name);
		if(parameter == null) {
			parameter = new Parameter(name, value);
			parameters.add(parameter);
		} else {
			parameter.setValue(value);
		}
	}

	/**
	 * Tries the parameter's current name first and then its old name, so a setting stored under
	 * either name is found.
	 */
	public Parameter getParameter(IDM_CreateDatabaseProperties.DM_WELL_KNOWN_PARAMETER wellKnownParameter) {
		Parameter parameter = getParameter(wellKnownParameter.getName());
		if (parameter == null)
			parameter = getParameter(wellKnownParameter.getOldName());
		return parameter;
	}

	/**
	 * Unlike setParameter(String, String), this never adds an entry: if neither the current nor
	 * the old name is present, the value is not stored. When only the old name exists, that entry
	 * keeps its old name.
	 */
	public void setParameter(IDM_CreateDatabaseProperties.DM_WELL_KNOWN_PARAMETER wellKnownParameter, String value) {
		Parameter parameter = getParameter(wellKnownParameter.getName());
		if (parameter == null)
			parameter = getParameter(wellKnownParameter.getOldName());
		if (parameter != null)
			parameter.setValue(value);
	}
	
	/**
	 * Volumes
	 */
	public ArrayList<Volume> getVolumes() {
		return this.volumes;
	}
	
	/**
	 * Parses both type names with valueOf and the size text with DM_SizeValue, then delegates; an
	 * unknown type name throws IllegalArgumentException.
	 */
	public void setVolume(String type, String size, String device, String deviceType) {
		setVolume(IDM_Volumes.DM_VOLUME_TYPE.valueOf(type), new DM_SizeValue(size), device, IDM_Volumes.DM_VOLUME_DEVICE_TYPE.valueOf(deviceType));
	}
	
	/**
	 * Always appends, even when an identical volume is already listed.
	 */
	public void setVolume(IDM_Volumes.DM_VOLUME_TYPE type, IDM_SizeValue size, String device, IDM_Volumes.DM_VOLUME_DEVICE_TYPE deviceType) {
		Volume volume = new Volume(type, size, device, deviceType);
		volumes.add(volume);
	}

	/**
	 * Auto Extend
	 */
	public boolean isAutoExtend() {
		return autoExtend;
	}
	public void setAutoExtend(boolean autoExtend) {
		this.autoExtend = autoExtend;
	}
	
	/**
	 * Auto Update Statistics
	 */
	public boolean isAutoUpdateStatistics() {
		return autoUpdateStatistics;
	}
	public void setAutoUpdateStatistics(boolean autoUpdateStatistics) {
		this.autoUpdateStatistics = autoUpdateStatistics;
	}
	
	/**
	 * Load System Tables
	 */
	public boolean isLoadSystemTables() {
		return loadSystemTables;
	}
	public void setLoadSystemTables(boolean loadSystemTables) {
		this.loadSystemTables = loadSystemTables;
	}
	
	/**
	 * Load Tutorial
	 */
	public boolean isLoadTutorial() {
		return loadTutorial;
	}
	public void setLoadTutorial(boolean loadTutorial) {
		this.loadTutorial = loadTutorial;
	}

	public boolean isAutostartServive() {
		return autostartService;
	}
	public void setAutostartService(boolean autostartService) {
		
		this.autostartService = autostartService;
	}
	
	public boolean isServiceAccount() {
		return serviceAccount;
	}

	public void setServiceAccount(boolean serviceAccount) {
		this.serviceAccount = serviceAccount;
	}

	/**
	 * LOG Overwrite Mode
	 */
	public IDM_LogAreaSettings.DM_LOGAREA_OVERWRITE_MODE getLogOverwriteMode() {
		return logOverwriteMode;
	}
	
	/**
	 * Needs the exact enum constant name, with the same exceptions as setInstanceType(String).
	 */
	public void setLogOverwriteMode(String logOverwriteMode) {
		setLogOverwriteMode(IDM_LogAreaSettings.DM_LOGAREA_OVERWRITE_MODE.valueOf(logOverwriteMode));
	}

	public void setLogOverwriteMode(IDM_LogAreaSettings.DM_LOGAREA_OVERWRITE_MODE logOverwriteMode) {
		this.logOverwriteMode = logOverwriteMode;
	}

	/**
	 * Auto LOG Backup
	 */
	public boolean isAutoLogBackup() {
		return autoLogBackup;
	}
	
	/**
	 * Turning automatic log backup on resets the overwrite mode to NORMAL; turning it off leaves
	 * the mode unchanged. A later setLogOverwriteMode call can still change the mode, so call
	 * order decides the result.
	 */
	public void setAutoLogBackup(boolean autoLogBackup) {
		this.autoLogBackup = autoLogBackup;
		if(autoLogBackup)
			logOverwriteMode = IDM_LogAreaSettings.DM_LOGAREA_OVERWRITE_MODE.NORMAL;
	}

	/**
	 * DATA Backup file
	 */
	public String getDataBackupName() {
		return dataBackupName;
	}
	public void setDataBackupName(String name) {
		this.dataBackupName = name;
	}
	
	/**
	 * DATA Backup device
	 */
	public String getDataBackupDevice() {
		return dataBackupDevice;
	}
	public void setDataBackupDevice(String device) {
		this.dataBackupDevice = device;
	}
	
	/**
	 * LOG Backup file
	 */
	public String getLogBackupName() {
		return logBackupName;
	}
	public void setLogBackupName(String name) {
		this.logBackupName = name;
	}
	
	/**
	 * LOG Backup device
	 */
	public String getLogBackupDevice() {
		return logBackupDevice;
	}
	public void setLogBackupDevice(String device) {
		this.logBackupDevice = device;
	}

	/**
	 * Flattens all settings into string entries under fixed keys, the format analyzeProperties
	 * reads. Properties rejects null values, so each string field, the version and both enum
	 * fields must be non-null here, or put throws NullPointerException.
	 */
	public Properties getProperties() {
		Properties p = new Properties();
		
		p.put("LandscapeName", landscapeName);
		p.put("ServerName", serverName);
		p.put("DatabaseName", databaseName);
		p.put("ServerLoginName", serverLoginName);
		p.put("ServerPassword", serverPassword);
		p.put("Version", version.getText());
		p.put("InstPath", instPath);
		p.put("DBMUserName", dbmUserName);
		p.put("DBMPassword", dbmPassword);
		p.put("DBAUserName", dbaUserName);
		p.put("DBAPassword", dbaPassword);
		p.put("InstanceType", instanceType.name());
		// Each parameter goes under Parameter_<name> with the value name;value. For example, name
		// CacheSize and value 100 give Parameter_CacheSize = CacheSize;100. The reader uses only
		// the packed value, not the key suffix.
		if(parameters.size() > 0) {
			Iterator i = parameters.iterator();
			while (i.hasNext()) {
				Parameter parameter = (Parameter)i.next();
				p.put("Parameter_" + parameter.getName(), parameter.getName() + SEPERATOR + parameter.getValue());
			}
		}
		// Each volume becomes type;sizeInKB;device;deviceType. Data and log volumes are counted
		// separately from 1, and that count goes to the type's getName to build the key, so DATA,
		// DATA, LOG give counts 1, 2 and 1. A type with no case here is not written.
		if(volumes.size() > 0) {
			int nData = 0;
			int nLog = 0;
			Iterator i = volumes.iterator();
			while (i.hasNext()) {
				Volume volume = (Volume)i.next();
				StringBuffer s = new StringBuffer();
				s.append(volume.getType().name());
				s.append(SEPERATOR);
				s.append(volume.getSize().getText(IDM_SizeValue.DM_SIZE_UNIT_KB));
				s.append(SEPERATOR);
				s.append(volume.getDevice());
				s.append(SEPERATOR);
				s.append(volume.getDeviceType().name());
				switch(volume.getType()) {
				case DATA:
					nData++;
					p.put("Volume_" +  volume.getType().getName(nData), s.toString());
					break;
				case LOG:
					nLog++;
					p.put("Volume_" +  volume.getType().getName(nLog), s.toString());
					break;
				}
			}
		}
		// One DM_BooleanValue is reused for every flag; each setValue replaces the previous value
		// before getText renders it in the yes/no format.
		IDM_BooleanValue b = new DM_BooleanValue();
		b.setValue(autoExtend);
		p.put("AutoExtend", b.getText(IDM_BooleanValue.DM_BOOLEAN_TEXT_FORMAT_YES_NO));
		b.setValue(autoUpdateStatistics);
		p.put("AutoUpdateStatistics", b.getText(IDM_BooleanValue.DM_BOOLEAN_TEXT_FORMAT_YES_NO));
		b.setValue(loadSystemTables);
		p.put("LoadSystemTables", b.getText(IDM_BooleanValue.DM_BOOLEAN_TEXT_FORMAT_YES_NO));
		b.setValue(loadTutorial);
		p.put("LoadTutorial", b.getText(IDM_BooleanValue.DM_BOOLEAN_TEXT_FORMAT_YES_NO));
		b.setValue(autostartService);
		p.put("AutostartService", b.getText(IDM_BooleanValue.DM_BOOLEAN_TEXT_FORMAT_YES_NO));
		b.setValue(serviceAccount);
		p.put("ServiceAccount", b.getText(IDM_BooleanValue.DM_BOOLEAN_TEXT_FORMAT_YES_NO));
		p.put("LogOverwriteMode", logOverwriteMode.name());
		b.setValue(autoLogBackup);
		p.put("AutoLogBackup", b.getText(IDM_BooleanValue.DM_BOOLEAN_TEXT_FORMAT_YES_NO));
		p.put("DataBackupName", dataBackupName);
		p.put("DataBackupDevice", dataBackupDevice);
		p.put("LogBackupName", logBackupName);
		p.put("LogBackupDevice", logBackupDevice);
		
		return p;
	}
	
	/**
	 * Assigns every scalar field its default and leaves the parameter and volume lists untouched.
	 */
	private void defaultProperties() {
		
		landscapeName = DEFAULT_LANDSCAPENAME;
		serverName = DEFAULT_SERVERNAME;
		databaseName = DEFAULT_DATABASENAME;
		serverLoginName = DEFAULT_SERVERLOGINNAME;
		serverPassword = DEFAULT_SERVERPASSWORD;
		version = new DM_Version(DEFAULT_VERSION);
		instPath = DEFAULT_INSTPATH;
		dbmUserName = DEFAULT_DBMUSERNAME;
		dbmPassword = DEFAULT_DBMPASSWORD;
		dbaUserName = DEFAULT_DBAUSERNAME;
		dbaPassword = DEFAULT_DBAPASSWORD;
		// Defaults kept as names are turned back into enum constants with valueOf.
		instanceType = IDM_Database.DM_INSTANCE_TYPE.valueOf(DEFAULT_INSTANCE_TYPE);
		
		IDM_BooleanValue b = new DM_BooleanValue();
		b.setValue(DEFAULT_AUTOEXTEND);
		autoExtend = b.getValue();
		b.setValue(DEFAULT_AUTOUPDATESTATISTICS);
		autoUpdateStatistics = b.getValue();
		b.setValue(DEFAULT_LOADSYSTEMTABLE);
		loadSystemTables = b.getValue();
		b.setValue(DEFAULT_LOADTUTORIAL);
		loadTutorial = b.getValue();
		b.setValue(DEFAULT_AUTOSTARTSERVICE);
		autostartService = b.getValue();
		b.setValue(DEFAULT_AUTOSTARTSERVICE);
		serviceAccount = b.getValue();
		logOverwriteMode = IDM_LogAreaSettings.DM_LOGAREA_OVERWRITE_MODE.valueOf(DEFAULT_LOGOVERWRITEMODE);
		b.setValue(DEFAULT_AUTOLOGBACKUP);
		autoLogBackup = b.getValue();
		dataBackupName = DEFAULT_DATABACKUP_NAME;
		dataBackupDevice = DEFAULT_DATABACKUP_DEVICE;
		logBackupName = DEFAULT_LOGBACKUP_NAME;
		logBackupDevice = DEFAULT_LOGBACKUP_DEVICE;
	}
	
	/**
	 * Reads each field from the key that getProperties writes. Most keys fall back to a default.
	 * Server login name, server password and install path have no fallback and become null when
	 * absent, and the version is built from possibly null text.
	 */
	private void analyzeProperties(Properties p) {
		landscapeName = p.getProperty("LandscapeName", DEFAULT_LANDSCAPENAME);
		serverName = p.getProperty("ServerName", DEFAULT_SERVERNAME);
		databaseName = p.getProperty("DatabaseName", DEFAULT_DATABASENAME);
		serverLoginName = p.getProperty("ServerLoginName");
		serverPassword = p.getProperty("ServerPassword");
		version = new DM_Version(p.getProperty("Version"));
		instPath  = p.getProperty("InstPath");
		dbmUserName = p.getProperty("DBMUserName", DEFAULT_DBMUSERNAME);
		dbmPassword = p.getProperty("DBMPassword", DEFAULT_DBMPASSWORD);
		dbaUserName = p.getProperty("DBAUserName", DEFAULT_DBAUSERNAME);
		dbaPassword = p.getProperty("DBAPassword", DEFAULT_DBAPASSWORD);
		instanceType = IDM_Database.DM_INSTANCE_TYPE.valueOf(p.getProperty("InstanceType", DEFAULT_INSTANCE_TYPE));
		// Scans all keys for the two prefixes. Properties enumerates keys in no defined order, so
		// volumes read back may be listed in a different order than written, which changes their
		// numbering on the next getProperties.
		Enumeration e = p.propertyNames();
		while(e.hasMoreElements()) {
			String name = (String)e.nextElement();
			if(name.startsWith("Parameter_")) {
				// Only the first two pieces are used: "CacheSize;10;20" yields value 10, and a
				// value with no ';' is skipped. String.split drops trailing empty pieces, so
				// "CacheSize;" has one piece and is skipped too.
				String[] s = p.getProperty(name).split(SEPERATOR);
				if(s.length > 1) {
					setParameter(s[0], s[1]);
				}
			} else if(name.startsWith("Volume_")) {
				// Needs at least four pieces, type;size;device;deviceType. Both type names go
				// through valueOf, so an unknown name throws and stops construction. An empty last
				// piece is dropped by split, leaving three pieces, so that entry is skipped.
				String[] s = p.getProperty(name).split(SEPERATOR);
				if(s.length > 3) {
					setVolume(IDM_Volumes.DM_VOLUME_TYPE.valueOf(s[0]), new DM_SizeValue(s[1]), s[2], IDM_Volumes.DM_VOLUME_DEVICE_TYPE.valueOf(s[3]));
				}
			}
		}
		// Flags are parsed from text through DM_BooleanValue, using the default text when a key is
		// absent. The field is assigned directly, so reading AutoLogBackup here does not reset the
		// overwrite mode as setAutoLogBackup would.
		IDM_BooleanValue b = new DM_BooleanValue();
		b.setValue(p.getProperty("AutoExtend", DEFAULT_AUTOEXTEND));
		autoExtend = b.getValue();
		b.setValue(p.getProperty("AutoUpdateStatistics", DEFAULT_AUTOUPDATESTATISTICS));
		autoUpdateStatistics = b.getValue();
		b.setValue(p.getProperty("LoadSystemTables", DEFAULT_LOADSYSTEMTABLE));
		loadSystemTables = b.getValue();
		b.setValue(p.getProperty("LoadTutorial", DEFAULT_LOADTUTORIAL));
		loadTutorial = b.getValue();
		b.setValue(p.getProperty("AutostartService", DEFAULT_AUTOSTARTSERVICE));
		autostartService = b.getValue();
		b.setValue(p.getProperty("ServiceAccount", DEFAULT_SERVICEACCOUNT));
		serviceAccount = b.getValue();
		logOverwriteMode = IDM_LogAreaSettings.DM_LOGAREA_OVERWRITE_MODE.valueOf(p.getProperty("LogOverwriteMode", DEFAULT_LOGOVERWRITEMODE));
		b.setValue(p.getProperty("AutoLogBackup", DEFAULT_AUTOLOGBACKUP));
		autoLogBackup = b.getValue();
		dataBackupName = p.getProperty("DataBackupName", DEFAULT_DATABACKUP_NAME);
		dataBackupDevice = p.getProperty("DataBackupDevice", DEFAULT_DATABACKUP_DEVICE);
		logBackupName = p.getProperty("LogBackupName", DEFAULT_LOGBACKUP_NAME);
		logBackupDevice = p.getProperty("LogBackupDevice", DEFAULT_LOGBACKUP_DEVICE);
	}
}
