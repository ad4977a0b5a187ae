package com.sap.sdb.tools.resources.base;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.progress.IElementCollector;

/**
 * {@link IResource} is the base resource interface of the en.core framework.
 * The tree structure of {@link IResource}'s is encapsulated in a
 * {@link ITree}. Thus {@link IRoot} and {@link IResource} are delegating all
 * structural informations to it's {@link ITree}, like markers.
 * 
 */
public interface IResource extends IAdaptable, IResourceActionExtension, IResourceContextMenuExtension {
    /**
     * With this depth, markers only on the target are found.
     */
    public static final int DEPTH_ZERO     = 0;

    /**
     * With this depth, markers on the target and its direct members are found.
     */
    public static final int DEPTH_ONE      = 1;

    /**
     * With this depth, markers on the target and all of its recursive members
     * are considered.
     */
    public static final int DEPTH_INFINITE = 2;

    public String getName();

    public void setName(String name);

    /**
     * Built from the root's name plus names joined by '/'; with a root named "/" and children "a"
     * then "b" the path is "/a/b".
     */
    public String getPath();

    /**
     * Returns the escaped path with custom separator
     * 
     * @param separator
     * @return The escaped path
     */
    public String getEscapedPath(char separator);

    /**
     * <p>
     * Indicates whether the resource has any children. Returns <code>true</code> if
     * the resource has children, <code>false</code> otherwise.
     * </p>
     * 
     * @return <b>true</b> if this resource has children.
     */
    public boolean hasChildren();

    /**
     * <p>
     * Indicates whether the resource has any children, optionally ignoring
     * {@link IResourceExtension}'s. Returns <code>true</code> if the resource has
     * such children, <code>false</code> otherwise.
     * </p>
     * 
     * @param exceptExtensions
     *            <b>true</b> to ignore {@link IResourceExtension}'s
     * @return <b>true</b> if this resource has matching children.
     */
    public boolean hasChildren(boolean exceptExtensions);

    /**
     * Indicates whether the resource has any children of a given class. Returns
     * <code>true</code> if the resource has children of a given type,
     * <code>false</code> otherwise.
     * 
     * @param clazz
     *            The {@link Class} to filter
     * @return <b>true</b> if any children matches the given {@link Class}.
     */
    public boolean hasChildren(Class clazz);

    /**
     * Indicates whether the current resource is the root of a hierarchy.
     * 
     * @return <b>true</b> if this resource has no parent
     */
    public boolean isRoot();

    /**
     * Returns the number of all children of this resource without any
     * filtering.
     * 
     * @return The number of all children of this resource.
     */
    public int size();

    /**
     * Returns the resource's name.
     * 
     * @return The resources name (same as {@link #getName()}).
     */
    public String toString();

    /**
     * Returns the resource's label. This could be used as custom UI label at
     * vizualization and could be overriden to describe the resource in more
     * specific way. By default this is the same as {@link #getName()}.
     * 
     * @return The resources label.
     * @see #getName()
     */
    public String getLabel();

    /**
     * Returns the resource's hierarchically path. This could be used as custom
     * UI path at vizualization and could be overriden to describe the resource
     * in more specific way. By default this is the same as {@link #getPath()}.
     * 
     * @return The resources label path.
     * @see #getPath()
     */
    public String getLabelPath();

    /**
     * Add a child resource to this resource.
     * 
     * @param resource
     *            The child resource.
     * @return The given child resource.
     */
    public IResource addChild(IResource resource);

    /**
     * Add child resources to this resource and send a single event to
     * listeners via {@link IWorkspace}.<br>
     * 
     * @param resources
     * @see #addChild(IResource)
     */
    public void addChildren(IResource[] resources);

    /**
     * Returns all child nodes of this resource.
     * 
     * @return The array of children of this resource.
     */
    public IResource[] getChildren();

    /**
     * Returns all child nodes of this resource which is filterd by a given
     * {@link Class}.
     * 
     * @return The array of children of given type of this resource.
     */
    public IResource[] getChildren(Class clazz);

    /**
     * Returns all children of this resource, optionally without any
     * {@link IResourceExtension}'s.
     * 
     * @param exceptExtensions
     *            <b>true</b> to leave out {@link IResourceExtension}'s
     * @return The array of matching children.
     */
    public IResource[] getChildren(boolean exceptExtensions);

    /**
     * Returns a named child node of this resource if exists otherwise
     * <code>null</code>.
     * 
     * @param name
     *            The name of the requested child.
     * @return The requested child or <code>null</code>
     */
    public IResource getChild(String name);

    /**
     * Returns true if this resource is a child of the given resource. The test
     * is made through {@link #getPath()}.
     * 
     * @param parent
     *            The parent of this resource.
     * @return <code>true</code> if one of this resource's ancestors has the given
     *         parent's {@link #getPath()}, otherwise <code>false</code>.
     */
    public boolean isChildOf(IResource parent);

    /**
     * Returns this resource's root.
     * 
     * @return The root of this resource
     */
    public IRoot getRoot();

    /**
     * Returns the parent resource of the current resource.
     * 
     * @return The corresponding parent <i>IResource</i> object of the current
     *         resource. Return <b>null</b> if no parent exist.
     */
    public IResource getParent();

    /**
     * Returns the workspace of this resource.
     * 
     * @return The workspace of this resource
     */
    public IWorkspace getWorkspace();

    /**
     * Returns the tree of this resource.
     * 
     * @return The tree of this resource
     */
    public ITree getTree();

    /**
     * Returns true if resource has at least one {@link IResourceExtension}.
     * 
     * @return <true> if at least one {@link IResourceExtension} else
     *         <code>false</code>.
     */
    public boolean hasExtensions();

    /**
     * Returns the numbers of {@link IResourceExtension}'s or 0 if no
     * {@link IResourceExtension} exists.
     * 
     * @return The number of {@link IResourceExtension}'s.
     */
    public int countExtensions();

    /**
     * Returns the number of loaded {@link IResourceExtension}'s or -1 if they
     * have not been loaded yet.
     * 
     * @return The numbers of loaded {@link IResourceExtension}'s.
     */
    public int loadedExtensions();

    /**
     * Loads all {@link IResourceExtension}'s of this resource with given
     * {@link IProgressMonitor} and {@link IElementCollector}.
     * 
     * @param collector
     * @param monitor
     */
    public void loadExtensions(IElementCollector collector, IProgressMonitor monitor);

    /**
     * Returns the children as array filtered by <tt>IResourceExtension</tt>.
     * 
     * @return Array of <tt>IResourceExtension</tt>'s
     */
    public IResourceExtension[] getExtensions();

    /**
     * Resource returns false unless a subclass overrides it.
     */
    public boolean canRestoreState();

    /**
     * In Resource this clears the whole subtree first, then detaches from the parent and
     * broadcasts REMOVE.
     */
    public void delete();

    /**
     * Recursive; each level broadcasts one REMOVE event carrying its direct children.
     */
    public void removeAllChildren();

    /**
     * Matches the exact class only, so subclasses of clazz are left in place.
     */
    public void removeAllChildren(Class clazz);

    /**
     * Resource only broadcasts CHANGE; nothing is reloaded.
     */
    public void refresh();

    /**
     * expand and expanded broadcast EXPAND and EXPANDED respectively; Resource keeps no expansion
     * state.
     */
    public void expand();

    public void expanded();

    public void collapse();

    public void collapsed();

    /**
     * The flag is only stored here; consumers decide how to use it.
     */
    public boolean isDeferredChildren();

    public void setDeferredChildren(boolean deferredChildren);

    /**
     * Loads extensions at most once, calls done on a non-null collector and then broadcasts
     * CHILDREN_FETCHED.
     */
    public void fetchDeferredChildren(IElementCollector collector,
                                      IProgressMonitor monitor);

    /**
     * Resource calls this from its constructor, so overrides run before the subclass's own fields
     * are initialized.
     */
    public void loadChildren();

    public String getIcon();

    public String getNamespace();

    /**
     * Compares names only, case-sensitively.
     */
    public int compareTo(IResource resource);

    /**
     * Returns the existing marker of this type if there is one; null when the resource has no
     * tree.
     */
    public IMarker createMarker(String markerType);

    public IMarker findMarker(String markerType);

    /**
     * depth takes one of the DEPTH_ constants; returns an empty array when there is no tree.
     */
    public IMarker[] findMarkers(String markerType, int depth);
    
    /**
     * Does nothing when the resource has no tree.
     */
    public void deleteMarker(String markerType);
}
