/*
 * Stand-in for the database server: its DIAGNOSE MONITOR / DIAGNOSE ANALYZE switches, the
 * statements recorded while they are on, and EXPLAIN. The switches are rows of DOMAIN.DB_STATE
 * (catalog.sql), shared by all sessions of a database; they are written, like the records, over
 * a second connection of the session that commits at once.
 * Recorded numbers are measured on H2: runtime of the execution, rows qualified (rows of the
 * result or rows changed), rows read (H2's scan counts of the statement run again with EXPLAIN
 * ANALYZE), virtual reads counted as one page per 100 rows read.
 * Also counts the commands of each database for its monitor views (alias SYSDBA.STANDIN_COUNTERS).
 */
package com.sap.dbtech.jdbc;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.h2.tools.SimpleResultSet;

public class Diagnose
{
    static final Pattern COMMAND = Pattern.compile("\\s*DIAGNOSE\\s+(MONITOR|ANALYZE)\\s+(\\w+)(?:\\s+(\\w+))?(?:\\s+ON)?\\s*", Pattern.CASE_INSENSITIVE);
    /** The analysis' own statements are not recorded. */
    private static final Pattern OWN = Pattern.compile("\\b(?:DB_STATE|SYSMONITOR|SYSDATA_ANALYZE|SYSCMD_ANALYZE|SYSPARSEID|SYSMONDATA)\\b",
        Pattern.CASE_INSENSITIVE);
    private static final Pattern ACCESS = Pattern.compile("(?:FROM|JOIN|UPDATE)\\s+\"([^\"]+)\"\\.\"([^\"]+)\"[^/]*?/\\* ([^*]*?) \\*/");
    private static final Pattern SCAN_COUNT = Pattern.compile("/\\* scanCount: (\\d+) \\*/");
    private static final int PIECE = 2000;
    private static final AtomicLong SYSK = new AtomicLong(System.currentTimeMillis() * 1000);
    private static final String[] COUNTERS = {"SQL COMMANDS", "PREPARES", "EXECUTES", "COMMITS", "ROLLBACKS", "CREATES", "ALTERS", "DROPS",
        "SELECTS AND FETCHES", "INSERTS", "INSERTS, ROWS INSERTED", "UPDATES", "UPDATES, ROWS UPDATED", "DELETES", "DELETES, ROWS DELETED"};
    private static final Map<String, Map<String, AtomicLong>> COUNTS = new ConcurrentHashMap<String, Map<String, AtomicLong>>();

    /** counts a command of the database (H2 URL) */
    static void count(String url, String counter, long n) {
        Map<String, AtomicLong> counts = COUNTS.computeIfAbsent(url, k -> new ConcurrentHashMap<String, AtomicLong>());
        counts.computeIfAbsent(counter, k -> new AtomicLong()).addAndGet(n);
    }

    /** the command counters of the connected database (alias SYSDBA.STANDIN_COUNTERS) */
    public static ResultSet counters(Connection con) throws SQLException {
        SimpleResultSet rs = new SimpleResultSet();
        rs.addColumn("DESCRIPTION", Types.VARCHAR, 64, 0);
        rs.addColumn("VALUE", Types.VARCHAR, 20, 0);
        if (con.getMetaData().getURL().startsWith("jdbc:columnlist:")) return rs;
        String db;
        try (Statement stmt = con.createStatement(); ResultSet path = stmt.executeQuery("CALL DATABASE_PATH()")) {
            path.next();
            db = new File(path.getString(1)).getParentFile().getName();
        }
        Map<String, AtomicLong> counts = COUNTS.getOrDefault(com.sap.dbtech.util.StandInRoot.h2Url(db), new HashMap<String, AtomicLong>());
        for (String counter : COUNTERS) rs.addRow(counter, String.valueOf(counts.getOrDefault(counter, new AtomicLong())));
        return rs;
    }

    /** DIAGNOSE MONITOR|ANALYZE ...: switches the state rows, or clears the recorded tables. */
    static void command(Connection monitor, Matcher m) throws SQLException {
        String what = m.group(1).toUpperCase(), word = m.group(2).toUpperCase(), arg = m.group(3) == null ? "" : m.group(3).toUpperCase();
        Statement stmt = monitor.createStatement();
        try {
            if (what.equals("ANALYZE") && word.equals("CLEAR")) {
                if (!arg.equals("COMMAND")) stmt.execute("DELETE FROM DOMAIN.SYSDATA_ANALYZE");
                if (!arg.equals("DATA")) stmt.execute("DELETE FROM DOMAIN.SYSCMD_ANALYZE");
            }
            else if (what.equals("ANALYZE")) {
                String value = word.equals("COUNT") ? (arg.equals("ON") ? "counting" : "on") : word.toLowerCase();
                setState(monitor, "Diagnose Analyze", value, null, word.equals("COUNT") ? " AND \"VALUE\" <> 'off'" : "");
            }
            else if (word.equals("CLEAR")) {
                stmt.execute("DELETE FROM DOMAIN.SYSMONDATA");
                if (!arg.equals("DATA")) stmt.execute("DELETE FROM DOMAIN.SYSMONITOR; DELETE FROM DOMAIN.SYSPARSEID");
            }
            else if (word.equals("OFF")) {
                stmt.execute("DELETE FROM DOMAIN.DB_STATE WHERE DESCRIPTION = 'Monitor rows' OR DESCRIPTION LIKE 'Diagnose monitor %'");
            }
            else if (word.equals("DATA")) {
                setState(monitor, "Monitor data collection", arg.toLowerCase(), null, "");
            }
            else {
                long n = Long.parseLong(arg);
                if (word.equals("ROWNO")) setState(monitor, "Monitor rows", null, n, "");
                else {
                    stmt.execute("MERGE INTO DOMAIN.DB_STATE KEY(DESCRIPTION) SELECT 'Monitor rows', NULL, 255 WHERE NOT EXISTS"
                        + " (SELECT 1 FROM DOMAIN.DB_STATE WHERE DESCRIPTION = 'Monitor rows')");
                    setState(monitor, "Diagnose monitor " + word.toLowerCase(), null, n, "");
                }
            }
        }
        catch (NumberFormatException e) {
            throw new SQLException("Invalid numeric constant " + arg, "42000", 42001);
        }
        finally {
            stmt.close();
        }
    }

    private static void setState(Connection monitor, String description, String value, Long number, String condition) throws SQLException {
        PreparedStatement ps = monitor.prepareStatement(condition.length() > 0
            ? "UPDATE DOMAIN.DB_STATE SET \"VALUE\" = ?, NUMERIC_VALUE = ? WHERE DESCRIPTION = ?" + condition
            : "MERGE INTO DOMAIN.DB_STATE (\"VALUE\", NUMERIC_VALUE, DESCRIPTION) KEY(DESCRIPTION) VALUES (?, ?, ?)");
        ps.setString(1, value);
        ps.setObject(2, number);
        ps.setString(3, description);
        ps.execute();
        ps.close();
    }

    /** After an execution: records it as the switches of the database say. */
    static void record(SapDBHandler session, Connection con, String sql, Map<Integer, Object> params, long nanos, Statement stmt, Object result)
        throws SQLException {
        if (sql == null) return;
        String word = sql.trim().split("\\s+", 2)[0].toUpperCase();
        long qual = result instanceof Integer ? (Integer) result : result instanceof Long ? (Long) result
            : Boolean.FALSE.equals(result) ? Math.max(stmt.getUpdateCount(), 0) : -1;
        count(session.url, "SQL COMMANDS", 1);
        count(session.url, "EXECUTES", 1);
        if (word.matches("SELECT|WITH|DECLARE")) count(session.url, "SELECTS AND FETCHES", 1);
        else if (word.matches("CREATE|ALTER|DROP")) count(session.url, word + "S", 1);
        else if (word.matches("INSERT|UPDATE|DELETE")) {
            count(session.url, word + "S", 1);
            count(session.url, word + "S, ROWS " + word.replaceFirst("E?$", "ED"), Math.max(qual, 0));
        }
        if (OWN.matcher(sql).find()) return;
        Map<String, Object[]> state = new HashMap<String, Object[]>();
        try (Statement st = con.createStatement(); ResultSet rs = st.executeQuery("SELECT DESCRIPTION, \"VALUE\", NUMERIC_VALUE FROM DOMAIN.DB_STATE")) {
            while (rs.next()) state.put(rs.getString(1), new Object[] {rs.getString(2), rs.getObject(3)});
        }
        catch (SQLException e) {
            return; // a database without the diagnose tables
        }
        String analyze = (String) state.get("Diagnose Analyze")[0];
        if (analyze.equals("off") && !state.containsKey("Monitor rows")) return;
        String h2 = SQLDialect.translate(sql);
        long read = qual;
        String plan = run(con, "EXPLAIN " + (qual < 0 ? "ANALYZE " : "") + h2, params);
        if (qual < 0) {
            String count = run(con, "SELECT COUNT(*) FROM (" + h2 + ") X", params);
            qual = count == null ? 0 : Long.parseLong(count);
            read = 0;
            for (Matcher m = SCAN_COUNT.matcher(String.valueOf(plan)); m.find();) read += Math.max(Long.parseLong(m.group(1)) - 1, 0);
        }
        byte[] hash = hash(sql);
        byte[] cmdid = Arrays.copyOf(hash, 8);
        double runtime = nanos / 1e9;
        // In this stub, virtual reads are derived from rows read rather than counted as page
        // accesses, as the server counts them: 0 to 99 rows give 1 and 250 rows give 3.
        long pages = read / 100 + 1;
        Connection monitor = session.monitor();
        String user = con.getMetaData().getUserName();
        if (!analyze.equals("off")) {
            pieces(monitor, "MERGE INTO DOMAIN.SYSCMD_ANALYZE (CMDID, LINKAGE, SQL_STATEMENT, USERNAME) KEY(CMDID, LINKAGE) VALUES (?, ?, ?, ?)",
                cmdid, sql, user);
        }
        if (analyze.equals("counting")) {
            Object[] values = {cmdid, runtime, read, qual, pages, qual};
            if (update(monitor, "UPDATE DOMAIN.SYSDATA_ANALYZE SET CALL_COUNT = CALL_COUNT + 1, RUNTIME = RUNTIME + ?2, MIN_RUNTIME = LEAST(MIN_RUNTIME, ?2),"
                + " MAX_RUNTIME = GREATEST(MAX_RUNTIME, ?2), ROWS_READ = ROWS_READ + ?3, ROWS_QUAL = ROWS_QUAL + ?4, VIRTUAL_READS = VIRTUAL_READS + ?5,"
                + " ROWS_FETCHED = ROWS_FETCHED + ?6 WHERE CMDID = ?1", values) == 0) {
                update(monitor, "INSERT INTO DOMAIN.SYSDATA_ANALYZE VALUES (?1, 1, ?3, ?4, ?5, 0, ?6, ?2, ?2, ?2, 0, 0)", values);
            }
        }
        if (!state.containsKey("Monitor rows") || !(over(state.get("Diagnose monitor time"), runtime * 1000)
            || over(state.get("Diagnose monitor read"), pages) || state.containsKey("Diagnose monitor selectivity")
            && ((Number) state.get("Diagnose monitor selectivity")[1]).longValue() > 0 && read > 0
            && qual * 1000 / read <= ((Number) state.get("Diagnose monitor selectivity")[1]).longValue())) return;
        byte[] parseid = Arrays.copyOf(hash, 12);
        byte[] sysk = new byte[8];
        for (long v = SYSK.incrementAndGet(), i = 7; i >= 0; i--, v >>= 8) sysk[(int) i] = (byte) v;
        update(monitor, "DELETE FROM DOMAIN.SYSMONITOR WHERE SYSK IN (SELECT SYSK FROM DOMAIN.SYSMONITOR ORDER BY SYSK DESC"
            + " OFFSET GREATEST(? - 1, 0) ROWS)", new Object[] {state.get("Monitor rows")[1]});
        // In this stub, SUBREQUESTS, VWAITS, VSUSPENDS and PHYSICAL_IO are always 0, RESULT_COPIED
        // is always 'NO', APPL_PROCESS is 0 and APPL_NODE is 'localhost'. The server fills these
        // with what it measured for the statement and the client that sent it.
        update(monitor, "INSERT INTO DOMAIN.SYSMONITOR (SYSK, PARSEID, ROWS_READ, ROWS_QUAL, VIRTUAL_READS, SUBREQUESTS, STRATEGY, RUNTIME,"
            + " VWAITS, VSUSPENDS, PHYSICAL_IO, ROWS_FETCHED, FETCH_CALLS, RESULT_COPIED, DATETIME, USERNAME, APPL_PROCESS, APPL_NODE,"
            + " SYSCOMMAND_ANALYZE_CMDID) VALUES (?, ?, ?, ?, ?, 0, ?, ?, 0, 0, 0, ?, ?, 'NO', ?, ?, 0, 'localhost', ?)",
            new Object[] {sysk, parseid, read, qual, pages, strategy(plan), runtime, qual, qual > 0 ? 1 : 0,
                new Timestamp(System.currentTimeMillis()), user, cmdid});
        pieces(monitor, "MERGE INTO DOMAIN.SYSPARSEID (PARSEID, LINKAGE, SQL_STATEMENT, OWNER) KEY(PARSEID, LINKAGE) VALUES (?, ?, ?, ?)",
            parseid, sql, user);
        if ("on".equals(state.get("Monitor data collection")[0])) {
            for (Map.Entry<Integer, Object> p : params.entrySet()) {
                Object v = p.getValue();
                update(monitor, "INSERT INTO DOMAIN.SYSMONDATA VALUES (?, ?, ?, ?)", new Object[] {sysk, p.getKey(),
                    v instanceof Number ? "FIXED" : v instanceof byte[] ? "CHAR BYTE" : v instanceof java.util.Date ? "TIMESTAMP" : "CHAR",
                    v instanceof byte[] ? new java.math.BigInteger(1, (byte[]) v).toString(16) : v == null ? null : String.valueOf(v)});
            }
        }
    }

    private static boolean over(Object[] threshold, double value) {
        return threshold != null && value >= ((Number) threshold[1]).doubleValue();
    }

    /** The first value of a statement run with the parameters of the recorded one; null if it fails. */
    private static String run(Connection con, String sql, Map<Integer, Object> params) {
        if (sql.contains("NEXT VALUE FOR")) return null; // would count up the sequence again
        try (PreparedStatement ps = con.prepareStatement(sql)) {
            for (Map.Entry<Integer, Object> p : params.entrySet()) ps.setObject(p.getKey(), p.getValue());
            ResultSet rs = ps.executeQuery();
            return rs.next() ? rs.getString(1) : null;
        }
        catch (SQLException e) {
            return null;
        }
    }

    private static int update(Connection monitor, String sql, Object[] values) throws SQLException {
        try (PreparedStatement ps = monitor.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) ps.setObject(i + 1, values[i]);
            return ps.executeUpdate();
        }
    }

    /** The statement text in pieces, LINKAGE 1.. */
    private static void pieces(Connection monitor, String sql, byte[] id, String text, String user) throws SQLException {
        for (int i = 0; i * PIECE < text.length() || i == 0; i++) {
            update(monitor, sql, new Object[] {id, i + 1, text.substring(i * PIECE, Math.min(text.length(), (i + 1) * PIECE)), user});
        }
    }

    private static byte[] hash(String sql) {
        try {
            return MessageDigest.getInstance("SHA-1").digest(sql.getBytes(StandardCharsets.UTF_8));
        }
        catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The server's name of the access H2 chose for the first table of a plan. */
    private static String strategy(String plan) {
        Matcher m = ACCESS.matcher(String.valueOf(plan));
        return m.find() ? access(m)[1] : "";
    }

    /** column or index, strategy of one table access of an H2 plan */
    private static String[] access(Matcher m) {
        String comment = m.group(3);
        if (comment.endsWith(".tableScan")) return new String[] {"", "TABLE SCAN"};
        int colon = comment.indexOf(':');
        String index = comment.substring(comment.indexOf('.') + 1, colon < 0 ? comment.length() : colon);
        boolean key = index.startsWith("PRIMARY_KEY");
        if (colon < 0) return new String[] {key ? "" : index, key ? "TABLE SCAN" : "INDEX SCAN"};
        String condition = comment.substring(colon + 1).trim();
        String kind = condition.matches("[^<>]*=[^<>]*") && !condition.contains(" IN(") ? "EQUAL CONDITION FOR " : "RANGE CONDITION FOR ";
        return new String[] {key ? condition.replaceAll("\\s*(?:[<>=]|IN\\().*", "") : index, kind + (key ? "KEY" : "INDEX")};
    }

    /** EXPLAIN <select> (alias SYSDBA.STANDIN_EXPLAIN): one row a table access, then the cost row. */
    public static ResultSet explain(Connection con, String sql) throws SQLException {
        SimpleResultSet rs = new SimpleResultSet();
        rs.addColumn("SCHEMANAME", Types.VARCHAR, 32, 0);
        rs.addColumn("TABLENAME", Types.VARCHAR, 32, 0);
        rs.addColumn("COLUMN_OR_INDEX", Types.VARCHAR, 32, 0);
        rs.addColumn("STRATEGY", Types.VARCHAR, 40, 0);
        rs.addColumn("PAGECOUNT", Types.INTEGER, 10, 0);
        if (con.getMetaData().getURL().startsWith("jdbc:columnlist:")) return rs;
        String plan;
        try (Statement stmt = con.createStatement(); ResultSet p = stmt.executeQuery("EXPLAIN " + sql)) {
            p.next();
            plan = p.getString(1);
        }
        int costs = 0;
        for (Matcher m = ACCESS.matcher(plan); m.find();) {
            int pages;
            try (PreparedStatement ps = con.prepareStatement("SELECT DISK_SPACE_USED(?)")) {
                ps.setString(1, "\"" + m.group(1) + "\".\"" + m.group(2) + "\"");
                ResultSet size = ps.executeQuery();
                size.next();
                pages = (int) (size.getLong(1) / 8192) + 1;
            }
            String[] access = access(m);
            rs.addRow(m.group(1), m.group(2), access[0], access[1], pages);
            costs += pages;
        }
        rs.addRow("", "", "", "     RESULT IS NOT COPIED , COSTVALUE IS", costs);
        return rs;
    }
}
