/*
 * Pages the usergroups of an SQL session on a MaxDB database into SQLUsergroup child nodes, twenty
 * per page. validate stores the parent's database session. fetchDeferredChildren uses that session
 * to open an SQL session, gets the usergroup cursor from JdbcExtended.getUsergroups and keeps it
 * in m_Result before the first loadChildren call. Each loadChildren call reads up to MAX_ITEMS
 * more rows, and checkForContinue then uses the cursor position to add or drop the shared Continue
 * node. The cursor stays open between calls, so later pages resume at the row after the last one
 * read.
 */
package com.sap.sdb.tools.resources.usermanagement.impl;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.usermanagement.IContinue;
import com.sap.sdb.tools.resources.usermanagement.ISQLUsergroups;
import com.sap.sdb.tools.resources.usermanagement.Log;
import com.sap.sdb.tools.resources.usermanagement.UM_ResourcesPlugin;
import com.sap.sdb.tools.resources.usermanagement.helper.JdbcExtended;
import com.sap.sdb.tools.usermanagement.UM_DatabaseCommon;
import com.sap.sdb.tools.usermanagement.UM_DatabaseMaxDB;
import com.sap.sdb.tools.usermanagement.UM_DatabaseSession;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_SessionSQL;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.progress.IElementCollector;

public class SQLUsergroups extends SQLAuthorization implements ISQLUsergroups, IContinue {
    /**
     * Set by validate. A null value reaches fetchDeferredChildren as a NullPointerException, which
     * the generic branch catches before it shows "Can not get DB usergroups".
     */
    private UM_DatabaseSession m_DatabaseSession;
    /**
     * Category given to every SQLUsergroup; it is reset to 0 for each fetch.
     */
    private int m_CategoryCounter = 0;
    private ResultSet m_Result;
    private static final int MAX_ITEMS = 20;
    private Continue m_Cont;

    public SQLUsergroups() {
        Log.getLogger().trace();
        setDeferredChildren(true);
    }

    @Override
    public void fetchDeferredChildren(IElementCollector collector, IProgressMonitor monitor) {
        Log.getLogger().trace();
        UM_SessionSQL sqlSession = null;
        try {
            removeAllChildren(SQLUsergroups.class);
            UM_DatabaseMaxDB db = m_DatabaseSession.getDatabaseMaxDB();

            sqlSession = db.getSessionSQL(m_DatabaseSession.getConnectionKey());
            // Both login checks return inside try: finally runs, but the
            // super.fetchDeferredChildren call at the end is skipped.
            if (sqlSession == null) {
                Log.getLogger().error("Login failed");
                UM_ResourcesPlugin.showException("Login failed");
                return;
            }

            Connection con = sqlSession.getConnection();
            if (con == null) {
                Log.getLogger().error("Login failed");
                UM_ResourcesPlugin.showException("Login failed");
                return;
            }

            m_CategoryCounter = 0;
            // The earlier cursor and its statement are closed before the new cursor replaces them,
            // and m_Result is cleared, so a failing getUsergroups call leaves no stale cursor
            // behind.
            closeResult(m_Result);
            m_Result = null;
            m_Result = JdbcExtended.getUsergroups(con);
            loadChildren(collector, monitor);
        }
        catch (UM_Exception e) {
            Log.getLogger().error("Can not get DB usergroups", e);
            UM_ResourcesPlugin.showException("Can not get DB usergroups");
        }
        catch (Exception e) {
            Log.getLogger().error("Can not get DB usergroups", e);
            UM_ResourcesPlugin.showException("Can not get DB usergroups");
        }
        finally {
            // The connection is handed back after the first page is read, while the cursor in
            // m_Result is kept for later pages.
            if (sqlSession != null) {
                sqlSession.putConnection();
            }
        }
        super.fetchDeferredChildren(collector, monitor);
    }

    protected void checkForContinue() {
        Log.getLogger().trace();
        // Deleting the Continue node first and re-adding it below keeps that single node behind
        // the latest page of usergroups.
        if (m_Cont != null) {
            m_Cont.delete();
        }
        // Worked case for 45 rows: page one ends on row 20, which is neither after the last row
        // nor the last row, so Continue is added. Page three reads rows 41 to 45, next() then
        // fails and the cursor is after the last row, so no Continue is added.
        try {
            // With the isLast check, no continue entry is added while the cursor sits on the final
            // row, for example after a page that read exactly the last row, nor for an empty result.
            if (!m_Result.isAfterLast() && !m_Result.isLast() && m_Result.getRow() != 0) {
                if (m_Cont == null) {
                    m_Cont = new Continue("Continue ...");
                }
                addChild(m_Cont);
                return;
            }
        }
        catch (SQLException e) {
            Log.getLogger().error(e.getMessage(), e);
        }
        // Reached when no further page exists or an SQLException occurred; the old node was
        // already deleted above, and clearing m_Cont makes the next page create a fresh one.
        m_Cont = null;
    }

    public void loadChildren(IElementCollector collector,
                             IProgressMonitor monitor) {
        Log.getLogger().trace();
        int m_itemCount = 0;
        try {
            // A page ends after MAX_ITEMS rows, or on cancellation, without calling next(), so the
            // cursor stays on the last row shown and the next call reads the following row first.
            while (m_itemCount < MAX_ITEMS &&
                   (monitor == null || !monitor.isCanceled()))
            {
                // When rows run out the loop ends here, and checkForContinue below still runs for
                // this page.
                if (!m_Result.next()) {
                    break;
                }
                // Only column 1, the usergroup name, is read from each row.
                SQLUsergroup sqlUsergroup = new SQLUsergroup(m_Result.getString(1), m_CategoryCounter);
                // With a collector the node goes to the collector together with the monitor;
                // without one it is attached directly as a child.
                if (collector != null) {
                    collector.add(sqlUsergroup, monitor);
                }
                else {
                    addChild(sqlUsergroup);
                }
                m_itemCount++;
            }
        }
        catch (SQLException e) {
            Log.getLogger().error("Can not get DB usergroups", e);
            UM_ResourcesPlugin.showException("Can not get DB usergroups");
        }
        checkForContinue();
    }

    @Override
    public boolean validate(IResource parent) {
        Log.getLogger().trace();

        // Accepts only a ConnectionKey parent with a session on a TYPE_MAXDB database whose
        // connection key is an SQL session. m_DatabaseSession is stored before the checks, so it
        // changes even when false is returned.
        if (parent instanceof ConnectionKey) {
            m_DatabaseSession = ((ConnectionKey) parent).getDatabaseSession();
            if (m_DatabaseSession != null &&
                m_DatabaseSession.getDatabase()
                        .getType() == UM_DatabaseCommon.TYPE_MAXDB)
            {

                UM_DatabaseMaxDB umDB = m_DatabaseSession.getDatabaseMaxDB();

                try {
                    if ( !umDB.isSessionTypeSQL(m_DatabaseSession.getConnectionKey())) {
                        return false;
                    }
                }
                catch (UM_Exception e) {
                    // A failed session-type lookup is logged, shown to the user and reported as
                    // not valid.
                    Log.getLogger().error("Can not get database usergroups", e);
                    UM_ResourcesPlugin.showException("Can not get database usergroups");
                    return false;
                }
                return true;
            }
        }

        return false;
    }
}
