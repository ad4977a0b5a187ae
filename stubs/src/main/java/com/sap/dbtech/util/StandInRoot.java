/*
 * Stand-in for the database server: where its databases live on disk. Shared by the SQL side
 * (com.sap.dbtech.jdbc.DriverSapDB) and the management side (com.sap.dbtech.powertoys.DBM).
 *
 * Layout: the root folder is the system property "sdb.standin.root" (default ~/.sdbstandin).
 * Each database has its folder <root>/<NAME> (name in upper case, e.g. ".UMDB"), holding the
 * H2 database files "sql.*" and the marker file "online". For the DBM stand-in:
 *   createDatabase(db)          db_create: makes the folder (the database is not usable yet)
 *   activateDatabase(db, u, p)  db_activate: makes the H2 database with its SYSDBA user (an H2
 *                               admin with a schema of its own name), installs the catalog
 *                               views and sets the database online
 *   setOnline(db, flag)         call on each state change (true only for ONLINE); the driver
 *                               refuses databases that are not online (error -813)
 *   dropDatabase(db)            deletes the folder with everything in it
 *   exists(db), isActive(db), isOnline(db), databaseFolder(db), root(), h2Url(db)
 *   identifier(s)               user names and passwords: "quoted" kept as is, otherwise upper case
 * SQL on an active database goes through jdbc:sapdb://localhost/NAME with DriverSapDB.
 */
package com.sap.dbtech.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Comparator;
import java.util.Properties;
import org.h2.tools.SimpleResultSet;

public class StandInRoot
{
    static {
        // AUTO_SERVER lets a second process (dbmcli) open a database; it listens on loopback only
        if (System.getProperty("h2.bindAddress") == null) System.setProperty("h2.bindAddress", "localhost");
    }

    public static File root() {
        return new File(System.getProperty("sdb.standin.root", System.getProperty("user.home") + File.separator + ".sdbstandin"));
    }

    public static File databaseFolder(String db) {
        return new File(root(), db.toUpperCase());
    }

    public static String h2Url(String db) {
        return "jdbc:h2:file:" + new File(databaseFolder(db), "sql").getAbsolutePath() + ";IFEXISTS=TRUE;AUTO_SERVER=TRUE";
    }

    public static String identifier(String s) {
        if (s == null) return "";
        return s.length() > 1 && s.startsWith("\"") && s.endsWith("\"") ? s.substring(1, s.length() - 1) : s.toUpperCase();
    }

    public static boolean exists(String db) {
        return databaseFolder(db).isDirectory();
    }

    public static boolean isActive(String db) {
        return new File(databaseFolder(db), "sql.mv.db").isFile();
    }

    public static boolean isOnline(String db) {
        return new File(databaseFolder(db), "online").isFile();
    }

    public static void createDatabase(String db) throws IOException {
        if (!databaseFolder(db).mkdirs() && !exists(db)) throw new IOException("Cannot create " + databaseFolder(db));
    }

    public static void activateDatabase(String db, String user, String password) throws SQLException, IOException {
        createDatabase(db);
        String u = identifier(user);
        // the first user of a new H2 database is its admin
        try (Connection con = DriverManager.getConnection(h2Url(db).replace(";IFEXISTS=TRUE", ""), u, identifier(password));
             Statement stmt = con.createStatement()) {
            stmt.execute("CREATE SCHEMA IF NOT EXISTS \"" + u.replace("\"", "\"\"") + "\" AUTHORIZATION \"" + u.replace("\"", "\"\"") + "\"");
            stmt.execute("COMMENT ON USER \"" + u.replace("\"", "\"\"") + "\" IS 'SYSDBA'");
            stmt.execute("RUNSCRIPT FROM 'classpath:/com/sap/dbtech/util/catalog.sql'");
        }
        setOnline(db, true);
    }

    public static void setOnline(String db, boolean online) throws IOException {
        File marker = new File(databaseFolder(db), "online");
        if (online ? !marker.createNewFile() && !marker.isFile() : !marker.delete() && marker.exists())
            throw new IOException("Cannot change " + marker);
    }

    public static void dropDatabase(String db) throws IOException {
        if (!exists(db)) return;
        Files.walk(databaseFolder(db).toPath()).sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        if (exists(db)) throw new IOException("Cannot delete " + databaseFolder(db));
    }

    /**
     * For the catalog views (catalog.sql, alias SYSDBA.STANDIN_INFO): the database manager's settings of the connected
     * database (its dbm.cfg, e.g. "volume.DATA.0001" = "path\tF\tpages", "param.MAXUSERTASKS"), the start time of the
     * database ("START", yyyyMMddHHmmss of its online marker), the size of its data in KB ("USEDKB") and the id of the
     * process that serves it ("PID").
     */
    public static ResultSet info(Connection con) throws SQLException, IOException {
        SimpleResultSet rs = new SimpleResultSet();
        rs.addColumn("KEY", Types.VARCHAR, 255, 0);
        rs.addColumn("VALUE", Types.VARCHAR, 1024, 0);
        if (con.getMetaData().getURL().startsWith("jdbc:columnlist:")) return rs;
        File dir;
        try (Statement stmt = con.createStatement(); ResultSet path = stmt.executeQuery("CALL DATABASE_PATH()")) {
            path.next();
            dir = new File(path.getString(1)).getParentFile();
        }
        Properties cfg = new Properties();
        File file = new File(dir, "dbm.cfg");
        if (file.isFile()) try (FileInputStream in = new FileInputStream(file)) { cfg.load(in); }
        for (String key : cfg.stringPropertyNames()) rs.addRow(key, cfg.getProperty(key));
        rs.addRow("START", new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date(new File(dir, "online").lastModified())));
        rs.addRow("USEDKB", String.valueOf(new File(dir, "sql.mv.db").length() / 1024));
        rs.addRow("PID", String.valueOf(ProcessHandle.current().pid()));
        return rs;
    }
}
