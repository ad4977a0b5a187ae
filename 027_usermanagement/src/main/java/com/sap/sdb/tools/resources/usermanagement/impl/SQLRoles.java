/*
 * Pages the database roles of an SQL session on a MaxDB database into SQLRole child nodes, twenty
 * per page. validate stores the parent's database session in m_DatabaseSession.
 * fetchDeferredChildren uses that session to open an SQL session, runs the distinct-role query and
 * keeps the open ResultSet in m_Result before it calls loadChildren. loadChildren reads up to
 * MAX_ITEMS rows from that cursor, and checkForContinue then decides from the cursor position
 * whether a Continue node follows. Because m_Result outlives the fetch, later loadChildren calls
 * resume paging where the previous page stopped.
 */
package com.sap.sdb.tools.resources.usermanagement.impl;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.base.IResourceDetailsHeaders;
import com.sap.sdb.tools.resources.usermanagement.IContinue;
import com.sap.sdb.tools.resources.usermanagement.ISQLRoles;
import com.sap.sdb.tools.resources.usermanagement.Log;
import com.sap.sdb.tools.resources.usermanagement.UM_ResourcesPlugin;
import com.sap.sdb.tools.usermanagement.UM_DatabaseCommon;
import com.sap.sdb.tools.usermanagement.UM_DatabaseMaxDB;
import com.sap.sdb.tools.usermanagement.UM_DatabaseSession;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_SessionSQL;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.progress.IElementCollector;

public class SQLRoles extends SQLAuthorization implements ISQLRoles, IResourceDetailsHeaders, IContinue {
    /**
     * DISTINCT keeps each role name once; only the first column is read, into the node names.
     */
    static final String ROLES = "SELECT DISTINCT ROLE FROM ROLES";

    /**
     * Set by validate. fetchDeferredChildren dereferences it, so a null here ends in the generic
     * exception branch with the "Can not get DB roles" message.
     */
    private UM_DatabaseSession m_DatabaseSession;
    /**
     * Category given to each SQLRole; it is reset to 0 at every fetch.
     */
    private int m_CategoryCounter = 0;
    private String[] m_Columns;
    private ResultSet m_Result;
    private static final int MAX_ITEMS = 20;
    private Continue m_Cont;

    public SQLRoles() {
        Log.getLogger().trace();

        setDeferredChildren(true);
    }

    @Override
    public void fetchDeferredChildren(IElementCollector collector, IProgressMonitor monitor) {
        Log.getLogger().trace();

        UM_SessionSQL sqlSession = null;

        try {
            removeAllChildren(SQLRoles.class);

            UM_DatabaseMaxDB db = m_DatabaseSession.getDatabaseMaxDB();
            sqlSession = db.getSessionSQL(m_DatabaseSession.getConnectionKey());
            // Both login checks return from inside try: the finally block still runs, but
            // super.fetchDeferredChildren is skipped.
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

            // The previous page cursor is closed and cleared before the new query. If preparing or
            // executing then fails, m_Result stays null and loadChildren and checkForContinue do
            // nothing.
            closeResult(m_Result);
            m_Result = null;
            PreparedStatement stmt = con.prepareStatement(ROLES);
            m_Result = stmt.executeQuery();

            m_CategoryCounter = 0;
            loadChildren(collector, monitor);
        }
        catch (UM_Exception e) {
            Log.getLogger().error("Can not get DB roles", e);
            UM_ResourcesPlugin.showException("Can not get DB roles");
        }
        catch (Exception e) {
            Log.getLogger().error("Can not get DB roles", e);
            UM_ResourcesPlugin.showException("Can not get DB roles");
        }
        finally {
            // The connection is handed back on every path once a session was obtained; m_Result
            // stays open past this point for later pages.
            if (sqlSession != null) {
                sqlSession.putConnection();
            }
        }

        super.fetchDeferredChildren(collector, monitor);
    }

    public String[] getDetailsHeaders() {
        Log.getLogger().trace();

        return m_Columns;
    }

    protected void checkForContinue() {
        Log.getLogger().trace();

        // Without a cursor, the existing Continue node and m_Cont are left as they are.
        if (m_Result == null) {
            return;
        }

        if (m_Cont != null) {
            m_Cont.delete();
        }

        try {
            // Worked case for 45 rows: after page one the cursor is on row 20, not after the last
            // row, and getRow is 20, so Continue is added. On page three, next() returns false
            // after row 45, the cursor is after the last row, and no Continue appears. An empty
            // result leaves getRow at 0, so no Continue is added either.
            if ( !m_Result.isAfterLast() && m_Result.getRow() != 0) {
                if (m_Cont == null) {
                    m_Cont = new Continue("Continue ...");
                }

                addChild(m_Cont);
                return;
            }
        }
        catch (SQLException e) {
            Log.getLogger().error("Can not get DB roles", e);
            UM_ResourcesPlugin.showException("Can not get DB roles");
        }

        // Reached when no more rows follow or an SQLException occurred; the Continue node was
        // already deleted above.
        m_Cont = null;
    }

    public void loadChildren(IElementCollector collector, IProgressMonitor monitor) {
        Log.getLogger().trace();

        if (m_Result == null) {
            return;
        }

        int m_itemCount = 0;
        try {
            // next() is evaluated last, so a full page or a cancelled monitor stops without moving
            // the cursor past the row that would start the next page.
            while ((m_itemCount < MAX_ITEMS) && (monitor == null || !monitor.isCanceled()) && (m_Result.next())) {
                // Column 1 of the current row holds the role name.
                SQLRole sqlRole = new SQLRole(m_Result.getString(1), m_CategoryCounter);

                // With a collector the node goes to the collector together with the monitor;
                // without one it is added as a child directly.
                if (collector != null) {
                    collector.add(sqlRole, monitor);
                }
                else {
                    addChild(sqlRole);
                }

                m_itemCount++;
            }
        }
        catch (SQLException e) {
            Log.getLogger().error("Can not get DB roles", e);
            UM_ResourcesPlugin.showException("Can not get DB roles");
        }

        checkForContinue();
    }

    @Override
    public boolean validate(IResource parent) {
        Log.getLogger().trace();

        // Returns true only for a ConnectionKey parent that has a session, a TYPE_MAXDB database
        // and an SQL session type. A UM_Exception is logged, shown and counted as false.
        // m_DatabaseSession is stored even when the result is false.
        if (parent instanceof ConnectionKey) {
            m_DatabaseSession = ((ConnectionKey) parent).getDatabaseSession();
            if (m_DatabaseSession != null) {
                if (m_DatabaseSession.getDatabase().getType() == UM_DatabaseCommon.TYPE_MAXDB) {
                    UM_DatabaseMaxDB umDB = m_DatabaseSession.getDatabaseMaxDB();
                    try {
                        if ( !umDB.isSessionTypeSQL(m_DatabaseSession.getConnectionKey())) {
                            return false;
                        }
                    }
                    catch (UM_Exception e) {
                        Log.getLogger().error("Can not get database roles", e);
                        UM_ResourcesPlugin.showException("Can not get database roles");
                        return false;
                    }
                    return true;
                }
            }
        }

        return false;
    }
}
