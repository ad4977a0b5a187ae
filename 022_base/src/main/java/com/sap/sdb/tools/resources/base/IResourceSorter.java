package com.sap.sdb.tools.resources.base;

/**
 * The IResourceSorter instances are used to sort resources to be organized
 * hierachically at the presentation layer.
 *
 */
public interface IResourceSorter {
    /**
     * Returns a negative, zero, or positive number depending on whether the
     * first element is less than, equal to, or greater than the second element.
     * 
     * @param first
     *            The first element
     * @param second
     *            The second element
     * @return a negative number, zero or a positive number if the first
     *         element is less, equal to or greater than the second element
     */
    public abstract int compare(IResource first,
                                IResource second);
    
}
