/*
 * Models one database reached through a management session and acts as the hub from which all of
 * its helper objects are obtained. The constructor stores the session and then runs initialize,
 * which creates the event manager and monitor, sends server commands to read the connected user,
 * two paths and the run directory, and finally refreshes the state. Most helpers, such as areas,
 * volumes, backup, recovery and the session wrappers, are built only when their getter is first
 * called. Each helper receives this database and is cached until dispose releases it. connectDB
 * and releaseDB keep a reference count, so only the first connect and the matching last release
 * send commands to the server.
 */
package com.sap.sdb.tools.databasemanagement.internal;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_Activities;
import com.sap.sdb.tools.databasemanagement.IDM_Analyzer;
import com.sap.sdb.tools.databasemanagement.IDM_AutoExtend;
import com.sap.sdb.tools.databasemanagement.IDM_AutoUpdateStatistics;
import com.sap.sdb.tools.databasemanagement.IDM_Backup;
import com.sap.sdb.tools.databasemanagement.IDM_Caches;
import com.sap.sdb.tools.databasemanagement.IDM_CheckDatabase;
import com.sap.sdb.tools.databasemanagement.IDM_Command;
import com.sap.sdb.tools.databasemanagement.IDM_CommandMonitor;
import com.sap.sdb.tools.databasemanagement.IDM_DataArea;
import com.sap.sdb.tools.databasemanagement.IDM_DataVolumes;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_DatabaseMessages;
import com.sap.sdb.tools.databasemanagement.IDM_DatabaseSession;
import com.sap.sdb.tools.databasemanagement.IDM_DatabaseTrace;
import com.sap.sdb.tools.databasemanagement.IDM_DiagnosisFiles;
import com.sap.sdb.tools.databasemanagement.IDM_Event;
import com.sap.sdb.tools.databasemanagement.IDM_EventManager;
import com.sap.sdb.tools.databasemanagement.IDM_LogArea;
import com.sap.sdb.tools.databasemanagement.IDM_LogVolumes;
import com.sap.sdb.tools.databasemanagement.IDM_Monitor;
import com.sap.sdb.tools.databasemanagement.IDM_Parameters;
import com.sap.sdb.tools.databasemanagement.IDM_Recovery;
import com.sap.sdb.tools.databasemanagement.IDM_RefreshableGroups;
import com.sap.sdb.tools.databasemanagement.IDM_ResourceMonitor;
import com.sap.sdb.tools.databasemanagement.IDM_RestartInfo;
import com.sap.sdb.tools.databasemanagement.IDM_ServerInfos;
import com.sap.sdb.tools.databasemanagement.IDM_Session;
import com.sap.sdb.tools.databasemanagement.IDM_Snapshot;
import com.sap.sdb.tools.databasemanagement.IDM_Snapshots;
import com.sap.sdb.tools.databasemanagement.IDM_State;
import com.sap.sdb.tools.databasemanagement.IDM_SystemTables;
import com.sap.sdb.tools.databasemanagement.IDM_TaskManager;
import com.sap.sdb.tools.databasemanagement.IDM_User;
import com.sap.sdb.tools.databasemanagement.IDM_UserSessions;
import com.sap.sdb.tools.databasemanagement.IDM_UtilitySession;
import com.sap.sdb.tools.databasemanagement.IDM_Version;
import com.sap.sdb.tools.databasemanagement.IDM_Volumes;
import com.sap.sdb.tools.databasemanagement.internal.commands.DM_DBMGetPathCommand;
import com.sap.sdb.tools.databasemanagement.internal.commands.DM_DatabaseActivateCommand;
import com.sap.sdb.tools.databasemanagement.internal.commands.DM_DatabaseConnectCommand;
import com.sap.sdb.tools.databasemanagement.internal.commands.DM_DatabaseDropCommand;
import com.sap.sdb.tools.databasemanagement.internal.commands.DM_DatabaseReleaseCommand;
import com.sap.sdb.tools.databasemanagement.internal.commands.DM_LoadSystemTablesCommand;
import com.sap.sdb.tools.databasemanagement.internal.commands.DM_LoadTutorialCommand;
import com.sap.sdb.tools.databasemanagement.internal.commands.DM_ParamGetValueCommand;
import com.sap.sdb.tools.databasemanagement.internal.commands.DM_UserGetCommand;
import com.sap.sdb.tools.databasemanagement.internal.events.DM_EventManager;
import com.sap.sdb.tools.databasemanagement.internal.logging.DM_Logging;
import com.sap.sdb.tools.databasemanagement.internal.monitor.DM_Monitor;
import com.sap.sdb.tools.databasemanagement.internal.util.HostNameUtil;
import com.sap.sdb.tools.usermanagement.UM_ConnectionKey;
import com.sap.sdb.tools.usermanagement.UM_Exception;

public class DM_Database
    extends DM_Object
    implements IDM_Database
{
    /**
     * Built once by getLabel and then reused; it stays null until that first call.
     */
    private String label = null;
    /**
     * Server name, database name, user name, version and sub-sessions are all read through this
     * session. dispose disconnects it and sets it to null.
     */
    private IDM_Session session = null;
    private IDM_EventManager eventManager = null;
    private IDM_User connectedUser = null;
    /**
     * These three values are read from the server by initialize and stay empty strings until then.
     * setRunDirectoryPath can later replace the run directory.
     */
    private String independetProgramPath = "";
    private String independetDataPath = "";
    private String rundirectory = "";
    /**
     * Unlike the other helpers, the monitor is created eagerly in initialize, which lets drop call
     * stop on it without first building it.
     */
    private IDM_Monitor monitor = null;
    /**
     * This field and the helper fields after it stay null until their getter first builds them.
     * dispose releases only the ones that were actually built.
     */
    private IDM_State state = null;
    private IDM_RestartInfo restartInfo = null;
    private IDM_DataArea dataArea = null;
    private IDM_LogArea logArea = null;
    private IDM_UserSessions userSessions = null;
    private IDM_AutoExtend autoExtend = null;
    private IDM_AutoUpdateStatistics autoUpdateStatistics = null;
    private IDM_CommandMonitor commandMonitor = null;
    private IDM_ResourceMonitor resourceMonitor = null;
    private IDM_DatabaseTrace databaseTrace = null;
    private IDM_DataVolumes dataVolumes = null;
    private IDM_LogVolumes logVolumes = null;
    private IDM_Activities activities = null;
    private IDM_Caches caches = null;
    private IDM_Parameters parameters = null;
    private IDM_SystemTables systemTables = null;
    private IDM_DiagnosisFiles diagnosisFiles = null;
    private IDM_ServerInfos serverInfos = null;
    private IDM_Backup backup = null;
    private IDM_Recovery recovery = null;
    private IDM_Analyzer analyzer = null;
    private IDM_CheckDatabase checkDatabase = null;
    private IDM_Snapshots snapshots = null;
    private IDM_Snapshot snapshot = null;
    private IDM_TaskManager taskManager = null;
    private IDM_RefreshableGroups refreshableGroups = null;
    private IDM_DatabaseSession databaseSession = null;
    private IDM_UtilitySession utilitySession = null;
    private IDM_DatabaseMessages databaseMessages = null;
    /**
     * Counts connectDB calls that releaseDB has not yet matched. A value of 0 means no connect
     * command is currently in effect.
     */
    private long connectedDB = 0;
    /**
     * Set only at the end of dispose. isDisposed and equals read it.
     */
    private boolean disposed = false;

    /**
     * Constructor
     * @param dmSession
     * @throws DM_Exception
     */
    public DM_Database(IDM_Session dmSession)
        throws DM_Exception
    {
        // The session must be assigned before initialize runs, because getName and every command
        // issued there read the server and database names through it.
        this.session = dmSession;
        this.initialize();
    }

    public IDM_Session getSession()
    {
        return this.session;
    }

    public IDM_EventManager getEventManager()
    {
        return this.eventManager;
    }

    /**
     * These getters delegate to the session. After dispose the session field is null, so they need
     * an undisposed database.
     */
    public String getServerName()
    {
        return this.session.getServerName();
    }

    public String getDatabaseName()
    {
        return this.session.getDatabaseName();
    }

    public String getUserName()
    {
        return this.session.getUserName();
    }

    /**
     * returns database name
     *
     * @return
     */
    @Override
    public String getName()
    {
        // Joins the server and database names with a colon; for example server dbhost and database
        // MYDB give dbhost:MYDB. initialize uses this as the event manager name, and equals
        // compares it.
        return getServerName() + ":" + getDatabaseName();
    }

    /**
     * returns database label
     *
     * @return
     */
    @Override
    public String getLabel()
    {
        // Computed on the first call only. When HostNameUtil reports the server as the local host,
        // the label becomes <Local>:MYDB instead of dbhost:MYDB.
        if (label == null)
        {
            if (HostNameUtil.isLocalHost(getServerName()))
            {
                this.label = "<Local>:" + getDatabaseName();
            }
            else
            {
                this.label = getServerName() + ":" + getDatabaseName();
            }
        }
        return this.label;
    }

    public IDM_Version getVersion()
    {
        return this.session.getVersion();
    }

    /**
     * These accessors cast the session's version to DM_Version to reach the OS and instance
     * details. Any other IDM_Version implementation would make the cast throw ClassCastException.
     */
    public DM_OS_TYPE getOSType()
    {
        return ((DM_Version) getVersion()).getOSType();
    }

    public String getOSName()
    {
        return ((DM_Version) getVersion()).getOSName();
    }

    public boolean isOSTypeWindows()
    {
        // Both the 32-bit and the 64-bit Windows types count as Windows; every other OS type gives
        // false.
        if (getOSType() == DM_OS_TYPE.WIN32 || getOSType() == DM_OS_TYPE.WIN64)
        {
            return true;
        }
        return false;
    }

    public DM_INSTANCE_TYPE getInstanceType()
    {
        return ((DM_Version) getVersion()).getInstanceType();
    }

    public boolean isInstanceTypeLVC()
    {
        // This check and isInstanceTypeOLTP each test a single instance type. An instance of any
        // other type makes both return false.
        if (getInstanceType() == DM_INSTANCE_TYPE.LVC)
        {
            return true;
        }
        return false;
    }

    public boolean isInstanceTypeOLTP()
    {
        if (getInstanceType() == DM_INSTANCE_TYPE.OLTP)
        {
            return true;
        }
        return false;
    }

    public String getInstallationPath()
    {
        return ((DM_Version) getVersion()).getInstallationPath();
    }

    public IDM_User getConnectedUser()
    {
        return this.connectedUser;
    }

    public String getIndependetProgramPath()
    {
        return this.independetProgramPath;
    }

    public String getIndependetDataPath()
    {
        return this.independetDataPath;
    }

    public String getRundirectory()
    {
        return this.rundirectory;
    }

    public IDM_Monitor getMonitor()
    {
        return this.monitor;
    }

    public IDM_State getState()
    {
        // Each helper getter follows the same pattern: if the field is null, it builds a helper
        // bound to this database, then returns the cached object on every later call.
        if (this.state == null)
        {
            this.state = new DM_State(this);
        }
        return this.state;
    }

    public IDM_RestartInfo getRestartInfo()
    {
        if (this.restartInfo == null)
        {
            this.restartInfo = new DM_RestartInfo(this);
        }
        return this.restartInfo;
    }

    public IDM_DataArea getDataArea()
    {
        if (this.dataArea == null)
        {
            this.dataArea = new DM_DataArea(this);
        }
        return this.dataArea;
    }

    public IDM_LogArea getLogArea()
    {
        if (this.logArea == null)
        {
            this.logArea = new DM_LogArea(this);
        }
        return this.logArea;
    }

    public IDM_UserSessions getUserSessions()
    {
        if (this.userSessions == null)
        {
            this.userSessions = new DM_UserSessions(this);
        }
        return this.userSessions;
    }

    public IDM_AutoExtend getAutoExtend()
    {
        if (this.autoExtend == null)
        {
            this.autoExtend = new DM_AutoExtend(this);
        }
        return this.autoExtend;
    }

    public IDM_AutoUpdateStatistics getAutoUpdateStatistics()
    {
        if (this.autoUpdateStatistics == null)
        {
            this.autoUpdateStatistics = new DM_AutoUpdateStatistics(this);
        }
        return this.autoUpdateStatistics;
    }

    public IDM_CommandMonitor getCommandMonitor()
    {
        if (this.commandMonitor == null)
        {
            this.commandMonitor = new DM_CommandMonitor(this);
        }
        return this.commandMonitor;
    }

    public IDM_ResourceMonitor getResourceMonitor()
    {
        if (this.resourceMonitor == null)
        {
            this.resourceMonitor = new DM_ResourceMonitor(this);
        }
        return this.resourceMonitor;
    }

    public IDM_DatabaseTrace getDatabaseTrace()
    {
        if (this.databaseTrace == null)
        {
            this.databaseTrace = new DM_DatabaseTrace(this);
        }
        return this.databaseTrace;
    }

    public IDM_DataVolumes getDataVolumes()
    {
        if (this.dataVolumes == null)
        {
            this.dataVolumes = new DM_DataVolumes(this);
        }
        return this.dataVolumes;
    }

    public IDM_LogVolumes getLogVolumes()
    {
        if (this.logVolumes == null)
        {
            this.logVolumes = new DM_LogVolumes(this);
        }
        return this.logVolumes;
    }

    public IDM_Activities getActivities()
    {
        if (this.activities == null)
        {
            this.activities = new DM_Activities(this);
        }
        return this.activities;
    }

    public IDM_Caches getCaches()
    {
        if (this.caches == null)
        {
            this.caches = new DM_Caches(this);
        }
        return this.caches;
    }

    public IDM_Parameters getParameters()
    {
        if (this.parameters == null)
        {
            this.parameters = new DM_Parameters(this);
        }
        return this.parameters;
    }

    /**
     * DATA and LOG are routed to the lazily built volume helpers, and any other constant returns
     * null. A null type makes the enum switch throw NullPointerException.
     */
    public IDM_Volumes getVolumes(IDM_Volumes.DM_VOLUME_TYPE type)
    {
        switch (type)
        {
            case DATA:
                return this.getDataVolumes();
            case LOG:
                return this.getLogVolumes();
            default:
                return null;
        }
    }

    public IDM_SystemTables getSystemTables()
    {
        if (this.systemTables == null)
        {
            this.systemTables = new DM_SystemTables(this);
        }
        return this.systemTables;
    }

    public IDM_DiagnosisFiles getDiagnosisFiles()
    {
        if (this.diagnosisFiles == null)
        {
            this.diagnosisFiles = new DM_DiagnosisFiles(this, null);
        }
        return this.diagnosisFiles;
    }

    public IDM_ServerInfos getServerInfos()
    {
        if (this.serverInfos == null)
        {
            this.serverInfos = new DM_ServerInfos(this);
        }
        return this.serverInfos;
    }

    public IDM_Backup getBackup()
    {
        if (this.backup == null)
        {
            this.backup = new DM_Backup(this);
        }
        return this.backup;
    }

    public IDM_Recovery getRecovery()
    {
        if (this.recovery == null)
        {
            this.recovery = new DM_Recovery(this);
        }
        return this.recovery;
    }

    public IDM_Analyzer getAnalyzer()
    {
        if (this.analyzer == null)
        {
            this.analyzer = new DM_Analyzer(this);
        }
        return this.analyzer;
    }

    public IDM_CheckDatabase getCheckDatabase()
    {
        if (this.checkDatabase == null)
        {
            this.checkDatabase = new DM_CheckDatabase(this);
        }
        return this.checkDatabase;
    }

    public IDM_Snapshots getSnapshots()
    {
        if (this.snapshots == null)
        {
            this.snapshots = new DM_Snapshots(this);
        }
        return this.snapshots;
    }

    public IDM_TaskManager getTaskManager()
    {
        if (taskManager == null)
        {
            taskManager = new DM_TaskManager(this);
        }
        return taskManager;
    }

    public IDM_RefreshableGroups getRefreshableGroups()
    {
        if (refreshableGroups == null)
        {
            refreshableGroups = new DM_RefreshableGroups(this);
        }
        return refreshableGroups;
    }

    /**
     * creates a new command object for this database
     */
    public IDM_Command getNewCommand()
    {
        // Builds a fresh DM_Command on every call. Commands are not cached here, and dispose does
        // not release them.
        return new DM_Command(this);
    }

    /**
     * creates a new command object with the given command for this database
     */
    public IDM_Command getNewCommand(String command)
    {
        // Like the no-argument overload, but the new command is given its command text up front.
        return new DM_Command(this, command);
    }

    public IDM_Session getSubSession() throws DM_Exception
    {
        // Delegates to the session, so any DM_Exception it raises reaches the caller.
        return session.getSubSession();
    }

    public void dispose()
    {
        // Makes dispose idempotent: a second call returns at once without touching anything.
        if (isDisposed())
        {
            return;
        }

        if (session != null)
        {
            // The session is disconnected before it is disposed. It is released before any helper.
            session.disconnect();
            session.dispose();
            session = null;
        }

        // Each following block acts only on a helper that was actually built: it disposes it and
        // then clears the field so the reference is dropped.
        if (eventManager != null)
        {
            eventManager.dispose();
            eventManager = null;
        }

        if (connectedUser != null)
        {
            connectedUser.dispose();
            connectedUser = null;
        }

        if (monitor != null)
        {
            monitor.dispose();
            monitor = null;
        }

        if (state != null)
        {
            state.dispose();
            state = null;
        }

        if (restartInfo != null)
        {
            restartInfo.dispose();
            restartInfo = null;
        }

        if (dataArea != null)
        {
            dataArea.dispose();
            dataArea = null;
        }

        if (logArea != null)
        {
            logArea.dispose();
            logArea = null;
        }

        if (userSessions != null)
        {
            userSessions.dispose();
            userSessions = null;
        }

        if (autoExtend != null)
        {
            autoExtend.dispose();
            autoExtend = null;
        }

        if (autoUpdateStatistics != null)
        {
            autoUpdateStatistics.dispose();
            autoUpdateStatistics = null;
        }

        if (commandMonitor != null)
        {
            commandMonitor.dispose();
            commandMonitor = null;
        }

        if (resourceMonitor != null)
        {
            resourceMonitor.dispose();
            resourceMonitor = null;
        }

        if (databaseTrace != null)
        {
            databaseTrace.dispose();
            databaseTrace = null;
        }

        if (dataVolumes != null)
        {
            dataVolumes.dispose();
            dataVolumes = null;
        }

        if (logVolumes != null)
        {
            logVolumes.dispose();
            logVolumes = null;
        }

        if (activities != null)
        {
            activities.dispose();
            activities = null;
        }

        if (caches != null)
        {
            caches.dispose();
            caches = null;
        }

        if (parameters != null)
        {
            parameters.dispose();
            parameters = null;
        }

        if (systemTables != null)
        {
            systemTables.dispose();
            systemTables = null;
        }

        if (diagnosisFiles != null)
        {
            diagnosisFiles.dispose();
            diagnosisFiles = null;
        }

        if (serverInfos != null)
        {
            serverInfos.dispose();
            serverInfos = null;
        }

        if (backup != null)
        {
            backup.dispose();
            backup = null;
        }

        if (recovery != null)
        {
            recovery.dispose();
            recovery = null;
        }

        if (analyzer != null)
        {
            analyzer.dispose();
            analyzer = null;
        }

        if (checkDatabase != null)
        {
            checkDatabase.dispose();
            checkDatabase = null;
        }

        if (snapshots != null)
        {
            snapshots.dispose();
            snapshots = null;
        }

        if (taskManager != null)
        {
            taskManager.dispose();
            taskManager = null;
        }

        if (refreshableGroups != null)
        {
            refreshableGroups.dispose();
            refreshableGroups = null;
        }

        if (databaseSession != null)
        {
            databaseSession.dispose();
            databaseSession = null;
        }

        if (utilitySession != null)
        {
            utilitySession.dispose();
            utilitySession = null;
        }

        if (databaseMessages != null)
        {
            databaseMessages.dispose();
            databaseMessages = null;
        }

        // The flag is set only after all fields have been released, so isDisposed reports true
        // only once the teardown has run.
        disposed = true;
    }

    public boolean isDisposed()
    {
        return disposed;
    }

    public IDM_DatabaseSession getDatabaseSession()
    {
        if (databaseSession == null)
        {
            databaseSession = new DM_DatabaseSession(this);
        }
        return databaseSession;
    }

    public IDM_UtilitySession getUtilitySession()
    {
        if (utilitySession == null)
        {
            utilitySession = new DM_UtilitySession(this);
        }
        return utilitySession;
    }

    public IDM_DatabaseMessages getDatabaseMessages()
    {
        if (databaseMessages == null)
        {
            databaseMessages = new DM_DatabaseMessages(this);
        }
        return databaseMessages;
    }

    /**
     * Only the first connect sends a command. For example, the count goes from 0 to 1 with a
     * connect command, then from 1 to 2 without one. If the command throws, the increment is
     * skipped and the count stays 0.
     */
    public void connectDB() throws DM_Exception
    {
        if (connectedDB == 0)
        {
            DM_DatabaseConnectCommand command = new DM_DatabaseConnectCommand(this);
            command.execute();
        }
        connectedDB++;
        DM_Logging.logAction("Database.connectDB() " + connectedDB);
    }

    public void releaseDB() throws DM_Exception
    {
        // The current count is logged before it changes. The count then steps down toward a real
        // release.
        DM_Logging.logAction("Database.releaseDB() " + connectedDB);
        // With a count of 2 the count simply drops to 1 and no command is sent. With a count of 0
        // the method does nothing, so the count never goes negative.
        if (connectedDB > 1)
        {
            connectedDB--;
        }
        else if (connectedDB == 1)
        {
            // The last release sends the release command. The finally block resets the count to 0
            // even if that command throws, so the next connectDB sends a new connect.
            try
            {
                DM_DatabaseReleaseCommand command = new DM_DatabaseReleaseCommand(this);
                command.execute();
            }
            finally
            {
                connectedDB = 0;
            }
        }
    }

    public void activate(String dbaUserName, String dbaPassword)
        throws DM_Exception
    {
        DM_Logging.logAction("Database.activete()");
        // Activation runs first. If it throws, no credentials are stored and the state is not
        // refreshed.
        DM_DatabaseActivateCommand activate = new DM_DatabaseActivateCommand(this, dbaUserName, dbaPassword);
        activate.execute();
        try
        {
            // the login of the system administrator, as the Authorization property page reads and writes it
            UM_ConnectionKey umConnectionKey = getSession().getUMDatabase().addConnectionKey(UM_ConnectionKey.NAME_SYSDBA);
            // The administrator credentials are stored under the SYSDBA connection key only after
            // activation has succeeded.
            umConnectionKey.setConnectionParameter(dbaUserName, dbaPassword);
        }
        catch (UM_Exception e)
        {
            // A user-management failure is rethrown as DM_Exception with the same error code,
            // message and DBM error, so callers handle a single exception type.
            throw new DM_Exception(e.errorCode(), e.getMessage(), e.getErrorDBM());
        }
        // Refreshes the state value so callers see the database's state after activation.
        getState().refreshOnlyStateValue(true);
    }

    public void loadSystemTables() throws DM_Exception
    {
        DM_Logging.logAction("Database.loadSystemTables()");
        DM_LoadSystemTablesCommand command = new DM_LoadSystemTablesCommand(this);
        command.execute();
    }

    public void loadSystemTables(String userName, String password)
        throws DM_Exception
    {
        DM_Logging.logAction("Database.loadSystemTables()");
        // Same as the no-argument overload, but the command runs with the given user credentials
        // and null as its fourth argument.
        DM_LoadSystemTablesCommand command = new DM_LoadSystemTablesCommand(this, userName, password, null);
        command.execute();
    }

    /**
    * Loads the tutorial tables.
    * @exception DM_Exception
    */
    public void loadTutorials() throws DM_Exception
    {
        DM_Logging.logAction("Database.loadTutorials()");
        DM_LoadTutorialCommand command = new DM_LoadTutorialCommand(this);
        command.execute();
    }

    public void drop(boolean forceDBMServerStop, boolean withFiles)
        throws DM_Exception
    {
        DM_Logging.logAction("Database.drop()");
        // The monitor is stopped before the drop command is sent.
        this.monitor.stop();

        DM_DatabaseDropCommand command = new DM_DatabaseDropCommand(this, forceDBMServerStop, withFiles);
        command.execute();

        // send global event, database is removed from list
        DM_DatabaseManagement.getInstance().getEventManager().raiseEvent(this, IDM_Event.DM_EVENT_DATABASE_DROPPED, this);
    }

    @Override
    public boolean equals(Object o)
    {
        // Two databases are equal only when neither is disposed, their names match ignoring case,
        // and the other has a session equal to this one's. For example, HOST:DB and host:db with
        // equal sessions compare equal.
        if (o instanceof IDM_Database)
        {
            IDM_Database database = (IDM_Database) o;
            if (!isDisposed() && !database.isDisposed() && database.getName().equalsIgnoreCase(getName()) && database
                .getSession() != null)
            {
                return (database.getSession().equals(getSession()));
            }
            else
            {
                return false;
            }
        }
        // Objects that are not IDM_Database instances fall back to the inherited comparison.
        return super.equals(o);
    }

    private void initialize() throws DM_Exception
    {
        // The event manager and monitor are created before any command runs, so both exist even if
        // a later command fails.
        this.eventManager = new DM_EventManager(this.getName());
        this.monitor = new DM_Monitor(this);

        // Every command below goes to the server. A DM_Exception from any of them escapes the
        // constructor, so no DM_Database is returned.
        DM_UserGetCommand userGetCmd = new DM_UserGetCommand(this, this.session.getUserName());
        userGetCmd.execute();
        this.connectedUser = userGetCmd.getUser();

        DM_DBMGetPathCommand dbmGetPathCmd = new DM_DBMGetPathCommand(this, "INDEPDATAPATH");
        dbmGetPathCmd.execute();
        this.independetDataPath = dbmGetPathCmd.getPath();

        dbmGetPathCmd = new DM_DBMGetPathCommand(this, "INDEPPROGPATH");
        dbmGetPathCmd.execute();
        this.independetProgramPath = dbmGetPathCmd.getPath();

        DM_ParamGetValueCommand paramGetValueCmd = null;
        // The run directory parameter name depends on the server version: versions below
        // DM_VERSION_770306 use RUNDIRECTORY, and newer ones use RunDirectoryPath.
        if (this.getVersion().getNumber() < IDM_Version.DM_VERSION_770306)
        {
            paramGetValueCmd = new DM_ParamGetValueCommand(this, "RUNDIRECTORY");
        }
        else
        {
            paramGetValueCmd = new DM_ParamGetValueCommand(this, "RunDirectoryPath");
        }
        paramGetValueCmd.execute();
        this.rundirectory = paramGetValueCmd.getValue();

        // refresh database state
        this.getState().refresh(true);
    }
    
    /**
     * Replaces only the locally cached run directory read by initialize. No command is sent to the
     * server.
     */
    public void setRunDirectoryPath(String runDirectoryPath)
    {
    	this.rundirectory = runDirectoryPath;
    }
}
