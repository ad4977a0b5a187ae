/*
 * Supplies the in-process driver: all connections from one driver instance share a lazily created
 * catalog, and getNewConnection wraps that catalog in a connection handle for the given user.
 * Loading the class registers an instance for the embedded URL prefix, and newDriverInstance
 * registers further instances under other prefixes.
 */
package com.sap.sdb.minDB;

import com.sap.sdb.minDB.common.AnyConnectionImpl;
import com.sap.sdb.minDB.common.AnyDriverImpl;
import com.sap.sdb.minDB.dataAccess.Catalog;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseCatalog;
import com.sap.sdb.minDB.sql.ConnectionHandle;
import com.sap.sdb.minDB.util.Console;

import java.sql.SQLException;

public class DriverEmbeddedMinDB extends AnyDriverImpl {
    static {
        DriverEmbeddedMinDB driverEmbMinDB = new DriverEmbeddedMinDB(
                "jdbc:embeddedMinDB://");
        driverEmbMinDB.registerAtDriverManager();
    }

    public static void newDriverInstance(String urlPrefix) {
        DriverEmbeddedMinDB driver = new DriverEmbeddedMinDB(urlPrefix);
        driver.registerAtDriverManager();
    }

    public DriverEmbeddedMinDB() {
        m_urlPrefix = "jdbc:embeddedMinDB://";
    }

    DriverEmbeddedMinDB(String urlPrefix) {
        m_urlPrefix = urlPrefix;
    }

    /**
     * Dropping the catalog makes the next getNewConnection build a fresh one.
     */
    public synchronized void clearCatalog() {
        m_catalog = null;
    }

    public String getDriverClassName() {
        return "com.sap.sdb.minDB.DriverEmbeddedMinDB";
    }

    public AnyConnectionImpl getNewConnection(String url, String catalogName,
            String passwd) throws SQLException {
        DatabaseCatalog catalog;
        // The lock covers only creating and reading the shared catalog; the user setup below runs
        // outside it.
        synchronized (this) {
            if (m_catalog == null) {
                m_catalog = new Catalog(this, new Console());
            }
            catalog = m_catalog;
        }
        // A schema that does not yet exist, given a non-empty password, is created as a resource
        // user on first connect; with a null or empty password nothing is added, and getUserType
        // alone decides the user type.
        if (!catalog.existsSchema(catalogName) && passwd != null && !passwd.equals("")) {
            catalog.addResourceUser(catalogName, passwd);
        }
        int type = catalog.getUserType(catalogName, passwd);
        return new ConnectionHandle(this, url, catalogName, type, catalog,
                false, true);
    }

    public String getProductName() {
        return EMBEDDED_MINDB;
    }

    public String getURLPrefix() {
        return m_urlPrefix;
    }

    public boolean isEmbeddedMinDB() {
        return true;
    }

    private DatabaseCatalog m_catalog = null;

    private String m_urlPrefix;

    private final static String EMBEDDED_MINDB = "Embedded MinDB";

}
