/*
 * Feeds IResource trees to JFace tree and table viewers and keeps them in step with workspace
 * resource events. getChildren returns what is already loaded at once. When deferred children or
 * extensions are still missing, it puts a PendingFetchAdapter in front and starts a background
 * Job. The resource lock manager in UIPlugin allows only one such job per parent, and a waiting
 * caller attaches to the running job instead. When the job is done, the lock is dropped and a
 * UI-thread WorkbenchJob removes the placeholder. Workspace events are passed to the display
 * thread and applied as add, refresh, remove or collapse. inputChanged must run first, because it
 * sets the viewer field that the event and clear paths read.
 */
package com.sap.sdb.tools.ui.resources;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.base.IResourceEvent;
import com.sap.sdb.tools.resources.base.IResourceEventListener;
import com.sap.sdb.tools.resources.base.ITree;
import com.sap.sdb.tools.resources.base.IWorkspace;
import com.sap.sdb.tools.ui.UIPlugin;
import com.sap.sdb.tools.ui.debug.Debug;

import java.util.Collection;
import java.util.Iterator;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.model.BaseWorkbenchContentProvider;
import org.eclipse.ui.progress.IElementCollector;
import org.eclipse.ui.progress.WorkbenchJob;

public class ResourceContentProvider extends BaseWorkbenchContentProvider implements IResourceEventListener {

	/**
	 * Set only in inputChanged; resourceEvent and clearPendingFetchAdapter read it without a null
	 * check.
	 */
	private Viewer viewer;

	public ResourceContentProvider() {
	}

	
	/**
	 * Returns the children without starting a job.
	 * 
	 * @param element the parent element
	 * 
	 * @return Object[] the children or null
	 */
	public Object[] getChildrenSync(Object element) {
		
		// Blocks the calling thread: loading runs with a null collector and a null monitor, with
		// no placeholder and no job.
		if (element instanceof IResource) {
			IResource parent = (IResource)element;
			if (Debug.DEBUG_RESOURCECONTENTPROVIDER) {
				Debug.debug("ResourceContentProvider: getChildrenSync() for "+parent.getName());
			}
			// Fetches only when children are deferred and none are loaded yet; otherwise it loads
			// extensions and returns the current children.
			if (parent.isDeferredChildren() && !parent.hasChildren()) {
				parent.fetchDeferredChildren(null, null);
				return parent.getChildren();
			} else {
				parent.loadExtensions(null, null);
				return ((IResource)element).getChildren();
			}
		}
		return null;
	}

	
	/**
	 * Returns the children loaded so far. If deferred children or
	 * extensions still have to be loaded, a pending placeholder is
	 * put in front and a background job is started.
	 * 
	 * @param element the parent element
	 * 
	 * @return Object[] the children or null
	 */
	public Object[] getChildren(Object element) {

		if (element instanceof IResource) {
			IResource parent = (IResource)element;
			if (Debug.DEBUG_RESOURCECONTENTPROVIDER) {
				Debug.debug("ResourceContentProvider: getChildren() "+parent.getName());
			}
			// Example: a deferred parent that already holds 3 children gets an array of length 4,
			// with the placeholder at index 0 and the children at 1 to 3.
			if (parent.isDeferredChildren() && !parent.hasChildren(true)) {
				PendingFetchAdapter pendingFetchAdapter = new PendingFetchAdapter();
				fetchChildren(parent, pendingFetchAdapter);
				IResource [] resources = ((IResource)element).getChildren();
				Object [] result = new Object[resources.length+1];
				result[0] = pendingFetchAdapter;
				System.arraycopy(resources, 0, result, 1, resources.length);
				return result;
			} else if (parent.loadedExtensions() <= 0 && parent.hasExtensions()) {
				PendingFetchAdapter pendingFetchAdapter = new PendingFetchAdapter();
				IResource [] resources = ((IResource)element).getChildren();
				Object [] result = new Object[resources.length+1];
				result[0] = pendingFetchAdapter;
				System.arraycopy(resources, 0, result, 1, resources.length);
				loadExtensions(parent, pendingFetchAdapter);
				return result;
			} else {
				// Everything is already loaded, so no placeholder and no job.
				return parent.getChildren();
			}
		}
		return null;
	}


	/**
	 * Returns the children.
	 * 
	 * @param element the parent element
	 * 
	 * @return Object[] the children or null
	 */
	public Object[] getElements(Object element) {
		// The viewer's root elements are the children of its input.
		return getChildren(element);
	}
	
	
	/**
	 * Returns true if element has or may have a child.
	 * 
	 * @param element 
	 * 
	 * @return boolean true if element has or may have a child
	 */
	public boolean hasChildren(Object element) {
		if (element instanceof IResource) {
			// A deferred parent answers true without fetching, so the viewer shows an expand
			// control even if the fetch later yields no children.
			if (((IResource)element).isDeferredChildren()) {
				return true;
			} else if (((IResource)element).hasChildren()) {
				return true;
			} else {
				return ((IResource)element).hasExtensions();
			}
		}
		return false;
	}
	
	
	/**
	 * Returns the parent of the element.
	 * 
	 * @param element 
	 * 
	 * @return Object the parent or null
	 */
	public Object getParent(Object element) {
		if (element instanceof IResource) {
			return ((IResource)element).getParent();
		}
		return null;
	}
	  
	
	/**
	 * Remembers the viewer and moves the resource event listener
	 * to the workspace of the new input.
	 * 
	 * @param viewer 
	 * @param oldInput 
	 * @param newInput 
	 */
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		this.viewer = viewer;
		
		IWorkspace oldWorkspace = null;
		IWorkspace newWorkspace = null;
		ITree tree = null;
		
		if (oldInput instanceof IResource) {
			oldWorkspace = ((IResource)oldInput).getWorkspace();
		}
		if (newInput instanceof IResource) {
			newWorkspace = ((IResource)newInput).getWorkspace();
			// The new root's tree is passed with the all-events mask when registering the
			// listener.
			tree = ((IResource)newInput).getRoot().getTree();
		}
		// Registration changes only when the workspace changes. A new input in the same workspace
		// keeps the existing registration, including the tree passed when it was made.
		if (oldWorkspace != newWorkspace) {
			if (oldWorkspace != null) {
				oldWorkspace.removeResourceEventListener(this);
			}
			if (newWorkspace != null) {
				newWorkspace.addResourceEventListener(this, IResourceEvent.RESOURCE_EVENT_MASK_ALL, tree);
			}
		}
		
	}

	
	/**
	 * Deregisters from the workspace of the viewer's input.
	 */
	public void dispose() {
		IWorkspace workspace = null;
		
		// If inputChanged never ran there is no viewer and nothing to deregister.
		if (viewer != null) {
			Object o = viewer.getInput();
			if (o instanceof IResource) {
				workspace = ((IResource)o).getWorkspace();
			}
			if (workspace != null) {
				workspace.removeResourceEventListener(this);
			}
		}
	}


	public void resourceEvent(final IResourceEvent event) {
		final Control control = viewer.getControl();
		// An event can arrive after the viewer's control is gone; it is dropped then.
		if (control == null || control.isDisposed()) {
			return;
		}
		// Read out now as finals so the deferred runnable does not depend on the event object.
		final Collection resources = event.getResources();
		final int eventType = event.getType();

		// Events may come from any thread, but viewer calls must run on the display thread. Off
		// that thread the work is queued with asyncExec.
		if (control.getDisplay().getThread() == Thread.currentThread()) {
			processEvent(resources, eventType);
		} else {
			control.getDisplay().asyncExec(new Runnable() {
				public void run() {
					Control control = ResourceContentProvider.this.viewer.getControl();
					// Checked again because the control may be disposed between asyncExec and the
					// runnable running.
					if (control == null || control.isDisposed()) {
						return;
					}
					processEvent(resources, eventType);
				}
			});
		}
	}

	protected void processEvent(Collection resources, int eventType) {
		// Type codes 1, 2, 4 and 64 are handled; any other type is ignored.
		if (eventType == 1) { // add
			Object[] array = resources.toArray();
			if (array != null && array.length > 0) { // resourcess are children of same parent 
				// The parent of the first element is used for the whole array.
				IResource parent = ((IResource)array[0]).getParent();
				if (parent != null) {
					if (viewer instanceof AbstractTreeViewer) {
						AbstractTreeViewer treeViewer = (AbstractTreeViewer)viewer;
						// The state before the add is kept for the comparison below.
						boolean expanded = treeViewer.getExpandedState(parent);
						treeViewer.add(parent, array);
						// A tree item without child items reads as collapsed (it lost its last
						// child, or was expanded while empty), so add gives it only a blank
						// placeholder item; the widget shows it expanded again with that item, so
						// its children are made now.
						if (!expanded && treeViewer.getExpandedState(parent)) {
							treeViewer.setExpandedState(parent, true);
						}
					} else if (viewer instanceof TableViewer) {
						// A table shows only the children of its input, so rows are added only
						// when the parent is that exact object.
						IResource input = (IResource)viewer.getInput();
						if (parent == input) { // resources are children of same parent as input
							((TableViewer)viewer).add(array);
						}
					}
					if (Debug.DEBUG_RESOURCECONTENTPROVIDER) {
						Debug.debug("ResourceContentProvider: processEvent() add "+((IResource)array[0]).getName());
					}
				}
			}
		} else if (eventType == 2) { // refresh
			Iterator i = resources.iterator();
			while (i.hasNext()) {
				IResource resource = (IResource)i.next();
				IResource parent = resource.getParent();
				if (parent != null) {
					if (viewer instanceof AbstractTreeViewer) {
						((AbstractTreeViewer)viewer).refresh(resource);
					} else if (viewer instanceof TableViewer) {
						IResource input = (IResource)viewer.getInput();
						if (parent == input) { // resources are children of same parent as input
							((TableViewer)viewer).refresh(resource);
						}
					}
				} else {
					// A resource without a parent is a root, so the whole viewer is refreshed.
					viewer.refresh();
				}
				if (Debug.DEBUG_RESOURCECONTENTPROVIDER) {
					Debug.debug("ResourceContentProvider: processEvent() refresh "+resource.getName());
				}
			}
		} else if (eventType == 4) { // remove
			Iterator i = resources.iterator();
			while (i.hasNext()) {
				IResource resource = (IResource)i.next();
				IResource parent = resource.getParent();
				if (parent != null) {
					if (viewer instanceof AbstractTreeViewer) {
						((AbstractTreeViewer)viewer).remove(resource);
					} else if (viewer instanceof TableViewer) {
						IResource input = (IResource)viewer.getInput();
						if (parent == input) { // resources are children of same parent as input
							((TableViewer)viewer).remove(resource);
						}
					} 
				}
				if (Debug.DEBUG_RESOURCECONTENTPROVIDER) {
					Debug.debug("ResourceContentProvider: processEvent() remove "+resource.getName());
				}
			}
		} else if (eventType == 64) { // collapse
			// Collapsing applies only to trees; table viewers ignore this event.
			Iterator i = resources.iterator();
			while (i.hasNext()) {
				IResource resource = (IResource)i.next();
				if (viewer instanceof AbstractTreeViewer) {
					((AbstractTreeViewer)viewer).setExpandedState(resource, false);
				}
				if (Debug.DEBUG_RESOURCECONTENTPROVIDER) {
					Debug.debug("ResourceContentProvider: processEvent() collapse "+resource.getName());
				}
			}
		}
	}

	/*
	 * Fetch the deferred children.
	 */
	private void fetchChildren(final IResource parent, final PendingFetchAdapter pendingFetchAdapter) {
		Job job = null;
		// If another job already holds the lock for this parent, the placeholder waits for that
		// job instead of starting a second fetch.
		if (UIPlugin.getResourceLockManager().isLocked(parent)) {
			job = UIPlugin.getResourceLockManager().getJob(parent);
		}
		if (job != null) {
			job.addJobChangeListener(new JobChangeAdapter() {
				public void done(IJobChangeEvent event) {
					clearPendingFetchAdapter(pendingFetchAdapter);
				}
			});
			// The job may have finished before the listener was attached, so its done callback
			// would never reach this placeholder. If the lock is gone or now belongs to another
			// job, the placeholder is cleared at once.
			if (!UIPlugin.getResourceLockManager().isLocked(parent) || UIPlugin.getResourceLockManager().getJob(parent) != job) {
				clearPendingFetchAdapter(pendingFetchAdapter);
			}
		} else {
			final IElementCollector collector = createElementCollector(parent, pendingFetchAdapter);		

			// The fetch runs off the UI thread and hands results to the collector, which adds them
			// to the parent.
			job = new Job("Fetching Children") {
				public IStatus run(IProgressMonitor monitor) {
					parent.fetchDeferredChildren(collector, monitor);
					return Status.OK_STATUS;
				}
			};
			
			
			job.addJobChangeListener(new JobChangeAdapter() {
				public void done(IJobChangeEvent event) {
					// Job.done fires on success, failure or cancel, so the lock is always released
					// and the placeholder always cleared.
					UIPlugin.getResourceLockManager().removeLock(parent);
					clearPendingFetchAdapter(pendingFetchAdapter);
				}
			});

			// The lock is taken before scheduling, so a repeated getChildren while the job runs
			// finds it and attaches instead of starting another job.
			UIPlugin.getResourceLockManager().addLock(parent, job);
			job.schedule();
		}
	}
	
	/*
	 * Load extensions.
	 */
	private void loadExtensions(final IResource parent, final PendingFetchAdapter pendingFetchAdapter) {
		// Same lock-or-attach pattern as fetchChildren, but the job loads extensions instead of
		// deferred children.
		Job job = null;
		if (UIPlugin.getResourceLockManager().isLocked(parent)) {
			job = UIPlugin.getResourceLockManager().getJob(parent);
		}
		if (job != null) {
			job.addJobChangeListener(new JobChangeAdapter() {
				public void done(IJobChangeEvent event) {
					clearPendingFetchAdapter(pendingFetchAdapter);
				}
			});
			if (!UIPlugin.getResourceLockManager().isLocked(parent) || UIPlugin.getResourceLockManager().getJob(parent) != job) {
				clearPendingFetchAdapter(pendingFetchAdapter);
			}
		} else {
			final IElementCollector collector = createElementCollector(parent, pendingFetchAdapter);		

			job = new Job("Loading Extensions") {
				public IStatus run(IProgressMonitor monitor) {
					parent.loadExtensions(collector, monitor);
					return Status.OK_STATUS;
				}
			};
			
			job.addJobChangeListener(new JobChangeAdapter() {
				public void done(IJobChangeEvent event) {
					UIPlugin.getResourceLockManager().removeLock(parent);
					clearPendingFetchAdapter(pendingFetchAdapter);
				}
			});


			UIPlugin.getResourceLockManager().addLock(parent, job);
			job.schedule();
		}
	}

	protected IElementCollector createElementCollector(final IResource parent, final PendingFetchAdapter pendingFetchAdapter) {
		return new IElementCollector() {
			public void add(Object element, IProgressMonitor monitor) {
				parent.addChild((com.sap.sdb.tools.resources.base.IResource)element);
			}
			public void add(Object[] elements, IProgressMonitor monitor) {
				parent.addChildren((com.sap.sdb.tools.resources.base.IResource[])elements);
			}
			public void done() {
				// Both this and the job's done listener request a clear; the removed flag makes
				// the second request do nothing.
				clearPendingFetchAdapter(pendingFetchAdapter);
			}
		};
	}
	
	protected void clearPendingFetchAdapter(final PendingFetchAdapter pendingFetchAdapter) {
		// Skips work when the placeholder is already gone or the workbench is not running.
		if (!pendingFetchAdapter.isRemoved() && PlatformUI.isWorkbenchRunning()) {
			/*
			 * Create a WorkbenchJob to update in the UI thread
			 */
			WorkbenchJob job = new WorkbenchJob("Clear") {
				public IStatus runInUIThread(IProgressMonitor monitor) {
					// Checked again on the UI thread because several clear jobs can be queued for
					// one placeholder; only the first one removes it.
					if (!pendingFetchAdapter.isRemoved()) {
						Control control = ResourceContentProvider.this.viewer.getControl();
						if (control.isDisposed()) {
							return Status.CANCEL_STATUS;
						}
						if (viewer instanceof AbstractTreeViewer) {
							((TreeViewer)viewer).remove(pendingFetchAdapter);
						} else if (viewer instanceof TableViewer) {
							((TableViewer)viewer).remove(pendingFetchAdapter);
						}
						pendingFetchAdapter.setRemoved(true);
					}
					return Status.OK_STATUS;
				}
			};
			// A system job is not shown in the workbench progress views.
			job.setSystem(true);
			job.schedule();
		}
	}
}
