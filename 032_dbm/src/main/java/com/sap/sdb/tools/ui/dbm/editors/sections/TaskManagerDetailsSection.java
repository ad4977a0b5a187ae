/*
 * Shows one task's detail statistics as a three-column tree of name, value and description.
 * createContent builds a fixed tree of folder rows and detail rows, each detail row tagged with a
 * DM_TASK_DETAIL key and, for times, a unit. setTask refreshes the task's details in a background
 * DBMJob, then on the UI thread walks the whole tree, filling values from the task and
 * descriptions from the task manager's column descriptions. The expand list exists only during
 * construction, to expand the chosen rows once all of them exist. write copies the tree into plain
 * text while the section is expanded.
 */
package com.sap.sdb.tools.ui.dbm.editors.sections;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_ColumnDescription;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_Task;
import com.sap.sdb.tools.databasemanagement.IDM_Task.DM_TASK_DETAIL;
import com.sap.sdb.tools.dbm.jobs.DBMJob;
import com.sap.sdb.tools.ui.dbm.editors.plaintext.PlainTextWriter;
import com.sap.sdb.tools.ui.forms.editors.FormEditor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.forms.IFormColors;

public class TaskManagerDetailsSection extends TaskManagerSection {

	/**
	 * Column indices; they must match the order in which createContent creates the TreeColumns.
	 */
	private static final int COL_NAME = 0;

	private static final int COL_VALUE = 1;

	private static final int COL_DESCRIPTION = 2;

	/**
	 * Key for the unit stored on a row; rows without one show their value bare.
	 */
	private static final String TREEITEM_DATA_UNIT = "UNIT";

	private static final String UNIT_SEC = "s";

	// --------------------------------------------------------------------------------------------------------------------

	private Tree tree;

	// -----

	private ArrayList<TreeItem> expand;

	// -----

	public TaskManagerDetailsSection(FormEditor editor, Composite parent) {
		// Uses the default style SWT.NONE.
		this(editor, parent, SWT.NONE);
	}

	public TaskManagerDetailsSection(FormEditor editor, Composite parent, int style) {
		super(editor, parent, "Details", style);
	}

	// ---------------------------------------------------------------------------------------------
	// BaseSection

	public void createContent(Composite parent) {
		// -----

		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		parent.setLayout(layout);

		// -----

		tree = new Tree(parent, SWT.FULL_SELECTION | SWT.HIDE_SELECTION | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		tree.setHeaderVisible(true);
		tree.setLinesVisible(true);
		GridData gd = new GridData(GridData.FILL_BOTH);
		// A fixed height hint gives the tree about 120 pixels of preferred height, whatever the
		// number of rows.
		gd.heightHint = 120;
		tree.setLayoutData(gd);

		// ----- create columns -----

		TreeColumn tc = null;

		tc = new TreeColumn(tree, SWT.NONE);
		tc.setText("Name");
		tc.setWidth(220);
		tc.setResizable(true);

		tc = new TreeColumn(tree, SWT.NONE);
		tc.setText("Value");
		tc.setWidth(100);
		tc.setResizable(true);
		// Right alignment lines the numeric values up.
		tc.setAlignment(SWT.RIGHT);

		tc = new TreeColumn(tree, SWT.NONE);
		tc.setText("Description");
		tc.setWidth(500);
		tc.setResizable(true);

		// ----- create items -----

		expand = new ArrayList<TreeItem>();

		// Folder rows carry no detail key, so fillTreeRecursive leaves their value empty and only
		// descends into them; the boolean decides whether they are expanded.
		TreeItem tiCommands = addFolder(tree, "Commands", true);
		addItem(tiCommands, "No. of Executed Commands", DM_TASK_DETAIL.CMDCNT);
		addItem(tiCommands, "Average Task Response Time", DM_TASK_DETAIL.AVGCMDEXECUTETIME, UNIT_SEC);

		TreeItem tiCommandsTaskIdleTime = addFolder(tiCommands, "Average Task Idle Time", true);
		addItem(tiCommandsTaskIdleTime, "Absolute Time", DM_TASK_DETAIL.AVGCMDWAITABSTIME, UNIT_SEC);
		addItem(tiCommandsTaskIdleTime, "Relative Time", DM_TASK_DETAIL.AVGCMDWAITRELTIME, UNIT_SEC);

		// Passing false leaves this top-level folder collapsed, although its nested folders are
		// still expanded.
		TreeItem tiDispatches = addFolder(tree, "Dispatches", false);
		addItem(tiDispatches, "No. of Dispatches", DM_TASK_DETAIL.DISPATCHCNT);
		addItem(tiDispatches, "Self Suspensions", DM_TASK_DETAIL.TASKSELFSUSPCNT);
		addItem(tiDispatches, "Region Accesses", DM_TASK_DETAIL.REGIONACCESSCNT);

		TreeItem tiTimeStatistics = addFolder(tiDispatches, "Time Statistics for Selected Task States", true);

		// A row can hold both a value and children: here the row shows the suspend count and its
		// children show the times.
		TreeItem tiVSuspands = addItem(tiTimeStatistics, "VSUSPENDS", DM_TASK_DETAIL.VSUSPENDCNT);
		addItem(tiVSuspands, "Absolute Time", DM_TASK_DETAIL.VSUSPENDAVGABSTIME, UNIT_SEC);
		addItem(tiVSuspands, "Relative Time", DM_TASK_DETAIL.VSUSPENDAVGRELTIME, UNIT_SEC);

		TreeItem tiVWaits = addItem(tiTimeStatistics, "VWAITS", DM_TASK_DETAIL.VWAITCNT);
		addItem(tiVWaits, "Absolute Time", DM_TASK_DETAIL.VWAITAVGABSTIME, UNIT_SEC);
		addItem(tiVWaits, "Relative Time", DM_TASK_DETAIL.VWAITAVGRELTIME, UNIT_SEC);

		TreeItem tiVSleeps = addItem(tiTimeStatistics, "VSLEEPS", DM_TASK_DETAIL.VSLEEPCNT);
		addItem(tiVSleeps, "Absolute Time", DM_TASK_DETAIL.VSLEEPAVGABSTIME, UNIT_SEC);
		addItem(tiVSleeps, "Relative Time", DM_TASK_DETAIL.VSLEEPAVGRELTIME, UNIT_SEC);

		TreeItem tiIOOperations = addFolder(tree, "IO Operations", false);

		TreeItem tiIOThread = addFolder(tiIOOperations, "I/O Through Dev Thread", true);

		TreeItem tiIOThreadReads = addItem(tiIOThread, "Reads", DM_TASK_DETAIL.IOREADCNT);
		addItem(tiIOThreadReads, "Pages Read", DM_TASK_DETAIL.IOREADPAGES);
		TreeItem tiIOThreadReadsAverage = addFolder(tiIOThreadReads, "Average I/O Time", true);
		addItem(tiIOThreadReadsAverage, "Absolute Time", DM_TASK_DETAIL.IOREADAVGABSTIME, UNIT_SEC);
		addItem(tiIOThreadReadsAverage, "Relative Time", DM_TASK_DETAIL.IOREADAVGRELTIME, UNIT_SEC);

		TreeItem tiIOThreadWrites = addItem(tiIOThread, "Writes", DM_TASK_DETAIL.IOWRITECNT);
		addItem(tiIOThreadWrites, "Pages Written", DM_TASK_DETAIL.IOWRITEPAGES);
		TreeItem tiIOThreadWritesAverage = addFolder(tiIOThreadWrites, "Average I/O Time", true);
		addItem(tiIOThreadWritesAverage, "Absolute Time", DM_TASK_DETAIL.IOWRITEAVGABSTIME, UNIT_SEC);
		addItem(tiIOThreadWritesAverage, "Relative Time", DM_TASK_DETAIL.IOWRITEAVGRELTIME, UNIT_SEC);

		TreeItem tiIOOwn = addFolder(tiIOOperations, "Own I/O", true);

		TreeItem tiIOOwnReads = addItem(tiIOOwn, "Reads", DM_TASK_DETAIL.SIOREADCNT);
		addItem(tiIOOwnReads, "Pages Read", DM_TASK_DETAIL.SIOREADPAGES);
		addItem(tiIOOwnReads, "Average I/O Time", DM_TASK_DETAIL.SIOREADAVGABSTIME, UNIT_SEC);

		TreeItem tiIOOwnWrites = addItem(tiIOOwn, "Writes", DM_TASK_DETAIL.SIOWRITECNT);
		addItem(tiIOOwnWrites, "Pages Written", DM_TASK_DETAIL.SIOWRITEPAGES);
		addItem(tiIOOwnWrites, "Average I/O Time", DM_TASK_DETAIL.SIOWRITEAVGABSTIME, UNIT_SEC);

		TreeItem tiIOBackup = addFolder(tiIOOperations, "Backup I/O", true);

		TreeItem tiIOBackupReads = addItem(tiIOBackup, "Reads", DM_TASK_DETAIL.BKPREADCNT);
		addItem(tiIOBackupReads, "Pages Read", DM_TASK_DETAIL.BKPREADPAGES);
		TreeItem tiIOBackupReadsAverage = addFolder(tiIOBackupReads, "Average I/O Time", true);
		addItem(tiIOBackupReadsAverage, "Absolute Time", DM_TASK_DETAIL.BKPREADAVGABSTIME, UNIT_SEC);
		addItem(tiIOBackupReadsAverage, "Relative Time", DM_TASK_DETAIL.BKPREADAVGRELTIME, UNIT_SEC);

		TreeItem tiIOBackupWrites = addItem(tiIOBackup, "Writes", DM_TASK_DETAIL.BKPWRITECNT);
		addItem(tiIOBackupWrites, "Pages Written", DM_TASK_DETAIL.BKPWRITEPAGES);
		TreeItem tiIOBackupWritesAverage = addFolder(tiIOBackupWrites, "Average I/O Time", true);
		addItem(tiIOBackupWritesAverage, "Absolute Time", DM_TASK_DETAIL.BKPWRITEAVGABSTIME, UNIT_SEC);
		addItem(tiIOBackupWritesAverage, "Relative Time", DM_TASK_DETAIL.BKPWRITEAVGRELTIME, UNIT_SEC);

		// -----

		Iterator<TreeItem> i = expand.iterator();
		// Expansion is done after all rows are built, so every listed row already has its children
		// when it is expanded.
		while (i.hasNext()) {
			TreeItem ti = i.next();
			ti.setExpanded(true);
		}
	}

	// -----

	public void dispose() {
		// Only delegates to the base section.
		super.dispose();
	}

	// -----

	public void write(PlainTextWriter writer) {
		super.write(writer);

		// The tree is written, one indent level deeper, only when the section is expanded; a
		// collapsed section writes just what the base class writes.
		if (getSection().isExpanded()) {
			writer.increaseIndent();
			writer.writeTree(tree);
			writer.decreaseIndent();
		}
	}

	// ---------------------------------------------------------------------------------------------
	// content

	public void setTask(final IDM_Task dmTask) {
		// A null task is ignored, so the tree keeps the values it already shows.
		if (dmTask == null)
			return;

		IDM_Database dmDatabase = getDMDatabase();

		// Without a database no job is started and the tree stays as it is.
		if (dmDatabase != null) {
			DBMJob job = new DBMJob(dmDatabase, "Refresh Task Details") {

				// Runs on the job's thread; refreshDetails blocks until the task details are
				// loaded.
				protected void run(IDM_Database dmDatabase, IProgressMonitor monitor) throws DM_Exception {
					// refresh task and wait for completion
					dmTask.refreshDetails();
				}
			};

			job.addJobChangeListener(new JobChangeAdapter() {

				// done is called when the job ends, whether it succeeded or failed, so the tree is
				// filled from whatever details the task holds.
				public void done(IJobChangeEvent event) {
					// Widgets may be touched only on the UI thread, so the update is posted to the
					// display.
					getSection().getDisplay().asyncExec(new Runnable() {

						public void run() {
							// The section may be disposed by the time the runnable runs, for
							// example when the editor is closed, so nothing is touched then.
							if (getSection().isDisposed())
								return;

							fillTree(dmTask);

							// For task ID 17 the title becomes "Details for Task 17"; layout lets
							// the section fit the changed title and values.
							getSection().setText("Details for Task " + Integer.toString(dmTask.getTaskID()));
							getSection().layout();
						}
					});
				}

			});

			job.schedule();
		}
	}

	// ---------------------------------------------------------------------------------------------
	// internals

	private TreeItem addFolder(Object parent, String label, boolean expanded) {
		// parent must be a Tree or a TreeItem; any other object fails the cast.
		TreeItem ti = null;

		if (parent instanceof Tree)
			ti = new TreeItem((Tree) parent, SWT.NONE);
		else
			ti = new TreeItem((TreeItem) parent, SWT.NONE);

		// Only the name column gets the title colour.
		ti.setForeground(COL_NAME, toolkit.getColors().getColor(IFormColors.TITLE));
		ti.setText(label);

		if (expanded)
			expand.add(ti);

		return ti;
	}

	/**
	 * A detail row with no unit.
	 */
	private TreeItem addItem(Object parent, String label, DM_TASK_DETAIL detail) {
		return addItem(parent, label, detail, null);
	}

	private TreeItem addItem(Object parent, String label, DM_TASK_DETAIL detail, String unit) {
		TreeItem ti = null;

		if (parent instanceof Tree)
			ti = new TreeItem((Tree) parent, SWT.NONE);
		else
			ti = new TreeItem((TreeItem) parent, SWT.NONE);

		ti.setForeground(COL_NAME, toolkit.getColors().getColor(IFormColors.TITLE));
		ti.setText(label);
		// The detail key stored as the row's data is what fillTreeRecursive checks to tell detail
		// rows from folders.
		ti.setData(detail);
		if (unit != null)
			ti.setData(TREEITEM_DATA_UNIT, unit);

		// Every detail row is expanded, so any row with children opens once building ends.
		expand.add(ti);

		return ti;
	}

	// ---------------------------------------------------------------------------------------------
	// Tree - content handling

	private void fillTree(IDM_Task dmTask) {
		// The descriptions map is keyed by the name of each DM_TASK_DETAIL constant.
		HashMap<String,IDM_ColumnDescription> dmColumnDescriptions = getDMDatabase().getTaskManager()
				.getTaskDetailColumnDecriptions();

		// recursively fill the tree

		TreeItem[] items = tree.getItems();
		fillTreeRecursive(dmTask, dmColumnDescriptions, items);
	}

	private void fillTreeRecursive(IDM_Task dmTask, HashMap<String,IDM_ColumnDescription> dmColumnDescriptions, 
			TreeItem[] items) {

		// remove old information

		for (int i = 0; i < items.length; i++) {
			// Every value at this level is blanked first, so a row whose new value is missing
			// shows nothing instead of a stale number.
			items[i].setText(COL_VALUE, "");
		}

		// insert new information

		for (int i = 0; i < items.length; i++) {
			// Folder rows are skipped here but still recursed into below.
			if (items[i].getData() instanceof DM_TASK_DETAIL) {
				DM_TASK_DETAIL dmTaskDetail = (DM_TASK_DETAIL) items[i].getData();
				IDM_ColumnDescription dmColumnDescription = dmColumnDescriptions.get(dmTaskDetail.name());

				// A detail without a column description gets an empty description cell.
				if (dmColumnDescription != null)
					items[i].setText(COL_DESCRIPTION, dmColumnDescription.getComment());
				else
					items[i].setText(COL_DESCRIPTION, "");

				String unit = (String) items[i].getData(TREEITEM_DATA_UNIT);
				String value = dmTask.getDetail(dmTaskDetail);

				// For example "0.25" with unit "s" shows as "0.25 s", "42" with no unit stays
				// "42", and a null or empty value shows as blank with no unit.
				if (value != null && value.length() > 0) {
					if (unit != null)
						value += " " + unit;
				} else
					value = "";

				items[i].setText(COL_VALUE, value);
			}

			// Recursion covers folders and detail rows alike; a row with no children passes an
			// empty array and the loops do nothing.
			fillTreeRecursive(dmTask, dmColumnDescriptions, items[i].getItems());
		}
	}

}
