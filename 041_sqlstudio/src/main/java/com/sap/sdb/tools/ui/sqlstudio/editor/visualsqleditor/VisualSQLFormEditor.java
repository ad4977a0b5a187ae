/*
 * Hosts a visual SQL designer as the only page of a tab-folder form editor, ties it to a database
 * session and runs the SQL commands it generates one job at a time. addPages builds the page,
 * fills it from a table or an XML buffer in the input, then loads any repository or workspace file
 * and the schemas. executeSQL takes the command list from the designer and starts a job for its
 * first entry. done() drops each finished command, starts the next and commits after the last; on
 * failure it rolls back and clears the list. For join views, error code -6000 leads to
 * checkForDuplicateTable, which may queue a drop in front and rerun.
 */
package com.sap.sdb.tools.ui.sqlstudio.editor.visualsqleditor;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.catalog.ITableMaxDB;
import com.sap.sdb.tools.resources.catalog.ITableSDB;
import com.sap.sdb.tools.resources.repository.IRepositoryFile;
import com.sap.sdb.tools.ui.sqlstudio.Resources;
import com.sap.sdb.tools.ui.sqlstudio.SQLStudioJob;
import com.sap.sdb.tools.ui.sqlstudio.SQLStudioLog;
import com.sap.sdb.tools.ui.sqlstudio.SQLStudioUIPlugin;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.JdbcExtended;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.PreparedParameter;
import com.sap.sdb.tools.ui.sqlstudio.editor.EditorHeader;
import com.sap.sdb.tools.ui.sqlstudio.editor.SQLExecuteFormEditor;
import com.sap.sdb.tools.ui.sqlstudio.editor.SQLExecuteJob;
import com.sap.sdb.tools.ui.sqlstudio.editor.SQLExecuteResource;
import com.sap.sdb.tools.ui.sqlstudio.editor.resulteditor.ResultEditor;
import com.sap.sdb.tools.usermanagement.UM_SessionSQL;

import java.io.ByteArrayInputStream;
import java.sql.SQLException;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.editparts.ZoomManager;
import org.eclipse.gef.ui.actions.ActionRegistry;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;

public class VisualSQLFormEditor extends SQLExecuteFormEditor
{
	public static String EDITOR_ID = "com.sap.sdb.tools.ui.sqlstudio.editor.visualsqleditor.VisualSQLFormEditor";

	// references
	private VisualSQLEditor m_visqlEditor = null;

	// attributes
	private Vector<String> m_sqlCmds;

	public VisualSQLFormEditor(VisualSQLEditorFrame parent)
	{
		// The inherited m_parent supplies the header in updateVISQLEditor and receives the part
		// name in setMyPartName.
		m_parent = parent;
	}

	@Override
	protected void addPages()
	{

		try
		{
			// The container is cast to CTabFolder just below, so this editor expects a tab folder
			// as its container.
			getContainer().setLayoutData(new GridData(GridData.FILL_BOTH));
			getToolkit().adapt(getContainer(), false, false);
			((CTabFolder) getContainer()).setTabPosition(SWT.TOP);

			m_visqlEditor = new VisualSQLEditor(this);
			// The designer is page index 0, which is why later code selects page 0 again after an
			// error.
			addPage(m_visqlEditor, getEditorInput());
			setPageImage(0, Resources.getImage("visqldialog"));
			setActivePage(0);

			// Does nothing yet unless a session already exists on the input.
			updateVISQLEditor();

			// Table or XML content is added first; the repository file and workspace file are
			// loaded onto the page afterwards, in that order.
			addContent();

			IRepositoryFile repFile = ((VisualSQLEditorInput) getEditorInput()).getRepositoryFile();
			if (repFile != null)
				m_visqlEditor.load(repFile);

			IFile file = ((VisualSQLEditorInput) getEditorInput()).getFile();
			if (file != null)
				m_visqlEditor.load(file);

			((VisualSQLEditorFrame) getParent()).loadSchemas(isConnected(), getSQLSession());
		}
		catch (PartInitException e)
		{
			// A page that cannot be added skips the content, loading and schema steps; the error
			// is logged, not rethrown.
			logConsoleError(Resources.getString("ErrorText_Init_Editor"));
			SQLStudioLog.getLogger().error(Resources.getString("ErrorText_Init_Editor"), e);
		}
	}

	public void doSave(IProgressMonitor monitor)
	{
		m_visqlEditor.doSave(monitor);
	}

	public void doSaveAs()
	{
		// Uses the same save path as doSave, only without progress reporting; no new location is
		// asked for here.
		m_visqlEditor.doSave(new NullProgressMonitor());
	}

	public boolean isSaveAsAllowed()
	{
		return true;
	}

	public void init(IEditorSite site, IEditorInput input) throws PartInitException
	{
		super.init(site, input);
		// Set after super.init has run, so results of this editor are shown read-only.
		m_resultReadOnly = true;
	}

	public void setSQLSession(UM_SessionSQL session)
	{
		if (m_session != null)
		{
			// The previous session is released through putConnection before the reference is
			// replaced, so switching sessions does not keep two alive.
			m_session.putConnection();
		}
		m_session = session;
		((VisualSQLEditorInput) getEditorInput()).setSQLSession(m_session);
		// Refreshes actions, header and metadata for the new session before the frame reloads its
		// schemas.
		updateVISQLEditor();

		((VisualSQLEditorFrame) getParent()).loadSchemas(isConnected(), session);
	}

	private void updateVISQLEditor()
	{
		// Both the page and a session must exist; addPages and setSQLSession both call this,
		// whichever comes second does the work.
		if (m_visqlEditor != null && m_session != null)
		{
			m_visqlEditor.updateActions();

			EditorHeader header = (EditorHeader) m_parent.getHeader();
			if (header != null)
			{
				header.setTextFromSession(m_session);
			}

			try
			{
				m_visqlEditor.setDataBaseMetaData(m_session.getConnection().getMetaData());
			}
			catch (SQLException ex)
			{
				// A metadata failure is logged and the page keeps whatever metadata it had.
				logConsoleError(Resources.getString("ErrorText_DatabaseMetaData"));
				SQLStudioLog.getLogger().error(Resources.getString("ErrorText_DatabaseMetaData"), ex);
			}
		}
	}

	private void addContent()
	{
		VisualSQLEditorInput editorInput = (VisualSQLEditorInput) getEditorInput();
		ITableMaxDB table = editorInput.getTable();
		if (table != null)
		{
			// A table from the input is placed at the origin; the flag is true only for the
			// VisualRefAction editor type. The XML buffer is used only when no table is given.
			m_visqlEditor.addTable(table, new Point(0, 0),
					((VisualSQLEditorInput) getEditorInput()).getEditorType() == VisualSQLEditorInput.VisualRefAction);
		}
		else
		{
			String xmlBuffer = editorInput.getBuffer();
			if (xmlBuffer != null && xmlBuffer.length() > 0)
			{
				try
				{
					// getBytes uses the platform default charset, so the buffer is read back in
					// that encoding.
					m_visqlEditor.fromXML(new ByteArrayInputStream(xmlBuffer.getBytes()));
				}
				catch (Exception ex)
				{
					logConsoleError(Resources.getString("ErrorText_Load_XML_CatalogObject"));
					SQLStudioLog.getLogger().error(Resources.getString("ErrorText_Load_XML_CatalogObject"), ex);
				}
			}
		}
	}

	@Override
	public Object getAdapter(Class type)
	{
		// Action registry, outline page and zoom manager come from the designer page; every other
		// type goes to the superclass.
		if (type == ActionRegistry.class)
			return m_visqlEditor.getAdapter(type);
		if (type == IContentOutlinePage.class)
			return m_visqlEditor.getAdapter(type);
		if (type == ZoomManager.class)
			return m_visqlEditor.getAdapter(type);
		return super.getAdapter(type);
	}

	@Override
	public boolean isSaveOnCloseNeeded()
	{
		// Prompts on close only when the confirm-saving preference is on and the page has unsaved
		// changes.
		return SQLStudioUIPlugin.getPreferences().getConfirmSaving() && m_visqlEditor.isDirty();
	}

	public void aboutToRun(IJobChangeEvent event)
	{
	}

	public void awake(IJobChangeEvent event)
	{
	}

	public void done(IJobChangeEvent event)
	{
		// Jobs of other types, and jobs whose identifier is another editor, are ignored.
		if (event.getJob() instanceof SQLExecuteJob)
		{
			final SQLExecuteJob job = (SQLExecuteJob) event.getJob();
			if (job.getIdentifier() != this)
				return;

			// The running job is cleared and its listener removed even when the editor is
			// disposed, so nothing stays registered.
			m_executeJob = null;
			CorePlugin.getDefault().getCoreEventManager().removeListener((SQLStudioJob) event.getJob());

			if (m_disposed)
				return;

			try
			{
				// error handling
				Throwable ex = job.getResult().getException();
				if (ex != null)
				{
					// Commit happens only after the last command, so a failure rolls back every
					// command of the batch run since then.
					getSQLSession().getConnection().rollback();

					if (((VisualSQLEditorInput) getEditorInput()).getEditorType() == VisualSQLEditorInput.VisualJoinViewAction)
					{
						// For a join view, error code -6000 triggers a duplicate check on the UI
						// thread, synchronously because it may open a dialog. Example: queue
						// [CREATE VIEW] becomes [drop view "S"."V", CREATE VIEW] and
						// executeSQL(false) runs it without re-reading the designer.
						if (ex instanceof SQLException && ((SQLException) ex).getErrorCode() == -6000)
						{
							Display.getDefault().syncExec(new Runnable()
							{
								public void run()
								{
									if (!checkForDuplicateTable(((VisualSQLEditorFrame) getParent()).getSchemaName(),
											((VisualSQLEditorFrame) getParent()).getTableName()))
									{
										m_sqlCmds.clear();
										m_hasSQLError = true;
									}
									else
										executeSQL(false); // rerun with the queued drop command
								}
							});
						}
						else
						{
							m_sqlCmds.clear();
							m_hasSQLError = true;
							logConsoleError(job.getResult().getMessage());
						}
					}
					else
					{
						m_sqlCmds.clear();
						m_hasSQLError = true;
						logConsoleError(job.getResult().getMessage());
					}

					// Page 0 is reselected after every failure, including the case that reruns
					// with a drop.
					Display.getDefault().syncExec(new Runnable()
					{
						public void run()
						{
							setActivePage(0);
						}
					});
				}
				else
				{
					Display.getDefault().asyncExec(new Runnable()
					{
						@SuppressWarnings("deprecation")
						public void run()
						{
							// update schema
							if (job.getSQL().toUpperCase().startsWith("DROP"))
							{
								IResource res = ((VisualSQLEditorInput) getEditorInput()).getResource();
								if (res instanceof SQLExecuteResource)
								{

									ITableSDB table = SQLStudioUIPlugin.findResourceTable(((SQLExecuteResource) res).getConnectionKey(),
											((VisualSQLEditorFrame) getParent()).getSchemaName(), ((VisualSQLEditorFrame) getParent()).getTableName());
									if (table != null)
									{
										table.delete();
									}
								}
							}
						}
					});

					// The finished command is removed. Example: [drop, create] leaves [create],
					// which starts a new job; after it, the empty queue leads to commit. A null or
					// empty next entry stops the chain with no commit.
					m_sqlCmds.remove(0);
					logConsole(job.getResult().getMessage());

					if (m_sqlCmds.size() > 0)
					{
						if (m_sqlCmds.get(0) != null && m_sqlCmds.get(0).length() > 0)
							createExecuteJob(m_sqlCmds.get(0));
					}
					else
					{
						getSQLSession().getConnection().commit();

						// A join view is added to the catalog tree as a VIEW; other editor types
						// display the last job's result.
						if (((VisualSQLEditorInput) getEditorInput()).getEditorType() == VisualSQLEditorInput.VisualJoinViewAction)
						{
							Display.getDefault().asyncExec(new Runnable()
							{
								public void run()
								{
									IResource res = ((VisualSQLEditorInput) getEditorInput()).getResource();
									if (res instanceof SQLExecuteResource)
									{

										SQLStudioUIPlugin.addNewTableToCatalogTree(((SQLExecuteResource) res).getConnectionKey(),
												((VisualSQLEditorFrame) getParent()).getSchemaName(),
												((VisualSQLEditorFrame) getParent()).getTableName(), "VIEW", true);
									}
								}
							});
						}
						else
						{
							displayResult(job.getJDBCResult(), null, job.getSQL());
						}
					}
				}
			}
			catch (Exception e1)
			{
				// Any exception here, including a failed rollback or commit, is only logged.
				logConsoleError(Resources.getString("ErrorText_Job_Execute"));
				SQLStudioLog.getLogger().error(Resources.getString("ErrorText_Job_Execute"), e1);
			}
		}
	}

	/**
	 * Returns true only when the name belongs to an existing view and the user confirms dropping
	 * it; only then is a drop queued in front. No object, a table, system table, synonym or any
	 * other type all return false, with messages for the table and synonym cases.
	 */
	protected boolean checkForDuplicateTable(String schemaName, String tableName)
	{
		String tableType = null;
		try
		{
			tableType = JdbcExtended.getTableType(getSQLSession(), schemaName, tableName);
			if (tableType == null || tableType.length() < 1)
				// object does not exist
				return false;

			if (tableType.equals("TABLE") || tableType.equals("SYSTEM"))
			{
				logConsoleError("A table with the name " + schemaName + "." + tableName + " already exits.");
				return false;
			}

			if (tableType.equals("SYNONYM"))
			{
				logConsoleError("A synonym with the name " + schemaName + "." + tableName + " already exits.");
				return false;
			}

			if (!tableType.equals("VIEW"))
				return false;

			// view already exits. Drop it ?
			if (!MessageDialog.openConfirm(getEditorSite().getShell(), Resources.getString("DropAction.DropObject"), "A view with the name "
					+ schemaName + "." + tableName + " already exists." + SQLStudioUIPlugin.LINE_SEP + "Drop and create view ?"))
				return false;

			// Schema and table are escaped and double-quoted; the type is lowercased, giving for
			// example drop view "S"."V".
			String sql = "drop " + tableType.toLowerCase() + " \"" + CorePlugin.escapeIdentifier(schemaName) + "\".\""
					+ CorePlugin.escapeIdentifier(tableName) + "\"";
			m_sqlCmds.insertElementAt(sql, 0);
			return true;
		}
		catch (SQLException ex)
		{
			logConsoleError(Resources.getString("ErrorText_Job_Execute"));
			SQLStudioLog.getLogger().error(Resources.getString("ErrorText_Job_Execute"), ex);
		}

		return false;
	}

	@Override
	public void dispose()
	{
		// The flag is set before the superclass disposes and stays set, so done() callbacks arriving
		// from then on skip all UI work.
		m_disposed = true;
		super.dispose();
	}

	public void running(IJobChangeEvent event)
	{
	}

	public void scheduled(IJobChangeEvent event)
	{
	}

	public void sleeping(IJobChangeEvent event)
	{
	}

	@Override
	public void executeSQL()
	{
		// The no-argument form always re-reads the command list from the designer.
		executeSQL(true);
	}

	public void executeSQL(boolean reInitSQL)
	{
		// Nothing runs while the result page is the active one.
		if (getActiveEditor() instanceof ResultEditor)
			return;

		// Only one job at a time: a second request is refused and logged, naming the running job
		// when known.
		if (isExecuting())
		{
			if (m_executeJob != null)
			{
				String errText = m_executeJob.getName() + Resources.getString("Is_Running");
				logConsoleError(errText);
				SQLStudioLog.getLogger().error(errText);
			}
			else
			{
				logConsoleError(Resources.getString("SQLEditorFrame.Job_Warning_4"));
				SQLStudioLog.getLogger().error(Resources.getString("SQLEditorFrame.Job_Warning_4"));
			}

			return;

		}

		m_stmtCounter = 0;
		// Without a connection the user is asked to choose one; execution stops if still none
		// exists.
		if (!isConnected())
		{
			// No connection exist so let the user make one
			chooseConnection();

			if (!isConnected())
				return;
		}

		m_hasSQLError = false;
		try
		{
			// A join view needs a non-empty table name from the frame before anything runs.
			if (((VisualSQLEditorInput) getEditorInput()).getEditorType() == VisualSQLEditorInput.VisualJoinViewAction)
			{
				String tableName = ((VisualSQLEditorFrame) getParent()).getTableName();
				if (tableName == null || tableName.length() < 1)
				{
					logConsoleError(Resources.getString("ErrorText_Enter_Valid_Name"));
					return;
				}
			}

			cleanUp();

			// get content for SQLCommands Vector
			if (reInitSQL)
				m_sqlCmds = m_visqlEditor.getSQLCmds();

			// An empty queue makes get(0) throw; the catch below then logs and rolls back. Only
			// the first command starts here; done() chains the rest.
			if (m_sqlCmds.get(0) != null && m_sqlCmds.get(0).length() > 0)
				createExecuteJob(m_sqlCmds.get(0));
		}

		catch (Exception e1)
		{
			try
			{
				logConsoleError(Resources.getString("ErrorText_Job_Execute"));
				SQLStudioLog.getLogger().error(Resources.getString("ErrorText_Job_Execute"), e1);
				// The connection is rolled back whenever starting the batch fails.
				m_session.getConnection().rollback();
			}
			catch (SQLException e2)
			{
				logConsoleError(Resources.getString("ErrorText_Rollback"));
				SQLStudioLog.getLogger().error(Resources.getString("ErrorText_Rollback"), e2);
			}
		}
	}

	public String getSQL()
	{
		// The SQL text and its validity come straight from the designer page.
		return m_visqlEditor.getSQL();
	}

	public boolean isSQLValid()
	{
		return m_visqlEditor.isSQLValid();
	}

	@Override
	public void updateActions()
	{
		m_visqlEditor.updateActions();
	}

	@Override
	public boolean isDirty()
	{
		return m_visqlEditor.isDirty();
	}

	@Override
	protected void setMyPartName(String name)
	{
		// The part name is set on the enclosing frame, not on this nested editor.
		m_parent.setMyPartName(name);
	}

	/**
	 * @see com.sap.sdb.tools.ui.sqlstudio.editor.SQLExecuteFormEditor#getPreparedParamValues()
	 */
	public PreparedParameter[] getPreparedParamValues()
	{
		// prepared statements are not supported in this editor
		return null;
	}

	/**
	 * @see com.sap.sdb.tools.ui.sqlstudio.editor.SQLExecuteFormEditor#prepare(java.lang.String, boolean)
	 */
	public void prepare(String sql, boolean isCallStmt)
	{
		if (!isConnected())
		{
			// No connection exist so let the user make one
			chooseConnection();
			if (!isConnected())
				return;
		}
		// Any open prepared statement is closed, then a warning is logged because this editor does
		// not prepare statements.
		closePreparedStatement();
		logConsoleError(Resources.getString("Warning_No_Prepared_Statement"));
		SQLStudioLog.getLogger().error(Resources.getString("Warning_No_Prepared_Statement"));
	}

}
