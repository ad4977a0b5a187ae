/*
 * Lists the domains of a type-1 database under a catalog folder. fetchCatalogObjects asks
 * JdbcExtended for the domains that match the folder filter. It adds one Domain per row, which
 * loadOneItem builds from the OWNER and DOMAINNAME columns. Unlike the base class, it loads all
 * rows in one pass, with no batching and no Continue placeholder. validate shows the folder only
 * when the base checks pass, the database is type 1 and the SQL session user is SYSDBA.
 */
package com.sap.sdb.tools.resources.catalog.internal;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.core.sql.JdbcExtended;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.catalog.CatalogLog;
import com.sap.sdb.tools.resources.catalog.IDomains;
import com.sap.sdb.tools.resources.catalog.Resources;
import com.sap.sdb.tools.resources.usermanagement.IConnectionKey;
import com.sap.sdb.tools.usermanagement.UM_DatabaseCommon;
import com.sap.sdb.tools.usermanagement.UM_DatabaseSession;
import com.sap.sdb.tools.usermanagement.UM_SessionSQL;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.eclipse.core.runtime.IProgressMonitor;

public class Domains extends CatalogFolder implements IDomains {
    /**
     * Returns null, and the fetchCatalogObjects override below queries domains directly without
     * calling this hook.
     */
    protected ResultSet getCatalogObjects(UM_SessionSQL session, String schema, String filter) throws SQLException {
        return null;
    }

    /**
     * This is empty, so when the parent is not a schema the base deferred fetch adds no children.
     */
    protected void fetchSchemas(IProgressMonitor monitor) {
    }

    protected CatalogObject loadOneItem(ResultSet result) throws SQLException {
        String owner = result.getString("OWNER");
        String name = result.getString("DOMAINNAME");
        return new Domain(owner, name);
    }

    public void fetchCatalogObjects(IProgressMonitor monitor) {

        // Any result set left from an earlier fetch is closed before m_result is replaced.
        closeResult();
        UM_SessionSQL umSession = null;
        try {
            umSession = getSQLSession("ON");
            m_result = JdbcExtended.getDomains(umSession, getFilter());
            // Every row is added here, and m_itemCount and MAX_ITEMS play no part.
            while (m_result.next()) {
                Domain domain = (Domain) loadOneItem(m_result);
                addChild(domain);
            }
        } catch (Exception ex) {
            // On failure the error goes to the console and to the catalog log, and any domains
            // already added stay as children.
            CorePlugin.logConsoleError(Resources.getString("ErrorText_2"));
            CatalogLog.getLogger().error(Resources.getString("ErrorText_2"), ex);
        } finally {
            // putConnection runs whether or not the query succeeded.
            if (umSession != null) {
                umSession.putConnection();
            }
        }
    }

    /** Check if the parent is valid, the database is of type 1 and the
     * SQL session user is SYSDBA
     * @param parent referenced resource
     * @return true if domains can be shown
     */
    public boolean validate(IResource parent) {
        if (super.validate(parent)) {
            boolean retval = true;
            IConnectionKey conKey = null;
            UM_SessionSQL umSession = null;
            try {
                conKey = getConnectionKey(parent);
                UM_DatabaseSession umDatabaseSession = conKey.getDatabaseSession();
                UM_DatabaseCommon umDB = umDatabaseSession.getDatabase();
                // Domains need a type-1 database, even though the base check also accepts type 2.
                if (umDB.getType() != UM_DatabaseCommon.TYPE_MAXDB) {
                    return false;
                }
                umSession = getSQLSession(umDatabaseSession, "ON");
                retval = umSession.getSessionType().isSYSDBA();
                // The session is released and set to null here so that the finally block does not
                // release it a second time. If isSYSDBA throws, the finally block releases it
                // instead.
                if (null != umSession) {
                    umSession.putConnection();
                    umSession = null;
                }
            } catch (Exception ex) {
                // Any failure hides the folder, including a null connection key, which throws on
                // getDatabaseSession.
                retval = false;
            } finally {
                if (null != umSession) {
                    umSession.putConnection();
                }
            }
            return retval;
        }
        return false;
    }
}
