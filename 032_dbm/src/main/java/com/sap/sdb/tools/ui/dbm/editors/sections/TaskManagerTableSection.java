/*
 * Shows the database's tasks in a sortable tree with a header row holding a filter tab bar and
 * buttons that switch time measurement on or off. createContent builds the header, the viewer, the
 * listeners, the action group and the context menu, and it must run before setFocus, doRefresh or
 * any handler, since they use the viewer it creates. Picking a tab replaces the viewer input with
 * a TaskManagerPageInput for that task type, while doRefresh either sets the first input or
 * reloads the current one. A selection change passes the first selected task to the linked detail
 * section, if any, and refreshes the action bars' context.
 */
package com.sap.sdb.tools.ui.dbm.editors.sections;

import com.sap.sdb.tools.databasemanagement.IDM_Task;
import com.sap.sdb.tools.ui.dbm.actiongroups.TaskManagerActionGroup;
import com.sap.sdb.tools.ui.dbm.actions.TaskManagerTimeDisableAction;
import com.sap.sdb.tools.ui.dbm.actions.TaskManagerTimeEnableAction;
import com.sap.sdb.tools.ui.dbm.debug.Debug;
import com.sap.sdb.tools.ui.dbm.editors.pages.TaskManagerPageInput;
import com.sap.sdb.tools.ui.dbm.editors.plaintext.PlainTextWriter;
import com.sap.sdb.tools.ui.dbm.model.TaskManagerContentProvider;
import com.sap.sdb.tools.ui.dbm.model.TaskManagerLabelProvider;
import com.sap.sdb.tools.ui.dbm.viewer.ExtendedTreeViewer;
import com.sap.sdb.tools.ui.dbm.viewer.ExtendedViewerColumn;
import com.sap.sdb.tools.ui.dbm.viewer.ExtendedViewerInvertableSorter;
import com.sap.sdb.tools.ui.dbm.widgets.ViewerTabBar;
import com.sap.sdb.tools.ui.forms.editors.FormEditor;

import java.text.Collator;
import java.util.Date;
import java.util.Iterator;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.util.Util;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.actions.ActionContext;
import org.eclipse.ui.forms.IFormColors;

public class TaskManagerTableSection extends TaskManagerSection {

	/**
	 * Each entry is a comma-separated header, width, alignment and column type handed to
	 * ExtendedTreeViewer, and array position is the column index used by the sorter and label
	 * provider. The first column has no header and type NONE, so it gets no sorter; index 1 is
	 * Task ID.
	 */
	private static final String[] COLUMNS = {
			",40,,NONE", //$NON-NLS-1$
			"Task ID,80,RIGHT,NUMBER", "Thread ID,80,RIGHT,NUMBER", "Task Type,70,,TEXT", "Termination Requested,50,,TEXT", "Task Status,90,,TEXT", "Status Description,120,,TEXT", //$NON-NLS-1$
			"Waiting for Task,50,RIGHT,NUMBER", "Waiting for Tree Lock (Root),50,RIGHT,NUMBER", "Application PID,60,RIGHT,NUMBER", "Application Server,200,,TEXT", //$NON-NLS-1$
			"Logon Date,120,,DATE", "Session Timeout,70,RIGHT,NUMBER", "Lock Timeout,70,RIGHT,NUMBER", "Lock Mode,70,,TEXT", "Lock Status,60,,TEXT", "Lock Request Mode,60,,TEXT", "Lock Request Status,60,,TEXT", //$NON-NLS-1$
			"Session ID,70,RIGHT,NUMBER" //$NON-NLS-1$
	};

	private ViewerTabBar tabBar;
	private Button buttonTimeEnable;
	private Button buttonTimeDisable;
	private ExtendedTreeViewer viewer;
	private TaskManagerLabelProvider labelProvider;
	private TaskManagerDetailsSection detailSection;

	private TaskManagerActionGroup taskManagerActionGroup;

	/**
	 * Sorts one column by its declared type, reading the same label provider text that the cell
	 * shows. A pair where either element is not an IDM_Task, or a column of any other type,
	 * compares as equal.
	 */
	private class TasksSorter extends ExtendedViewerInvertableSorter {

		private int columnIndex;

		public TasksSorter(int columnIndex) {
			this.columnIndex = columnIndex;
		}

		@Override
		public int compare(Viewer viewer, Object e1, Object e2) {
			if (e1 instanceof IDM_Task && e2 instanceof IDM_Task) {
				switch (((ExtendedTreeViewer) viewer).getColumns().get(columnIndex).getColumnType()) {
					case TEXT:
						// Text columns use the default locale's Collator rather than
						// String.compareTo.
						return compareText(labelProvider.getColumnText(e1, columnIndex), labelProvider.getColumnText(e2, columnIndex));
					case NUMBER:
						// Numeric columns are parsed from the displayed text, so "9" sorts before
						// "10", where a text compare would put "10" first.
						return compareNumber(labelProvider.getColumnText(e1, columnIndex), labelProvider.getColumnText(e2, columnIndex));
					case DATE:
						// Date columns compare the Date objects from the label provider, not their
						// formatted text, so the order is chronological whatever the display
						// format.
						return compareDate(labelProvider.getColumnDate(e1, columnIndex), labelProvider.getColumnDate(e2, columnIndex));
					default:
						break;
				}
			}
			return 0;
		}

		private int compareText(String s1, String s2) {
			return Collator.getInstance().compare(s1, s2);
		}

		/**
		 * A cell that is not an integer, for example an empty cell, sorts before every integer cell.
		 * Two such cells compare as equal.
		 */
		private int compareNumber(String s1, String s2) {
			Integer n1 = parseNumber(s1);
			Integer n2 = parseNumber(s2);
			if (n1 == null || n2 == null) {
				return n1 == null ? (n2 == null ? 0 : -1) : 1;
			}
			return n1.compareTo(n2);
		}

		private Integer parseNumber(String s) {
			try {
				// Returns null for any text that is not a plain int, such as "" or "3000000000",
				// which exceeds the int range, and a stack trace is printed for each such cell on
				// every comparison.
				return Integer.valueOf(Integer.parseInt(s));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			return null;
		}

		private int compareDate(Date d1, Date d2) {
			return Util.compare(d1, d2);
		}
	}

	public TaskManagerTableSection(FormEditor editor, Composite parent) {
		super(editor, parent, "Task Manager", 4096);
	}

	@Override
	public void createContent(Composite parent) {
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		parent.setLayout(layout);

		Composite compositeHeader = createViewerHeader(parent);
		GridData gd = new GridData(SWT.FILL, 0, true, false);
		compositeHeader.setLayoutData(gd);

		// The viewer creates its columns from COLUMNS in array order, which the index counting
		// below relies on.
		viewer = new ExtendedTreeViewer(parent, SWT.FULL_SELECTION | SWT.HIDE_SELECTION | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL, COLUMNS);
		viewer.getTree().setHeaderVisible(true);
		viewer.getTree().setLinesVisible(true);

		labelProvider = new TaskManagerLabelProvider();

		// The index is advanced for every column, sortable or not, so each TasksSorter gets the
		// same position the label provider uses for that column.
		int columnIndex = 0;
		Iterator<ExtendedViewerColumn> i = viewer.getColumns().iterator();
		while (i.hasNext()) {
			ExtendedViewerColumn column = i.next();
			switch (column.getColumnType()) {
				case TEXT:
				case NUMBER:
				case DATE:
					column.setSorter(new TasksSorter(columnIndex));
					break;

				default:
					break;
			}
			columnIndex++;
		}
		// Runs after the loop so that column 1 already has its TasksSorter.
		viewer.sortColumn(1); // sort by task id

		viewer.setLabelProvider(labelProvider);
		viewer.setContentProvider(new TaskManagerContentProvider());

		// Order matters: initListener needs the tab bar and buttons from createViewerHeader and
		// the viewer, and makeActions must run before initContextMenu and the action bar setup
		// below, which use taskManagerActionGroup.
		initListener();
		makeActions();
		initContextMenu();

		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.heightHint = 80;
		gd.minimumWidth = 100;
		viewer.getTree().setLayoutData(gd);

		taskManagerActionGroup.fillActionBars(editor.getEditorSite().getActionBars());
		// Sets the initial action context from the current selection, before any selection event
		// has fired.
		updateActionBars((IStructuredSelection) viewer.getSelection());
	}

	@Override
	public void dispose() {
		if (tabBar != null) {
			tabBar.dispose();
			tabBar = null;
		}
		detailSection = null;
		super.dispose();
	}

	@Override
	public void setFocus() {
		viewer.getTree().setFocus();
	}

	@Override
	public void write(PlainTextWriter writer) {
		super.write(writer);
		writer.increaseIndent();
		writer.writeTreeViewer(viewer);
		writer.decreaseIndent();
	}

	@Override
	protected void doRefresh() {
		if (Debug.DEBUG) {
			Debug.debug("TaskManagerTableSection.doRefresh()"); //$NON-NLS-1$
		}
		// The first refresh builds an input without a task type; later refreshes reload the
		// existing input and so keep whatever filter the tab bar last set.
		if (viewer.getInput() == null) {
			viewer.setInput(new TaskManagerPageInput(TaskManagerPageInput.TYPE.TASKS, getDMDatabase().getTaskManager()));
		} else {
			viewer.refresh();
		}
		super.doRefresh();
	}

	public void setDetailSection(TaskManagerDetailsSection detailSection) {
		this.detailSection = detailSection;
	}

	public StructuredViewer getViewer() {
		return viewer;
	}

	private Composite createViewerHeader(Composite parent) {
		Composite container = toolkit.createComposite(parent);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		// Five columns, one each for the title label, the tab bar, the time label and the two
		// buttons, keep the header on one row.
		layout.numColumns = 5;
		container.setLayout(layout);

		Label label = toolkit.createLabel(container, "Tasks:"); //$NON-NLS-1$
		label.setForeground(toolkit.getColors().getColor(IFormColors.TITLE));

		tabBar = new ViewerTabBar(container, new String[] { "Active", "Runnable", "User", "System", "All" }, SWT.NONE); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

		Label labelTime = toolkit.createLabel(container, "Time Measurement:"); //$NON-NLS-1$
		labelTime.setForeground(toolkit.getColors().getColor(IFormColors.TITLE));
		GridData gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		labelTime.setLayoutData(gd);

		buttonTimeEnable = toolkit.createButton(container, "Activate", SWT.PUSH); //$NON-NLS-1$
		buttonTimeEnable.setBackground(container.getBackground());

		buttonTimeDisable = toolkit.createButton(container, "Deactivate", SWT.PUSH); //$NON-NLS-1$
		buttonTimeDisable.setBackground(container.getBackground());

		// Shows the "Active" tab as selected initially.
		tabBar.setSelection(0);

		return container;
	}

	private void initListener() {
		tabBar.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Tab indexes follow the label order given in createViewerHeader, so reordering
				// those labels needs this switch changed too; any other index does nothing.
				switch (tabBar.getSelectionIndex()) {
					case 0:
						handleModifyFilter(IDM_Task.DM_TASK_TYPE.ACTIVE);
						break;
					case 1:
						handleModifyFilter(IDM_Task.DM_TASK_TYPE.RUNNABLE);
						break;
					case 2:
						handleModifyFilter(IDM_Task.DM_TASK_TYPE.USER);
						break;
					case 3:
						handleModifyFilter(IDM_Task.DM_TASK_TYPE.SYSTEM);
						break;
					case 4:
						handleModifyFilter(IDM_Task.DM_TASK_TYPE.ALL);
						break;
				}
			}
		});

		buttonTimeEnable.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				handleTimeMeasurementButton(true);
			}
		});

		buttonTimeDisable.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				handleTimeMeasurementButton(false);
			}
		});

		viewer.addSelectionChangedListener(new ISelectionChangedListener() {

			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				handleSelectionChanged(event);
			}
		});
	}

	/**
	 * Skips the rebuild when the current input already has this task type; otherwise the new input
	 * replaces the old one and the viewer reloads from it. Before the first doRefresh the input is
	 * null, so a tab click sets it here.
	 */
	protected void handleModifyFilter(IDM_Task.DM_TASK_TYPE dmTaskType) {
		Object input = viewer.getInput();
		if (input instanceof TaskManagerPageInput && ((TaskManagerPageInput) input).getDMTaskType() == dmTaskType) {
			return;
		}
		viewer.setInput(new TaskManagerPageInput(TaskManagerPageInput.TYPE.TASKS, getDMDatabase().getTaskManager(), dmTaskType));
	}

	/**
	 * Each click builds a new action for the current task manager and runs it at once.
	 */
	protected void handleTimeMeasurementButton(boolean enable) {
		if (enable) {
			TaskManagerTimeEnableAction action = new TaskManagerTimeEnableAction(getDMTaskManager());
			action.run();
		} else {
			TaskManagerTimeDisableAction action = new TaskManagerTimeDisableAction(getDMTaskManager());
			action.run();
		}
	}

	/**
	 * Only the first selected element is used; an empty or non-task selection leaves the detail
	 * section on its previous task, but the action bars still get the new selection.
	 */
	protected void handleSelectionChanged(SelectionChangedEvent event) {
		IStructuredSelection selection = (IStructuredSelection) event.getSelection();
		Object element = selection.getFirstElement();
		if (element instanceof IDM_Task) {
			IDM_Task dmTask = (IDM_Task) element;
			if (detailSection != null) {
				detailSection.setTask(dmTask);
			}
		}
		updateActionBars(selection);
	}

	/**
	 * The null check covers selection events that arrive before makeActions has created the group,
	 * since the listener is attached first.
	 */
	protected void updateActionBars(IStructuredSelection selection) {
		if (taskManagerActionGroup != null) {
			taskManagerActionGroup.setContext(new ActionContext(selection));
			taskManagerActionGroup.updateActionBars();
		}
	}

	private void makeActions() {
		taskManagerActionGroup = new TaskManagerActionGroup(editor.getSite(), viewer);
	}

	private void initContextMenu() {
		MenuManager menuMgr = new MenuManager();
		// The menu is emptied before each showing, so fillContextMenu rebuilds it from the
		// selection at that moment.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			@Override
			public void menuAboutToShow(IMenuManager manager) {
				fillContextMenu(manager);
			}
		});
		Menu menu = menuMgr.createContextMenu(viewer.getTree());
		viewer.getTree().setMenu(menu);
		// Registering with the editor site lets other contributions add items to this viewer's
		// menu.
		editor.getEditorSite().registerContextMenu(menuMgr, viewer);
	}

	/**
	 * The context is set again here because the menu can open without any selection change event
	 * having updated it.
	 */
	private void fillContextMenu(IMenuManager menu) {
		IStructuredSelection selection = (IStructuredSelection) viewer.getSelection();
		taskManagerActionGroup.setContext(new ActionContext(selection));
		taskManagerActionGroup.fillContextMenu(menu);
	}
}
