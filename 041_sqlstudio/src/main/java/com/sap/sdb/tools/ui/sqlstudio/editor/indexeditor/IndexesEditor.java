/*
 * Shows database indexes in a result grid and runs batch operations on the selected rows. The grid
 * is filtered by schema, table and index name or, in multipage mode, by a list of requested
 * tables. A refresh builds a query over domain.indexes; with the bad-index filter on, a first
 * query on info_bad_indexes runs as a background job and its rows become the WHERE clause of a
 * second query. Drop, enable, disable and reset turn the selected rows into m_workitems and send
 * one statement per row through createExecuteJob, while recreate goes through MaxDBIndex.recreate.
 * The job listener done advances m_workitemCount row by row, commits or rolls back at the end and
 * re-queries the list, and a non-null m_workitems blocks a second batch until endBatch clears it.
 */
package com.sap.sdb.tools.ui.sqlstudio.editor.indexeditor;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.catalog.ISchemaSDB;
import com.sap.sdb.tools.resources.catalog.ITableMaxDB;
import com.sap.sdb.tools.resources.usermanagement.IConnectionKey;
import com.sap.sdb.tools.ui.forms.widgets.FormHeader;
import com.sap.sdb.tools.ui.sqlstudio.Resources;
import com.sap.sdb.tools.ui.sqlstudio.SQLStudioJob;
import com.sap.sdb.tools.ui.sqlstudio.SQLStudioLog;
import com.sap.sdb.tools.ui.sqlstudio.SQLStudioUIPlugin;
import com.sap.sdb.tools.ui.sqlstudio.action.EnDisableIndexAction;
import com.sap.sdb.tools.ui.sqlstudio.action.RecreateIndexAction;
import com.sap.sdb.tools.ui.sqlstudio.action.ResetIndexAction;
import com.sap.sdb.tools.ui.sqlstudio.action.ResultRefreshAction;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.CatalogExecuteJob;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.JdbcExtended;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.MaxDBCatalogObject;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.MaxDBIndex;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.MaxDBSQLTypes;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.MaxDBTable;
import com.sap.sdb.tools.ui.sqlstudio.dialogs.IndexDialog;
import com.sap.sdb.tools.ui.sqlstudio.editor.CatalogEditorActionBarContributor;
import com.sap.sdb.tools.ui.sqlstudio.editor.CatalogEditorInput;
import com.sap.sdb.tools.ui.sqlstudio.editor.CatalogObjectEditor;
import com.sap.sdb.tools.ui.sqlstudio.editor.SQLExecuteJob;
import com.sap.sdb.tools.ui.sqlstudio.editor.resulteditor.ResultContainer;
import com.sap.sdb.tools.ui.sqlstudio.editor.resulteditor.ResultEditor;

import java.lang.reflect.InvocationTargetException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorActionBarContributor;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.forms.ManagedForm;
import org.eclipse.ui.progress.IProgressService;

/**
 * Registers itself as a job-change listener, so it is told about every job that finishes and picks
 * out its own in done by the job's identifier.
 */
public class IndexesEditor extends CatalogObjectEditor implements IJobChangeListener {
	public static final String EDITOR_ID="com.sap.sdb.tools.ui.sqlstudio.editor.indexeditor.IndexesEditor"; //$NON-NLS-1$
	
	/**
	 * Drops the selected indexes after a confirmation. The job type is set here because the
	 * per-row drop step does not set it and reuses it for every row.
	 */
	private class DropAction extends Action {
		public DropAction() {
			setId(ResultEditor.class.getName()+".dropAction"); //$NON-NLS-1$
			setText("D&rop"); //$NON-NLS-1$
			setToolTipText("D&rop Indexes"); //$NON-NLS-1$
		}
		
		@Override
		public void run() {
			// Returns false while another batch holds m_workitems, so a second batch cannot
			// overwrite the running one.
			if (!checkIndexOperationIsRunning() ) {
				return;
			}
			m_jobType = SQLStudioJob.DROP_INDEX;
			dropIndexes();
		}
	}
	
	/**
	 * Opens the details dialog for the selected row; refused while a batch runs.
	 */
	private class DetailsAction extends Action {
		public DetailsAction() {
			setId(ResultEditor.class.getName()+".detailsAction"); //$NON-NLS-1$
			setText("&Details"); //$NON-NLS-1$
			setToolTipText("&Show Details"); //$NON-NLS-1$
		}
		
		@Override
		public void run() {
			if (!checkIndexOperationIsRunning() ) {
				return;
			}
			showIndexDialog();
		}
	}
	
	/**
	 * Index-name filter field, only created outside multipage mode.
	 */
	private Text m_indexName;

	/**
	 * The three filter check boxes; their selection listeners keep at most one of them checked.
	 */
	protected Button m_badIndexes = null;

	protected Button m_inaccessibleIndexes = null;

	protected Button m_unusedIndexes = null;
	
	private ResultContainer m_resultContainer;
	/**
	 * Schema names filled into the combo by show; refilled on each call.
	 */
	private Vector<String> m_possibleSchemas = new Vector<String>();
	
	private DropAction m_dropIndexes;
	private EnDisableIndexAction m_disableIndexes;
	private EnDisableIndexAction m_enableIndexes;
	private ResetIndexAction m_resetUsage;
	private DetailsAction m_detailsIndex;
	private RecreateIndexAction m_recreateIndex;
	private ResultRefreshAction m_refreshAction;
	
	/**
	 * Statement and job of the one pending SQLExecuteJob. Both become null in closeStatements, and
	 * while m_executeJob is non-null createExecuteJob refuses a new job.
	 */
	private Statement m_stmt;
	private SQLExecuteJob m_executeJob;
	/**
	 * Job type stamped on the next SQLExecuteJob; endBatch sets it to -1.
	 */
	private int m_jobType;
	/**
	 * Index into m_workitems of the row being processed; done increments it after each finished
	 * row and endBatch resets it to 0.
	 */
	private int m_workitemCount;
	/**
	 * Rows of the batch in progress, or null when no batch runs.
	 */
	private TableItem[] m_workitems;
	
	/**
	 * Tables loaded for recreate, keyed by the quoted "schema"."table" string so several rows of
	 * one table load it only once; cleared on every executeSQL.
	 */
	private HashMap<String, MaxDBTable> m_badIndexTables = new HashMap<String, MaxDBTable>();
	/**
	 * Table and index of the running recreate; done matches each CatalogExecuteJob against
	 * m_badIndex by reference.
	 */
	private MaxDBTable m_badIndexTable;
	private MaxDBIndex m_badIndex;
	
	/**
	 * Multipage mode hides the header and name fields and filters by m_requestedTables instead.
	 */
	private boolean m_multipage;
	
    /**
     * Tables whose indexes are shown in multipage mode
     */
    private Vector<MaxDBTable> m_requestedTables;
	
	/**
	 * Defaults to single-page mode, with its own toolbar, header and name fields.
	 */
	public IndexesEditor() {
		this(false);
	}
	
	public IndexesEditor(boolean multipage) {
		m_multipage = multipage;
	}
	
	/**
	 * Builds a table object for schema and table and loads its columns and indexes while the
	 * progress service shows a busy cursor, so the caller waits until loading ends. A failure is
	 * logged to the console and the log, and the object is returned anyway, possibly without its
	 * columns or indexes.
	 */
	private MaxDBTable populateTable(final String schema, final String table) {
		final MaxDBTable tmpTable = new MaxDBTable();
		tmpTable.setSchema(schema);
		tmpTable.setName(table);
		tmpTable.setMode(MaxDBCatalogObject.MODE_SHOW);
		try {
		IProgressService progressService = PlatformUI.getWorkbench().getProgressService();
			progressService.busyCursorWhile(new IRunnableWithProgress() {
				@Override
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					try {
						tmpTable.populateDesignTableAttributes(getSQLSession());
					} catch (SQLException ex) {
						logConsoleError(Resources.getString("ErrorText_Init_Editor")); //$NON-NLS-1$
						SQLStudioLog.getLogger().error(Resources.getString("ErrorText_Init_Editor"), ex); //$NON-NLS-1$
					}
				}
				});
		} catch (Exception ex) {
			logConsoleError(Resources.getString("ErrorText_Init_Editor")); //$NON-NLS-1$
			SQLStudioLog.getLogger().error(Resources.getString("ErrorText_Init_Editor"), ex); //$NON-NLS-1$
		}
		return tmpTable;
	}

	@Override
	public void createPartControl(Composite parent) {
		// Only the single-page editor gets a local toolbar.
		if (!m_multipage) {
			setLocalToolBar(true);
		} else {
			setLocalToolBar(false);
		}
		super.createPartControl(parent);
	}

	@Override
	protected FormHeader createHeader(Composite parent) {
		// In multipage mode no header is created.
		if (m_multipage) {
			return null;
		}
		return super.createHeader(parent);
	}
	
	/**
	 * Reads schema, table and index name from the selected row through getColumnPos, loads that
	 * table and opens a modal IndexDialog on the named index. Nothing happens when no row is
	 * selected.
	 */
	void showIndexDialog() {
		TableItem item = m_resultContainer.getSelectedRowItem();
        if (item != null) {
       	   	int [] colPos = getColumnPos();
        	String[] data = (String[]) item.getData();
			MaxDBTable tmpTable =  populateTable(CorePlugin.escapeIdentifier(data[colPos[0]]),data[colPos[1]]);
			IndexDialog dlg = new IndexDialog(getSite().getShell(), tmpTable.getColumns(), tmpTable.getIndexByName(data[colPos[2]]), getIdentifierUpperCase());
        	dlg.setBlockOnOpen(true);
        	dlg.open();
        }
	}
	
	@Override
	public void createContent(ManagedForm parent) {
		super.createContent(parent);
		m_container.setLayout(new GridLayout(2, true));
		m_container.setLayoutData(new GridData(GridData.FILL_BOTH));
		Composite containerNames = null;
		if (!m_multipage) {
			containerNames = toolkit.createComposite(m_container);
			containerNames.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			containerNames.setLayout(new GridLayout(2, false));
			Label lblSchemaName = toolkit.createLabel(containerNames, "Schema Name"); //$NON-NLS-1$
			lblSchemaName.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
			m_schemas = new CCombo(containerNames, SWT.FLAT);
			m_schemas.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			m_schemas.setTextLimit(MaxDBSQLTypes.MAXDB_MAX_SCHEMA_LENGTH);
			toolkit.adapt(m_schemas, false, false);
			m_schemasSelectionListener = new SelectionListener() {
				@Override
				public void widgetSelected(SelectionEvent e) {
				}
				@Override
				public void widgetDefaultSelected(SelectionEvent e) {
				}
			};
			m_schemas.addSelectionListener(m_schemasSelectionListener);
			Label lblName = toolkit.createLabel(containerNames, "Table Name"); //$NON-NLS-1$
			lblName.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
			m_name = toolkit.createText(containerNames, ""); //$NON-NLS-1$
			m_name.setTextLimit(MaxDBSQLTypes.MAXDB_MAX_TABLE_LENGTH);
			m_name.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			ModifyListener nameModifyListener = new ModifyListener() {
				@Override
				public void modifyText(ModifyEvent e) {
				}
			};
			m_name.addModifyListener(nameModifyListener);
			setUpperCaseHandling(m_name);
			lblName = toolkit.createLabel(containerNames, "Index Name"); //$NON-NLS-1$
			lblName.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
			m_indexName = toolkit.createText(containerNames, ""); //$NON-NLS-1$
			// Index names typed here are limited to 32 characters.
			m_indexName.setTextLimit(32);
			m_indexName.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			nameModifyListener = new ModifyListener() {
				@Override
				public void modifyText(ModifyEvent e) {
				}
			};
			m_indexName.addModifyListener(nameModifyListener);
			setUpperCaseHandling(m_indexName);
		}
		
		Composite containerFilter = toolkit.createComposite(m_container);
		containerFilter.setLayoutData(new GridData(SWT.FILL, 0, false, false));
		GridLayout layout = new GridLayout();
		containerFilter.setLayout(layout);
		// In multipage mode the three filter boxes sit side by side in one row.
		if (m_multipage) {
			layout.numColumns = 3;
		}

		m_badIndexes = toolkit.createButton(containerFilter, "Only Bad Indexes", SWT.CHECK); //$NON-NLS-1$
		m_inaccessibleIndexes = toolkit.createButton(containerFilter, "Only Disabled Indexes", SWT.CHECK); //$NON-NLS-1$
		m_unusedIndexes = toolkit.createButton(containerFilter, "Only Unused Indexes", SWT.CHECK); //$NON-NLS-1$

		// Checking or unchecking a box clears the other two, so at most one filter is active. In
		// multipage mode the query re-runs at once; in single-page mode it waits for a refresh.
		final SelectionListener badIndexesSelectionListener = new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				m_inaccessibleIndexes.setSelection(false);
				m_unusedIndexes.setSelection(false);
				if (m_multipage) {
					executeSQL();
				}
			}
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				m_inaccessibleIndexes.setSelection(false);
				m_unusedIndexes.setSelection(false);
				if (m_multipage) {
					executeSQL();
				}
			}
		};
		m_badIndexes.addSelectionListener(badIndexesSelectionListener);

		final SelectionListener inaccessibleIndexesSelectionListener = new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				m_badIndexes.setSelection(false);
				m_unusedIndexes.setSelection(false);
				if (m_multipage) {
					executeSQL();
				}
			}
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				m_badIndexes.setSelection(false);
				m_unusedIndexes.setSelection(false);
				if (m_multipage) {
					executeSQL();
				}
			}
		};
		m_inaccessibleIndexes.addSelectionListener(inaccessibleIndexesSelectionListener);

		final SelectionListener unusedIndexesSelectionListener = new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				m_badIndexes.setSelection(false);
				m_inaccessibleIndexes.setSelection(false);
				if (m_multipage) {
					executeSQL();
				}
			}
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				m_badIndexes.setSelection(false);
				m_inaccessibleIndexes.setSelection(false);
				if (m_multipage) {
					executeSQL();
				}
			}
		};
		m_unusedIndexes.addSelectionListener(unusedIndexesSelectionListener);

		createContainerArea();
		toolkit.paintBordersFor(m_container);
		toolkit.paintBordersFor(containerFilter);
		if (containerNames != null) {
			toolkit.paintBordersFor(containerNames);
		}
		// A programmatic setSelection sends no selection event, so the bad-index filter is simply
		// on for the first show below.
		m_badIndexes.setSelection(true);
		// Registered before the first show, because show can schedule the bad-index job whose
		// completion only done handles.
		Job.getJobManager().addJobChangeListener(this);
		createContextMenu();
		makeActions();
		// In single-page mode the shared action bar contributor is pointed at this editor, and its
		// execute button becomes a refresh button.
		if (!m_multipage) {
			IEditorActionBarContributor actionBarContributor = getEditorSite().getActionBarContributor();
			if (actionBarContributor instanceof CatalogEditorActionBarContributor) {
				((CatalogEditorActionBarContributor)actionBarContributor).setActiveEditor(this);
				((CatalogEditorActionBarContributor)actionBarContributor).setExecuteIcon("refresh"); //$NON-NLS-1$
				((CatalogEditorActionBarContributor)actionBarContributor).setExecuteToolTip("Refresh"); //$NON-NLS-1$
			}
		}
		show();
	}

	@Override
	public void dispose() {
		// Unregistering stops done from being called for jobs that finish after the editor is
		// gone.
		super.dispose();
		Job.getJobManager().removeJobChangeListener(this);
	}

	@Override
	public void setFocus() {
		if (m_schemas != null && !m_schemas.isDisposed()) {
			m_schemas.setFocus();
		}
	}

	@Override
	public void handleResultDoubleClick() {
		showIndexDialog();
	}

	private void createContainerArea() {
		// The result grid spans both columns of the container grid.
		m_resultContainer = new ResultContainer(this, m_container);
		m_resultContainer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 20));
		disableResultReadOnly(true, false);
		m_resultContainer.createContainerArea();
	}
	
	@Override
	protected void createContextMenu() {
		super.createContextMenu();
		m_resultContainer.setMenu(m_contextMenu);
		setMenu(m_resultContainer);
	}
	
	/**
	 * Creates the context-menu actions. All of them except DropAction and DetailsAction get this
	 * editor as target, and the global refresh handler is bound to the plugin's refresh action.
	 */
	private void makeActions() {
		m_dropIndexes = new DropAction();
		m_disableIndexes = new EnDisableIndexAction(true);
		m_disableIndexes.setActiveEditor(this);
		m_enableIndexes = new EnDisableIndexAction(false);
		m_enableIndexes.setActiveEditor(this);
		m_resetUsage = new ResetIndexAction();
		m_resetUsage.setActiveEditor(this);
		m_recreateIndex = new RecreateIndexAction();
		m_recreateIndex.setActiveEditor(this);
		m_detailsIndex = new DetailsAction();
		m_refreshAction = new ResultRefreshAction();
		m_refreshAction.setActiveEditor(this);
		getEditorSite().getActionBars().setGlobalActionHandler(ActionFactory.REFRESH.getId(), SQLStudioUIPlugin.getGlobalRefreshAction());
		getEditorSite().getActionBars().updateActionBars();
	}	
	
	@Override
	public void fillContextMenu(IMenuManager menuMgr) {
		// The menu is only filled when connected and the click is on a result column.
		if (isConnected() && m_resultContainer.getIsSelectedColumnResultColumn()) {
	           if (m_multipage) {
	        	   menuMgr.add(new Separator());
	           } else {
	               menuMgr.add(new GroupMarker("additions")); //$NON-NLS-1$
	           }
	           menuMgr.add(m_disableIndexes);
	           menuMgr.add(m_enableIndexes);
	           menuMgr.add(new Separator());
	           menuMgr.add(m_dropIndexes);
	           // Recreate is only offered while the bad-index filter is checked.
	           if (m_badIndexes.getSelection()) {
	        	   menuMgr.add(m_recreateIndex);
	           }
	           menuMgr.add(m_resetUsage);
	           menuMgr.add(new Separator());
	           menuMgr.add(m_detailsIndex);
	           menuMgr.add(new Separator());
	           menuMgr.add(m_refreshAction);
	           // Refresh is disabled while an SQLExecuteJob is pending.
	           m_refreshAction.setEnabled(m_executeJob == null);
		}
	}
	
	public void reload() {
		show();
	}
	
	@Override
	public void show() {
		if (!m_multipage) {
			m_schemas.removeAll();
			SQLStudioUIPlugin.selectPossibleSchemas(getSQLSession(), m_possibleSchemas);
			for (int i = 0;i < m_possibleSchemas.size();i++) {
				m_schemas.add(m_possibleSchemas.get(i));
			}
			IResource resource = ((CatalogEditorInput)getEditorInput()).getResource();
			if (resource instanceof ISchemaSDB || resource.getParent() instanceof ISchemaSDB || resource.getParent() instanceof IConnectionKey) {
				MaxDBCatalogObject dummy = new MaxDBCatalogObject();
				if (resource instanceof ISchemaSDB) {
					dummy.setSchema(resource.getName());
				} else {
					dummy.setSchema(resource.getParent().getName());
				}
				dummy.setMode(MaxDBCatalogObject.MODE_ALTER);
				setSchemaInWidget(dummy);
				((CatalogEditorInput)getEditorInput()).setMaxDBCatalogObject(dummy);
			}
		}
		executeSQL();
		updateActionBars();
	}

	@Override
	public void pasteTable(ITableMaxDB table) {
	}
	
	@Override
	public void executeSQL() {
		if (isDisposed()) {
			return;
		}
		if (!isConnected()) {
			return;
		}
		// The recreate cache is dropped on each query so tables are loaded afresh after a reload.
		m_badIndexTables.clear();
		boolean where = false;
		String sql = ""; //$NON-NLS-1$
		boolean hasSchema = false;
		// If the schema check throws, hasSchema stays false and the owner-based column names are
		// used.
		try {
			hasSchema = JdbcExtended.hasSchema(getSQLSession());
		} catch (SQLException ex) {
		}
		
		if (m_badIndexes.getSelection()) {
			if (!hasSchema) {
				sql = "select \"Owner\",\"Table Name\",\"Index Name\" from domain.info_bad_indexes"; //$NON-NLS-1$
			} else {
				sql = "select \"Schema Name\",\"Table Name\",\"Index Name\" from sysdbm.info_bad_indexes"; //$NON-NLS-1$
			}
		} else {
			sql = "select * from domain.indexes"; //$NON-NLS-1$
		}
		
		String tmp = getSchemaTableIndexClause(hasSchema);
		if (tmp != null && tmp.length() > 0) {
			sql+= tmp;
			where = true;
		}
		// Unused and disabled conditions are joined with "and" when a name clause already opened
		// the WHERE, and open it with "where" otherwise.
		if (m_unusedIndexes.getSelection()) {
			if (where) {
				sql += " and"; //$NON-NLS-1$
			} else {
				sql += " where"; //$NON-NLS-1$
			}
			sql += " INDEX_USED = 0 "; //$NON-NLS-1$
			where = true;
		}
		if (m_inaccessibleIndexes.getSelection()) {
			if (where) {
				sql += " and"; //$NON-NLS-1$
			} else {
				sql += " where"; //$NON-NLS-1$
			}
			sql += " DISABLED = 'YES'"; //$NON-NLS-1$
		}
		// The bad-index path goes through a job so its rows can be turned into the second query in
		// done.
		if (m_badIndexes.getSelection()) {
			m_jobType = SQLStudioJob.EXECUTE_SQL;
			createExecuteJob(sql);
		} else {
			m_resultContainer.selectAndShowResult(sql, getSQLSession(), true, false);
		}
	}
	
	/**
	 * Doubles single quotes so the value can be placed inside an SQL string literal.
	 */
	private static String escapeLiteral(String value) {
		// For example a'b becomes a''b; null is passed through as null.
		return value == null ? null : value.replace("'", "''"); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	/**
	 * Returns the WHERE clause for the name filters, or an empty string. Column names depend on
	 * the source view: quoted names such as "Schema Name" for info_bad_indexes, lowercase names
	 * for domain.indexes, and owner instead of the schema column when there are no schemas.
	 */
	private String getSchemaTableIndexClause(boolean hasSchema) {
		String sql = ""; //$NON-NLS-1$
		boolean where = false;
        if (m_multipage) {
        	// Each requested table becomes one equality pair, ORed together. For tables (S1,T1)
        	// and (S2,T2) on domain.indexes with schemas: where (( schemaname = 'S1' and
        	// tablename = 'T1') or ( schemaname = 'S2' and  tablename = 'T2')).
        	if (m_requestedTables != null) {
        		for (int i = 0;i < m_requestedTables.size();i++) {
        			if (i == 0) {
        				sql += " where (("; //$NON-NLS-1$
        			} else {
        				sql += " or ("; //$NON-NLS-1$
        			}
        			if (m_badIndexes.getSelection()) {
        				if (hasSchema) {
        					sql += " \"Schema Name\""; //$NON-NLS-1$
        				} else {
        					sql += " \"Owner\""; //$NON-NLS-1$
        				}
        			} else {
        				if (hasSchema) {
        					sql += " schemaname"; //$NON-NLS-1$
        				} else {
        					sql += "  owner"; //$NON-NLS-1$
        				}
        			}
        			sql += " = '"+escapeLiteral(m_requestedTables.get(i).getSchema())+"' and "; //$NON-NLS-1$ //$NON-NLS-2$
        			if (m_badIndexes.getSelection()) {
        				sql +=" \"Table Name\""; //$NON-NLS-1$
        			} else {
        				sql +=" tablename"; //$NON-NLS-1$
        			}
        			sql += " = '"+escapeLiteral(m_requestedTables.get(i).getName())+"')"; //$NON-NLS-1$ //$NON-NLS-2$
        		}
        		sql += ")"; //$NON-NLS-1$
        	}
        } else {
    		// Single-page filters use LIKE, so the entered text may hold SQL wildcards such as %,
    		// and empty fields add no condition.
    		String schema = m_schemas.getText();
    		if (schema != null && schema.length() > 0) {
    			if (m_badIndexes.getSelection()) {
    				if (hasSchema) {
    					sql = sql + " where \"Schema Name\""; //$NON-NLS-1$
    				} else {
    					sql = sql + " where \"Owner\""; //$NON-NLS-1$
    				}
    			} else {
    				if (hasSchema) {
    					sql = sql + " where schemaname"; //$NON-NLS-1$
    				} else {
    					sql = sql + " where owner"; //$NON-NLS-1$
    				}
    			}
    			sql = sql + " like '" + escapeLiteral(schema) + "'"; //$NON-NLS-1$ //$NON-NLS-2$
    			where = true;
    		}
    
    		String table = m_name.getText();
    		if (table != null && table.length() > 0) {
    			if (where) {
    				sql = sql + " and"; //$NON-NLS-1$
    			} else {
    				sql = sql + " where"; //$NON-NLS-1$
    			}
    			if (m_badIndexes.getSelection()) {
    				sql = sql + " \"Table Name\""; //$NON-NLS-1$
    			} else {
    				sql = sql + " tablename"; //$NON-NLS-1$
    			}
    			sql = sql + " like '" + escapeLiteral(table) + "'"; //$NON-NLS-1$ //$NON-NLS-2$
    			where = true;
    		}
    		
    		String index = m_indexName.getText();
    		if (index != null && index.length() > 0) {
    			if (where) {
    				sql = sql + " and"; //$NON-NLS-1$
    			} else {
    				sql = sql + " where"; //$NON-NLS-1$
    			}
    			if (m_badIndexes.getSelection()) {
    				sql = sql + " \"Index Name\""; //$NON-NLS-1$
    			} else {
    				sql = sql + " indexname"; //$NON-NLS-1$
    			}
    			sql = sql + " like '" + escapeLiteral(index) + "'"; //$NON-NLS-1$ //$NON-NLS-2$
    			where = true;
    		}
        }
        return sql;
	}
	
	@Override
	public void aboutToRun(IJobChangeEvent event) {
	}

	@Override
	public void awake(IJobChangeEvent event) {
	}

	@Override
	public void done(IJobChangeEvent event) {
		// A CatalogExecuteJob belongs to the running recreate when its identifier is the very
		// object held in m_badIndex.
		if (event.getJob() instanceof CatalogExecuteJob) {
			final CatalogExecuteJob job = (CatalogExecuteJob)event.getJob();
			if (job.getIdentifier() == m_badIndex) {
				// While the job reports a follow-up job, the index stays set so the follow-up is
				// matched too; only the last job finishes the row.
				if (!job.getHasFollowUpJob()) {
					m_badIndexTable = null;
					m_badIndex = null;
				}
				if (job.getResult().getException() == null) {
					if (!job.getHasFollowUpJob()) {
						m_workitemCount++;
						closeStatements();
						// With rows left, the next one is recreated; after the last row the batch
						// ends and the list is re-queried.
						if (m_workitemCount < m_workitems.length) {
							Display.getDefault().asyncExec(new Runnable() {
								@Override
								public void run() {
									if (job.getType() == SQLStudioJob.RECREATE_INDEX) {
										continueRecreateIndexes();
									}
								}
							});
						} else {
							endBatch();
							Display.getDefault().asyncExec(new Runnable() {
								@Override
								public void run() {
									executeSQL();
								}
							});
						}
					} 
				} else {
					// A failed recreate ends the whole batch, and the list is re-queried.
					closeStatements();
					endBatch();
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							executeSQL();
						}
					});
				}
			}
			
		}

		if (event.getJob() instanceof SQLExecuteJob) {
			final SQLExecuteJob job = (SQLExecuteJob)event.getJob();
			// Only jobs made by createExecuteJob carry this editor as identifier.
			if (job.getIdentifier() == this) {
				if (job.getResult().getException() == null) {
					final ResultSet result = job.getJDBCResult();
					// A result set means the bad-index query finished and its rows feed the second
					// query. No result set means one batch statement finished.
					if (result != null) {
						Display.getDefault().asyncExec(new Runnable() {
							@Override
							public void run() {
								logConsole(job.getResult().getMessage());
								executeBadIndexSelect(result);
							}
						});
					} else {
						m_workitemCount++;
						logConsole(job.getResult().getMessage());
						closeStatements();
						// The next row is dispatched by job type. With 3 selected rows, the third
						// completion raises m_workitemCount to 3, so the else branch commits and
						// refreshes instead.
						if (m_workitemCount < m_workitems.length) {
							Display.getDefault().asyncExec(new Runnable() {
								@Override
								public void run() {
									if (job.getType() == SQLStudioJob.ENABLE_INDEX) {
										continueDisableFlag(false);
									}
									if (job.getType() == SQLStudioJob.DISABLE_INDEX) {
										continueDisableFlag(true);
									}
									if (job.getType() == SQLStudioJob.DROP_INDEX) {
										continueDropIndexes();
									}
									if (job.getType() == SQLStudioJob.RESET_INDEX) {
										continueResetIndexes();
									}
								}
							});
						} else {
							endBatch();
							commitSession();
							Display.getDefault().asyncExec(new Runnable() {
								@Override
								public void run() {
									executeSQL();
								}
							});
						}
					}
				} else {
					// A failed statement rolls back the batch's uncommitted statements, stops the
					// batch and refreshes the list.
					logConsoleError(job.getResult().getMessage());
					closeStatements();
					endBatch();
					rollbackSession();
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							executeSQL();
						}
					});
				}
			}
		}
	}
	
	/**
	 * Turns each info_bad_indexes row into a schema-or-owner, table and index condition, ORed
	 * together. Rows (S,T,I1) and (S,T,I2) give ((schemaname= 'S' and tablename = 'T' and
	 * indexname = 'I1') or (schemaname= 'S' and tablename = 'T' and indexname = 'I2')). The
	 * trailing " or " (4 characters) is cut and the group closed. With no rows only "(" remains,
	 * of length 1, and an empty string is returned.
	 */
	private String getBadIndexesWhereClause(ResultSet result) {
		String sql = "("; //$NON-NLS-1$
		String owner = "owner"; //$NON-NLS-1$
		try {
			if (JdbcExtended.hasSchema(getSQLSession())) {
				owner = "schemaname"; //$NON-NLS-1$
			}
			while(result.next()) {
				sql = sql + "("+owner+"= '"+escapeLiteral(result.getString(1))+"' and "+ //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
							   "tablename = '"+escapeLiteral(result.getString(2))+"' and "+ //$NON-NLS-1$ //$NON-NLS-2$
	                           "indexname = '"+escapeLiteral(result.getString(3))+"') or "; //$NON-NLS-1$ //$NON-NLS-2$
			}
			if (sql.length() > 3) {
				sql = sql.substring(0,sql.length()-4);
				sql = sql + ")"; //$NON-NLS-1$
			} else {
				sql = ""; //$NON-NLS-1$
			}
			result.close();
		} catch(SQLException ex) {
			// On a database error the text built so far is returned after logging.
			logConsole(ex);
		}
		return sql;
	}
	
	@Override
	public void running(IJobChangeEvent event) {
	}
	
	@Override
	public void scheduled(IJobChangeEvent event) {
	}

	@Override
	public void sleeping(IJobChangeEvent event) {
	}

	/**
	 * Runs sql as an SQLExecuteJob on a new forward-only, read-only statement of the session
	 * connection. The job is tagged with this editor and m_jobType so done can recognise and
	 * dispatch it. Only one job may be pending at a time; a further request is logged and refused.
	 */
	private void createExecuteJob(String sql) {
		if (m_executeJob != null) {
			final String errText = m_executeJob.getName() + Resources.getString("Is_Running"); //$NON-NLS-1$
			logConsoleError(errText);
			SQLStudioLog.getLogger().error(errText);
			// A batch cannot start behind the pending bad-index query, so it is ended here.
			if (m_executeJob.getType() == SQLStudioJob.EXECUTE_SQL) {
				endBatch();
			}
			return;
		}
		
		try {
			m_stmt = getSQLSession().getConnection().createStatement(ResultSet.TYPE_FORWARD_ONLY,ResultSet.CONCUR_READ_ONLY);
		} catch (SQLException e) {
			// Without a statement the batch cannot go on, so it is ended here.
			logConsoleError(e.toString());
			endBatch();
			return;
		}
		m_executeJob = new SQLExecuteJob(this, m_jobType, getSQLSession().getConnection(), m_stmt, sql);
		m_executeJob.schedule();
    }

	/**
	 * Starts a usage reset over the selected rows; each row runs alter index ... init usage as its
	 * own job.
	 */
	public void resetIndexes() {
		if (!checkIndexOperationIsRunning() ) {
			return;
		}
		m_workitems = m_resultContainer.getSelectedRowItems();
		continueResetIndexes();
	}

	private void continueResetIndexes() {
		String sql;
		if (m_workitems != null && m_workitems.length > 0) {
			int [] colPos = getColumnPos();
			// The row is chosen by m_workitemCount, so each call from done handles the next row.
			String[] data = (String[]) m_workitems[m_workitemCount].getData();
			sql = "alter index \""+CorePlugin.escapeIdentifier(data[colPos[2]])+ //$NON-NLS-1$
					  "\" on \""+CorePlugin.escapeIdentifier(data[colPos[0]])+"\".\""+CorePlugin.escapeIdentifier(data[colPos[1]])+"\" init usage"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			m_jobType = SQLStudioJob.RESET_INDEX;
			createExecuteJob(sql);
		}
	}
	
	/**
	 * Asks for confirmation, saying Index or Indexes by row count. On cancel m_workitems goes back
	 * to null so no batch stays marked as running.
	 */
	public void recreateIndexes() {
		if (!checkIndexOperationIsRunning() ) {
			return;
		}
		m_workitems = m_resultContainer.getSelectedRowItems();
		String tmp = "Index";  //$NON-NLS-1$
		if (m_workitems.length > 1) {
			tmp = "Indexes"; //$NON-NLS-1$
		}
		if (!MessageDialog.openConfirm(getEditorSite().getShell(), "Recreate " + tmp, "Recreate " + tmp + " ?")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			m_workitems = null;
			return;
		}
		continueRecreateIndexes();
	}
		
	/**
	 * Loads the row's table, cached per table, finds the index by name and calls recreate; done
	 * then moves on to the next row. On an exception the batch ends without a refresh.
	 */
	private void continueRecreateIndexes() {
		if (m_workitems != null && m_workitems.length > 0) {
			// get the name from the selected row
			int [] colPos = getColumnPos();
			String[] data = (String[]) m_workitems[m_workitemCount].getData();
			
			// load the table and its indexes unless already cached
			String tableSchemaName = "\""+CorePlugin.escapeIdentifier(data[colPos[0]])+"\".\""+CorePlugin.escapeIdentifier(data[colPos[1]])+"\""; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			m_badIndexTable = m_badIndexTables.get(tableSchemaName);
			if (m_badIndexTable == null) {
				m_badIndexTable = populateTable(CorePlugin.escapeIdentifier(data[colPos[0]]), data[colPos[1]]);
				m_badIndexTables.put(tableSchemaName, m_badIndexTable);
			}
			m_badIndex = m_badIndexTable.getIndexByName(data[colPos[2]]);
		
			try {
				m_badIndex.recreate(getSQLSession());
			} catch(Exception ex) {
				SQLStudioLog.getLogger().error(ex.toString(), ex);
				m_badIndexTable = null;
				m_badIndex = null;
				endBatch();
			}
		}
	}

	/**
	 * Uses the same confirmation as recreate; the selected rows are read again after the dialog
	 * closes.
	 */
	private void dropIndexes() {
		m_workitems = m_resultContainer.getSelectedRowItems();
		String tmp = "Index";  //$NON-NLS-1$
		if (m_workitems.length > 1) {
			tmp = "Indexes"; //$NON-NLS-1$
		}
		if (!MessageDialog.openConfirm(getEditorSite().getShell(), "Drop " + tmp, "Drop " + tmp + " ?")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			m_workitems = null;
			return;
		}
		m_workitems = m_resultContainer.getSelectedRowItems();
		continueDropIndexes();
	}
	
	/**
	 * Builds drop index "I" on "S"."T" for the current row, with each identifier quoted and
	 * escaped.
	 */
	private void continueDropIndexes() {
		String sql;
		if (m_workitems != null && m_workitems.length > 0) {
			int [] colPos = getColumnPos();
			String[] data = (String[]) m_workitems[m_workitemCount].getData();
			sql = "drop index \""+CorePlugin.escapeIdentifier(data[colPos[2]])+ //$NON-NLS-1$
					"\" on \""+CorePlugin.escapeIdentifier(data[colPos[0]])+"\".\""+CorePlugin.escapeIdentifier(data[colPos[1]])+"\""; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			createExecuteJob(sql);
		}
	}
	
	/**
	 * Starts an enable or disable batch; the job type chosen here lets done call back with the
	 * same direction for every row.
	 */
	public void enDisableIndex(boolean disable) {
		if (!checkIndexOperationIsRunning() ) {
			return;
		}
		
		m_workitems = m_resultContainer.getSelectedRowItems();
		if (disable) {
			m_jobType = SQLStudioJob.DISABLE_INDEX;
		} else {
			m_jobType = SQLStudioJob.ENABLE_INDEX;
		}
		continueDisableFlag(disable);
	}
	
	/**
	 * Finds the schema, table, index and disabled columns in the grid by header name and returns
	 * {schema, table, index, disabled}. The search starts at column 1, so a name that is absent,
	 * or present only at column 0, yields 0. Headers with SCHEMANAME at 1, TABLENAME at 2,
	 * INDEXNAME at 3 and DISABLED at 7 give {1, 2, 3, 7}.
	 */
	private int[] getColumnPos() {
       	List cols = m_resultContainer.getColumnNames();
       	int schemaIndex = 0;
       	int tableIndex = 0;
       	int indexIndex = 0;
       	int disableIndex = 0;
		for (int i =1;i < cols.size();i++) {
			if (cols.get(i).equals("SCHEMANAME")) { //$NON-NLS-1$
				schemaIndex = i;
			}
			if (cols.get(i).equals("TABLENAME")) { //$NON-NLS-1$
				tableIndex = i;
			}
			if (cols.get(i).equals("INDEXNAME")) { //$NON-NLS-1$
				indexIndex = i;
			}
			if (cols.get(i).equals("DISABLED")) { //$NON-NLS-1$
				disableIndex = i;
			}
		}
		return new int[] {schemaIndex,tableIndex,indexIndex,disableIndex};
	}
	
	/**
	 * Enables or disables the current row and continues recursively over rows already in the
	 * requested state. If every remaining row is skipped, no job runs; the batch is then committed
	 * and the list re-queried.
	 */
	private void continueDisableFlag(boolean disable) {
		final int [] colPos = getColumnPos();
		if (m_workitems != null && m_workitems.length > 0) {
			String option = disable?"disable":"enable";  //$NON-NLS-1$//$NON-NLS-2$
			String[] data = (String[]) m_workitems[m_workitemCount].getData();
			// The DISABLED cell holds YES or NO; a row already in the wanted state gets no
			// statement and is only logged.
			if ((data[colPos[3]].equalsIgnoreCase("YES") && disable) ||  //$NON-NLS-1$
					(data[colPos[3]].equalsIgnoreCase("NO") && !disable)) { //$NON-NLS-1$
				m_workitemCount++;
				// When the skipped row was the last one, the batch ends here. The recursive call
				// below then finds m_workitems null and returns.
				if (m_workitemCount >= m_workitems.length) {
					endBatch();
					commitSession();
					executeSQL();
				}
				logConsole("Index "+data[colPos[2]]+" on "+CorePlugin.escapeIdentifier(data[colPos[0]])+"." //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    +CorePlugin.escapeIdentifier(data[colPos[1]])+" already "+option+"d."); //$NON-NLS-1$ //$NON-NLS-2$
				continueDisableFlag(disable);
			} else {
			    String sql = "alter index \"" + CorePlugin.escapeIdentifier(data[colPos[2]]) + "\" on \"" +  //$NON-NLS-1$ //$NON-NLS-2$
					CorePlugin.escapeIdentifier(data[colPos[0]]) +  "\".\"" +  //$NON-NLS-1$
					CorePlugin.escapeIdentifier(data[colPos[1]]) + "\" " + option; //$NON-NLS-1$
			    createExecuteJob(sql);
			}
		}
	}
	@Override
	protected void runEditAction() throws Exception {
		// no edit action for this editor
	}

	/**
	 * Second step of the bad-index listing: shows domain.indexes limited to the bad indexes found,
	 * or "1 = 0" (no rows) when none were found, then frees the job's statement.
	 */
	private void executeBadIndexSelect(ResultSet result) {
		String sql = "select * from domain.indexes"; //$NON-NLS-1$
		String sqlWhereBad = getBadIndexesWhereClause(result);
		if (sqlWhereBad == null || sqlWhereBad.length() < 1) {
			sqlWhereBad = "1 = 0"; //$NON-NLS-1$
		}
		sql = sql + " where "+sqlWhereBad; //$NON-NLS-1$
		m_resultContainer.selectAndShowResult(sql, getSQLSession(), true, false);
		closeStatements();
		try {
			result.close();
		} catch(SQLException ex) {
			SQLStudioLog.getLogger().error(ex.toString(), ex);
		}
	}
	
	/**
	 * Clears the pending job and closes its statement, which lets createExecuteJob start the next
	 * job.
	 */
	private void closeStatements() {
        m_executeJob = null;
		try {
	        if (m_stmt != null) {
	        	m_stmt.close();
	        }
	        m_stmt = null;
		} catch(SQLException ex) {
			SQLStudioLog.getLogger().error(ex.toString(), ex);
		}
	}
	
	/**
	 * Returns true when no batch is running; otherwise logs that an index operation is running and
	 * returns false.
	 */
	private boolean checkIndexOperationIsRunning() {
		if (m_workitems != null) {
			final String text = "Index Operation" + Resources.getString("Is_Running"); //$NON-NLS-1$ //$NON-NLS-2$
			logConsole(text);
			SQLStudioLog.getLogger().error(text);
			return false;
		}
		return true;
	}
	
	/**
	 * Ends the batch: no work items, no row position and no job type.
	 */
	private void endBatch() {
		m_workitems = null;
		m_workitemCount = 0;
		m_jobType = -1;
	}

    /**
     * Store the requested tables
     */
	public void setRequestedTables(Vector<MaxDBTable> requestedTables) {
		m_requestedTables = requestedTables;
	}
	
	/**
	 * Undoes the uncommitted statements of a failed batch; a failure here is only logged.
	 */
	private void rollbackSession() {
		try {
			getSQLSession().getConnection().rollback();
		} catch(SQLException ex) {
			logConsoleError(Resources.getString("ErrorText_Job_Execute")); //$NON-NLS-1$
			SQLStudioLog.getLogger().error(Resources.getString("ErrorText_Job_Execute"), ex);  //$NON-NLS-1$
		}
	}
	
	/**
	 * Commits once every row of the batch has succeeded; a failure here is only logged.
	 */
	private void commitSession() {
		try {
			getSQLSession().getConnection().commit();
		} catch(SQLException ex) {
			logConsoleError(Resources.getString("ErrorText_Job_Execute")); //$NON-NLS-1$
			SQLStudioLog.getLogger().error(Resources.getString("ErrorText_Job_Execute"), ex);  //$NON-NLS-1$
		}
	}
	
	@Override
	public void refresh() {
		executeSQL();
	}
}
