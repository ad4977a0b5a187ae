package com.sap.sdb.tools.resources.base;

import com.sap.sdb.tools.resources.base.internal.Path;

/**
 * The IPath interface represent a cut through a {@link ITree} structure. It
 * contains information about the hierarchical orientation of a path and its
 * segments starting always at the root. In API the separator is represented
 * always as {@value #SEPARATOR}.
 */
public interface IPath {
    char   SEPARATOR        = '/';
    char   ESCAPE_SEPARATOR = '\u0001';
    String ROOT_STRING      = "/";
    IPath  ROOT             = new Path(ROOT_STRING);

    /**
     * Creates a new IPath by adding the given String element to this local
     * path.
     * 
     * @param child
     *            The new child
     * @return The new IPath containing the new child
     */
    public IPath append(String child);

    /**
     * Creates a new IPath by adding the each element of the given
     * {@link IPath} to this local path.
     * 
     * @param childPath
     *            The new children
     * @return The new IPath containing all new children
     */
    public IPath append(IPath childPath);

    /**
     * Returns <code>true</code> if path is root
     * 
     * @return <true> if path is root, otherwise <false>
     */
    public boolean isRoot();

    /**
     * Returns an IPath from which the given number of path segments from the
     * head of this path have been removed.
     * 
     * @param count
     *            int a non-negative count, less than or equal to the segment
     *            count
     * @return the new path
     */
    public IPath removeFirstSegments(int count);

    /**
     * Returns an IPath consisting of the given number of path segments from the
     * head of this path.
     * 
     * @param count
     *            int a non-negative count, less than or equal to the segment
     *            count
     * @return the new path
     */
    public IPath uptoSegment(int count);

    /**
     * Returns an IPath from which the given number of path segments from the
     * tail of this path have been removed.
     * 
     * @param count
     *            int a non-negative count, less than or equal to the segment
     *            count
     * @return the new path
     */
    public IPath removeLastSegments(int count);

    /**
     * Returns a single key of the path
     * 
     * @param base
     *            int 0 returns the first segment
     * @return the single segment
     */
    public String segment(int base);

    /**
     * Returns the number of segments.
     * 
     * @return number of segments.
     */
    public int segementCount();

    /**
     * Returns the string representation of this path using the path separator.
     * 
     * @return the string representation of this path.
     */
    public String toString();
}
