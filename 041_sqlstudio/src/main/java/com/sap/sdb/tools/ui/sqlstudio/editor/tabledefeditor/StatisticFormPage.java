/*
 * Shows a table's optimizer statistics in a read-only four-column tree on a form editor page, and
 * lets the user start an update of those statistics. setMaxDBTable gives the table to the tree as
 * input and to the label provider, which needs it to fill the "Table Statistic" row.
 * updateStatistics gathers choices from a dialog, starts the update SQL and sets a flag that
 * blocks a second start. updateStatistic clears that flag, reloads the table's runtime data under
 * a busy cursor and refreshes the tree. The viewer is built in createFormContent, so that must run
 * before setMaxDBTable, which reads the viewer's label provider.
 */
package com.sap.sdb.tools.ui.sqlstudio.editor.tabledefeditor;

import com.sap.sdb.tools.ui.sqlstudio.Resources;
import com.sap.sdb.tools.ui.sqlstudio.SQLStudioLog;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.MaxDBTable;
import com.sap.sdb.tools.ui.sqlstudio.dialogs.UpdateStatDialog;

import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.CellEditor;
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
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.progress.IProgressService;

public class StatisticFormPage extends TablePartDefFormPage {

	/**
	 * OptStatLabelProvider fills this row from the table's statistic whose column name is "TABLE
	 * STATISTICS", using only a String element equal to this value.
	 */
	final static String TABLE_STATISTIC = "Table Statistic";

	final static String INDEXES = "Indexes";

	final static String COLUMNS = "Columns";

	/**
	 * Its length sets the number of TreeColumns and must stay at four, matching the four cell
	 * editors and the label provider's column indexes 0 to 3.
	 */
	private String[] m_columnHeader = new String[] { Resources.getString("StatisticFormPage.Col1"),
			Resources.getString("StatisticFormPage.Col2"), Resources.getString("StatisticFormPage.Col3"),
			Resources.getString("StatisticFormPage.Col4") };

	private MaxDBTable m_maxDBTable;
	/**
	 * Set when the update SQL starts and cleared on failure or in updateStatistic; while it is
	 * true, updateStatistics will not start another update.
	 */
	private boolean m_updateJobRunning;

	private TreeViewer m_itemTreeViewer; // tree viewer

	public static final String PAGE_ID = "StatisticFormPage"; //$NON-NLS-1$

	/**
	 * Constructor
	 */
	public StatisticFormPage(FormEditor editor) {
		super(editor, PAGE_ID, Resources.getString("StatisticFormPage.Page_Name")); //$NON-NLS-1$
	}

	// from FormPage.java
	protected void createFormContent(IManagedForm managedForm) {
		super.createFormContent(managedForm);

		createContent();
		managedForm.refresh();
	}

	/** Create contents of the statistic form page */
	private void createContent() {
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		this.m_container.setLayout(layout);

		createTableViewer();

		m_toolkit.paintBordersFor(this.m_container);
	}

	private void createTableViewer() {
		m_itemTreeViewer = new TreeViewer(this.m_container, SWT.H_SCROLL | SWT.V_SCROLL);
		m_itemTreeViewer.getTree().setData("name", "com.sap.sdb.tools.ui.sqlstudio.statisticstree");
		m_itemTreeViewer.getTree().setHeaderVisible(true);
		m_itemTreeViewer.getTree().setLinesVisible(true);
		m_itemTreeViewer.getTree().setLayoutData(new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.FILL_BOTH));

		m_itemTreeViewer.setColumnProperties(m_columnHeader);

		// create the treecolumns
		int i = 0;
		for (i = 0; i < m_columnHeader.length; i++) {
			TreeColumn tc = new TreeColumn(m_itemTreeViewer.getTree(), SWT.NONE);
			tc.setText(m_columnHeader[i]);
			tc.setWidth(200);
			tc.setResizable(true);
		}

		// no cell editors, the statistics are read only
		CellEditor[] editors = null;

		// Four null editors together with a null cell modifier leave every column without an
		// editor.
		editors = new CellEditor[4];

		editors[0] = null; // column0
		editors[1] = null; // column1
		editors[2] = null; // column2
		editors[3] = null; // column3

		m_itemTreeViewer.setCellEditors(editors);
		m_itemTreeViewer.setCellModifier(null);

		m_itemTreeViewer.setContentProvider(new OptStatContentProvider());
		m_itemTreeViewer.setLabelProvider(new OptStatLabelProvider());
	}

	protected void setMaxDBTable(MaxDBTable table, boolean readOnly) {
		this.m_maxDBTable = table;

		// set the table to the label provider
		OptStatLabelProvider labelProvider = (OptStatLabelProvider) m_itemTreeViewer.getLabelProvider();

		labelProvider.setMaxDBTable(m_maxDBTable);

		// set the input to actualize the table
		m_itemTreeViewer.setInput(this.m_maxDBTable);
		m_itemTreeViewer.refresh();
	}

	public void clear() {

		super.clear();

		// The viewer is null until createTableViewer has run.
		if (m_itemTreeViewer != null)
			m_itemTreeViewer.setInput(null);
	}

	public void setMenu(Menu menu) {
		super.setMenu(menu);

		setMyMenu(m_container, menu);

	}

	/**
	 * Goes depth first through the composite and every nested Composite, so the same menu appears
	 * on any container inside the page; children that are not Composites are skipped.
	 */
	private void setMyMenu(Composite composite, Menu menu) {

		super.setMenu(menu);

		if (composite != null) {
			composite.setMenu(menu);

			for (int i = 0; i < composite.getChildren().length; i++) {
				if (composite.getChildren()[i] instanceof Composite) {
					setMyMenu((Composite) composite.getChildren()[i], menu);
				}
			}
		}

	}

	MaxDBTable getMaxDBTable() {
		return m_maxDBTable;
	}

	/**
	 * Updates the statistic for the current table
	 */
	public void updateStatistics(boolean columns) {

		// A request made while an update is running is only logged to the console and the log.
		if (this.m_updateJobRunning) {
			String errText = Resources.getString("Update_Statistics") + ":" + Resources.getString("Is_Running");
			this.getParent().getParent().logConsoleError(errText);
			SQLStudioLog.getLogger().error(errText);
			return;
		}

		String selectedColumns = "";
		UpdateStatDialog dlg = new UpdateStatDialog(this.getSite().getShell(), this.getMaxDBTable(),
				this.getParent().getParent().getAlterColor(),
				this.getParent().getParent().getTableBKGColor(),
				this.getParent().getParent().getIdentifierUpperCase(), columns);
		dlg.setBlockOnOpen(true);

		// Because of setBlockOnOpen(true), open returns only once the dialog is closed, so the
		// selections below are complete when they are read.
		if (dlg.open() != Window.OK) // dialog was cancelled
			return;

		if (columns) {
			String[] selectedColArray = dlg.getSelectedColumnNames();

			if (selectedColArray == null || selectedColArray.length < 1) {
				this.getParent().getParent().logConsoleError(
						Resources.getString("Update_Statistics") + ": Please select a column.");
				return;
			}

			// Builds a comma-separated list; for example, selections A, B (a LOB) and C give
			// "A,C," plus a console note for B, and the trailing comma is cut below to leave
			// "A,C".
			for (int i = 0; i < selectedColArray.length; i++) {

				if (!this.getMaxDBTable().getColumnByName(selectedColArray[i]).isLOB()) {
					selectedColumns += selectedColArray[i] + ",";
				} else {
					this.getParent().getParent().logConsoleError(Resources
							.getString("Update_Statistics")
							+ ": Column  " + selectedColArray[i] + " is omitted because it is a LOB column.");
				}
			}

			if (selectedColumns.length() > 0)
				selectedColumns = selectedColumns.substring(0, selectedColumns.length() - 1); // get rid of the last ","

			// If every selected column was a LOB, the list is empty and the update stops here.
			if (selectedColumns.length() < 1) {
				this.getParent().getParent().logConsoleError(
						Resources.getString("Update_Statistics") + ": Please select a column.");
				return;
			}
		}

		// values stays null when all rows are sampled and is otherwise, for example, "1000 rows"
		// or "20 percent"; for a table-level update selectedColumns stays "".
		String values = null;
		if (!dlg.getIsSampleAllRows()) {
			if (dlg.getIsSampleRows()) {
				values = dlg.getSampleRows() + " rows";
			} else {
				values = dlg.getSamplePercent() + " percent";
			}
		}

		try {
			// The flag is set before the call so overlapping requests are turned away; on success
			// it stays true until updateStatistic clears it, and an exception resets it so the
			// user can try again.
			this.m_updateJobRunning = true;
			this.getMaxDBTable().executeUpdateStatisticSQL(this.getParent().getParent().getSQLSession(),
					selectedColumns, values);
		}

		catch (Exception e) {
			this.m_updateJobRunning = false;
			this.getParent().getParent().logConsoleError(e.toString());
		}
	}

	/**
	 * Reloads the runtime characteristics of the table after the statistic update and refreshes the tree.
	 */
	public void updateStatistic() {

		// Cleared first, so a new update may start even if the reload below fails.
		this.m_updateJobRunning = false;

		// syncExec runs the block on the UI thread and waits for it to finish, and busyCursorWhile
		// shows a busy cursor while the reload runs.
		Display.getDefault().syncExec(new Runnable() {

			public void run() {
				try {

					IProgressService progressService = PlatformUI.getWorkbench().getProgressService();
					progressService.busyCursorWhile(new IRunnableWithProgress() {
						public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
							try {
								StatisticFormPage.this.getMaxDBTable().populateRuntimeCharacteristic(
										StatisticFormPage.this.getParent().getParent().getSQLSession());
							} catch (SQLException ex) {
								StatisticFormPage.this.getParent().getParent().logConsoleError(Resources
										.getString("ErrorText_Load_CatalogObject"));
								// The SQL error is logged and swallowed, so the tree refresh below
								// still runs.
								SQLStudioLog.getLogger().error(Resources.getString("ErrorText_Load_CatalogObject"), ex);
							}
						}
					});

				} catch (Exception ex) {
					StatisticFormPage.this.getParent().getParent().logConsoleError(Resources
							.getString("ErrorText_Load_CatalogObject"));
					SQLStudioLog.getLogger().error(Resources.getString("ErrorText_Load_CatalogObject"), ex);
				}

				// This refresh runs whether or not the reload succeeded.
				StatisticFormPage.this.m_itemTreeViewer.refresh(StatisticFormPage.this.getMaxDBTable());

			}
		});

		// This runs after syncExec returns, so it always follows the tree refresh.
		this.getParent().getParent().putConnectionRememberAttributes();

	}

}
