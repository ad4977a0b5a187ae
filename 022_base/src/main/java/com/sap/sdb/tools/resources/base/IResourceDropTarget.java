package com.sap.sdb.tools.resources.base;

/**
 * Interface which should be implemented by a resource extension to be able to
 * receive Drag&Drop operations on nodes representing the resource extensions.
 * The evaluation if acceptable resources can be droped or not depends on the
 * specific implementation of this interface.
 * 
 */
public interface IResourceDropTarget {

    /**
     * Evaluate if all given resources are droppable on a specific extension.
     * 
     * @param resources
     *            The <i>IResources</i> that were drop on the implementing
     *            extension.
     * @return <i>true</i> if all resources are droppable, otherwise
     *         <i>false</i>.
     */
    public boolean validateDrop(IResource[] resources);

    /**
     * Perform the actual drop. This method should be used for all follow-up
     * actions triggered as a result of a drop on an IResource.
     * 
     * @param resources
     *            The <i>IResources</i> that were drop on the implementing
     *            extension.
     * @return <i>true</i> if the drop succeeded, otherwise <i>false</i>.
     */
    public boolean performDrop(IResource[] resources);
}
