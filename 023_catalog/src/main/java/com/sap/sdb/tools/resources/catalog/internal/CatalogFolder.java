package com.sap.sdb.tools.resources.catalog.internal;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.base.IResourceActionFilter;
import com.sap.sdb.tools.resources.base.IResourceDropTarget;
import com.sap.sdb.tools.resources.base.ResourceExtension;
import com.sap.sdb.tools.resources.catalog.CatalogLog;
import com.sap.sdb.tools.resources.catalog.CatalogResourcesPlugin;
import com.sap.sdb.tools.resources.catalog.ICatalogFolder;
import com.sap.sdb.tools.resources.catalog.ICatalogObject;
import com.sap.sdb.tools.resources.catalog.ISchemaSDB;
import com.sap.sdb.tools.resources.catalog.ISchemas;
import com.sap.sdb.tools.resources.catalog.Resources;
import com.sap.sdb.tools.resources.catalog.properties.CatalogFolderProperties;
import com.sap.sdb.tools.resources.usermanagement.IConnectionKey;
import com.sap.sdb.tools.resources.usermanagement.IDatabaseCommon;
import com.sap.sdb.tools.resources.usermanagement.impl.ConnectionKey;
import com.sap.sdb.tools.usermanagement.UM_ConnectionKey;
import com.sap.sdb.tools.usermanagement.UM_DatabaseCommon;
import com.sap.sdb.tools.usermanagement.UM_DatabaseSession;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_Object;
import com.sap.sdb.tools.usermanagement.UM_SessionSQL;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.progress.IElementCollector;

/**
 * A folder whose children are loaded deferred from a result set in batches. m_result stays open
 * between batches so that a Continue child can fetch the rest, and m_cont holds that Continue
 * child.
 */
public abstract class CatalogFolder extends ResourceExtension implements ICatalogFolder, IResourceActionFilter,
        IResourceDropTarget {
    /**
     * maxItemsReached uses count > MAX_ITEMS, so one loadItems batch holds up to 101 rows.
     */
    protected static final int MAX_ITEMS = 100;

    private CatalogFolderProperties m_properties = null;
    protected String m_filter;
    protected ResultSet m_result;
    protected int m_itemCount;
    protected Continue m_cont;

    public CatalogFolder() {
        // Children are loaded through fetchDeferredChildren, not when the folder is constructed.
        setDeferredChildren(true);
    }

    public void open() {
    }

    public void close() {
    }

    public String getName() {
        String tmp = "";
        // Reading the filter builds the properties, so this needs a ConnectionKey ancestor. For
        // example, a filter "A%" turns the name "Tables" into "Tables (A%)".
        if (null != getFilter() && getFilter().length() > 0) {
            tmp = " (" + getFilter().substring(0, getFilter().length()) + ")";
        }
        return super.getName() + tmp;
    }

    public boolean canRefresh() {
        return true;
    }

    public boolean canDelete() {
        return false;
    }

    public boolean testAttribute(String name, String value) {
        return false;
    }

    public void refresh() {
        // The cached properties are dropped before children are removed and reloaded, so that the
        // refetch reads the current filter and table type settings.
        m_properties = null;
        removeAllChildren();
        super.refresh();
    }

    public boolean validateDrop(IResource[] resources) {
        // A drop is valid only if every resource is an ICatalogObject. An empty array is accepted.
        for (int i = 0; i < resources.length; i++) {
            if (resources[i] instanceof ICatalogObject) {
                continue;
            }
            return false;
        }
        return true;
    }

    public boolean performDrop(IResource[] resources) {
        return false;
    }

    public boolean isRoot() {
        return false;
    }

    /**
     * DatabaseSession is provided by parent resource. This obtains the
     * UM_DatabaseSession for a catalog folder of type ICatalogFolder
     * 
     * @return UM_DatabaseSession or null
     */
    public UM_DatabaseSession getDatabaseSession() {
        // Requires a ConnectionKey ancestor, because getConnectionKey returns null otherwise.
        return CorePlugin.getCoreUser().getUserManagement().getDatabaseSession(
                getConnectionKey(getParent()).getDatabase().getDatabase(),
                getConnectionKey(getParent()).getConnectionKey());
    }

    public UM_SessionSQL getSQLSession(String autoCommit) throws UM_Exception {
        UM_DatabaseSession databaseSession = getDatabaseSession();
        return getSQLSession(databaseSession, autoCommit);
    }

    protected UM_SessionSQL getSQLSession(UM_DatabaseSession databaseSession, String autoCommit) throws UM_Exception {
        return databaseSession.getSessionSQL(CatalogResourcesPlugin.getDefaultSessionProperties(autoCommit));
    }

    public CatalogFolderProperties getProperties() {
        // The properties are built lazily once and rebuilt after refresh().
        if (null == m_properties) {
            UM_Object umConKey = getConnectionKey().getConnectionKey();
            m_properties = new CatalogFolderProperties(umConKey, this);
        }
        return m_properties;
    }

    /**
     * Return filter
     * 
     * @return filterstring
     */
    public String getFilter() {
        return getProperties().getFilter();
    }

    /**
     * Return default filter
     * 
     * @return filterstring
     */
    public String getFilterDefault() {
        return getProperties().getFilterDefault();
    }

    public String[] getTableTypes() {
        // Types are added in the fixed order TABLE, VIEW, SYSTEM, SYNONYM. The array is empty when
        // no type is enabled.
        Vector<String> types = new Vector<String>();
        if (getProperties().getTableTable()) {
            types.add(new String("TABLE"));
        }
        if (getProperties().getViewTable()) {
            types.add(new String("VIEW"));
        }
        if (getProperties().getSystemTable()) {
            types.add(new String("SYSTEM"));
        }
        if (getProperties().getSynonymTable()) {
            types.add(new String("SYNONYM"));
        }
        String[] ret = new String[types.size()];
        for (int i = 0; i < types.size(); ++i) {
            ret[i] = types.get(i);
        }
        return ret;
    }

    /** Check if parent is a child of a schemas folder or a connection key
     * and the database supports SQL sessions
     * @param parent referenced resource
     * @return true if valid parent resource 
     */
    public boolean validate(IResource parent) {
        // Valid parents are either a child of a schemas folder or a connection key itself.
        if (parent.getParent() instanceof ISchemas || parent instanceof IConnectionKey) {
            boolean retval = true;

            // Do not show if sort by schemas option is set 
            if (parent instanceof IConnectionKey
                    && CatalogResourcesPlugin.getPreferences().getShowCatalogSortedBySchemas()) {
                return false;
            }

            // Any failure while looking up the connection key or the database hides the folder.
            try {
                IConnectionKey conKey = getConnectionKey(parent);

                UM_DatabaseCommon umDB = conKey.getDatabaseSession().getDatabase();
                UM_ConnectionKey umConKey = conKey.getConnectionKey();

                // only database types 1 and 2 are supported
                if (umDB.getType() != UM_DatabaseCommon.TYPE_MAXDB && umDB.getType() != UM_DatabaseCommon.TYPE_MINDB) {
                    return false;
                }

                // The folder is shown only if the connection key may open SQL sessions on this
                // database.
                retval = umDB.isSessionTypeSQL(umConKey);
            } catch (Exception ex) {
                retval = false;
            }
            return retval;
        }
        return false;
    }

    /** UM_DatabaseCommon of UM_DatabaseSession
     * @return UM_DatabaseCommon
     */
    public UM_DatabaseCommon getUMDatabase() {
        UM_DatabaseSession databaseSession = getDatabaseSession();
        if (databaseSession != null) {
            return databaseSession.getDatabase();
        }
        return null;
    }

    public IDatabaseCommon getDatabase() {
        // Walks up from the connection key to the first IDatabaseCommon ancestor. Returns null if
        // there is none or if there is no connection key.
        Object connectionKey = getConnectionKey();
        while (null != connectionKey) {
            if (connectionKey instanceof IDatabaseCommon) {
                return (IDatabaseCommon) connectionKey;
            }
            connectionKey = ((IResource) connectionKey).getParent();
        }
        return null;
    }

    /**
     * ConnectionKey is provided by parent resource. This obtains the IConnectionKey
     * for this catalog folder
     * 
     * @return IConnectionKey or null
     */
    public IConnectionKey getConnectionKey() {
        return getConnectionKey(getParent());
    }

    public IConnectionKey getConnectionKey(IResource parent) {
        for (; parent != null; parent = parent.getParent()) {
            // Matches only the ConnectionKey class, so other IConnectionKey implementations are
            // passed over.
            if (parent instanceof ConnectionKey) {
                return (ConnectionKey) parent;
            }
        }
        return null;
    }

    /** Fetch Children for CatalogFolder
     * @param collector collector
     * @param monitor monitor
     */
    final public void fetchDeferredChildren(IElementCollector collector, IProgressMonitor monitor) {
        // Under an ISchemaSDB parent the folder lists catalog objects, and otherwise schemas. The
        // children are added before the base implementation runs.
        if (getParent() instanceof ISchemaSDB) {
            fetchCatalogObjects(monitor);
        } else {
            fetchSchemas(monitor);
        }
        super.fetchDeferredChildren(collector, monitor);
    }

    abstract protected ResultSet getCatalogObjects(UM_SessionSQL session, String schema, String filter)
            throws SQLException;

    /** Fetch Catalog Objects (for Schema SDB) to set m_result
     * 
     * @param monitor
     */
    protected void fetchCatalogObjects(IProgressMonitor monitor) {
        // close result
        closeResult();
        UM_SessionSQL umSession = null;
        try {
            umSession = getSQLSession("ON");
            UM_DatabaseCommon umDB = getDatabaseSession().getDatabase();

            // Type 1 queries through the subclass with the parent's name as the schema. Type 2
            // uses JDBC metadata with the parent's name as the schema pattern.
            if (umDB.getType() == UM_DatabaseCommon.TYPE_MAXDB) {
                m_result = getCatalogObjects(umSession, getParent().getName(), getFilter());
            } else if (umDB.getType() == UM_DatabaseCommon.TYPE_MINDB) {
                m_result = umSession
                        .getConnection()
                        .getMetaData()
                        .getTables(
                                null, // no catalog name
                                getParent().getName(), // a schema name pattern
                                getFilter(), // a table name pattern
                                getTableTypes()); // a list of table types to include
            }
            // load items
            loadItems(m_result, monitor);
        } catch (Exception ex) {
            // On failure the result set is closed, so there is nothing left to continue.
            CorePlugin.logConsoleError(Resources.getString("ErrorText_14"));
            CatalogLog.getLogger().error(Resources.getString("ErrorText_14"), ex);
            // close selection
            closeResult();
            m_itemCount = 0;
        } finally {
            if (umSession != null) {
                // The connection is returned to the session whether the fetch succeeded or failed.
                umSession.putConnection();
            }
        }
    }

    abstract protected void fetchSchemas(IProgressMonitor monitor);

    /** Check if we have to append a Continue resource or not and delete
     * possibly previous m_cont and close m_result
     */
    protected void checkForContinue() {
        boolean needsMoreItems = false;
        // The "load complete catalog objects" setting is read from the parent folder when the
        // parent is a CatalogFolder, and from this folder otherwise.
        if (getParent() instanceof CatalogFolder) {
            if (((CatalogFolder) getParent()).getProperties().getLoadCompleteCatalogObjects()) {
                needsMoreItems = true;
            }
        } else {
            if ((this instanceof CatalogFolder) && getProperties().getLoadCompleteCatalogObjects()) {
                needsMoreItems = true;
            }
        }
        // With complete loading enabled, this method neither closes the result nor adds a Continue
        // child.
        if (!needsMoreItems) {
            // A batch below the limit is taken as the end of the data. A full batch gets a freshly
            // created Continue child that replaces the old one.
            if (m_itemCount < MAX_ITEMS) {
                // close result
                closeResult();
                if (null != m_cont) {
                    m_cont.delete();
                }
            } else {
                // add ... with continue
                if (null != m_cont) {
                    m_cont.delete();
                }
                m_cont = new Continue(Resources.getString("Schema_Continue"));
                addChild(m_cont);
            }
        }
    }

    /** Load one catalog object
     * 
     * @param result result set
     * @return newly created catalog object
     * @throws SQLException
     */
    protected abstract CatalogObject loadOneItem(ResultSet result) throws SQLException;

    /** Load items for given result set
     * @param result result
     * @param monitor monitor
     */
    protected void loadItems(ResultSet result, IProgressMonitor monitor) throws SQLException {
        boolean hasNextResult = true;
        CatalogObject item = null;

        // The old Continue child is removed first so that it is not left among the new rows.
        if (null != m_cont) {
            // delete special continue objects
            m_cont.delete();
            m_cont = null;
        }

        Vector<CatalogObject> childs = new Vector<CatalogObject>();

        // The loop stops at the batch limit, at the end of the rows, or on cancel. In the first
        // and last case the result set stays open. The cursor is advanced only when another item
        // will be loaded, so no row is lost between batches.
        while (!maxItemsReached(m_itemCount) && !monitor.isCanceled() && (hasNextResult = result.next())) {
            if (CatalogLog.getLogger().isDebug()) {
                CatalogLog.getLogger().debug("load item (" + m_itemCount + ")");
            }
            item = loadOneItem(result);
            childs.add(item);

            if (CatalogLog.getLogger().isDebug()) {
                CatalogLog.getLogger().debug("add item " + item.toString());
            }
            m_itemCount++;
        }

        // add children with one command
        IResource resItem[] = new IResource[childs.size()];
        // Every element is a CatalogObject, so the element-wise type check of arraycopy into
        // IResource[] passes.
        System.arraycopy(childs.toArray(), 0, resItem, 0, resItem.length);
        addChildren(resItem);

        // check for continue
        if (null != item && hasNextResult) {
            checkForContinue();
        }

        // reset item count
        m_itemCount = 0;

        if (!hasNextResult) {
            // close result
            closeResult();
        }
    }

    /** Load additional Items from result set
     * @param monitor monitor
     */
    protected void continueItems(IProgressMonitor monitor) {
        // Nothing is left to continue once the result set has been closed.
        if (m_result == null) {
            return;
        }

        try {
            loadItems(m_result, monitor);
        } catch (Exception ex) {
            CorePlugin.logConsoleError(Resources.getString("ErrorText_11"));
            CatalogLog.getLogger().error(Resources.getString("ErrorText_11"), ex);

            // close selection
            closeResult();
            m_itemCount = 0;
        }
    }

    private boolean maxItemsReached(int count) {
        // Returns false whenever complete loading is enabled, and otherwise true once count passes
        // MAX_ITEMS, for example at 101.
        if (getParent() instanceof CatalogFolder) {
            if (((CatalogFolder) getParent()).getProperties().getLoadCompleteCatalogObjects()) {
                return false;
            }
            return count > MAX_ITEMS;
        } else {
            if (this instanceof CatalogFolder) {
                if (getProperties().getLoadCompleteCatalogObjects()) {
                    return false;
                }
                return count > MAX_ITEMS;
            } else {
                return count > MAX_ITEMS;
            }
        }
    }

    /** Close result
     */
    protected void closeResult() {
        try {
            // m_result is set to null only after a successful close. A SQLException is logged, not
            // thrown.
            if (m_result != null) {
                m_result.close();
                m_result = null;
            }
        } catch (SQLException ex) {
            CatalogLog.getLogger().error(Resources.getString("ErrorText_Close_Result"), ex);
        }
    }
}
