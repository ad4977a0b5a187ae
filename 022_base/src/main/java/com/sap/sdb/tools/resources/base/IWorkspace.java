package com.sap.sdb.tools.resources.base;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;

/**
 * The IWorkspace represents a virtual workspace on top of {@link ITree}. All
 * operations like notifications and registered listener will work on top of a
 * {@link IWorkspace} instance.
 * <p>
 * Workspace has to manage all trees available (currently opened and
 * registered).
 * </p>
 * <p>
 * A workspace has at least one default tree which could be used to initialize
 * the workspace.
 * </p>
 * 
 */
public interface IWorkspace {
    /**
     * Initialize the default tree for this workspace
     * 
     */
    public void initDefaultTree(IRoot root);

    /**
     * Returns the default {@link ITree} which is associated with this
     * workspace.
     * 
     * @return The default {@link ITree}
     */
    public ITree getDefaultTree();

    /**
     * Creates new a tree for a given root and id which is associated with this
     * workspace.
     * 
     * @param id
     *            The id of the new {@link ITree}
     * @param root
     *            The {@link IRoot} which will be set to the tree
     * @return The new {@link ITree}
     */
    public ITree getNewTree(String id, IRoot root);

    /**
     * Returns the tree associated with the given id.
     * 
     * @param id
     * @return The requested tree
     */
    public ITree getTree(String id);

    /**
     * Register a {@link IResourceEventListener} with default mask to workspace
     * 
     * @param listener
     *            The {@link IResourceEventListener} to register
     */
    public void addResourceEventListener(IResourceEventListener listener);

    /**
     * Register a {@link IResourceEventListener} to workspace with given mask.
     * 
     * @param listener
     *            The registered listener
     * @param eventMask
     *            The event mask to filter for events
     */
    public void addResourceEventListener(IResourceEventListener listener,
            int eventMask);

    /**
     * Register a {@link IResourceEventListener} to workspace with given mask
     * and a marked {@link ITree} origin.
     * 
     * @param listener
     *            The registered listener
     * @param eventMask
     *            The event mask to filter for events
     * @param origin
     *            The origin tree to filter
     */
    public void addResourceEventListener(IResourceEventListener listener,
            int eventMask, ITree origin);

    /**
     * Remove a {@link IResourceEventListener} from this workspace
     * 
     * @param listener
     *            The listener to remove
     */
    public void removeResourceEventListener(IResourceEventListener listener);

    /**
     * Broadcast an {@link IResourceEvent} to all listeners of this workspace
     * 
     * @param resource
     *            The resource fired
     * @param eventType
     *            The type of the event
     */
    public void broadcastResourceEvent(IResource resource, int eventType);

    /**
     * Broadcast an {@link IResourceEvent} for an array of resources to all
     * listeners of this workspace
     * 
     * @param resources
     *            The resources fired
     * @param eventType
     *            The type of the event
     */
    public void broadcastResourceEvent(IResource[] resources, int eventType);


    /**
     * Run a given {@link IWorkspaceRunnable} on this workspace.
     * 
     * @param runnable
     *            The runnable to start
     * @param monitor
     *            The monitor to observe.
     * @throws CoreException
     */
    public void run(IWorkspaceRunnable runnable, IProgressMonitor monitor) throws CoreException;
    /**
     * Variant of run that also takes an ISchedulingRule, which in the Eclipse jobs API names what
     * the operation needs exclusive access to while the runnable executes.
     */
    public void run(IWorkspaceRunnable runnable, ISchedulingRule rule, IProgressMonitor monitor) throws CoreException;
}
