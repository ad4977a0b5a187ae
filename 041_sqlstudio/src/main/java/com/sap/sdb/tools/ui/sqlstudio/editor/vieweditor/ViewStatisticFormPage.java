/*
 * Shows statistics for a view's tables in a read-only four-column tree and runs the
 * update-statistics SQL for the selected table. createFormContent builds the tree and setMaxDBView
 * feeds it. getMaxDBTable reads the current selection, and both updateStatistics and
 * updateStatistic act on that table. updateStatistics sets m_updateJobRunning to block a second
 * run; updateStatistic clears the flag, reloads the table's runtime data under a busy cursor and
 * refreshes the tree.
 */
package com.sap.sdb.tools.ui.sqlstudio.editor.vieweditor;

import com.sap.sdb.tools.ui.sqlstudio.Resources;
import com.sap.sdb.tools.ui.sqlstudio.SQLStudioLog;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.MaxDBTable;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.MaxDBView;
import com.sap.sdb.tools.ui.sqlstudio.dialogs.UpdateStatDialog;

import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormPage;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.progress.IProgressService;

public class ViewStatisticFormPage extends FormPage {
	static final String TABLE_STATISTICS = "TABLE STATISTICS";//$NON-NLS-1$
	static final String TABLE_STATISTIC = "Table Statistic";//$NON-NLS-1$
	static final String INDEXES = "Indexes";//$NON-NLS-1$
	static final String COLUMNS = "Columns";//$NON-NLS-1$
	
	/**
	 * Serves both as the viewer's column properties and as the visible column titles, so its
	 * length sets the column count; it must stay at four to match the cell editor array below.
	 */
	private String[] m_columnHeader = {
			Resources.getString("ViewStatisticFormPage.Col1"),//$NON-NLS-1$
			Resources.getString("StatisticFormPage.Col2"),//$NON-NLS-1$
			Resources.getString("StatisticFormPage.Col3"),//$NON-NLS-1$
			Resources.getString("StatisticFormPage.Col4")};//$NON-NLS-1$

	private MaxDBView m_maxDBView ;
	/**
	 * True from the start of an update in updateStatistics until updateStatistic clears it, or
	 * until that start fails; while it is true, updateStatistics refuses to run.
	 */
	private boolean m_updateJobRunning;
	private Composite m_container; 
	private FormToolkit m_toolkit;
	private TreeViewer m_itemTreeViewer;
	private ViewDefFormEditor m_parent;
	
	public static final String PAGE_ID = "ViewStatisticFormPage";//$NON-NLS-1$
	
	public ViewStatisticFormPage(ViewDefFormEditor editor) {
		super(editor, PAGE_ID, Resources.getString("StatisticFormPage.Page_Name"));//$NON-NLS-1$
		m_parent = editor;
	}
	
	protected void createFormContent(IManagedForm parent) {
		super.createFormContent(parent);
		parent.getForm().getBody().setLayout(new GridLayout());
		
		m_toolkit = parent.getToolkit();
		m_container = m_toolkit.createComposite(parent.getForm().getBody());
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		m_container.setLayout(layout);
		m_container.setLayoutData(new GridData(GridData.FILL_BOTH));

		createTreeViewer();
		parent.refresh();
	}
	
	private void createTreeViewer() {
			
		m_itemTreeViewer = new TreeViewer(m_container, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		m_itemTreeViewer.getTree().setData("name", "com.sap.sdb.tools.ui.sqlstudio.statisticstree");//$NON-NLS-1$ //$NON-NLS-2$
		m_itemTreeViewer.getTree().setHeaderVisible(true);
		m_itemTreeViewer.getTree().setLinesVisible(true);

		m_itemTreeViewer.getTree().setLayoutData(new GridData(GridData.FILL_BOTH));

		m_itemTreeViewer.setColumnProperties(m_columnHeader);
		for (int i = 0; i < m_columnHeader.length; i++) {
			TreeColumn tc = new TreeColumn(m_itemTreeViewer.getTree(), SWT.NONE );
			tc.setText(m_columnHeader[i]);
			tc.setWidth(200);
			tc.setResizable(true);
		}

		// Every column gets a null editor and the cell modifier is null, so no cell can be edited
		// in place.
		CellEditor[] editors  = new CellEditor[4];
		editors[0] = null;
		editors[1] = null;
		editors[2] = null;
		editors[3] = null;
		
		m_itemTreeViewer.setCellEditors(editors);
		m_itemTreeViewer.setCellModifier(null);
		m_itemTreeViewer.setContentProvider(new OptStatContentProvider());
		m_itemTreeViewer.setLabelProvider(new OptStatLabelProvider());
	}
	
	/**
	 * The viewer is created only in createFormContent, so this must not be called before it;
	 * clear, by contrast, checks for null.
	 */
	protected void setMaxDBView(MaxDBView view) {
		m_maxDBView = view;
		m_itemTreeViewer.setInput(m_maxDBView);
	}
	
	public void clear() {
		if (m_itemTreeViewer != null) {
			// A null input empties the tree; the stored m_maxDBView is kept.
			m_itemTreeViewer.setInput((Object)null);
		}
	}
	
	public void setMenu(Menu menu) {
		setMyMenu(m_container, menu);
	}
	
	/**
	 * Sets the menu on the composite and, depth first, on each descendant that is itself a
	 * Composite; other controls are left unchanged, and a null composite does nothing.
	 */
	private void setMyMenu(Composite composite, Menu menu) {
		if (composite != null) {
			composite.setMenu(menu);
			for (int i = 0; i < composite.getChildren().length; i++) {
				if (composite.getChildren()[i] instanceof Composite) {
					setMyMenu((Composite) composite.getChildren()[i], menu);
				}
			}
		}
	}
	
	/**
	 * 
	 * @return MaxDBTable
	 */
	MaxDBTable getMaxDBTable() {
		// Assumes the viewer reports a TreeSelection. Only the first selected path and its
		// top-level segment count: the segment is returned when it is a MaxDBTable, and an empty
		// selection or any other segment yields null.
		TreeSelection selection = ((TreeSelection) m_itemTreeViewer.getSelection());
		TreePath[] path = selection.getPaths();
		if (path.length > 0 && path[0].getFirstSegment() instanceof MaxDBTable) {
			return (MaxDBTable) path[0].getFirstSegment(); 
		} else {
			return null;
		}
	}
	
	/**
	 * Opens the update statistics dialog and runs the update
	 */
	public void updateStatistics(boolean columns) {
		// Blocks a second run while the flag is still set; the error goes both to the console and
		// to the log.
		if (m_updateJobRunning) {
			String errText = Resources.getString("Update_Statistics") + ":" + Resources.getString("Is_Running");//$NON-NLS-1$ //$NON-NLS-2$
			
			getParent().getParent().logConsoleError(errText);
			SQLStudioLog.getLogger().error(errText);
			return;
		}
		
		String selectedColumns = "";//$NON-NLS-1$
		UpdateStatDialog dlg = new UpdateStatDialog(getSite().getShell(), getMaxDBTable(),
				getParent().getParent().getAlterColor(), getParent().getParent().getTableBKGColor(),
				getParent().getParent().getIdentifierUpperCase(), columns);
		// Blocks until the dialog closes; any result other than OK cancels without changes.
		dlg.setBlockOnOpen(true);
		if (dlg.open() != Window.OK) {
			return;
		}
		
		
		// In column mode the chosen names become a comma-separated list without LOB columns: A, B
		// (a LOB) and C build "A,C," and then "A,C", and B is reported as omitted. Outside column
		// mode the list stays empty.
		if (columns)
		{
			String[] selectedColArray = dlg.getSelectedColumnNames();
			if (selectedColArray == null || selectedColArray.length < 1)
			{
				getParent().getParent().logConsoleError(Resources.getString("Update_Statistics") + ": Please select a column.");//$NON-NLS-1$
				return;
			}
			
			for (int i = 0; i < selectedColArray.length; i++)
			{
				if (!getMaxDBTable().getColumnByName(selectedColArray[i]).isLOB())
				{
					selectedColumns += selectedColArray[i] + ",";//$NON-NLS-1$
				}
				else
				{
					getParent().getParent().logConsoleError(Resources.getString("Update_Statistics") + ": Column  " + selectedColArray[i] + " is omitted because it is a LOB column.");//$NON-NLS-1$
				}
				
			}
			// Drops the trailing comma; if every selected column was a LOB, the list is empty and
			// the run stops.
			if (selectedColumns.length() > 0)
			{
				selectedColumns = selectedColumns.substring(0, selectedColumns.length() - 1);
			}

			if (selectedColumns.length() < 1)
			{
				getParent().getParent().logConsoleError(Resources.getString("Update_Statistics") + ": Please select a column.");//$NON-NLS-1$
				return;
			}
		}
		    
		// Null means all rows are sampled; otherwise the clause is a row count or a percentage,
		// such as "1000 rows" or "20 percent".
		String values = null;
		if (!dlg.getIsSampleAllRows()) {
			if (dlg.getIsSampleRows()) {
				values = dlg.getSampleRows() + " rows";//$NON-NLS-1$
			} else {
				values = dlg.getSamplePercent() + " percent";//$NON-NLS-1$
			}
		}
		try
		{
			// Set before the call and reset only when no table is selected or the call throws;
			// after a normal return it stays set until updateStatistic runs.
			m_updateJobRunning = true;
			MaxDBTable table = getMaxDBTable();
			if (table != null)
			{
				table.executeUpdateStatisticSQL(getParent().getParent().getSQLSession(), selectedColumns, values);
			}
			else
			{
				m_updateJobRunning = false;
				getParent().getParent().logConsole("Please choose a table.");//$NON-NLS-1$
			}
		}
		catch (Exception e)
		{
			m_updateJobRunning = false;
			getParent().getParent().logConsoleError(e.toString());
		}

	}
	
	public void updateStatistic() {

		// Clears the running flag first, so a new update can start even if the reload below fails.
		m_updateJobRunning = false;
		// Blocks the caller until the UI thread has run the reload and the refresh.
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				try {

					IProgressService service = PlatformUI.getWorkbench().getProgressService();

					// busyCursorWhile runs the work off the UI thread with a busy cursor and, if
					// it takes long, a progress dialog; the inner syncExec moves the database read
					// back onto the UI thread.
					service.busyCursorWhile(new IRunnableWithProgress() {
						public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
							Display.getDefault().syncExec(new Runnable() {
								public void run() {
									try {
										// Reads the selected table's runtime characteristics
										// through the parent's SQL session; an SQLException is
										// reported and the refresh below still runs.
										getMaxDBTable().populateRuntimeCharacteristic(getParent().getParent().getSQLSession());
									} catch (SQLException ex) {
										getParent().getParent().logConsoleError(Resources.getString("ErrorText_Load_CatalogObject"));//$NON-NLS-1$
										SQLStudioLog.getLogger().error(Resources.getString("ErrorText_Load_CatalogObject"), ex);//$NON-NLS-1$
									}
								}
							});
						}
					});

				} catch (Exception ex) {
					getParent().getParent().logConsoleError(Resources.getString("ErrorText_Load_CatalogObject"));//$NON-NLS-1$
					SQLStudioLog.getLogger().error(Resources.getString("ErrorText_Load_CatalogObject"), ex);//$NON-NLS-1$
				}
				// Refreshes only the selected table's node, after the reload has finished or
				// failed.
				m_itemTreeViewer.refresh(getMaxDBTable());
			}
		});
		
		getParent().getParent().putConnectionRememberAttributes();
	}
	
	/**
	 * @return a ViewDefFormEditor
	 */
	public ViewDefFormEditor getParent() {
		return m_parent;
	}

}
