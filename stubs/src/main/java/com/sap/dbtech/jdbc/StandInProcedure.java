/*
 * Stand-in for the database server's procedure language, as far as the project's triggers and
 * db procedures use it. CREATE TRIGGER t FOR tab AFTER INSERT|UPDATE|DELETE EXECUTE (body) becomes
 * an H2 row trigger of this class, CREATE DBPROC p (in a ..) AS body an H2 alias calling call();
 * the body is kept as the object's comment and interpreted at each firing or call:
 * var declarations, [set] v = expr, if/then/else, begin/end, while/do, try/catch with $rc and
 * $errmsg, stop, return, DECLARE c CURSOR FOR select, FETCH c INTO :v, CLOSE c, EXECUTE v and SQL
 * statements. Statements and expressions run through SQLDialect on the caller's connection,
 * with :v, :New."c", :Old."c", :"c", variables in expressions, isupdatedcolumn("c") and
 * transaction (the H2 transaction id as 6 bytes) given as parameters.
 */
package com.sap.dbtech.jdbc;

import com.sap.dbtech.jdbc.exceptions.DatabaseException;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInProcedure implements org.h2.api.Trigger
{
    private static final String ID = "(?:\"[^\"]*\"|\\w+)";
    private static final Pattern CREATE_TRIGGER = Pattern.compile("^\\s*CREATE\\s+TRIGGER\\s+(" + ID + ")\\s+FOR\\s+(?:(" + ID + ")\\.)?(" + ID
        + ")\\s+AFTER\\s+(INSERT|UPDATE|DELETE)\\s+EXECUTE\\s*\\((.*)\\)\\s*(?:INTERNAL)?\\s*$", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern DROP_TRIGGER = Pattern.compile("^\\s*DROP\\s+TRIGGER\\s+(" + ID + ")\\s+OF\\s+(?:(" + ID + ")\\.)?" + ID + "\\s*$",
        Pattern.CASE_INSENSITIVE);
    private static final Pattern CREATE_DBPROC = Pattern.compile("^\\s*CREATE\\s+DBPROC\\s+(?:(" + ID + ")\\.)?(" + ID + ")\\s*(?:\\((.*?)\\))?\\s*AS\\b(.*)$",
        Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern DROP_DBPROC = Pattern.compile("^\\s*DROP\\s+DBPROC\\s+(.*)$", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    /** Literals, values handed in and names in a statement or expression of a body. */
    private static final Pattern TOKEN = Pattern.compile("('(?:[^']|'')*')|:\\s*(New|Old)\\s*\\.\\s*\"([^\"]*)\"|:\\s*\"([^\"]*)\"|:\\s*([\\w$]+)"
        + "|(\"[^\"]*\")|isupdatedcolumn\\s*\\(\\s*\"([^\"]*)\"\\s*\\)|(?<![.\\w$])([\\w$]+)|(&)", Pattern.CASE_INSENSITIVE);
    private static final String[] KEYWORDS = {"try", "if", "while", "begin", "set", "return", "stop", "execute", "fetch", "close", "declare"};

    /** Server statement to H2 statements, or null for other statements. */
    static String translate(String sql) {
        Matcher m = CREATE_TRIGGER.matcher(sql);
        if (m.matches()) {
            String trigger = (m.group(2) == null ? "" : m.group(2) + ".") + m.group(1);
            return "CREATE TRIGGER " + trigger + " AFTER " + m.group(4).toUpperCase() + " ON " + (m.group(2) == null ? "" : m.group(2) + ".") + m.group(3)
                + " FOR EACH ROW CALL \"" + StandInProcedure.class.getName() + "\"; COMMENT ON TRIGGER " + trigger + " IS '" + m.group(5).replace("'", "''") + "'";
        }
        m = DROP_TRIGGER.matcher(sql);
        if (m.matches()) return "DROP TRIGGER " + (m.group(2) == null ? "" : m.group(2) + ".") + m.group(1);
        m = CREATE_DBPROC.matcher(sql);
        if (m.matches()) {
            String proc = (m.group(1) == null ? "" : m.group(1) + ".") + m.group(2);
            String[] params = m.group(3) == null ? new String[0] : m.group(3).split(",");
            StringBuilder args = new StringBuilder();
            // Each parameter becomes a String argument of the alias, whatever type it declares, so
            // the body gets its values as text or NULL, where the server hands them over in the
            // declared type. The alias also returns nothing, so no output parameter value reaches
            // the caller, unlike the server's db procedures.
            for (int i = 0; i < params.length; i++) args.append(", String a").append(i);
            // the alias's source is compiled and loaded against the JVM's class path, which need not hold this class (OSGi):
            // it is called by name through the class loader of H2 (the connection's)
            return "CREATE FORCE ALIAS " + proc + " AS 'void p(java.sql.Connection c" + args + ") throws Exception { try { Class.forName(\""
                + StandInProcedure.class.getName() + "\", true, c.getClass().getClassLoader()).getMethod(\"call\", java.sql.Connection.class, String.class, Object[].class).invoke(null, c, \""
                + proc.replace("\"", "\\\"").replace("'", "''") + "\", new Object[] {" + args.toString().replace(", String ", ",").replaceFirst("^,", "")
                + "}); } catch (java.lang.reflect.InvocationTargetException e) { throw (Exception) e.getCause(); } }'; COMMENT ON ALIAS " + proc + " IS '"
                + sql.trim().replace("'", "''") + "'";
        }
        m = DROP_DBPROC.matcher(sql);
        return m.matches() ? "DROP ALIAS " + m.group(1) : null;
    }

    /** Runs the db procedure of this name (kept in the comment of its alias) with the values given. */
    public static void call(Connection con, String name, Object[] args) throws SQLException {
        Matcher n = Pattern.compile("(?:(" + ID + ")\\.)?(" + ID + ")").matcher(name);
        n.matches();
        PreparedStatement stmt = con.prepareStatement("SELECT REMARKS FROM INFORMATION_SCHEMA.ROUTINES WHERE ROUTINE_SCHEMA = COALESCE(?, CURRENT_SCHEMA) AND ROUTINE_NAME = ?");
        stmt.setString(1, n.group(1) == null ? null : unquote(n.group(1)));
        stmt.setString(2, unquote(n.group(2)));
        ResultSet result = stmt.executeQuery();
        result.next();
        Matcher m = CREATE_DBPROC.matcher(result.getString(1));
        stmt.close();
        m.matches();
        StandInProcedure proc = new StandInProcedure();
        proc.body = proc.parse(m.group(4));
        String[] params = m.group(3) == null ? new String[0] : m.group(3).split(",");
        // Only the second word of each parameter declaration is taken, as the variable's name. The
        // mode before it and the type after it are ignored, so a value is neither checked nor
        // converted to the declared type, unlike the server.
        for (int i = 0; i < params.length; i++) proc.vars.put(params[i].trim().split("\\s+")[1].toUpperCase(), args[i]);
        proc.run(con);
    }

    private static String unquote(String id) {
        return id.startsWith("\"") ? id.substring(1, id.length() - 1) : id.toUpperCase();
    }

    private String schema;
    private String trigger;
    private List<String> columns = new ArrayList<String>();
    private List<Object[]> body;
    private final List<String> declared = new ArrayList<String>();
    private final Map<String, Object> vars = new HashMap<String, Object>();
    private final Map<String, LinkedList<Object[]>> cursors = new HashMap<String, LinkedList<Object[]>>();
    private Connection con;
    private Object[] oldRow;
    private Object[] newRow;
    private int tries;

    public void init(Connection con, String schema, String trigger, String table, boolean before, int type) throws SQLException {
        this.schema = schema;
        this.trigger = trigger;
        PreparedStatement stmt = con.prepareStatement("SELECT COLUMN_NAME FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_SCHEMA = ? AND TABLE_NAME = ? ORDER BY ORDINAL_POSITION");
        stmt.setString(1, schema);
        stmt.setString(2, table);
        ResultSet result = stmt.executeQuery();
        while (result.next()) columns.add(result.getString(1));
        stmt.close();
    }

    public synchronized void fire(Connection con, Object[] oldRow, Object[] newRow) throws SQLException {
        if (body == null) {
            // the comment is set after the trigger is made: the body is read at the first firing
            PreparedStatement stmt = con.prepareStatement("SELECT REMARKS FROM INFORMATION_SCHEMA.TRIGGERS WHERE TRIGGER_SCHEMA = ? AND TRIGGER_NAME = ?");
            stmt.setString(1, schema);
            stmt.setString(2, trigger);
            ResultSet result = stmt.executeQuery();
            result.next();
            body = parse(result.getString(1));
            stmt.close();
        }
        this.oldRow = oldRow;
        this.newRow = newRow;
        vars.clear();
        run(con);
    }

    public void close() {
    }

    public void remove() {
    }

    private void run(Connection con) throws SQLException {
        this.con = con;
        cursors.clear();
        tries = 0;
        for (int i = 0; i < declared.size(); i++) if (!vars.containsKey(declared.get(i))) vars.put(declared.get(i), null);
        vars.put("$RC", Integer.valueOf(0));
        vars.put("$ERRMSG", "");
        try {
            run(body);
        }
        catch (Return e) {
            // return: the body ends here
        }
    }

    // ---- parsing: a statement is {kind, parts...}; SQL and expressions stay text

    private String text;
    private int pos;

    private List<Object[]> parse(String source) {
        text = source;
        pos = 0;
        if (word().equalsIgnoreCase("var")) {
            pos = skip() + 3;
            // declarations up to the first statement: "name type;"
            while (!Arrays.asList(KEYWORDS).contains(word().toLowerCase()) && !next(skip() + word().length(), "=")) {
                declared.add(word().toUpperCase());
                until(";", null);
            }
        }
        return block(null);
    }

    private List<Object[]> block(String end) {
        List<Object[]> block = new ArrayList<Object[]>();
        while (skip() < text.length() && !(end != null && word().equalsIgnoreCase(end))) block.add(statement());
        return block;
    }

    private Object[] statement() {
        String w = word().toLowerCase();
        int start = skip();
        pos = start + w.length();
        switch (w) {
        case "try": {
            List<Object[]> body = block("catch");
            pos = skip() + 5;
            return new Object[] {w, body, statement()};
        }
        case "if": {
            String condition = until(null, "then");
            Object[] then = statement();
            if (!word().equalsIgnoreCase("else")) return new Object[] {w, condition, then, null};
            pos = skip() + 4;
            return new Object[] {w, condition, then, statement()};
        }
        case "while":
            return new Object[] {w, until(null, "do"), statement()};
        case "begin": {
            List<Object[]> body = block("end");
            pos = skip() + 3;
            semicolon();
            return new Object[] {w, body};
        }
        case "return":
            semicolon();
            return new Object[] {w};
        case "stop":
        case "execute":
        case "close":
            return new Object[] {w, until(";", null).trim()};
        case "fetch": {
            String cursor = word();
            pos = skip() + cursor.length();
            until(null, "into");
            return new Object[] {w, cursor.toUpperCase(), until(";", null)};
        }
        case "declare": {
            String cursor = word();
            pos = skip() + cursor.length();
            until(null, "for");
            return new Object[] {w, cursor.toUpperCase(), until(";", null)};
        }
        default:
            if (w.equals("set")) {
                w = word();
                pos = skip() + w.length();
            }
            else if (!next(pos, "=")) {
                pos = start;
                return new Object[] {"sql", until(";", null)};
            }
            pos = skip() + 1;
            return new Object[] {"set", w.toUpperCase(), until(";", null)};
        }
    }

    private int skip() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) pos++;
        return pos;
    }

    private String word() {
        int at = skip();
        int end = at;
        while (end < text.length() && (Character.isLetterOrDigit(text.charAt(end)) || text.charAt(end) == '_' || text.charAt(end) == '$')) end++;
        return text.substring(at, end);
    }

    private boolean next(int at, String s) {
        while (at < text.length() && Character.isWhitespace(text.charAt(at))) at++;
        return text.startsWith(s, at) && !text.startsWith("==", at);
    }

    private void semicolon() {
        if (next(pos, ";")) pos = skip() + 1;
    }

    /** The text up to the stop character or keyword outside quotes and parentheses (consumed). */
    private String until(String stop, String keyword) {
        int start = pos;
        int depth = 0;
        for (; pos < text.length(); pos++) {
            char c = text.charAt(pos);
            if (c == '\'' || c == '"') pos = text.indexOf(c, pos + 1);
            else if (c == '(') depth++;
            else if (c == ')') depth--;
            else if (depth == 0 && stop != null && text.startsWith(stop, pos)) {
                pos++;
                return text.substring(start, pos - 1);
            }
            else if (depth == 0 && keyword != null && text.regionMatches(true, pos, keyword, 0, keyword.length())
                && !Character.isLetterOrDigit(text.charAt(pos - 1)) && (pos + keyword.length() == text.length()
                    || !Character.isLetterOrDigit(text.charAt(pos + keyword.length())))) {
                pos += keyword.length();
                return text.substring(start, pos - keyword.length());
            }
            if (pos < 0) pos = text.length();
        }
        return text.substring(start);
    }

    // ---- running

    private static class Return extends RuntimeException
    {
    }

    private static class Failed extends RuntimeException
    {
    }

    @SuppressWarnings("unchecked")
    private void run(List<Object[]> block) throws SQLException {
        for (int i = 0; i < block.size(); i++) {
            Object[] s = block.get(i);
            switch ((String) s[0]) {
            case "try":
                tries++;
                try {
                    run((List<Object[]>) s[1]);
                    tries--;
                }
                catch (Failed e) {
                    tries--;
                    run(Collections.<Object[]>singletonList((Object[]) s[2]));
                }
                break;
            case "if":
                if (Boolean.TRUE.equals(eval((String) s[1])[0])) run(Collections.<Object[]>singletonList((Object[]) s[2]));
                else if (s[3] != null) run(Collections.<Object[]>singletonList((Object[]) s[3]));
                break;
            case "while":
                while (Boolean.TRUE.equals(eval((String) s[1])[0])) run(Collections.<Object[]>singletonList((Object[]) s[2]));
                break;
            case "begin":
                run((List<Object[]>) s[1]);
                break;
            case "return":
                throw new Return();
            case "stop": {
                Object[] args = eval(((String) s[1]).replaceAll("(?s)^\\((.*)\\)$", "$1"));
                throw new DatabaseException(((Number) args[0]).intValue(), args.length > 1 ? String.valueOf(args[1]) : "", "STOP");
            }
            case "set":
                vars.put((String) s[1], eval((String) s[2])[0]);
                break;
            case "execute":
                sql((String) vars.get(((String) s[1]).toUpperCase()), null);
                break;
            case "declare": {
                LinkedList<Object[]> rows = new LinkedList<Object[]>();
                sql((String) s[2], rows);
                cursors.put((String) s[1], rows);
                status(rows.isEmpty() ? 100 : 0, "");
                break;
            }
            case "fetch": {
                LinkedList<Object[]> rows = cursors.get(s[1]);
                if (rows == null || rows.isEmpty()) {
                    status(100, "row not found");
                    break;
                }
                Object[] row = rows.removeFirst();
                String[] into = ((String) s[2]).split(",");
                for (int j = 0; j < into.length; j++) vars.put(into[j].trim().substring(1).trim().toUpperCase(), row[j]);
                status(0, "");
                break;
            }
            case "close":
                cursors.remove(((String) s[1]).toUpperCase());
                break;
            default:
                sql((String) s[1], null);
            }
        }
    }

    private void status(int rc, String message) {
        vars.put("$RC", Integer.valueOf(rc));
        vars.put("$ERRMSG", message);
        if (rc != 0 && tries > 0) throw new Failed();
    }

    /** The values of an expression list. */
    private Object[] eval(String expression) throws SQLException {
        PreparedStatement stmt = prepare("SELECT " + expression, true);
        try {
            ResultSet result = stmt.executeQuery();
            result.next();
            Object[] values = new Object[result.getMetaData().getColumnCount()];
            for (int i = 0; i < values.length; i++) values[i] = result.getObject(i + 1);
            return values;
        }
        finally {
            stmt.close();
        }
    }

    /** Runs a statement, setting $rc (100: no row); a query's rows go to the list given. */
    private void sql(String sql, List<Object[]> rows) throws SQLException {
        int rc = 0;
        String message = "";
        try {
            PreparedStatement stmt = prepare(sql, false);
            try {
                if (stmt.execute()) {
                    ResultSet result = stmt.getResultSet();
                    while (result.next()) {
                        Object[] row = new Object[result.getMetaData().getColumnCount()];
                        for (int i = 0; i < row.length; i++) row[i] = result.getObject(i + 1);
                        if (rows != null) rows.add(row);
                    }
                }
                else if (stmt.getUpdateCount() == 0) {
                    rc = 100;
                    message = "row not found";
                }
            }
            finally {
                stmt.close();
            }
        }
        catch (SQLException e) {
            SQLException x = SQLDialect.error(e, sql);
            rc = x.getErrorCode();
            message = x.getMessage();
        }
        status(rc, message);
    }

    /** The statement translated for H2, the values it names handed in as parameters. */
    private PreparedStatement prepare(String sql, boolean expression) throws SQLException {
        List<Object> values = new ArrayList<Object>();
        StringBuffer out = new StringBuffer();
        Matcher m = TOKEN.matcher(sql);
        while (m.find()) {
            String name = m.group(8) == null ? null : m.group(8).toUpperCase();
            Object value;
            if (m.group(1) != null || m.group(6) != null || name != null && !(expression && (vars.containsKey(name) || name.equals("TRANSACTION")))) {
                continue;
            }
            else if (m.group(9) != null) {
                m.appendReplacement(out, "||");
                continue;
            }
            else if (m.group(7) != null) {
                int i = columns.indexOf(m.group(7));
                m.appendReplacement(out, String.valueOf(!Objects.deepEquals(oldRow[i], newRow[i])).toUpperCase());
                continue;
            }
            else if (m.group(2) != null || m.group(4) != null) {
                Object[] row = m.group(2) == null ? (newRow != null ? newRow : oldRow) : m.group(2).equalsIgnoreCase("New") ? newRow : oldRow;
                value = row[columns.indexOf(m.group(2) == null ? m.group(4) : m.group(3))];
            }
            else if ("TRANSACTION".equals(name) && !vars.containsKey(name)) {
                value = transaction();
            }
            else {
                value = vars.get(name != null ? name : m.group(5).toUpperCase());
            }
            String type = value instanceof byte[] ? "VARBINARY" : value instanceof String ? "VARCHAR" : value instanceof Boolean ? "BOOLEAN"
                : value instanceof Number ? "DECFLOAT" : value instanceof java.sql.Timestamp ? "TIMESTAMP" : value instanceof java.sql.Date ? "DATE"
                : value instanceof java.sql.Time ? "TIME" : null;
            m.appendReplacement(out, value == null ? "NULL" : type == null ? "?" : "CAST(? AS " + type + ")");
            if (value != null) values.add(value);
        }
        m.appendTail(out);
        PreparedStatement stmt = con.prepareStatement(SQLDialect.translate(out.toString()));
        for (int i = 0; i < values.size(); i++) {
            stmt.setObject(i + 1, values.get(i) instanceof BigDecimal || !(values.get(i) instanceof Number) ? values.get(i) : new BigDecimal(values.get(i).toString()));
        }
        return stmt;
    }

    /** The transaction's id: H2's transaction number as 6 bytes, ascending. */
    private byte[] transaction() throws SQLException {
        PreparedStatement stmt = con.prepareStatement("SELECT TRANSACTION_ID()");
        ResultSet result = stmt.executeQuery();
        result.next();
        long id = Long.parseLong(result.getString(1));
        stmt.close();
        byte[] bytes = new byte[6];
        for (int i = 0; i < 6; i++) bytes[i] = (byte) (id >>> (8 * (5 - i)));
        return bytes;
    }
}
