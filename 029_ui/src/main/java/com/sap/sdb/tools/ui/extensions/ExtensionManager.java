/*
 * Creates one ResourceActionExtension at construction and returns that same instance from every
 * getResourceAction call.
 */
package com.sap.sdb.tools.ui.extensions;

public class ExtensionManager {
	private ResourceActionExtension resourceAction = null;
	
	public ExtensionManager () {
		resourceAction = new ResourceActionExtension ();
	}

    public ResourceActionExtension getResourceAction() {
        return resourceAction;
    }
}
