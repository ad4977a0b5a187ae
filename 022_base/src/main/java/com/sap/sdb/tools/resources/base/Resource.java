/*
 * Implements the in-memory resource node. Each Resource holds a name, a parent link and an ordered
 * Vector of children, and it derives its path, label path, root and tree by walking up the parent
 * chain. Adding, deleting and removing children first update that Vector and then broadcast a
 * resource event through the plugin's shared workspace, so listeners only see a change after it is
 * made. Marker calls go to the marker manager of the tree reached through getRoot. Extension
 * counts come lazily from the plugin's ExtensionManager and are cached, with -1 meaning not yet
 * computed.
 */
package com.sap.sdb.tools.resources.base;

import java.util.Arrays;
import java.util.Vector;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.ui.progress.IElementCollector;

/**
 * Subclasses must supply getIcon and getNamespace, which are the only IResource methods left
 * unimplemented here.
 */
public abstract class Resource extends PlatformObject implements IResource {
    private java.lang.String                 name;
    private Resource                         parent;
    /**
     * Children are kept in insertion order. Every child query scans this Vector linearly, and
     * addChild does not reject duplicates.
     */
    private Vector<IResource>                children;
    /**
     * This is the cached ExtensionManager count. It stays -1 until hasExtensions or
     * countExtensions first computes it, and this class never resets it.
     */
    private int                              countExtensions;
    /**
     * This holds the result of loadResourceExtensions, where -1 means not loaded. Only the
     * unfiltered removeAllChildren sets it back to -1.
     */
    private int                              loadedExtensions;
    private boolean                          deferredChildren;

    /**
     * A resource built without a name is named ROOT_STRING, so a top node built this way returns
     * "/" from getPath.
     */
    protected Resource() {
        this(IPath.ROOT.toString());
    }

    /**
     * The fields get their defaults and the children Vector exists before loadChildren runs. That
     * matters because loadChildren is an overridable hook called from the constructor, and in an
     * override the subclass's own field initializers have not run yet.
     */
    public Resource(java.lang.String name) {
        this.name = "";
        this.parent = null;
        this.children = null;
        this.countExtensions = -1;
        this.loadedExtensions = -1;
        this.deferredChildren = false;
        this.children = new Vector<IResource>();
        this.name = name;
        this.loadChildren();
    }

    @Override
    public java.lang.String getName() {
        return this.name;
    }

    @Override
    public void setName(java.lang.String name) {
        this.name = name;
    }

    @Override
    public java.lang.String getPath() {
        return this.getInternalPath(IPath.SEPARATOR);
    }

    @Override
    public java.lang.String getEscapedPath(final char separator) {
        return this.getInternalPath(separator);
    }

    /**
     * The root contributes its name when the standard separator is requested, otherwise the single
     * ESCAPE_SEPARATOR character. A direct child of the root is appended with no separator because
     * the root's name already ends the prefix. Example: root "/", child "a" and grandchild "b"
     * give "/" + "a" = "/a", then "/a" + '/' + "b" = "/a/b". With separator '.', the same chain
     * gives the escape character + "a" + '.' + "b".
     */
    private java.lang.String getInternalPath(final char separator) {
        if (this.isRoot()) {
            if (separator == IPath.SEPARATOR) {
                return this.getName();
            }

            return new String(new char[] {IPath.ESCAPE_SEPARATOR });
        }

        if (this.parent.isRoot()) {
            return this.parent.getInternalPath(separator) +
                    this.getName();
        }

        return this.parent.getInternalPath(separator) +
                separator +
                this.getName();
    }

    @Override
    public boolean hasChildren() {
        return (this.children.size() > 0);
    }

    /**
     * This returns at the first child that is not an IResourceExtension, so a list holding only
     * extensions counts as having no children.
     */
    @Override
    public boolean hasChildren(final boolean exceptExtensions) {
        if (exceptExtensions) {
            for (int i = 0; i < this.children.size(); i++) {
                IResource next = this.children.get(i);
                if (!(next instanceof IResourceExtension)) {
                    return true;
                }
            }

            return false;
        }

        return (this.children.size() > 0);
    }

    /**
     * The match is on the exact runtime class, so instances of subclasses of clazz do not count.
     * getChildren(Class) and removeAllChildren(Class) follow the same rule.
     */
    @Override
    public boolean hasChildren(final Class clazz) {
        for (int i = 0; i < this.children.size(); i++) {
            IResource next = this.children.get(i);

            if (next.getClass().equals(clazz)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean isRoot() {
        return (this.parent == null);
    }

    @Override
    public int size() {
        return this.children.size();
    }

    @Override
    public String toString() {
        return this.getName();
    }

    @Override
    public String getLabel() {
        return this.getName();
    }

    /**
     * This has the same shape as getInternalPath but is built from labels, with ROOT_STRING
     * between levels below the root's direct children.
     */
    @Override
    public String getLabelPath() {
        if (this.isRoot()) {
            return this.getLabel();
        }

        if (this.parent.isRoot()) {
            return this.parent.getLabelPath() +
                    this.getLabel();
        }

        return this.parent.getLabelPath() +
                IPath.ROOT_STRING +
                this.getLabel();
    }

    /**
     * The parent is set before the child is inserted and the event is broadcast, so listeners
     * receiving ADD already see the child's full path. The cast requires a Resource, and any other
     * IResource throws ClassCastException. The child is not taken out of a previous parent's list.
     */
    @Override
    public IResource addChild(final IResource resource) {
        ((Resource) resource).setParent(this);

        this.children.addElement(resource);

        this.getWorkspace().broadcastResourceEvent(
                resource,
                IResourceEvent.RESOURCE_EVENT_ADD);

        return resource;
    }

    /**
     * An empty array does nothing and sends no event. Otherwise every element is attached first,
     * and one ADD broadcast then carries the whole array.
     */
    @Override
    public void addChildren(IResource[] resources) {
        if (resources.length > 0) {
            for (int i = 0; i < resources.length; i++) {
                ((Resource) resources[i]).setParent(this);
            }

            this.children.addAll(Arrays.asList(resources));

            this.getWorkspace().broadcastResourceEvent(
                    resources,
                    IResourceEvent.RESOURCE_EVENT_ADD);
        }
    }

    /**
     * This returns a fresh array, so callers such as removeAllChildren can change the child list
     * while they iterate the result.
     */
    @Override
    public IResource[] getChildren() {
        return this.children.toArray(new IResource[this.children.size()]);
    }

    @Override
    public IResource[] getChildren(final Class clazz) {
        Vector<IResource> result = new Vector<IResource>();

        for (int i = 0; i < this.children.size(); i++) {
            IResource next = this.children.get(i);

            if (next.getClass().equals(clazz)) {
                result.add(next);
            }
        }

        return result.toArray(new IResource[result.size()]);
    }

    @Override
    public IResource[] getChildren(boolean exceptExtensions) {
        if (exceptExtensions) {
            Vector<IResource> result = new Vector<IResource>();

            for (int i = 0; i < this.children.size(); i++) {
                IResource next = this.children.get(i);
                if (!(next instanceof IResourceExtension)) {
                    result.add(next);
                }
            }

            return result.toArray(new IResource[result.size()]);
        }

        return this.getChildren();
    }

    /**
     * This returns the first child with an equal name, so a later child with a repeated name
     * cannot be reached here.
     */
    @Override
    public IResource getChild(final java.lang.String name) {
        for (int i = 0; i < this.children.size(); i++) {
            IResource next = this.children.get(i);
            if (next.getName().equals(name)) {
                return next;
            }
        }

        return null;
    }

    @Override
    public boolean isChildOf(final IResource parent) {
        // Walks the ancestors and compares each one's getPath with the given parent's path.
        final java.lang.String parentPath = parent.getPath();
        // The walk starts at the parent, so a resource is not its own child. Because the
        // comparison is by path string, a different resource with an identical path also matches.
        IResource next = this.getParent();
        while (next != null) {
            if (next.getPath().equals(parentPath)) {
                return true;
            }
            next = next.getParent();
        }

        return false;
    }

    @Override
    public IRoot getRoot() {
        // A top node that is no IRoot (a resource not joined to a tree, as a new one in its editor) has no root.
        return (this.isRoot()) ? ((this instanceof IRoot) ? (IRoot) this : null) : this.getParent().getRoot();
    }

    @Override
    public IResource getParent() {
        return this.parent;
    }

    /**
     * Every resource shares the plugin's single static workspace, which is null before the plugin
     * starts and after it stops, and all events from this class go through it.
     */
    @Override
    public IWorkspace getWorkspace() {
        return BaseResourcesPlugin.getWorkspace();
    }

    /**
     * This is null when the top node is not an IRoot, and in that case the marker methods below
     * return null, return an empty array, or do nothing.
     */
    @Override
    public ITree getTree() {
        return (this.getRoot() != null) ? this.getRoot().getTree() : null;
    }

    /**
     * Every can* answer defaults to false.
     */
    @Override
    public boolean canCopy() {
        return false;
    }

    @Override
    public boolean canCut() {
        return false;
    }

    @Override
    public boolean canDelete() {
        return false;
    }

    @Override
    public boolean canDrag() {
        return false;
    }

    @Override
    public boolean canMove() {
        return false;
    }

    @Override
    public boolean canPaste() {
        return false;
    }

    @Override
    public boolean canRefresh() {
        return false;
    }

    @Override
    public boolean canRename() {
        return false;
    }

    @Override
    public boolean hideCopy() {
        return false;
    }

    /**
     * Cut is the only context menu entry hidden by default.
     */
    @Override
    public boolean hideCut() {
        return true;
    }

    @Override
    public boolean hideDelete() {
        return false;
    }

    @Override
    public boolean hidePaste() {
        return false;
    }

    @Override
    public boolean hideRefresh() {
        return false;
    }

    @Override
    public boolean canRestoreState() {
        return false;
    }

    /**
     * The subtree is cleared first, which sends its own REMOVE events. Then this node leaves its
     * parent's list and a REMOVE for itself follows. A top node loses its children but sends no
     * event for itself. The parent field is left set, so getPath still works for listeners.
     */
    @Override
    public void delete() {
        this.removeAllChildren();

        if (this.parent != null) {
            this.parent.removeChild(this);
            this.getWorkspace().broadcastResourceEvent(this,
                    IResourceEvent.RESOURCE_EVENT_REMOVE);
        }
    }

    /**
     * The method recurses into each child before clearing this list, so events go bottom-up. For
     * a→b→c, b's call sends REMOVE [c] and then a sends REMOVE [b]. Resetting loadedExtensions to
     * -1 lets a later loadExtensions load again. Removed children keep their parent field.
     */
    @Override
    public void removeAllChildren() {
        IResource[] children = this.getChildren();

        if (children.length > 0) {
            for (int i = 0; i < children.length; i++) {
                children[i].removeAllChildren();
            }
            
            this.children.removeAllElements();
            
            this.loadedExtensions = -1;
            
            this.getWorkspace().broadcastResourceEvent(children,
                    IResourceEvent.RESOURCE_EVENT_REMOVE);
        }
    }

    /**
     * This removes only children of exactly clazz, after clearing their subtrees, and unlike the
     * unfiltered form it leaves loadedExtensions unchanged.
     */
    @Override
    public void removeAllChildren(Class clazz) {
        IResource[] children = this.getChildren(clazz);

        if (children.length > 0) {
            for (int i = 0; i < children.length; i++) {
                children[i].removeAllChildren();
            }

            this.children.removeAll(Arrays.asList(children));

            this.getWorkspace().broadcastResourceEvent(children,
                    IResourceEvent.RESOURCE_EVENT_REMOVE);
        }
    }

    /**
     * refresh and the expand/collapse methods below change no state. Each only broadcasts its own
     * event type for this resource.
     */
    @Override
    public void refresh() {
        this.getWorkspace().broadcastResourceEvent(this,
                IResourceEvent.RESOURCE_EVENT_CHANGE);
    }

    @Override
    public void expand() {
        this.getWorkspace().broadcastResourceEvent(this,
                IResourceEvent.RESOURCE_EVENT_EXPAND);
    }

    @Override
    public void expanded() {
        this.getWorkspace().broadcastResourceEvent(this,
                IResourceEvent.RESOURCE_EVENT_EXPANDED);
    }

    @Override
    public void collapse() {
        this.getWorkspace().broadcastResourceEvent(this,
                IResourceEvent.RESOURCE_EVENT_COLLAPSE);
    }

    @Override
    public void collapsed() {
        this.getWorkspace().broadcastResourceEvent(this,
                IResourceEvent.RESOURCE_EVENT_COLLAPSED);
    }

    @Override
    public boolean isDeferredChildren() {
        return this.deferredChildren;
    }

    @Override
    public void setDeferredChildren(boolean value) {
        this.deferredChildren = value;
    }

    /**
     * Extensions load only on the first call, because later calls find loadedExtensions already
     * set. The collector, which may be null, is then marked done. CHILDREN_FETCHED is broadcast
     * even when nothing was loaded.
     */
    @Override
    public void fetchDeferredChildren(IElementCollector collector,
            IProgressMonitor monitor) {
        this.loadExtensions(collector, monitor);

        if (collector != null) {
            collector.done();
        }

        this.getWorkspace().broadcastResourceEvent(this,
                IResourceEvent.RESOURCE_EVENT_CHILDREN_FETCHED);
    }

    /**
     * This is the empty hook called from the constructor.
     */
    @Override
    public void loadChildren() {
    }

    /**
     * Resources are ordered by name alone using case-sensitive String.compareTo, ignoring path.
     */
    @Override
    public int compareTo(IResource resource) {
        return this.name.compareTo(resource.getName());
    }

    /**
     * An existing marker of the same type for this resource is reused, and one is added only when
     * none is found. Without a tree the result is null.
     */
    @Override
    public IMarker createMarker(String markerType) {
        ITree tree = this.getTree();
        if (tree != null) {
            IMarker result = tree.getMarkerManager().getMarker(this, markerType);
            if (result == null) {
                result = tree.getMarkerManager().addMarker(this, markerType);
            }

            return result;
        }

        return null;
    }

    @Override
    public IMarker findMarker(String markerType) {
        ITree tree = this.getTree();
        if (tree != null) {
            return tree.getMarkerManager().getMarker(this, markerType);
        }

        return null;
    }

    @Override
    public IMarker[] findMarkers(String markerType,
            int depth) {
        ITree tree = this.getTree();
        if (tree != null) {
            return tree.getMarkerManager().findMarkers(this, markerType, depth);
        }

        // Without a tree this returns an empty array, so callers can iterate without a null check.
        return new IMarker[0];
    }

    @Override
    public void deleteMarker(String markerType) {
        ITree tree = this.getTree();
        if (tree != null) {
            tree.getMarkerManager().removeMarker(this, markerType);
        }
    }

    /**
     * This is called by addChild and addChildren before the child is inserted.
     */
    protected void setParent(Resource parent) {
        this.parent = parent;
    }

    /**
     * This only drops the child from the list and sends no event. delete sends the event itself.
     */
    protected void removeChild(IResource resource) {
        this.children.removeElement(resource);
    }

    @Override
    public boolean hasExtensions() {
        // Any result other than -1 is cached, including 0, so the ExtensionManager is normally
        // asked once per resource.
        if (this.countExtensions == -1) {
            this.countExtensions = BaseResourcesPlugin.getExtensionManager()
                    .countResourceExtensions(this);
        }

        return (this.countExtensions > 0);
    }

    @Override
    public int countExtensions() {
        if (this.countExtensions == -1) {
            this.countExtensions = BaseResourcesPlugin.getExtensionManager()
                    .countResourceExtensions(this);
        }

        return this.countExtensions;
    }

    @Override
    public int loadedExtensions() {
        return this.loadedExtensions;
    }

    @Override
    public void loadExtensions(IElementCollector collector,
            IProgressMonitor monitor) {
        // This loads only while loadedExtensions is -1. The returned count becomes the new state,
        // so repeated calls do nothing until removeAllChildren resets it.
        if (this.loadedExtensions == -1) {
            this.loadedExtensions = BaseResourcesPlugin.getExtensionManager()
                    .loadResourceExtensions(this,
                            collector,
                            monitor);
        }
    }

    @Override
    public IResourceExtension[] getExtensions() {
        Vector<IResource> result = new Vector<IResource>();

        for (int i = 0; i < this.children.size(); i++) {
            IResource next = this.children.get(i);
            // The filter uses instanceof, so unlike getChildren(Class) subtypes count as well.
            if (next instanceof IResourceExtension) {
                result.add(next);
            }
        }

        return result.toArray(new IResourceExtension[result.size()]);
    }
}
