// Stand-in for the loader client and server (neither is available). It works in-process on the
// databases of the SQL stand-in through the jdbc:sapdb driver. EXPORT writes a catalog file (one
// "TABLE", "COLUMN" and "KEY" line per item, or XML with sdbm:DeployedSchema/DeployedTable
// elements), a data file (a "TABLE" line, then one line of tab-separated escaped values per row)
// and appends a line to the package file; IMPORT reads catalog and data back. DATAEXTRACT writes the
// rows of its query, each field at its OUTFIELDS position, to its OUTSTREAM file; IMPORT TABLE ...
// DATA INSTREAM ... <format> <column> <position> ... loads those fields (rows whose key is there
// already are rejected, up to MAXERRORCOUNT). A PIPE medium is a file
// under <stand-in root>/pipes that appears when the writer has finished; a relative FILE name is
// under <stand-in root>/loader.
package com.sap.dbtech.powertoys;

import com.sap.dbtech.rte.comm.RTEException;
import com.sap.dbtech.util.StandInRoot;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Loader
{
    private static final Pattern TOKEN = Pattern.compile(
        "'(?:[^']|'')*'|(?:\"(?:[^\"]|\"\")*\"|[^\\s,'\"().]+)(?:\\.(?:\"(?:[^\"]|\"\")*\"|[^\\s,'\"().]+))*|[,()]");
    private static final String[] CLAUSES = {"CONFIGURATION", "CATALOG", "DATA", "LONG", "PACKAGE", "MAP", "NO"};

    private Connection connection = null;
    private String user = null;
    private String schema = null;
    private final Map<String, String> settings = new TreeMap<String, String>();
    private volatile boolean cancelled = false;

    public Loader(Properties props) throws RTEException
    {
        // props is ignored and nothing connects here, unlike the real Loader, which runs commands
        // on a loader server; here nothing runs until USE USER opens a JDBC connection, and each
        // command then runs in this process.
        settings.put("MAXERRORCOUNT", "100");
        settings.put("TRANSACTION SIZE", "1000");
    }

    public String cmd(String command) throws LoaderException, RTEException
    {
        cancelled = false;
        List<String> t = new ArrayList<String>();
        Matcher m = TOKEN.matcher(command);
        while (m.find()) {
            t.add(m.group());
        }
        String verb = t.isEmpty() ? "" : t.get(0).toUpperCase();
        try {
            if (verb.equals("VERSION")) {
                // The version is built from DBM.VERSION and DBM.BUILD; no server is asked.
                return "Loader Server Version\n\"" + DBM.VERSION + "." + DBM.BUILD.substring(1, 3) + "\", \"Build " + DBM.BUILD + "\"\n";
            }
            if (verb.equals("USE") && t.size() > 1 && t.get(1).equalsIgnoreCase("USER")) {
                return use(t);
            }
            if (verb.equals("SET")) {
                return set(t);
            }
            Connection con = connection();
            if (verb.equals("USE") && t.size() > 2 && t.get(1).equalsIgnoreCase("SCHEMA")) {
                if (!exists(con, name(t.get(2)))) {
                    throw new LoaderException("Unknown schema " + name(t.get(2)), -4030);
                }
                schema = name(t.get(2));
                return "";
            }
            if (verb.equals("DATAEXTRACT")) {
                return extract(con, command, t);
            }
            if (verb.equals("EXPORT")) {
                return export(con, t);
            }
            if (verb.equals("IMPORT") || verb.equals("DATALOAD")) {
                return importPart(con, t);
            }
            try (Statement st = con.createStatement()) {
                st.execute(command);
            }
            return "";
        } catch (SQLException e) {
            throw new LoaderException(e.getMessage(), e.getErrorCode() == 0 ? -25010 : e.getErrorCode());
        } catch (IOException e) {
            throw new LoaderException("Error processing file: " + e.getMessage(), -25334);
        }
    }

    public void cancel() throws SQLException
    {
        // Only a flag is set, and it is tested between rows and while waiting for a pipe file, so
        // an SQL statement that is already running is not interrupted.
        cancelled = true;
    }

    public void abort()
    {
        cancelled = true;
        finalize();
    }

    @Override
    public void finalize()
    {
        try {
            release();
        } catch (RTEException e) {
            // nothing left to release
        }
    }

    public void release() throws RTEException
    {
        try {
            if (connection != null) {
                connection.close();
            }
        } catch (SQLException e) {
            throw new RTEException(e.getMessage(), -807);
        }
        connection = null;
    }

    private Connection connection() throws LoaderException
    {
        if (connection == null) {
            throw new LoaderException("No database connection; use USE USER first", -25001);
        }
        return connection;
    }

    private void checkCancel() throws RTEException
    {
        if (cancelled) {
            throw new RTEException("Loader command cancelled\n-25328,Command cancelled by user", -25328);
        }
    }

    private String use(List<String> t) throws SQLException, RTEException
    {
        int db = indexOf(t, "SERVERDB", 2);
        if (db < 0 || db < 3 || db + 1 >= t.size()) {
            throw new LoaderException("Syntax: USE USER <user> <password> SERVERDB <db> [ON <host>]", -25002);
        }
        release();
        try {
            Class.forName("com.sap.dbtech.jdbc.DriverSapDB");
        } catch (ClassNotFoundException e) {
            throw new RTEException(e.toString(), -708);
        }
        String dbName = name(t.get(db + 1));
        String password = db > 3 ? t.get(3) : "";
        // Any ON <host> part is not used: every connection goes to localhost.
        connection = DriverManager.getConnection("jdbc:sapdb://localhost/" + dbName, t.get(2), password);
        user = StandInRoot.identifier(t.get(2));
        schema = user;
        return "";
    }

    private String set(List<String> t)
    {
        if (t.size() == 1) {
            StringBuilder s = new StringBuilder();
            for (Map.Entry<String, String> e : settings.entrySet()) {
                s.append(e.getKey()).append(" ").append(e.getValue()).append('\n');
            }
            return s.toString();
        }
        if (t.get(1).equalsIgnoreCase("GUID")) {
            settings.put("GUID", UUID.randomUUID().toString().replace("-", "").toUpperCase());
            return settings.get("GUID");
        }
        int valueAt = t.size() > 2 && t.get(1).equalsIgnoreCase("TRANSACTION") ? 3 : 2;
        String key = String.join(" ", t.subList(1, Math.min(valueAt, t.size()))).toUpperCase();
        settings.put(key, String.join(" ", t.subList(Math.min(valueAt, t.size()), t.size())));
        return "";
    }

    private static int indexOf(List<String> t, String word, int from)
    {
        for (int i = from; i < t.size(); i++) {
            if (t.get(i).equalsIgnoreCase(word)) {
                return i;
            }
        }
        return -1;
    }

    /** identifier: "quoted" as written, otherwise upper case */
    private static String name(String s)
    {
        if (s.length() > 1 && s.startsWith("\"") && s.endsWith("\"")) {
            return s.substring(1, s.length() - 1).replace("\"\"", "\"");
        }
        return s.toUpperCase();
    }

    /** schema and table of a (possibly qualified) name; a configuration file line is schema,table */
    private String[] qualified(String s)
    {
        List<String> parts = new ArrayList<String>();
        Matcher m = Pattern.compile("\"(?:[^\"]|\"\")*\"|[^.,]+").matcher(s);
        while (m.find()) {
            parts.add(name(m.group()));
        }
        return parts.size() > 1 ? new String[] {parts.get(0), parts.get(1)} : new String[] {schema, parts.get(0)};
    }

    private static String quote(String identifier)
    {
        return "\"" + identifier.replace("\"", "\"\"") + "\"";
    }

    /** the clauses of a loader command: keyword -> tokens following it */
    private static Map<String, List<String>> clauses(List<String> t, int from)
    {
        Map<String, List<String>> map = new LinkedHashMap<String, List<String>>();
        List<String> current = null;
        for (int i = from; i < t.size(); i++) {
            String w = t.get(i).toUpperCase();
            boolean clause = false;
            for (String c : CLAUSES) {
                clause |= c.equals(w);
            }
            if (clause) {
                current = new ArrayList<String>();
                map.put(w, current);
            } else if (current != null) {
                current.add(t.get(i));
            }
        }
        return map;
    }

    /** the file a clause names: FILE 'x' or PIPE 'x' */
    private static File medium(List<String> clause)
    {
        if (clause == null) {
            return null;
        }
        for (int i = 0; i + 1 < clause.size(); i++) {
            if (clause.get(i).equalsIgnoreCase("FILE") || clause.get(i).equalsIgnoreCase("PIPE")) {
                String n = clause.get(i + 1);
                n = n.substring(1, n.length() - 1).replace("''", "'");
                if (clause.get(i).equalsIgnoreCase("PIPE")) {
                    File pipes = new File(StandInRoot.root(), "pipes");
                    pipes.mkdirs();
                    // The PIPE medium is a plain file with a .pipe suffix, not a named pipe. The
                    // writer and reader do not stream through it as with the real loader; the
                    // whole content is handed over once the writer has finished.
                    return new File(pipes, new File(n).getName() + ".pipe");
                }
                return new File(n).isAbsolute() ? new File(n) : new File(new File(StandInRoot.root(), "loader"), n);
            }
        }
        return null;
    }

    private static boolean has(List<String> clause, String word)
    {
        return clause != null && indexOf(clause, word, 0) >= 0;
    }

    /** tables of the export: schema, table, selected columns (null for all) */
    private List<String[]> tables(Connection con, List<String> t) throws SQLException, LoaderException
    {
        String part = t.get(1).toUpperCase();
        List<String[]> list = new ArrayList<String[]>();
        if (part.equals("TABLE")) {
            String[] q = qualified(t.get(2));
            list.add(new String[] {q[0], q[1], null});
        } else if (part.equals("COLUMNS")) {
            int from = indexOf(t, "FROM", 2);
            StringBuilder cols = new StringBuilder();
            for (int i = 2; i < from; i++) {
                if (!t.get(i).equals(",")) {
                    cols.append(cols.length() > 0 ? "\t" : "").append(name(t.get(i)));
                }
            }
            String[] q = qualified(t.get(from + 1));
            list.add(new String[] {q[0], q[1], cols.toString()});
        } else {
            String onlySchema = part.equals("SCHEMA") ? name(t.get(2)) : null;
            try (ResultSet rs = con.getMetaData().getTables(null, onlySchema, "%", new String[] {"TABLE"})) {
                while (rs.next()) {
                    String s = rs.getString("TABLE_SCHEM");
                    if ((onlySchema != null || !s.equals("INFORMATION_SCHEMA") && !s.startsWith("SYS") && !s.equals("DOMAIN"))
                        && (!part.equals("USER") || s.equals(user))) {
                        list.add(new String[] {s, rs.getString("TABLE_NAME"), null});
                    }
                }
            }
            if (onlySchema != null && list.isEmpty() && !exists(con, onlySchema)) {
                throw new LoaderException("Unknown schema " + onlySchema, -4030);
            }
        }
        return list;
    }

    private static boolean exists(Connection con, String schema) throws SQLException
    {
        try (ResultSet rs = con.getMetaData().getSchemas(null, schema)) {
            return rs.next();
        }
    }

    private String export(Connection con, List<String> t) throws SQLException, IOException, RTEException
    {
        List<String[]> tables = tables(con, t);
        Map<String, List<String>> c = clauses(t, 2);
        File configuration = medium(c.get("CONFIGURATION"));
        if (configuration != null) {
            List<String> listed = new ArrayList<String>();
            for (String line : read(configuration).split("\n")) {
                if (line.trim().length() > 0 && !line.startsWith("#")) {
                    String[] q = qualified(line.trim());
                    listed.add(q[0] + "\t" + q[1]);
                }
            }
            boolean include = "INCLUDE".equalsIgnoreCase(settings.get("CONFIGURATION"));
            tables.removeIf(table -> listed.contains(table[0] + "\t" + table[1]) != include);
        }
        File catalog = medium(c.get("CATALOG"));
        File data = medium(c.get("DATA"));
        DatabaseMetaData md = con.getMetaData();
        if (catalog != null) {
            StringBuilder s = new StringBuilder();
            boolean xml = has(c.get("CATALOG"), "XML");
            if (xml) {
                s.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<sdbm:Catalog xmlns:sdbm=\"urn:sdb:catalog\" xmlns:oim=\"urn:sdb:oim\">\n");
            }
            String lastSchema = null;
            for (String[] table : tables) {
                if (xml && !table[0].equals(lastSchema)) {
                    s.append(lastSchema == null ? "" : " </sdbm:DeployedSchema>\n").append(" <sdbm:DeployedSchema oim:name=\"").append(xmlText(table[0])).append("\">\n");
                    lastSchema = table[0];
                }
                if (xml && !c.containsKey("NO")) {
                    s.append("  <sdbm:DeployedTable oim:name=\"").append(xmlText(table[1])).append("\">\n");
                }
                if (!xml) {
                    // This tab-separated catalog is this class's own format. importPart reads only
                    // these TABLE, COLUMN and KEY lines back, so an XML catalog written above
                    // creates no tables when it is imported here.
                    s.append("TABLE\t").append(table[0]).append('\t').append(table[1]).append('\n');
                }
                try (ResultSet rs = md.getColumns(null, table[0], table[1], "%")) {
                    while (rs.next()) {
                        String col = rs.getString("COLUMN_NAME");
                        if (table[2] != null && !("\t" + table[2] + "\t").contains("\t" + col + "\t")) {
                            continue;
                        }
                        String type = columnType(rs);
                        boolean notNull = rs.getInt("NULLABLE") == DatabaseMetaData.columnNoNulls;
                        if (xml && !c.containsKey("NO")) {
                            s.append("   <sdbm:DeployedColumn oim:name=\"").append(xmlText(col)).append("\" type=\"").append(xmlText(type))
                                .append("\" nullable=\"").append(!notNull).append("\"/>\n");
                        } else if (!xml) {
                            s.append("COLUMN\t").append(col).append('\t').append(type).append('\t').append(notNull ? "NOT NULL" : "NULL").append('\n');
                        }
                    }
                }
                if (!xml && table[2] == null) {
                    try (ResultSet rs = md.getPrimaryKeys(null, table[0], table[1])) {
                        Map<Short, String> keys = new TreeMap<Short, String>();
                        while (rs.next()) {
                            keys.put(rs.getShort("KEY_SEQ"), rs.getString("COLUMN_NAME"));
                        }
                        for (String k : keys.values()) {
                            s.append("KEY\t").append(k).append('\n');
                        }
                    }
                }
                if (xml && !c.containsKey("NO")) {
                    s.append("  </sdbm:DeployedTable>\n");
                }
            }
            if (xml) {
                s.append(lastSchema == null ? "" : " </sdbm:DeployedSchema>\n").append("</sdbm:Catalog>\n");
            }
            write(catalog, s.toString(), false);
        }
        long rows = 0;
        if (data != null) {
            StringBuilder s = new StringBuilder();
            for (String[] table : tables) {
                String cols = table[2] == null ? "*" : quote(table[2]).replace("\t", "\",\"");
                s.append("TABLE\t").append(table[0]).append('\t').append(table[1]).append('\n');
                try (Statement st = con.createStatement();
                     ResultSet rs = st.executeQuery("SELECT " + cols + " FROM " + quote(table[0]) + "." + quote(table[1]))) {
                    int n = rs.getMetaData().getColumnCount();
                    while (rs.next()) {
                        checkCancel();
                        for (int i = 1; i <= n; i++) {
                            s.append(i > 1 ? "\t" : "").append(escape(rs.getString(i)));
                        }
                        s.append('\n');
                        rows++;
                    }
                }
            }
            write(data, s.toString(), false);
        }
        return packageLine(c, t, data, catalog, tables.size(), rows);
    }

    /** DATAEXTRACT <select list> FROM ... OUTFIELDS <column> <position> ... OUTSTREAM FILE '<file>' [<format>] */
    private String extract(Connection con, String command, List<String> t) throws SQLException, IOException, RTEException
    {
        Matcher m = Pattern.compile("(?is)\\s*DATAEXTRACT\\s+(.*?)\\s+OUTFIELDS\\s.*").matcher(command);
        int fields = indexOf(t, "OUTFIELDS", 1);
        int out = indexOf(t, "OUTSTREAM", fields + 1);
        File file = medium(t.subList(out + 1, t.size()));
        if (!m.matches() || fields < 0 || file == null) {
            throw new LoaderException("Syntax: DATAEXTRACT <columns> FROM <table> OUTFIELDS <column> <position> ... OUTSTREAM FILE '<file>'", -25002);
        }
        StringBuilder s = new StringBuilder();
        long rows = 0;
        try (Statement st = con.createStatement(); ResultSet rs = st.executeQuery("SELECT " + m.group(1))) {
            ResultSetMetaData md = rs.getMetaData();
            Map<Integer, Integer> at = new TreeMap<Integer, Integer>();
            for (int i = fields + 1; i + 1 < out; i += 2) {
                for (int j = 1; j <= md.getColumnCount(); j++) {
                    if (md.getColumnLabel(j).equals(name(t.get(i)))) {
                        at.put(Integer.parseInt(t.get(i + 1)), j);
                    }
                }
                if (!at.containsKey(Integer.parseInt(t.get(i + 1)))) {
                    throw new LoaderException("Unknown output field " + t.get(i), -4005);
                }
            }
            String[] record = new String[at.isEmpty() ? 0 : ((TreeMap<Integer, Integer>) at).lastKey()];
            while (rs.next()) {
                checkCancel();
                java.util.Arrays.fill(record, "\\N");
                for (Map.Entry<Integer, Integer> e : at.entrySet()) {
                    record[e.getKey() - 1] = escape(rs.getString(e.getValue()));
                }
                s.append(String.join("\t", record)).append('\n');
                rows++;
            }
        }
        write(file, s.toString(), false);
        return "Transformation of DATAEXTRACT: " + rows + " row(s)\n";
    }

    private static String columnType(ResultSet rs) throws SQLException
    {
        String type = rs.getString("TYPE_NAME");
        int size = rs.getInt("COLUMN_SIZE");
        int scale = rs.getInt("DECIMAL_DIGITS");
        if (type.contains("()")) {
            // the server's CHAR() ASCII, VARCHAR() BYTE, ...
            return type.replace("()", "(" + size + ")");
        }
        if (type.equals("FIXED")) {
            return type + "(" + size + "," + scale + ")";
        }
        return type;
    }

    private String importPart(Connection con, List<String> t) throws SQLException, IOException, RTEException
    {
        String part = t.get(1).toUpperCase();
        Map<String, List<String>> c = clauses(t, 2);
        String targetTable = null;
        String targetSchema = null;
        if (part.equals("TABLE")) {
            String[] q = qualified(t.get(2));
            targetSchema = q[0];
            targetTable = q[1];
        } else if (part.equals("SCHEMA")) {
            targetSchema = name(t.get(2));
        }
        Map<String, String> schemaMap = new TreeMap<String, String>();
        if (c.containsKey("MAP")) {
            List<String> map = c.get("MAP");
            for (int i = 0; i + 3 < map.size(); i += 4) {
                if (map.get(i).equalsIgnoreCase("SCHEMA") && map.get(i + 2).equalsIgnoreCase("TO")) {
                    schemaMap.put(name(map.get(i + 1)), name(map.get(i + 3)));
                }
            }
        }
        File catalog = medium(c.get("CATALOG"));
        File data = medium(c.get("DATA"));
        int tables = 0;
        long rows = 0;
        if (catalog != null) {
            String[] table = null;
            List<String> columns = new ArrayList<String>();
            List<String> keys = new ArrayList<String>();
            for (String line : (read(catalog) + "TABLE\n").split("\n")) {
                String[] f = line.split("\t");
                if (f[0].equals("TABLE")) {
                    if (table != null) {
                        String[] target = target(table, targetSchema, targetTable, schemaMap);
                        create(con, target, columns, keys);
                        tables++;
                    }
                    table = f.length > 2 ? f : null;
                    columns.clear();
                    keys.clear();
                } else if (f[0].equals("COLUMN")) {
                    columns.add(quote(f[1]) + " " + f[2] + (f[3].equals("NOT NULL") ? " NOT NULL" : ""));
                } else if (f[0].equals("KEY")) {
                    keys.add(quote(f[1]));
                }
            }
        }
        List<String> fields = new ArrayList<String>();
        for (int i = 3; c.get("DATA") != null && i + 1 < c.get("DATA").size(); i++) {
            if (c.get("DATA").get(i + 1).matches("[0-9]+")) {
                fields.add(name(c.get("DATA").get(i)));
                fields.add(c.get("DATA").get(++i));
            }
        }
        if (data != null) {
            String[] target = targetTable == null ? null : new String[] {targetSchema, targetTable};
            PreparedStatement insert = null;
            int transaction = Integer.parseInt(settings.getOrDefault("TRANSACTION SIZE", "1000"));
            boolean autoCommit = con.getAutoCommit();
            int rejected = 0;
            con.setAutoCommit(false);
            try {
                for (String line : read(data).split("\n")) {
                    checkCancel();
                    String[] f = line.split("\t", -1);
                    if (f[0].equals("TABLE") && f.length == 3) {
                        if (insert != null) {
                            insert.close();
                        }
                        target = target(f, targetSchema, targetTable, schemaMap);
                        insert = null;
                    } else if (line.length() > 0 && target != null) {
                        int n = fields.isEmpty() ? f.length : fields.size() / 2;
                        if (insert == null) {
                            StringBuilder marks = new StringBuilder();
                            StringBuilder names = new StringBuilder();
                            for (int i = 0; i < n; i++) {
                                marks.append(i > 0 ? "," : "").append('?');
                                names.append(fields.isEmpty() ? "" : (i > 0 ? "," : " (") + quote(fields.get(2 * i)) + (i + 1 < n ? "" : ")"));
                            }
                            insert = con.prepareStatement("INSERT INTO " + quote(target[0]) + "." + quote(target[1]) + names + " VALUES (" + marks + ")");
                        }
                        for (int i = 0; i < n; i++) {
                            insert.setString(i + 1, unescape(fields.isEmpty() ? f[i] : f[Integer.parseInt(fields.get(2 * i + 1)) - 1]));
                        }
                        try {
                            insert.executeUpdate();
                        } catch (SQLException e) {
                            // a row whose key is there already (duplicate key) is rejected; more than MAXERRORCOUNT fail the command
                            if (e.getErrorCode() != 200 && e.getErrorCode() != 250 || ++rejected > Integer.parseInt(settings.getOrDefault("MAXERRORCOUNT", "100"))) {
                                throw e;
                            }
                            continue;
                        }
                        if (++rows % Math.max(transaction, 1) == 0) {
                            con.commit();
                        }
                    }
                }
                con.commit();
            } catch (SQLException e) {
                con.rollback();
                throw e;
            } finally {
                if (insert != null) {
                    insert.close();
                }
                con.setAutoCommit(autoCommit);
            }
        }
        return packageLine(c, t, data, catalog, tables, rows);
    }

    /** the table a catalog or data section goes to on import */
    private static String[] target(String[] section, String schema, String table, Map<String, String> schemaMap)
    {
        if (table != null) {
            return new String[] {schema, table};
        }
        return new String[] {schemaMap.containsKey(section[1]) ? schemaMap.get(section[1]) : schema != null ? schema : section[1], section[2]};
    }

    private static void create(Connection con, String[] table, List<String> columns, List<String> keys) throws SQLException
    {
        if (!keys.isEmpty()) {
            columns.add("PRIMARY KEY (" + String.join(", ", keys) + ")");
        }
        try (Statement st = con.createStatement()) {
            if (!exists(con, table[0])) {
                st.execute("CREATE SCHEMA " + quote(table[0]));
            }
            st.execute("CREATE TABLE " + quote(table[0]) + "." + quote(table[1]) + " (" + String.join(", ", columns) + ")");
        }
    }

    /** appends the package line (guid, part, object, data file, ..., catalog file at 24) and returns the summary */
    private String packageLine(Map<String, List<String>> c, List<String> t, File data, File catalog, int tables, long rows) throws IOException
    {
        File pkg = medium(c.get("PACKAGE"));
        String object = t.size() > 2 && !c.containsKey(t.get(2).toUpperCase()) ? t.get(2) : "";
        String result = "Transformation of " + t.get(1).toUpperCase() + " " + object + ": " + tables + " table(s), " + rows + " row(s)";
        if (pkg != null) {
            StringBuilder s = new StringBuilder("'" + settings.getOrDefault("GUID", "") + "','" + t.get(0).toUpperCase() + "','" + t.get(1).toUpperCase()
                + "','" + (data == null ? "" : data.getName()) + "'");
            for (int i = 4; i < 24; i++) {
                s.append(",'").append(i == 4 ? user : i == 5 ? tables : i == 6 ? rows : i == 7 ? DBMDatabase.now("yyyyMMddHHmmss") : "-").append("'");
            }
            s.append(",'").append(catalog == null ? "" : catalog.getName()).append("'\n");
            write(pkg, s.toString(), has(c.get("PACKAGE"), "APPEND"));
        }
        return result + "\n";
    }

    private static String xmlText(String s)
    {
        return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
    }

    private static String escape(String s)
    {
        if (s == null) {
            return "\\N";
        }
        return s.replace("\\", "\\\\").replace("\t", "\\t").replace("\n", "\\n").replace("\r", "\\r");
    }

    private static String unescape(String s)
    {
        if (s.equals("\\N")) {
            return null;
        }
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (ch == '\\' && i + 1 < s.length()) {
                char n = s.charAt(++i);
                b.append(n == 't' ? '\t' : n == 'n' ? '\n' : n == 'r' ? '\r' : n);
            } else {
                b.append(ch);
            }
        }
        return b.toString();
    }

    private static void write(File f, String text, boolean append) throws IOException
    {
        boolean pipe = f.getName().endsWith(".pipe");
        File target = pipe ? new File(f.getPath() + ".tmp") : f;
        if (target.getParentFile() != null) {
            target.getParentFile().mkdirs();
        }
        try (Writer w = new OutputStreamWriter(new FileOutputStream(target, append), StandardCharsets.UTF_8)) {
            w.write(text);
        }
        // The text goes first to a .tmp file and is then renamed, so a reader polling for the
        // .pipe file only ever sees complete content; a failed rename is reported as a pipe that
        // cannot be opened.
        if (pipe && !target.renameTo(f)) {
            throw new IOException("cannot open pipe " + f);
        }
    }

    private String read(File f) throws IOException, RTEException
    {
        if (f.getName().endsWith(".pipe")) {
            // A reader of a pipe polls every 100 ms for at most 600 rounds, about a minute. If the
            // file has not appeared by then, the FileInputStream below fails and the command ends
            // with the file error. The file is deleted after reading, so each pipe content is read
            // once.
            for (int i = 0; i < 600 && !f.isFile(); i++) {
                checkCancel();
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    throw new RTEException("Loader command interrupted", -25328);
                }
            }
        }
        StringBuilder s = new StringBuilder();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8))) {
            for (String line = r.readLine(); line != null; line = r.readLine()) {
                s.append(line).append('\n');
            }
        }
        if (f.getName().endsWith(".pipe")) {
            f.delete();
        }
        return s.toString();
    }
}
