/*
 * Fills task manager trees asynchronously. Expanding a page input returns an empty array at once
 * and schedules a database job that refreshes either tasks or threads. When that job finishes, a
 * system UI job adds the fetched objects under the input in the viewer. Those UI jobs share the
 * viewer stored by inputChanged, so inputChanged must run before any page input is expanded.
 */
package com.sap.sdb.tools.ui.dbm.model;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_Task;
import com.sap.sdb.tools.databasemanagement.IDM_TaskManager;
import com.sap.sdb.tools.databasemanagement.IDM_Thread;
import com.sap.sdb.tools.dbm.jobs.DBMJob;
import com.sap.sdb.tools.ui.dbm.debug.Debug;
import com.sap.sdb.tools.ui.dbm.editors.pages.TaskManagerPageInput;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.model.BaseWorkbenchContentProvider;
import org.eclipse.ui.progress.WorkbenchJob;

/**
 * Provides content to the task manager viewers
 */
public class TaskManagerContentProvider extends BaseWorkbenchContentProvider {
	
	/** Data viewer instance */
	private TreeViewer viewer;
	
	/** {@inheritDoc} */
	public boolean hasChildren(Object element) {
		
		// Only page inputs report children, so tasks, threads and their arrays appear as leaves.
		if ( element instanceof TaskManagerPageInput ) {
			return true;
		}
		
		return false;
	}
	
	/** {@inheritDoc} */
	public Object[] getChildren(Object element) {
		
		if ( element instanceof TaskManagerPageInput ) {
			
			TaskManagerPageInput input = (TaskManagerPageInput) element;
			
			// A page type other than TASKS or THREADS falls out of the switch and is handled by
			// the base provider.
			switch ( ((TaskManagerPageInput) element).getType() ) {
				case TASKS :
					return getTasks(input);
				case THREADS :
					return getThreads(input);
			}				
		}
		else if ( element instanceof IDM_Task[] ) {
			return (Object[]) element;
		}
		else if ( element instanceof IDM_Thread[] ) {
			return (Object[]) element;
		}
		return super.getChildren(element);
	}
	
	/** {@inheritDoc} */
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		this.viewer = (TreeViewer) viewer;
	}
	
	/**
	 * Returns an array of tasks
	 * 
	 * @param input input type
	 * @return array of tasks
	 */
	private Object[] getTasks(final TaskManagerPageInput input) {
		
		if ( Debug.DEBUG)	Debug.debug("TaskManagerContentProvider.getChildren()" + " TASKS ");
		
		final IDM_TaskManager dmTaskManager = input.getDMTaskManager();
		final IDM_Task.DM_TASK_TYPE dmTaskType = input.getDMTaskType();
		
		// Each call schedules a new refresh that uses the task type stored in the input; its
		// result reaches the viewer only through addChildren.
		DBMJob job = new DBMJob(dmTaskManager.getDatabase(), "Refreshing Task Manager Tasks") {

			protected void run(IDM_Database dmDatabase, IProgressMonitor monitor) throws DM_Exception {
				dmTaskManager.refresh(dmTaskType, false);
				addChildren(input, dmTaskManager.getTasks(), monitor);
			}
		};
		job.schedule();
		
		// The empty array lets the tree show the input at once; children appear later, when the UI
		// job adds them.
		return new Object[0];
	}
	
	/**
	 * Returns an array of threads
	 * 
	 * @param input input type
	 * @return array of threads
	 */
	private Object[] getThreads(final TaskManagerPageInput input) {
		
		if ( Debug.DEBUG)	Debug.debug("TaskManagerContentProvider.getChildren()" + " THREADS ");
		
		final IDM_TaskManager dmTaskManager = input.getDMTaskManager();
		
		DBMJob job = new DBMJob(dmTaskManager.getDatabase(), "Refreshing Task Manager Threads") {

			protected void run(IDM_Database dmDatabase, IProgressMonitor monitor) throws DM_Exception {
				dmTaskManager.refreshThreads();
				addChildren(input, dmTaskManager.getThreads(), monitor);
			}
		};
		job.schedule();
		
		return new Object[0];
	}
	
	/**
	 * Adds children to a given parent
	 * 
	 * @param parent parent object
	 * @param children children array
	 * @param monitor progress monitor
	 */
	private void addChildren(final Object parent, final Object[] children, final IProgressMonitor monitor) {
		
		WorkbenchJob job = new WorkbenchJob("Adding children") {

			public IStatus runInUIThread(IProgressMonitor monitor) {
				// The viewer may be closed before the background refresh finishes, so a disposed
				// control cancels the add instead of touching the control.
				if ( viewer.getControl().isDisposed() )
					return Status.CANCEL_STATUS;
				
				viewer.add(parent, children);
				return Status.OK_STATUS;
			}
		};
		// Marking the job as system keeps it out of the progress views.
		job.setSystem(true);
		job.schedule();
	}
}
