package com.sap.sdb.tools.databasemanagement.internal;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_ActionProgressMessage;
import com.sap.sdb.tools.databasemanagement.IDM_AutoExtend;
import com.sap.sdb.tools.databasemanagement.IDM_BackupMedium;
import com.sap.sdb.tools.databasemanagement.IDM_CreateDatabaseAction;
import com.sap.sdb.tools.databasemanagement.IDM_CreateDatabaseProperties;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_DatabaseManagement;
import com.sap.sdb.tools.databasemanagement.IDM_Event;
import com.sap.sdb.tools.databasemanagement.IDM_LogAreaSettings;
import com.sap.sdb.tools.databasemanagement.IDM_Parameter;
import com.sap.sdb.tools.databasemanagement.IDM_ParameterSession;
import com.sap.sdb.tools.databasemanagement.IDM_Server;
import com.sap.sdb.tools.databasemanagement.IDM_Volume;
import com.sap.sdb.tools.databasemanagement.internal.action.DM_Action;
import com.sap.sdb.tools.databasemanagement.internal.action.DM_ActionProgressMessage;
import com.sap.sdb.tools.databasemanagement.internal.logging.DM_Logging;
import com.sap.sdb.tools.databasemanagement.internal.util.HostNameUtil;
import com.sap.sdb.tools.usermanagement.UM_ConnectionKey;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_Landscape;
import com.sap.sdb.tools.usermanagement.UM_Landscapes;
import com.sap.sdb.tools.usermanagement.UM_Server;
import com.sap.sdb.tools.usermanagement.UM_Servers;
import com.sap.sdb.tools.usermanagement.UM_Usermanagement;
import com.sap.sdb.tools.usermanagement.UM_Value;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * A DM_CreateDatabaseAction is an IDM_Action which will create and start a new database.
 */
public class DM_CreateDatabaseAction extends DM_Action implements IDM_CreateDatabaseAction {

	// ACTION TEXT CONSTANTS

	/** The DM_CREATE_DATABASE_ACTION text states.
	 */
	private static final String STATE_TEXT[] = new String[] { "PREPARING", "INSTALLING" };

	// CONST CONSTANTS

	/** The USER MONA user name.
	 */
	private static final String TUTORIAL_USER_NAME = "MONA";
    /** The USER MONA password.
	 */
	private static final String TUTORIAL_PASSWORD = "RED";


    // MEMBER VARIABLES

    /** The database management this action belongs to.
     */
    private IDM_DatabaseManagement          databaseManagement;
    /** The properties used to create the new database.
     */
    private IDM_CreateDatabaseProperties    properties;
    /** The UM_Usermanagement of the user logged on this database.
     */
    private UM_Usermanagement               umUserManagement;
    /** This Database Management landscape if this action is authenticated.
     */
    private UM_Landscape                    umLandscape;
    /** This Database Management server if this action is authenticated.
     */
    private UM_Server                       umServer;
    /** This Database Management UM_Landscape is created during this action.
     */
    private boolean                         umLandscapeCreated;
    /** This Database Management UM_Server is created during this action.
     */
    private boolean                         umServerCreated;
    /** The server on which the database is to be created.
     */
    private IDM_Server                      server;
    /** The created database.
     */
    private IDM_Database                    database;
    /** The latest added progress message of this create action.
     */
    private IDM_ActionProgressMessage       lastProgressMessage;

    // CONSTRUCTION

    /** Creates an instance of this IDM_CreateDatabaseAction as seen by the DM_DatabaseManagement 'database'
     *  using Usermanagement information 'usermgmt' and default properties.
     */
    public DM_CreateDatabaseAction(IDM_DatabaseManagement database, UM_Usermanagement usermgmt)
    {
        // Uses a fresh default property set, which can be replaced later through setProperties.
        this(database, usermgmt, new DM_CreateDatabaseProperties());
    }

    /** Creates an instance of this IDM_CreateDatabaseAction as seen by the DM_DatabaseManagement 'database', using
     *  Usermanagement information 'usermgmt' and CreateDatabaseProperties 'properties'.
     */
    public DM_CreateDatabaseAction(IDM_DatabaseManagement database, UM_Usermanagement usermgmt, IDM_CreateDatabaseProperties properties)
	{
        super("CREATE DATABASE");

        // member variables
        this.databaseManagement = database;
        this.umUserManagement = usermgmt;
        this.umLandscape = null;
        this.umServer = null;
        this.umLandscapeCreated = false;
        this.umServerCreated = false;
        this.properties = properties;
        this.server = null;
        this.database = null;
		this.lastProgressMessage = null;
	}

	// ACTION

    /** @see IDM_Action#getLabel
     */
    public String getLabel()
    {
        // For example, server "host1" with database "DB1" gives "host1:DB1".
        return properties.getServerName() + ":" + properties.getDatabaseName();
    }

    // DATABASE ACTION

    /** @see IDM_CreateDatabaseAction#getProperties
     */
    public IDM_CreateDatabaseProperties getProperties()
    {
        return properties;
    }

        /** Sets the database creation properties.
         */
    public void setProperties(IDM_CreateDatabaseProperties properties)
    {
        this.properties = properties;
    }

    public String getStateText()
    {
        String ret;
        ret = super.getStateText();
        // states 6 and 7 are this action's own states
        if (ret == null)
            ret = STATE_TEXT[getState() - 6];
        return ret;
    }

    // DATABASE CREATE ACTION

    /** @see IDM_CreateDatabaseAction#getUMUserManagement
     */
    public UM_Usermanagement getUMUserManagement()
    {
        return umUserManagement;
    }

    /** @see IDM_CreateDatabaseAction#getUMLandscape
     */
    public UM_Landscape getUMLandscape()
    {
        return umLandscape;
    }

    /** @see IDM_CreateDatabaseAction#getUMServer
     */
    public UM_Server getUMServer()
    {
        return umServer;
    }

    /** @see IDM_CreateDatabaseAction#isUMLandscapeCreated
     */
    public boolean isUMLandscapeCreated()
    {
        return umLandscapeCreated;
    }

    /** @see IDM_CreateDatabaseAction#isUMServerCreated
     */
    public boolean isUMServerCreated()
    {
        return umServerCreated;
    }

    /** @see IDM_CreateDatabaseAction#getDatabase
     */
    public IDM_Database getDatabase()
    {
        return database;
    }

    /** @see IDM_CreateDatabaseAction#getServer
     */
    public IDM_Server getServer()
    {
        return server;
    }

    /** @see IDM_CreateDatabaseAction#checkSystemLogon
     */
    public void checkSystemLogon() throws DM_Exception
    {
        init(); // throws

        // Perform system logon check
        if (properties.getServerLoginName().length() > 0)
            server.checkSystemLogon(properties.getServerLoginName(), properties.getServerPassword()); // throws
    }

    /** @see IDM_CreateDatabaseAction#enumInstallations
     */
    public void enumInstallations() throws DM_Exception
    {
        init(); // throws

        // Perform enumInstallations
        server.getEnumInstallations().refresh(false); // throws
    }

    /** @see IDM_CreateDatabaseAction#enumDatabases
     */
    public void enumDatabases() throws DM_Exception
    {
        init(); // throws

        // Perform enumDatabases
        server.getEnumDatabases().refresh(false); // throws
    }

        /** Starts this database action.
         */
    public void start() throws DM_Exception
    {
        run(getStartRunnable());
    }

        /** Cancels this database action; does nothing.
         */
    public void cancel() throws DM_Exception
    {
    }

        /** Finishes this database action; does nothing.
         */
    public void done() throws DM_Exception
    {
    }

    /** @see IDM_Action#close
     */
    public boolean close(boolean force)
    {
        if (force)
            return true;

        // Refuses a non-forced close while the action is in state 2, which the runnable sets when
        // it begins, or in states 6 and 7.
        switch (getState()) {
            case DM_ACTION_STATE_RUNNING:
            case DM_CREATEDATABASE_ACTION_STATE_PREPARING:
            case DM_CREATEDATABASE_ACTION_STATE_INSTALLING:
                return false;
            default:
                return true;
        }
    }

    /** Returns the runnable that will start this action.
     */
    private java.lang.Runnable getStartRunnable()
    {
        // Steps run in a fixed order: init, then create, then parameters and volumes, then start
        // and setup. Each step needs the database or server the previous one produced. On a
        // DM_Exception the state stays 2 instead of becoming 3, the exception is stored on the
        // action, and the last progress message is left CURRENT.
        Runnable ret = new Runnable() {
            public void run()
            {
                try {
                    // Change database action state
                    setState(DM_ACTION_STATE_RUNNING);
                    // Perform database creation
                    DM_CreateDatabaseAction.this.init();            // throws
                    DM_CreateDatabaseAction.this.createDatabase();  // throws
                    DM_CreateDatabaseAction.this.prepare();         // throws
                    DM_CreateDatabaseAction.this.install();         // throws
                    DM_CreateDatabaseAction.this.readyProgressMessage();
                    // Change database action state
                    setState(DM_ACTION_STATE_READY);
                } catch (DM_Exception e) {
                    DM_CreateDatabaseAction.this.setException(e);
                }
            }
        };

        // Return Runnable
        return ret;
    }

    /** Initializes the needed information like UM_Landscape and UM_Server.
     */
    private void init() throws DM_Exception
    {
        // Safe to call repeatedly: the landscape and server are looked up or created only while
        // the fields are still null. The public check and enum methods and the start runnable all
        // call it, so later calls reuse the first result.
        try {
            // Goto given DBM landscape or create an unmanaged one
            if (umLandscape == null) {
                // Goto given DBM landscape
                UM_Landscapes umLandscapes = umUserManagement.getConnectedUser().getLandscapes(properties.getLandscapeName());
                umLandscape = umLandscapes.getFirstLandscape();
                // Create 'unmanaged' DBM landscape
                if (umLandscape == null) {
                    umLandscape = umUserManagement.getConnectedUser().addLandscape(new UM_Value(properties.getLandscapeName()));
                    umLandscapeCreated = true;
                }
            }
            // Goto given DBM server or create an 'unmanaged' one
            if (umServer == null) {
                // Goto given DBM server
                String serverName = HostNameUtil.getHostName (properties.getServerName());
                UM_Servers umServers = umLandscape.getServers(serverName);
                umServer = umServers.getFirstServer();
                // Create 'unmanaged' DBM server
                if (umServer == null) {
                    umServer = umLandscape.addServer(serverName);
                    umServerCreated = true;
                }
            }
            // Get the server
            if (server == null)
                server = databaseManagement.getServer(umServer); // throws
        } catch (UM_Exception e) {
            // undo server
            if (umServerCreated) {
                // Rollback only removes entries this action itself added. The server is removed
                // before the landscape because it was added to that landscape.
                try {
                    umServer.delete();
                } catch (UM_Exception e2) {
                    // A failed delete is logged and swallowed so that the original UM_Exception is
                    // the one rethrown.
                    DM_Logging.logException(e2);
                    // eat exception
                }
            }
            umServer = null;
            umServerCreated = false;

            // undo landscape
            if (umLandscapeCreated) {
                try {
                    umLandscape.delete();
                } catch (UM_Exception e2) {
                    DM_Logging.logException(e2);
                    // eat exception
                }
            }
            umLandscape = null;
            umLandscapeCreated = false;
            throw new DM_Exception(e);
        }
    }

    /** Creates the database.
     */
    private void createDatabase() throws DM_Exception
    {
        nextProgressMessage("Creating database ...");

        // Get a never used server connection
        if (server != null) {
            // The server obtained in init is released and replaced by one fetched with the install
            // path. The database is then created through that server.
            databaseManagement.releaseServer(server);
            server = null;
        }

        try {
            server = databaseManagement.getServer(umServer, properties.getInstPath());

            // Create the database
            database = server.createDatabase(properties.getDatabaseName(), properties.getDBMUserName(), properties.getDBMPassword(),
                                             properties.getServerLoginName(), properties.getServerPassword(), properties.getInstPath(),
                                             properties.isAutostartServive(), properties.isServiceAccount()); // throws
            // raise the database created event to all listeners
            DM_DatabaseManagement.getInstance().getEventManager().raiseEvent(this, IDM_Event.DM_EVENT_ACTION_DATABASE_CREATED, database);
        } catch (UM_Exception e) {
            throw new DM_Exception(e);
        }
    }

    /** Prepares parameters and volumes.
     */
    private void prepare() throws DM_Exception
    {
        // Prepare parameters
        prepareParameters();
        // Prepare volumes
        prepareVolumes();
    }

    /** Prepares the parameters.
     */
    private void prepareParameters() throws DM_Exception
    {
        nextProgressMessage("Setting parameters ...");

        // An existing parameter file is removed first, so the session starts from the instance
        // type defaults rather than from old values.
        if (database.getParameters().isFileExists())
            database.getParameters().removeFile(); // throws

        // Init parameter session with default values from parameter 'InstanceType'
        IDM_ParameterSession dmParameterSession = database.getParameters().getParameterSession();
        dmParameterSession.connect();
        boolean abortSession = true;
        try {
        // The defaults must be initialized before the loop, so the explicit parameters below are
        // applied on top of them.
        dmParameterSession.init(properties.getInstanceType());

        // Add parameter values
        ArrayList<DM_CreateDatabaseProperties.Parameter> parameters = properties.getParameters();
        if (parameters.size() > 0) {
            Iterator<DM_CreateDatabaseProperties.Parameter> i = parameters.iterator();
            while(i.hasNext()) {
                DM_CreateDatabaseProperties.Parameter parameter = i.next();
                // add parameter value using defaults
                dmParameterSession.put(parameter.getName(), parameter.getValue(), "", 0);
            }
        }

        // Check parameter session
        dmParameterSession.check(); // throws
        abortSession = false;
        } finally {
        // Release parameter session, aborting it when a step failed
        dmParameterSession.release(abortSession);
        }

        // Set run dir
        IDM_Parameter dmParameter = database.getParameters().getParameter(properties.getParameter(IDM_CreateDatabaseProperties.DM_WELL_KNOWN_PARAMETER.RUN_DIRECTORY_PATH).getName());
        // The value is read back from the server, so the run directory recorded on the database is
        // the effective one, not the requested one. The cast requires the database to be a
        // DM_Database.
        dmParameter.refresh(true, false); // throws
        ((DM_Database)database).setRunDirectoryPath(dmParameter.getValue());
    }

    /** Checks/prepares folders used in volumes.
     */
    private void prepareVolumesFolders()
    {
        if (!HostNameUtil.isLocalHost(database.getServerName())) {
            // for other then local hosts we can't use the File class
            return;
        }

        // create needed folders
        ArrayList<DM_CreateDatabaseProperties.Volume> volumes = properties.getVolumes();
        if (volumes.size() > 0) {
            Iterator<DM_CreateDatabaseProperties.Volume> i = volumes.iterator();
            while(i.hasNext()) {
                DM_CreateDatabaseProperties.Volume volume = i.next();
                // make volume folder
                makeDeviceFolder(volume.getDevice());
            }
        }
    }

    /** Prepare the volumes.
     */
    private void prepareVolumes() throws DM_Exception
    {
        nextProgressMessage("Setting volumes ...");

        // check/create folders used in volumes
        prepareVolumesFolders();

        // Add volumes
        ArrayList<DM_CreateDatabaseProperties.Volume> volumes = properties.getVolumes();
        // With an empty volume list, no volume is added.
        if (volumes.size() > 0) {
            Iterator<DM_CreateDatabaseProperties.Volume> i = volumes.iterator();
            while(i.hasNext()) {
                DM_CreateDatabaseProperties.Volume volume = i.next();
                // create volume object
                IDM_Volume dmVolume = database.getVolumes(volume.getType()).getNewVolume();
                dmVolume.setDevice(volume.getDevice());
                dmVolume.setDeviceType(volume.getDeviceType());
                dmVolume.setSize(volume.getSize());
                dmVolume.save(); // throws
            }
        }
    }

    /** Starts and sets up the database.
     */
    private void install() throws DM_Exception
    {
        nextProgressMessage("Starting database ...");
        // enter admin mode
        database.getState().setAdmin(); // throws
        // set auto extend on
        if (properties.isAutoExtend()) {
            nextProgressMessage("Enabling automatic volume extension ...");
            database.getAutoExtend().setON(IDM_AutoExtend.DEFAULT_PERCENTAGE); // throws
        }
        // set automatic statistics update on
        if (properties.isAutoUpdateStatistics()) {
            nextProgressMessage("Enabling automatic statistics update ...");
            database.getAutoUpdateStatistics().setON(); // throws
        }
        // activate the database
        nextProgressMessage("Activating database ...");
        database.activate(properties.getDBAUserName(), properties.getDBAPassword()); // throws
        // raise the database activated event to all listeners
        DM_DatabaseManagement.getInstance().getEventManager().raiseEvent(this, IDM_Event.DM_EVENT_ACTION_DATABASE_ACTIVATED, database);

        // load system tables
        if (properties.isLoadSystemTables()){
            nextProgressMessage("Loading system tables ...");
            database.loadSystemTables(properties.getDBAUserName(), properties.getDBAPassword()); // throws
        }

        // Setup backup
        if (properties.getLogOverwriteMode() == IDM_LogAreaSettings.DM_LOGAREA_OVERWRITE_MODE.OVERWRITE) {
            nextProgressMessage("Activating overwrite mode for the log area ...");
            database.getLogArea().getLogAreaSettings().setOverwriteMode(properties.getLogOverwriteMode()); // throws
        } else if (properties.isAutoLogBackup()) {
            // do full data backup
            nextProgressMessage("Make initial complete data backup ...");
            IDM_BackupMedium dmBackupMedium = (IDM_BackupMedium)database.getBackup().getMedia().getDMObject(properties.getDataBackupName());
            // A backup medium with the configured name is reused if one exists; otherwise a new
            // one is created.
            if (dmBackupMedium == null)
                dmBackupMedium = database.getBackup().getMedia().getNewBackupMedium(1); // throws
            dmBackupMedium.setName(properties.getDataBackupName());
            dmBackupMedium.setDevice(0, properties.getDataBackupDevice());
            dmBackupMedium.save(); // throws
            // check or create folder for device
            makeDeviceFolder(dmBackupMedium.getDevice(0));
            dmBackupMedium.backup(); // throws

            // switch on 'autolog'
            nextProgressMessage("Set automatic log backup on ...");
            IDM_BackupMedium dmLogBackupMedium = (IDM_BackupMedium)database.getBackup().getMedia().getDMObject(properties.getLogBackupName());
            if (dmLogBackupMedium == null)
                dmLogBackupMedium = database.getBackup().getMedia().getNewBackupMedium(4); // throws
            dmLogBackupMedium.setName(properties.getLogBackupName());
            dmLogBackupMedium.setDevice(0, properties.getLogBackupDevice());
            dmLogBackupMedium.save(); // throws
            // check or create folder for device
            makeDeviceFolder(dmLogBackupMedium.getDevice(0));
            database.getLogArea().getLogAreaAutolog().setOn(dmLogBackupMedium.getName()); // throws
        }

        // Add tutorial user
        if (properties.isLoadTutorial()) {
            nextProgressMessage("Loading tutorial data ...");
            database.loadTutorials(); // throws

            try {
                // The tutorial connection key is added only after the tutorial data is loaded.
                UM_ConnectionKey umConnectionKey = database.getSession().getUMDatabase().addConnectionKey(TUTORIAL_USER_NAME); // throws
                umConnectionKey.setConnectionParameter(TUTORIAL_USER_NAME, TUTORIAL_PASSWORD); // throws
            } catch (UM_Exception e) {
                // The user management error is rethrown as a DM_Exception that keeps its error
                // code, message and DBM error.
                throw new DM_Exception(e.errorCode(), e.getMessage(), e.getErrorDBM());
            }
        }

        // Final refresh, so the action leaves the database state as the server reports it.
        database.getState().refresh(false); // throws
    }

    // HELPERS

    /** Creates the parent folder of a local device unless it is the run directory.
     */
    private void makeDeviceFolder(String device)
    {
        // java.io.File only reaches the local file system, so remote devices are left untouched.
        if (!HostNameUtil.isLocalHost(database.getServerName())) {
            // for other then local hosts we can't use the File class
            return;
        }
        File file = new File(device);
        String path = file.getParent();
        // The parent is null when the device has no directory part, and then nothing is created.
        // For example, "/data/db/DISK01" gives "/data/db", while "DISK01" gives null.
        if (path != null) {
            File directory = new File(path);
            boolean create = false;
            DM_CreateDatabaseProperties.Parameter parameterRunDirectoryPath = properties.getParameter(IDM_CreateDatabaseProperties.DM_WELL_KNOWN_PARAMETER.RUN_DIRECTORY_PATH);
            if (parameterRunDirectoryPath != null) {
                File runDirectory = new File(parameterRunDirectoryPath.getValue());
                // The run directory itself is never created here. Only other parent folders are.
                if (!directory.equals(runDirectory))
                    create = true;
            } else {
                create = true;
            }
            if (create) {
                // Creates any missing ancestors as well.
                directory.mkdirs();
            }
        }
    }

    private void nextProgressMessage(String message)
	{
		// The previous step is marked READY with " OK" appended before the next one is added as
		// CURRENT. For example, "Creating database ..." becomes "Creating database ... OK".
		if (lastProgressMessage != null) {
			String messageText = ((DM_ActionProgressMessage)lastProgressMessage).getText() + " OK";
            setProgressMessage(lastProgressMessage, IDM_ActionProgressMessage.DM_ACTION_PROGRESS_MESSAGE_STATE.READY, messageText);
		}
		lastProgressMessage = addProgressMessage(IDM_ActionProgressMessage.DM_ACTION_PROGRESS_MESSAGE_STATE.CURRENT, message);
	}

    private void readyProgressMessage()
	{
		// Called only after the last step succeeds, so it closes the final message without opening
		// a new one.
		if (lastProgressMessage != null) {
			String message = ((DM_ActionProgressMessage)lastProgressMessage).getText() + " OK";
            setProgressMessage(lastProgressMessage, IDM_ActionProgressMessage.DM_ACTION_PROGRESS_MESSAGE_STATE.READY, message);
		}
	}
}
