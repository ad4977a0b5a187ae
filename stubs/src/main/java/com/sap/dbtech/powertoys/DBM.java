// Stand-in for the database manager client and server (neither is available). It runs in-process
// on the same root folder as the SQL stand-in: each database's manager state lives in its folder
// (see DBMDatabase), so every DBM object and every dbmcli process sees one server. Replies are the
// text after the server's "OK" line; an "ERR" reply is thrown as DBMException.
package com.sap.dbtech.powertoys;

import com.sap.dbtech.rte.comm.RTEException;

import com.sap.dbtech.util.StandInRoot;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.h2.tools.DeleteDbFiles;
import org.h2.tools.Restore;

/**
 * Unlike the real client, this stub opens no session with a database manager server: each command
 * is parsed from its first token and answered in this process from the database folder's files and
 * an H2 database. Many commands return fixed text or do nothing. Backups and recoveries are H2
 * backup files, not the server's own format. A DBMException is thrown where the real client would
 * get an ERR reply from the server.
 */
public class DBM
{
    static final String VERSION = "7.7.07";
    static final String BUILD = "041-000-000-000";
    private static final String[] SHOWS = {"STATE", "VERSIONS", "PARAMS", "VOLUMES"};
    private static final String[] TRACES = {"DEFAULT", "DELETE", "INDEX", "INSERT", "LOCK", "LONG", "ORDER", "SELECT", "UPDATE"};
    private static final Pattern TOKEN = Pattern.compile("\"([^\"]*)\"|(\\S+)");
    private static final int FETCH_ROWS = 100;

    private String dbName;
    private String user;
    private boolean released = false;
    private Connection sqlConnection = null;
    private ResultSet openResult = null;
    private String lastResult = null;

    /**
     * No host is contacted, unlike the real client, which connects to the server on construction.
     * The only check is that the named database has a folder. The host property appears only in
     * the error text, and an empty dbname counts as none.
     */
    public DBM(Properties props) throws RTEException
    {
        dbName = props.getProperty("dbname");
        if (dbName != null && dbName.length() == 0) {
            dbName = null;
        }
        if (dbName != null && !DBMDatabase.names().contains(dbName.toUpperCase())) {
            throw new RTEException("database " + dbName + " not found on " + props.getProperty("host", ""), -24994);
        }
    }

    /**
     * Commands from every DBM object in this JVM run one at a time under a lock on the class. With
     * a real server, each session is served on its own.
     */
    public String cmd(String command) throws DBMException, RTEException
    {
        if (released) {
            throw new RTEException("connection broken", -807);
        }
        synchronized (DBM.class) {
            return execute(command.trim());
        }
    }

    /**
     * With check false an error reply is returned as its text instead of being thrown.
     */
    public String cmd(String command, boolean check) throws DBMException, RTEException
    {
        try {
            return cmd(command);
        } catch (DBMException e) {
            if (check) {
                throw e;
            }
            return e.getMessage();
        }
    }

    /**
     * Ends only this object's SQL session and marks it released. No server session exists to
     * close. Each later cmd call throws RTEException -807.
     */
    public void release() throws RTEException
    {
        closeSQL();
        released = true;
    }

    static DBMException ioError(IOException e)
    {
        return new DBMException(-24920, "ERR_FILE", e.toString());
    }

    static DBMException sqlError(SQLException e)
    {
        return new DBMException(-24988, "ERR_SQL", "sql error", e.getErrorCode() == 0 ? -1 : e.getErrorCode(), e.getMessage());
    }

    private static DBMException paramError(String text)
    {
        return new DBMException(-24996, "ERR_PARAM", text);
    }

    static List<String> tokens(String s)
    {
        List<String> list = new ArrayList<String>();
        Matcher m = TOKEN.matcher(s);
        while (m.find()) {
            list.add(m.group(1) != null ? m.group(1) : m.group(2));
        }
        return list;
    }

    static String instRoot()
    {
        String p = System.getProperty("dbm.instroot");
        if (p != null) {
            return p;
        }
        try {
            File f = new File(DBM.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            for (File d = f; d != null; d = d.getParentFile()) {
                if (new File(d, "bin/dbmcli").isFile()) {
                    return d.getAbsolutePath();
                }
            }
        } catch (Exception e) {
            // not from a file: look beside the working folder below
        }
        for (File d = new File("").getAbsoluteFile(); d != null; d = d.getParentFile()) {
            if (new File(d, "stubs/bin/dbmcli").isFile()) {
                return new File(d, "stubs").getAbsolutePath();
            }
        }
        return new File("").getAbsolutePath();
    }

    private DBMDatabase db() throws DBMException
    {
        if (dbName == null) {
            throw new DBMException(-24960, "ERR_NODB", "no database selected");
        }
        return DBMDatabase.open(dbName);
    }

    private DBMDatabase logged() throws DBMException
    {
        DBMDatabase db = db();
        if (user == null) {
            throw new DBMException(-24950, "ERR_USRFAIL", "user authorization failed");
        }
        return db;
    }

    private static String rest(String command)
    {
        int p = command.indexOf(' ');
        return p < 0 ? "" : command.substring(p + 1).trim();
    }

    private String execute(String command) throws DBMException, RTEException
    {
        List<String> t = tokens(command);
        String name = t.isEmpty() ? "" : t.get(0).toLowerCase();
        String reply;
        try {
            reply = dispatch(name, t, command);
        } catch (DBMException e) {
            // a select without rows answers SQL error 100, the caller's empty result: not a failed command
            if (dbName != null && !e.getMessage().endsWith("\n100,Row not found") && DBMDatabase.names().contains(dbName.toUpperCase())) {
                DBMDatabase.open(dbName).message(2, "Error", "Command $COMMAND$ failed", "COMMAND", name);
            }
            throw e;
        }
        if (dbName != null && !name.startsWith("dbm_") && DBMDatabase.names().contains(dbName.toUpperCase())) {
            DBMDatabase.open(dbName).protocol(user + ": " + (name.equals("user_logon") ? name : command));
        }
        return reply;
    }

    private String dispatch(String name, List<String> t, String command) throws DBMException, RTEException
    {
        String arg = t.size() > 1 ? t.get(1) : null;
        switch (name) {
        case "dbm_version":
            return "VERSION    = " + VERSION + "\nBUILD      = DBMServer " + VERSION + "   Build " + BUILD
                + "\nOS         = " + (File.separatorChar == '\\' ? "WIN64" : "UNIX") + "\nINSTROOT   = " + instRoot()
                + "\nLOGON      = True\nCODE       = UTF8\nSWAP       = full\nUNICODE    = YES\nINSTANCE   = OLTP\nSYSNAME    = "
                + System.getProperty("os.name") + "\n";
        case "dbm_getpath":
            if ("INDEPPROGPATH".equalsIgnoreCase(arg)) {
                return instRoot() + "\n";
            }
            if ("INDEPDATAPATH".equalsIgnoreCase(arg)) {
                return DBMDatabase.root().getAbsolutePath() + "\n";
            }
            throw paramError("unknown path " + arg);
        case "inst_enum":
            return VERSION + "." + BUILD.substring(1, 3) + "    " + instRoot() + "\n";
        case "db_enum": {
            StringBuilder s = new StringBuilder();
            for (String n : DBMDatabase.names()) {
                String state = DBMDatabase.open(n).state();
                s.append(n).append('\t').append(instRoot()).append('\t').append(VERSION).append('.').append(BUILD, 1, 3)
                    .append("\tfast\t").append(state.equals(DBMDatabase.ONLINE) ? "running" : state.toLowerCase()).append('\n');
            }
            return s.toString();
        }
        case "db_create": {
            int i = 1;
            while (i < t.size() && t.get(i).startsWith("-")) {
                i++;
            }
            if (t.size() < i + 2 || t.get(i + 1).indexOf(',') < 0) {
                throw paramError("usage: db_create [-a] [-u] <name> <user>,<password>");
            }
            String[] up = t.get(i + 1).split(",", 2);
            DBMDatabase db = DBMDatabase.create(t.get(i), up[0], up[1]);
            dbName = db.name;
            user = up[0].toUpperCase();
            closeSQL();
            return "";
        }
        case "user_logon": {
            DBMDatabase db = db();
            String[] up = arg == null ? new String[0] : arg.split(",", 2);
            if (up.length < 2 || !up[1].equals(db.cfg.getProperty("user." + up[0].toUpperCase()))) {
                user = null;
                throw new DBMException(-24950, "ERR_USRFAIL", "user authorization failed");
            }
            user = up[0].toUpperCase();
            return "";
        }
        case "user_get": {
            DBMDatabase db = logged();
            String u = arg == null ? user : arg.toUpperCase();
            if (db.cfg.getProperty("user." + u) == null) {
                throw new DBMException(-24950, "ERR_USRFAIL", "unknown user " + u);
            }
            return "SERVERRIGHTS=" + (u.equals(db.cfg.getProperty("dbmuser")) ? "DBInfoRead,SystemCmd,ExecLoad,UserMgm,DBStart,DBStop,Backup,Recovery,ParamCheckWrite,ParamFull,ParamRead,AccessSQL,AccessUtility,SharedMemoryMgm,SchedulerMgm,Scheduling,EvtDispMgm,EvtDisp" : "")
                + "\nGUIRIGHTS=\nSECONDPASSWORD=NO\nDISABLED=NO\nCOMMENT=\nUSERTYPE=" + (u.equals(db.cfg.getProperty("sysdba")) ? "DBA" : "DBM") + "\n";
        }
        // Accepted without effect; it always replies empty.
        case "user_system":
            return "";
        case "db_state": {
            DBMDatabase db = logged();
            String s = "State\n" + db.state() + "\n";
            if ("-v".equals(arg)) {
                // the stand-in writes no log, so only the data area fills up
                s += "Log Full   = NO\nDatabase Full   = " + (db.dataFull() ? "YES" : "NO") + "\n";
            }
            return s;
        }
        // Always reports FAST, whatever state the database is in.
        case "db_speed":
            logged();
            return "Speed\nFAST\n";
        case "db_offline":
        case "db_stop": {
            DBMDatabase db = logged();
            closeSQL();
            stopSQL(db);
            db.setState(DBMDatabase.OFFLINE);
            return "";
        }
        case "db_admin":
        case "db_cold": {
            DBMDatabase db = logged();
            closeSQL();
            if (!db.state().equals(DBMDatabase.OFFLINE)) {
                stopSQL(db);
            }
            db.setState(DBMDatabase.ADMIN);
            return "";
        }
        case "db_online":
        case "db_warm":
        case "db_restart": {
            DBMDatabase db = logged();
            if (db.cfg.getProperty("sysdba") == null) {
                throw new DBMException(-24951, "ERR_STATE", "database " + db.name + " is not initialized (db_activate)");
            }
            if (name.equals("db_restart")) {
                closeSQL();
                stopSQL(db);
            }
            db.setState(DBMDatabase.ONLINE);
            return "";
        }
        // Except for the database ident and the two log settings, every value is fixed. They do
        // not come from a log, because this stub writes none.
        case "db_restartinfo": {
            DBMDatabase db = logged();
            return "Restartable\t1\nBackup Required\t0\nUsed LOG Page\t0\nFirst LOG Page\t0\nLast LOG Page\t0\nDB Ident\t"
                + db.cfg.getProperty("dbident", "") + "\nLog Auto Overwrite\t" + db.cfg.getProperty("util.SET LOG AUTO OVERWRITE", "OFF").replaceAll(".*\\s", "")
                + "\nLog Volume Enabled\t" + db.cfg.getProperty("util.SET LOG WRITER", "ON").replaceAll(".*\\s", "") + "\n";
        }
        // No volumes are formatted. Any missing data or log volume gets an empty file, and the SQL
        // side is created by StandInRoot.activateDatabase.
        case "db_activate": {
            DBMDatabase db = logged();
            db.checkState(DBMDatabase.ADMIN);
            // an activated database has its data and log volumes: those not defined get the server's first ones
            String[][] volumes = {{"DATA", "DISKD0001", "6400"}, {"LOG", "DISKL001", "2560"}};
            for (String[] v : volumes) {
                if (db.cfg.keySet().stream().noneMatch(k -> ((String) k).startsWith("volume." + v[0] + "."))) {
                    addVolume(db, 1, v[0], v[1], "F", v[2]);
                }
            }
            if ("recover".equalsIgnoreCase(arg)) {
                String reply = recover(db, t.subList(2, t.size()));
                db.cfg.setProperty("sysdba", db.cfg.getProperty("sysdba", ""));
                db.save();
                return reply;
            }
            String[] up = arg == null ? new String[0] : arg.split(",", 2);
            if (up.length < 2) {
                throw paramError("usage: db_activate <dba>,<password>");
            }
            if (db.cfg.getProperty("sysdba") != null) {
                throw new DBMException(-24951, "ERR_STATE", "database " + db.name + " is already initialized");
            }
            try {
                StandInRoot.activateDatabase(db.name, up[0], up[1]);
            } catch (SQLException e) {
                throw sqlError(e);
            } catch (IOException e) {
                throw ioError(e);
            }
            db.cfg.setProperty("sysdba", up[0]);
            db.cfg.setProperty("sysdbapw", up[1]);
            db.cfg.setProperty("user." + up[0].toUpperCase(), up[1]);
            db.cfg.setProperty("dbident", hostName() + ":" + db.name + "_" + DBMDatabase.now("yyyyMMdd_HHmmss"));
            db.setState(DBMDatabase.ONLINE);
            return "";
        }
        case "db_drop": {
            DBMDatabase db = logged();
            closeSQL();
            if (!db.state().equals(DBMDatabase.OFFLINE)) {
                stopSQL(db);
                db.setState(DBMDatabase.OFFLINE);
            }
            db.drop();
            dbName = null;
            user = null;
            return "";
        }
        // This runs an H2 script from the class path rather than the server's own system table
        // load. Only its start, end or error lines go to the installation protocol.
        case "load_systab": {
            // loads the system tables (the catalog views) again; its protocol is the diagnosis file INSTPRT
            DBMDatabase db = logged();
            db.checkState(DBMDatabase.ONLINE);
            db.append("dbm.ins", DBMDatabase.now("yyyy-MM-dd HH:mm:ss") + " load_systab: loading the system tables of " + db.name + "\n");
            try (Connection c = h2(db); Statement st = c.createStatement()) {
                st.execute("RUNSCRIPT FROM 'classpath:/com/sap/dbtech/util/catalog.sql'");
            } catch (SQLException e) {
                db.append("dbm.ins", DBMDatabase.now("yyyy-MM-dd HH:mm:ss") + " ERR " + e.getMessage() + "\n");
                throw sqlError(e);
            }
            db.append("dbm.ins", DBMDatabase.now("yyyy-MM-dd HH:mm:ss") + " load_systab: system tables loaded\n");
            return "";
        }
        // Loads no tutorial data. It only checks that the database is ONLINE.
        case "load_tutorial":
            logged().checkState(DBMDatabase.ONLINE);
            return "";
        // These parameter session commands do nothing here and make no checks. param_put writes
        // dbm.cfg at once, whether or not a session is open.
        case "param_startsession":
        case "param_abortsession":
        case "param_checkall":
        case "param_commitsession":
        case "param_rmfile":
            logged();
            return "";
        case "param_init": {
            DBMDatabase db = logged();
            db.cfg.setProperty("param.INSTANCE_TYPE", arg == null ? "OLTP" : arg.toUpperCase());
            db.save();
            return "";
        }
        case "param_put": {
            DBMDatabase db = logged();
            int i = 1;
            while (i < t.size() && t.get(i).startsWith("-")) {
                i++;
            }
            if (t.size() < i + 2) {
                throw paramError("usage: param_put [-permanent] [-running] <name> <value> [<comment>]");
            }
            putParam(db, t.get(i).toUpperCase(), t.get(i + 1), t.size() > i + 2 ? t.get(i + 2) : "");
            return "";
        }
        case "param_getvalue":
            return param(logged(), arg) + "\n";
        case "param_getfull": {
            DBMDatabase db = logged();
            String v = param(db, arg);
            return arg.toUpperCase() + "\n" + v + "\n" + v + "\nGROUP\tGENERAL\nACTIVEVALUE\t" + v + "\nCHANGE\tOFFLINE\nHELP\nParameter "
                + arg.toUpperCase() + "\nEXPLAIN\nParameter " + arg.toUpperCase() + " of the database.\n";
        }
        case "param_extgetall": {
            DBMDatabase db = logged();
            StringBuilder s = new StringBuilder();
            for (String key : new TreeMap<Object, Object>(db.cfg).keySet().toArray(new String[0])) {
                if (key.startsWith("param.")) {
                    s.append(key.substring(6)).append("\tSTRING\t").append(db.cfg.getProperty(key)).append("\tGENERAL\n");
                }
            }
            return s.toString();
        }
        // Always replies empty for a logged-on user, because no parameter file versions exist.
        case "param_versions":
            // parameter file versions are not kept: the parameters live in dbm.cfg
        case "param_extgetallnext":
            logged();
            return "";
        case "param_gethistory": {
            DBMDatabase db = logged();
            String p = arg == null ? "" : arg.substring(arg.indexOf('=') + 1).toUpperCase();
            StringBuilder s = new StringBuilder(pad("DATE", 9) + pad("TIME", 9) + pad("NEWVALUE", 41) + "COMMENT         \n");
            for (String line : db.lines("dbm.pah")) {
                String[] f = line.split("\t", -1);
                if (f.length > 4 && f[2].equals(p)) {
                    s.append(pad(f[0], 9)).append(pad(f[1], 9)).append(pad(f[3], 41)).append(pad(f[4], 16)).append('\n');
                }
            }
            return s.toString();
        }
        case "param_addvolume":
        case "param_adddevspace": {
            DBMDatabase db = logged();
            if (t.size() < 6) {
                throw paramError("usage: param_addvolume <n> DATA|LOG <device> F|L|R <size>");
            }
            addVolume(db, Integer.parseInt(t.get(1)), t.get(2).toUpperCase(), t.get(3), t.get(4), t.get(5));
            return "";
        }
        case "param_delvolume":
        case "db_deletevolume": {
            DBMDatabase db = logged();
            String type = (name.equals("db_deletevolume") ? arg : t.get(2)).toUpperCase();
            String number = name.equals("db_deletevolume") ? t.get(2) : t.get(1);
            if (db.cfg.remove("volume." + type + "." + String.format("%04d", Integer.parseInt(number))) == null) {
                throw paramError("volume " + type + " " + number + " not found");
            }
            db.save();
            return "";
        }
        case "db_addvolume": {
            DBMDatabase db = logged();
            db.checkState(DBMDatabase.ADMIN, DBMDatabase.ONLINE);
            int n = 1;
            while (db.cfg.getProperty("volume." + arg.toUpperCase() + "." + String.format("%04d", n)) != null) {
                n++;
            }
            addVolume(db, n, arg.toUpperCase(), t.get(2), t.get(3), t.get(4));
            return "";
        }
        case "param_getvolsall": {
            DBMDatabase db = logged();
            StringBuilder s = new StringBuilder("MAXDATAVOLUMES " + param(db, "MAXDATAVOLUMES") + "\nMAXLOGVOLUMES " + param(db, "MAXLOGVOLUMES") + "\n");
            for (Object k : new TreeMap<Object, Object>(db.cfg).keySet()) {
                String key = (String) k;
                if (key.matches("volume\\.M?" + (arg == null ? "[A-Z]+" : arg.toUpperCase()) + "\\..*")) {
                    String[] v = db.cfg.getProperty(key).split("\t");
                    String[] kp = key.split("\\.");
                    if (kp[1].startsWith("M")) {
                        // a mirror: name, device type and device
                        s.append("M_").append(kp[1].substring(1)).append("_VOLUME_").append(kp[2]).append(' ').append(v[1]).append(' ').append(v[0]).append('\n');
                        continue;
                    }
                    s.append(kp[1]).append("_VOLUME_").append(kp[2]).append(' ').append(v[2]).append(' ').append(v[1]).append(' ');
                    s.append(kp[1].equals("LOG") ? "\"" + v[0] + "\" 1" : v[0]).append('\n');
                }
            }
            return s.toString();
        }
        case "auto_extend":
        case "auto_update_statistics":
            return onOff(logged(), name, t, name.equals("auto_extend") ? " 90" : "");
        case "autolog_on":
        case "autolog_off":
        case "autolog_cancel":
        case "autolog_show": {
            DBMDatabase db = logged();
            if (name.equals("autolog_on")) {
                db.checkState(DBMDatabase.ONLINE);
                db.cfg.setProperty("autolog", "ON");
            } else if (!name.equals("autolog_show")) {
                db.cfg.setProperty("autolog", "OFF");
            }
            db.save();
            return "AUTOSAVE IS " + db.cfg.getProperty("autolog", "OFF") + "\n";
        }
        case "medium_getall": {
            DBMDatabase db = logged();
            StringBuilder s = new StringBuilder();
            for (Object k : new TreeMap<Object, Object>(db.cfg).keySet()) {
                if (((String) k).startsWith("medium.")) {
                    s.append(db.cfg.getProperty((String) k)).append('\n');
                }
            }
            return s.toString();
        }
        case "medium_put": {
            DBMDatabase db = logged();
            if (t.size() < 5) {
                throw paramError("usage: medium_put <name> <location> <type> <backup type> [<size> <blocksize> <overwrite> <autoloader> <oscommand> <tool type>]");
            }
            String old = db.cfg.getProperty("medium." + t.get(1).toUpperCase());
            String now = DBMDatabase.now("yyyyMMddHHmmss");
            db.cfg.setProperty("medium." + t.get(1).toUpperCase(), t.get(1) + "\t" + t.get(2) + "\t" + t.get(3).toUpperCase() + "\t"
                + t.get(4).toUpperCase() + "\t" + field(t, 5, "0") + "\t" + field(t, 6, "8") + "\t" + field(t, 7, "NO") + "\t"
                + field(t, 8, "NO") + "\t" + field(t, 9, "") + "\t" + (old == null ? now : old.split("\t")[9]) + "\t" + now + "\t\t"
                + field(t, 10, "NONE"));
            db.save();
            return "";
        }
        case "medium_delete": {
            DBMDatabase db = logged();
            if (arg == null || db.cfg.remove("medium." + arg.toUpperCase()) == null) {
                throw new DBMException(-24986, "ERR_NOMEDIA", "medium " + arg + " not found");
            }
            db.save();
            return "";
        }
        case "get_default":
            logged();
            if (command.contains("<block_size>")) {
                return "8\n";
            }
            throw paramError("no default for " + rest(command));
        case "explain":
            if ("medium_put".equalsIgnoreCase(arg) && command.contains("<tool_type>")) {
                return "<tool_type>\nNONE      no backup tool\n";
            }
            return (arg == null ? "" : arg) + "\n";
        case "help":
            return "dbm_version\ndbm_getpath\ndb_enum\ndb_create\ndb_state\ndb_offline\ndb_admin\ndb_online\nparam_put\nparam_getvalue\n"
                + "medium_put\nmedium_getall\nbackup_start\nbackup_history_list\nrecover_start\nfile_getlist\nshow_list\ndb_execute\n";
        case "backup_start":
        case "backup_replace":
        case "backup_ignore":
            return lastResult = backup(logged(), name, t);
        // Nothing can be cancelled, because backup and recovery run to the end inside the command.
        // The reply is the last result, or empty.
        case "backup_cancel":
        case "recover_cancel":
            logged();
            return lastResult == null ? "" : lastResult;
        case "backup_state":
        case "recover_state":
            logged();
            if (lastResult == null) {
                throw new DBMException(-24935, "ERR_NOSAVE", "no backup or recovery action");
            }
            return lastResult;
        case "backup_labeloffline": {
            DBMDatabase db = logged();
            String[] m = medium(db, arg);
            File f = device(db, m[1]);
            for (String line : db.lines("dbm.knl")) {
                if (line.split("\\|")[10].trim().equalsIgnoreCase(m[0]) && f.isFile()) {
                    return "Returncode\t0\nLabel\t" + line.split("\\|")[1].trim() + "\nMedianame\t" + m[0] + "\nLocation\t" + f + "\n";
                }
            }
            throw new DBMException(-24920, "ERR_FILE", "no backup on medium " + arg);
        }
        // The history commands need no open or close here. backup_history_list returns the whole
        // history at once, so listnext always ends it.
        case "backup_history_open":
        case "backup_history_close":
            logged();
            return "";
        case "backup_history_listnext":
            logged();
            return "END\n";
        case "backup_history_list":
            return historyList(logged(), t);
        case "recover_start":
        case "recover_replace":
        case "recover_ignore": {
            DBMDatabase db = logged();
            db.checkState(DBMDatabase.ADMIN);
            return lastResult = recover(db, t.subList(1, t.size()));
        }
        case "recover_volume":
            logged().checkState(DBMDatabase.ADMIN);
            return "";
        case "file_getlist": {
            DBMDatabase db = logged();
            StringBuilder s = new StringBuilder("Key\tType\tSize\tDate\tTime\tComment\tFilename\n");
            String[][] files = {{"KNLMSG", "knldiag", "Database Messages"}, {"KNLXML", "knldiag.xml", "Database Messages (XML)"}, {"DBMPRT", "dbm.prt", "Database Manager Protocol"},
                    {"DBMMDF", "dbm.mmm", "Backup Media"}, {"BACKHIST", "dbm.knl", "Backup History"}, {"PARAMHIST", "dbm.pah", "Parameter History"},
                    {"INSTPRT", "dbm.ins", "Installation Protocol"}};
            for (String[] f : files) {
                File file = new File(db.dir, f[1]);
                if (file.isFile()) {
                    s.append(f[0]).append(f[1].endsWith(".xml") ? "\tXML\t" : "\tASCII\t").append(file.length()).append('\t')
                        .append(new java.text.SimpleDateFormat("yyyyMMdd\tHHmmss").format(new java.util.Date(file.lastModified())))
                        .append('\t').append(f[2]).append('\t').append(f[1]).append('\n');
                }
            }
            return s.toString();
        }
        case "file_getfirst": {
            DBMDatabase db = logged();
            String data = fileData(db, arg);
            return "1\nEND\n" + data.length() + " " + data.length() + "\n" + data;
        }
        // file_getfirst already returned the whole file, so this always reports END with no
        // further data.
        case "file_getnext":
            logged();
            return (t.size() > 2 ? t.get(2) : "1") + "\nEND\n0 0\n";
        case "show_list":
            logged();
            return String.join("\n", SHOWS) + "\n";
        case "show":
        case "db_cons": {
            DBMDatabase db = logged();
            if (name.equals("db_cons") && ("CANCEL".equalsIgnoreCase(arg) || "KILL".equalsIgnoreCase(arg)) && t.size() > 2) {
                // a task is a session of the database: cancel ends its running command, kill ends the session
                db.checkState(DBMDatabase.ONLINE);
                try (Connection c = h2(db); PreparedStatement ps = c.prepareStatement("CANCEL".equalsIgnoreCase(arg) ? "CALL CANCEL_SESSION(?)" : "CALL ABORT_SESSION(?)")) {
                    ps.setInt(1, Integer.parseInt(t.get(2)));
                    ps.execute();
                } catch (SQLException e) {
                    throw sqlError(e);
                }
                return "";
            }
            String what = (name.equals("db_cons") && "show".equalsIgnoreCase(arg) ? (t.size() > 2 ? t.get(2) : "") : (arg == null ? "" : arg)).toUpperCase();
            return "END\n" + what + "\n" + show(db, what);
        }
        case "show_next":
            logged();
            return "END\n\n";
        case "trace_show": {
            DBMDatabase db = logged();
            StringBuilder s = new StringBuilder("Name\tState\tLevel\tDescription\n");
            for (String tr : TRACES) {
                s.append(tr).append('\t').append(db.cfg.getProperty("trace." + tr, "OFF")).append("\t0\t").append(tr.toLowerCase()).append(" trace\n");
            }
            return s.toString();
        }
        case "trace_on":
        case "trace_off": {
            DBMDatabase db = logged();
            for (int i = 1; i < t.size(); i++) {
                db.cfg.setProperty("trace." + t.get(i).toUpperCase(), name.equals("trace_on") ? "ON" : "OFF");
            }
            db.save();
            return "";
        }
        case "trace_clear":
        case "trace_flush":
        case "trace_prot":
        case "trace_protopt": {
            DBMDatabase db = logged();
            if (name.equals("trace_clear")) {
                new File(db.dir, "knltrace").delete();
            } else if (!name.equals("trace_protopt")) {
                db.append("knltrace", DBMDatabase.now("yyyy-MM-dd HH:mm:ss") + " trace " + rest(command) + "\n");
            }
            return "";
        }
        // No analyzer process runs here. A snapshot is taken on start or stop, and on a dban_state
        // call once the interval (900 seconds by default) has passed since the last one.
        case "dban_start":
        case "dban_stop":
        case "dban_state": {
            DBMDatabase db = logged();
            if (!name.equals("dban_state")) {
                db.checkState(DBMDatabase.ONLINE);
                db.cfg.setProperty("dban", name.equals("dban_start") ? "active" : "inactive");
                for (int i = 1; i + 1 < t.size(); i++) {
                    if (t.get(i).equals("-t") || t.get(i).equals("-f")) {
                        db.cfg.setProperty(t.get(i).equals("-t") ? "dban.interval" : "dban.config", t.get(++i).split(",")[0]);
                    }
                }
                if (name.equals("dban_start")) {
                    db.cfg.setProperty("dban.started", DBMDatabase.now("yyyy-MM-dd HH:mm:ss"));
                }
                db.save();
                analyzerSnapshot(db, name.equals("dban_start") ? "Database Analyzer started" : "Database Analyzer stopped");
            } else if ("active".equals(db.cfg.getProperty("dban")) && System.currentTimeMillis()
                >= Long.parseLong(db.cfg.getProperty("dban.last", "0")) + 1000 * Long.parseLong(db.cfg.getProperty("dban.interval", "900"))) {
                analyzerSnapshot(db, null);
            }
            if (!"active".equals(db.cfg.getProperty("dban"))) {
                return "INFO 20: Database Analyzer not active\n";
            }
            return "INFO 13: Database Analyzer active\nDATABASE = " + db.name + "\nNODE = " + hostName() + "\nRUNDIRECTORY = " + db.dir
                + "\nCONFIGFILE = " + db.cfg.getProperty("dban.config", "dbanalyzer.cfg") + "\nPROTOCOLDIRECTORY = " + new File(db.dir, "analyzer")
                + "\nINTERVAL = " + db.cfg.getProperty("dban.interval", "900") + "\nPROCESSID = " + ProcessHandle.current().pid()
                + "\nSESSIONID = " + db.cfg.getProperty("dban.started").replaceAll("\\D", "") + "\nDRIVER = com.sap.dbtech.jdbc.DriverSapDB\nSTARTED = "
                + db.cfg.getProperty("dban.started") + "\n";
        }
        case "db_connect":
        case "sql_connect":
        case "util_connect": {
            DBMDatabase db = logged();
            if (!name.equals("sql_connect") && db.state().equals(DBMDatabase.ADMIN)) {
                // in ADMIN state the session runs the utility commands only (executeSQL)
                closeSQL();
                return "";
            }
            connectSQL(db, arg);
            return "";
        }
        case "db_release":
        case "sql_release":
        case "util_release":
            closeSQL();
            return "";
        case "db_execute":
        case "db_executenice":
        case "sql_execute":
        case "util_execute":
            return executeSQL(logged(), rest(command), name.equals("db_executenice"));
        case "db_fetch":
        case "sql_fetch":
            logged();
            return fetch();
        case "sql_info":
            return sqlInfo(logged(), rest(command));
        case "release":
        case "quit":
        case "exit":
        case "bye":
            closeSQL();
            return "";
        default:
            throw new DBMException(-24977, "ERR_COMMAND", "unknown DBM command \"" + name + "\"");
        }
    }

    private static String field(List<String> t, int i, String dflt)
    {
        return t.size() > i ? t.get(i) : dflt;
    }

    static String pad(String s, int n)
    {
        StringBuilder b = new StringBuilder(s);
        while (b.length() < n) {
            b.append(' ');
        }
        return b.toString();
    }

    private static String hostName()
    {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (IOException e) {
            return "localhost";
        }
    }

    private static String param(DBMDatabase db, String name) throws DBMException
    {
        String v = name == null ? null : db.cfg.getProperty("param." + name.toUpperCase());
        if (v == null) {
            throw paramError("unknown parameter " + name);
        }
        return v;
    }

    private static void putParam(DBMDatabase db, String name, String value, String comment) throws DBMException
    {
        db.cfg.setProperty("param." + name, value);
        db.save();
        db.append("dbm.pah", DBMDatabase.now("yyyyMMdd") + "\t" + DBMDatabase.now("00HHmmss") + "\t" + name + "\t" + value + "\t" + comment + "\n");
    }

    /**
     * The volume's file is created at once and stays empty. The size is only recorded, for example
     * 6400 pages for the default data volume, and is used by the analyzer's usage figure.
     */
    private static void addVolume(DBMDatabase db, int n, String type, String device, String deviceType, String size) throws DBMException
    {
        if (!type.matches("M?(DATA|LOG)")) {
            throw paramError("unknown volume type " + type);
        }
        db.cfg.setProperty("volume." + type + "." + String.format("%04d", n), device + "\t" + deviceType.toUpperCase() + "\t" + Long.parseLong(size));
        db.save();
        File f = device(db, device);
        try {
            if (f.getParentFile() != null) {
                f.getParentFile().mkdirs();
            }
            f.createNewFile();
        } catch (IOException e) {
            throw ioError(e);
        }
    }

    private static String onOff(DBMDatabase db, String name, List<String> t, String extra) throws DBMException
    {
        String arg = t.size() > 1 ? t.get(1).toUpperCase() : "SHOW";
        if (arg.equals("ON") || arg.equals("OFF")) {
            db.cfg.setProperty(name, arg);
            db.save();
        } else if (!arg.equals("SHOW")) {
            throw paramError("usage: " + name + " ON|OFF|SHOW");
        }
        String v = db.cfg.getProperty(name, "OFF");
        return v + (v.equals("ON") ? extra : "") + "\n";
    }

    /** name, location, device type, backup type of a medium */
    private static String[] medium(DBMDatabase db, String name) throws DBMException
    {
        String m = name == null ? null : db.cfg.getProperty("medium." + name.toUpperCase());
        if (m == null) {
            throw new DBMException(-24986, "ERR_NOMEDIA", "medium " + name + " not found");
        }
        return m.split("\t");
    }

    private static File device(DBMDatabase db, String location)
    {
        File f = new File(location);
        return f.isAbsolute() ? f : new File(db.dir, location);
    }

    /**
     * Whatever the backup type, the same H2 backup of the whole database is written, never a log
     * or page backup. Pages are the file size divided by 8192 and rounded up, so 20000 bytes give
     * 3. The label counts earlier history lines with the same prefix.
     */
    private String backup(DBMDatabase db, String name, List<String> t) throws DBMException
    {
        db.checkState(DBMDatabase.ADMIN, DBMDatabase.ONLINE);
        String[] m = medium(db, t.size() > 1 ? t.get(1) : null);
        String type = t.size() > 2 ? t.get(2).toUpperCase() : m[3];
        String prefix = type.startsWith("LOG") || type.startsWith("AUTO") ? "LOG" : type.equals("PAGES") ? "PAG" : "DAT";
        String location = name.equals("backup_replace") && t.size() > 2 ? t.get(2) : m[1];
        File f = device(db, location);
        String start = DBMDatabase.now("yyyy-MM-dd HH:mm:ss");
        closeSQL();
        long size;
        try {
            if (f.getParentFile() != null) {
                f.getParentFile().mkdirs();
            }
            if (f.exists() && "NO".equalsIgnoreCase(m[6]) && !name.equals("backup_ignore")) {
                f.delete();
            }
            try (Connection c = h2(db); PreparedStatement ps = c.prepareStatement("BACKUP TO ?")) {
                ps.setString(1, f.getAbsolutePath());
                ps.execute();
            }
            size = f.length();
        } catch (SQLException e) {
            throw sqlError(e);
        }
        List<String> history = db.lines("dbm.knl");
        int number = 1;
        for (String line : history) {
            if (line.split("\\|")[1].trim().startsWith(prefix)) {
                number++;
            }
        }
        String label = prefix + "_" + String.format("%09d", number);
        String key = String.format("%012X", System.currentTimeMillis());
        long pages = (size + 8191) / 8192;
        String action = db.state().equals(DBMDatabase.ONLINE) ? "SAVE WARM" : "SAVE COLD";
        db.append("dbm.knl", key + "|" + pad(label, 13) + "|" + pad(action, 10) + "|" + start + "|" + start + "|" + start + "|"
            + DBMDatabase.now("yyyy-MM-dd HH:mm:ss") + "|" + pad("", 10) + "|" + pad("", 10) + "|" + pad("NO", 3) + "|" + pad(m[0], 64)
            + "|" + pad(Long.toString(pages), 10) + "|" + pad("1", 3) + "|" + pad("0", 6) + "|" + pad("", 40) + "|\n");
        db.append("dbm.mdf", key + "|" + pad(m[0], 64) + "|" + pad(m[2].equals("PIPE") ? "VFTPIPE" : "VFTFILE", 12) + "|" + pad(m[6], 3) + "|"
            + pad(m[4], 10) + "|" + pad(m[5], 10) + "|S|" + pad(location, 256) + "|" + pad(m[12], 12) + "|\n");
        db.protocol("backup " + label + " to " + f);
        return result(db, m[0], f, label, pages);
    }

    private static String result(DBMDatabase db, String medium, File f, String label, long pages)
    {
        String date = DBMDatabase.now("yyyyMMdd");
        String time = DBMDatabase.now("00HHmmss");
        return "Returncode\t0\nDate\t" + date + "\nTime\t" + time + "\nServer\t" + hostName() + "\nDatabase\t" + db.name
            + "\nKernel Version\tKernel    " + VERSION + "   Build " + BUILD + "\nPages Transferred\t" + pages + "\nPages Left\t0\nVolumes\t1\nMedianame\t"
            + medium + "\nLocation\t" + f.getPath() + "\nLabel\t" + label + "\nIs Consistent\ttrue\nFirst LOG Page\t0\nLast LOG Page\t0\nDB Stamp 1 Date\t"
            + date + "\nDB Stamp 1 Time\t" + time + "\nDB Stamp 2 Date\t" + date + "\nDB Stamp 2 Time\t" + time + "\nPage Count\t" + pages
            + "\nDevices Used\t1\nDatabase ID\t" + db.cfg.getProperty("dbident", db.name) + "\nMax Used Data Page\t" + pages + "\n";
    }

    /**
     * Replaces the H2 files with the backup's contents. No log is applied and no volumes are
     * restored.
     */
    private String recover(DBMDatabase db, List<String> t) throws DBMException
    {
        String[] m = medium(db, t.isEmpty() ? null : t.get(0));
        File f = device(db, m[1]);
        if (!f.isFile()) {
            throw new DBMException(-24920, "ERR_FILE", "backup file " + f + " not found");
        }
        closeSQL();
        stopSQL(db);
        try {
            DeleteDbFiles.execute(db.dir.getAbsolutePath(), "sql", true);
            Restore.execute(f.getAbsolutePath(), db.dir.getAbsolutePath(), "sql");
        } catch (RuntimeException e) {
            throw new DBMException(-24920, "ERR_FILE", "recovery from " + f + " failed: " + e.getMessage());
        }
        String label = "DAT_000000001";
        for (String line : db.lines("dbm.knl")) {
            String[] c = line.split("\\|");
            if (c[10].trim().equalsIgnoreCase(m[0])) {
                label = c[1].trim();
            }
        }
        String now = DBMDatabase.now("yyyy-MM-dd HH:mm:ss");
        db.append("dbm.knl", String.format("%012X", System.currentTimeMillis()) + "|" + pad(label, 13) + "|" + pad("RESTORE", 10) + "|" + now + "|"
            + now + "|" + now + "|" + now + "|" + pad("", 10) + "|" + pad("", 10) + "|" + pad("NO", 3) + "|" + pad(m[0], 64) + "|"
            + pad(Long.toString((f.length() + 8191) / 8192), 10) + "|" + pad("1", 3) + "|" + pad("0", 6) + "|" + pad("", 40) + "|\n");
        db.protocol("recovery " + label + " from " + f);
        return result(db, m[0], f, label, (f.length() + 8191) / 8192);
    }

    private static String historyList(DBMDatabase db, List<String> t) throws DBMException
    {
        String key = null;
        String action = null;
        String label = null;
        boolean media = false;
        boolean inverted = false;
        for (int i = 1; i < t.size(); i++) {
            String o = t.get(i);
            if (o.equals("-k") && i + 1 < t.size()) {
                key = t.get(++i);
            } else if (o.equals("-a") && i + 1 < t.size()) {
                action = t.get(++i).toUpperCase();
            } else if (o.equals("-l") && i + 1 < t.size()) {
                label = t.get(++i).toUpperCase();
            } else if (o.equals("-m")) {
                media = true;
            } else if (o.equals("-I")) {
                inverted = true;
            }
        }
        List<String> lines = db.lines("dbm.knl");
        List<String> mediaLines = db.lines("dbm.mdf");
        List<String> out = new ArrayList<String>();
        for (String line : lines) {
            String[] c = line.split("\\|");
            if ((key == null || c[0].equals(key)) && (action == null || c[2].trim().startsWith(action))
                && (label == null || c[1].trim().startsWith(label))) {
                StringBuilder s = new StringBuilder(line);
                if (media) {
                    for (String ml : mediaLines) {
                        if (ml.startsWith(c[0] + "|")) {
                            s.append("\nM:").append(ml.substring(c[0].length() + 1));
                        }
                    }
                }
                out.add(s.toString());
            }
        }
        if (inverted) {
            java.util.Collections.reverse(out);
        }
        return "END\n" + String.join("\n", out) + (out.isEmpty() ? "" : "\n");
    }

    /**
     * The stand-in's database analyzer: takes a snapshot when started, stopped, and when asked for its state after an interval;
     * a snapshot is an entry of the day's protocol analyzer/yyyyMMdd/dban.prt (diagnosis file ANALYZER#\yyyyMMdd\dban.prt)
     */
    private static void analyzerSnapshot(DBMDatabase db, String event) throws DBMException
    {
        long usable = 0;
        for (String k : db.cfg.stringPropertyNames()) {
            if (k.startsWith("volume.DATA.")) {
                usable += Long.parseLong(db.cfg.getProperty(k).replaceAll(".*\t", "")) * 8;
            }
        }
        long used = new File(db.dir, "sql.mv.db").length() / 1024;
        int number = Integer.parseInt(db.cfg.getProperty("dban.snapshots", "0")) + 1;
        db.cfg.setProperty("dban.snapshots", Integer.toString(number));
        db.cfg.setProperty("dban.last", Long.toString(System.currentTimeMillis()));
        db.save();
        File dir = new File(db.dir, "analyzer/" + DBMDatabase.now("yyyyMMdd"));
        dir.mkdirs();
        db.append("analyzer/" + dir.getName() + "/dban.prt", "===== #" + number + " at " + DBMDatabase.now("yyyy-MM-dd HH:mm:ss") + "\n"
            + (event == null ? "" : "*  I  " + event + "\n") + (used * 10 > usable * 9 ? "* W1  " : "*  I  ") + "Data area: " + used + " KB used of "
            + usable + " KB\n");
    }

    private static String fileData(DBMDatabase db, String id) throws DBMException
    {
        if (id != null && id.toUpperCase().startsWith("ANALYZER")) {
            // the analyzer's protocol folder: ANALYZER lists its days, ANALYZER#\day the day's files
            File f = new File(db.dir, "analyzer" + id.substring(8).replaceFirst("^#", "").replace('\\', '/'));
            if (f.isFile()) {
                try {
                    return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
                } catch (IOException e) {
                    throw ioError(e);
                }
            }
            StringBuilder s = new StringBuilder("Key\tType\tSize\tDate\tTime\tComment\tFilename\n");
            File[] files = f.listFiles();
            if (files != null) {
                java.util.Arrays.sort(files);
                for (File c : files) {
                    s.append(id).append(id.length() == 8 ? "#\\" : "\\").append(c.getName()).append(c.isDirectory() ? "\tDIRECTORY\t" : "\tASCII\t")
                        .append(c.length()).append('\t').append(new java.text.SimpleDateFormat("yyyyMMdd\tHHmmss").format(new java.util.Date(c.lastModified())))
                        .append('\t').append(c.getName()).append('\t').append(c.getName()).append('\n');
                }
            }
            return s.toString();
        }
        String[][] files = {{"KNLMSG", "knldiag"}, {"KNLXML", "knldiag.xml"}, {"DBMPRT", "dbm.prt"}, {"DBMMDF", "dbm.mmm"}, {"BACKHIST", "dbm.knl"}, {"PARAMHIST", "dbm.pah"}, {"INSTPRT", "dbm.ins"}};
        for (String[] f : files) {
            if (f[0].equalsIgnoreCase(id)) {
                try {
                    File file = new File(db.dir, f[1]);
                    return file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
                } catch (IOException e) {
                    throw ioError(e);
                }
            }
        }
        throw new DBMException(-24920, "ERR_FILE", "unknown file " + id);
    }

    private static String show(DBMDatabase db, String what) throws DBMException
    {
        switch (what) {
        case "STATE":
            return "Database " + db.name + " is " + db.state() + "\n";
        case "VERSIONS":
            return "Kernel    " + VERSION + "   Build " + BUILD + "\n";
        case "PARAMS": {
            StringBuilder s = new StringBuilder();
            for (Object k : new TreeMap<Object, Object>(db.cfg).keySet()) {
                if (((String) k).startsWith("param.")) {
                    s.append(pad(((String) k).substring(6), 32)).append(db.cfg.getProperty((String) k)).append('\n');
                }
            }
            return s.toString();
        }
        case "VOLUMES": {
            StringBuilder s = new StringBuilder();
            for (Object k : new TreeMap<Object, Object>(db.cfg).keySet()) {
                if (((String) k).startsWith("volume.")) {
                    s.append(pad(((String) k).substring(7), 12)).append(db.cfg.getProperty((String) k).replace('\t', ' ')).append('\n');
                }
            }
            return s.toString();
        }
        case "TASKS":
        case "ACTIVE":
        case "RUNNABLE": {
            // the database's tasks are its SQL sessions, as DOMAIN.SYSMON_TASK and its views list them (this look-up's own left out),
            // in the console's columns: id, UKT, thread id in hex, type, application pid, state, cancel flag
            db.checkState(DBMDatabase.ONLINE, DBMDatabase.ADMIN);
            StringBuilder s = new StringBuilder("SERVERDB: " + db.name + "\n\nID   UKT Win    TASK    APPL    Current         Cancel\n"
                + "         tid    type    pid     state           flag\n");
            // Only SQL sessions are listed as tasks. The UKT column is always 1, and nothing is
            // listed while the SQL database is not active.
            if (StandInRoot.isActive(db.name)) {
                String view = what.equals("TASKS") ? "SYSMON_TASK" : what.equals("ACTIVE") ? "SYSMON_ACTIVE_TASK" : "SYSMON_RUNNABLE";
                try (Connection c = h2(db); Statement st = c.createStatement(); ResultSet rs = st.executeQuery(
                    "SELECT DBPID, OSPID, TASKTYPE, APPID, STATEDESC, CANCEL_FLAG FROM DOMAIN." + view + " WHERE DBPID <> SESSION_ID() ORDER BY DBPID")) {
                    while (rs.next()) {
                        s.append(String.format("T%-3d %3d 0x%04X %-7s %7s %-14s  %1s\n", rs.getInt(1), 1, rs.getLong(2), rs.getString(3),
                            rs.getString(4) == null ? "" : rs.getString(4), rs.getString(5), rs.getString(6) == null ? "" : rs.getString(6)));
                    }
                } catch (SQLException e) {
                    throw sqlError(e);
                }
            }
            return s.toString();
        }
        default:
            throw paramError("unknown show " + what);
        }
    }

    private void connectSQL(DBMDatabase db, String userPassword) throws DBMException
    {
        db.checkState(DBMDatabase.ONLINE, DBMDatabase.ADMIN);
        closeSQL();
        String[] up = userPassword == null ? new String[] {db.cfg.getProperty("sysdba"), db.cfg.getProperty("sysdbapw")} : userPassword.split(",", 2);
        try {
            // SQL commands go through the JDBC driver's jdbc:sapdb URL to localhost, so they use
            // the same driver the callers use.
            Class.forName("com.sap.dbtech.jdbc.DriverSapDB");
            sqlConnection = DriverManager.getConnection("jdbc:sapdb://localhost/" + db.name, up[0], up.length > 1 ? up[1] : "");
        } catch (ClassNotFoundException e) {
            throw new DBMException(-24994, "ERR_RTE", e.toString());
        } catch (SQLException e) {
            throw sqlError(e);
        }
    }

    private void closeSQL()
    {
        try {
            if (sqlConnection != null) {
                sqlConnection.close();
            }
        } catch (SQLException e) {
            // closing a broken connection
        }
        sqlConnection = null;
        openResult = null;
    }

    private static Connection h2(DBMDatabase db) throws SQLException
    {
        return DriverManager.getConnection(StandInRoot.h2Url(db.name), StandInRoot.identifier(db.cfg.getProperty("sysdba")),
            StandInRoot.identifier(db.cfg.getProperty("sysdbapw")));
    }

    /** ends all SQL sessions of the database, as leaving ONLINE does */
    private static void stopSQL(DBMDatabase db)
    {
        if (StandInRoot.isActive(db.name)) {
            try (Connection c = h2(db); Statement st = c.createStatement()) {
                st.execute("SHUTDOWN");
            } catch (SQLException e) {
                // already closed
            }
        }
    }

    private static boolean isUtility(String sql)
    {
        String u = sql.toUpperCase();
        return u.startsWith("SET LOG") || u.startsWith("GET BAD LOG") || u.startsWith("RESTORE LOG") || u.startsWith("CHECK DATA")
            || u.startsWith("CLEAR LOG");
    }

    /**
     * Utility commands such as SET LOG only store their text in dbm.cfg and change nothing. Any
     * other non-SELECT statement is refused while the data volumes count as full.
     */
    private String executeSQL(DBMDatabase db, String sql, boolean nice) throws DBMException
    {
        if (isUtility(sql)) {
            db.checkState(DBMDatabase.ONLINE, DBMDatabase.ADMIN);
            db.cfg.setProperty("util." + sql.toUpperCase().replaceAll("\\s+(ON|OFF)$", ""), sql.toUpperCase());
            db.save();
            return "";
        }
        db.checkState(DBMDatabase.ONLINE);
        if (db.dataFull() && !sql.toUpperCase().startsWith("SELECT")) {
            throw new DBMException(-24798, "ERR_DBFULL", "database full: the data volumes are filled");
        }
        if (sqlConnection == null) {
            connectSQL(db, null);
        }
        try {
            Statement st = sqlConnection.createStatement();
            if (!st.execute(sql)) {
                return "";
            }
            openResult = st.getResultSet();
            if (!openResult.next()) {
                openResult = null;
                throw new DBMException(-24988, "ERR_SQL", "sql error", 100, "Row not found");
            }
            if (!nice) {
                return fetchRows();
            }
            ResultSetMetaData md = openResult.getMetaData();
            StringBuilder s = new StringBuilder();
            for (int i = 1; i <= md.getColumnCount(); i++) {
                s.append(pad(md.getColumnLabel(i), 20)).append(" = ").append(value(openResult, i)).append('\n');
            }
            boolean more = openResult.next();
            if (!more) {
                openResult = null;
            }
            return (more ? "CONTINUE\n" : "END\n") + s;
        } catch (SQLException e) {
            openResult = null;
            throw sqlError(e);
        }
    }

    private String fetch() throws DBMException
    {
        if (openResult == null) {
            throw new DBMException(-24988, "ERR_SQL", "sql error", 100, "Row not found");
        }
        try {
            return fetchRows();
        } catch (SQLException e) {
            openResult = null;
            throw sqlError(e);
        }
    }

    /** rows from the current one on, semicolon separated, strings quoted */
    private String fetchRows() throws SQLException
    {
        StringBuilder s = new StringBuilder();
        int n = openResult.getMetaData().getColumnCount();
        boolean more = true;
        for (int rows = 0; more && rows < FETCH_ROWS; rows++) {
            for (int i = 1; i <= n; i++) {
                s.append(i > 1 ? ";" : "").append(value(openResult, i));
            }
            s.append('\n');
            more = openResult.next();
        }
        if (!more) {
            openResult = null;
        }
        return (more ? "CONTINUE\n" : "END\n") + s;
    }

    private static String value(ResultSet rs, int i) throws SQLException
    {
        Object o = rs.getObject(i);
        if (o == null) {
            return "(null)";
        }
        if (o instanceof Number || o instanceof Boolean) {
            return o.toString();
        }
        return "'" + o.toString().replace("'", "''") + "'";
    }

    private String sqlInfo(DBMDatabase db, String sql) throws DBMException
    {
        db.checkState(DBMDatabase.ONLINE);
        if (sqlConnection == null) {
            connectSQL(db, null);
        }
        try (Statement st = sqlConnection.createStatement()) {
            st.setMaxRows(1);
            ResultSetMetaData md = st.executeQuery(sql).getMetaData();
            StringBuilder s = new StringBuilder();
            for (int i = 1; i <= md.getColumnCount(); i++) {
                s.append(i > 1 ? ";" : "").append(md.getColumnLabel(i));
            }
            return s + "\n";
        } catch (SQLException e) {
            throw sqlError(e);
        }
    }
}
