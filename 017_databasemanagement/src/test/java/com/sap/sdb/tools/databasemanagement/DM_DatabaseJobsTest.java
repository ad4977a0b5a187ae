package com.sap.sdb.tools.databasemanagement;

import static org.junit.Assert.*;

import com.sap.sdb.tools.core.logging.SdbLogging;
import com.sap.sdb.tools.usermanagement.UM_Configuration;
import com.sap.sdb.tools.usermanagement.UM_DBManagement;
import com.sap.sdb.tools.usermanagement.UM_Usermanagement;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.stream.Stream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The model jobs through DM_Factory, on a database the create database action makes through the DBM stand-in
 * (stand-in root: the system property sdb.standin.root, set by the build to a folder under target).
 */
public class DM_DatabaseJobsTest {

    private static UM_Usermanagement um;
    private static IDM_DatabaseManagement dm;
    private static IDM_CreateDatabaseAction create;
    private static IDM_Database db;

    @BeforeClass
    public static void createDatabase() throws Exception {
        File root = new File(System.getProperty("sdb.standin.root"));
        delete(root.toPath());
        SdbLogging logging = SdbLogging.createInstance(new Handler() {
            public void publish(LogRecord record) {}
            public void flush() {}
            public void close() {}
        });
        um = new UM_Usermanagement(logging, "src/test/resources/um.properties");
        UM_Configuration cfg = um.getCurrentConfiguration();
        UM_DBManagement umdb = um.getUMDBManagement();
        umdb.createUMDB(cfg);
        um.connectUser();
        dm = DM_Factory.getDatabaseManagement(um, logging);

        // as the create database wizard fills the properties
        String dir = new File(root, "run").getAbsolutePath();
        IDM_CreateDatabaseProperties p = DM_Factory.getCreateDatabaseProperties();
        p.setDatabaseName("DMT");
        p.setParameter("CacheMemorySize", "10240");
        p.setParameter("MaxUserTasks", "50");
        p.setParameter("RunDirectoryPath", dir);
        p.setVolume("DATA", "50MB", dir + "/DISKD0001", "FILE");
        p.setVolume("LOG", "20MB", dir + "/DISKL001", "FILE");
        p.setAutoLogBackup(true);
        p.setDataBackupDevice(dir + "/backup/data");
        p.setLogBackupDevice(dir + "/backup/log");
        create = dm.getNewCreateDatabaseAction(um);
        create.setProperties(p);
        create.start();
        long end = System.currentTimeMillis() + 60000;
        while (create.getState() < IDM_Action.DM_ACTION_STATE_READY && create.getException() == null && System.currentTimeMillis() < end)
            Thread.sleep(50);
        if (create.getException() != null)
            throw create.getException();
        db = create.getDatabase();
    }

    @AfterClass
    public static void close() throws Exception {
        if (dm != null)
            dm.close();
    }

    private static void delete(Path p) throws Exception {
        if (Files.exists(p))
            try (Stream<Path> s = Files.walk(p)) {
                s.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
            }
    }

    @Test(timeout = 30000)
    public void createDatabaseActionRunsEveryStep() throws Exception {
        assertEquals(IDM_Action.DM_ACTION_STATE_READY, create.getState());
        IDM_ActionProgressMessage[] messages = create.getProgressMessages();
        assertEquals(8, messages.length);
        for (IDM_ActionProgressMessage m : messages) {
            assertEquals(IDM_ActionProgressMessage.DM_ACTION_PROGRESS_MESSAGE_STATE.READY, m.getState());
            assertTrue(m.getText(), m.getText().endsWith(" OK"));
        }
        db.getState().refresh(false);
        assertTrue(db.getState().isOnline());
        assertEquals("LOGBACKUP", db.getBackup().getMedia().getAutoLogMedium().getName());
    }

    @Test(timeout = 30000)
    public void stateOfflineAdminOnline() throws Exception {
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
        IDM_BackupMedium medium = (IDM_BackupMedium) db.getBackup().getMedia().getDMObject("INITIALBACKUP");
        IDM_BackupResult result = medium.backup();
        assertEquals("DMT", result.getDatabaseName());
        assertTrue(new File(medium.getDevice(0)).isFile());

        IDM_BackupHistoryItems history = db.getBackup().getHistoryItems();
        history.refresh(false);
        IDM_BackupHistoryItem last = history.getItems()[history.size() - 1];
        assertTrue(history.size() >= 2);
        assertEquals("INITIALBACKUP", last.getMediumName());
        assertTrue(last.isSave());
        assertTrue(last.isOK());
    }

    @Test(timeout = 30000)
    public void parameterChangeIsReadBack() throws Exception {
        IDM_ParameterSession session = db.getParameters().getParameterSession();
        session.connect();
        session.put("MaxUserTasks", "60");
        session.check();
        session.release();
        IDM_Parameter parameter = db.getParameters().getParameter("MaxUserTasks");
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
        xml.open();
        StringBuilder text = new StringBuilder();
        for (String part = xml.read(); part != null; part = xml.read())
            text.append(part);
        xml.close();
        assertTrue(text.toString(), text.toString().contains("STATE=\"ONLINE\"/>\n</MSGL>\n</MessageLists>"));
        IDM_ServerInfos infos = db.getServerInfos();
        infos.refresh(false);
        IDM_ServerInfo state = (IDM_ServerInfo) infos.getDMObject("STATE");
        assertEquals("State of the database", state.getDescription());
        state.refresh(false);
        assertTrue(state.getText().length() > 0);
    }

    @Test(timeout = 30000)
    public void activitiesCountTheCommands() throws Exception {
        IDM_ActivityCommands commands = db.getActivities().getCommands();
        commands.refresh(false);
        long before = commands.getValue("SQL COMMANDS");
        // the refresh is a command itself
        commands.refresh(false);
        assertTrue(commands.getValue("SQL COMMANDS") > before);
        assertTrue(commands.getValue("SELECTS AND FETCHES") > 0);
    }

    @Test(timeout = 30000)
    public void overviewOverSql() throws Exception {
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
}
