/*
 * Shows thread statistics counters in a fixed three-column tree of name, value and description.
 * createContent adds one row per statistic, storing its enum key and an optional unit in the row's
 * data, and it must run before any fill. fillThreadStatistics fills at once when the task manager
 * reports its threads as refreshed; otherwise it schedules a background job that refreshes them
 * and then fills the tree on the UI thread. Filling walks the rows recursively, looking up each
 * value and column comment by the row's key.
 */
package com.sap.sdb.tools.ui.dbm.editors.sections;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_ColumnDescription;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_TaskManager;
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
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.forms.IFormColors;

public class TaskManagerThreadStatisticsSection extends TaskManagerSection {

	/**
	 * Column indexes for setText and setForeground; they must match the order in which the
	 * TreeColumns are created.
	 */
	private static final int COL_NAME = 0;
	private static final int COL_VALUE = 1;
	private static final int COL_DESCRIPTION = 2;
	/**
	 * Data key for a row's optional unit; the row's default data slot holds the statistic key.
	 */
	private static final String TREEITEM_DATA_UNIT = "UNIT";

	private Tree tree;
	/**
	 * Every row made by addItem is collected here and expanded at the end of createContent.
	 */
	private ArrayList<TreeItem> expand;

	public TaskManagerThreadStatisticsSection(FormEditor editor, Composite parent) {
		this(editor, parent, 0);
	}

	public TaskManagerThreadStatisticsSection(FormEditor editor, Composite parent, int style) {
		super(editor, parent, "Thread Statistics", style);
	}

	@Override
	public void createContent(Composite parent) {
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		parent.setLayout(layout);

		tree = new Tree(parent, SWT.FULL_SELECTION | SWT.HIDE_SELECTION | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		tree.setHeaderVisible(true);
		tree.setLinesVisible(true);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.heightHint = 120;
		tree.setLayoutData(gd);

		TreeColumn tc;

		tc = new TreeColumn(tree, SWT.NONE);
		tc.setText("Name");
		tc.setWidth(220);
		tc.setResizable(true);

		tc = new TreeColumn(tree, SWT.NONE);
		tc.setText("Value");
		tc.setWidth(100);
		tc.setResizable(true);
		tc.setAlignment(SWT.RIGHT);

		tc = new TreeColumn(tree, SWT.NONE);
		tc.setText("Description");
		tc.setWidth(500);
		tc.setResizable(true);

		expand = new ArrayList<TreeItem>();
		addItem(tree, "Dispatches", IDM_TaskManager.DM_THREAD_STATISTICS_VALUE.DISPATCHCNT);
		addItem(tree, "Commands", IDM_TaskManager.DM_THREAD_STATISTICS_VALUE.COMMANDCNT);
		addItem(tree, "Task Prioritization", IDM_TaskManager.DM_THREAD_STATISTICS_VALUE.PRIOCNT);
		addItem(tree, "Self Suspensions", IDM_TaskManager.DM_THREAD_STATISTICS_VALUE.TASKSELFSUSPCNT);
		addItem(tree, "User Task Read Ops", IDM_TaskManager.DM_THREAD_STATISTICS_VALUE.USERTASKREADCNT);
		addItem(tree, "User Task Write Ops", IDM_TaskManager.DM_THREAD_STATISTICS_VALUE.USERTASKWRITECNT);
		addItem(tree, "Task I/O", IDM_TaskManager.DM_THREAD_STATISTICS_VALUE.TASKIOCNT);
		addItem(tree, "I/O thr. DevThread", IDM_TaskManager.DM_THREAD_STATISTICS_VALUE.IOCNT);
		addItem(tree, "Region Accesses", IDM_TaskManager.DM_THREAD_STATISTICS_VALUE.REGIONACCESSCNT);
		addItem(tree, "Region Collisions", IDM_TaskManager.DM_THREAD_STATISTICS_VALUE.REGIONCOLLCNT);
		addItem(tree, "Region Wait_Situations", IDM_TaskManager.DM_THREAD_STATISTICS_VALUE.REGIONWAITCNT);
		addItem(tree, "Test and Set Collisions at VBEGEXCL", IDM_TaskManager.DM_THREAD_STATISTICS_VALUE.VBEGEXCLTASCOLLCNT);
		addItem(tree, "Test and Set Collisions at VENDEXCL", IDM_TaskManager.DM_THREAD_STATISTICS_VALUE.VENDEXCLTASCOLLCNT);
		addItem(tree, "VWAITs", IDM_TaskManager.DM_THREAD_STATISTICS_VALUE.VWAITCNT);
		addItem(tree, "VSUSPENDs", IDM_TaskManager.DM_THREAD_STATISTICS_VALUE.VSUSPENDCNT);
		addItem(tree, "VSLEEPs", IDM_TaskManager.DM_THREAD_STATISTICS_VALUE.VSLEEPCNT);

		Iterator<TreeItem> i = expand.iterator();
		while (i.hasNext()) {
			TreeItem ti = i.next();
			ti.setExpanded(true);
		}
	}

	@Override
	public void dispose() {
		super.dispose();
	}

	@Override
	public void write(PlainTextWriter writer) {
		super.write(writer);
		// The tree is written only while the section is expanded.
		if (getSection().isExpanded()) {
			writer.increaseIndent();
			writer.writeTree(tree);
			writer.decreaseIndent();
		}
	}

	public void fillThreadStatistics(IDM_TaskManager dmTaskManager) {
		if (dmTaskManager.isThreadsRefreshed()) {
			fillTree(dmTaskManager);
		} else {
			refreshThreadStatistics(dmTaskManager);
		}
	}

	public void refreshThreadStatistics(final IDM_TaskManager dmTaskManager) {

		// A null task manager schedules nothing, so the tree keeps its current values.
		if (dmTaskManager == null) {
			return;
		}

		IDM_Database dmDatabase = getDMDatabase();
		// The display is read here on the UI thread, because the job's done callback runs on a
		// worker thread.
		final Display display = getSection().getDisplay();
		DBMJob job = new DBMJob(dmDatabase, "Refresh Thread") {

			@Override
			protected void run(IDM_Database dmDatabase, IProgressMonitor monitor) throws DM_Exception {

				dmTaskManager.refreshThreads();
			}
		};

		job.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				// Display.asyncExec throws on a disposed display, so the check comes first; the
				// section is checked again inside the runnable because it may be disposed before
				// the runnable runs.
				if (display.isDisposed()) {
					return;
				}
				display.asyncExec(new Runnable() {
					@Override
					public void run() {
						if (getSection().isDisposed()) {
							return;
						}
						// The tree is filled whether or not the job succeeded, showing whatever
						// the task manager then returns.
						fillTree(dmTaskManager);
					}
				});
			}
		});

		job.schedule();
	}

	private TreeItem addItem(Object parent, String label, IDM_TaskManager.DM_THREAD_STATISTICS_VALUE value) {
		return addItem(parent, label, value, null);
	}

	private TreeItem addItem(Object parent, String label, IDM_TaskManager.DM_THREAD_STATISTICS_VALUE value, String unit) {

		TreeItem ti = null;
		// The parent must be a Tree or a TreeItem; any other object fails the cast.
		if (parent instanceof Tree) {
			ti = new TreeItem((Tree) parent, SWT.NONE);
		} else {
			ti = new TreeItem((TreeItem) parent, SWT.NONE);
		}
		ti.setForeground(COL_NAME, toolkit.getColors().getColor(IFormColors.TITLE));
		ti.setText(label);
		ti.setData(value);
		if (unit != null) {
			ti.setData(TREEITEM_DATA_UNIT, unit);
		}
		expand.add(ti);
		return ti;
	}

	private void fillTree(IDM_TaskManager dmTaskManager) {

		// The map is keyed by the statistic's enum constant name, for example "DISPATCHCNT".
		HashMap<String, IDM_ColumnDescription> dmColumnDescriptions = dmTaskManager.getThreadStatisticsColumnDecriptions();

		TreeItem[] items = tree.getItems();
		fillTreeRecursive(dmTaskManager, dmColumnDescriptions, items);
	}

	private void fillTreeRecursive(IDM_TaskManager dmTaskManager, HashMap<String, IDM_ColumnDescription> dmColumnDescriptions, TreeItem[] items) {

		// All values at this level are cleared first, so a statistic that now has no value shows
		// blank rather than its old number.
		for (int i = 0; i < items.length; i++) {
			items[i].setText(COL_VALUE, "");
		}

		for (int i = 0; i < items.length; i++) {

			if (items[i].getData() instanceof IDM_TaskManager.DM_THREAD_STATISTICS_VALUE) {
				IDM_TaskManager.DM_THREAD_STATISTICS_VALUE dmThreadStatisticsValue = (IDM_TaskManager.DM_THREAD_STATISTICS_VALUE) items[i].getData();

				IDM_ColumnDescription dmColumnDescription = dmColumnDescriptions.get(dmThreadStatisticsValue.name());
				if (dmColumnDescription != null) {
					items[i].setText(COL_DESCRIPTION, dmColumnDescription.getComment());
				} else {
					items[i].setText(COL_DESCRIPTION, "");
				}

				String unit = (String) items[i].getData(TREEITEM_DATA_UNIT);
				String value = dmTaskManager.getThreadStatisticsValue(dmThreadStatisticsValue);
				// A value of "42" with unit "s" becomes "42 s"; a null or empty value becomes
				// blank and no unit is added.
				if (value != null && value.length() > 0) {
					if (unit != null) {
						value += " " + unit;
					}
				} else {
					value = "";
				}
				items[i].setText(COL_VALUE, value);
			}

			// Children are visited for every row, including rows with no statistic key.
			fillTreeRecursive(dmTaskManager, dmColumnDescriptions, items[i].getItems());
		}
	}

}
