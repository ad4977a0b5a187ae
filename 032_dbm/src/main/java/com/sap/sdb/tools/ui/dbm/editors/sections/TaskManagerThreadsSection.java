/*
 * Shows the task manager's threads in a sortable tree table inside a form section, and writes that
 * table as plain text while the section is expanded. createContent builds the viewer, gives each
 * data column a numeric or text sorter on one thread value, and sets the label and content
 * providers. It then wires up selection handling and a context menu registered with the editor
 * site. doRefresh reloads the viewer from its current input before the inherited section refresh
 * runs.
 */
package com.sap.sdb.tools.ui.dbm.editors.sections;

import com.sap.sdb.tools.databasemanagement.IDM_Thread;
import com.sap.sdb.tools.databasemanagement.IDM_Thread.DM_THREAD_VALUE;
import com.sap.sdb.tools.ui.dbm.editors.plaintext.PlainTextWriter;
import com.sap.sdb.tools.ui.dbm.model.TaskManagerContentProvider;
import com.sap.sdb.tools.ui.dbm.model.TaskManagerThreadsLabelProvider;
import com.sap.sdb.tools.ui.dbm.viewer.ExtendedTreeViewer;
import com.sap.sdb.tools.ui.dbm.viewer.ExtendedViewerInvertableSorter;
import com.sap.sdb.tools.ui.forms.editors.FormEditor;

import java.text.Collator;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;

public class TaskManagerThreadsSection extends TaskManagerSection {
	
	/**
	 * Each entry gives a header title and a width, with RIGHT added for numeric columns; the first
	 * entry has an empty title and gets no sorter, so indexes 1 to 7 match the setColumnSorter
	 * calls below.
	 */
	private static final String[] COLUMNS = new String[] {
    	",24", "Thread ID,70,RIGHT", "Thread Name,120", "Commands,70,RIGHT", "Dispatches,70,RIGHT", "Active Tasks,80,RIGHT", "Tasks,70,RIGHT", "Task Cluster,200"
	};
	
	private ExtendedTreeViewer viewer;

    /**
     * Base for the per-column sorters: it stores which thread value to compare and narrows the
     * viewer's comparison to pairs of IDM_Thread elements.
     */
    abstract class ThreadsSorter extends ExtendedViewerInvertableSorter {
		
		protected DM_THREAD_VALUE value;
		
		public ThreadsSorter(DM_THREAD_VALUE value) {
			this.value = value;
		}
    	
		public int compare(Viewer viewer, Object e1, Object e2) {
			if(e1 instanceof IDM_Thread && e2 instanceof IDM_Thread) {
				return compare((IDM_Thread)e1, (IDM_Thread)e2);
			}
			// Any pair that is not two threads compares as equal.
			return 0;
		}
		
		public abstract int compare(IDM_Thread thread1, IDM_Thread thread2);
    }

	class ThreadsTextSorter extends ThreadsSorter {

		public ThreadsTextSorter(DM_THREAD_VALUE value) {
			super(value);
		}

		public int compare(IDM_Thread thread1, IDM_Thread thread2) {
			// Uses a Collator for the default locale, so names sort alphabetically by locale rules
			// rather than by raw character codes.
			return Collator.getInstance().compare(thread1.getValue(value), thread2.getValue(value));
		}
	}

	class ThreadsNumberSorter extends ThreadsSorter {

		public ThreadsNumberSorter(DM_THREAD_VALUE value) {
			super(value);
		}

		public int compare(IDM_Thread thread1, IDM_Thread thread2) {
			// Both values are parsed as decimal ints and subtracted; for "12" against "7" the
			// result is 5, so 7 sorts before 12, where a text compare would put "12" first. A
			// value that is not a number makes parseInt throw NumberFormatException.
			return Integer.parseInt(thread1.getValue(value)) -
			Integer.parseInt(thread2.getValue(value));
		}
	}

	public TaskManagerThreadsSection(FormEditor editor, Composite parent) {
		this(editor, parent, 0);
	}

	public TaskManagerThreadsSection(FormEditor editor, Composite parent, int style) {
		super(editor, parent, "Thread Overview", style);
	}

	public void createContent(Composite parent) {
		
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		parent.setLayout(layout);
    	
		// create viewer
		viewer = new ExtendedTreeViewer(parent, 
				SWT.FULL_SELECTION | SWT.HIDE_SELECTION | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL, 
				COLUMNS);
		viewer.getTree().setHeaderVisible(true);
		viewer.getTree().setLinesVisible(true);
		// Thread ID is column 1, name 2, commands 3, dispatches 4, active tasks 5, total tasks 6
		// and task cluster 7, matching COLUMNS.
		viewer.setColumnSorter(1, new ThreadsNumberSorter(DM_THREAD_VALUE.OSPID));
		viewer.setColumnSorter(2, new ThreadsTextSorter(DM_THREAD_VALUE.THREADNAME));
		viewer.setColumnSorter(3, new ThreadsNumberSorter(DM_THREAD_VALUE.COMMANDCNT));
		viewer.setColumnSorter(4, new ThreadsNumberSorter(DM_THREAD_VALUE.DISPATCHCNT));
		viewer.setColumnSorter(5, new ThreadsNumberSorter(DM_THREAD_VALUE.TASKS_ACTIVE));
		viewer.setColumnSorter(6, new ThreadsNumberSorter(DM_THREAD_VALUE.TASKS_TOTAL));
		viewer.setColumnSorter(7, new ThreadsTextSorter(DM_THREAD_VALUE.TASKCLUSTER));
		// Starts out sorted by thread name.
		viewer.sortColumn(2);
		
		// set label provider
		viewer.setLabelProvider(new TaskManagerThreadsLabelProvider());
		viewer.setContentProvider(new TaskManagerContentProvider());
		
		// These need the viewer, so they must run after it is created.
		initListener();
		makeActions();		
		initContextMenu();
		
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.heightHint = 120;
		gd.minimumWidth = 100;
		viewer.getTree().setLayoutData(gd);
		
		// update the action bar
		updateActionBars((IStructuredSelection)viewer.getSelection());
	}

	public void dispose() {
		super.dispose();
	}

	public void setFocus() {
		viewer.getTree().setFocus();
	}

	public void write(PlainTextWriter writer) {
		super.write(writer);
		// Collapsed sections write only what the inherited write emits, without the table.
		if(getSection().isExpanded()) {
			writer.increaseIndent();
			writer.writeTreeViewer(viewer);
			writer.decreaseIndent();
		}
	}
	
	protected void doRefresh() {
		// refresh the thread list
		getViewer().refresh();
		// call refresh for the section
		super.doRefresh();		
	}

	public StructuredViewer getViewer() {
		return viewer;
	}

	private void initListener() {
		viewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				handleSelectionChanged(event);
			}
		});
	}
	
	protected void handleSelectionChanged(SelectionChangedEvent event) {
		IStructuredSelection selection = (IStructuredSelection)event.getSelection();
		updateActionBars(selection);
	}
	
	protected void updateActionBars(IStructuredSelection selection) {
	}
	
	private void makeActions() {
	}

	private void initContextMenu() {
		MenuManager menuMgr = new MenuManager();
		// The menu is emptied before every showing, so fillContextMenu rebuilds it from scratch
		// each time it opens.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				fillContextMenu(manager);
			}
		});
		Menu menu = menuMgr.createContextMenu(viewer.getTree());
		viewer.getTree().setMenu(menu);
		// Registering with the editor site, with the viewer as selection provider, lets other
		// plug-ins contribute items to this menu.
		editor.getEditorSite().registerContextMenu(menuMgr, viewer);
	}

	private void fillContextMenu(IMenuManager menu) {
	}
}
