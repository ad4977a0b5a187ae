package com.sap.sdb.tools.resources.base;

/**
 * A {@link IResourceExtension} represent extended property nodes of a
 * {@link IResource}. It'll be displayed as child in its parent node and could
 * individually be validated.
 * 
 */
public interface IResourceExtension extends IResource {
    /**
     * ResourceExtension returns true unless overridden.
     */
    public boolean validate(IResource parent);
}
