/*
 * Holds the state shared by drop handlers that turn a drag-and-drop of database resources into a
 * filled transport package: the source and target database, connection keys, SQL sessions and
 * kernel versions. The constructor stores the dropped resources and records the independent
 * program path in the package. Subclasses then fill the source and target key fields, after which
 * the lazy session getters can open autocommit sessions on demand. setCommonTargetParameters
 * copies the target host, database, user and package directory into the package. Sessions opened
 * here are returned by the free methods, which subclasses call when their work ends.
 */
package com.sap.sdb.tools.ui.loader.dnd;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.core.logging.SdbLogger;
import com.sap.sdb.tools.loader.transport.TransportPackage;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.ui.loader.LoaderUIPlugin;
import com.sap.sdb.tools.ui.loader.util.LoaderDBUtils;
import com.sap.sdb.tools.usermanagement.UM_ConnectionKey;
import com.sap.sdb.tools.usermanagement.UM_DatabaseMaxDB;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_SessionAttributesSQL;
import com.sap.sdb.tools.usermanagement.UM_SessionSQL;

import java.util.Collection;
import java.util.Vector;

/**************************************************************************************/
// This class processes the drop operations and initializes fields in
// the appropriate transport package. The fields are the content
// of the wizard pages where the user can see/change them.
//
// This abstract class handles common tasks for derived classes.
/**************************************************************************************/

public abstract class DropInitializer {
    protected IResource m_Target = null;
    /**
     * Dropped resources in drop order; the schema subclass reads the first element as the dragged
     * item and the last as the drop target.
     */
    protected Vector m_ResourceVector = null;
    protected UM_DatabaseMaxDB m_UMDatabaseSource = null;
    protected UM_DatabaseMaxDB m_UMDatabaseTarget = null;
    protected UM_ConnectionKey m_UMConnectionKeySource = null;
    protected UM_ConnectionKey m_UMConnectionKeyTarget = null;
    private UM_SessionSQL m_SQLSessionSource = null;
    private UM_SessionSQL m_SQLSessionTarget = null;
    private String m_DBVersionSource = null;
    private String m_DBVersionTarget = null;
    private String m_IndepProgPath = "";
    protected SdbLogger m_Logger = null;
    /**
     * Result codes of the init methods; LOA_OK equals 0, which is also what JFace
     * WizardDialog.open returns when the user finishes, so subclasses compare the dialog result
     * against it.
     */
    protected final int LOA_OK = 0;
    protected final int LOA_ERROR = -1;
    protected final int LOA_CANCEL = -2;

    public DropInitializer(Collection resources, TransportPackage transformationpackage) {
        // The cast requires the collection to be a Vector; any other Collection raises
        // ClassCastException here.
        m_ResourceVector = (Vector)resources;
        m_IndepProgPath = LoaderUIPlugin.getIndepProgPath();
        transformationpackage.setIndependentProgramPath(m_IndepProgPath);
        m_Logger = LoaderUIPlugin.getLogger();
    }

    protected UM_SessionSQL getTargetSQLSession() {
        m_Logger.trace();

        // Opens the target session only on the first call and caches it, so m_UMDatabaseTarget and
        // m_UMConnectionKeyTarget must be set beforehand. Any failure, including a missing
        // database or key, is caught and logged, and null is returned if no session was opened.
        if (null == m_SQLSessionTarget) {
            try {
                UM_SessionAttributesSQL _sessionAttributesSQL = new UM_SessionAttributesSQL();
                _sessionAttributesSQL.setAutocommit("ON");
                m_SQLSessionTarget = m_UMDatabaseTarget.getSessionSQL(m_UMConnectionKeyTarget, _sessionAttributesSQL);

                // The kernel version is read once per object and kept even after the session is
                // freed and reopened.
                if (null == m_DBVersionTarget) {
                    m_DBVersionTarget = LoaderDBUtils.getKernelVersion(m_SQLSessionTarget);
                }
            } catch (Exception e) {
                CorePlugin.logConsoleError("Error in DropInitializer:getTargetSQLSession: " + e.toString());
            }
        }

        return m_SQLSessionTarget;
    }

    protected UM_SessionSQL getSourceSQLSession() {
        m_Logger.trace();

        // Same lazy scheme as getTargetSQLSession, but using the source database and key.
        if (null == m_SQLSessionSource) {
            try {
                UM_SessionAttributesSQL _sessionAttributesSQL = new UM_SessionAttributesSQL();
                _sessionAttributesSQL.setAutocommit("ON");
                m_SQLSessionSource = m_UMDatabaseSource.getSessionSQL(m_UMConnectionKeySource, _sessionAttributesSQL);

                if (null == m_DBVersionSource) {
                    m_DBVersionSource = LoaderDBUtils.getKernelVersion(m_SQLSessionSource);
                }
            } catch (Exception e) {
                CorePlugin.logConsoleError("Error in DropInitializer:getSourceSQLSession: " + e.toString());
            }
        }

        return m_SQLSessionSource;
    }

    @Override
    protected void finalize() {
        freeSQLSessions();
    }

    /**
     * Returns each open connection and clears its field, so a later getter call opens a fresh
     * session; calling this twice does nothing more, since cleared fields are skipped.
     */
    protected void freeSQLSessions() {
        m_Logger.trace();

        if (null != m_SQLSessionSource) {
            m_SQLSessionSource.putConnection();
            m_SQLSessionSource = null;
        }
        if (null != m_SQLSessionTarget) {
            m_SQLSessionTarget.putConnection();
            m_SQLSessionTarget = null;
        }
    }

    protected void freeSourceSQLSession() {
        m_Logger.trace();

        if (null != m_SQLSessionSource) {
            m_SQLSessionSource.putConnection();
            m_SQLSessionSource = null;
        }
    }

    protected void freeTargetSQLSession() {
        m_Logger.trace();

        if (null != m_SQLSessionTarget) {
            m_SQLSessionTarget.putConnection();
            m_SQLSessionTarget = null;
        }
    }

    /**
     * Reads host and database from the parent of the given key, but user name and password from
     * m_UMConnectionKeyTarget, so callers set that field to the same key first, as both schema
     * callers do. Only UM_Exception is mapped to LOA_ERROR; other exceptions propagate to the
     * caller.
     */
    protected int setCommonTargetParameters(TransportPackage transportPackage, UM_ConnectionKey targetConnectionKey) {
        m_Logger.trace();
        int rc = LOA_OK;

        try {
            m_UMDatabaseTarget = (UM_DatabaseMaxDB) targetConnectionKey.getParent();
            transportPackage.setTargetHostName(m_UMDatabaseTarget.getNodeName());
            transportPackage.setTargetDB(m_UMDatabaseTarget.getName());
            transportPackage.setTargetUserName(m_UMConnectionKeyTarget.getUserName());
            transportPackage.setTargetUserPw(m_UMConnectionKeyTarget.getUserPassword());
            transportPackage.setPackagePath(LoaderUIPlugin.getPreferences().getPackageDirectory(), true);
        } catch (UM_Exception e) {
            CorePlugin.logConsoleError("error getting target parameters");
            m_Logger.error("error getting target parameters", e);
            rc = LOA_ERROR;
        }
        return rc;
    }
}
