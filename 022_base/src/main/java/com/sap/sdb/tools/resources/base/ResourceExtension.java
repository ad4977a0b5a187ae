package com.sap.sdb.tools.resources.base;

import com.sap.sdb.tools.resources.base.internal.extensions.ResourceExtensionDefinition;

/**
 * The ResourceExtension is a special kind of resource that is realized as extension to another resource (IResourceExtension).
 * 
 */
public abstract class ResourceExtension extends Resource implements IResourceExtension {
    /**
     * Null until initialize is called; getIcon, getNamespace and getID need it set first.
     */
    private ResourceExtensionDefinition definition = null;
    
    @Override
    public boolean validate(IResource parent) {
        return true;
    }

    @Override
    public void delete() {
        // close runs before the subtree is removed, while the extension is still attached to its
        // parent.
        this.close();

        super.delete();
    }

    @Override
    public String getIcon() {
        return this.definition.getIcon();
    }

    @Override
    public String getNamespace() {
        return this.definition.getNamespace();
    }
    
    public String getID() {
        return this.definition.getId();
    }

    /**
     * Internal method to initialize the resource extension
     * 
     * @param definition
     *            The definition for this extension
     */
    public void initialize(ResourceExtensionDefinition definition) {
        this.definition = definition;
    }
    
    /**
     * Hook called to open the resource extension; does nothing by default
     */
    public void open() {
    }
    
    /**
     * Hook called to close the resource extension before it is deleted; does
     * nothing by default
     */
    public void close() {
        
    }
}
