package com.sap.sdb.tools.databasemanagement;

import static org.junit.Assert.*;

import com.sap.dbtech.powertoys.DBM;
import com.sap.sdb.tools.core.logging.SdbLogging;
import com.sap.sdb.tools.usermanagement.UM_Configuration;
import com.sap.sdb.tools.usermanagement.UM_ConnectionKey;
import com.sap.sdb.tools.usermanagement.UM_DatabaseMaxDB;
import com.sap.sdb.tools.usermanagement.UM_Server;
import com.sap.sdb.tools.usermanagement.UM_Usermanagement;
import com.sap.sdb.tools.usermanagement.UM_Value;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Comparator;
import java.util.Properties;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.stream.Stream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The administration editor's pages and the DBM wizards through DM_Factory, on a database made with
 * the README's dbmcli commands (db_create, db_admin, db_activate) over the DBM stand-in.
 */
public class DM_AdministrationPagesTest {

    private static UM_Usermanagement um;
    private static IDM_DatabaseManagement dm;
    private static UM_Server server;
    private static IDM_Database db;

    @BeforeClass
    public static void createDatabase() throws Exception {
        delete(new File(System.getProperty("sdb.standin.root")).toPath());
        SdbLogging logging = SdbLogging.createInstance(new Handler() {
            public void publish(LogRecord record) {}
            public void flush() {}
            public void close() {}
        });
        um = new UM_Usermanagement(logging, "src/test/resources/um.properties");
        UM_Configuration cfg = um.getCurrentConfiguration();
        um.getUMDBManagement().createUMDB(cfg);
        server = um.connectUser().addLandscape(new UM_Value("Admin")).addServer("localhost");
        dm = DM_Factory.getDatabaseManagement(um, logging);
        db = readmeDatabase("DBR");
    }

    /** the README's recipe, then the database registered with a DBM login */
    private static IDM_Database readmeDatabase(String name) throws Exception {
        DBM dbm = new DBM(new Properties());
        dbm.cmd("db_create " + name + " DBM,DBM");
        dbm.cmd("db_admin");
        dbm.cmd("db_activate DBA,SECRET");
        dbm.release();
        UM_DatabaseMaxDB database = server.addDatabase(name);
        UM_ConnectionKey key = database.addConnectionKey("DBM");
        key.setConnectionParameter("DBM", "DBM");
        return dm.getDatabase(database, key);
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

    // editor header: an activated database has data and log volumes, so the usage views give figures
    @Test(timeout = 30000)
    public void dataAndLogAreaUsage() throws Exception {
        db.connectDB();
        try {
            IDM_DataAreaUsage data = db.getDataArea().getDataAreaUsage();
            data.refresh(false);
            IDM_LogAreaUsage log = db.getLogArea().getLogAreaUsage();
            log.refresh(false);
            assertTrue(data.getUsableSize().getSize().longValue() > 0);
            assertTrue(log.getUsableSize().getSize().longValue() > 0);
        } finally {
            db.releaseDB();
        }
    }

    // Data Area and Log Area each list the volumes of their own kind
    @Test(timeout = 30000)
    public void volumesByKind() throws Exception {
        db.getDataVolumes().refresh(false);
        db.getLogVolumes().refresh(false);
        assertEquals(1, db.getDataVolumes().size());
        assertEquals(1, db.getLogVolumes().size());
        assertTrue(db.getLogVolumes().values().iterator().next() instanceof IDM_LogVolume);
    }

    // Task Manager: another session's running command is listed as an active task and cancelled
    @Test(timeout = 30000)
    public void taskListedAndCancelled() throws Exception {
        Connection c = DriverManager.getConnection("jdbc:sapdb://localhost/DBR", "DBA", "SECRET");
        SQLException[] failed = new SQLException[1];
        Thread running = new Thread(() -> {
            try (Statement st = c.createStatement()) {
                st.executeQuery("SELECT SUM(X) FROM SYSTEM_RANGE(1, 100000000000)");
            } catch (SQLException e) {
                failed[0] = e;
            }
        });
        running.start();
        IDM_Task other = null;
        while (other == null) {
            Thread.sleep(100);
            db.getTaskManager().refresh(IDM_Task.DM_TASK_TYPE.ACTIVE, false);
            for (IDM_Task task : db.getTaskManager().getTasks())
                if (!task.getOwn().getValue() && task.getValue(IDM_Task.DM_TASK_VALUE.USERNAME).equals("DBA"))
                    other = task;
        }
        assertTrue(other.canCancel());
        other.cancel();
        running.join(10000);
        c.close();
        assertNotNull(failed[0]);
    }

    // Caches page: every configuration row it reads is there
    @Test(timeout = 30000)
    public void caches() throws Exception {
        db.getCaches().refresh(false);
        assertTrue(db.getCaches().getDataSize().getValue(1) > 0);
        assertEquals(0.0, db.getCaches().getConverterSize().getValue(1), 0.0);
    }

    // Database Analyzer: its state is read when inactive, and its options once started
    @Test(timeout = 30000)
    public void analyzerState() throws Exception {
        db.getAnalyzer().refresh(false);
        assertFalse(db.getAnalyzer().getState().getValue());
        db.getAnalyzer().setOn(60L, null, null, null);
        assertTrue(db.getAnalyzer().getState().getValue());
        assertEquals(60, db.getAnalyzer().getRefreshInterval().longValue());
        db.getAnalyzer().setOff();
        assertFalse(db.getAnalyzer().getState().getValue());
    }

    // Analyzer page: the analyzer's protocol of the day lists its snapshots
    @Test(timeout = 30000)
    public void analyzerLogItems() throws Exception {
        db.getAnalyzer().setOn(null, null, null, null);
        db.getAnalyzer().setOff();
        IDM_AnalyzerLogItems log = db.getAnalyzer().getLogItems();
        log.refresh(false);
        IDM_AnalyzerLogItem last = log.getItems()[log.getItems().length - 1];
        assertEquals("Database Analyzer stopped", last.getMessages()[0].getText());
    }

    // Recovery: the utility session opens in ADMIN state
    @Test(timeout = 30000)
    public void utilitySessionInAdminState() throws Exception {
        db.getState().setAdmin();
        try {
            db.getUtilitySession().connect();
            db.getUtilitySession().release();
        } finally {
            db.getState().setOnline();
        }
    }

    // Recovery: a backup to a new medium (location relative, as the wizard makes it) needs no medium resolved
    @Test(timeout = 30000)
    public void backupHistoryKeepsTheMedium() throws Exception {
        IDM_BackupMedium medium = db.getBackup().getMedia().getNewBackupMedium(1);
        medium.save();
        medium.backup();
        db.getRecovery().refreshCompleteDataHistoryItems();
        IDM_BackupHistoryItem[] items = db.getRecovery().getCompleteDataHistoryItems(false);
        IDM_BackupHistoryItem last = items[items.length - 1];
        assertEquals(medium.getName(), last.getMediumName());
        db.getRecovery().refreshDetailsForHistoryItems(new IDM_BackupHistoryItem[] {last}, false);
        assertTrue(last.checkMedium().isOK());
    }

    // Drop from the login page: an online database is dropped
    @Test(timeout = 30000)
    public void dropOnlineDatabase() throws Exception {
        IDM_Database drop = readmeDatabase("DBX");
        drop.getState().refresh(false);
        assertTrue(drop.getState().isOnline());
        drop.drop(false, true);
        assertFalse(new File(System.getProperty("sdb.standin.root"), "DBX").exists());
    }

    // Load System Tables: its protocol is the diagnosis file INSTPRT
    @Test(timeout = 30000)
    public void loadSystemTablesProtocol() throws Exception {
        db.loadSystemTables();
        db.getDiagnosisFiles().refresh(false);
        IDM_DiagnosisFile protocol = (IDM_DiagnosisFile) db.getDiagnosisFiles().getDMObject("INSTPRT");
        protocol.open();
        String text = protocol.read();
        protocol.close();
        assertTrue(text, text.contains("system tables loaded"));
    }
}
