/*
 * Provides a JDBC driver variant that, on top of the embedded catalog, attaches remote data
 * sources to a connection. createRemoteConnections turns numbered
 * catalogN/driverN/urlN/userN/passwordN properties into one property set per source and hands each
 * set to addRemoteConnection. addRemoteConnection loads the named class, checks that it is a
 * DatabaseRemoteSource, instantiates it, feeds the remaining properties to its set methods by
 * reflection and registers it on the connection under its alias. The two factory methods then
 * build remote tables and their metadata for that connection.
 */
package com.sap.sdb.minDB;

import com.sap.sdb.minDB.common.AnyConnectionImpl;
import com.sap.sdb.minDB.dataAccess.ConnectionImpl;
import com.sap.sdb.minDB.dataAccess.remote.RemoteTable;
import com.sap.sdb.minDB.dataAccess.remote.RemoteTableMetadata;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseConnection;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseRemoteSource;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseTableMetaData;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseTableName;
import com.sap.sdb.minDB.util.Console;
import com.sap.sdb.minDB.util.ErrorMsg;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Properties;

public class DriverDQE extends DriverEmbeddedMinDB {
    /**
     * Returned by getProductName and therefore also embedded in getDriverName.
     */
    private static final String PRODUCT_NAME_DQE = "JDBC/DQE";

    /**
     * Keys of the per-source property set read by addRemoteConnection; except for CLASS, every key
     * is also turned into a setter name, so the key "URL" leads to a lookup of setURL.
     */
    private static final String PROP_REMOTE_CLASS = "CLASS";
    private static final String PROP_REMOTE_ALIAS = "MINDB_DQE_ALIAS";
    private static final String PROP_REMOTE_DRIVER = "DRIVER";
    private static final String PROP_REMOTE_URL = "URL";
    private static final String PROP_REMOTE_USER = "USER";
    private static final String PROP_REMOTE_PASSWORD = "PASSWORD";

    /**
     * Prefixes of the numbered keys read by createRemoteConnections; the source number is appended
     * directly, as in "catalog2" or "url2".
     */
    private static final String PROP_PREFIX_CATALOG = "catalog";
    private static final String PROP_PREFIX_DRIVER = "driver";
    private static final String PROP_PREFIX_URL = "url";
    private static final String PROP_PREFIX_USER = "user";
    private static final String PROP_PREFIX_PASSWORD = "password";

    /**
     * Datasource class that createRemoteConnections stores under CLASS for every numbered source.
     */
    private static final String INTERNAL_REMOTE_CLASS = "com.sap.sdb.minDB.dataAccess.remote.RemoteJDBCDatasource";

    static {
        // Loading this class first initializes DriverEmbeddedMinDB, whose own static block
        // registers the embedded prefix, so both drivers end up registered; this block then
        // registers an instance for the DQE prefix.
        DriverDQE driverDQE = new DriverDQE("jdbc:DQE://");
        driverDQE.registerAtDriverManager();
    };

    public DriverDQE() {
        super("jdbc:DQE://");
    }

    private DriverDQE(String urlPrefix) {
        super(urlPrefix);
    }

    /**
     * Precondition: the_connection must be a ConnectionImpl, or the casts fail with
     * ClassCastException. Reflection failures are rethrown as SQLException with
     * RC_CONNECTION_ERROR, and a class that cannot be found also reports the class loader that was
     * used.
     */
    public void addRemoteConnection(AnyConnectionImpl the_connection,
            Properties connectProperties) throws SQLException {
        try {
            // The trace console may be null; every trace call below checks for that before
            // writing.
            Console dqeTrace = (((ConnectionImpl) the_connection)
                    .getDatabaseCatalog()).getDQETrace();
            String remoteSourceName = connectProperties
                    .getProperty(PROP_REMOTE_ALIAS);
            if (remoteSourceName == null) {
                throw ErrorMsg.newSQLException(
                        "Missing catalog name for remote JDBC connection",
                        ErrorMsg.RC_CONNECTION_ERROR);
            }
            String remoteDatasourceClass = connectProperties
                    .getProperty(PROP_REMOTE_CLASS);
            // The class is resolved through this driver's own class loader, so it must be visible
            // there.
            Class remoteSourceClass_x = getClass().getClassLoader().loadClass(
                    remoteDatasourceClass);
            Class[] remoteSourceInterfaces = remoteSourceClass_x
                    .getInterfaces();
            // isAssignableFrom also covers interfaces inherited through superclasses and
            // superinterfaces; the loop below can only switch the flag to true, comparing each
            // directly declared interface with the interface as resolved by Class.forName and
            // cached in remoteSourceClass.
            boolean implementsInterface = DatabaseRemoteSource.class
                    .isAssignableFrom(remoteSourceClass_x);
            for (int ii = 0; ii < remoteSourceInterfaces.length; ii++) {
                if (remoteSourceInterfaces[ii] == (DriverDQE.remoteSourceClass == null ? (DriverDQE.remoteSourceClass = classForName("com.sap.sdb.minDB.dataAccessInterface.DatabaseRemoteSource"))
                        : DriverDQE.remoteSourceClass)) {
                    implementsInterface = true;
                    break;
                }
            }
            if (!implementsInterface)
                throw ErrorMsg.newSQLException(
                        "Class " + remoteSourceClass_x
                                + " does not implement the interface"
                                + "com.sap.sdb.minDB.dataAccess.remoteInterface.RemoteDatasource",
                        ErrorMsg.RC_CONNECTION_ERROR);
            // newInstance needs an accessible no-argument constructor; otherwise
            // InstantiationException or IllegalAccessException is turned into a SQLException
            // below.
            DatabaseRemoteSource remoteSource = (DatabaseRemoteSource) remoteSourceClass_x
                    .newInstance();
            // pass every property except the class name to its matching setter
            Enumeration properityNames = connectProperties.keys();
            while (properityNames.hasMoreElements()) {
                String name = (String) properityNames.nextElement();
                if (name.equals(PROP_REMOTE_CLASS))
                    continue;
                Object value = connectProperties.get(name);
                try {
                    // The setter is matched from the value's runtime class upward, so a String
                    // value first matches set<name>(String) and then set<name>(Object); a key with
                    // no match, including the alias key when the class has no setter for it, is
                    // only traced and skipped.
                    Method method = getSetPropertyMethod(remoteSourceClass_x,
                            "set" + name, value.getClass(), dqeTrace);
                    // An exception thrown inside the setter arrives as InvocationTargetException
                    // and aborts the whole call, so this source is then never registered on the
                    // connection.
                    method.invoke(remoteSource, value);
                } catch (NoSuchMethodException e) {
                    if (dqeTrace != null)
                        dqeTrace.writeLine("no adequate method set" + name
                                + "(" + value.getClass() + ") found in class "
                                + remoteSourceClass_x + ".");
                }
            }
            ((ConnectionImpl) the_connection).addRemoteDataSource(
                    remoteSourceName, remoteSource);
        } catch (InvocationTargetException e) {
            throw ErrorMsg.newSQLException(e,
                    ErrorMsg.RC_CONNECTION_ERROR);
        } catch (ClassNotFoundException e) {
            throw ErrorMsg.newSQLException(e + " Classloader "
                    + getClass().getClassLoader(),
                    ErrorMsg.RC_CONNECTION_ERROR);
        } catch (InstantiationException e) {
            throw ErrorMsg.newSQLException(e,
                    ErrorMsg.RC_CONNECTION_ERROR);
        } catch (IllegalAccessException e) {
            throw ErrorMsg.newSQLException(e,
                    ErrorMsg.RC_CONNECTION_ERROR);
        }
    }

    /**
     * Reads numbered sources starting at 2 and stops at the first missing catalogN: with catalog2,
     * catalog3 and catalog5 set, only sources 2 and 3 are attached, and nothing is attached if
     * catalog2 is absent. Sources are attached one at a time, so a failure leaves the earlier ones
     * attached.
     */
    public void createRemoteConnections(AnyConnectionImpl the_connection,
            Properties connectionProperties) throws SQLException {
        for (int ii = 2; connectionProperties
                .containsKey(PROP_PREFIX_CATALOG + ii); ii++) {
            Properties autoConnectProperties = new Properties();
            String remoteSourceName = connectionProperties
                    .getProperty(PROP_PREFIX_CATALOG + ii);
            // containsKey has already succeeded, so null here means the entry's value is not a
            // String, because getProperty returns null for non-String values.
            if (remoteSourceName == null) {
                throw ErrorMsg.newSQLException(
                        "Missing catalog name for remote JDBC connection",
                        ErrorMsg.RC_CONNECTION_ERROR);
            }

            autoConnectProperties.put(PROP_REMOTE_CLASS,
                    DriverDQE.INTERNAL_REMOTE_CLASS);
            autoConnectProperties.put(PROP_REMOTE_ALIAS, remoteSourceName);
            // Optional keys are copied only when set, so a missing driverN leaves DRIVER out and
            // no setDRIVER call is made for that source.
            putIfPresent(autoConnectProperties, PROP_REMOTE_DRIVER,
                    connectionProperties.getProperty(PROP_PREFIX_DRIVER
                            + ii));
            putIfPresent(autoConnectProperties, PROP_REMOTE_URL,
                    connectionProperties.getProperty(PROP_PREFIX_URL
                            + ii));
            putIfPresent(autoConnectProperties, PROP_REMOTE_USER,
                    connectionProperties.getProperty(PROP_PREFIX_USER
                            + ii));
            putIfPresent(autoConnectProperties,
                    PROP_REMOTE_PASSWORD,
                            connectionProperties
                                    .getProperty(PROP_PREFIX_PASSWORD + ii));

            addRemoteConnection(the_connection, autoConnectProperties);
        }
    }

    /**
     * Both factories cast their Object arguments, so a wrong argument type fails with
     * ClassCastException.
     */
    public Object createRemoteTable(AnyConnectionImpl the_connection,
            Object tableMetaData) throws SQLException {
        return new RemoteTable((DatabaseConnection) the_connection,
                (DatabaseTableMetaData) tableMetaData);
    }

    public Object createRemoteTableMetaData(AnyConnectionImpl the_connection,
            Object tableName) throws SQLException {
        return new RemoteTableMetadata((DatabaseConnection) the_connection,
                (DatabaseTableName) tableName);
    }

    public String getDriverClassName() {
        return "com.sap.sdb.minDB.DriverDQE";
    }

    public String getDriverName() {
        // Yields the product name followed by the driver class name in parentheses.
        return getProductName() + " (" + getDriverClassName() + ")";
    }

    public String getProductName() {
        return PRODUCT_NAME_DQE;
    }

    /**
     * Tries the exact parameter type first, then each superclass in turn up to Object; Object's
     * superclass is null, so the NoSuchMethodException is then rethrown. Only public methods are
     * found, because getMethod is used, and interfaces of the value's class are never tried.
     */
    private Method getSetPropertyMethod(Class remoteSourceClass_x,
            String setMethodName, Class containerClass, Console dqeTrace)
            throws NoSuchMethodException {
        try {
            if (dqeTrace != null)
                dqeTrace.writeLine("lookup for method " + setMethodName + "("
                        + containerClass + ") in class " + remoteSourceClass_x
                        + " ...");
            return remoteSourceClass_x.getMethod(setMethodName,
                    new Class[] { containerClass });
        } catch (NoSuchMethodException e) {
            Class superClass = containerClass.getSuperclass();
            if (superClass != null) {
                Method method = getSetPropertyMethod(remoteSourceClass_x,
                        setMethodName, superClass, dqeTrace);
                if (dqeTrace != null)
                    dqeTrace.writeLine("adequate method " + setMethodName + "("
                            + containerClass + ") found in class "
                            + remoteSourceClass_x + " ...");
                return method;
            }
            throw e;
        }
    }

    /**
     * Skipping null keeps null values out of the Properties object, which, as a Hashtable, rejects
     * them.
     */
    private static void putIfPresent(Properties target, String key,
            String value) {
        if (value != null)
            target.put(key, value);
    }

    public boolean isDQE() {
        return true;
    }

    /**
     * Turns the checked ClassNotFoundException into a NoClassDefFoundError that carries it as the
     * cause, so callers need no throws clause.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Cache of the DatabaseRemoteSource interface class, filled on its first use in
     * addRemoteConnection.
     */
    static Class remoteSourceClass;
}
