package com.sap.sdb.tools.ui.sqlstudio.editor.indexeditor;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.resources.catalog.ICatalogObject;
import com.sap.sdb.tools.resources.catalog.ITableMaxDB;
import com.sap.sdb.tools.ui.sqlstudio.Resources;
import com.sap.sdb.tools.ui.sqlstudio.SQLStudioJob;
import com.sap.sdb.tools.ui.sqlstudio.SQLStudioLog;
import com.sap.sdb.tools.ui.sqlstudio.action.EnDisableIndexAction;
import com.sap.sdb.tools.ui.sqlstudio.action.ExportSQLAction;
import com.sap.sdb.tools.ui.sqlstudio.action.RecreateIndexAction;
import com.sap.sdb.tools.ui.sqlstudio.action.ResetIndexAction;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.CatalogExecuteJob;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.MaxDBCatalogObject;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.MaxDBIndex;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.MaxDBTable;
import com.sap.sdb.tools.ui.sqlstudio.editor.CatalogEditorInput;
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
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.ManagedForm;
import org.eclipse.ui.progress.IProgressService;

public class IndexEditor extends CatalogObjectEditor implements IJobChangeListener {

    //$JL-CLASS_NAMING$
    public static final String EDITOR_ID = "com.sap.sdb.tools.ui.sqlstudio.editor.indexeditor.IndexEditor";
    IndexContainer m_indexContainer = null;

	@Override
	public void createContent(ManagedForm parent) {
		super.createContent(parent);

		// add simple layout to columnContainer section
		GridLayout gridLayout = new GridLayout();
	    gridLayout.numColumns = 1;
		m_container.setLayout(gridLayout);
		
        // add new IndexContainer to main container section
		m_indexContainer = new IndexContainer(m_container, toolkit, getIdentifierUpperCase(), getMaxDBCatalogObject().getMode());
		toolkit.adapt(m_indexContainer, false, false);
		
    	gridLayout = new GridLayout();
	    gridLayout.numColumns = 1;
	    gridLayout.verticalSpacing = 1;
	    gridLayout.horizontalSpacing = 1;
	    gridLayout.marginWidth = 1;
	    gridLayout.marginHeight = 1;
	    
		m_indexContainer.setLayout(gridLayout);
		GridData gd = new GridData(GridData.FILL_BOTH);
		m_indexContainer.setLayoutData(gd);
		m_indexContainer.createContainerArea();
		
		createContextMenu();

        // Registers with the global job manager so done() hears about catalog jobs. dispose()
        // removes it again; without that, finished jobs would keep reloading a closed editor.
        Job.getJobManager().addJobChangeListener(this);
        
        // show index
        show();
	}

	
	@Override
	public void setFocus() {
		m_indexContainer.setFocus();
	}
	
	@Override
	protected void createContextMenu() {
		super.createContextMenu();
		m_indexContainer.setMenu(m_contextMenu);
		setMenu(m_indexContainer);		
	}
	
	@Override
	public void dispose() {
		super.dispose();
		// Pairs with the registration in createContent; the job manager would otherwise keep this
		// editor reachable.
		Job.getJobManager().removeJobChangeListener(this);
	}
	

	/**
	 * Fill Context Menu with actions
	 * 
	 * @param menuMgr
	 */
	@Override
	protected void fillContextMenu(IMenuManager menuMgr) {
		if (isConnected()) {
			// mode 2: view, mode 1: alter
			if (m_indexContainer.getIndex().getMode() != MaxDBCatalogObject.MODE_SHOW) {
				
				String s = Resources.getString("IndexEditor.Action_Name_1"); // create
				if (m_indexContainer.getIndex().getMode() == MaxDBCatalogObject.MODE_ALTER) {
					s = Resources.getString("IndexEditor.Action_Name_2"); // alter
				}
				m_executeSQLAction.setName(s);
				menuMgr.add(m_executeSQLAction);
			}
			
			ExportSQLAction exportSQL = new ExportSQLAction();
			exportSQL.setActiveEditor(this);
			menuMgr.add(exportSQL);
			// Export is enabled only when the index has a non-empty name.
			if ((m_indexContainer != null) && (m_indexContainer.getIndex().getName() != null) && (m_indexContainer.getIndex().getName().length() > 0)) {
				exportSQL.setEnabled(true);
				
				if (m_indexContainer.getIndex().getMode() == MaxDBCatalogObject.MODE_ALTER) {
					menuMgr.add(new Separator());
					// Recreate is offered only for an index flagged as bad.
					if (m_indexContainer.getIndex().getBad()) {
						RecreateIndexAction recreateIndex = new RecreateIndexAction();
						recreateIndex.setActiveEditor(this);
						menuMgr.add(recreateIndex);
					}
					
					EnDisableIndexAction disable = new EnDisableIndexAction(true);
					disable.setActiveEditor(this);
					menuMgr.add(disable);										

					EnDisableIndexAction enable = new EnDisableIndexAction(false);
					enable.setActiveEditor(this);
					menuMgr.add(enable);										
					
					menuMgr.add(new Separator());

					ResetIndexAction resetIndex = new ResetIndexAction();
					resetIndex.setActiveEditor(this);
					menuMgr.add(resetIndex);
				}
				
			} else {
				exportSQL.setEnabled(false);
			}
		}
		super.fillContextMenu(menuMgr);
	}

	
	/**
	 * Reload editor
	 */
	public void reload() {
		// save all needed attributes
		MaxDBIndex maxDBIndex = m_indexContainer.getIndex();
		final String schema = maxDBIndex.getSchema();
		final String name = maxDBIndex.getName();
		final String tableName = maxDBIndex.getTableName();
		final int mode = maxDBIndex.getMode();
		
		try {
			// create table object
			final MaxDBTable maxDBTable = new MaxDBTable();
			maxDBTable.setMode(mode);
			IProgressService service = PlatformUI.getWorkbench().getProgressService();			
			IRunnableWithProgress runnable = new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					try {
						// load the table object from the database
						maxDBTable.populateTablePartial(getSQLSession(), schema, tableName, true, false, false, true, false, false, false);
					} catch (SQLException e) {
                        // log exception into console view
						logConsoleError(Resources.getString("ErrorText_Load_CatalogObject"));					
						SQLStudioLog.getLogger().error(Resources.getString("ErrorText_Load_CatalogObject"), e);
					} finally {
						// put back connection depending on cached values
						putConnectionRememberAttributes();
					}
				}
			};
			service.busyCursorWhile(runnable);

			// get the corresponding index object from the table object
			MaxDBIndex newIndex = maxDBTable.getIndexByName(name);
			// Must be set before show(), which passes the possible columns to the container.
			newIndex.setPossibleColumns(maxDBTable.getColumns());
			
			// if this is an alter editor, then also create an alter instance
			if (!m_editorReadOnly) {
				// An alter instance is prepared only when the editor is editable; read-only
				// editors show the plain index.
				newIndex.prepareForAlter();
			}
			
			// set the new index instance in the editor input
	        ((CatalogEditorInput)getEditorInput()).setMaxDBCatalogObject(newIndex);
	        
	        // show the new index instance in the editor
	        show();	
		} catch (Exception e) {
            // log exception into console view
			logConsoleError(Resources.getString("ErrorText_Load_CatalogObject"));
			SQLStudioLog.getLogger().error(Resources.getString("ErrorText_Load_CatalogObject"), e);
		} finally {
			// put back connection depending on cached values
			putConnectionRememberAttributes();
		}
	}
	
	
	@Override
	protected void show() {
		MaxDBIndex index = (MaxDBIndex) getMaxDBCatalogObject();
		m_indexContainer.showIndex(index, index.getPossibleColumns());
        updateActionBars();
	}


	/**
	 * Pasting a table has no effect in this editor.
	 */
	@Override
	public void pasteTable(ITableMaxDB table) {
		// nothing to do here
	}


	@Override
	protected void runEditAction() throws Exception {
		
		// store instances in local final variables
		final MaxDBIndex index = m_indexContainer.getIndex();		
		final MaxDBTable maxDBTable = new MaxDBTable();
		
		// check privileges within a progress service object				
		IProgressService service = PlatformUI.getWorkbench().getProgressService();			
		IRunnableWithProgress runnable = new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
				try {
					// When the check fails, the editor drops to read-only, and every later step
					// here depends on m_editorReadOnly being set before it runs.
					if (maxDBTable.checkForPrivileges(getSQLSession(), index.getSchema(), index.getTableName())) {
						// the user has sufficient privileges
						return;						
					}

					// insufficient privileges: switch the editor to read-only mode
					logConsoleError(Resources.getString("Insufficient_Privileges") + " " + index.getSchema() + "." + index.getTableName());
					m_editorReadOnly = true;
					m_editAction.setChecked(false);					
				} catch (Exception e) {
                    // log exception into console view
					logConsoleError(Resources.getString("ErrorText_Init_Editor"));
					SQLStudioLog.getLogger().error(Resources.getString("ErrorText_Init_Editor"), e);
				}
			}
		};
		service.busyCursorWhile(runnable);

		// cache name
		String name = "";
		String schema = m_indexContainer.getIndex().getSchema();
		// In mode 1 the name comes from the alter instance, so a name entered in the editor is
		// kept across the switch.
		if (index.getMode() == MaxDBCatalogObject.MODE_ALTER) {
			name = (index.getAlterMaxDBCatalogObject()).getName();
		} else {
			name = index.getName();
		}
		
        // prepare container for new index instance
		m_indexContainer.clear();
		index.setSchema(schema);
		index.setName(name);
		
		// set new mode in index instance (2: view, 1: alter)
        index.setMode(m_editorReadOnly ? 2 : 1);
        
		// put back the current connection
		getSQLSession().putConnection();

		// get the catalog object of the editor input
		ICatalogObject catObj = (ICatalogObject) ((CatalogEditorInput) getEditorInput()).getResource();

		// get a new session, based on the new mode, and set it in the editor
		UM_SessionSQL session = null;
		if (m_editorReadOnly) {
			// A read-only editor asks for a session with "ON", an editable one with "OFF".
			session = catObj.getSQLSession("ON");
		} else {
			session = catObj.getSQLSession("OFF");
		}
		setSQLSession(session);
		
		// make a final reference of the above created session
		final UM_SessionSQL tmpSession = session;
		
		// load the table object again in alter mode with the new session
		// within a progress service object
		service = PlatformUI.getWorkbench().getProgressService();			
		runnable = new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
				try {
					if (tmpSession != null) {
						// The table is always loaded in mode 1 here, whatever mode the editor ends
						// in.
						maxDBTable.setMode(MaxDBCatalogObject.MODE_ALTER);
						maxDBTable.populateTablePartial(tmpSession, index.getSchema(), index.getTableName(), true, false, false, true, false, false, false);
						// Commits after the catalog reads on the new session.
						tmpSession.getConnection().commit();
					}
						
					// In read-only mode the editor input keeps the existing index, now set to mode
					// 2.
					if (!m_editorReadOnly) {
						MaxDBIndex maxDBIndex = maxDBTable.getIndexByName(index.getName());
						maxDBIndex.prepareForAlter();
						maxDBIndex.setPossibleColumns(maxDBTable.getColumns());
						((CatalogEditorInput)getEditorInput()).setMaxDBCatalogObject(maxDBIndex);
					}
					
				} catch (Exception e) {
                    // log exception into console view
					logConsoleError(Resources.getString("ErrorText_Init_Editor"));
					SQLStudioLog.getLogger().error(Resources.getString("ErrorText_Init_Editor"), e);
				}
			}
		};
		service.busyCursorWhile(runnable);

        // display the new index instance
		show();
	}

	public void aboutToRun(IJobChangeEvent event) {
		// do nothing
	}
	public void awake(IJobChangeEvent event) {
		// do nothing
	}
	
	public void done(IJobChangeEvent event) {
		if (event.getJob() instanceof CatalogExecuteJob) {
	        // get job from event
	        CatalogExecuteJob job = (CatalogExecuteJob) event.getJob();
		        
			// Reacts only to jobs for this exact catalog object (identity, not equality), only to
			// the last job of a chain, and only to jobs that ended without an exception.
			if ((job.getIdentifier() == getMaxDBCatalogObject()) && (!job.getHasFollowUpJob()) && (job.getResult().getException() == null)) {		        
				// Only these five job types lead to a reload; any other type leaves the editor as
				// it is.
				if ((job.getType() == SQLStudioJob.EXECUTE_SQL) || 
						(job.getType() == SQLStudioJob.RECREATE_INDEX) || 
						(job.getType() == SQLStudioJob.RESET_INDEX) || 
						(job.getType() == SQLStudioJob.DISABLE_INDEX) || 
						(job.getType() == SQLStudioJob.ENABLE_INDEX)) {
					// reload index editor
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							// in alter mode, prepare the index for alter before reloading
							if (m_indexContainer.getIndex().getMode() == MaxDBCatalogObject.MODE_ALTER) {
								m_indexContainer.getIndex().prepareForAlter();
							}

							// reload
							reload();
						};
					});						
				}
			}
		}
	}	
	
	public void running(IJobChangeEvent event) {
		// do nothing
	}	
	public void scheduled(IJobChangeEvent event) {
		// do nothing
	}	
	public void sleeping(IJobChangeEvent event) {
		// do nothing
	}
	
	public void recreateIndex() {
		MaxDBIndex index = m_indexContainer.getIndex();
		// A recreate request for an index that is not bad is refused with a console message.
		if (!index.getBad()) {
			CorePlugin.logConsole(Resources.getString("Index_Not_Bad"));
			return;
		}
		
		try {
			// recreate the index
			index.recreate(getSQLSession());
			
		} catch (Exception e) {
			// Failures are only written to the log; the user gets no console message.
			SQLStudioLog.getLogger().error(e.toString(), e);
		}
	}
	
	public void resetIndex() {
		MaxDBIndex index = m_indexContainer.getIndex();
		try {
			// reset the index
			index.reset(getSQLSession());
			
		} catch (Exception e) {
			SQLStudioLog.getLogger().error(e.toString(), e);
		}
	}

	public MaxDBIndex getIndex() {
		return m_indexContainer.getIndex();
	}
	
	public void enDisableIndex(boolean disable) {
		// The disabled flag is set on the index first, so executeSQL() applies it through the
		// editor's normal execute path.
		m_indexContainer.getIndex().setDisabled(disable);
		executeSQL();
	}

}
