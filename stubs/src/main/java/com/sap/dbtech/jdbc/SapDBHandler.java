/*
 * Stand-in for the database server's JDBC driver: one handler behind each connection, statement,
 * result set and metadata proxy. It translates the SQL text handed in (SQLDialect.translate),
 * runs SUBTRANS as savepoints and DIAGNOSE over Diagnose (which records the executions while
 * the switches are on), and reports H2's errors with the server's codes.
 */
package com.sap.dbtech.jdbc;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.DriverManager;
import java.util.ArrayDeque;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.regex.Matcher;

class SapDBHandler implements InvocationHandler
{
    private final Object target;
    private final SapDBHandler session;
    private final String sql;
    private final ArrayDeque<Savepoint> subtrans = new ArrayDeque<Savepoint>();
    private final Map<Integer, Object> params = new TreeMap<Integer, Object>();
    private Connection monitor;
    Connection connection;
    String url;
    String sapdbUrl;
    Properties login;

    SapDBHandler(Object target, SapDBHandler session, String sql) {
        this.target = target;
        this.session = session == null ? this : session;
        this.sql = sql;
    }

    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        String name = method.getName();
        // a proxy is equal only to itself (pools look their connections up with equals)
        if (name.equals("equals") && args != null && args.length == 1) return proxy == args[0];
        if (name.equals("hashCode") && args == null) return System.identityHashCode(proxy);
        if (target instanceof ResultSet && "getColumns".equals(sql) && name.equals("getString") && "COLUMN_DEF_FUNC".equals(args[0])) {
            // the server's column list names a default that is a function (DATE, USER, ...) apart from a literal one
            String def = ((ResultSet) target).getString("COLUMN_DEF");
            return def == null || def.matches("'.*'|[-+]?[0-9.]+|NULL") ? null : def;
        }
        if (target instanceof ResultSet && "getColumns".equals(sql) && name.equals("getString") && "TYPE_NAME".equals(args[0])) {
            // the server's type names (code attribute after the type), not H2's
            return SQLDialect.typeName(((ResultSet) target).getString("TYPE_NAME"));
        }
        if (target instanceof ResultSet && "getColumns".equals(sql) && name.equals("getInt") && "DATA_TYPE".equals(args[0])
            || target instanceof ResultSetMetaData && name.equals("getColumnType")) {
            // the server's LONG columns are LONGVARCHAR and LONGVARBINARY, not CLOB and BLOB
            return SQLDialect.jdbcType((Integer) method.invoke(target, args));
        }
        String text = sql;
        Matcher prepared = sql != null && args == null && target instanceof PreparedStatement && name.startsWith("execute")
            ? Diagnose.COMMAND.matcher(sql) : null;
        if (prepared != null && prepared.matches()) {
            // a prepared DIAGNOSE runs when it is executed
            return diagnose(prepared, sql, method);
        }
        if (args != null && args.length > 0 && args[0] instanceof String
            && (target instanceof Connection ? name.startsWith("prepare") || name.equals("nativeSQL")
                : target instanceof Statement && (name.startsWith("execute") || name.equals("addBatch")))) {
            text = (String) args[0];
            Matcher m = SQLDialect.SUBTRANS.matcher(text);
            if (m.matches()) {
                session.subtrans(m.group(1).toUpperCase());
                return noResult(method);
            }
            m = Diagnose.COMMAND.matcher(text);
            if (m.matches() && target instanceof Statement) {
                return diagnose(m, text, method);
            }
            args = args.clone();
            args[0] = m.matches() ? "SELECT 1" : SQLDialect.translate(text);
        }
        try {
            if (text != sql) args[0] = SQLDialect.typeRecursion((String) args[0], (Connection) session.target);
        }
        catch (SQLException e) {
            throw SQLDialect.error(e, text);
        }
        if (method.getDeclaringClass() == com.sap.dbtech.jdbc.trace.DatabaseMetaData.class) {
            return new DatabaseMetaDataBase(session.connection);
        }
        if (target instanceof java.sql.DatabaseMetaData && name.equals("getTables")) {
            // the server's table list: the catalog's tables by type, with their statistics sample
            String[] types = (String[]) args[3];
            PreparedStatement stmt = session.connection.prepareStatement("SELECT CAST(NULL AS VARCHAR) TABLE_CAT, SCHEMANAME TABLE_SCHEM,"
                + " TABLENAME TABLE_NAME, \"TYPE\" TABLE_TYPE, \"COMMENT\" REMARKS, SAMPLE_PERCENT, SAMPLE_ROWS FROM DOMAIN.TABLES"
                + " WHERE SCHEMANAME LIKE ? AND TABLENAME LIKE ?" + (types == null ? "" : " AND \"TYPE\" IN (" + "?,".repeat(types.length) + "NULL)")
                + " ORDER BY 4, 2, 3");
            stmt.setString(1, args[1] == null ? "%" : (String) args[1]);
            stmt.setString(2, args[2] == null ? "%" : (String) args[2]);
            for (int i = 0; types != null && i < types.length; i++) stmt.setString(i + 3, types[i]);
            return stmt.executeQuery();
        }
        if (target instanceof java.sql.DatabaseMetaData && name.equals("getImportedKeys")) {
            // the server's foreign key columns of a table, with each foreign key's comment
            String rule = " WHEN 'CASCADE' THEN 0 WHEN 'SET NULL' THEN 2 WHEN 'NO ACTION' THEN 3 WHEN 'SET DEFAULT' THEN 4 ELSE 1 END";
            PreparedStatement stmt = session.connection.prepareStatement("SELECT CAST(NULL AS VARCHAR) PKTABLE_CAT, P.TABLE_SCHEMA PKTABLE_SCHEM,"
                + " P.TABLE_NAME PKTABLE_NAME, P.COLUMN_NAME PKCOLUMN_NAME, CAST(NULL AS VARCHAR) FKTABLE_CAT, F.TABLE_SCHEMA FKTABLE_SCHEM,"
                + " F.TABLE_NAME FKTABLE_NAME, F.COLUMN_NAME FKCOLUMN_NAME, F.ORDINAL_POSITION KEY_SEQ, CASE R.UPDATE_RULE" + rule + " UPDATE_RULE,"
                + " CASE R.DELETE_RULE" + rule + " DELETE_RULE, R.CONSTRAINT_NAME FK_NAME, R.UNIQUE_CONSTRAINT_NAME PK_NAME, 7 DEFERRABILITY,"
                + " C.REMARKS \"COMMENT\" FROM INFORMATION_SCHEMA.REFERENTIAL_CONSTRAINTS R JOIN INFORMATION_SCHEMA.TABLE_CONSTRAINTS C"
                + " ON C.CONSTRAINT_SCHEMA = R.CONSTRAINT_SCHEMA AND C.CONSTRAINT_NAME = R.CONSTRAINT_NAME JOIN INFORMATION_SCHEMA.KEY_COLUMN_USAGE F"
                + " ON F.CONSTRAINT_SCHEMA = R.CONSTRAINT_SCHEMA AND F.CONSTRAINT_NAME = R.CONSTRAINT_NAME JOIN INFORMATION_SCHEMA.KEY_COLUMN_USAGE P"
                + " ON P.CONSTRAINT_SCHEMA = R.UNIQUE_CONSTRAINT_SCHEMA AND P.CONSTRAINT_NAME = R.UNIQUE_CONSTRAINT_NAME"
                + " AND P.ORDINAL_POSITION = F.POSITION_IN_UNIQUE_CONSTRAINT WHERE F.TABLE_SCHEMA = ? AND F.TABLE_NAME = ? ORDER BY 2, 3, 9");
            stmt.setString(1, (String) args[1]);
            stmt.setString(2, (String) args[2]);
            return stmt.executeQuery();
        }
        if (target instanceof java.sql.DatabaseMetaData && name.equals("getIndexInfo")) {
            // the server's indexes of a table (those of DOMAIN.INDEXES): not H2's own indexes of its primary and foreign keys
            PreparedStatement stmt = session.connection.prepareStatement("SELECT CAST(NULL AS VARCHAR) TABLE_CAT, I.TABLE_SCHEMA TABLE_SCHEM,"
                + " I.TABLE_NAME, I.INDEX_TYPE_NAME NOT LIKE 'UNIQUE%' NON_UNIQUE, CAST(NULL AS VARCHAR) INDEX_QUALIFIER,"
                + " COALESCE(U.CONSTRAINT_NAME, I.INDEX_NAME) INDEX_NAME, 3 \"TYPE\", C.ORDINAL_POSITION, C.COLUMN_NAME,"
                + " LEFT(C.ORDERING_SPECIFICATION, 1) ASC_OR_DESC, 0 CARDINALITY, 0 PAGES, CAST(NULL AS VARCHAR) FILTER_CONDITION"
                + " FROM INFORMATION_SCHEMA.INDEXES I JOIN INFORMATION_SCHEMA.INDEX_COLUMNS C ON C.INDEX_SCHEMA = I.INDEX_SCHEMA AND C.INDEX_NAME = I.INDEX_NAME"
                + " LEFT JOIN INFORMATION_SCHEMA.TABLE_CONSTRAINTS U ON U.INDEX_SCHEMA = I.INDEX_SCHEMA AND U.INDEX_NAME = I.INDEX_NAME AND U.CONSTRAINT_TYPE = 'UNIQUE'"
                + " WHERE I.INDEX_TYPE_NAME <> 'PRIMARY KEY' AND (NOT I.IS_GENERATED OR U.CONSTRAINT_NAME IS NOT NULL)"
                + " AND I.TABLE_SCHEMA = ? AND I.TABLE_NAME = ? ORDER BY 4, 6, 8");
            stmt.setString(1, (String) args[1]);
            stmt.setString(2, (String) args[2]);
            return stmt.executeQuery();
        }
        if (target instanceof java.sql.DatabaseMetaData && name.equals("getTablePrivileges")) {
            // the server's privileges of the user (or PUBLIC) on the tables, those of an owner among them
            PreparedStatement stmt = session.connection.prepareStatement("SELECT CAST(NULL AS VARCHAR) TABLE_CAT, SCHEMANAME TABLE_SCHEM,"
                + " TABLENAME TABLE_NAME, GRANTOR, GRANTEE, PRIVILEGE, IS_GRANTABLE FROM DOMAIN.TABLEPRIVILEGES"
                + " WHERE SCHEMANAME LIKE ? AND TABLENAME LIKE ? AND GRANTEE IN (CURRENT_USER, 'PUBLIC') ORDER BY 2, 3, 6");
            stmt.setString(1, args[1] == null ? "%" : (String) args[1]);
            stmt.setString(2, args[2] == null ? "%" : (String) args[2]);
            return stmt.executeQuery();
        }
        if (target instanceof java.sql.DatabaseMetaData && name.equals("getURL")) {
            // the URL the connection was opened with, not H2's
            return session.sapdbUrl;
        }
        if (target instanceof java.sql.DatabaseMetaData && name.startsWith("getDatabase")) {
            // the server's kernel version, not H2's
            return name.equals("getDatabaseProductVersion") ? "Kernel    7.7.03   Build 000-000-000-000"
                : name.equals("getDatabaseProductName") ? "SAP DB" : Integer.valueOf(7);
        }
        if (target instanceof PreparedStatement && name.equals("setBoolean")) {
            // the server's driver hands a boolean for a numeric column on as 1 or 0; H2 would keep a BOOLEAN, which it no longer
            // compares with the column when it prepares the statement again after a schema change
            int type = ((PreparedStatement) target).getParameterMetaData().getParameterType((Integer) args[0]);
            if (type >= java.sql.Types.NUMERIC && type <= java.sql.Types.DOUBLE || type == java.sql.Types.BIGINT || type == java.sql.Types.TINYINT) {
                method = PreparedStatement.class.getMethod("setInt", int.class, int.class);
                args = new Object[] { args[0], (Boolean) args[1] ? 1 : 0 };
            }
        }
        if (target instanceof PreparedStatement && name.startsWith("set") && args != null && args.length >= 2 && args[0] instanceof Integer) {
            params.put((Integer) args[0], name.equals("setNull") ? null : args[1]);
        }
        else if (name.equals("clearParameters")) params.clear();
        else if (name.equals("close") && target instanceof Connection && monitor != null) monitor.close();
        Object result;
        long started = System.nanoTime();
        try {
            result = method.invoke(target, args);
        }
        catch (InvocationTargetException e) {
            if (!(e.getCause() instanceof SQLException)) throw e.getCause();
            SQLException x = SQLDialect.error((SQLException) e.getCause(), text);
            if (x.getErrorCode() == 200 && text != null && SQLDialect.IGNORE_DUPLICATES.matcher(text).find()) {
                return method.getReturnType() == boolean.class ? Boolean.FALSE : Integer.valueOf(0);
            }
            if (x.getErrorCode() == -90040 && text != null && text.trim().toUpperCase().startsWith("CREATE SCHEMA")) {
                // a user may create a schema it owns; H2 lets only admins: the SYSDBA of the database's dbm.cfg creates it for the user
                File db = new File(session.url.substring(13, session.url.indexOf(';'))).getParentFile();
                Properties cfg = new Properties();
                try (FileInputStream in = new FileInputStream(new File(db, "dbm.cfg"))) {
                    cfg.load(in);
                }
                catch (IOException none) {
                    throw x;
                }
                try (Connection sysdba = DriverManager.getConnection("jdbc:sapdb://localhost/" + db.getName(), cfg.getProperty("sysdba"), cfg.getProperty("sysdbapw"))) {
                    sysdba.createStatement().execute(text + " AUTHORIZATION \"" + session.login.getProperty("user") + "\"");
                }
                return method.getReturnType() == boolean.class ? Boolean.FALSE : Integer.valueOf(0);
            }
            throw x;
        }
        if (target instanceof Statement && name.equals("execute") && Boolean.TRUE.equals(result) && text != null && text.trim().toUpperCase().startsWith("CALL")
            && ((Statement) target).getResultSet().getMetaData().getColumnType(1) == java.sql.Types.NULL) {
            // a db procedure without output parameters returns no result set (H2 answers a void alias with a row holding NULL)
            ((Statement) target).getResultSet().close();
            result = Boolean.FALSE;
        }
        if (target instanceof Statement && name.startsWith("execute") && !name.equals("executeBatch")) {
            try {
                Diagnose.record(session, (Connection) session.target, text, params, System.nanoTime() - started, (Statement) target, result);
            }
            catch (SQLException e) {
                throw SQLDialect.error(e, text);
            }
        }
        if (target instanceof Connection && name.matches("prepare.*|commit|rollback")) {
            Diagnose.count(session.url, name.startsWith("prepare") ? "PREPARES" : name.toUpperCase() + "S", 1);
        }
        if (result instanceof Connection) return session.connection;
        Class<?> type = result instanceof CallableStatement ? CallableStatement.class : result instanceof PreparedStatement ? PreparedStatement.class
            : result instanceof Statement ? Statement.class : result instanceof ResultSet ? ResultSet.class
            : result instanceof ResultSetMetaData ? ResultSetMetaData.class
            : result instanceof java.sql.DatabaseMetaData ? com.sap.dbtech.jdbc.trace.DatabaseMetaData.class : null;
        if (type == null) return result;
        return Proxy.newProxyInstance(SapDBHandler.class.getClassLoader(), new Class[] { type },
            new SapDBHandler(result, session, target instanceof java.sql.DatabaseMetaData ? name : text));
    }

    /** What a statement the stand-in runs itself answers: no result set, no rows. */
    private static Object noResult(Method method) {
        return method.getReturnType() == boolean.class ? Boolean.FALSE : method.getReturnType() == int.class ? Integer.valueOf(0) : null;
    }

    /** Runs a DIAGNOSE command on the session's monitor connection. */
    private Object diagnose(Matcher command, String text, Method method) throws SQLException {
        try {
            Diagnose.command(session.monitor(), command);
        }
        catch (SQLException e) {
            throw SQLDialect.error(e, text);
        }
        return noResult(method);
    }

    /** The session's second connection, committing at once: diagnose switches and records. */
    Connection monitor() throws SQLException {
        if (monitor == null) monitor = DriverManager.getConnection(url, login);
        return monitor;
    }

    /** SUBTRANS BEGIN/END/ROLLBACK: nested savepoints while auto-commit is off. */
    private void subtrans(String word) throws SQLException {
        Connection con = (Connection) target;
        if (con.getAutoCommit()) return;
        if (word.equals("BEGIN")) {
            subtrans.push(con.setSavepoint());
        }
        else if (!subtrans.isEmpty()) {
            Savepoint savepoint = subtrans.pop();
            try {
                if (word.equals("ROLLBACK")) con.rollback(savepoint);
                else con.releaseSavepoint(savepoint);
            }
            catch (SQLException e) {
                // a statement that commits (DDL) has already ended the subtransaction
            }
        }
    }
}
