/*
 * Runs SQL statements against a database session and shows each result as an extra ResultEditor
 * page after the first page. createExecuteJob inspects the SQL text for commit or rollback,
 * isolation level, CALL and parameter markers. It then either hands a statement with parameter
 * markers to the subclass's prepare, or builds a JDBC statement and schedules an SQLExecuteJob.
 * displayResult adds the result page on the UI thread. The editor shares m_session, m_executeJob,
 * m_preparedStmt, m_stmts and m_stmtCounter across these steps: a non-null m_executeJob or an
 * executing result page blocks new runs, and cleanUp drops the result pages and closes the
 * collected statements. Listeners registered in the constructor are removed in dispose, which also
 * returns the connection.
 */
package com.sap.sdb.tools.ui.sqlstudio.editor;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.core.ICoreEvent;
import com.sap.sdb.tools.core.ICoreEventListener;
import com.sap.sdb.tools.resources.base.BaseResourcesPlugin;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.base.IResourceEvent;
import com.sap.sdb.tools.resources.base.IResourceEventListener;
import com.sap.sdb.tools.resources.repository.IRepositoryFile;
import com.sap.sdb.tools.resources.usermanagement.ICurrentWork;
import com.sap.sdb.tools.resources.usermanagement.ICurrentWorkItem;
import com.sap.sdb.tools.resources.usermanagement.IDatabaseCommon;
import com.sap.sdb.tools.resources.usermanagement.UM_ResourcesPlugin;
import com.sap.sdb.tools.resources.usermanagement.impl.ConnectionKey;
import com.sap.sdb.tools.ui.resources.ResourceUtil;
import com.sap.sdb.tools.ui.sqlstudio.ChoosedConnection;
import com.sap.sdb.tools.ui.sqlstudio.ISQLStudioLogger;
import com.sap.sdb.tools.ui.sqlstudio.Resources;
import com.sap.sdb.tools.ui.sqlstudio.SQLStudioJob;
import com.sap.sdb.tools.ui.sqlstudio.SQLStudioLog;
import com.sap.sdb.tools.ui.sqlstudio.SQLStudioUIPlugin;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.PreparedParameter;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.SQLTokenizer;
import com.sap.sdb.tools.ui.sqlstudio.editor.resulteditor.ResultEditor;
import com.sap.sdb.tools.usermanagement.UM_ConnectionKey;
import com.sap.sdb.tools.usermanagement.UM_DatabaseCommon;
import com.sap.sdb.tools.usermanagement.UM_DatabaseMaxDB;
import com.sap.sdb.tools.usermanagement.UM_DatabaseMinDB;
import com.sap.sdb.tools.usermanagement.UM_SessionAttributesSQL;
import com.sap.sdb.tools.usermanagement.UM_SessionSQL;

import java.sql.CallableStatement;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.StringTokenizer;
import java.util.Vector;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.views.properties.PropertySheet;

/**
 * The abstract SQLExecuteFormEditor
 */
public abstract class SQLExecuteFormEditor extends FormEditor implements ICoreEventListener, IJobChangeListener, IResourceEventListener, ISQLStudioLogger {

    /**
     * Registers the editor with the core event manager, the job manager and the workspace at
     * construction, before init runs; dispose removes all three registrations. The session starts
     * empty and the statement list starts with room for 100 entries, growing as needed.
     */
    public SQLExecuteFormEditor() {
        super();
        CorePlugin.getDefault().getCoreEventManager().addListener(this, 15);
        Job.getJobManager().addJobChangeListener(this);
        BaseResourcesPlugin.getWorkspace().addResourceEventListener(this, IResourceEvent.RESOURCE_EVENT_MASK_ALL);
        m_session = null;
        m_stmts = new Vector<Statement>(100);
    }

    /**
     * This class displays the SQL Statement Result in the Result Editor.
     */
    protected class DisplayResultRunnable implements Runnable {

        /**
         * Create a new <code>DisplayResultRunnable</code> instance.
         * 
         * @param result
         *            result set.
         * @param dbProcStmt
         *            a callable statement.
         * @param sql
         *            sql string.
         * @param resultReadOnly
         *            Result edit mode. If true no result editing is used.
         */
        public DisplayResultRunnable(ResultSet result, CallableStatement dbProcStmt, String sql, boolean resultReadOnly) {
            super();
            // The values are captured here because run executes later on the UI thread; the
            // read-only flag is copied now, so a later setResultReadOnly call does not change a
            // page that is already queued.
            m_result = result;
            m_dbProcStmt = dbProcStmt;
            m_sql = sql;
            m_resultReadOnly = resultReadOnly;
        }

        /**
         * Displays the current result in the Result Editor.
         */
        public void run() {
            try {
                // A page is added only for a result set or for a callable statement that has at
                // least one parameter; otherwise run does nothing. The page title uses the new
                // page's index, so with only the SQL page present the new page gets index 1 and
                // the text Page_Result_1 + "1" + Page_Result_2.
                if (m_result != null || (m_dbProcStmt != null && m_dbProcStmt.getParameterMetaData().getParameterCount() > 0)) {
                    ResultEditor e = new ResultEditor(SQLExecuteFormEditor.this, m_resultReadOnly);
                    addPage(e, getEditorInput());
                    setPageImage(getPageCount() - 1, Resources.getImage("result"));
                    setPageText(getPageCount() - 1, Resources.getString("Page_Result_1") + String.valueOf(getPageCount() - 1) + Resources.getString("Page_Result_2"));
                    // When both a result set and a callable statement are given, only the result
                    // set is shown.
                    if (m_result != null) {
                        e.showResult(m_sql, m_result);
                    } else if (m_dbProcStmt != null) {
                        e.showDBProc(m_sql, m_dbProcStmt);
                    }
                    // Without an SQL error the first result page, index 1, is activated even if
                    // several result pages exist; after an error the SQL page 0 stays in front.
                    if (!m_hasSQLError) {
                        setActivePage(1);
                    } else {
                        setActivePage(0);
                    }
                    setFocus();
                }
            } catch (Exception ex) {
                // Any failure, including one from reading the parameter metadata, is logged
                // against the current session and not rethrown, so the caller of syncExec does not
                // see it.
                SQLStudioUIPlugin.logErrorMessage(getSQLSession(), ex);
            }
        }

        private String m_sql;

        private ResultSet m_result;

        private CallableStatement m_dbProcStmt;

        private boolean m_resultReadOnly;
    }

    protected void displayResult(ResultSet result, CallableStatement stmt, String sql) throws Exception {
        // syncExec blocks the calling thread until the page has been added and shown on the UI
        // thread. The read-only mode is taken from the field at the moment of the call.
        Display.getDefault().syncExec(new DisplayResultRunnable(result, stmt, sql, m_resultReadOnly));
    }

    /**
     * Check the resultedit mode. If true there is no result editing, otherwise its allowed (SQLStudio with MaxDB only)
     * 
     * @return The result editor mode.
     */
    public boolean getResultReadOnly() {
        // For a session that is not a MaxDB connection the field itself is forced to true, so the
        // preference read in init is overwritten until setResultReadOnly changes it again.
        if (!SQLStudioUIPlugin.isMaxDBConnection(m_session)) {
            m_resultReadOnly = true;
        }
        return m_resultReadOnly;
    }

    /**
     * Set the resultedit mode. If true there is no result editing, otherwise its allowed (SQLStudio with MaxDB only).
     * 
     * @param resultReadOnly
     *            Set the result edit mode.
     */
    public void setResultReadOnly(boolean resultReadOnly) {
        m_resultReadOnly = resultReadOnly;
    }

    /**
     * Gets the SQL Session.
     * 
     * @return The SQL Session.
     */
    public UM_SessionSQL getSQLSession() {
        return m_session;
    }

    /**
     * Sets the SQL Session.
     * 
     * @param session
     *            The SQL Session.
     */
    public abstract void setSQLSession(UM_SessionSQL session);

    /*
     * IEditorPart descendants
     */

    public abstract void doSaveAs();

    protected void cleanUp() throws SQLException {
        // Pages are removed from the last one down to index 1, so the indices of the pages that
        // remain stay valid and page 0 is kept. A close that throws stops the loop and leaves the
        // rest of the statements unclosed and the list not cleared.
        while (getPageCount() > 1) {
            removePage(getPageCount() - 1);
        }
        for (int i = 0; i < m_stmts.size(); i++) {
            // The list can hold null, because createExecuteJob adds a null statement for commit,
            // rollback and isolation-level SQL that is not a CALL.
            if (m_stmts.get(i) != null) {
                m_stmts.get(i).close();
            }
        }
        m_stmts.clear();
    }

    protected boolean hasResults() {
        // Page 0 is the SQL page, so any further page counts as a result.
        return getPageCount() > 1;
    }

    public ResultEditor getActiveResultPage() {
        if (!hasResults()) {
            return null;
        }
        // The active page may be page 0 or a page of another type, which also yields null.
        if (!(getActiveEditor() instanceof ResultEditor)) {
            return null;
        }
        return (ResultEditor)getActiveEditor();
    }

    /**
     * Checks if there is already a connection.
     * 
     * @return If there is a connection, <code>true</code> is returned.
     */
    public boolean isConnected() {
        // A session without a connection counts as not connected.
        if (m_session == null || m_session.getConnection() == null) {
            return false;
        }
        return true;
    }

    /**
     * Check whether a SQL Studio job is running or a result editor is active, where a SQL Statement is executing.
     * 
     * @return <code>true</code> if a job or a result statement is running, <code>false</code> otherwise.
     */
    public boolean isExecuting() {
        // A scheduled job counts as executing before any result page is checked. After that, each
        // page in the FormEditor's pages list that is a ResultEditor is asked in turn.
        if (m_executeJob != null) {
            return true;
        }
        IEditorPart page;
        for (int i = 0; i < getPageCount(); i++) {
            page = (IEditorPart)pages.get(i);
            if (page instanceof ResultEditor) {
                if (((ResultEditor)page).isExecuting()) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String getNextToken(StringTokenizer tokens) {
        while (tokens.hasMoreElements()) {
            String tmp = tokens.nextToken();
            if (!tmp.startsWith("/*")) {
                return tmp;
            }
            if (!tmp.endsWith("*/")) {
                while (tokens.hasMoreElements()) {
                    String tmp2 = tokens.nextToken();
                    if (tmp2.startsWith("*/") || tmp2.endsWith("*/")) {
                        break;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Checks if a statement is a call statement.
     * 
     * @param sql
     *           A SQL statement to check.
     * @return <code>true</code> if the SQL statement is a call statement, <code>false</code> otherwise.
     */
    public static boolean checkForCall(String sql) {
        // Only the first non-comment token is checked, without regard to case, so "call p(?)" is a
        // call and an empty string is not.
        StringTokenizer tokens = new StringTokenizer(sql);
        String tmp = getNextToken(tokens);
        if (tmp != null && tmp.equalsIgnoreCase("CALL")) {
            return true;
        }
        return false;
    }

    /**
     * Checks if a statement is a commit or rollback statement.
     * 
     * @param sql
     *            A SQL statement to check.
     * @param keyWord
     *            The keyword to check (commit or rollback).
     * @return A warning text if the statement is a commit/rollback with release, the statement itself if it is a
     *         commit/rollback without further keywords, otherwise <code>null</code>.
     */
    public static String checkForCommitRollback(String sql, String keyWord) {
        // Traces: "COMMIT" and "commit work" return the SQL unchanged; "COMMIT RELEASE" and
        // "COMMIT WORK RELEASE" return the warning text; "COMMIT WORK X", "COMMIT X" and any
        // statement with another first word return null.
        StringTokenizer tokens = new StringTokenizer(sql);
        String tmp = getNextToken(tokens);
        if (tmp != null && tmp.equalsIgnoreCase(keyWord)) {
            tmp = getNextToken(tokens);
            if(tmp == null) {
                return sql;
            }
            if (tmp.equalsIgnoreCase("RELEASE")) {
                return Resources.getString("SQLEditorFrame.Job_Warning_6");
            }
            if (tmp.equalsIgnoreCase("WORK")) {
                tmp = getNextToken(tokens);
                if(tmp == null) {
                    return sql;
                }
                if (tmp.equalsIgnoreCase("RELEASE")) {
                    return Resources.getString("SQLEditorFrame.Job_Warning_6");
                }
            }
        }
        return null;
    }

    /**
     * Returns the warning text when the statement starts with SET ISOLATION LEVEL, whatever
     * follows; otherwise returns null.
     */
    private String checkForIsolationLevel(String sql) {
        sql = sql.trim();
        StringTokenizer tokens = new StringTokenizer(sql);
        String tmp = getNextToken(tokens);
        if (tmp != null) {
            if (tmp.equalsIgnoreCase("SET")) {
                tmp = getNextToken(tokens);
                if (tmp != null && tmp.equalsIgnoreCase("ISOLATION")) {
                    tmp = getNextToken(tokens);
                    if (tmp != null && tmp.equalsIgnoreCase("LEVEL")) {
                        return Resources.getString("SQLEditorFrame.Job_Warning_5");
                    }
                }
            }
        }
        return null;
    }

    protected void createExecuteJob(String sql) throws Exception {
        // A new run is refused while a job is scheduled or a result page is executing. Only a
        // console and log message is produced; nothing is thrown.
        if (isExecuting()) {
            if (m_executeJob != null) {
                String errText=m_executeJob.getName() + Resources.getString("Is_Running");
                logConsoleError(errText);
                SQLStudioLog.getLogger().error(errText);
            } else {
                logConsoleError(Resources.getString("SQLEditorFrame.Job_Warning_4"));
                SQLStudioLog.getLogger().error(Resources.getString("SQLEditorFrame.Job_Warning_4"));
            }
            return;
        }
        Statement stmt = null;
        // check for prepared statement
        if (hasPreparedStmt()) {
            // With a pending prepared statement the new SQL text is not examined. The stored
            // statement is bound with the subclass's parameter values and run again; a binding
            // failure is logged and nothing is scheduled.
            stmt = m_preparedStmt;
            try {
                setParameterValues(m_preparedStmt, getPreparedParamValues());
            } catch (Exception ex) {
                logErrorText(sql, ex);
                return;
            }
        } else {
            // Check for commit/rollback statement
            String specialJobSQL = checkForCommitRollback(sql, "COMMIT");
            if (specialJobSQL == null) {
                specialJobSQL = checkForCommitRollback(sql, "ROLLBACK");
            }
            // Check for isolation level
            if (specialJobSQL == null) {
                specialJobSQL = checkForIsolationLevel(sql);
            }
            if (specialJobSQL != null) {
                // specialJobSQL is either the unchanged statement, for a bare commit or rollback,
                // or a warning text, which from here on replaces the SQL handed to the job.
                sql = specialJobSQL;
            }
            int resultSetConcurrency = ResultSet.CONCUR_READ_ONLY;
            // The concurrency follows the field, which getResultReadOnly may already have forced
            // to true for non-MaxDB sessions.
            if (!m_resultReadOnly) {
                resultSetConcurrency = ResultSet.CONCUR_UPDATABLE;
            }
            boolean isCallStmt = SQLExecuteFormEditor.checkForCall(sql);
            int parameters = findParams(sql);
            // A statement with parameter markers is prepared only while m_stmtCounter is still
            // zero; otherwise the error is logged and thrown to the caller. On success the counter
            // is raised and the subclass's prepare takes over, and no job is scheduled here.
            if (parameters > 0) {
                if (m_stmtCounter > 0) {
                    logConsoleError(Resources.getString("ErrorText_Prepared_Statement"));
                    throw new Exception(Resources.getString("ErrorText_Prepared_Statement"));
                }
                if (hasPreparedStmt()) {
                    logConsoleError(Resources.getString("Warning_Prepared_Statement"));
                    throw new Exception(Resources.getString("Warning_Prepared_Statement"));
                } else {
                    m_stmtCounter++;
                    prepare(sql, isCallStmt);
                    return;
                }
            } else {
                if (isCallStmt) {
                    // CALL statements get a scroll-sensitive CallableStatement; other statements
                    // get a plain scroll-sensitive Statement below.
                    stmt = m_session.getConnection().prepareCall(sql, ResultSet.TYPE_SCROLL_SENSITIVE, resultSetConcurrency);
                }
                // For commit, rollback and isolation-level SQL no statement is created, so unless
                // it is a CALL the job receives a null statement together with the connection.
                if ((specialJobSQL == null) && (stmt == null)) {
                    stmt = m_session.getConnection().createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, resultSetConcurrency);
                }
                // Every statement is recorded so that cleanUp can close it later.
                m_stmts.add(stmt);
            }
        }
        m_stmtCounter++;
        // The job field is set before schedule, so isExecuting reports true at once and a second
        // call is refused.
        m_executeJob = new SQLExecuteJob(this, SQLStudioJob.EXECUTE_SQL, m_session.getConnection(), stmt, sql);
        m_executeJob.schedule();
    }

    protected PreparedStatement prepareStatement(String sql, int resultSetConcurrency) throws SQLException {
        // Uses the same scroll-sensitive type as the statements built in createExecuteJob, with
        // the concurrency chosen by the caller.
        return m_session.getConnection().prepareStatement(sql, ResultSet.TYPE_SCROLL_SENSITIVE, resultSetConcurrency);
    }

    protected void setParameterValues(PreparedStatement stmt, PreparedParameter[] params) throws Exception {
        int paramNumber;
        for (int i = 1; i <= params.length; i++) {
            // The JDBC index comes from the parameter's own number, not from its array position.
            // For CALL p(?, ?, ?) with modes IN, OUT, IN the array has two entries, bound to
            // indices 1 and 3.
            paramNumber = params[i - 1].getParamNumber();
            int type = params[i - 1].getParameterType();
            // A value equal to the configured null representation is bound as SQL NULL with the
            // declared type, as is any parameter of type NULL. BINARY values are converted from a
            // hex string to bytes, and all other values are passed as strings for the driver to
            // convert.
            if (type == java.sql.Types.NULL || params[i - 1].getValue().equals(SQLStudioUIPlugin.getPreferences().getRepresentationOfNullValue())) {
                stmt.setNull(paramNumber, type);
            } else if (type == java.sql.Types.BINARY) {
                stmt.setBytes(paramNumber, SQLStudioUIPlugin.getHexBytesFromString((params[i - 1].getValue())));
            } else {
                stmt.setString(paramNumber, params[i - 1].getValue());
            }
        }
    }

    protected PreparedParameter[] getPreparedParameters(PreparedStatement stmt, boolean isCallStmt) throws SQLException {
        ParameterMetaData paramMeta = stmt.getParameterMetaData();
        int paramCount = paramMeta.getParameterCount();
        PreparedParameter[] paramterTypes = new PreparedParameter[paramCount];
        PreparedParameter tmp;
        int count = 0;
        // For CALL statements only IN and INOUT parameters are kept, packed to the front of the
        // array; for the example above, parameters 1 and 3 fill slots 0 and 1.
        if (isCallStmt) {
            int paramMode;
            for (int i = 1; i <= paramCount; i++) {
                paramMode = paramMeta.getParameterMode(i);
                if (paramMode == ParameterMetaData.parameterModeIn || paramMode == ParameterMetaData.parameterModeInOut) {
                    tmp = new PreparedParameter("Parameter " + Integer.toString(i), i, paramMode, paramMeta.getParameterType(i), paramMeta.getParameterTypeName(i));
                    paramterTypes[count] = tmp;
                    count++;
                }
            }
        } else {
            int paramMode;
            for (int i = 1; i <= paramCount; i++) {
                paramMode = paramMeta.getParameterMode(i);
                tmp = new PreparedParameter("Parameter " + Integer.toString(i), i, paramMode, paramMeta.getParameterType(i), paramMeta.getParameterTypeName(i));
                // For other statements every parameter is kept in its own position, whatever its
                // mode.
                paramterTypes[i - 1] = tmp;
                count++;
            }

        }
        // The array is trimmed to the number of kept parameters. Names use the 1-based JDBC
        // position, so the second kept call parameter in the example is still named "Parameter 3".
        PreparedParameter[] returnValue = new PreparedParameter[count];
        System.arraycopy(paramterTypes, 0, returnValue, 0, count);
        return returnValue;
    }

    public void closePreparedStatement() {
        try {
            if (hasPreparedStmt()) {
                // If close throws, the field keeps its value and the page and statement cleanup
                // below is not reached; both kinds of SQLException are dropped silently.
                m_preparedStmt.close();
                m_preparedStmt = null;
            }
            // cleanUp removes pages, so it is run on the UI thread, and syncExec makes this method
            // return only after it has finished.
            Display.getDefault().syncExec(new Runnable() {

                public void run() {
                    try {
                        cleanUp();
                    } catch (SQLException ex) {

                    }
                }
            });

        } catch (SQLException ex) {

        }

    }

    /**
     * Method to determine the number of parameters in a statement.
     * 
     * @param sql
     *            A sql statement string for which we want to get the number of parameters.
     * @return The numbers or parameters in the statement.
     */
    public int findParams(String sql) {
        int params = 0;
        sql = sql.trim();
        // Each word token that is exactly "?" counts as one parameter. An exception from the
        // tokenizer ends the count and returns the number found so far.
        SQLTokenizer tokens = new SQLTokenizer(sql.toCharArray());
        int nextTokenType;
        try {
            nextTokenType = tokens.nextToken();
            // -1 marks the end of the statement, -5 a word token
            while (nextTokenType != SQLTokenizer.SQLTT_EOF) {
                if (nextTokenType == SQLTokenizer.SQLTT_WORD) {
                    if (tokens.sval.equalsIgnoreCase("?")) {
                        params++;
                    }
                }
                nextTokenType = tokens.nextToken();
            }
        } catch (Exception ex) {

        }
        return params;
    }

    /*
     * IEditorPart descendants
     */

    public void close(boolean save) {
        // The argument is ignored; whether to ask about saving is decided only by the preference.
        super.close(SQLStudioUIPlugin.getPreferences().getConfirmSaving());
    }

    /**
     * Closes the editor.
     */
    public void close() {
        super.close(false);
    }

    /*
     * Interface ICoreEventListener
     */

    public void coreEvent(ICoreEvent event) {
        if (event.getType() == 2) {
            // Events of any other type are ignored.
            super.close(false);
        }
    }

    public void dispose() {
        // Blocks the calling thread, cancelling the job and sleeping 500 ms per turn and logging a
        // warning each time, until m_executeJob becomes null. The listener removal and connection
        // release below happen only after that.
        while (m_executeJob != null) {
            m_executeJob.cancel();
            String errText=Resources.getString("SQLEditorFrame.Job_Warning_1") + m_executeJob.getName() + Resources.getString("SQLEditorFrame.Job_Warning_2");
            logConsoleError(errText);
            SQLStudioLog.getLogger().error(errText);
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
        }
        CorePlugin.getDefault().getCoreEventManager().removeListener(this);
        Job.getJobManager().removeJobChangeListener(this);
        BaseResourcesPlugin.getWorkspace().removeResourceEventListener(this);
        closePreparedStatement();
        // putConnection hands the session's connection back before the field is cleared, so later
        // calls see the editor as not connected.
        if (m_session != null) {
            m_session.putConnection();
        }
        m_session = null;
        refreshPropertiesView();
        SQLExecuteEditorInput editorInput = (SQLExecuteEditorInput)getEditorInput();
        if (editorInput != null) {
            IResource resource = editorInput.getResource();
            // Only a temporary SQLExecuteResource is deleted; other resource types belonging to
            // the input are left alone. super.dispose runs last, after all of this cleanup.
            if (resource instanceof SQLExecuteResource) {
                resource.delete();
            }
        }
        super.dispose();
    }

    /**
     * Choose the connection where to run the SQL Statement(s).
     */
    public void chooseConnection() {
        chooseConnection(((SQLExecuteEditorInput)getEditorInput()).getResource());
    }

    /**
     * Choose the connection where to run the SQL Statement(s). Only connections for the resource are shown.
     * 
     * @param resource
     *            The resource for which connections are shown.
     */
    public void chooseConnection(IResource resource) {
        SQLExecuteEditorInput editorInput = (SQLExecuteEditorInput)getEditorInput();
        ChoosedConnection choosedConnection = null;
        // When the input already has a database and a session is open, the dialog starts from the
        // current connection if its key maps to one of that database's resource keys; otherwise
        // all connections of the database are offered. Without a database, the connections of the
        // given resource are offered.
        if (editorInput.getDatabaseCommon() != null) {
            if (isConnected()) {
                ConnectionKey conKey = SQLStudioUIPlugin.findResourceConnectionKey(editorInput.getDatabaseCommon(), getSQLSession().getConnectionKey());
                if (conKey != null) {
                    choosedConnection = SQLStudioUIPlugin.selectConnection(conKey);
                } else {
                    choosedConnection = SQLStudioUIPlugin.selectConnection(editorInput.getDatabaseCommon());
                }
            } else {
                choosedConnection = SQLStudioUIPlugin.selectConnection(editorInput.getDatabaseCommon());
            }
        } else {
            choosedConnection = SQLStudioUIPlugin.selectConnection(resource);
        }
        // A null choice, such as a cancelled dialog, leaves the current session unchanged.
        if (choosedConnection == null) {
            return;
        }
        useConnection(choosedConnection);
    }

    /**
     * Use the choosed connection (Start a new session).
     * 
     * @param choosedConnection
     *            The selected connection.
     */
    public void useConnection(ChoosedConnection choosedConnection) {
        UM_SessionSQL session = null;
        SQLExecuteEditorInput editorInput = (SQLExecuteEditorInput)getEditorInput();
        try {
            // Session settings come from the preferences, with the timeout fixed at "0".
            UM_SessionAttributesSQL sessionAttributesSQL = new UM_SessionAttributesSQL();
            sessionAttributesSQL.setAutocommit(SQLStudioUIPlugin.getPreferences().getAutoCommitMode());
            sessionAttributesSQL.setIsolation(SQLStudioUIPlugin.getPreferences().getIsolationLevelMode());
            sessionAttributesSQL.setSqlMode(SQLStudioUIPlugin.getPreferences().getSQLModeMode());
            sessionAttributesSQL.setTimeout("0");
            // The new session is opened before any editor state changes. The input, the resource,
            // the subclass's session, the resource's connection key, the current-work label, the
            // part name and the action contributor are then updated in that order.
            session = choosedConnection.getDatabaseSession().getSessionSQL(sessionAttributesSQL);
            editorInput.setDatabase(choosedConnection.getDatabaseSession().getDatabase());
            editorInput.setDatabaseCommon(SQLStudioUIPlugin.findResourceDataBase(choosedConnection));
            SQLExecuteResource editorResource = (SQLExecuteResource)editorInput.getResource();
            editorResource.setDatabaseSession(choosedConnection.getDatabaseSession());
            setSQLSession(session);
            ConnectionKey conKey = SQLStudioUIPlugin.findResourceConnectionKey(editorInput.getDatabaseCommon(), getSQLSession().getConnectionKey());
            editorResource.setConnectionKey(conKey);
            ICurrentWork cw = UM_ResourcesPlugin.getCurrentWork();
            if (cw != null) {
                // The current-work item is looked up by "/" plus the input name; when it is
                // missing, the label update is skipped.
                ICurrentWorkItem cwi = (ICurrentWorkItem)cw.getChild("/" + getEditorInput().getName());
                if (cwi != null) {
                    cwi.setLabel(ResourceUtil.getTitle(editorResource));
                    cwi.refresh();
                }
            }
            setMyPartName(getEditorInput().getName());
            getEditorSite().getActionBarContributor().setActiveEditor(getParent());
        } catch (Exception ex) {
            // On any failure the new connection is handed back if it was obtained, and both the
            // input and the editor are left without a session.
            SQLStudioUIPlugin.logErrorMessage(choosedConnection.getDatabaseSession(), ex);
            if (session != null)
                session.putConnection();
            if (editorInput != null)
                editorInput.setSQLSession(null);
            setSQLSession(null);
        }
    }

    public void changeSession(String autoCommit, String sqlMode, String isoLevel) {
        if (m_session == null)
            return;
        // Nothing happens without a session or when auto-commit, SQL mode and isolation level all
        // match the requested values.
        if (m_session.getSessionAttributes().getAutocommit().equals(autoCommit)
                && m_session.getSessionAttributes().getSqlMode().equals(sqlMode)
                && m_session.getSessionAttributes().getIsolation().equals(isoLevel))
            return;

        UM_SessionSQL session = null;
        UM_SessionAttributesSQL sessionAttributesSQL = new UM_SessionAttributesSQL();
        sessionAttributesSQL.setAutocommit(autoCommit);
        sessionAttributesSQL.setIsolation(isoLevel);
        sessionAttributesSQL.setSqlMode(sqlMode);
        sessionAttributesSQL.setTimeout("0");
        try {
            // database type 1 is MaxDB, 2 is MinDB
            if (m_session.getDatabase().getType() == UM_DatabaseCommon.TYPE_MAXDB) {
                // A new session is opened on the same connection key before the user is asked
                // anything, which is why each later exit hands it back.
                session = ((UM_DatabaseMaxDB)m_session.getDatabase()).getSessionSQL(m_session.getConnectionKey(), sessionAttributesSQL);
            } else if (m_session.getDatabase().getType() == UM_DatabaseCommon.TYPE_MINDB) {
                session = ((UM_DatabaseMinDB)m_session.getDatabase()).getSessionSQL(m_session.getConnectionKey(), sessionAttributesSQL);
            } else {
                // For any other database type the current session is cleared and the exception
                // below is logged with a null session.
                m_session = null;
                throw new Exception(Resources.getString("DataBase_Not_Supported"));
            }
            // When the old connection is not in auto-commit mode, or result pages exist, the user
            // must confirm. Cancelling returns the new connection and keeps the old session;
            // confirming removes the result pages, closes the statements and rolls back the old
            // connection.
            if (!m_session.getConnection().getAutoCommit() || hasResults()) {
                if (!MessageDialog.openConfirm(getSite().getShell(), Resources.getString("SQLEditorFrame.Rollback_Connection"), Resources.getString("SQLEditorFrame.Rollback_Connection"))) {
                    if (session != null)
                        session.putConnection();
                    return;
                }
                cleanUp();
                m_session.getConnection().rollback();
            }
        } catch (Exception ex) {
            SQLStudioUIPlugin.logErrorMessage(m_session, ex);
            if (session != null)
                session.putConnection();
            return;
        }
        // Reached only when no exception occurred and no confirmation was declined; the subclass
        // decides what happens to the old session.
        setSQLSession(session);
    }

    /**
     * Execute the SQL statement(s).
     */
    public abstract void executeSQL();

    /**
     * Rename editor if the file has been renamed.
     */
    public void resourceEvent(IResourceEvent event) {
        // Only change events for the repository file that belongs to this editor rename the part.
        if (event.getType() == IResourceEvent.RESOURCE_EVENT_CHANGE && event.getResource() instanceof IRepositoryFile) {
            IRepositoryFile file = ((SQLExecuteEditorInput)getEditorInput()).getRepositoryFile();
            if (event.getResource().equals(file)) {
                setMyPartName(event.getResource().getName());
            }
        }
    }

    public void setActivePage(int pageIndex) {
        // Overridden to make switching by page index public; the behavior is the superclass's.
        super.setActivePage(pageIndex);
    }

    public boolean isDisposed() {
        return m_disposed;
    }

    protected abstract void setMyPartName(String name);

    public void init(IEditorSite site, IEditorInput input) throws PartInitException {
        super.init(site, input);
        // The read-only mode is reset from the preferences on every init, before the session from
        // the input is applied.
        m_resultReadOnly = SQLStudioUIPlugin.getPreferences().getResultReadOnly();
        if (input instanceof SQLExecuteEditorInput) {
            setSQLSession(((SQLExecuteEditorInput)input).getSQLSession());
            IResource res = ((SQLExecuteEditorInput)input).getResource();
            if (res instanceof SQLExecuteResource) {
                SQLExecuteResource editorResource = (SQLExecuteResource)res;
                UM_ConnectionKey umConKey = null;
                if (m_session != null) {
                    umConKey = m_session.getConnectionKey();
                }
                IDatabaseCommon resourceDatabase = ((SQLExecuteEditorInput)input).getDatabaseCommon();
                // A connection key is stored on the resource only when both the input's database
                // and an open session's key are known.
                if (resourceDatabase != null && umConKey != null) {
                    ConnectionKey conKey = SQLStudioUIPlugin.findResourceConnectionKey(resourceDatabase, umConKey); 
                    editorResource.setConnectionKey(conKey);
                }
            }
        }
    }

    public void removeCurrentPage() {
        // Removes whichever page is active, including page 0 if it is in front.
        removePage(getActivePage());
    }
    
    protected boolean hasPreparedStmt() {
        return (m_preparedStmt != null);
    }

    protected abstract PreparedParameter[] getPreparedParamValues();

    protected abstract void prepare(String sql, boolean isCallStmt);

    protected void refreshPropertiesView() {
        // Re-sends the editor's current selection to the Property Sheet view if that view is open;
        // dispose calls this after clearing the session.
        IViewPart props = getSite().getPage().findView(ORG_ECLIPSE_UI_VIEWS_PROPERTY_SHEET);
        if (props != null) {
            if (props instanceof PropertySheet) {
                ((PropertySheet)props).selectionChanged(this, getSite().getSelectionProvider().getSelection());
            }
        }
    }

    public abstract void updateActions();

    private static final String ORG_ECLIPSE_UI_VIEWS_PROPERTY_SHEET = "org.eclipse.ui.views.PropertySheet";

    public void logConsoleError(String text) {
        // All console logging is forwarded to the parent frame.
        m_parent.logConsoleError(text);
    }

    public void logConsole(String text) {
        m_parent.logConsole(text);
    }

    public void logConsole(Exception ex) {
        m_parent.logConsole(ex);
    }

    public void logErrorText(String sql, Throwable ex) {
        // Only the exception text is logged; the SQL argument is not used.
        m_parent.logConsoleError(ex.toString());
    }

    public SQLExecuteEditorFrame getParent() {
        return m_parent;
    }

    public void setMyLayoutData(Object layoutData) {
        // Applies the layout data to the editor's container composite.
        getContainer().setLayoutData(layoutData);
    }

    public boolean canCopyResult() {
        // Copying is offered only while a result page is active, and copyResult delegates to that
        // page.
        if (getActiveEditor() instanceof ResultEditor) {
            return true;
        }
        return false;
    }

    public void copyResult() {
        if (getActiveEditor() instanceof ResultEditor) {
            ((ResultEditor)getActiveEditor()).copyResult();
        }
    }

    /**
     * Non-null while a prepared statement is pending; createExecuteJob then binds and reruns it
     * instead of examining new SQL, and closePreparedStatement closes and clears it.
     */
    protected PreparedStatement m_preparedStmt = null;

    protected SQLExecuteEditorFrame m_parent;

    protected UM_SessionSQL m_session;

    /**
     * Non-null while an execution job is active; it blocks new runs in createExecuteJob and holds
     * dispose in its wait loop.
     */
    protected SQLExecuteJob m_executeJob;

    protected boolean m_disposed;

    /**
     * If there was an error during sql statement execution, <code>m_hasSQLError</code> is <code>true</code>.
     */
    protected boolean m_hasSQLError;

    /**
     * Loaded from the preferences in init, forced to true for non-MaxDB sessions by
     * getResultReadOnly, and used both for the result-set concurrency and for the ResultEditor
     * mode.
     */
    protected boolean m_resultReadOnly;

    /**
     * Statements created by createExecuteJob, possibly null entries; cleanUp closes and clears
     * them.
     */
    private Vector<Statement> m_stmts;
    
    /**
     * Raised for each scheduled job and each prepare and not reset in this class; once it is
     * non-zero, SQL with parameter markers is rejected.
     */
    protected long m_stmtCounter;
}
