/*
 * Wraps one SQL text editor page in a multi-page editor and runs the statements it holds against a
 * database session. executeSQL asks the delegate SQLEditor for the statements in the text or the
 * selection, and nextExecuteJob creates a job for one of them. When a job finishes, done() records
 * it in the history, logs the result or error, refreshes the schema widgets on the UI thread and,
 * unless stopped, starts the next job. The session, current schema, schema list and properties
 * object are state shared by these steps and refreshed after a session change or a schema-related
 * statement. prepare builds a prepared or callable statement whose parameters the parent frame
 * draws, and while one exists execution runs it instead of the text loop.
 */
package com.sap.sdb.tools.ui.sqlstudio.editor.sqleditor;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.repository.IRepositoryFile;
import com.sap.sdb.tools.ui.editors.toolseditor.ParserUtil;
import com.sap.sdb.tools.ui.sqlstudio.Resources;
import com.sap.sdb.tools.ui.sqlstudio.SQLStudioJob;
import com.sap.sdb.tools.ui.sqlstudio.SQLStudioLog;
import com.sap.sdb.tools.ui.sqlstudio.SQLStudioUIPlugin;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.JdbcExtended;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.PreparedParameter;
import com.sap.sdb.tools.ui.sqlstudio.editor.CatalogEditorActionBarContributor;
import com.sap.sdb.tools.ui.sqlstudio.editor.EditorHeader;
import com.sap.sdb.tools.ui.sqlstudio.editor.SQLExecuteEditorInput;
import com.sap.sdb.tools.ui.sqlstudio.editor.SQLExecuteFormEditor;
import com.sap.sdb.tools.ui.sqlstudio.editor.SQLExecuteJob;
import com.sap.sdb.tools.ui.sqlstudio.editor.resulteditor.ResultEditor;
import com.sap.sdb.tools.ui.sqlstudio.editor.visualsqleditor.VisualActionBarContributor;
import com.sap.sdb.tools.usermanagement.UM_SessionSQL;

import java.lang.reflect.Method;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorActionBarContributor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.MultiPageEditorPart;
import org.eclipse.ui.part.MultiPageSelectionProvider;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;
import org.eclipse.ui.views.properties.IPropertySheetEntry;
import org.eclipse.ui.views.properties.IPropertySheetPage;
import org.eclipse.ui.views.properties.PropertySheetPage;
import org.eclipse.ui.views.properties.PropertySheetSorter;

public class SQLEditorFormEditor extends SQLExecuteFormEditor 
{
	/** Unique editor id. */
	public static final String EDITOR_ID = "com.sap.sdb.tools.ui.sqlstudio.editor.sqleditor.SQLEditorFormEditor";
	/** Delegate. */
	private SQLEditor m_sqlEditor;
	/** All possible schemas of a user. */
	private Vector<String> m_possibleSchemas = new Vector<String>();
	/** Current schema of a user. */
	private String m_currentSchema;
	/** Properties of a SQL Editor. */
	private SQLEditorProperties m_sqlProperties;
	// Caches the last executed SQL statements
	private SQLStatementHistory m_history = SQLStudioUIPlugin.getStatementHistory();
	
	/**
	 * Reports every pair of entries as equal, so this sorter imposes no ordering of its own on the
	 * properties page built in getAdapter.
	 */
	private class MyPropertySheetSorter extends PropertySheetSorter  {
		
		public int compare(IPropertySheetEntry entryA, IPropertySheetEntry entryB) {
			return 0;
		}
	}
	
	/**
	 * setSorter is protected in PropertySheetPage, so getAdapter cannot call it from the outer
	 * class; this subclass passes the call through mySetSorter.
	 */
	private class MyPropertySheetPage extends PropertySheetPage  {
		
		protected void mySetSorter(PropertySheetSorter sorter) {
			super.setSorter(sorter);
		}
	}
	
	/**
	 * Installed by init as the site's selection provider, so the workbench sees the editor's SQL
	 * properties object instead of a text selection. Listener registration and setSelection are
	 * ignored, so no selection events are fired from here.
	 */
	private class MySelectionProvider extends MultiPageSelectionProvider {

		public MySelectionProvider(MultiPageEditorPart multiPageEditor) {
			super(multiPageEditor);
		}
		
		public void addPostSelectionChangedListener(ISelectionChangedListener listener) {
		}
		
		public void removePostSelectionChangedListener(ISelectionChangedListener listener) {			
		}
		
		public void addSelectionChangedListener(ISelectionChangedListener listener) {
		}
		
		/**
		 * Null whenever no properties object exists, which is the case before a session is set and
		 * after dispose.
		 */
		public ISelection getSelection() {
			if (m_sqlProperties != null) {
				return new StructuredSelection(m_sqlProperties);
			}
			else {
				return null;
			}
		}
		
		public void removeSelectionChangedListener(ISelectionChangedListener listener) {			
		}
		
		public void setSelection(ISelection selection) {
		}
	}
	
	/**
	 * Run on the UI thread from done() with the SQL of the finished job, to reread schema state
	 * after statements that may have changed it.
	 */
	private class RefreshConnectionWidgetsRunnable implements Runnable 
	{
		String m_sql;
		
		public RefreshConnectionWidgetsRunnable(String sql) {
			m_sql = sql;
		}
		
		public void run() {
			// The match is case-insensitive, and indexOf above 2 needs the keyword to start at
			// index 3 or later. For "SET CURRENT_SCHEMA = S1" it starts at 4, so the current
			// schema is reread and the properties are rebuilt; text beginning with CURRENT_SCHEMA
			// at 0 does not match.
			if (m_sql.toUpperCase().indexOf("CURRENT_SCHEMA") > 2) {
				selectCurrentSchema();
				m_sqlProperties = new SQLEditorProperties(SQLEditorFormEditor.this);
				refreshPropertiesView();
			}
			// CREATE may be anywhere, but the first SCHEMA must start at index 6 or later. In
			// "CREATE SCHEMA S1" SCHEMA starts at 7, so the schema list is reloaded from the
			// session and the properties are rebuilt.
			if (m_sql.toUpperCase().indexOf("CREATE") > -1 && m_sql.toUpperCase().indexOf("SCHEMA") > 5) {
				SQLStudioUIPlugin.selectPossibleSchemas(m_session, m_possibleSchemas);
				m_sqlProperties = new SQLEditorProperties(SQLEditorFormEditor.this);
				refreshPropertiesView();
			}
		}
	}
	
	/**
	 * Default Constructor.
	 * 
	 * @param parent parent frame of this editor instance
	 */
	public SQLEditorFormEditor(SQLEditorFrame parent) {
		this(); 
		// The frame is used later for the toolkit, the header, the console and the
		// prepared-parameter panel.
		m_parent = parent;
	}

	/**
	 * Private constructor without parent for dynamically creating.
	 */
	private SQLEditorFormEditor() {
		super();	
	}

	/**
	 * @see org.eclipse.ui.IEditorPart#init(IEditorSite, IEditorInput)
	 */
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		super.init(site, input);
		// This runs after super.init, which installs a MultiPageSelectionProvider; setting it
		// afterwards replaces that provider with the properties-based one.
		site.setSelectionProvider(new MySelectionProvider(this));
	}

	/**
	 * @see org.eclipse.ui.IWorkbenchPart#dispose()
	 */
	public void dispose() {
		// The flag is set before super.dispose() runs and stays set. A job finishing from then on
		// leaves done() before touching the history or the UI.
		m_disposed = true;
		super.dispose();
		// With the properties cleared, the selection provider returns null, so the refreshed
		// properties view no longer shows this editor.
		m_sqlProperties = null;
		refreshPropertiesView();
	}

	/**
	 * Overrides the default behaviour to provide a SQL editor and a result table.
	 */
	protected void addPages() {
		try {
			// create page 1
			((CTabFolder)getContainer()).setTabPosition(SWT.TOP);
			m_parent.getToolkit().adapt(getContainer(), false, false);
			boolean readOnly = false;
			SQLExecuteEditorInput editorInput = (SQLExecuteEditorInput) getEditorInput();
			IResource resource = editorInput.getResource();
			IRepositoryFile repFile = ((SQLExecuteEditorInput) getEditorInput()).getRepositoryFile();
			IFile file = ((SQLExecuteEditorInput) getEditorInput()).getFile();
			// A locked repository file or a read-only workspace file opens read-only; without
			// either, only an SQLResource input is editable.
			if (repFile != null) {
				m_sqlEditor = new SQLEditor(this, repFile.isLocked());
			} else if (file != null) { 
				m_sqlEditor = new SQLEditor(this, file.isReadOnly());
			} else {
				readOnly = !(resource instanceof SQLResource);
				m_sqlEditor = new SQLEditor(this, readOnly);
			}
			addPage(m_sqlEditor, getEditorInput());
			// Content is loaded only for file-backed inputs; a plain resource input starts with
			// whatever the page gets from the editor input.
			if (repFile != null) {
				m_sqlEditor.load(repFile);
			} else if (file != null) {
				m_sqlEditor.load(file);
			}
			// Index 0 is the SQL page, the only page added here; done() switches back to it when a
			// statement fails.
			setPageImage(0, Resources.getImage("sqldialog"));
			setPageText(0, Resources.getString("SQLEditorFrame.Page_Name_SQL"));
			setHeaderInfo();
			setActivePage(0);
			setFocus();
		} catch (Exception ex) {
			logConsoleError(Resources.getString("ErrorText_Init_Editor"));
			SQLStudioLog.getLogger().error(Resources.getString("ErrorText_Init_Editor"), ex);
		}
	}

	/**
	 * @see org.eclipse.ui.ISaveablePart#doSave(IProgressMonitor)
	 */
	public void doSave(IProgressMonitor monitor) {
		m_sqlEditor.doSave(monitor);
	}

	/**
	 * @see org.eclipse.ui.ISaveablePart#doSaveAs()
	 */
	public void doSaveAs() {
		// Save As writes to the same target as doSave, with a monitor that reports nowhere.
		m_sqlEditor.doSave(new NullProgressMonitor());
	}

	/**
	 * @see org.eclipse.ui.ISaveablePart#isDirty()
	 */
	public boolean isDirty() {
		return m_sqlEditor.isDirty();
	}

	/**
	 * @see org.eclipse.ui.ISaveablePart#isSaveOnCloseNeeded()
	 */
	public boolean isSaveOnCloseNeeded() {
		// Decided by the confirm-saving preference rather than by the dirty state.
		return SQLStudioUIPlugin.getPreferences().getConfirmSaving();
	}

	/**
	 * @see org.eclipse.ui.ISaveablePart#isSaveAsAllowed()
	 */
	public boolean isSaveAsAllowed() {
		return m_sqlEditor.isSaveAsAllowed();
	}

	/**
	 * @see com.sap.sdb.tools.ui.sqlstudio.editor.SQLExecuteFormEditor#setSQLSession(UM_SessionSQL)
	 */
	public void setSQLSession(UM_SessionSQL session) 
	{
		/*
		 * Only SQL resources take a session.
		 */
		SQLExecuteEditorInput editorInput = (SQLExecuteEditorInput) getEditorInput();
		IResource resource = editorInput.getResource();
		// Inputs that are not SQL resources never hold a session, so m_session stays unchanged for
		// them.
		if (!(resource instanceof SQLResource)) {
			return;
		}
		if (m_session!= null) {
			// return the old connection to the pool before the new is taken
			m_session.putConnection();
		}
		// From here on the order matters: schemas and current schema are read from the new session
		// before the action bars, header and properties object are refreshed.
		m_session= session;
		editorInput.setSQLSession(m_session);
		// sets it up to display current schema in toolbar
		SQLStudioUIPlugin.selectPossibleSchemas(m_session, m_possibleSchemas);
		selectCurrentSchema();
		updateActionBars();
		setHeaderInfo();		
		// results of non-MaxDB connections are read-only
		if (!m_resultReadOnly) {
			// The flag only moves from false to true here, so once set it is not cleared by a
			// later session.
			m_resultReadOnly = !SQLStudioUIPlugin.isMaxDBConnection(m_session);
		}	
		
		// Rebuilt from this editor after the schema fields are filled, and handed to the resource
		// as well as the properties view.
		m_sqlProperties = new SQLEditorProperties(this);
		((SQLResource)resource).setSQLProperties(m_sqlProperties);
		refreshPropertiesView();
	}
	
	private void setHeaderInfo() {
		// The header may be absent, and addPages calls this before any session is set, so the
		// session passed on may be null.
		EditorHeader header = (EditorHeader)m_parent.getHeader();
		if (header!=null) {
			header.setTextFromSession(m_session);
		}
	}
	
	/**
	 * @see org.eclipse.core.runtime.jobs.IJobChangeListener#aboutToRun(org.eclipse.core.runtime.jobs.IJobChangeEvent)
	 */
	public void aboutToRun(IJobChangeEvent event) {
	}

	/**
	 * @see org.eclipse.core.runtime.jobs.IJobChangeListener#awake(org.eclipse.core.runtime.jobs.IJobChangeEvent)
	 */
	public void awake(IJobChangeEvent event) {
	}

	/**
	 * @see org.eclipse.core.runtime.jobs.IJobChangeListener#done(org.eclipse.core.runtime.jobs.IJobChangeEvent)
	 */
	public void done(IJobChangeEvent event) 
	{
		// Other job types are ignored, and so are execute jobs whose identifier is another editor,
		// since one listener can see jobs of several editors.
		if (event.getJob() instanceof SQLExecuteJob) 
		{		
			SQLExecuteJob job = (SQLExecuteJob) event.getJob();
			if (job.getIdentifier() != this) { 
				return;
			}
			// Cleared before the next job is created so isExecuting-style checks no longer see the
			// finished job.
			m_executeJob = null;
			
			// remove the listener from the event manager
			CorePlugin.getDefault().getCoreEventManager().removeListener(((SQLStudioJob) event.getJob()));			
						
			// The listener is removed first, so even a job finishing after dispose leaves no
			// registration behind.
			if (m_disposed) { 
				return;
			}
			try 
			{
				// Every finished statement enters the history, whether it failed or not.
				m_history.addEntry(job.getSQL());
				if (job.getResult().getException() != null) 
				{
					m_hasSQLError = true;
					logErrorText(job.getSQL(), job.getResult().getException());
					// done() is called from the job machinery, so the page switch goes through
					// syncExec to run on the UI thread.
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							SQLEditorFormEditor.this.setActivePage(0);

						}
					});
				} else {
					logConsole(job.getResult().getMessage());
					displayResult(job.getJDBCResult(), job.getDBProcStatement(), job.getSQL());
				}
				// updated from the UI thread
				Display.getDefault().syncExec(new RefreshConnectionWidgetsRunnable(job.getSQL()));
				// The loop continues only in text mode, when not canceled and when stop-on-error
				// is off or no error occurred. m_hasSQLError stays set until the next executeSQL,
				// so with stop-on-error on, a failure in the second of five statements takes the
				// else branch and ends the loop.
				if (!hasPreparedStmt() && !job.getCanceled() && (!SQLStudioUIPlugin.getPreferences().getStopOnError() || !m_hasSQLError)) {
					nextExecuteJob();
				}
				else if (job.getCanceled() || (m_hasSQLError && SQLStudioUIPlugin.getPreferences().getStopOnError())) {
					m_sqlEditor.finishStatementLoop();
				}
			} 
			catch (Exception ex) {
				logConsoleError(Resources.getString("ErrorText_Job_Execute"));
				SQLStudioLog.getLogger().error(Resources.getString("ErrorText_Job_Execute"), ex);
			}
		}
	}

	/**
	 * @see org.eclipse.core.runtime.jobs.IJobChangeListener#running(org.eclipse.core.runtime.jobs.IJobChangeEvent)
	 */
	public void running(IJobChangeEvent event) {
	}

	/**
	 * @see org.eclipse.core.runtime.jobs.IJobChangeListener#scheduled(org.eclipse.core.runtime.jobs.IJobChangeEvent)
	 */
	public void scheduled(IJobChangeEvent event) {
	}

	/**
	 * @see org.eclipse.core.runtime.jobs.IJobChangeListener#sleeping(org.eclipse.core.runtime.jobs.IJobChangeEvent)
	 */
	public void sleeping(IJobChangeEvent event) {
	}

	/**
	 * Creates a Job for SQL execution.
	 */
	public synchronized void executeSQL() 
	{
		// nothing to execute from the ResultEditor
		if (getActiveEditor() instanceof ResultEditor) {
			// With the result page active there is no text to run.
			return;
		}
		m_stmtCounter = 0;
		IResource resource = ((SQLExecuteEditorInput) getEditorInput()).getResource();
		if (!(resource instanceof SQLResource)) {
			return;
		}
		// A run already in progress is reported, with the job name when it is known, and this call
		// does nothing more.
		if (isExecuting()) 
		{
			if (m_executeJob != null) {
				logConsoleError(m_executeJob.getName() + Resources.getString("Is_Running"));
			}
			else {
				logConsoleError(Resources.getString("SQLEditorFrame.Job_Warning_4"));
			}
			return;
		}
		if (!isConnected()) {
			// The user gets one chance to pick a connection; if still unconnected, execution is
			// abandoned.
			chooseConnection();
			if (!isConnected()) {
				return;
			}
		}
		try {
			// A cleanup failure is only logged; execution still goes ahead.
			cleanUp();
		} catch (SQLException ex) {
			logConsoleError(Resources.getString("ErrorText_Build_Job_Execute"));
			SQLStudioLog.getLogger().error(Resources.getString("ErrorText_Build_Job_Execute"), ex);
		}
		// Reset per run so done() judges stop-on-error only by statements of this run.
		m_hasSQLError = false;		
		if (!hasPreparedStmt()) 
		{
			TextSelection selection = (TextSelection) m_sqlEditor.getSelectionProvider().getSelection();				
			// An empty selection runs every statement of the text; otherwise only the statements
			// within offset and length are queued.
			if(selection.getLength() == 0) {
				m_sqlEditor.initValidStatements();
			}
			else {
				m_sqlEditor.initValidStatements(selection.getOffset(), selection.getLength());
			}
		}
		else {
			// A prepared run queues nothing from the text; only the old error markers are removed.
			m_sqlEditor.clearErrorAnnotations();
		}
		if (SQLStudioUIPlugin.getPreferences().getClearLog()) {
			((SQLEditorFrame)m_parent).clearConsole();
		}
		// Only the first job starts here; each further one is started from done() when its
		// predecessor finishes.
		nextExecuteJob();
	}
	
	private void nextExecuteJob() 
	{
		// Starts empty so the error log has a value even when the failure comes before a statement
		// is fetched.
		String tmp = "";
		
		try {
			if (!hasPreparedStmt()) {					
				if (m_sqlEditor.hasNextValidStatement()) {
					tmp = m_sqlEditor.nextValidStatement();
					// A null or empty statement creates no job, and with no job finishing, done()
					// does not call back into this loop.
					if (tmp != null && tmp.length() > 0) {
						createExecuteJob(tmp);
					}
				}
			} 
			else {
				createExecuteJob(((SQLEditorFrame) m_parent).getPreparedSQL());
			}	
		} 
		catch (SQLException exsql) {
			// A statement that fails while its job is built is logged against its text and
			// skipped; m_hasSQLError is not set, so stop-on-error does not apply. Each consecutive
			// failure adds one level of recursion.
			m_executeJob = null;
			logErrorText(tmp, exsql);
			if (!hasPreparedStmt()) {
				nextExecuteJob();
			}
		} 
		catch (Exception ex) {
			m_executeJob = null;
			try {
				logConsoleError(Resources.getString("ErrorText_Build_Job_Execute"));
				SQLStudioLog.getLogger().error(Resources.getString("ErrorText_Build_Job_Execute"), ex);
				// Any other failure rolls back the session's connection before moving on to the
				// next statement.
				m_session.getConnection().rollback();
			} catch (SQLException ex2) {
				logConsoleError(Resources.getString("ErrorText_Rollback"));
				SQLStudioLog.getLogger().error(Resources.getString("ErrorText_Rollback"), ex2);
			}
			if (!hasPreparedStmt()) {
				nextExecuteJob();
			}
		}
	}
	
	public void logErrorText(String sql, Throwable ex) 
	{
		// The error position is only known if the exception provides getErrorPos()
		Integer errorPos = null;
		try {
			// Found only when the exception's class declares a public getErrorPos; if it is
			// absent, throws or returns something other than Integer, errorPos stays null and the
			// annotation carries no position.
			Method method = ex.getClass().getMethod("getErrorPos", (Class[]) null);
			errorPos = (Integer) method.invoke(ex);
		} catch (Exception e) { /*ignore*/ }
		m_sqlEditor.addErrorAnnotation(ex.getMessage(), errorPos);
		// The SQL is cut to SQL_SHORT_LENGTH for the console line.
		logConsoleError(Resources.getString("Error_Executing") + 
				" '" + ParserUtil.shortenText(sql, SQLStudioUIPlugin.SQL_SHORT_LENGTH) + "' " + ex.getMessage());
	}
	
	String[] getPossibleSchemas() {
		// Copies into a new array, so callers cannot change the stored list; an empty list gives
		// an empty array.
		int elementCount = m_possibleSchemas.size();
		String[] result = new String[elementCount];
		System.arraycopy(m_possibleSchemas.toArray(), 0, result, 0, elementCount);
		return result;
	}

	/**
	 * Get current schema.
	 * 
	 * @return current schema name
	 */
	public String getCurrentSchema() {
		return m_currentSchema;
	}

	/**
	 * Sets the current schema.
	 */
	private void selectCurrentSchema() {
		/*
		 * If session is not set jump out of here
		 */
		if (m_session== null) {
			// Without a session the previous schema value is kept.
			return;
		}
		
		PreparedStatement stmt = null;
		String sql;
		ResultSet result = null;
		try {
			// Sessions with schema support ask the database; others use the connection's user name
			// with quotes removed.
			if (JdbcExtended.hasSchema(m_session)) {
				sql = "SELECT current_schema FROM dual";
				stmt= m_session.getConnection().prepareStatement(sql);
				result = stmt.executeQuery();
				// With no row returned, m_currentSchema keeps its old value, as it does when the
				// query fails.
				if (result.next()) {
					m_currentSchema = result.getString(1);
				}
			} else {
				m_currentSchema= JdbcExtended.removeQuotes(m_session.getConnectionKey().getUserName());
			}
		}
		catch (Exception ex) {
			logConsoleError(Resources.getString("ErrorText_SQL_Operation"));
			SQLStudioLog.getLogger().error(Resources.getString("ErrorText_SQL_Operation"), ex);
		}	
		finally {
			// The result set is closed before the statement, and a close failure is logged without
			// skipping the statement close.
			if (result!= null) {
				try {
					result.close();
				} catch (SQLException e) {
					logConsoleError(Resources.getString("ErrorText_Close_Result"));
					SQLStudioLog.getLogger().error(Resources.getString("ErrorText_Close_Result"), e);
				}
			}
			closeStatement(stmt);
		}
	}
	
	/**
	 * @see org.eclipse.ui.part.MultiPageEditorPart#getAdapter(Class)
	 */
	public Object getAdapter(Class required) {
		// the Content Outline View should use the adapter implementation
		// of our delegate
		if (IContentOutlinePage.class.equals(required)) {
			// The outline view gets the delegate's outline page, not one of its own.
			return m_sqlEditor.getOutlinePage();
		}
		else if (IPropertySheetPage.class.equals(required)) {
			// A new page is created on each request, with the sorter that imposes no ordering.
			MyPropertySheetPage myPropertySheetPage = new MyPropertySheetPage();
			myPropertySheetPage.mySetSorter(new MyPropertySheetSorter());
			return myPropertySheetPage;
		}
		return super.getAdapter(required);
	}

	/**
	 * Null is accepted and close failures are only logged, so callers can use this in finally
	 * blocks.
	 */
	private void closeStatement(PreparedStatement stmt) {
		if (stmt != null) {
			try {
				stmt.close();
			} catch (SQLException e) {
				logConsoleError(Resources.getString("ErrorText_SQL_Operation"));
				SQLStudioLog.getLogger().error(Resources.getString("ErrorText_SQL_Operation"), e);
			}
		}
	}

	/**
	 * Sets current schema.
	 * @param currentSchema current schema
	 */
	void setCurrentSchema(String currentSchema) {
		if (m_session== null) {
			return;
		}
		// double embedded quotes so the name stays one quoted identifier
		String sql = "set current_schema =\"" + String.valueOf(currentSchema).replace("\"", "\"\"") + "\"";
		PreparedStatement stmt = null;
		try {
			stmt= m_session.getConnection().prepareStatement(sql);
			stmt.execute();
			// The field changes only after the statement succeeds; on failure the old schema
			// remains.
			m_currentSchema = currentSchema;
		}
		catch (SQLException ex) {
			logConsoleError(Resources.getString("ErrorText_SQL_Operation"));
			SQLStudioLog.getLogger().error(Resources.getString("ErrorText_SQL_Operation"), ex);
		}
		finally {
			closeStatement(stmt);
		}
	}

	/**
	 * Returns the delegate.
	 * 
	 * @return the delegate
	 */
	public SQLEditor getSQLEditor() {
		return m_sqlEditor;
	}

	/**
	 * @see org.eclipse.ui.texteditor.ITextEditor#getDocumentProvider()
	 */
	public IDocumentProvider getDocumentProvider() {
		// This and the editor methods below forward to the delegate created in addPages, so they
		// need addPages to have run.
		return m_sqlEditor.getDocumentProvider();
	}

	/**
	 * @see org.eclipse.ui.texteditor.ITextEditor#isEditable()
	 */
	public boolean isEditable() {
		return m_sqlEditor.isEditable();
	}

	/**
	 * @see org.eclipse.ui.texteditor.ITextEditor#doRevertToSaved()
	 */
	public void doRevertToSaved() {
		m_sqlEditor.doRevertToSaved();
	}
	
	/**
	 * @see org.eclipse.ui.texteditor.ITextEditor#setAction(String, IAction)
	 */
	public void setAction(String actionID, IAction action) {
		m_sqlEditor.setAction(actionID, action);
	}
	
	/**
	 * @see org.eclipse.ui.texteditor.ITextEditor#getAction(String)
	 */
	public IAction getAction(String actionId) {
		 return m_sqlEditor.getAction(actionId);
	}
	
	/**
	 * @see org.eclipse.ui.texteditor.ITextEditor#setActionActivationCode(String, char, int, int)
	 */
	public void setActionActivationCode(
			String actionId, 
			char activationCharacter, 
			int activationKeyCode, 
			int activationStateMask) {
		m_sqlEditor.setActionActivationCode(actionId, activationCharacter, activationKeyCode, activationStateMask);
	}
	
	/**
	 * @see org.eclipse.ui.texteditor.ITextEditor#removeActionActivationCode(String)
	 */
	public void removeActionActivationCode(String actionId) {
		m_sqlEditor.removeActionActivationCode(actionId);
	}
	
	/**
	 * @see org.eclipse.ui.texteditor.ITextEditorExtension#showsHighlightRangeOnly()
	 */
	public boolean showsHighlightRangeOnly() {
		return m_sqlEditor.showsHighlightRangeOnly();
	}

	/**
	 * @see org.eclipse.ui.texteditor.ITextEditorExtension#showHighlightRangeOnly(boolean)
	 */	
	public void showHighlightRangeOnly(boolean showHighlightRangeOnly) {
		m_sqlEditor.showHighlightRangeOnly(showHighlightRangeOnly);
	}
	
	/**
	 * @see org.eclipse.ui.texteditor.ITextEditorExtension#setHighlightRange(int, int, boolean)
	 */	
	public void setHighlightRange(int offset, int length, boolean moveCursor) {
		m_sqlEditor.setHighlightRange(offset, length, moveCursor);
	}
	
	/**
	 * @see org.eclipse.ui.texteditor.ITextEditorExtension#getHighlightRange()
	 */	
	public IRegion getHighlightRange() {
		return m_sqlEditor.getHighlightRange();
	}
	
	/**
	 * @see org.eclipse.ui.texteditor.ITextEditorExtension#resetHighlightRange()
	 */	
	public void resetHighlightRange() {
		m_sqlEditor.resetHighlightRange();
	}
	
	/**
	 * @see org.eclipse.ui.texteditor.ITextEditor#getSelectionProvider()
	 */	
	public ISelectionProvider getSelectionProvider() {
		return m_sqlEditor.getSelectionProvider();
	}
	
	/**
	 * @see org.eclipse.ui.texteditor.ITextEditor#selectAndReveal(int, int)
	 */
	public void selectAndReveal(int offset, int length) {
		m_sqlEditor.selectAndReveal(offset, length);
	}	
	
	/**
	 * @see com.sap.sdb.tools.ui.sqlstudio.editor.SQLExecuteFormEditor#setMyPartName(String)
	 */
	protected void setMyPartName(String name) {
		// The part name is shown by the parent frame, not by this part.
		m_parent.setMyPartName(name);
	}
	
	/**
	 * @see com.sap.sdb.tools.ui.sqlstudio.editor.SQLExecuteFormEditor#getTextLogWindow()
	 */
	public StyledText getTextLogWindow() {
		return ((SQLEditorFrame) m_parent).getTextLogWindow();
	}

	/**
	 * Updates the {@link org.eclipse.ui.IActionBars}
	 * See {@link org.eclipse.ui.part.EditorPart#updateActionBars()}.
	 */
	protected void updateActionBars() {
		// There is no site before init, so the action bars are left alone then.
		if (getEditorSite() == null) {
			return;
		}
		IEditorActionBarContributor actionBarContributor =
				getEditorSite().getActionBarContributor();
		// Both checks are independent, so a contributor of both types is updated twice.
		if (actionBarContributor instanceof CatalogEditorActionBarContributor) {
			((CatalogEditorActionBarContributor)actionBarContributor).
					setActiveEditor(getParent());
		}
		if (actionBarContributor instanceof VisualActionBarContributor) {
			((VisualActionBarContributor)actionBarContributor).
					setActiveEditor(getParent());
		}
	}

	/**
	 * @see com.sap.sdb.tools.ui.sqlstudio.editor.SQLExecuteFormEditor#prepare(String, boolean)
	 */
	public void prepare(final String sql, boolean isCallStmt) {

		// kill active loop execution
		m_sqlEditor.finishStatementLoop();
		
		if (!isConnected()) {
			chooseConnection();
			if (!isConnected()) {
				return;
			}
		}
		try {
			// Any earlier prepared statement is closed before m_preparedStmt is replaced.
			closePreparedStatement();
			// Read-only results always get CONCUR_READ_ONLY. Otherwise results are updatable,
			// except for call statements, which fall back to read-only with a warning.
			int resultSetConcurrency = ResultSet.CONCUR_READ_ONLY;
			if(!m_resultReadOnly) {
				resultSetConcurrency = ResultSet.CONCUR_UPDATABLE;
				if (isCallStmt) {
					resultSetConcurrency = ResultSet.CONCUR_READ_ONLY;
					logConsoleError(Resources.getString("Warning_Updateable_ResultSet_DbProc"));
				}
			}
			if (isCallStmt) {
				m_preparedStmt = m_session.getConnection().
					prepareCall(sql, ResultSet.TYPE_SCROLL_SENSITIVE, resultSetConcurrency);
			}
			else {
				m_preparedStmt = prepareStatement(sql, resultSetConcurrency);
			}
			// The parameters are read from the new statement and drawn in the frame through
			// syncExec, so the panel is drawn before the console message below.
			final PreparedParameter[] params = getPreparedParameters(m_preparedStmt, isCallStmt);
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					((SQLEditorFrame) m_parent).drawPreparedParams(sql, params);
				}
			});
			if (m_preparedStmt != null) {
				logConsole(Resources.getString("Statement_Prepared") +": " + ParserUtil.shortenText(sql, SQLStudioUIPlugin.SQL_SHORT_LENGTH) + ".");
			}
		}
		catch (SQLException ex) {
			logErrorText(sql, ex);
		}
		catch (Exception ex) {
			logConsoleError(Resources.getString("ErrorText_Build_Job_Execute"));
			SQLStudioLog.getLogger().error(Resources.getString("ErrorText_Build_Job_Execute"), ex);
		}	
	}
	
	protected PreparedParameter[] getPreparedParamValues() {
		// The values come from the frame's parameter panel that prepare filled.
		return ((SQLEditorFrame)m_parent).getPreparedParamValues();	
	}

	/**
	 * @see com.sap.sdb.tools.ui.sqlstudio.editor.SQLExecuteFormEditor#updateActions()
	 */
	public void updateActions() {
	}
}
