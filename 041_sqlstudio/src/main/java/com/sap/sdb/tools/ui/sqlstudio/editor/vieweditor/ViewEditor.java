/*
 * Edits a database view in a form-based catalog editor, with a name field, a read-only schema
 * combo and an embedded ViewDefFormEditor for the definition pages. createContent builds the
 * widgets and registers the editor as a job listener, then show() copies the catalog object from
 * the editor input into m_maxDBView and fills the widgets according to its mode. reload,
 * pasteTable and runEditAction repopulate the view object under a busy cursor and end by calling
 * show() again. When a catalog execution job for this object finishes, done() updates the catalog
 * tree or the catalog resource on the display thread.
 */
package com.sap.sdb.tools.ui.sqlstudio.editor.vieweditor;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.catalog.ICatalogObject;
import com.sap.sdb.tools.resources.catalog.ITableMaxDB;
import com.sap.sdb.tools.resources.catalog.ITables;
import com.sap.sdb.tools.resources.catalog.internal.TableMaxDB;
import com.sap.sdb.tools.resources.catalog.internal.TableSchemaMaxDB;
import com.sap.sdb.tools.resources.usermanagement.IConnectionKey;
import com.sap.sdb.tools.resources.usermanagement.IDatabaseCommon;
import com.sap.sdb.tools.ui.sqlstudio.Resources;
import com.sap.sdb.tools.ui.sqlstudio.SQLStudioJob;
import com.sap.sdb.tools.ui.sqlstudio.SQLStudioLog;
import com.sap.sdb.tools.ui.sqlstudio.SQLStudioUIPlugin;
import com.sap.sdb.tools.ui.sqlstudio.action.ExportSQLAction;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.CatalogExecuteJob;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.MaxDBCatalogObject;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.MaxDBSQLTypes;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.MaxDBView;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.MaxDBViewColumn;
import com.sap.sdb.tools.ui.sqlstudio.editor.CatalogEditorInput;
import com.sap.sdb.tools.ui.sqlstudio.editor.CatalogObjectDropTargetListener;
import com.sap.sdb.tools.ui.sqlstudio.editor.CatalogObjectEditor;
import com.sap.sdb.tools.ui.sqlstudio.editor.indexeditor.IndexesEditor;
import com.sap.sdb.tools.usermanagement.UM_SessionSQL;

import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.ManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.progress.IProgressService;

/**
 * Holds the view being edited in m_maxDBView, which pasteTable replaces; show() overwrites it from
 * the editor input's catalog object.
 */
public class ViewEditor extends CatalogObjectEditor implements IJobChangeListener {
	public static final String EDITOR_ID = "com.sap.sdb.tools.ui.sqlstudio.editor.vieweditor.ViewEditor"; //$NON-NLS-1$
	private MaxDBView m_maxDBView;
	
	/**
	 * Context menu action that hands the statistics update to the embedded form editor; the flag
	 * selects the column variant and changes the label from "Update" to "Update Columns".
	 */
	private class UpdateStatistics extends Action {
		private boolean m_columns = false;
		public UpdateStatistics(boolean columns) {
			this.setText("Update"+(columns? " Columns": ""));		//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			this.setImageDescriptor(Resources.getImageDescriptor("statistic"));				//$NON-NLS-1$
			m_columns = columns;
		}
		
		public void run() {
			m_formEditor.updateStatistics(m_columns);
		}
	}
	
	/**
	 * Context menu action that opens the table editor for the base table of a selected view
	 * column.
	 */
	private class OpenTableDefAction extends Action{
		private String m_schema = ""; //$NON-NLS-1$
		private String m_table = ""; //$NON-NLS-1$
		public OpenTableDefAction(String schema, String table) {
			super();
			this.setText("Definition");			//$NON-NLS-1$
			this.setImageDescriptor(Resources.getImageDescriptor("table"));		//$NON-NLS-1$
			m_schema = schema;
			m_table = table;
		}
		
		public void run() {
			UM_SessionSQL session = null;
			ICatalogObject catObj = (ICatalogObject)((CatalogEditorInput)getEditorInput()).getResource();
			try {
				// Opens a separate session for the table editor rather than reusing this editor's
				// session.
				session=catObj.getSQLSession("ON");		//$NON-NLS-1$
				SQLStudioUIPlugin.openTableEditor(catObj.getConnectionKey(), session, m_schema, m_table, false);
			} catch (Exception ex) {
				SQLStudioUIPlugin.logErrorMessage(getSQLSession(), ex);
				if (session != null) {
					// The session is returned only when opening fails; on success it has been
					// handed to openTableEditor.
					session.putConnection();
				}
			}
		}
	}
	
	/**
	 * Created together with the editor, so init, createContent, context menu handling and dispose
	 * can all delegate to it.
	 */
	private ViewDefFormEditor m_formEditor = new ViewDefFormEditor(this);
	
	public void createContent(ManagedForm parent) {
		super.createContent(parent);

	    // create widget for view name input
		FormData formData = new FormData();
	    formData.left = new FormAttachment(0, 5);
	    formData.top = new FormAttachment(0, 5);
	    Label lblViewName = toolkit.createLabel(m_container, Resources.getString("ViewEditor.ViewName"));	//$NON-NLS-1$
	    lblViewName.setLayoutData(formData);
	    formData = new FormData();
	    formData.left = new FormAttachment(0, 5);
	    formData.right = new FormAttachment(75, 0);
	    formData.top = new FormAttachment(lblViewName, 6);
	    m_name = toolkit.createText(m_container, ""); //$NON-NLS-1$
	    // Limits typed names to 32 characters.
	    m_name.setTextLimit(32);
	    m_name.setLayoutData(formData);
	    // Starts read-only; show() makes it editable unless the view is in MODE_SHOW.
	    m_name.setEditable(false);
	    setNameModifyListener();

		// create widget for schema name input
	    formData = new FormData();
	    formData.left = new FormAttachment(m_name, 5);
	    formData.right = new FormAttachment(100, -5);
	    formData.top = new FormAttachment(0, 5);
	    Label lblSchemaName = toolkit.createLabel(m_container, Resources.getString("CatalogObjectEditor.Schema"));					//$NON-NLS-1$
	    lblSchemaName.setLayoutData(formData);
	    formData = new FormData();
	    formData.left = new FormAttachment(m_name, 5);
	    formData.right = new FormAttachment(100, -5);
	    formData.top = new FormAttachment(lblSchemaName, 5);
	    m_schemas = new CCombo(m_container, SWT.FLAT | SWT.READ_ONLY);
	    m_schemas.setLayoutData(formData);
	    // The combo stays disabled because show() fills it only with the schema of an existing
	    // view.
	    m_schemas.setEnabled(false);
	    m_schemas.setTextLimit(MaxDBSQLTypes.MAXDB_MAX_SCHEMA_LENGTH);
	    toolkit.adapt(m_schemas, false, false);
	    m_schemasSelectionListener = new SelectionListener() 
	    {
			public void widgetDefaultSelected(SelectionEvent e) {}
			// checkForNewSchema receives the view before its schema is overwritten with the combo
			// text.
			public void widgetSelected(SelectionEvent e) {
				checkForNewSchema(m_maxDBView);
				m_maxDBView.setSchema(m_schemas.getText());
			}
		};
		m_schemas.addSelectionListener(m_schemasSelectionListener);
	       
		// The form editor is created after the name and schema widgets because its layout data is
		// attached below m_schemas.
		m_formEditor.createPartControl(m_container);
	    
		m_container.setLayout(new FormLayout());
		m_container.setLayoutData(new GridData(GridData.FILL_BOTH));
		formData = new FormData();
	    formData.left = new FormAttachment(0, 0);
	    formData.right = new FormAttachment(100, 0);
	    formData.top = new FormAttachment(m_schemas, 5);
	    formData.bottom = new FormAttachment(100, 0);
	    m_formEditor.setMyLayoutData(formData);
	    
		toolkit.paintBordersFor(m_container);
			
		createContextMenu();
		
		// set up DnD interface
		CatalogObjectDropTargetListener dragDrop = new CatalogObjectDropTargetListener(this);
		// Dropping catalog objects onto the container is handled by
		// CatalogObjectDropTargetListener; pasteTable is the method in this class that takes a
		// dropped table.
		DropTarget dropTarget = new DropTarget(m_container, DND.DROP_DEFAULT
				| DND.DROP_COPY);
		dropTarget.setTransfer(new Transfer[] { dragDrop.getTransfer() });
		dropTarget.addDropListener(dragDrop);
		
		// init job change listener
		Job.getJobManager().addJobChangeListener(this);
		
		show();
	}

	@Override
	protected void createContextMenu() {
		super.createContextMenu();
		// Shares the editor's context menu with the pages of the embedded form editor.
		m_formEditor.setMenu(m_contextMenu);
	}
	
	@Override
	protected void fillContextMenu(IMenuManager menuMgr) {

		// Nothing is added while disconnected.
		if (isConnected()) {
			// The active page decides the menu: the indexes page fills it itself, the statistics
			// page gets the two update actions only when it has a table, and every other page gets
			// execute, export, open-definition and the inherited entries.
			if (m_formEditor.getActiveEditor() instanceof IndexesEditor) {
				((IndexesEditor) m_formEditor.getActiveEditor())
						.fillContextMenu(menuMgr);
			}
			else if (m_formEditor.getActivePageInstance() instanceof ViewStatisticFormPage) {
				if (((ViewStatisticFormPage)m_formEditor.getActivePageInstance()).getMaxDBTable() != null) {
					menuMgr.add(new Separator());
					menuMgr.add(new UpdateStatistics(false));
					menuMgr.add(new UpdateStatistics(true));
				}
			}
			else {
				// mode 2: display only
				if (m_maxDBView != null && m_maxDBView.getMode() != MaxDBCatalogObject.MODE_SHOW) {
					String name = Resources.getString("Action_Name_Create_View");	   //$NON-NLS-1$
					// mode 1: alter
					if (m_maxDBView.getMode() == MaxDBCatalogObject.MODE_ALTER) {
						name = Resources.getString("Action_Name_Alter_View");		   //$NON-NLS-1$
					}
					m_executeSQLAction.setName(name);
					menuMgr.add(m_executeSQLAction);
				}
				ExportSQLAction exportSQLAction = new ExportSQLAction();
				exportSQLAction.setActiveEditor(this);
				menuMgr.add(exportSQLAction);
				// Export is enabled only for a view whose name is non-null and non-empty.
				if (m_maxDBView != null) {
					if ((m_maxDBView.getName() != null) && (m_maxDBView.getName().length() > 0)) {
						exportSQLAction.setEnabled(true);		
					} else {
						exportSQLAction.setEnabled(false);				
					}
				} else {
					exportSQLAction.setEnabled(false);				
				}
						
				if (m_formEditor.getActivePageInstance() instanceof ViewDefFormPage) {
					TableViewer tableViewer = ((ViewDefFormPage)m_formEditor.getActivePageInstance()).getTableViewer();
					if (tableViewer.getSelection() instanceof StructuredSelection) {
						StructuredSelection selection = (StructuredSelection)tableViewer.getSelection();
						// Only the first selected element counts; the definition action appears
						// only when both its base schema and base table are non-empty.
						if(selection.getFirstElement() instanceof MaxDBViewColumn) {
							MaxDBViewColumn col = (MaxDBViewColumn)selection.getFirstElement();
							String schema = col.getBaseSchemaName();
							String table = col.getBaseTableName();
							if ((schema != null) && (schema.length()>0) && (table != null) && (table.length()>0)) {
								menuMgr.add(new Separator()); 
								menuMgr.add(new OpenTableDefAction(schema, table));
							}
						}
					}
				}
							
				// Inherited entries are appended last and only in this branch.
				super.fillContextMenu(menuMgr);
			}
		}
	}

	protected void show() {
		// Re-reads the catalog object, so a view stored into the editor input by reload or
		// pasteTable becomes the current one here.
		m_maxDBView = (MaxDBView)getMaxDBCatalogObject();
		if (m_maxDBView == null)
			return;

		// set the part name (mode 0: create)
		if (m_maxDBView.getMode() != MaxDBCatalogObject.MODE_NEW) {
			// A new view keeps its part name; others are titled schema.name.
			setMyPartName(m_maxDBView.getSchema() + "." + m_maxDBView.getName(), false);		//$NON-NLS-1$
		}
		m_name.setEditable(m_maxDBView.getMode() != MaxDBCatalogObject.MODE_SHOW);
		
		//set the view name
		m_name.removeModifyListener(m_nameModifyListener);	    
		if(m_maxDBView.getMode() != MaxDBCatalogObject.MODE_NEW)
			m_name.setText(m_maxDBView.getName() != null? m_maxDBView.getName(): ""); //$NON-NLS-1$
		m_name.addModifyListener(m_nameModifyListener);	    
	    
		//set the schema name
		if (m_maxDBView.getMode() != MaxDBCatalogObject.MODE_NEW) {
			// After clear() the combo is empty, so select(0) picks the schema just added; the
			// selection listener is detached so this does not call checkForNewSchema or setSchema.
			m_schemas.add(m_maxDBView.getSchema());
			m_schemas.removeSelectionListener(m_schemasSelectionListener);
			m_schemas.select(0);
			m_schemas.addSelectionListener(m_schemasSelectionListener);
			m_schemas.setEnabled(false);
		}
	}
	
	/**
	 * Schema, name and mode are saved first because clear() resets the view object, and the mode
	 * is restored before repopulating.
	 */
	public void reload() {
		final String schema = m_maxDBView.getSchema();
		final String name = m_maxDBView.getName();
		
		int mode = m_maxDBView.getMode();
		
		this.clear();

		try {
			m_maxDBView.setMode(mode);
			IProgressService progressService = PlatformUI.getWorkbench().getProgressService();
			progressService.busyCursorWhile(new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) throws InvocationTargetException,
						InterruptedException {
					// A SQLException is logged and swallowed here; the editor input is still
					// updated and show() still runs afterwards.
					try {
						m_maxDBView.populateView(getSQLSession(),schema,name);
					} catch (SQLException ex) {
						logConsoleError(Resources.getString("ErrorText_Load_CatalogObject"));	//$NON-NLS-1$
						SQLStudioLog.getLogger().error(Resources.getString("ErrorText_Load_CatalogObject"), ex); //$NON-NLS-1$							
						return;
					} finally {
						// The connection is released inside the runnable and again after
						// busyCursorWhile returns, whether population succeeded or failed.
						putConnectionRememberAttributes();
					}
				}
			});
		} catch (Exception ex) {
			logConsoleError(Resources.getString("ErrorText_Load_CatalogObject"));	//$NON-NLS-1$
			SQLStudioLog.getLogger().error(Resources.getString("ErrorText_Load_CatalogObject"), ex); //$NON-NLS-1$							
		} finally {
			putConnectionRememberAttributes();
		}
		((CatalogEditorInput)this.getEditorInput()).setMaxDBCatalogObject(m_maxDBView);
		this.show();
	}
	
	/**
	 * Population runs into a separate view object, and m_maxDBView is only swapped afterwards. When
	 * population fails, the current view is kept.
	 */
	public void pasteTable(final ITableMaxDB table) {
		//we try to populate the view editor with the table entries, first in a temporary view
		final MaxDBView tmpView = new MaxDBView();
		tmpView.setMode(MaxDBCatalogObject.MODE_NEW);
		// A one-element array lets the anonymous runnable report failure, since it can only use
		// final locals; both the inner SQLException handler and the outer handler for
		// busyCursorWhile exceptions set it.
		final boolean[] failed = new boolean[1];
		try {
			IProgressService progressService = PlatformUI.getWorkbench().getProgressService();
			progressService.busyCursorWhile(new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) throws InvocationTargetException,
						InterruptedException {
					try {
						tmpView.populateViewByTable(getSQLSession(),table.getSchema(), table.getName());
					} catch (SQLException ex) {
						failed[0] = true;
						logConsoleError(Resources.getString("ErrorText_Init_Editor"));	//$NON-NLS-1$
						SQLStudioLog.getLogger().error(Resources.getString("ErrorText_Init_Editor"), ex); //$NON-NLS-1$							
						return;
					} finally {
						putConnectionRememberAttributes();
					}
				}
			});
		} catch (Exception ex) {
			failed[0] = true;
			logConsoleError(Resources.getString("ErrorText_Init_Editor"));	//$NON-NLS-1$
			SQLStudioLog.getLogger().error(Resources.getString("ErrorText_Init_Editor"), ex); //$NON-NLS-1$							
		} finally {
			putConnectionRememberAttributes();
		}
		// On failure m_maxDBView, the editor input and the widgets stay as they were.
		if (failed[0]) return;
		//now we replace m_maxDBView with the temporary view
		m_maxDBView = tmpView;
		// Schema and name come from the widgets, not from the pasted table, so a name already
		// typed is kept.
		m_maxDBView.setSchema(m_schemas.getText());
		m_maxDBView.setName(m_name.getText());
		m_maxDBView.setMode(MaxDBCatalogObject.MODE_NEW);
		// Quotes each identifier; schema S and table T give the query text "S"."T".
		m_maxDBView.setViewDefQuery("\""+table.getSchema()+"\".\""+table.getName()+"\"");  //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
		((CatalogEditorInput)this.getEditorInput()).setMaxDBCatalogObject(m_maxDBView);
		this.show();
	}
	
	public void dispose() {
		// The form editor is disposed before the base editor, and the job listener is removed last
		// so the job manager stops calling done() on a disposed editor.
		m_formEditor.dispose();
		super.dispose();
		
		// remove job change listener
		Job.getJobManager().removeJobChangeListener(this);
	}
	

	///////////////////////////////////////
	///////IJobChangeListener Impl./////////
	///////////////////////////////////////

	// JobChangeEvent handler.
	public void aboutToRun(IJobChangeEvent event) { }
	public void awake(IJobChangeEvent event) { }
	/**
	 * Reacts only to CatalogExecuteJob instances; other jobs are ignored.
	 */
	public void done(IJobChangeEvent event) {
		if (event.getJob() instanceof CatalogExecuteJob) {
			CatalogExecuteJob job = (CatalogExecuteJob) event.getJob();
			// The job is matched to this editor by reference identity with the current catalog
			// object, and only a successful SQL execution, one whose result has no exception,
			// counts.
			if ((job.getIdentifier() == getMaxDBCatalogObject())
					&& (job.getType() == SQLStudioJob.EXECUTE_SQL)
					&& (job.getResult().getException() == null)) {
				// Job listeners are not called on the UI thread, so catalog tree and resource
				// changes are posted to the display thread.
				Display.getDefault().asyncExec(new Runnable() {
					public void run() { 
						if (m_maxDBView.getMode() == MaxDBCatalogObject.MODE_NEW) {
							addNewViewToCatalogTree();
						} 
						else if (m_maxDBView.getMode() == MaxDBCatalogObject.MODE_ALTER) {
							// After a successful alter the view is prepared again for alter, and
							// the catalog resource takes the new name before it is refreshed.
							m_maxDBView.prepareForAlter();

							// rename and refresh the catalog resource
							IResource tmp = ((CatalogEditorInput) getEditorInput()).getResource();
							tmp.setName(m_maxDBView.getName());
							tmp.refresh();
						}
					}
				});
			}
			// This branch does not check the job identifier, so any finished statistics job
			// refreshes this editor's statistics.
			if (job.getType() == SQLStudioJob.UPDATE_STATISTIC) {
				//fire UpdateUI event (refresh statistic)
		    	 m_formEditor.updateStatistic();
			}
		}
	}
	public void running(IJobChangeEvent event) { }
	public void scheduled(IJobChangeEvent event) { }
	public void sleeping(IJobChangeEvent event) { }
	///////////////////////////////////////
	/////E.O.IJobChangeListener Impl./////// 
	///////////////////////////////////////

	private void addNewViewToCatalogTree() {
		CatalogEditorInput input = (CatalogEditorInput)this.getEditorInput();
		IDatabaseCommon database = input.getDatabaseCommon();
		IResource[] conKeys = database.getChildren();
		for (int i=0; i<conKeys.length; i++) {
			if (conKeys[i] instanceof IConnectionKey) {
				IConnectionKey conKey = (IConnectionKey)conKeys[i];
				IResource[] catalogFolder = conKey.getChildren();
				for (int folderIndex=0; folderIndex<catalogFolder.length; folderIndex++) {
					if (catalogFolder[folderIndex] instanceof ITables) {
						ITables tables = (ITables)catalogFolder[folderIndex];
						IResource schema = tables.getChild(m_maxDBView.getSchema());
						if (schema != null) {
							// The view is added as a table node of type "VIEW" under an existing
							// schema node.
							schema.addChild(new TableMaxDB(m_maxDBView.getSchema(), m_maxDBView.getName(), "VIEW")); //$NON-NLS-1$
							
						} else {
							// When the schema node is missing only a new schema node is added; the
							// view itself is not added as a child here.
							tables.addChild(new TableSchemaMaxDB(m_maxDBView.getSchema(), null, null, false));	
						}		
					}
				}
			}
		}

	}
	
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		// The base editor is initialised first, then the form editor receives the same site and
		// input.
		super.init(site, input);
		m_formEditor.init(site, input);
	}

	public void clear() {
		// Does nothing before a view has been shown; the combo may already be disposed when this
		// runs during teardown.
		if (m_maxDBView != null) {
			m_maxDBView.clear();
			if(!m_schemas.isDisposed()) {
				m_schemas.removeAll();
			}
			m_formEditor.clear();
			super.clear();
		}
	}
	
	/*
	 * Reloads the view with a fresh session in display or alter mode,
	 * keeping the selected page.
	 */
	protected void runEditAction() throws Exception{
String name = ""; //$NON-NLS-1$
		
		// In alter mode the name is taken from the alter copy of the view, not from the view
		// itself.
		String schema = m_maxDBView.getSchema();
		if(m_maxDBView.getMode() == MaxDBCatalogObject.MODE_ALTER)
			name = m_maxDBView.getAlterMaxDBCatalogObject().getName(); 
		else
			name = m_maxDBView.getName();
        
		// The page index is saved before clear() and restored after show(), so the user stays on
		// the same page.
		int selectedPage = m_formEditor.getSelectedPageIndex();
		
		this.clear();
		m_maxDBView.setSchema(schema);
		m_maxDBView.setName(name);
		// Read-only editors get mode 2, the others mode 1.
		m_maxDBView.setMode(m_editorReadOnly? 2: 1);
		
		// The current session is returned before a new one is taken, with "ON" for read-only and
		// "OFF" otherwise.
		getSQLSession().putConnection();
		ICatalogObject catObj = (ICatalogObject)((CatalogEditorInput)getEditorInput()).getResource();
		UM_SessionSQL session = null;
		if (m_editorReadOnly) {
			session=catObj.getSQLSession("ON");		//$NON-NLS-1$
		} else {
			session=catObj.getSQLSession("OFF");	//$NON-NLS-1$
		}
		setSQLSession(session);
		
		final UM_SessionSQL tmpSession = session;
		IProgressService progressService = PlatformUI.getWorkbench().getProgressService();
		progressService.busyCursorWhile(new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) throws InvocationTargetException,
					InterruptedException {
				try {
					if (tmpSession != null) {
						// Population is skipped when no session was obtained; the commit follows a
						// successful load.
						m_maxDBView.populateView(tmpSession, m_maxDBView.getSchema(), m_maxDBView.getName());
						tmpSession.getConnection().commit();
					}
					if (!m_editorReadOnly) {
						// Only editable editors prepare the view for alter; failures inside the
						// runnable are logged and not rethrown.
						m_maxDBView.prepareForAlter();
					}
				} catch (Exception ex) {
					logConsoleError(Resources.getString("ErrorText_Init_Editor"));	//$NON-NLS-1$
					SQLStudioLog.getLogger().error(Resources.getString("ErrorText_Init_Editor"), ex); //$NON-NLS-1$
				}
			}
		});
		this.show();
		m_formEditor.setSelectedPageIndex(selectedPage);
	}

	public void setFocus() {
		// m_name is null until createContent has run.
		if(m_name != null)
			m_name.setFocus();
	}
	
	/**
	 * Returns the embedded form editor, not this editor.
	 */
	public FormEditor getEditor() {
		return m_formEditor;
	}
}
