/*
 * Form editor for one synonym catalog object that shows its name, target table, public flag and
 * comment, and sets which fields can be edited by the object's mode (new, alter or show).
 * createContent builds the widgets, registers the editor as a listener on all Eclipse jobs and
 * calls show, which copies the MaxDBSynonym into the widgets; listeners on the public box and
 * comment field write user changes back into the synonym. reload and runEditAction refill the
 * synonym from the database under a busy cursor, and pasteTable sets its target table; each ends
 * with show. When a CatalogExecuteJob for this object finishes without error, done updates the
 * catalog tree on the UI thread.
 */
package com.sap.sdb.tools.ui.sqlstudio.editor.synonymeditor;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.catalog.ICatalogObject;
import com.sap.sdb.tools.resources.catalog.ITableMaxDB;
import com.sap.sdb.tools.resources.usermanagement.IConnectionKey;
import com.sap.sdb.tools.ui.sqlstudio.Resources;
import com.sap.sdb.tools.ui.sqlstudio.SQLStudioJob;
import com.sap.sdb.tools.ui.sqlstudio.SQLStudioLog;
import com.sap.sdb.tools.ui.sqlstudio.SQLStudioUIPlugin;
import com.sap.sdb.tools.ui.sqlstudio.action.ExportSQLAction;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.CatalogExecuteJob;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.MaxDBCatalogObject;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.MaxDBSynonym;
import com.sap.sdb.tools.ui.sqlstudio.editor.CatalogEditorInput;
import com.sap.sdb.tools.ui.sqlstudio.editor.CatalogObjectDropTargetListener;
import com.sap.sdb.tools.ui.sqlstudio.editor.CatalogObjectEditor;
import com.sap.sdb.tools.usermanagement.UM_SessionSQL;

import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.ManagedForm;
import org.eclipse.ui.progress.IProgressService;

public class SynonymEditor extends CatalogObjectEditor implements IJobChangeListener {
	public static final String EDITOR_ID = "com.sap.sdb.tools.ui.sqlstudio.editor.synonymeditor.SynonymEditor";
	/**
	 * Taken from the editor input on every show(); the widget listeners write into whatever
	 * instance this holds.
	 */
	private MaxDBSynonym m_maxdbSynonym;

	private Text m_forTable;
	private Button m_isPublic;

	SelectionListener m_isPublicSelectionListener;
	
	public SynonymEditor() {
		super();
	}
	
	public void createContent(ManagedForm parent) {
		super.createContent(parent);

		FormData formData = new FormData();
		formData.left = new FormAttachment(0, 5);
		formData.top = new FormAttachment(0, 5);
		Label lblSynonymName = toolkit.createLabel(m_container, Resources.getString("SynonymEditor.SynonymName"));
		lblSynonymName.setLayoutData(formData);

		formData = new FormData();
		// Every input control is attached to the right edge of the synonym-name label, so all
		// inputs line up in one column.
		formData.left = new FormAttachment(lblSynonymName, 5);
		formData.right = new FormAttachment(100, -1);
		formData.top = new FormAttachment(0, 5);
		m_name = toolkit.createText(m_container, "");
		// The name field takes at most 32 characters and starts read-only; show() sets whether it
		// can be edited, based on the mode.
		m_name.setTextLimit(32);
		m_name.setLayoutData(formData);
		m_name.setEditable(false);
		// show() later detaches and reattaches m_nameModifyListener around its own setText.
		setNameModifyListener();

		formData = new FormData();
		formData.left = new FormAttachment(0, 5);
		formData.top = new FormAttachment(m_name, 5);
		Label lblForTable = toolkit.createLabel(m_container, Resources.getString("SynonymEditor.For_Table"));
		lblForTable.setLayoutData(formData);

		formData = new FormData();
		formData.left = new FormAttachment(lblSynonymName, 5);
		formData.right = new FormAttachment(100, -1);
		formData.top = new FormAttachment(m_name, 5);
		m_forTable = toolkit.createText(m_container, "");
		m_forTable.setLayoutData(formData);

		formData = new FormData();
		formData.left = new FormAttachment(0, 5);
		formData.top = new FormAttachment(m_forTable, 10);
		Label lblIsPublic = toolkit.createLabel(m_container, Resources.getString("SynonymEditor.Public"));
		lblIsPublic.setLayoutData(formData);

		formData = new FormData();
		formData.left = new FormAttachment(lblSynonymName, 5);
		formData.right = new FormAttachment(100, -1);
		formData.top = new FormAttachment(m_forTable, 10);
		m_isPublic = toolkit.createButton(m_container, "", SWT.CHECK);
		m_isPublic.setLayoutData(formData);
		// Starts disabled; show() enables it only in MODE_NEW.
		m_isPublic.setEnabled(false);
		m_isPublicSelectionListener = new SelectionListener() {
			public void widgetSelected(SelectionEvent e){
				// Toggling the box writes straight into the synonym, with no separate apply step.
				m_maxdbSynonym.setPublic(m_isPublic.getSelection());
			}
			public void widgetDefaultSelected(SelectionEvent e){}
		};
		m_isPublic.addSelectionListener(m_isPublicSelectionListener);

		formData = new FormData();
		formData.left = new FormAttachment(0, 5);
		formData.top = new FormAttachment(m_isPublic, 5);
		Label lblComment = toolkit.createLabel(m_container, Resources.getString("SynonymEditor.Comment"));
		lblComment.setLayoutData(formData);

		formData = new FormData();
		formData.left = new FormAttachment(0, 5);
		formData.right = new FormAttachment(100, -1);
		formData.top = new FormAttachment(lblComment, 5);
		// The comment box stretches to the bottom of the form and takes the remaining height.
		formData.bottom = new FormAttachment(100, -5);
		m_comment = toolkit.createText(m_container, "", SWT.MULTI);
		m_comment.setLayoutData(formData);
		m_comment.setEditable(false);
		m_txtCommentModifyListener = new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				m_maxdbSynonym.setComment(m_comment.getText());
			}
		};
		m_comment.addModifyListener(m_txtCommentModifyListener);		

		toolkit.paintBordersFor(m_container);

		createContextMenu();
		
		CatalogObjectDropTargetListener dragDrop = new CatalogObjectDropTargetListener(this);
		// Catalog objects dragged onto the form are accepted as copies, through the transfer type
		// that the drop listener supplies.
		DropTarget dropTarget = new DropTarget(m_container, DND.DROP_COPY | DND.DROP_DEFAULT);
		dropTarget.setTransfer(new Transfer[] {dragDrop.getTransfer()});
		dropTarget.addDropListener(dragDrop);

		// Listens to every job of the platform job manager; done filters for the relevant ones,
		// and dispose removes the listener.
		Job.getJobManager().addJobChangeListener(this);
		
		// The widgets must exist before show fills them.
		show();	
	}
	
	/**
	 * Fills the context menu for this catalog editor
	 * @param menuMgr
	 */
	protected void fillContextMenu(IMenuManager menuMgr){
		// With no connection, only the base-class entries appear.
		if(isConnected()){
			// copy - paste
			if(m_maxdbSynonym.getMode() == MaxDBCatalogObject.MODE_NEW){
				PasteAction paste = new PasteAction();
				menuMgr.add(paste);
				paste.setEnabled(m_maxdbSynonym.getMode() == MaxDBCatalogObject.MODE_NEW);
				menuMgr.add(new Separator());
			}
			// execute			
			if(m_maxdbSynonym.getMode() != MaxDBCatalogObject.MODE_SHOW){
				String name = Resources.getString("SynonymEditor.Action_Name_Create_Synonym");
				if(m_maxdbSynonym.getMode() == MaxDBCatalogObject.MODE_ALTER)
					name = Resources.getString("SynonymEditor.Action_Name_Alter_Synonym");
				m_executeSQLAction.setName(name);
				menuMgr.add(m_executeSQLAction);				
			}
			
			ExportSQLAction exportSQLAction = new ExportSQLAction();
			exportSQLAction.setActiveEditor(this);
			menuMgr.add(exportSQLAction);
			// Export is always listed when connected, but it is enabled only when the synonym has
			// a non-empty name.
			if(m_maxdbSynonym != null && m_maxdbSynonym.getName() != null && m_maxdbSynonym.getName().length() > 0) {
				exportSQLAction.setEnabled(true);
			} else {
				exportSQLAction.setEnabled(false);
			}
		}
		// The base-class entries are appended after this editor's own.
		super.fillContextMenu(menuMgr);
	}	

	protected void show(){

		// Re-read from the editor input each time, so a synonym that pasteTable or reload stores
		// there is what gets shown.
		m_maxdbSynonym = (MaxDBSynonym) getMaxDBCatalogObject();
		
		m_name.setEditable(m_maxdbSynonym.getMode() != MaxDBCatalogObject.MODE_SHOW);
		// The name listener is detached while the text is set, so filling the field does not fire
		// it.
		m_name.removeModifyListener(m_nameModifyListener);
		m_name.setText(m_maxdbSynonym.getName() != null ?  m_maxdbSynonym.getName() : "");
		m_name.addModifyListener(m_nameModifyListener);
		
		// Shown as schema.table, or as the table alone when the schema is null or empty; for
		// example, schema HR and table EMP give HR.EMP.
		String tmp = m_maxdbSynonym.getTableSchema() != null && m_maxdbSynonym.getTableSchema().length()>0 ? m_maxdbSynonym.getTableSchema() + "." : "";
		tmp += m_maxdbSynonym.getTableName() != null ? m_maxdbSynonym.getTableName() : "";
		m_forTable.setText(tmp);
		// The target-table field is read-only in every mode; within this class, pasteTable is what
		// sets the table.
		m_forTable.setEditable(false);
		
		m_isPublic.setSelection(m_maxdbSynonym.getPublic());
		// Public can be chosen only for a new synonym.
		m_isPublic.setEnabled(m_maxdbSynonym.getMode() == MaxDBCatalogObject.MODE_NEW);

		// The comment listener stays attached here, so setText writes the same text back into the
		// synonym.
		m_comment.setText(m_maxdbSynonym.getComment() != null ? m_maxdbSynonym.getComment() : "");
		m_comment.setEditable(m_maxdbSynonym.getMode() != MaxDBCatalogObject.MODE_SHOW);
		setUpperCaseHandling(m_name);
		
		updateActionBars();
	}	


	public void reload() {
		// Schema, name and mode are read before clear() and the mode is set again afterwards, so
		// the reload fetches the same synonym in the same mode.
		final String schema = m_maxdbSynonym.getSchema();
		final String name = m_maxdbSynonym.getName();
		final int mode = m_maxdbSynonym.getMode();	
		clear();

		try {
			m_maxdbSynonym.setMode(mode);
			IProgressService progressService = PlatformUI.getWorkbench().getProgressService();
			// busyCursorWhile runs the load with a busy cursor. An SQLException is written to the
			// console and the log rather than passed on.
			progressService.busyCursorWhile(new IRunnableWithProgress() {
					public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
						try {
							m_maxdbSynonym.populateSynonym(getSQLSession(), schema, name);
						} catch (SQLException ex) {
							logConsoleError(Resources.getString("ErrorText_Load_CatalogObject"));
							SQLStudioLog.getLogger().error(Resources.getString("ErrorText_Load_CatalogObject"), ex);
						} finally {
							// putConnectionRememberAttributes runs in both finally blocks, so it
							// happens even when the load or busyCursorWhile itself fails.
							putConnectionRememberAttributes();							
						}
					}
				}
			);
		} catch (Exception ex) {
			logConsoleError(Resources.getString("ErrorText_Load_CatalogObject"));
			SQLStudioLog.getLogger().error(Resources.getString("ErrorText_Load_CatalogObject"), ex);
		} finally {
			putConnectionRememberAttributes();			
		}

		((CatalogEditorInput) getEditorInput()).setMaxDBCatalogObject(m_maxdbSynonym);

		// The editor input now holds the reloaded synonym, which show() reads back.
		show();
	}
	
	public void dispose() {
		super.dispose();
		// Unregisters from the global job manager so that done is no longer called for this closed
		// editor.
		Job.getJobManager().removeJobChangeListener(this);
	}
	
	public void pasteTable(ITableMaxDB table) {
		// Keeps whatever name is typed, points the synonym at the given table's schema and name,
		// and switches it to MODE_NEW before storing it in the input.
		m_maxdbSynonym.setName(m_name.getText());
		m_maxdbSynonym.setTableSchema(table.getSchema());
		m_maxdbSynonym.setTableName(table.getName());
		m_maxdbSynonym.setMode(MaxDBCatalogObject.MODE_NEW);
		
		((CatalogEditorInput) getEditorInput()).setMaxDBCatalogObject(m_maxdbSynonym);
		
		show();
	}
	
	public void aboutToRun(IJobChangeEvent event) {
	}

	public void awake(IJobChangeEvent event) {
	}

	public void done(IJobChangeEvent event) {
		if(event.getJob() instanceof CatalogExecuteJob){
			CatalogExecuteJob job = ((CatalogExecuteJob)event.getJob());

			// Ignores jobs for other catalog objects (compared by identity), jobs of any type
			// other than EXECUTE_SQL, and jobs whose result holds an exception.
			if(job.getIdentifier() != getMaxDBCatalogObject() || job.getType() != SQLStudioJob.EXECUTE_SQL || job.getResult().getException() != null)
				return;
			
			// Job listeners are called from job threads, so the tree and resource updates are
			// posted to the UI thread.
			Display.getDefault().asyncExec(new Runnable(){
				public void run(){
					// A created synonym gets a new tree node; an altered one is prepared for alter
					// again, and its tree resource is renamed and refreshed.
					if(m_maxdbSynonym.getMode() == MaxDBCatalogObject.MODE_NEW)
						addNewSynonymToCatalogTree();
					else if(m_maxdbSynonym.getMode() == MaxDBCatalogObject.MODE_ALTER){
						m_maxdbSynonym.prepareForAlter();
						IResource tmp = ((CatalogEditorInput) getEditorInput()).getResource();
						tmp.setName(m_maxdbSynonym.getName());
						tmp.refresh();
					}
				}
			});
		}
	}

	public void running(IJobChangeEvent event) {
	}

	public void scheduled(IJobChangeEvent event) {
	}

	public void sleeping(IJobChangeEvent event) {
	}

	private void addNewSynonymToCatalogTree(){
		CatalogEditorInput input = (CatalogEditorInput) getEditorInput();
		// Returns quietly if the input or its resource is missing.
		if( input == null )
			return;

		ICatalogObject catObject = (ICatalogObject) input.getResource();		
		if (catObject == null)
			return;
		
		IConnectionKey conKey = catObject.getConnectionKey();
		// A public synonym is added with an empty schema, a private one under its own schema; the
		// node type is SYNONYM.
		SQLStudioUIPlugin.addNewTableToCatalogTree(conKey, m_maxdbSynonym.getPublic() ? "" : m_maxdbSynonym.getSchema(), 
												   m_maxdbSynonym.getName(), "SYNONYM", true);
	}
	
	protected void runEditAction() throws Exception {		
		String name = "";
		// In MODE_ALTER the name comes from the object returned by getAlterMaxDBCatalogObject
		// rather than from the edited synonym, and that name is used for the lookup after clear().
		String schema = m_maxdbSynonym.getSchema();
		
		// backup
		if(m_maxdbSynonym.getMode() == MaxDBCatalogObject.MODE_ALTER)
			name = m_maxdbSynonym.getAlterMaxDBCatalogObject().getName();
		else 
			name = m_maxdbSynonym.getName();

		clear();
		
		m_maxdbSynonym.setSchema(schema);
		m_maxdbSynonym.setName(name);
		// The mode becomes 2 when the editor is read-only and 1 otherwise.
		m_maxdbSynonym.setMode(m_editorReadOnly ? 2 : 1);
		
		// release old connection and set a new one with different parameters
		getSQLSession().putConnection();
		// The current connection has already been handed back; the catalog object now supplies a
		// session with parameter ON when read-only and OFF otherwise, and it becomes this editor's
		// session.
		ICatalogObject catObj = (ICatalogObject)((CatalogEditorInput) getEditorInput()).getResource();
		UM_SessionSQL session = null;
		if(m_editorReadOnly){
			session = catObj.getSQLSession("ON");
		} else {
			session = catObj.getSQLSession("OFF");
		}
		setSQLSession(session);
		final UM_SessionSQL tmpSession = session;
				
		IProgressService progressService = PlatformUI.getWorkbench().getProgressService();
		progressService.busyCursorWhile(new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					try {
						// With no session, the load and commit are skipped, but prepareForAlter
						// still runs for an editable editor.
						if(tmpSession != null){
							m_maxdbSynonym.populateSynonym(tmpSession, m_maxdbSynonym.getSchema(), m_maxdbSynonym.getName());
							tmpSession.getConnection().commit();
						}
						if (!m_editorReadOnly) {
							m_maxdbSynonym.prepareForAlter();
						}
					} catch (Exception ex) {
						// Any failure, the commit included, is only logged; show() still runs with
						// whatever was loaded.
						logConsoleError(Resources.getString("ErrorText_Init_Editor"));
						SQLStudioLog.getLogger().error(Resources.getString("ErrorText_Init_Editor"), ex);
					}
				}
			}
		);
		
		show();
	}
}
