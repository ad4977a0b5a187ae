/*
 * Stand-in for the database server's JDBC driver. Takes jdbc:sapdb://host/DB?params URLs and hands
 * on to the H2 database of DB under com.sap.dbtech.util.StandInRoot, as the given user; the
 * statements are translated from the server's dialect by SQLDialect.
 */
package com.sap.dbtech.jdbc;

import com.sap.dbtech.jdbc.exceptions.DatabaseException;
import com.sap.dbtech.util.StandInRoot;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Logger;

public class DriverSapDB implements Driver
{
    private static final String PREFIX = "jdbc:sapdb://";

    static {
        try {
            DriverManager.registerDriver(new DriverSapDB());
            // in OSGi the DriverManager does not find H2 by itself
            org.h2.Driver.load();
        }
        catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /** The stand-in has no native communication library: 0 = not loaded. */
    public static int loadNativeCommunication() {
        return 0;
    }

    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) return null;
        Properties props = new Properties();
        if (info != null) props.putAll(info);
        int q = url.indexOf('?');
        String path = url.substring(PREFIX.length(), q < 0 ? url.length() : q);
        String[] params = q < 0 ? new String[0] : url.substring(q + 1).split("&");
        for (int i = 0; i < params.length; i++) {
            int eq = params[i].indexOf('=');
            if (eq > 0) props.setProperty(params[i].substring(0, eq).toLowerCase(), params[i].substring(eq + 1));
        }
        // Only the text after the first slash is used: the host in the URL is ignored, and no
        // server is contacted, unlike the server's driver, which connects to the named host.
        String db = path.substring(path.indexOf('/') + 1);
        if (!StandInRoot.isActive(db)) throw new DatabaseException(-709, "CONNECT: database " + db + " not found", "08001");
        if (!StandInRoot.isOnline(db)) throw new DatabaseException(-813, "CONNECT: database " + db + " not online", "08001");
        String user = StandInRoot.identifier(props.getProperty("user"));
        Properties login = new Properties();
        login.setProperty("user", user);
        login.setProperty("password", StandInRoot.identifier(props.getProperty("password")));
        Connection h2;
        try {
            h2 = DriverManager.getConnection(StandInRoot.h2Url(db), login);
        }
        catch (SQLException e) {
            throw SQLDialect.error(e, null);
        }
        Statement stmt = h2.createStatement();
        try {
            stmt.execute("SET SCHEMA \"" + user.replace("\"", "\"\"") + "\"");
        }
        catch (SQLException e) {
            // a user without a schema of its own stays in PUBLIC
        }
        stmt.execute("SET SCHEMA_SEARCH_PATH DOMAIN");
        stmt.execute("SET NON_KEYWORDS VALUE");
        stmt.close();
        h2.setAutoCommit(!"off".equalsIgnoreCase(props.getProperty("autocommit")));
        String isolation = props.getProperty("isolation");
        if (isolation != null) {
            try {
                h2.setTransactionIsolation(Connection.class.getField(isolation.toUpperCase()).getInt(null));
            }
            catch (ReflectiveOperationException e) {
                // levels given by number or unknown names keep H2's default
            }
        }
        SapDBHandler handler = new SapDBHandler(h2, null, null);
        handler.url = StandInRoot.h2Url(db);
        handler.sapdbUrl = url;
        handler.login = login;
        handler.connection = (Connection) Proxy.newProxyInstance(ConnectionSapDB.class.getClassLoader(),
            new Class[] { ConnectionSapDB.class }, handler);
        return handler.connection;
    }

    /**
     * ALTER PASSWORD old TO new (SQLDialect, alias SYSDBA.STANDIN_PASSWORD): the current user's
     * password changes when a logon with old succeeds.
     */
    public static void alterPassword(Connection con, String old, String password) throws SQLException {
        Statement stmt = con.createStatement();
        ResultSet path = stmt.executeQuery("CALL DATABASE_PATH()");
        path.next();
        try {
            DriverManager.getConnection("jdbc:h2:file:" + path.getString(1) + ";IFEXISTS=TRUE;AUTO_SERVER=TRUE", con.getMetaData().getUserName(), old).close();
        }
        catch (SQLException e) {
            throw SQLDialect.error(e, null);
        }
        stmt.execute("SET PASSWORD '" + password.replace("'", "''") + "'");
        stmt.close();
    }

    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(PREFIX);
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion() {
        return 7;
    }

    public int getMinorVersion() {
        return 6;
    }

    public boolean jdbcCompliant() {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
