package com.sap.sdb.tools.resources.base;

/**
 * The ITree is a encapsulation of a tree structure of {@link IResource}'s. The
 * workspace could contain one or more trees of {@link IResource}'s.
 * 
 */
public interface ITree {
    /**
     * Returns the id of this tree.
     * 
     * @return the id of this tree.
     */
    public String getID();

    /**
     * Returns the root of this tree.
     * 
     * @return the root of this tree.
     */
    public IRoot getRoot();

    /**
     * Returns the workspace this tree is associated with.
     * 
     * @return the workspace this tree is associated with.
     */
    public IWorkspace getWorkspace();

    /**
     * Returns the resource located in tree given by path. If no such a
     * resource exists, null is returned.
     * 
     * @param path
     *            The path of the requested resource.
     * @return The wanted resource or <b>null</b>.
     */
    public IResource findResource(String path);

    /**
     * Returns the resource located in tree by escaped path.
     * 
     * @param path
     *            The escaped path of a resource.
     * @return The wanted resource or <b>null</b>.
     */
    public IResource findResourceWithEscapedPath(String path);

    /**
     * Returns the resource located in tree given path. If no such a resource
     * exists, null is returned.
     * 
     * @param path
     *            The path of the requested resource.
     * @return The wanted resource or <b>null</b>.
     * @see #findResource(String)
     */
    public IResource findResource(IPath path);

    /**
     * Returns true if the tree contains a resource with the given path.
     * 
     * @param path
     *            The wanted node
     * @return true if the tree contains the resource node
     */
    public boolean includes(String path);

    /**
     * Returns true if the tree contains a resource with the given IPath.
     * 
     * @param path
     *            The wanted resource path
     * @return true if the tree contains the resource node
     */
    public boolean includes(IPath path);

    /**
     * Returns the associate markermanager
     * 
     * @return The associated {@link IMarkerManager}
     */
    public IMarkerManager getMarkerManager();

    /**
     * Returns a flattened list of associated resources by a given
     * {@link Class} as filter.
     * 
     * @param clazz
     * @return The wanted flattened list of resources
     */
    public IResource[] getResources(Class clazz);
}
