/*
 * A database table-definition editor that can be opened from a repository file, from any input
 * exposing a file, or from a catalog object, and shows name, schema and a multi-page form editor
 * for columns, indexes, constraints, foreign keys and statistics. init turns the input into a
 * CatalogEditorInput holding the SDBTable model, and show() copies that model into the name text
 * and schema combo. Edits are tracked through the table's TableHistory, and isDirty compares the
 * current XML against the snapshot recorded at the last save. A global job listener reacts to
 * finished catalog jobs for this table and reloads or resets the editor on the UI thread.
 */
package com.sap.sdb.tools.ui.sqlstudio.editor.tabledefeditor;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.catalog.ICatalogObject;
import com.sap.sdb.tools.resources.catalog.ITableMaxDB;
import com.sap.sdb.tools.resources.catalog.internal.TableMaxDB;
import com.sap.sdb.tools.resources.catalog.internal.TableMinDB;
import com.sap.sdb.tools.resources.repository.IRepositoryFile;
import com.sap.sdb.tools.resources.usermanagement.IConnectionKey;
import com.sap.sdb.tools.ui.resources.ResourceTransfer;
import com.sap.sdb.tools.ui.sqlstudio.Resources;
import com.sap.sdb.tools.ui.sqlstudio.SQLStudioJob;
import com.sap.sdb.tools.ui.sqlstudio.SQLStudioLog;
import com.sap.sdb.tools.ui.sqlstudio.SQLStudioUIPlugin;
import com.sap.sdb.tools.ui.sqlstudio.action.AddColumnAction;
import com.sap.sdb.tools.ui.sqlstudio.action.AddConstraintAction;
import com.sap.sdb.tools.ui.sqlstudio.action.AddForeignKeyAction;
import com.sap.sdb.tools.ui.sqlstudio.action.AddIndexAction;
import com.sap.sdb.tools.ui.sqlstudio.action.EnDisableIndexAction;
import com.sap.sdb.tools.ui.sqlstudio.action.ExportSQLAction;
import com.sap.sdb.tools.ui.sqlstudio.action.MoveColumnDownAction;
import com.sap.sdb.tools.ui.sqlstudio.action.MoveColumnUpAction;
import com.sap.sdb.tools.ui.sqlstudio.action.RecreateIndexAction;
import com.sap.sdb.tools.ui.sqlstudio.action.RedoAction;
import com.sap.sdb.tools.ui.sqlstudio.action.RemoveColumnAction;
import com.sap.sdb.tools.ui.sqlstudio.action.RemoveConstraintAction;
import com.sap.sdb.tools.ui.sqlstudio.action.RemoveForeignKeyAction;
import com.sap.sdb.tools.ui.sqlstudio.action.RemoveIndexAction;
import com.sap.sdb.tools.ui.sqlstudio.action.ResetIndexAction;
import com.sap.sdb.tools.ui.sqlstudio.action.ShowContentAction;
import com.sap.sdb.tools.ui.sqlstudio.action.UndoAction;
import com.sap.sdb.tools.ui.sqlstudio.action.VisualDefFrameAction;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.CatalogExecuteJob;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.MaxDBCatalogObject;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.MaxDBColumn;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.MaxDBIndex;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.MaxDBSQLTypes;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.MaxDBTable;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.MinDBTable;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.SDBTable;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.TableHistory;
import com.sap.sdb.tools.ui.sqlstudio.editor.CatalogEditorInput;
import com.sap.sdb.tools.ui.sqlstudio.editor.CatalogObjectDropTargetListener;
import com.sap.sdb.tools.ui.sqlstudio.editor.CatalogObjectEditor;
import com.sap.sdb.tools.usermanagement.UM_SessionSQL;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.SQLException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.forms.ManagedForm;
import org.eclipse.ui.progress.IProgressService;

/**
 * Listens to every job in the platform job manager from createContent until dispose, so done()
 * must filter events down to jobs whose identifier is this editor's table or one of its indexes.
 */
public class TableDefEditor extends CatalogObjectEditor implements IJobChangeListener {

	public static final String EDITOR_ID = "com.sap.sdb.tools.ui.sqlstudio.editor.tabledefeditor.TableDefEditor";

	/**
	 * Context-menu entry that asks the embedded form editor to load a definition.
	 */
	private class LoadAction extends Action {
	
		public LoadAction() {
			setText(Resources.getString("TableDefEditor.Menu_Name_Load"));
		}
	
		public void run() {
			m_formEditor.load();
		}
	}

	/**
	 * Context-menu entry that runs a statistics update through the form editor; the flag selects
	 * the column variant and gives the label "Update Columns" instead of "Update".
	 */
	private class UpdateStatistics extends Action {
		private boolean m_columns = false;

		public UpdateStatistics(boolean columns) {
			setText("Update"+(columns ? " Columns" : ""));
			setImageDescriptor(Resources.getImageDescriptor("statistic"));
			m_columns = columns;
		}

	
		public void run() {
			m_formEditor.updateStatistics(m_columns);
		}
	}

	/**
	 * Created with this editor as owner and shared by all UI and job callbacks; most page-specific
	 * work is delegated to it.
	 */
	private TableDefFormEditor m_formEditor = new TableDefFormEditor(this);

	/**
	 * The table model being edited; show() re-reads it from the editor input, so reassigning it
	 * without updating the input is undone on the next show().
	 */
	private SDBTable m_sdbTable;

	private ActionFactory.IWorkbenchAction m_saveAction;

	private ActionFactory.IWorkbenchAction m_saveAsAction;

	/**
	 * Index into the table history of the snapshot that matches the last save; isDirty compares
	 * against it and setDirty(false) moves it to the newest entry.
	 */
	private int m_savedHistoryIndex = 0;

	/**
	 * Builds a CatalogEditorInput for the three kinds of input: a repository file, any input that
	 * has reflective getFile and getName methods, or anything else, which is passed on unchanged.
	 * A loaded MaxDB or MinDB model picks the matching catalog object type, and a null model falls
	 * back to a MaxDB catalog object with an empty schema.
	 */
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		ICatalogObject catalogObject=null;
		IFile file=null;
		IRepositoryFile repFile=null;
		try {
			if (input instanceof IRepositoryFile){
			    repFile = (IRepositoryFile)input;
				if (repFile != null) {
					m_sdbTable = m_formEditor.loadSDBFromFile(repFile);
					if (null != m_sdbTable) {
						if (m_sdbTable instanceof MaxDBTable) 
							catalogObject = new TableMaxDB(m_sdbTable.getSchema(),repFile.getName(), "TABLE");
						else if (m_sdbTable instanceof MinDBTable) 
							catalogObject = new TableMinDB(m_sdbTable.getSchema(),repFile.getName(), "TABLE");
						else {
							CorePlugin.logConsoleError(Resources.getString("DataBase_Not_Supported"));
							SQLStudioLog.getLogger().error(Resources.getString("DataBase_Not_Supported"));
							return;
						}
					} else
						catalogObject = new TableMaxDB("",repFile.getName(), "TABLE");

					// The catalog object must be registered in the drafts tree before the editor
					// input wraps it with the current SQL session.
					SQLStudioUIPlugin.addToTreeSQLEditorAndCatalogDrafts((IResource) catalogObject, true);
					// activate editor 
					input = new CatalogEditorInput(getSQLSession(), catalogObject, m_sdbTable);
					((CatalogEditorInput) input).setRepositoryFile(repFile,true);
				}
				
			}
		    else{
		    		// use reflection to get the underlying file
				try {
					// Inputs that are not repository files are probed by reflection; if either
					// getFile or getName is missing, the inner catch logs the error and the
					// original input is passed on unchanged.
					Method method = input.getClass().getMethod("getFile"); 
					file = (IFile)method.invoke(input);
					
					method = input.getClass().getMethod("getName"); 
					String name = (String)method.invoke(input);
					
					if (file != null) {
						m_sdbTable = m_formEditor.loadFromFile(file);
						if (null != m_sdbTable) {
							if (m_sdbTable instanceof MaxDBTable) 
								catalogObject = new TableMaxDB(m_sdbTable.getSchema(),name, "TABLE");
							else if (m_sdbTable instanceof MinDBTable) 
								catalogObject = new TableMinDB(m_sdbTable.getSchema(),name, "TABLE");
							else {
								CorePlugin.logConsoleError(Resources.getString("DataBase_Not_Supported"));
								SQLStudioLog.getLogger().error(Resources.getString("DataBase_Not_Supported"));
								return;
							}
						} else
							catalogObject = new TableMaxDB("",name, "TABLE");
	
						SQLStudioUIPlugin.addToTreeSQLEditorAndCatalogDrafts((IResource) catalogObject, true);
						// activate editor 
						input = new CatalogEditorInput(getSQLSession(), catalogObject, m_sdbTable);
						((CatalogEditorInput) input).setFile(file,true);
					}
				} catch (Exception ex) {
					// Only the reflective branch lands here, so the outer catch below does not see
					// these failures.
					String errText = Resources.getString("Error_Editor_Input_Not_Supported") + ": " + input.getName();
					CorePlugin.logConsoleError(errText);
					SQLStudioLog.getLogger().error(errText, ex);
				}
				
		    }
		} catch (Exception ex) {
			// Any other failure still yields a usable editor: an empty MaxDB catalog object and,
			// if nothing was loaded, a fresh table in new mode.
			if (null == catalogObject)
				catalogObject = new TableMaxDB("","", "TABLE");
			if (null == m_sdbTable) {
				m_sdbTable = new MaxDBTable();
				m_sdbTable.setMode(MaxDBCatalogObject.MODE_NEW);
			}
			SQLStudioUIPlugin.addToTreeSQLEditorAndCatalogDrafts((IResource) catalogObject, true);
			// activate editor 
			input = new CatalogEditorInput(getSQLSession(), catalogObject, m_sdbTable);			
			SQLStudioUIPlugin.logErrorMessage(ex);			
		}
    	
		// The replaced input must reach this part, its superclass and the form editor in that
		// order, so all three see the same CatalogEditorInput.
		this.setInput(input);
		super.init(site, input);
		m_formEditor.init(site, input);
	}

	/**
	 * Releases the lazily created save actions and the form editor, then unregisters the job
	 * listener added in createContent.
	 */
	public void dispose() {
		if (m_saveAction != null)
			m_saveAction.dispose();
		if (m_saveAsAction != null)
			m_saveAsAction.dispose();
		m_formEditor.dispose();
		super.dispose();
		Job.getJobManager().removeJobChangeListener(this);
	}
	
	/**
	 * Lays out a FormLayout with the name label and text on the left up to 75% of the width, the
	 * schema label and read-only combo to their right, and the form editor filling the rest below
	 * the combo. Then it wires the context menu, a copy drop target for catalog objects and the
	 * job listener before the first show().
	 */
	public void createContent(ManagedForm managedForm) {
		super.createContent(managedForm);

		// Label & Text for table name
		FormData formData = new FormData();
		formData.left = new FormAttachment(0, 5);
		formData.top = new FormAttachment(0, 5);
		Label lblTableName = toolkit.createLabel(m_container, Resources.getString("TableDefEditor.TableName"));
		lblTableName.setLayoutData(formData);

		formData = new FormData();
	    formData.left = new FormAttachment(0, 5);
		formData.right = new FormAttachment(75, 0);
        formData.top = new FormAttachment(lblTableName, 6);
		m_name = toolkit.createText(m_container, "");
		// Name and schema lengths are capped by the MaxDB limits even for other table types.
		m_name.setTextLimit(MaxDBSQLTypes.MAXDB_MAX_TABLE_LENGTH);
		m_name.setLayoutData(formData);
		m_name.setEditable(false);
		setNameModifyListener();

		// Label & Combo for Table Schema
		formData = new FormData();
		formData.left = new FormAttachment(m_name, 5);
		formData.right = new FormAttachment(100, -5);
		formData.top = new FormAttachment(0, 5);
		Label lblSchemaName = toolkit.createLabel(m_container, Resources.getString("CatalogObjectEditor.Schema"));
		lblSchemaName.setLayoutData(formData);

		formData = new FormData();
		formData.left = new FormAttachment(m_name, 5);
		formData.right = new FormAttachment(100, -15);
		formData.top = new FormAttachment(lblSchemaName, 5);
		m_schemas = new CCombo(m_container, SWT.FLAT | SWT.READ_ONLY);
		m_schemas.setLayoutData(formData);
		m_schemas.setEnabled(false);
		m_schemas.setTextLimit(MaxDBSQLTypes.MAXDB_MAX_SCHEMA_LENGTH);
		toolkit.adapt(m_schemas, false, false);
		// Choosing a schema updates the model directly and marks the editor dirty;
		// checkForNewSchema runs first so it can still see the previous schema.
		m_schemasSelectionListener = new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				checkForNewSchema(m_sdbTable);
				m_sdbTable.setSchema(m_schemas.getText());
				firePropertyChange(IEditorPart.PROP_DIRTY);
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		};
		m_schemas.addSelectionListener(m_schemasSelectionListener);
		
		// FormEditor
		m_formEditor.createPartControl(m_container);

		m_container.setLayout(new FormLayout());
		GridData gridData = new GridData(GridData.FILL_BOTH);
		gridData.heightHint = 100;
		m_container.setLayoutData(gridData);
		
		formData = new org.eclipse.swt.layout.FormData();
		formData.left = new FormAttachment(0, 0);
		formData.right = new FormAttachment(100, -11);
		formData.top = new FormAttachment(m_schemas, 5);
		formData.bottom = new FormAttachment(100, 0);
		// Attaching to the bottom of the schema combo keeps the form pages below both header rows
		// whatever the label heights are.
		m_formEditor.setMyLayoutData(formData);

		toolkit.paintBordersFor(m_container);

		createContextMenu();
		
		CatalogObjectDropTargetListener dragDrop = new CatalogObjectDropTargetListener(this); 
		DropTarget dropTarget = new DropTarget(m_container, DND.DROP_COPY | DND.DROP_DEFAULT);
		dropTarget.setTransfer(new Transfer[] { dragDrop.getTransfer() });
		dropTarget.addDropListener(dragDrop);

		Job.getJobManager().addJobChangeListener(this);
		
		show();
	}

	public void setFocus() {
		if (m_name != null)
			m_name.setFocus();
	}

	/**
	 * Does nothing while no table model exists; the combo check guards calls made after the
	 * widgets were disposed.
	 */
	public void clear() {
		if (null != m_sdbTable) {
			m_sdbTable.clear();
			if (!m_schemas.isDisposed())
				m_schemas.removeAll();
			m_formEditor.clear();		
			super.clear();
		}
	}

	/**
	 * Reads the model from the editor input rather than the field, which is why show()
	 * re-synchronises the field from here.
	 */
	public SDBTable getSDBTable(){
		return (SDBTable)getMaxDBCatalogObject();
	}
	
	protected void createContextMenu() {
		super.createContextMenu();
		m_formEditor.setMenu(m_contextMenu);
	}
	
	/**
	 * Builds the menu from the table mode and the active form page: load, save and save-as unless
	 * the table is only shown; paste and create or alter only with a connection; page-specific add
	 * and remove entries; then the base class entries last.
	 */
	protected void fillContextMenu(IMenuManager menuMgr) {
		
		if ((null != m_sdbTable) && (m_sdbTable.getMode() != MaxDBCatalogObject.MODE_SHOW)){

			LoadAction load = new LoadAction();
			menuMgr.add(load);

			if (m_saveAction == null)
				m_saveAction = ActionFactory.SAVE.create(this.getSite().getWorkbenchWindow());
			m_saveAction.setEnabled(true);
			// The global save actions act on the active part, this editor, from the context menu.
			menuMgr.add(m_saveAction);
			
			if (m_saveAsAction == null)
				m_saveAsAction = ActionFactory.SAVE_AS.create(this.getSite().getWorkbenchWindow());
			m_saveAsAction.setEnabled(true);
			menuMgr.add(m_saveAsAction);
			
			menuMgr.add(new Separator());
		}
		if (isConnected()) {
			// Paste is offered only for a new table, matching the guard in paste() and
			// pasteTable().
			if (m_sdbTable.getMode() == MaxDBCatalogObject.MODE_NEW) {
				CatalogObjectEditor.PasteAction paste = new CatalogObjectEditor.PasteAction();
				menuMgr.add(paste);
				paste.setEnabled((m_sdbTable.getMode() == MaxDBCatalogObject.MODE_NEW));
				menuMgr.add(new Separator());
			}
			if (m_sdbTable.getMode() != MaxDBCatalogObject.MODE_SHOW) {
				String name = Resources.getString("TableDefEditor.Menu_Name_Create_Table");
				if (m_sdbTable.getMode() == MaxDBCatalogObject.MODE_ALTER) {
					name = Resources.getString("TableDefEditor.Menu_Name_Alter_Table");
			}
				// The shared execute action is relabelled each time the menu opens, so its text
				// always matches the current mode: create for a new table, alter in alter mode.
				menuMgr.add(m_executeSQLAction);
				m_executeSQLAction.setName(name);
			}
			
		}

		ExportSQLAction exportSQLAction = new ExportSQLAction();
		exportSQLAction.setActiveEditor(this);
		menuMgr.add(exportSQLAction);
	
		if (isConnected()) {
			if (m_sdbTable.getMode() != MaxDBCatalogObject.MODE_NEW) {
				if (m_sdbTable instanceof MaxDBTable) {
					ShowContentAction contentAction = new ShowContentAction("Content");
					contentAction.setActiveEditor(this);
					menuMgr.add(contentAction);
					contentAction.setEnabled(true);
					VisualDefFrameAction showReferences = new VisualDefFrameAction();
					showReferences.setId(VisualDefFrameAction.VisualRefAction);
					showReferences.setActiveEditor(this);
					menuMgr.add(showReferences);
					showReferences.setEnabled(true);
				}
			}
			// Export is enabled only when the table has a non-empty name; without a connection it
			// keeps whatever default state the action has.
			if ((m_sdbTable != null) && (m_sdbTable.getName() != null) && (m_sdbTable.getName().length() > 0))
				exportSQLAction.setEnabled(true);
			else
				exportSQLAction.setEnabled(false);
		}	

		if ((m_sdbTable != null) && (m_sdbTable.getMode() != MaxDBCatalogObject.MODE_SHOW)){
			menuMgr.add(new Separator());		
			UndoAction undoAction = new UndoAction();
			undoAction.setActiveEditor(this);
			menuMgr.add(undoAction);
			RedoAction redoActionAction = new RedoAction();
			redoActionAction.setActiveEditor(this);
			menuMgr.add(redoActionAction);
		}
		
		if (isConnected()) {
			
			if ((m_sdbTable != null) && (m_sdbTable.getMode() != MaxDBCatalogObject.MODE_SHOW)){				
				if (m_formEditor.getActivePageInstance() instanceof ForeignKeyDefFormPage) {
					ForeignKeyDefFormPage fks = (ForeignKeyDefFormPage) m_formEditor
							.getActivePageInstance();
					menuMgr.add(new Separator());
					AddForeignKeyAction addAction = new AddForeignKeyAction();
					addAction.setActiveEditor(this);
					menuMgr.add(addAction);
					if (fks.getSelectedTablePart() != null) {
						RemoveForeignKeyAction removeAction = new RemoveForeignKeyAction();
						removeAction.setActiveEditor(this);
						menuMgr.add(removeAction);
					}
				}
			}
	
			if ((m_sdbTable != null) && (m_formEditor.getActivePageInstance() instanceof IndexDefFormPage)) {
				IndexDefFormPage indexes = (IndexDefFormPage) m_formEditor.getActivePageInstance();
				menuMgr.add(new Separator());
				
				if (m_sdbTable.getMode() != MaxDBCatalogObject.MODE_SHOW){
					AddIndexAction addAction = new AddIndexAction();
					addAction.setActiveEditor(this);
					menuMgr.add(addAction);
					if (indexes.getSelectedTablePart() != null) {
						RemoveIndexAction removeAction = new RemoveIndexAction();
						removeAction.setActiveEditor(this);
						menuMgr.add(removeAction);
					}
				}		
				// Index maintenance needs an existing index, so these entries appear only in alter
				// mode with a selection on a MaxDB table; recreate is added only when the selected
				// index reports itself as bad.
				if (m_sdbTable.getMode() == MaxDBCatalogObject.MODE_ALTER && indexes.getSelectedTablePart() != null) {
					if (m_sdbTable instanceof MaxDBTable) {
						menuMgr.add(new Separator());
						MaxDBIndex index = (MaxDBIndex) indexes.getSelectedTablePart();
						if (index.getBad()) {
							RecreateIndexAction recreateAction = new RecreateIndexAction();
							recreateAction.setActiveEditor(this);
							menuMgr.add(recreateAction);
						}
						EnDisableIndexAction disableIndex = new EnDisableIndexAction(true);
						disableIndex.setActiveEditor(this);
						menuMgr.add(disableIndex);
						EnDisableIndexAction enableIndex = new EnDisableIndexAction(false);
						enableIndex.setActiveEditor(this);
						menuMgr.add(enableIndex);
						menuMgr.add(new Separator());
						ResetIndexAction resetIndex = new ResetIndexAction();
						resetIndex.setActiveEditor(this);
						menuMgr.add(resetIndex);
					}
				}		
			}
	
			if ((m_sdbTable != null) && (m_sdbTable.getMode() != MaxDBCatalogObject.MODE_SHOW)){
				if (m_formEditor.getActivePageInstance() instanceof ConstraintDefFormPage) {
					ConstraintDefFormPage constrs = (ConstraintDefFormPage) m_formEditor
							.getActivePageInstance();
					menuMgr.add(new Separator());
					AddConstraintAction addAction = new AddConstraintAction();
					addAction.setActiveEditor(this);
					menuMgr.add(addAction);
					if (constrs.getSelectedTablePart() != null) {
						RemoveConstraintAction removeAction = new RemoveConstraintAction();
						removeAction.setActiveEditor(this);
						menuMgr.add(removeAction);
					}
				}
			}
	
			if ((m_sdbTable != null) && (m_sdbTable.getMode() != MaxDBCatalogObject.MODE_SHOW)){
				if (m_formEditor.getActivePageInstance() instanceof ColumnDefFormPage) {
					ColumnDefFormPage columns = (ColumnDefFormPage) m_formEditor
							.getActivePageInstance();
					menuMgr.add(new Separator());
					AddColumnAction addAction = new AddColumnAction();
					addAction.setActiveEditor(this);
					menuMgr.add(addAction);
					MaxDBColumn col = (MaxDBColumn) columns
							.getSelectedTablePart();
					// A column can be removed only when it is not part of the key (key position
					// below 1) and at least one other column would remain; for example, with two
					// non-key columns the remove entry appears, and with one it does not.
					if ((null != col) && (col.getKeyPos() < 1)
							&& (m_sdbTable.getColumns().size() > 1)) {
						RemoveColumnAction removeColumnAction = new RemoveColumnAction();
						removeColumnAction.setActiveEditor(this);
						menuMgr.add(removeColumnAction);
					}
					// Only columns added in this session can be moved, so existing column order is
					// never reordered through the menu.
					if ((null != col) && col.getColumnIsNew()) {
						MoveColumnUpAction moveColumnUpAction = new MoveColumnUpAction();
						moveColumnUpAction.setActiveEditor(this);
						menuMgr.add(moveColumnUpAction);
						MoveColumnDownAction moveColumnDownAction = new MoveColumnDownAction();
						moveColumnDownAction.setActiveEditor(this);
						menuMgr.add(moveColumnDownAction);
					}
				}
			}
			
			if ((m_sdbTable != null) && (m_sdbTable.getMode() != MaxDBCatalogObject.MODE_NEW)){
				if (m_formEditor.getActivePageInstance() instanceof StatisticFormPage) {
					menuMgr.add(new Separator());
					menuMgr.add(new UpdateStatistics(false));
					UpdateStatistics updateCols = new UpdateStatistics(true); 
					// The column statistics entry is enabled only while the table is in show mode.
					updateCols.setEnabled(getSDBTable().getMode() == MaxDBCatalogObject.MODE_SHOW);
					menuMgr.add(updateCols);
				}
			}
		}
		super.fillContextMenu(menuMgr);
	}

	public TableDefFormEditor getEditor() {
		return m_formEditor;
	}

	/**
	 * Clearing wipes schema, name and mode, so they are saved first and put back before the model
	 * is re-attached to the input and redisplayed.
	 */
	public void reload() {

		String schema = m_sdbTable.getSchema();
		String name = m_sdbTable.getName();
		int mode = m_sdbTable.getMode();
		this.clear();
		m_sdbTable.setSchema(schema);
		m_sdbTable.setName(name);
		m_sdbTable.setMode(mode);
		((CatalogEditorInput) this.getEditorInput()).setMaxDBCatalogObject(m_sdbTable);
		show();
	}

	/**
	 * Synchronises the widgets with the model in the input. A new table gets one empty column if
	 * it has none; any other table gets a fixed part name and a single, disabled schema entry.
	 */
	protected void show() {
		m_sdbTable = getSDBTable();

		if (m_sdbTable == null) return;
		
		if (m_sdbTable.getMode() != MaxDBCatalogObject.MODE_NEW) {
			setMyPartName(m_sdbTable.getSchema() + "." + m_sdbTable.getName(), false);
		} else if (m_sdbTable.getColumns().size() < 1){
			m_sdbTable.createColumn();
		}
		
		m_name.setEditable(m_sdbTable.getMode() != MaxDBCatalogObject.MODE_SHOW);

		if ((null != m_sdbTable.getName() && (m_sdbTable.getName().length() > 0))) {
			// The modify listener is detached while the text is set from the model so loading a
			// name does not count as a user edit.
			m_name.removeModifyListener(m_nameModifyListener);
			m_name.setText(m_sdbTable.getName());
			m_name.addModifyListener(m_nameModifyListener);
		}
		
		if (m_sdbTable.getMode() != MaxDBCatalogObject.MODE_NEW) {			
			m_schemas.removeAll();
			m_schemas.add(m_sdbTable.getSchema());
			// Selecting the only entry programmatically must not run the schema listener, which
			// would rewrite the schema and mark the editor dirty.
			m_schemas.removeSelectionListener(m_schemasSelectionListener);
			m_schemas.select(0);
			m_schemas.addSelectionListener(m_schemasSelectionListener);
			m_schemas.setEnabled(false);
		}

		// Editable tables get a history on first display, seeded with the current state as entry
		// 0, which is also the initial saved index.
		if ((m_sdbTable.getMode() != MaxDBCatalogObject.MODE_SHOW) && (m_sdbTable.getTableHistory() == null)) {
			TableHistory history;
			history = new TableHistory();
			m_sdbTable.setTableHistory(history);
			history.addTable(m_sdbTable);
		}

		setUpperCaseHandling(m_name);
		setFocus();

		updateActionBars();
		m_formEditor.setSelectedPageIndex(0);
	}

	public boolean isSaveOnCloseNeeded() {
		return (SQLStudioUIPlugin.getPreferences().getConfirmSaving() && (null != m_sdbTable) && (m_sdbTable.getMode() != MaxDBCatalogObject.MODE_SHOW));
	}
	
	/**
	 * Compares XML serialisations rather than object identity. For example, after saving with
	 * three history entries the saved index is 2; an edit adds entry 3, whose XML differs from
	 * entry 2, so the editor is dirty until the text matches again.
	 */
	public boolean isDirty() {
		if (m_sdbTable == null) return false;
		if (m_sdbTable.getMode() == MaxDBCatalogObject.MODE_SHOW) return false;

		if (null == m_sdbTable.getTableHistory()) {
			return false;
		}
		SDBTable old = m_sdbTable.getTableHistory().getTable(m_savedHistoryIndex);
		if (null == old) return false;
		
		return !m_sdbTable.toXMLString(false).equals(old.toXMLString(false));
	}

	/**
	 * Assumes a table history exists when clearing the flag; both cases fire a dirty property
	 * change so the workbench re-queries isDirty.
	 */
	public void setDirty(boolean dirty) {
		if (!dirty) {
			m_savedHistoryIndex = m_sdbTable.getTableHistory().getHistorySize()-1;
		}
		firePropertyChange(IEditorPart.PROP_DIRTY);
	}

	public void doSave(IProgressMonitor monitor) {
		 m_formEditor.doSave( monitor );
	}

	/**
	 * Save-as has no own dialog here; it uses the same form-editor save path with a null progress
	 * monitor.
	 */
	public void doSaveAs()  {
		m_formEditor.doSave( new NullProgressMonitor());
	}

	public boolean isSaveAsAllowed() {
		if (m_sdbTable == null) return false;
		if (m_sdbTable.getMode() == MaxDBCatalogObject.MODE_SHOW) return false;
		return true;
	}

	public void refresh() {
		show();
	}

	/**
	 * Loads the full definition of the pasted catalog table into a temporary model under a busy
	 * cursor and, on success, takes it over as a new table. The name and schema currently shown in
	 * the editor replace the copied ones.
	 */
	public void pasteTable(final ITableMaxDB table) {
		
		if (m_sdbTable.getMode() != MaxDBCatalogObject.MODE_NEW) return;
		
		final MaxDBTable tmpTable = new MaxDBTable();
		tmpTable.setSchema(table.getSchema());
		tmpTable.setName(table.getName());
		tmpTable.setMode(MaxDBCatalogObject.MODE_SHOW);
		// A one-element array lets the anonymous runnable report failure back to this method.
		final boolean[] failed = new boolean[1];
		
		try {
			IProgressService progressService = PlatformUI.getWorkbench().getProgressService();
			progressService.busyCursorWhile(new IRunnableWithProgress() {
					public void run(IProgressMonitor monitor)
			        throws InvocationTargetException,
						InterruptedException {
						try {
							tmpTable.populateDesignTableAttributes(getSQLSession());
						} catch (SQLException ex) {
							failed[0] = true;
							logConsoleError(Resources.getString("ErrorText_Init_Editor"));
							SQLStudioLog.getLogger().error(Resources.getString("ErrorText_Init_Editor"),ex);
							return;
						} finally {
							putConnectionRememberAttributes();
						}
					}
				});
		} catch (Exception ex) {
				failed[0] = true;
				logConsoleError(Resources.getString("ErrorText_Init_Editor"));
				SQLStudioLog.getLogger().error(Resources.getString("ErrorText_Init_Editor"),ex);
		} finally {
			putConnectionRememberAttributes();
		}

		// After a load error the current definition is kept.
		if (failed[0]) return;
		m_formEditor.clear();
		m_sdbTable = tmpTable;
		m_sdbTable.setSchema(m_schemas.getText());
		m_sdbTable.setName(m_name.getText());
		m_sdbTable.setMode(MaxDBCatalogObject.MODE_NEW);
		((CatalogEditorInput) this.getEditorInput()).setMaxDBCatalogObject(m_sdbTable);
		show();
		m_formEditor.setSelectedPageIndex(0);
	}
	
	/**
	 * Reads catalog resources from the clipboard and pastes each MaxDB table in turn; because each
	 * successful paste replaces the model and keeps it in new mode, the last table that loads
	 * wins.
	 */
	protected void paste() {
		if (m_sdbTable.getMode() != MaxDBCatalogObject.MODE_NEW) return;
	    Clipboard clipboard = new Clipboard(null);
	    
	   	Object data = clipboard.getContents(ResourceTransfer.getInstance());
		if (data instanceof IResource[]) {
			IResource[] resources = (IResource[])data;
			for (int i = 0; i < resources.length; i++) {
				if (resources[i] instanceof ITableMaxDB) {
					ITableMaxDB table = (ITableMaxDB) resources[i];
					pasteTable(table);
				}
			}
		}
		clipboard.dispose();
	}

	/**
	 * Restarts undo history from the state present when the controls are created, so edits made
	 * during loading are not undoable.
	 */
	public void createPartControl(Composite parent) {
		super.createPartControl(parent);
		if ((null != m_sdbTable) && (null != m_sdbTable.getTableHistory())) {
			m_sdbTable.getTableHistory().reset();
			m_sdbTable.getTableHistory().addTable(m_sdbTable);			
		}
	}
	
	public void aboutToRun(IJobChangeEvent event) {
	}

	public void awake(IJobChangeEvent event) {
	}

	/**
	 * Called on the job's thread, so widget updates are posted with asyncExec. A successful SQL
	 * execution without a follow-up job re-prepares an altered table or adds a new one to the
	 * catalog tree, then resets the history to the new state and clears the dirty flag.
	 */
	public void done(IJobChangeEvent event) {
		if (event.getJob() instanceof CatalogExecuteJob) {
			final CatalogExecuteJob job = (CatalogExecuteJob)event.getJob();
			// Jobs are matched to this editor by identity of the table model they were started
			// for.
			if (job.getIdentifier() == m_sdbTable){
				if ((job.getResult().getException() == null)&&
					(job.getType() == SQLStudioJob.EXECUTE_SQL) &&
					(!job.getHasFollowUpJob())){
					Display.getDefault().asyncExec(new Runnable(){
						public void run(){
							
							if (m_sdbTable.getMode() == MaxDBCatalogObject.MODE_ALTER){
					  			m_sdbTable.prepareForAlter();
					  			show();
								IResource tmp = ((CatalogEditorInput) getEditorInput()).getResource();
								tmp.setName(m_sdbTable.getName());
								tmp.refresh();
					  		}
							if (m_sdbTable.getMode() == MaxDBCatalogObject.MODE_NEW){
								m_sdbTable.setNewSchema(null);
								addNewTableToCatalogTree();
					  		}
							if (m_sdbTable.getTableHistory() != null) {
								m_sdbTable.getTableHistory().reset();
								m_sdbTable.getTableHistory().addTable(m_sdbTable);
							}
							setDirty(false); 
							setMyPartName(m_sdbTable.getSchema() + "." + m_sdbTable.getName(), false);
						}
					});
				}
				if (job.getType() == SQLStudioJob.UPDATE_STATISTIC){
					// The statistics refresh is called here directly, outside the asyncExec block
					// used above.
					m_formEditor.updateStatistic();
				}
			}
			// Index jobs are matched by index name against this table, not by identity. The table
			// is repopulated from the database on the UI thread before the refresh.
			if ((job.getIdentifier() instanceof MaxDBIndex) &&
				(null != m_sdbTable.getIndexByName(((MaxDBIndex)job.getIdentifier()).getName()))){
				if ((job.getType() == SQLStudioJob.RECREATE_INDEX)||(job.getType() == SQLStudioJob.RESET_INDEX)){
					// Only the last job in a chain triggers the reload, and only when it finished
					// without an exception.
					if (!job.getHasFollowUpJob())
					if (job.getResult().getException() == null){
						Display.getDefault().asyncExec(new Runnable(){
							public void run(){
								try {
									String schema = m_sdbTable.getSchema();
									String name = m_sdbTable.getName();
									int mode = m_sdbTable.getMode();
									m_sdbTable.clear();					
									m_sdbTable.setSchema(schema);
									m_sdbTable.setName(name);
									m_sdbTable.setMode(mode);
									m_sdbTable.populateDesignTableAttributes(getSQLSession());
									if (m_sdbTable.getMode() != MaxDBCatalogObject.MODE_NEW){
										show();
										getEditor().setActivePage("IndexDefFormPage", null);
									}
								} catch (SQLException ex) {
									CorePlugin.logConsoleError(Resources.getString("ErrorText_SQL_Operation"));
									SQLStudioLog.getLogger().error(Resources.getString("ErrorText_SQL_Operation"),ex);
								}
							}
						});
					}
				}
			}
		}
	}

	/**
	 * Returns silently when the input or its resource is missing, so a table is added to the tree
	 * only when the connection key is known.
	 */
	private void addNewTableToCatalogTree() {
		CatalogEditorInput input = (CatalogEditorInput) getEditorInput();
		if (null == input) return;
		ICatalogObject catObject = (ICatalogObject) input.getResource();
		if (null == catObject) return;
		IConnectionKey conKey = catObject.getConnectionKey();
		SQLStudioUIPlugin.addNewTableToCatalogTree(conKey, m_sdbTable.getSchema(), m_sdbTable.getName(), "TABLE", ( m_sdbTable instanceof MaxDBTable ) );
	}

	public void running(IJobChangeEvent event) {
	}
	
	public void scheduled(IJobChangeEvent event) {
	}

	public void sleeping(IJobChangeEvent event) {
	}

	/**
	 * Decides by server version: any major version below 7 returns true, and version 7 only for
	 * minor versions below 7, so 7.6 gives true while 7.7 and 8.0 give false; no connection or a
	 * metadata error gives false.
	 */
	public boolean getIsLongTypeSupported() {
		if (!isConnected()) return false;
		try {
			if (getSQLSession().getDatabaseMetaData().getDatabaseMajorVersion() < 7) return true;
			return ((getSQLSession().getDatabaseMetaData().getDatabaseMajorVersion() == 7)&&(getSQLSession().getDatabaseMetaData().getDatabaseMinorVersion() < 7));
		} catch (SQLException ex){
			return false;
		}
	}	

	/**
	 * Reopens the table with a new session chosen by the read-only flag. It keeps schema, name and
	 * the selected page, clears the model, returns the current connection, fetches the session
	 * from the catalog object, repopulates under a busy cursor and finally restores the page.
	 */
	protected void runEditAction() throws Exception {
		final String schema = m_sdbTable.getSchema();
		final String table;
		// In alter mode the name comes from the alter table when one exists, so a pending rename
		// is used as the name to reload.
		if (m_sdbTable.getMode() == MaxDBCatalogObject.MODE_ALTER) {
			SDBTable alterTable = ((MaxDBTable)m_sdbTable).getAlterTable();
			if (alterTable != null) {
				table = alterTable.getName();
			}
			else {
				table = m_sdbTable.getName();
			}
		}
		else 
			table = m_sdbTable.getName();
		int selectedPage = m_formEditor.getSelectedPageIndex();
		clear();
		m_sdbTable.setSchema(schema);
		m_sdbTable.setName(table);
		// The new mode is chosen from the read-only flag alone, regardless of the mode before
		// clearing.
		m_sdbTable.setMode(this.m_editorReadOnly?2:1);
		getSQLSession().putConnection();
		ICatalogObject catObj = (ICatalogObject) ((CatalogEditorInput) getEditorInput()).getResource();
		UM_SessionSQL session=null;
		if ( this.m_editorReadOnly )
		{
			session = catObj.getSQLSession("ON");
		}
		else
			session = catObj.getSQLSession("OFF");
		
		setSQLSession(session);
		
		final UM_SessionSQL tmpSession = session;
		IProgressService progressService = PlatformUI.getWorkbench().getProgressService();
		progressService.busyCursorWhile(new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor)
		        throws InvocationTargetException,
					InterruptedException {
					try {
						if ( null != tmpSession )
						{
							m_sdbTable.populateDesignTableAttributes(tmpSession);
							tmpSession.getConnection().commit(); // terminate read only connection
						}
						
						// Only writable editors are prepared for alteration; errors while
						// populating are logged, and the editor is still refreshed with whatever
						// state was loaded.
						if ( !m_editorReadOnly)
							m_sdbTable.prepareForAlter();
					} catch (Exception ex) {
						logConsoleError(Resources.getString("ErrorText_Init_Editor"));						
						SQLStudioLog.getLogger().error(Resources.getString("ErrorText_Init_Editor"),ex);
					}
				}
			});
		refresh();
		m_formEditor.setSelectedPageIndex(selectedPage);		
	}
	
}
