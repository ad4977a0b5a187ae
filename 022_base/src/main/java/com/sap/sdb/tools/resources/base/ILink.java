package com.sap.sdb.tools.resources.base;

/**
 * {@link ILink} is a interface marking a link node in a {@link ITree} holding a
 * reference to the original {@link IResource}.
 * 
 */
public interface ILink extends IResource {
    /**
     * Returns the referenced {@link IResource} of the link
     * 
     * @return The referenced <i>IResource</i>
     */
    public IResource getResource();
}
