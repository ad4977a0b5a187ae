/*
 * Stand-in for the database server: its SQL dialect, as the project uses it, rewritten for H2,
 * and H2's errors reported with the server's error codes.
 */
package com.sap.dbtech.jdbc;

import com.sap.dbtech.jdbc.exceptions.DatabaseException;
import com.sap.dbtech.jdbc.exceptions.ObjectIsClosedException;
import com.sap.dbtech.jdbc.exceptions.ValueOverflow;
import com.sap.dbtech.util.StandInRoot;

import java.sql.Connection;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class SQLDialect
{
    static final Pattern SUBTRANS = Pattern.compile("\\s*SUBTRANS\\s+(BEGIN|END|ROLLBACK)\\s*", Pattern.CASE_INSENSITIVE);
    static final Pattern IGNORE_DUPLICATES = Pattern.compile("\\bIGNORE\\s+DUPLICATES\\s*$", Pattern.CASE_INSENSITIVE);

    private static final String ID = "(?:\"[^\"]*\"|\\w+)";
    private static final String NAME = "(" + ID + "(?:\\." + ID + ")*)";

    /** Rewrites of a whole statement: pattern, replacement. */
    private static final Object[] STATEMENTS = {
        "^\\s*DECLARE\\s+" + ID + "\\s+CURSOR\\s+FOR\\s+", "",
        "^\\s*EXISTS\\s+TABLE\\s+" + NAME + "\\s*$", "SELECT 1 FROM $1 WHERE 1=0",
        "^\\s*RENAME\\s+COLUMN\\s+" + NAME + "\\.(" + ID + ")\\s+TO\\s+(" + ID + ")\\s*$", "ALTER TABLE $1 ALTER COLUMN $2 RENAME TO $3",
        "^\\s*DROP\\s+INDEX\\s+(" + ID + ")\\s+ON\\s+(?:(" + ID + ")\\.)?" + ID + "\\s*$", "DROP INDEX $2.$1",
        "^\\s*DROP\\s+(TABLE|VIEW)\\s+" + NAME + "\\s*$", "DROP $1 $2 CASCADE",
        "^\\s*CREATE\\s+TABLE\\s+TEMP\\.", "CREATE LOCAL TEMPORARY TABLE TEMP.",
        "^\\s*UPDATE\\s+STAT(ISTICS)?\\b.*$", "ANALYZE",
        "^\\s*LOCK\\s+TABLE\\s+" + NAME + "\\s+IN\\s+SHARE\\s+MODE\\s*$", "SELECT 1 FROM $1 WHERE 1=0",  // readers never block
        "\\s+WITH\\s+LOCK\\s*\\(\\s*IGNORE\\s*\\)\\s*$", "",
        "^\\s*ALTER\\s+TABLE\\s+" + NAME + "\\s+FOREIGN\\s+KEY\\s+(" + ID + ")\\s*\\(", "ALTER TABLE $1 ADD CONSTRAINT $2 FOREIGN KEY (",
        "^\\s*INSERT\\s+(?!INTO\\b)", "INSERT INTO ",
        "^(\\s*UPDATE\\s+" + NAME + ")\\s*(\\([^)]*\\))\\s*VALUES\\s*\\(", "$1 SET $3 = (",
        "\\s+(IGNORE|REJECT)\\s+DUPLICATES\\s*$", "",
        "^\\s*INSERT\\s+INTO\\s+(.*)\\s+UPDATE\\s+DUPLICATES\\s*$", "MERGE INTO $1",
        // a grouped query ordered by a column of its table that it outputs under that name
        "\\bGROUP\\s+BY\\s+(\\w+\\.\\w+)\\s+ORDER\\s+BY\\s+\\w+\\.(\\w+)", "GROUP BY $1 ORDER BY $2",
        // an outer join of two tables marked (+) on the optional table's column
        "\\bFROM\\s+(" + NAME + "\\s+" + ID + ")\\s*,\\s*(" + NAME + "\\s+" + ID + ")\\s+WHERE\\s+(" + ID + "\\." + ID + "\\s*=\\s*" + ID + "\\." + ID
            + ")\\s*\\(\\+\\)", "FROM $1 LEFT JOIN $3 ON $5 WHERE TRUE",
    };

    /** Rewrites outside of quoted text: pattern, replacement. */
    private static final Object[] WORDS = {
        "\\b(?:var)?char\\s*\\(\\s*(\\d+)\\s*\\)\\s*byte\\b", "BINARY($1)",
        "\\b(?:var)?char\\s*\\(\\s*(\\d+)\\s*\\)(?:\\s*(?:ascii|unicode)\\b)?", "VARCHAR($1)",
        "\\blong\\s+(?:byte|raw)\\b", "BLOB",
        "\\blong(?:\\s+(?:ascii|unicode|varchar)\\b|\\b(?=\\s*(?:,|\\)|not\\b|null\\b|default\\b)))", "CLOB",
        "\\bfixed\\s*\\(", "DECIMAL(",
        "\\bdefault\\s+(timestamp|date|time)\\b", "DEFAULT CURRENT_$1",
        "\\bdefault\\s+transaction\\b", "DEFAULT NULL",
        "\\bguidGen\\s*\\(\\s*\\)", "SECURE_RAND(24)",
        "\\bascii\\s*\\(", "RAWTOHEX(",
        "\\bchr\\s*\\(", "TO_CHAR(",
        "\\browno\\b", "ROWNUM",
        "\\bdescending\\b", "DESC",
        "\\bascending\\b", "ASC",
        "\\bvalue\\s*\\(", "COALESCE(",
        "\\b(year|month|day|hour|minute|second|microsecond)\\s*\\(\\s*timestamp\\s*\\)", "EXTRACT($1 FROM LOCALTIMESTAMP)",
    };

    private static final Pattern CREATE_USER = Pattern.compile("^\\s*CREATE\\s+USER\\s+(" + ID + ")\\s+PASSWORD\\s+(" + ID + ")(?:\\s+(DBA|RESOURCE|STANDARD))?\\b(.*)$",
        Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final String OPTION = "(TIMEOUT|COSTWARNING|COSTLIMIT)\\s+(\\d+)|(NOT\\s+)?EXCLUSIVE|DEFAULTCODE\\s+(\\w+)";
    private static final Pattern OPTIONS = Pattern.compile("\\b(?:" + OPTION + ")\\b", Pattern.CASE_INSENSITIVE);
    private static final Pattern USERGROUP = Pattern.compile("^\\s*(CREATE\\s+USERGROUP|ALTER\\s+USERGROUP|ALTER\\s+USER)\\s+(" + ID + ")(?:\\s+(DBA|RESOURCE|STANDARD))?((?:\\s+(?:" + OPTION + "))*)\\s*$",
        Pattern.CASE_INSENSITIVE);
    private static final Pattern ALTER_PASSWORD = Pattern.compile("^\\s*ALTER\\s+PASSWORD\\s+(" + ID + ")\\s+(TO\\s+)?(" + ID + ")\\s*$", Pattern.CASE_INSENSITIVE);
    private static final Pattern EXPLAIN = Pattern.compile("^\\s*EXPLAIN\\s+(.*)$", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern SEQUENCE = Pattern.compile("(?<![\\w\"])" + NAME + "\\.(NEXTVAL|CURRVAL)\\b", Pattern.CASE_INSENSITIVE);
    private static final Pattern QUOTED = Pattern.compile("'[^']*(?:''[^']*)*'|\"[^\"]*\"");
    private static final Pattern INSERT_SET = Pattern.compile("^(\\s*INSERT\\s+INTO\\s+" + NAME + ")\\s+SET\\s+(.*?)(\\s+(?:UPDATE|IGNORE|REJECT)\\s+DUPLICATES)?\\s*$",
        Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern[] STATEMENT_PATTERNS = compile(STATEMENTS, Pattern.DOTALL);
    private static final Pattern[] WORD_PATTERNS = compile(WORDS, 0);

    private static Pattern[] compile(Object[] rules, int flags) {
        Pattern[] patterns = new Pattern[rules.length / 2];
        for (int i = 0; i < patterns.length; i++) patterns[i] = Pattern.compile((String) rules[2 * i], flags | Pattern.CASE_INSENSITIVE);
        return patterns;
    }

    static String translate(String sql) {
        String procedure = StandInProcedure.translate(sql);
        if (procedure != null) return procedure;
        StringBuilder out = new StringBuilder();
        Matcher quoted = QUOTED.matcher(sql);
        int at = 0;
        while (quoted.find()) {
            out.append(words(sql.substring(at, quoted.start()))).append(quoted.group());
            at = quoted.end();
        }
        sql = out.append(words(sql.substring(at))).toString();
        Matcher m = SEQUENCE.matcher(sql);
        out = new StringBuilder();
        while (m.find()) m.appendReplacement(out, (m.group(2).equalsIgnoreCase("NEXTVAL") ? "NEXT VALUE FOR " : "CURRENT VALUE FOR ") + Matcher.quoteReplacement(m.group(1)));
        sql = m.appendTail(out).toString();
        m = CREATE_USER.matcher(sql);
        if (m.matches()) {
            // the user gets a schema of its own name; its mode is kept as the H2 user's comment
            String user = "\"" + StandInRoot.identifier(m.group(1)) + "\"";
            String mode = m.group(3) == null ? "STANDARD" : m.group(3).toUpperCase();
            // a replication user (trailing REPLICATION) keeps that word after its mode
            String replication = sql.toUpperCase().matches("(?s).*\\sREPLICATION\\s*") ? " REPLICATION" : "";
            return "CREATE USER " + user + " PASSWORD '" + StandInRoot.identifier(m.group(2)).replace("'", "''") + "'"
                + (mode.equals("DBA") ? "; ALTER USER " + user + " ADMIN TRUE" : "") + "; COMMENT ON USER " + user + " IS '" + mode
                + replication + "'; CREATE SCHEMA " + user + " AUTHORIZATION " + user + "; " + settings(StandInRoot.identifier(m.group(1)), null, m.group(4), true);
        }
        m = USERGROUP.matcher(sql);
        if (m.matches()) {
            // a usergroup is a role with the comment USERGROUP
            String name = StandInRoot.identifier(m.group(2));
            boolean create = m.group(1).toUpperCase().startsWith("CREATE");
            return (create ? "CREATE ROLE \"" + name + "\"; COMMENT ON ROLE \"" + name + "\" IS 'USERGROUP'; " : "") + settings(name, m.group(3), m.group(4), create);
        }
        m = ALTER_PASSWORD.matcher(sql);
        if (m.matches()) {
            // old TO new: the current user's password, when old is it; user new: that user's password
            String password = "'" + StandInRoot.identifier(m.group(3)).replace("'", "''") + "'";
            return m.group(2) != null ? "CALL SYSDBA.STANDIN_PASSWORD('" + StandInRoot.identifier(m.group(1)).replace("'", "''") + "', " + password + ")"
                : "ALTER USER \"" + StandInRoot.identifier(m.group(1)) + "\" SET PASSWORD " + password;
        }
        m = INSERT_SET.matcher(sql);
        if (m.matches()) sql = insertValues(m);
        for (int i = 0; i < STATEMENT_PATTERNS.length; i++) {
            sql = STATEMENT_PATTERNS[i].matcher(sql).replaceFirst((String) STATEMENTS[2 * i + 1]);
        }
        m = EXPLAIN.matcher(sql);
        if (m.matches()) return "SELECT * FROM SYSDBA.STANDIN_EXPLAIN('" + m.group(1).replace("'", "''") + "')";
        return sql;
    }

    /**
     * The mode and options given for a user or usergroup, into its row of DOMAIN.STANDIN_USERS
     * (the catalog's USERS): a new row when it is created, else only the given columns change.
     * The row's name is upper case, as H2 keeps the names of users and roles.
     */
    private static String settings(String name, String mode, String options, boolean create) {
        String key = "'" + name.toUpperCase().replace("'", "''") + "'";
        StringBuilder columns = new StringBuilder("NAME"), values = new StringBuilder(key);
        if (mode != null) {
            columns.append(", USERMODE");
            values.append(", '").append(mode.toUpperCase()).append("'");
        }
        Matcher o = OPTIONS.matcher(options);
        while (o.find()) {
            columns.append(", ").append(o.group(1) == null ? o.group(4) == null ? "CONNECTMODE" : "DEFAULTCODE"
                : o.group(1).equalsIgnoreCase("TIMEOUT") ? "MAXTIMEOUT" : o.group(1).toUpperCase());
            values.append(", ").append(o.group(1) != null ? o.group(2) : o.group(4) != null ? "'" + o.group(4).toUpperCase() + "'"
                : o.group(3) == null ? "'SINGLE'" : "'MULTIPLE'");
        }
        return (create ? "DELETE FROM DOMAIN.STANDIN_USERS WHERE NAME = " + key + "; " : "")
            + "MERGE INTO DOMAIN.STANDIN_USERS (" + columns + ") KEY(NAME) VALUES (" + values + ")";
    }

    private static String words(String text) {
        for (int i = 0; i < WORD_PATTERNS.length; i++) text = WORD_PATTERNS[i].matcher(text).replaceAll((String) WORDS[2 * i + 1]);
        return text;
    }

    /** INSERT INTO t SET a = x, b = y -> INSERT INTO t (a, b) VALUES (x, y), so that it can become a MERGE. */
    private static String insertValues(Matcher m) {
        StringBuilder columns = new StringBuilder();
        StringBuilder values = new StringBuilder();
        String set = m.group(3);
        int depth = 0, start = 0;
        boolean quote = false;
        for (int i = 0; i <= set.length(); i++) {
            char c = i < set.length() ? set.charAt(i) : ',';
            if (c == '\'') quote = !quote;
            else if (!quote && c == '(') depth++;
            else if (!quote && c == ')') depth--;
            else if (!quote && depth == 0 && c == ',') {
                String assignment = set.substring(start, i);
                int eq = assignment.indexOf('=');
                columns.append(columns.length() == 0 ? "" : ", ").append(assignment.substring(0, eq).trim());
                values.append(values.length() == 0 ? "" : ", ").append(assignment.substring(eq + 1).trim());
                start = i + 1;
            }
        }
        return m.group(1) + " (" + columns + ") VALUES (" + values + ")" + (m.group(4) == null ? "" : m.group(4));
    }

    private static final Pattern RECURSIVE = Pattern.compile("\\bWITH\\s+RECURSIVE\\s+(\\w+)\\s*\\(([^)]*)\\)\\s*AS\\s*\\(", Pattern.CASE_INSENSITIVE);

    /**
     * H2 parses the recursive member of WITH RECURSIVE against columns of unknown (character)
     * type; its references to those columns are cast to the types of the initial member.
     */
    static String typeRecursion(String sql, Connection con) throws SQLException {
        Matcher m = RECURSIVE.matcher(sql);
        if (!m.find()) return sql;
        int depth = 0, union = -1, end = -1;
        boolean quote = false;
        for (int i = m.end(); i < sql.length() && end < 0; i++) {
            char c = sql.charAt(i);
            if (c == '\'') quote = !quote;
            else if (!quote && c == '(') depth++;
            else if (!quote && c == ')' && depth-- == 0) end = i;
            else if (!quote && depth == 0 && union < 0 && sql.regionMatches(true, i, "UNION", 0, 5)) union = i;
        }
        if (union < 0 || end < 0) return sql;
        ResultSetMetaData meta = con.prepareStatement(sql.substring(m.end(), union)).getMetaData();
        String[] columns = m.group(2).split(",");
        String part = sql.substring(union, end);
        for (int i = 0; i < columns.length; i++) {
            String type = meta.getColumnTypeName(i + 1);
            if (type.matches("(?i).*(CHAR|BINARY).*")) type += "(" + meta.getPrecision(i + 1) + ")";
            else if (type.matches("(?i)NUMERIC|DECIMAL")) type += "(" + meta.getPrecision(i + 1) + "," + meta.getScale(i + 1) + ")";
            String column = m.group(1) + "." + columns[i].trim();
            part = Pattern.compile("(?<![\\w.\"])(?:" + m.group(1) + "\\.)?" + columns[i].trim() + "\\b", Pattern.CASE_INSENSITIVE)
                .matcher(part).replaceAll("CAST(" + column + " AS " + type + ")");
        }
        return sql.substring(0, union) + part + sql.substring(end);
    }

    /** The server's name of an H2 column type as its column list gives it: CHAR and VARCHAR with "()" and the code attribute. */
    static String typeName(String h2) {
        switch (String.valueOf(h2)) {
            case "CHARACTER": return "CHAR() ASCII";
            case "CHARACTER VARYING": return "VARCHAR() ASCII";
            case "BINARY": return "CHAR() BYTE";
            case "BINARY VARYING": return "VARCHAR() BYTE";
            case "CHARACTER LARGE OBJECT": return "LONG ASCII";
            case "BINARY LARGE OBJECT": return "LONG BYTE";
            case "NUMERIC": case "DECIMAL": case "BIGINT": return "FIXED";
            case "DOUBLE PRECISION": case "REAL": return "FLOAT";
            case "TINYINT": return "SMALLINT";
            default: return h2;
        }
    }

    /** The server's JDBC type of an H2 one: its LONG columns are LONGVARCHAR and LONGVARBINARY. */
    static int jdbcType(int h2) {
        return h2 == Types.CLOB ? Types.LONGVARCHAR : h2 == Types.BLOB ? Types.LONGVARBINARY : h2;
    }

    /** H2's error as the server reports it. */
    static SQLException error(SQLException e, String sql) {
        if (e instanceof DatabaseException || e instanceof ObjectIsClosedException) return e;
        if (e.getCause() instanceof DatabaseException) return (SQLException) e.getCause();  // stopped by a trigger
        String message = String.valueOf(e.getMessage());
        int end = message.indexOf("; SQL statement:");
        message = end < 0 ? message : message.substring(0, end);
        SQLException x;
        switch (e.getErrorCode()) {
            case 90007: // object closed
                x = new ObjectIsClosedException(message, e.getSQLState());
                break;
            case 22001: // value too long
            case 22003: // numeric value out of range
                x = new ValueOverflow(-2010, message, e.getSQLState());
                break;
            default:
                x = new DatabaseException(code(e.getErrorCode(), message, sql), message, e.getSQLState());
        }
        x.initCause(e);
        return x;
    }

    private static int code(int h2, String message, String sql) {
        switch (h2) {
            case 2000: return 100;       // no data
            case 23505:                  // duplicate key (H2 names the primary key's index so) / duplicate secondary key
                return message.contains("\"PRIMARY KEY ON ") || message.contains(".PRIMARY_KEY_") ? 200 : 250;
            case 23502: return -7009;    // null value in key column
            case 28000: return -4008;    // unknown user name/password combination
            case 42102:
            case 42103:
            case 42104: return -4004;    // unknown table name
            case 42122: return -4005;    // unknown column name
            case 90032: return -4003;    // unknown user name
            case 90079:                  // unknown schema: reported for the object named in it
                sql = String.valueOf(sql).trim().toUpperCase();
                return sql.startsWith("DROP SCHEMA") ? -4003 : sql.contains("SEQUENCE") ? -4030 : -4004;
            case 90036: return -4020;    // unknown sequence name
            case 90022: return -4023;    // unknown function name
            case 42101: return -6000;    // duplicate table name
            case 42121: return -6001;    // duplicate column name
            case 42111: return -6008;    // duplicate index name
            case 90033:
            case 90035:
            case 90041:
            case 90045:
            case 90069:
            case 90076:
            case 90078: return -6006;    // duplicate name
            case 42000:
            case 42001: return -3008;    // invalid keyword or missing delimiter
            case 90096: return -5001;    // missing privilege
            case 40001: return 600;      // work rolled back
            case 50200: return 500;      // lock request timeout
            default: return -h2;
        }
    }
}
