package com.sap.sdb.tools.resources.catalog.internal;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.base.IResourceActionFilter;
import com.sap.sdb.tools.resources.base.IResourceCategory;
import com.sap.sdb.tools.resources.base.Resource;
import com.sap.sdb.tools.resources.catalog.CatalogResourcesPlugin;
import com.sap.sdb.tools.resources.catalog.ICatalogFolder;
import com.sap.sdb.tools.resources.catalog.ICatalogObject;
import com.sap.sdb.tools.resources.usermanagement.IConnectionKey;
import com.sap.sdb.tools.resources.usermanagement.IDatabaseCommon;
import com.sap.sdb.tools.resources.usermanagement.impl.ConnectionKey;
import com.sap.sdb.tools.usermanagement.UM_DatabaseCommon;
import com.sap.sdb.tools.usermanagement.UM_DatabaseSession;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_SessionSQL;

/** This is the base class for all catalog objects.
 *
 */
public abstract class CatalogObject extends Resource implements ICatalogObject, IResourceActionFilter,
        IResourceCategory {
    /**
     * Explicitly set values take precedence over the lookup through the parents.
     */
    private UM_DatabaseSession m_databaseSession = null;
    private IConnectionKey m_connectionKey = null;
    protected String m_schema;

    /** Create object with catalog resource
     * 
     * @param schemaName schema name
     * @param objectName object name
     */
    public CatalogObject(String schemaName, String objectName) {
        super(objectName);
        m_schema = schemaName;
    }

    /** Create object with catalog resource
     * 
     * @param objectName object name
     */
    public CatalogObject(String objectName) {
        // The empty schema makes toString print only the quoted object name.
        this("", objectName);
    }

    public String getNamespace() {
        return "com.sap.sdb.tools.resources.catalog";
    }

    public String getSchema() {
        return m_schema;
    }

    public void setSchema(String schema) {
        m_schema = schema;
    }

    public boolean canRefresh() {
        return true;
    }

    public boolean canDelete() {
        return true;
    }

    /**
     * Answers true for any attribute once the object has a parent.
     */
    public boolean testAttribute(String name, String value) {
        if (null == getParent()) {
            return false;
        }
        return true;
    }

    /** Quoted, schema-qualified name of the object
    */
    public String toString() {
        if (null != m_schema) {
            // An empty schema is left out. For example, schema "SYS" and name
            // "T" give "SYS"."T", while schema "" gives just "T" in quotes.
            if (m_schema.length() > 0) { 
                return "\"" + getSchema() + "\"" + "." + "\"" + getName() + "\"";
            }
        }
        return "\"" + getName() + "\"";
    }

    public boolean isRoot() {
        return false;
    }

    public UM_DatabaseCommon getUMDatabase() {
        UM_DatabaseSession databaseSession = getDatabaseSession();
        if (databaseSession != null) {
            return databaseSession.getDatabase();
        }
        return null;
    }

    /**
     * Continue overrides this with Integer.MAX_VALUE.
     */
    public int getCategory() {
        return 0;
    }

    public void setDatabaseSession(UM_DatabaseSession databaseSession) {
        m_databaseSession = databaseSession;
    }

    /**
     * DatabaseSession is provided by parent resource. This obtains the
     * UM_DatabaseSession for a catalog object of type ICatalogObject or
     * derived
     * 
     * @return UM_DatabaseSession or null
     */
    public UM_DatabaseSession getDatabaseSession() {

        /** Implementation note: a database session set with
         * setDatabaseSession(..) is used first, otherwise the
         * session is taken from the parent catalog object or folder.
         */
        if (null != m_databaseSession) {
            return m_databaseSession;
        }
        IResource resource = getParent();
        if (resource instanceof ICatalogObject) {
            return ((ICatalogObject) resource).getDatabaseSession();
        } else if (resource instanceof ICatalogFolder) {
            return ((ICatalogFolder) resource).getDatabaseSession();
        }
        return null;
    }

    public UM_SessionSQL getSQLSession(String autoCommit) throws UM_Exception {
        // Requires a database session, either set explicitly or found through the parent chain.
        return getDatabaseSession().getSessionSQL(
                CatalogResourcesPlugin
                        .getDefaultSessionProperties(autoCommit));
    }

    /** Get the IDatabaseCommon of this resource.
     *
     * @return database
     */
    public IDatabaseCommon getDatabase() {
        Object connectionKey = getConnectionKey();
        while (null != connectionKey) {
            if (connectionKey instanceof IDatabaseCommon) {
                return (IDatabaseCommon) connectionKey;
            }
            connectionKey = ((IResource) connectionKey).getParent();
        }
        return null;
    }

    public IConnectionKey getConnectionKey() {
        // The explicit key comes first, then the nearest ancestor of class ConnectionKey, and
        // otherwise null.
        if (null != m_connectionKey) {
            return m_connectionKey;
        }
        IResource parent = getParent();
        while (null != parent) {
            if (parent instanceof ConnectionKey) {
                return (IConnectionKey) parent;
            }
            parent = parent.getParent();
        }
        return null;
    }

    public void setConnectionKey(IConnectionKey connectionKey) {
        m_connectionKey = connectionKey;
    }
}
