/*
 * Maps tree ids to trees and fronts the resource event manager, which registers listeners and
 * broadcasts events. Trees are created either as the default tree under a fixed id or under caller
 * ids, and a later tree with the same id replaces the earlier one in the table. run executes an
 * action under an optional scheduling rule with progress reporting, and a lock field records which
 * thread, if any, holds the workspace.
 */
package com.sap.sdb.tools.resources.base.internal;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.base.IResourceEvent;
import com.sap.sdb.tools.resources.base.IResourceEventListener;
import com.sap.sdb.tools.resources.base.IRoot;
import com.sap.sdb.tools.resources.base.ITree;
import com.sap.sdb.tools.resources.base.IWorkspace;
import com.sap.sdb.tools.resources.base.IWorkspaceRunnable;
import com.sap.sdb.tools.resources.base.internal.events.ResourceEventManager;

import java.util.Collection;
import java.util.HashMap;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.IJobManager;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Holds the resource trees by id and dispatches resource events.
 */
public class Workspace
	implements
		IWorkspace {

	private static final String DEFAULT_TREE = "com.sap.sdb.tools.tree";

	private IJobManager jobManager;

	/**
	 * Keyed by tree id; putting an id again replaces the previous tree.
	 */
	private HashMap<String, ITree> treeTable = null;

	private ResourceEventManager eventManager = null;

	/**
	 * The thread that last called setLocked(true), or null.
	 */
	private Thread locked = null;

	public Workspace () {
		this.jobManager = Job.getJobManager();

		// initialize the tree table
		this.treeTable = new HashMap<String, ITree>();

		// create the event manager
		this.eventManager = new ResourceEventManager(this);
	}

	public void initDefaultTree(IRoot root) {
		ITree tree = new Tree(DEFAULT_TREE, root);
		treeTable.put(DEFAULT_TREE, tree);
	}

	/**
	 * Returns null until initDefaultTree has been called.
	 */
	public ITree getDefaultTree() {
		return getTree(DEFAULT_TREE);
	}

	public ITree getNewTree(String id, IRoot root) {
		ITree tree = new Tree(id, root);
		treeTable.put(id, tree);

		return tree;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sap.sdb.tools.resources.base.IWorkspace#getTree(java.lang.String)
	 */
	public ITree getTree(String treeID) {
		return treeTable.get(treeID);
	}

	public ResourceEventManager getEventManager() {
		return eventManager;
	}

	public void open() {
	}

	public void close() {
	}

	public boolean isLocked() {
		// True only for the thread that set the lock; other threads see false even while it is
		// held.
		return locked == Thread.currentThread();
	}

	public void setLocked(boolean lock) {
		// Any thread may clear the lock, and setLocked(true) from a second thread takes it over.
		locked = lock ? Thread.currentThread() : null;
	}

	public void addResourceEventListener(IResourceEventListener listener) {
		// Registers the listener for every event kind.
		eventManager.addListener(listener, IResourceEvent.RESOURCE_EVENT_MASK_ALL);
	}

	public void addResourceEventListener(IResourceEventListener listener, int eventMask) {
		eventManager.addListener(listener, eventMask);
	}

	public void addResourceEventListener(IResourceEventListener listener, int eventMask, ITree tree) {
		eventManager.addListener(listener, eventMask, tree);
	}

	public void removeResourceEventListener(IResourceEventListener listener) {
		eventManager.removeListener(listener);
	}

	@SuppressWarnings("unchecked")
	public void broadcastResourceEvent(IResource resource, int newType) {
		eventManager.broadcastEvent(resource, newType);
	}
	
	@SuppressWarnings("unchecked")
	public void broadcastResourceEvent(Collection resources, int newType) {
		eventManager.broadcastEvent(resources, newType);
	}

	public void broadcastResourceEvent(IResource[] resources, int newType) {
		eventManager.broadcastEvent(resources, newType);
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sap.sdb.tools.resources.base.IWorkspace#run(com.sap.sdb.tools.resources.base.IWorkspaceRunnable,
	 *      org.eclipse.core.runtime.IProgressMonitor)
	 */
	public void run(IWorkspaceRunnable action, IProgressMonitor monitor) throws CoreException {
		// Passes no rule, so the action runs without acquiring a scheduling rule.
		run(action, null, monitor);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sap.sdb.tools.resources.base.IWorkspace#run(com.sap.sdb.tools.resources.base.IWorkspaceRunnable,
	 *      org.eclipse.core.runtime.jobs.ISchedulingRule,
	 *      org.eclipse.core.runtime.IProgressMonitor)
	 */
	public void run(IWorkspaceRunnable action, ISchedulingRule rule, IProgressMonitor monitor)
		throws CoreException {
		monitor = Policy.monitorFor(monitor);
		try {
			monitor.beginTask(null, Policy.totalWork);

			try {
				if (rule != null) {
					// The rule is released in the inner finally even if the action throws.
					jobManager.beginRule(rule, monitor);
				}

				action.run(Policy.subMonitorFor(monitor, Policy.opWork, 4));
			} finally {
				if (rule != null) {
					jobManager.endRule(rule);
				}
			}
		} finally {
			// done is called in the outer finally, so the monitor is closed whatever the outcome.
			monitor.done();
		}
	}

}
