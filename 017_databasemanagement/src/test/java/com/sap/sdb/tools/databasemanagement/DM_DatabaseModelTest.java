/*
 * Exercises the database management model obtained from DM_Factory. It uses two databases: DMT,
 * made by the create database action, and DBR, made by sending dbmcli commands and then
 * registering it in the user management. Setup deletes the folder named by sdb.standin.root and
 * creates and connects the user management database with a silent log. It then makes both
 * databases and keeps them in static fields that every test shares. JUnit 4 fixes no test order,
 * so assertions on shared state hold whatever ran before, and several tests set the state back in
 * finally blocks.
 */
package com.sap.sdb.tools.databasemanagement;

import static org.junit.Assert.*;

import com.sap.dbtech.powertoys.DBM;
import com.sap.sdb.tools.core.logging.SdbLogging;
import com.sap.sdb.tools.databasemanagement.internal.DM_ResourceMonitor;
import com.sap.sdb.tools.databasemanagement.internal.action.DM_StateOnlineAction;
import com.sap.sdb.tools.databasemanagement.internal.commands.DM_AnalyzerStartCommand;
import com.sap.sdb.tools.databasemanagement.internal.commands.DM_MediumPutCommand;
import com.sap.sdb.tools.databasemanagement.internal.sql.DM_Select;
import com.sap.sdb.tools.databasemanagement.internal.values.DM_SizeValue;
import com.sap.sdb.tools.usermanagement.UM_Configuration;
import com.sap.sdb.tools.usermanagement.UM_ConnectionKey;
import com.sap.sdb.tools.usermanagement.UM_DBManagement;
import com.sap.sdb.tools.usermanagement.UM_DatabaseMaxDB;
import com.sap.sdb.tools.usermanagement.UM_Server;
import com.sap.sdb.tools.usermanagement.UM_Usermanagement;
import com.sap.sdb.tools.usermanagement.UM_Value;
import com.sap.sdb.tools.usermanagement.UM_ValueFilter;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Comparator;
import java.util.Date;
import java.util.Properties;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.stream.Stream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The database management model through DM_Factory, on a database the create database action makes through the DBM stand-in
 * and on one made with the README's dbmcli commands (the administration editor's pages and the DBM wizards) (stand-in root: the system property sdb.standin.root, set by the build to a folder under target).
 */
public class DM_DatabaseModelTest {

    /**
     * Connected user management; servers and databases registered through it.
     */
    private static UM_Usermanagement um;
    /**
     * Model entry point; closed after the last test.
     */
    private static IDM_DatabaseManagement dm;
    /**
     * The finished create action for DMT, kept for its progress messages and state.
     */
    private static IDM_CreateDatabaseAction create;
    /**
     * DMT, made by the create database action.
     */
    private static IDM_Database db;
    /** a database made with the README's dbmcli commands (db_create, db_admin, db_activate) */
    private static UM_Server server;
    /**
     * DBR, made by readmeDatabase in setup.
     */
    private static IDM_Database readme;

    @BeforeClass
    public static void createDatabase() throws Exception {
        File root = new File(System.getProperty("sdb.standin.root"));
        // Removes databases left by an earlier run, which would otherwise clash with the database
        // names created here.
        delete(root.toPath());
        // A handler that drops every record, so the tests produce no log output.
        SdbLogging logging = SdbLogging.createInstance(new Handler() {
            public void publish(LogRecord record) {}
            public void flush() {}
            public void close() {}
        });
        um = new UM_Usermanagement(logging, "src/test/resources/um.properties");
        UM_Configuration cfg = um.getCurrentConfiguration();
        UM_DBManagement umdb = um.getUMDBManagement();
        umdb.createUMDB(cfg);
        // The user management database must exist before the user connects to it.
        um.connectUser();
        dm = DM_Factory.getDatabaseManagement(um, logging);
        // DMT gets a 50MB data volume, the size overviewOverSql checks.
        create = create("DMT", "50MB");
        db = create.getDatabase();
        // Landscape Admin with server localhost, under which DBR and the databases of later tests
        // are registered.
        server = um.getConnectedUser().addLandscape(new UM_Value("Admin")).addServer("localhost");
        readme = readmeDatabase("DBR");
    }

    /** a database made as the create database wizard fills the properties */
    private static IDM_CreateDatabaseAction create(String name, String dataSize) throws Exception {
        // Run directory <root>/run/<name>, for example .../run/DMT; the volumes and backup devices
        // lie below it.
        String dir = new File(new File(System.getProperty("sdb.standin.root")), "run").getAbsolutePath() + "/" + name;
        IDM_CreateDatabaseProperties p = DM_Factory.getCreateDatabaseProperties();
        p.setDatabaseName(name);
        p.setParameter("CacheMemorySize", "10240");
        p.setParameter("MaxUserTasks", "50");
        p.setParameter("RunDirectoryPath", dir);
        // A 50MB data volume with 20MB of log; overviewOverSql expects 50 * 1024 and 20 * 1024, so
        // those usage figures are in KB.
        p.setVolume("DATA", dataSize, dir + "/DISKD0001", "FILE");
        p.setVolume("LOG", "20MB", dir + "/DISKL001", "FILE");
        p.setAutoLogBackup(true);
        p.setDataBackupDevice(dir + "/backup/data");
        p.setLogBackupDevice(dir + "/backup/log");
        IDM_CreateDatabaseAction action = dm.getNewCreateDatabaseAction(um);
        action.setProperties(p);
        action.start();
        // The action runs on its own; it is polled every 50 ms for up to 60 seconds and stops at
        // READY, at an exception or at the deadline.
        long end = System.currentTimeMillis() + 60000;
        while (action.getState() < IDM_Action.DM_ACTION_STATE_READY && action.getException() == null && System.currentTimeMillis() < end)
            Thread.sleep(50);
        // An exception of the action fails setup or the test that called create; after a timeout
        // without an exception the action is returned anyway.
        if (action.getException() != null)
            throw action.getException();
        return action;
    }

    /** the README's recipe, then the database registered with a DBM login */
    private static IDM_Database readmeDatabase(String name) throws Exception {
        // Empty properties; the commands create the database with a DBM login, put it in ADMIN
        // state, then activate it with a DBA login.
        DBM dbm = new DBM(new Properties());
        dbm.cmd("db_create " + name + " DBM,DBM");
        dbm.cmd("db_admin");
        dbm.cmd("db_activate DBA,SECRET");
        dbm.release();
        // Registered under the Admin server with a connection key whose parameters are the DBM
        // login, so dm.getDatabase can log in.
        UM_DatabaseMaxDB database = server.addDatabase(name);
        UM_ConnectionKey key = database.addConnectionKey("DBM");
        key.setConnectionParameter("DBM", "DBM");
        return dm.getDatabase(database, key);
    }

    @AfterClass
    public static void close() throws Exception {
        // dm is still null when setup failed before DM_Factory returned.
        if (dm != null)
            dm.close();
    }

    private static void delete(Path p) throws Exception {
        if (Files.exists(p))
            try (Stream<Path> s = Files.walk(p)) {
                // Reverse order puts each file before its folder, so folders are empty when
                // deleted; the results of delete are ignored.
                s.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
            }
    }

    @Test(timeout = 30000)
    public void createDatabaseActionRunsEveryStep() throws Exception {
        assertEquals(IDM_Action.DM_ACTION_STATE_READY, create.getState());
        IDM_ActionProgressMessage[] messages = create.getProgressMessages();
        // The action is expected to have reported eight steps, each READY with text ending in "
        // OK".
        assertEquals(8, messages.length);
        for (IDM_ActionProgressMessage m : messages) {
            assertEquals(IDM_ActionProgressMessage.DM_ACTION_PROGRESS_MESSAGE_STATE.READY, m.getState());
            assertTrue(m.getText(), m.getText().endsWith(" OK"));
        }
        // Refreshed before reading, so the state is the database's current one and not a cached
        // value.
        db.getState().refresh(false);
        assertTrue(db.getState().isOnline());
        // Auto log backup was switched on in create, which gives the auto log medium LOGBACKUP.
        assertEquals("LOGBACKUP", db.getBackup().getMedia().getAutoLogMedium().getName());
    }

    @Test(timeout = 30000)
    public void systemAdministratorIsTheSysdbaLogin() throws Exception {
        // as the Authorization property page reads it
        UM_ConnectionKey key = db.getSession().getUMDatabase().getConnectionKeys(new UM_ValueFilter("SYSDBA")).getFirstConnectionKey();
        // The key found by the SYSDBA filter is expected to carry the user name DBADMIN.
        assertEquals("DBADMIN", key.getUserName());
    }

    @Test(timeout = 30000)
    public void stateOfflineAdminOnline() throws Exception {
        // Goes offline, then ADMIN, then ONLINE, and ends online so later tests on DMT find it in
        // that state.
        db.getState().setOffline();
        assertTrue(db.getState().isOffline());
        db.getState().setAdmin();
        assertTrue(db.getState().isAdmin());
        db.getState().setOnline();
        assertTrue(db.getState().isOnline());
        assertFalse(db.getState().isFull());
    }

    @Test(timeout = 30000)
    public void backupIsListedInTheHistory() throws Exception {
        // INITIALBACKUP is a medium DMT is expected to have after creation.
        IDM_BackupMedium medium = (IDM_BackupMedium) db.getBackup().getMedia().getDMObject("INITIALBACKUP");
        IDM_BackupResult result = medium.backup();
        assertEquals("DMT", result.getDatabaseName());
        // Device 0 of the medium must be a file after the backup.
        assertTrue(new File(medium.getDevice(0)).isFile());

        IDM_BackupHistoryItems history = db.getBackup().getHistoryItems();
        history.refresh(false);
        // The newest entry is the last in getItems, and it must be the backup just made.
        IDM_BackupHistoryItem last = history.getItems()[history.size() - 1];
        assertTrue(history.size() >= 2);
        assertEquals("INITIALBACKUP", last.getMediumName());
        assertTrue(last.isSave());
        assertTrue(last.isOK());
    }

    @Test(timeout = 30000)
    public void parameterChangeIsReadBack() throws Exception {
        IDM_ParameterSession session = db.getParameters().getParameterSession();
        // The session is connected before the put; check comes before release.
        session.connect();
        session.put("MaxUserTasks", "60");
        session.check();
        session.release();
        IDM_Parameter parameter = db.getParameters().getParameter("MaxUserTasks");
        // Refreshed before reading, so the value comes from the database and not from the object's
        // cache.
        parameter.refresh(true, false);
        assertEquals("60", parameter.getValue());
    }

    @Test(timeout = 30000)
    public void diagnosisFilesAndServerInfos() throws Exception {
        db.getDiagnosisFiles().refresh(false);
        assertFalse(db.getDiagnosisFiles().isEmpty());
        // the database messages also as knldiag XML, for the knldiag viewer
        IDM_DiagnosisFile xml = (IDM_DiagnosisFile) db.getDiagnosisFiles().getDMObject("KNLXML");
        assertEquals(IDM_DiagnosisFile.DM_DIAGNOSIS_FILE_TYPE_XML, xml.getType());
        String text = readText(xml);
        assertTrue(text, text.contains("STATE=\"ONLINE\"/>\n</MSGL>\n</MessageLists>"));
        IDM_ServerInfos infos = db.getServerInfos();
        infos.refresh(false);
        // STATE is the server info whose description and text the test reads.
        IDM_ServerInfo state = (IDM_ServerInfo) infos.getDMObject("STATE");
        assertEquals("State of the database", state.getDescription());
        state.refresh(false);
        assertTrue(state.getText().length() > 0);
    }

    @Test(timeout = 30000)
    public void activitiesCountTheCommands() throws Exception {
        IDM_ActivityCommands commands = db.getActivities().getCommands();
        commands.refresh(false);
        // The first refresh gives the base count; the second refresh is itself a command, so the
        // count must grow.
        long before = commands.getValue("SQL COMMANDS");
        // the refresh is a command itself
        commands.refresh(false);
        assertTrue(commands.getValue("SQL COMMANDS") > before);
        assertTrue(commands.getValue("SELECTS AND FETCHES") > 0);
    }

    @Test(timeout = 30000)
    public void overviewOverSql() throws Exception {
        // The usage figures are read over SQL, so the database connection is opened here and
        // released in finally.
        db.connectDB();
        try {
            IDM_DataAreaUsage data = db.getDataArea().getDataAreaUsage();
            data.refresh(false);
            IDM_LogAreaUsage log = db.getLogArea().getLogAreaUsage();
            log.refresh(false);
            IDM_UserSessionsUsage sessions = db.getUserSessions().getUserSessionsUsage();
            sessions.refresh(false);
            assertEquals(50 * 1024, data.getUsableSize().getSize().longValue());
            assertTrue(data.getUsedSize().getSize().longValue() > 0);
            assertEquals(20 * 1024, log.getUsableSize().getSize().longValue());
            IDM_Parameter maxUserTasks = db.getParameters().getParameter("MaxUserTasks");
            maxUserTasks.refresh(true, false);
            // Compared with the current MaxUserTasks read back from the database, not a fixed 50,
            // because parameterChangeIsReadBack may have changed it to 60.
            assertEquals(Long.parseLong(maxUserTasks.getValue()), sessions.getUsableSessions().longValue());
            assertTrue(sessions.getUsedSessions().longValue() >= 1);
            db.getSystemTables().refresh(false);
            boolean dataVolumes = false;
            for (Object table : db.getSystemTables().values())
                dataVolumes |= ((IDM_SystemTable) table).getName().equals("DATAVOLUMES");
            assertTrue(dataVolumes);
        } finally {
            db.releaseDB();
        }
    }

    // editor header: an activated database has data and log volumes, so the usage views give figures
    @Test(timeout = 30000)
    public void dataAndLogAreaUsage() throws Exception {
        // Same SQL reads on DBR, which was made by commands and not by the create action; only
        // positive sizes are expected.
        readme.connectDB();
        try {
            IDM_DataAreaUsage data = readme.getDataArea().getDataAreaUsage();
            data.refresh(false);
            IDM_LogAreaUsage log = readme.getLogArea().getLogAreaUsage();
            log.refresh(false);
            assertTrue(data.getUsableSize().getSize().longValue() > 0);
            assertTrue(log.getUsableSize().getSize().longValue() > 0);
        } finally {
            readme.releaseDB();
        }
    }

    // Data Area and Log Area each list the volumes of their own kind
    @Test(timeout = 30000)
    public void volumesByKind() throws Exception {
        readme.getDataVolumes().refresh(false);
        readme.getLogVolumes().refresh(false);
        // DBR has one data and one log volume, and the log list holds IDM_LogVolume objects.
        assertEquals(1, readme.getDataVolumes().size());
        assertEquals(1, readme.getLogVolumes().size());
        assertTrue(readme.getLogVolumes().values().iterator().next() instanceof IDM_LogVolume);
    }

    // Task Manager: another session's running command is listed as an active task and cancelled
    @Test(timeout = 30000)
    public void taskListedAndCancelled() throws Exception {
        // A plain JDBC connection to DBR as DBA, outside the model, so its task is not the model's
        // own.
        Connection c = DriverManager.getConnection("jdbc:sapdb://localhost/DBR", "DBA", "SECRET");
        // A one-element array lets the lambda record the exception the cancel should cause.
        SQLException[] failed = new SQLException[1];
        Thread running = new Thread(() -> {
            try (Statement st = c.createStatement()) {
                // A query long enough to still be running when it is cancelled.
                st.executeQuery("SELECT SUM(X) FROM SYSTEM_RANGE(1, 100000000000)");
            } catch (SQLException e) {
                failed[0] = e;
            }
        });
        running.start();
        IDM_Task other = null;
        // Polls the active tasks every 100 ms until a task that is not the model's own and belongs
        // to DBA shows up; only the test timeout bounds this.
        while (other == null) {
            Thread.sleep(100);
            readme.getTaskManager().refresh(IDM_Task.DM_TASK_TYPE.ACTIVE, false);
            for (IDM_Task task : readme.getTaskManager().getTasks())
                if (!task.getOwn().getValue() && task.getValue(IDM_Task.DM_TASK_VALUE.USERNAME).equals("DBA"))
                    other = task;
        }
        assertTrue(other.canCancel());
        other.cancel();
        // Waits up to 10 seconds for the query thread; the cancelled query must have thrown.
        running.join(10000);
        c.close();
        assertNotNull(failed[0]);
    }

    // Task Manager in ADMIN state: the tasks are read through the DBM console
    @Test(timeout = 30000)
    public void taskManagerInAdminState() throws Exception {
        // In ADMIN state the task list must still be refreshed; the database goes back online in
        // finally.
        readme.getState().setAdmin();
        try {
            readme.getTaskManager().refresh(IDM_Task.DM_TASK_TYPE.ALL, false);
            assertTrue(readme.getTaskManager().isRefreshed(IDM_Task.DM_TASK_TYPE.ALL));
        } finally {
            readme.getState().setOnline();
        }
    }

    // Database Messages (XML): a select without rows (the overview's snapshots) is an empty result, not a failed command
    @Test(timeout = 30000)
    public void emptySelectIsNoFailedCommand() throws Exception {
        // The snapshots refresh runs a select that returns no rows; the messages read afterwards
        // must not name db_executenice.
        readme.getSnapshots().refresh(false);
        readme.getDiagnosisFiles().refresh(false);
        String text = readText((IDM_DiagnosisFile) readme.getDiagnosisFiles().getDMObject("KNLXML"));
        assertFalse(text, text.contains("db_executenice"));
    }

    private static String readText(IDM_DiagnosisFile file) throws Exception {
        // Reads parts until read gives null, then closes; the text is their joined concatenation.
        file.open();
        StringBuilder text = new StringBuilder();
        for (String part = file.read(); part != null; part = file.read())
            text.append(part);
        file.close();
        return text.toString();
    }

    // Caches page and the overview's data cache: every configuration row they read is there
    @Test(timeout = 30000)
    public void caches() throws Exception {
        readme.getCaches().refresh(false);
        // Value 1 of the data size must be positive and of the converter size 0, and the data size
        // equals the data cache's size.
        assertTrue(readme.getCaches().getDataSize().getValue(1) > 0);
        assertEquals(0.0, readme.getCaches().getConverterSize().getValue(1), 0.0);
        assertEquals(readme.getCaches().getDataSize(), readme.getCaches().getDataCache().getSize());
        // CacheMemorySize set as the create database wizard sets it (old name CACHE_SIZE): the whole cache is data cache
        IDM_ParameterSession session = readme.getParameters().getParameterSession();
        session.connect();
        // With CacheMemorySize at 10240 the whole cache is data cache, so the misc size is 0 after
        // a refresh.
        session.put("CacheMemorySize", "10240");
        session.check();
        session.release();
        readme.getCaches().refresh(false);
        assertEquals(0.0, readme.getCaches().getMiscSize().getValue(1), 0.0);
    }

    // Caches and Log Area pages on a database made with dbmcli: the parameters their sections read are there
    @Test(timeout = 30000)
    public void pageParametersOfADbmcliDatabase() throws Exception {
        for (String name : new String[] {"CacheMemorySize", "AutoLogBackupSize"}) {
            IDM_Parameter parameter = readme.getParameters().getParameter(name);
            // Each parameter is refreshed from the database and must have a non-empty value.
            parameter.refresh(true, false);
            assertFalse(name, parameter.getValue().isEmpty());
        }
    }

    // Database Analyzer: its state is read when inactive, and its options once started
    @Test(timeout = 30000)
    public void analyzerState() throws Exception {
        readme.getAnalyzer().refresh(false);
        assertFalse(readme.getAnalyzer().getState().getValue());
        // Only the refresh interval, 60, is given; it must be read back once the analyzer runs.
        readme.getAnalyzer().setOn(60L, null, null, null);
        assertTrue(readme.getAnalyzer().getState().getValue());
        assertEquals(60, readme.getAnalyzer().getRefreshInterval().longValue());
        // Switched off at the end, so later analyzer tests start from an inactive analyzer.
        readme.getAnalyzer().setOff();
        assertFalse(readme.getAnalyzer().getState().getValue());
    }

    // Log Area: log mode, overwrite and log writing as the database has them
    @Test(timeout = 30000)
    public void logAreaSettings() throws Exception {
        IDM_LogAreaSettings settings = readme.getLogArea().getLogAreaSettings();
        // DBR is expected to run with single log mode, normal overwrite and log writing activated.
        settings.refresh(false);
        assertEquals(IDM_LogAreaSettings.DM_LOGAREA_LOG_MODE.SINGLE, settings.getLogMode());
        assertEquals(IDM_LogAreaSettings.DM_LOGAREA_OVERWRITE_MODE.NORMAL, settings.getOverwriteMode());
        assertEquals(IDM_LogAreaSettings.DM_LOGAREA_WRITER_MODE.ACTIVATED, settings.getWriterMode());
    }

    // Analyzer page: the analyzer's protocol of the day lists its snapshots; the last line of the
    // protocol, the last snapshot's data area message, is read too
    @Test(timeout = 30000)
    public void analyzerLogItems() throws Exception {
        // Started and stopped with no options, so the protocol ends with the stop entry.
        readme.getAnalyzer().setOn(null, null, null, null);
        readme.getAnalyzer().setOff();
        IDM_AnalyzerLogItems log = readme.getAnalyzer().getLogItems();
        log.refresh(false);
        // The last item is the stop; its first message is the stop text and its last one the data
        // area message.
        IDM_AnalyzerLogItem last = log.getItems()[log.getItems().length - 1];
        assertEquals("Database Analyzer stopped", last.getMessages()[0].getText());
        IDM_AnalyzerLogMessage[] messages = last.getMessages();
        assertTrue(messages[messages.length - 1].getText().startsWith("Data area: "));
    }

    // Analyzer: an import whose analyzer database cannot be reached fails
    @Test(timeout = 30000)
    public void analyzerImportWithoutItsDatabaseFails() throws Exception {
        try {
            readme.getAnalyzer().getAnalyzerMinDB().importData(new Date());
            // Reached only if importData returned; the DM_Exception must name ANALYZER.
            fail("import reported success");
        } catch (DM_Exception e) {
            assertTrue(e.getMessage(), e.getMessage().contains("ANALYZER"));
        }
    }

    // Analyzer: after the oldest day's protocol folder is gone, the first data set is the next day's
    @Test(timeout = 30000)
    public void analyzerFirstDataSetAfterTheOldestIsDeleted() throws Exception {
        // The analyzer folder of DBR lies in <root>/DBR/analyzer; mkdirs must return true, so both
        // day folders are new.
        File analyzer = new File(new File(System.getProperty("sdb.standin.root"), "DBR"), "analyzer");
        assertTrue(new File(analyzer, "20000101").mkdirs());
        assertTrue(new File(analyzer, "20000102").mkdirs());
        IDM_AnalyzerDataSets sets = readme.getAnalyzer().getDataSets();
        sets.refresh(false);
        // The older folder is deleted between two refreshes, so the second refresh must move the
        // first data set to the next day.
        assertTrue(new File(analyzer, "20000101").delete());
        sets.refresh(false);
        assertEquals("20000102", sets.getFirstDataSet().getName());
        // The remaining folder is removed, so later runs can create both folders again.
        assertTrue(new File(analyzer, "20000102").delete());
    }

    // Releasing one user's handle keeps the handle of a user whose name starts with that name
    @Test(timeout = 30000)
    public void releaseKeepsTheHandleOfALongerUserName() throws Exception {
        DBM dbm = new DBM(new Properties());
        // DBU has a DBM login U and is activated with user UX, whose name starts with U.
        dbm.cmd("db_create DBU U,U");
        dbm.cmd("db_admin");
        dbm.cmd("db_activate UX,UX");
        dbm.release();
        UM_DatabaseMaxDB database = server.addDatabase("DBU");
        UM_ConnectionKey u = database.addConnectionKey("U");
        u.setConnectionParameter("U", "U");
        UM_ConnectionKey ux = database.addConnectionKey("UX");
        ux.setConnectionParameter("UX", "UX");
        IDM_Database first = dm.getDatabase(database, u);
        IDM_Database second = dm.getDatabase(database, ux);
        // Releasing U must dispose only the database opened with U, not the one opened with UX.
        dm.releaseDatabase(database, u);
        assertTrue(first.isDisposed());
        assertFalse(second.isDisposed());
        dm.releaseDatabase(database, ux);
    }

    // Create database wizard: properties saved with getProperties give back their parameters
    @Test
    public void createPropertiesKeepTheirParameters() {
        IDM_CreateDatabaseProperties p = DM_Factory.getCreateDatabaseProperties();
        p.setParameter("MaxUserTasks", "50");
        // The properties built from getProperties must give back the parameter set before.
        IDM_CreateDatabaseProperties q = DM_Factory.getCreateDatabaseProperties(p.getProperties());
        assertEquals("50", q.getParameter("MaxUserTasks").getValue());
    }

    // Recovery: the utility session opens in ADMIN state
    @Test(timeout = 30000)
    public void utilitySessionInAdminState() throws Exception {
        // The utility session connects in ADMIN state; the database is set online again in
        // finally.
        readme.getState().setAdmin();
        try {
            readme.getUtilitySession().connect();
            readme.getUtilitySession().release();
        } finally {
            readme.getState().setOnline();
        }
    }

    // Recovery: a backup to a new medium (location relative, as the wizard makes it) needs no medium resolved
    @Test(timeout = 30000)
    public void backupHistoryKeepsTheMedium() throws Exception {
        // A new medium from getNewBackupMedium(1), saved before the backup; its location is
        // relative, as the wizard makes it.
        IDM_BackupMedium medium = readme.getBackup().getMedia().getNewBackupMedium(1);
        medium.save();
        medium.backup();
        readme.getRecovery().refreshCompleteDataHistoryItems();
        IDM_BackupHistoryItem[] items = readme.getRecovery().getCompleteDataHistoryItems(false);
        IDM_BackupHistoryItem last = items[items.length - 1];
        assertEquals(medium.getName(), last.getMediumName());
        // Medium details are read for the newest item only, and the check on its medium must be
        // OK.
        readme.getRecovery().refreshDetailsForHistoryItems(new IDM_BackupHistoryItem[] {last}, false);
        assertTrue(last.checkMedium().isOK());
    }

    // Recovery: an item read without its medium details is recovered from the medium of its name
    @Test(timeout = 30000)
    public void recoveryMediumOfAnItemWithoutDetails() throws Exception {
        ((IDM_BackupMedium) db.getBackup().getMedia().getDMObject("INITIALBACKUP")).backup();
        // A backup is taken first, so the newest complete data item is from INITIALBACKUP.
        db.getRecovery().refreshCompleteDataHistoryItems();
        IDM_BackupHistoryItem[] items = db.getRecovery().getCompleteDataHistoryItems(false);
        IDM_BackupHistoryMediumCheck check = items[items.length - 1].checkMedium();
        // The medium for recovery is created from the item; it must be named after the item's
        // medium.
        check.createBackupMediumForRecovery();
        assertEquals("INITIALBACKUP", check.getBackupMediumForRecovery().getName());
    }

    // Drop from the login page: an online database is dropped
    @Test(timeout = 30000)
    public void dropOnlineDatabase() throws Exception {
        // A separate database DBX, so dropping it leaves DBR to the other tests.
        IDM_Database drop = readmeDatabase("DBX");
        drop.getState().refresh(false);
        assertTrue(drop.getState().isOnline());
        drop.drop(false, true);
        // After the drop, the folder <root>/DBX must be gone.
        assertFalse(new File(System.getProperty("sdb.standin.root"), "DBX").exists());
    }

    // Load System Tables: its protocol is the diagnosis file INSTPRT
    @Test(timeout = 30000)
    public void loadSystemTablesProtocol() throws Exception {
        readme.loadSystemTables();
        readme.getDiagnosisFiles().refresh(false);
        IDM_DiagnosisFile protocol = (IDM_DiagnosisFile) readme.getDiagnosisFiles().getDMObject("INSTPRT");
        // Only the first part read from INSTPRT is checked for the load message.
        protocol.open();
        String text = protocol.read();
        protocol.close();
        assertTrue(text, text.contains("system tables loaded"));
    }

    @Test(timeout = 30000)
    public void logModeMirroredAndBack() throws Exception {
        IDM_LogAreaSettings settings = db.getLogArea().getLogAreaSettings();
        settings.refresh(false);
        // DMT starts in single log mode.
        assertEquals(IDM_LogAreaSettings.DM_LOGAREA_LOG_MODE.SINGLE, settings.getLogMode());
        // as the log settings wizard's volumes page gives each log volume its mirror
        db.getLogVolumes().refresh(false);
        IDM_LogVolume volume = (IDM_LogVolume) db.getLogVolumes().getVolume(1);
        // The mirror lies next to the log volume: .../DISKL001 becomes .../DISKL_M_001.
        String mirror = volume.getDevice().replace("DISKL001", "DISKL_M_001");
        volume.getMirror().setDevice(mirror);
        volume.getMirror().setDeviceType(IDM_Volumes.DM_VOLUME_DEVICE_TYPE.FILE);
        settings.setLogMode(IDM_LogAreaSettings.DM_LOGAREA_LOG_MODE.MIRRORED);
        assertEquals(IDM_LogAreaSettings.DM_LOGAREA_LOG_MODE.MIRRORED, settings.getLogMode());
        // The switch to mirrored mode must leave the database online and store the mirror device
        // given.
        assertTrue(db.getState().isOnline());
        assertEquals(mirror, ((IDM_LogVolume) db.getLogVolumes().getVolume(1)).getMirror().getDevice());
        // Set back to single, so later tests see DMT as created.
        settings.setLogMode(IDM_LogAreaSettings.DM_LOGAREA_LOG_MODE.SINGLE);
        assertEquals(IDM_LogAreaSettings.DM_LOGAREA_LOG_MODE.SINGLE, settings.getLogMode());
    }

    @Test(timeout = 60000)
    public void filledDataVolumeMakesTheDatabaseFullUntilAVolumeIsAdded() throws Exception {
        // DMF has a 1MB data volume, so it fills quickly.
        IDM_Database small = create("DMF", "1MB").getDatabase();
        IDM_DatabaseSession session = small.getDatabaseSession();
        session.connect();
        try {
            session.execute("CREATE TABLE FILL (C VARCHAR(4000))");
            DM_Exception full = null;
            long end = System.currentTimeMillis() + 30000;
            // Inserts until a DM_Exception or 30 seconds; the first 10 passes add 50 rows of 4000
            // characters each, 10 * 50 * 4000 = 2,000,000 characters.
            for (int i = 0; full == null && System.currentTimeMillis() < end; i++) {
                // 2 MB, then single rows until the database has written the data to its file
                try {
                    session.execute(i < 10 ? "INSERT INTO FILL SELECT REPEAT('X', 4000) FROM SYSTEM_RANGE(1, 50)" : "INSERT INTO FILL VALUES ('X')");
                } catch (DM_Exception e) {
                    full = e;
                }
                // After those passes, single rows with a 100 ms pause give the database time to
                // write to its file.
                Thread.sleep(i < 10 ? 0 : 100);
            }
            assertNotNull(full);
            // The exception must report the data area as full.
            assertTrue(full.isDataAreaFull());
            // a full database's tasks are read through the console too: the open session is a user task
            small.getTaskManager().refresh(IDM_Task.DM_TASK_TYPE.USER, false);
            assertEquals("User", small.getTaskManager().getTasks()[0].getValue(IDM_Task.DM_TASK_VALUE.TASKTYPE));
        } finally {
            session.release();
        }
        // The full state must hold both before and after a refresh.
        assertTrue(small.getState().isDataFull());
        small.getState().refresh(false);
        assertTrue(small.getState().isDataFull());
        // as the data area full wizard adds a data volume
        small.getDataVolumes().refresh(false);
        // A second volume next to the first (DISKD0001 becomes DISKD0002) with 100MB; once saved,
        // the database is no longer full.
        IDM_Volume volume = small.getDataVolumes().getNewVolume();
        volume.setDevice(small.getDataVolumes().getVolume(1).getDevice().replace("DISKD0001", "DISKD0002"));
        volume.setDeviceType(IDM_Volumes.DM_VOLUME_DEVICE_TYPE.FILE);
        volume.setSize(new DM_SizeValue("100MB"));
        volume.save();
        small.getState().refresh(false);
        assertFalse(small.getState().isDataFull());
    }

    @Test(timeout = 30000)
    public void explainKeepsTheCommand() throws Exception {
        // as the backup media read the tool types
        DM_MediumPutCommand put = new DM_MediumPutCommand(db);
        // The medium put command must report the tool type NONE and keep medium_put as its
        // command.
        assertArrayEquals(new String[] {"NONE"}, put.getToolTypes());
        assertEquals("medium_put", put.getCommand());
    }

    @Test(timeout = 30000)
    public void selectKeepsAStringValueWithAnEqualsSign() throws Exception {
        db.connectDB();
        try {
            // The row value A=B must come back whole, with the equals sign not splitting it.
            DM_Select select = new DM_Select(db, "SELECT 'A=B' V FROM DUAL");
            select.open();
            assertEquals("A=B", select.getRow().get(0));
            select.close();
        } finally {
            db.releaseDB();
        }
    }

    @Test(timeout = 30000)
    public void analyzerDeletesLogsOnlyWhenAsked() throws Exception {
        // Only Boolean.TRUE as last argument adds -i to dban_start.
        assertEquals("dban_start", new DM_AnalyzerStartCommand(readme, null, null, null, Boolean.FALSE).getCommand());
        assertEquals("dban_start -i", new DM_AnalyzerStartCommand(readme, null, null, null, Boolean.TRUE).getCommand());
    }

    @Test(timeout = 30000)
    public void resourceMonitorIsNotCollectingBeforeARefresh() throws Exception {
        // A new monitor must not be collecting until it has been refreshed.
        assertFalse(new DM_ResourceMonitor(db).isCollectingData());
    }

    @Test
    public void onlineStateActionKeepsItsName() {
        // The action returns the name given to its constructor.
        assertEquals("ONLINE", new DM_StateOnlineAction("ONLINE").getName());
    }
}
