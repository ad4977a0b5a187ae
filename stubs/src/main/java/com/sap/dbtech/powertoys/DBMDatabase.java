// Part of the database manager stand-in (the server is not available): the state of one database
// on disk, in its folder under the stand-in root. dbm.cfg holds state, users, parameters, media and
// settings; dbm.knl the backup history; dbm.prt, dbm.pah, dbm.ins and knldiag the protocols it writes,
// knldiag.xml the diagnosis messages again as knldiag XML (one message list a message).
package com.sap.dbtech.powertoys;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import com.sap.dbtech.util.StandInRoot;

class DBMDatabase
{
    static final String OFFLINE = "OFFLINE";
    static final String ADMIN = "ADMIN";
    static final String ONLINE = "ONLINE";

    final String name;
    final File dir;
    final Properties cfg = new Properties();

    private DBMDatabase(String name, File dir)
    {
        this.name = name;
        this.dir = dir;
    }

    static File root()
    {
        return StandInRoot.root();
    }

    static List<String> names()
    {
        List<String> names = new ArrayList<String>();
        File[] files = root().listFiles();
        if (files != null) {
            for (File f : files) {
                if (new File(f, "dbm.cfg").isFile()) {
                    names.add(f.getName());
                }
            }
        }
        java.util.Collections.sort(names);
        return names;
    }

    static DBMDatabase open(String name) throws DBMException
    {
        DBMDatabase db = new DBMDatabase(name.toUpperCase(), StandInRoot.databaseFolder(name));
        File f = new File(db.dir, "dbm.cfg");
        if (!f.isFile()) {
            throw new DBMException(-24961, "ERR_DBNOTEXIST", "database " + db.name + " does not exist");
        }
        try (InputStream in = new FileInputStream(f)) {
            db.cfg.load(in);
        } catch (IOException e) {
            throw DBM.ioError(e);
        }
        return db;
    }

    static DBMDatabase create(String name, String user, String password) throws DBMException
    {
        DBMDatabase db = new DBMDatabase(name.toUpperCase(), StandInRoot.databaseFolder(name));
        if (new File(db.dir, "dbm.cfg").exists()) {
            throw new DBMException(-24962, "ERR_DBEXIST", "database " + db.name + " already exists");
        }
        try {
            StandInRoot.createDatabase(db.name);
        } catch (IOException e) {
            throw DBM.ioError(e);
        }
        db.cfg.setProperty("state", OFFLINE);
        db.cfg.setProperty("user." + user.toUpperCase(), password);
        db.cfg.setProperty("dbmuser", user.toUpperCase());
        String[][] params = {{"MAXDATAVOLUMES", "64"}, {"MAXLOGVOLUMES", "2"}, {"MAXUSERTASKS", "50"},
                {"MAXSERVERTASKS", "10"}, {"CACHE_SIZE", "10000"}, {"CACHEMEMORYSIZE", "10000"}, {"AUTOLOGBACKUPSIZE", "0"}, {"MAXCPU", "1"}, {"INSTANCE_TYPE", "OLTP"}, {"USEMIRROREDLOG", "NO"},
                {"RUNDIRECTORY", db.dir.getAbsolutePath()}, {"RUNDIRECTORYPATH", db.dir.getAbsolutePath()},
                {"KERNELVERSION", "KERNEL    " + DBM.VERSION + "    BUILD " + DBM.BUILD}};
        for (String[] p : params) {
            db.cfg.setProperty("param." + p[0], p[1]);
        }
        db.save();
        db.protocol("database created");
        return db;
    }

    void drop() throws DBMException
    {
        try {
            StandInRoot.dropDatabase(name);
        } catch (IOException e) {
            throw DBM.ioError(e);
        }
    }

    void save() throws DBMException
    {
        try (OutputStream out = new FileOutputStream(new File(dir, "dbm.cfg"))) {
            cfg.store(out, "database manager state of " + name);
        } catch (IOException e) {
            throw DBM.ioError(e);
        }
    }

    String state()
    {
        return cfg.getProperty("state", OFFLINE);
    }

    void setState(String state) throws DBMException
    {
        cfg.setProperty("state", state);
        save();
        try {
            StandInRoot.setOnline(name, state.equals(ONLINE));
        } catch (IOException e) {
            throw DBM.ioError(e);
        }
        knldiag("database state changed to " + state);
        message(1, "Info", "State changed to $STATE$", "STATE", state);
    }

    /** the data written (the H2 file) fills the data volumes */
    boolean dataFull()
    {
        long kb = 0;
        for (String key : cfg.stringPropertyNames()) {
            if (key.startsWith("volume.DATA.")) {
                String v = cfg.getProperty(key);
                kb += Long.parseLong(v.substring(v.lastIndexOf('\t') + 1)) * 8;
            }
        }
        // Full is judged by the size of the H2 file against the summed volume sizes (pages times 8
        // KB), not by the pages a database kernel has in use.
        return kb > 0 && new File(dir, "sql.mv.db").length() / 1024 >= kb;
    }

    void checkState(String... allowed) throws DBMException
    {
        for (String s : allowed) {
            if (s.equals(state())) {
                return;
            }
        }
        throw new DBMException(-24951, "ERR_STATE", "command not allowed in database state " + state());
    }

    static String now(String pattern)
    {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    void protocol(String line)
    {
        append("dbm.prt", now("yyyy-MM-dd HH:mm:ss") + " " + line + "\n");
    }

    void knldiag(String line)
    {
        append("knldiag", now("yyyy-MM-dd HH:mm:ss") + "      0 INFO      0 DBM      " + line + "\n");
    }

    /** a message of the diagnosis file in knldiag XML; the file stays a complete document */
    void message(int id, String severity, String text, String argument, String value)
    {
        String end = "</MessageLists>\n";
        String msg = "<MSGL PROCESS=\"" + ProcessHandle.current().pid() + "\" THREAD=\"0x" + Long.toHexString(Thread.currentThread().getId())
            + "\" TASK=\"T1\">\n<MSG COMP=\"DBM\" ID=\"" + id + "\" VERSION=\"1\" SEVERITY=\"" + severity + "\" TEXT=\"" + text
            + "\" _TIME=\"" + now("yyyy-MM-dd HH:mm:ss.SSS000") + "\" " + argument + "=\"" + value.replace("&", "&amp;").replace("<", "&lt;")
            .replace(">", "&gt;").replace("\"", "&quot;") + "\"/>\n</MSGL>\n";
        try (RandomAccessFile f = new RandomAccessFile(new File(dir, "knldiag.xml"), "rw")) {
            long at = Math.max(f.length() - end.length(), 0);
            f.seek(at);
            f.write(((at == 0 ? "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<MessageLists>\n" : "") + msg + end).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // best effort, as the other protocols
        }
    }

    void append(String file, String text)
    {
        try (FileWriter w = new FileWriter(new File(dir, file), StandardCharsets.UTF_8, true)) {
            w.write(text);
        } catch (IOException e) {
            // the protocols are best effort, like a full disk on the server
        }
    }

    List<String> lines(String file) throws DBMException
    {
        File f = new File(dir, file);
        try {
            return f.isFile() ? Files.readAllLines(f.toPath(), StandardCharsets.UTF_8) : new ArrayList<String>();
        } catch (IOException e) {
            throw DBM.ioError(e);
        }
    }
}
