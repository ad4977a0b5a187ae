/*
 * Shared JDBC Driver logic for the concrete drivers. It covers URL matching by a subclass prefix,
 * connection setup from the user and password properties, and registration with DriverManager. It
 * also builds, once at construction, a version string from DATABASE_VERSION, the os.name system
 * property and, when found, the Make-Version entry of the manifest next to this class. connect
 * delegates to the subclass's getNewConnection; when more than two properties are given, it lets
 * the connection add further connections, and on failure it closes the half-built connection. The
 * remote-connection and remote-table hooks here either do nothing or throw not-supported.
 */
package com.sap.sdb.minDB.common;

import com.sap.sdb.minDB.util.ErrorMsg;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public abstract class AnyDriverImpl implements Driver {

    public boolean acceptsURL(String url) {
        // Any url that begins with the subclass prefix is accepted; the rest of the url is not
        // checked here.
        return url.startsWith(getURLPrefix());
    }
    
    public Connection connect (String url, Properties properties) throws SQLException {
        // JDBC expects null rather than an exception for a URL meant for another driver, so that
        // DriverManager can try the next driver.
        if (!acceptsURL(url)) {
            return null;
        }
        // A failed registration is kept and rethrown on every connect attempt.
        if (m_registerException!=null) {
            throw m_registerException;
        }
        String username = properties.getProperty(CONNECT_USER_PROPERTY);
        String password = properties.getProperty(CONNECT_PASSWORD_PROPERTY);
        
        AnyConnectionImpl conn = null;
        try {
            conn = getNewConnection(url, username, password);
            // Only a property set larger than two triggers additional connections; user, password
            // and one more entry give size 3, and the whole set is passed on.
            if (properties.size()>2) {
                conn.addAdditionalJDBCConnections(properties);
            }
            return conn;
        } catch (SQLException ex) {
            // conn is still null when getNewConnection itself failed. A failure to close is
            // ignored, so the exception rethrown is always the original one.
            if (conn!=null) {   // For a complete cleanup of the connection
                try {
                    conn.close();
                } catch (SQLException ex2) {
                }
            }
            throw ex;
        }
    }

    public void registerAtDriverManager() {
        // After a failed registration, further calls do nothing and connect keeps throwing the
        // stored exception.
        if (m_registerException==null) {
            try {
                DriverManager.registerDriver(this);
            } catch (SQLException ex) {
                m_registerException = ex;
                System.out.println(ex.getMessage());
            }
        }
    }    

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        // Both login properties are reported as required. Their values come from info and are null
        // when absent.
        DriverPropertyInfo[] dpis = new DriverPropertyInfo[2];
        DriverPropertyInfo dpi = new DriverPropertyInfo(CONNECT_USER_PROPERTY, null);
        dpi.value   = info.getProperty(CONNECT_USER_PROPERTY);
        dpi.required = true;
        dpis[0] = dpi;
        dpi = new DriverPropertyInfo(CONNECT_PASSWORD_PROPERTY, null);
        dpi.value   = info.getProperty(CONNECT_PASSWORD_PROPERTY);
        dpi.required = true;
        dpis[1] = dpi;
        return dpis;
    }

    public int getDisplayInterval() { return 0; }
    
    public int getPort() { return -1; }
    
    public int getMajorVersion() { return MAJOR_VERSION;   }
    public int getMinorVersion() { return MINOR_VERSION;  }
    
    public boolean jdbcCompliant()   { return false; }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException("Driver.getParentLogger not supported");
    }

    public String getVersion()   { return m_version; }

    public boolean isDQE()      { return false; }
    public boolean isEmbeddedMinDB()  { return false; }
    
    public void createRemoteConnections(AnyConnectionImpl remoteConn, Properties info) throws SQLException {
        throw ErrorMsg.notSupported(("Driver.createRemoteConnections:" + remoteConn.toString() + " " + info.toString()));
    }

    /**
     * Accepts the connection and does nothing with it; only createRemoteConnections throws.
     */
    public void addRemoteConnection(AnyConnectionImpl remoteConn, Properties info) throws SQLException {
    }

    public void clearCatalog() {        
    }

    public Object createRemoteTable(AnyConnectionImpl table, Object tableDesc) throws SQLException {
        throw ErrorMsg.notSupported(("Driver.createRemoteTable:" + table.toString() + " " + tableDesc.toString()));
    }

    public Object createRemoteTableMetaData(AnyConnectionImpl conn, Object parameters) throws SQLException {
        throw ErrorMsg.notSupported(("Driver.createRemoteTableMetaData:" + conn.toString() + " " + parameters.toString()));        
    }

    public String getDriverName() {
        // Gives "<product name> JDBC Driver, <driver class name>" from the two subclass values.
        return getProductName() + " JDBC Driver, " + getDriverClassName();
    }
        
    public PreparedStatement newPreparedStatement(AnyConnectionImpl conn, 
                                                  String sql,
                                                  int resultSetType,
                                                  int resultSetConcurrency) throws SQLException {
        throw ErrorMsg.notSupported("PreparedStatement.newPreparedStatement (" + 
                                         conn.getUsername() + ", " + 
                                         sql + ", " + 
                                         resultSetType + ", " + 
                                         resultSetConcurrency + 
                                         ")");
    }

    // Abstract methods //
    public abstract String getProductName();
    public abstract String getDriverClassName();
    public abstract String getURLPrefix();

    public abstract AnyConnectionImpl getNewConnection(String url, String user, String password) throws SQLException;
        
    // CONSTRUCTOR //
    public AnyDriverImpl() {
        // The result is DATABASE_VERSION, a space and the OS name, followed by " (Make-Version:
        // <value>)" when the manifest has that entry.
        m_version = DATABASE_VERSION + " " + System.getProperty(PROPERTY_OS);
        String makeVersion = readMakeVersion();
        if (makeVersion!=null) {
            m_version += " (" + MANIFEST_MAKE_VERSION + makeVersion + ")" ;
        }        
    }

    // PRIVATE //
    private String readMakeVersion() {

        String makeVersion = null;
        try {
            // Finds where this class file was loaded from, in a jar or in a class directory, so
            // the manifest of the same location can be read.
            URL url  = getClass().getResource(OWN_CLASS_FILE_NAME);
            if (url==null) {
                return null;
            }
            String urlStr  = url.toString();
            // Everything before the class path is kept and /META-INF/MANIFEST.MF is appended. For
            // a jar:file:...!/com/... URL this gives the jar's own manifest.
            int index = urlStr.indexOf(OWN_CLASS_FILE_NAME);
            urlStr = urlStr.substring(0,index);
            urlStr+= MANIFEST_FILE_NAME;
            InputStream in  = new URL( urlStr ).openStream();
            if (in==null) {
                return null;
            }
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(in))) {
                // Stops at the first line containing the Make-Version key; the value is the rest
                // of that line after the key.
                while (makeVersion==null) {
                    String line = reader.readLine();
                    if (line==null) {
                        break;
                    }
                    index = line.indexOf(MANIFEST_MAKE_VERSION);
                    if (index>=0) {
                        makeVersion = line.substring(index+MANIFEST_MAKE_VERSION.length());
                    }
                }
            }
        } catch (Exception ex) {
        }
        return makeVersion;
    }

    // DATA //
    private String m_version  = null;
    /**
     * Set only by a failed registerAtDriverManager.
     */
    private SQLException m_registerException = null;    

    // CONSTANTS //

    private static final String CONNECT_USER_PROPERTY       = "user";
    private static final String CONNECT_PASSWORD_PROPERTY   = "password";
    private static final String PROPERTY_OS                = "os.name";
    private static final String MANIFEST_MAKE_VERSION      = "Make-Version: ";
    private static final String MANIFEST_FILE_NAME         = "/META-INF/MANIFEST.MF";
    /**
     * This must match this class's package path and name; otherwise getResource finds nothing and
     * the make version is left out.
     */
    private static final String OWN_CLASS_FILE_NAME        = "/com/sap/sdb/minDB/common/AnyDriverImpl.class";

    public static final String  DATABASE_VERSION = "1.1.08.17";
    /**
     * Returned by getMajorVersion and getMinorVersion.
     */
    static final int     MAJOR_VERSION      = 1;
    static final int     MINOR_VERSION      = 1;
    static final int     MAJOR_JDBC_VERSION = 2;
    static final int     MINOR_JDBC_VERSION = 1;
    public static final String   PRODUCT_NAME       = "MinDB";
}
