package com.sap.sdb.tools.resources.base;

import java.util.EventListener;

/**
 * Interface to be implemented by any object interested in receiving resource
 * event notifications. See {@link IWorkspace} for more details.
 * 
 */
public interface IResourceEventListener extends EventListener {
    /**
     * Receives broadcast events that match the mask and origin given when the listener was
     * registered.
     */
    public void resourceEvent(IResourceEvent event);
}
