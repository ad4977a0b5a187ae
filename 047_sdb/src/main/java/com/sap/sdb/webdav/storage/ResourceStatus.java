package com.sap.sdb.webdav.storage;

import org.eclipse.webdav.internal.kernel.Status;

/**
 * Holds the status for a resource
 */
public class ResourceStatus {
    private String myPath;

    private Status myStatus;

    /**
     * Neither value is checked; both are kept as given and cannot be changed afterwards.
     */
    public ResourceStatus(String path, Status status) {
        myPath = path;
        myStatus = status;
    }

    /**
     * Get the path to the resource for which this status is valid.
     * 
     * @return path to resource.
     */
    public String getPath() {
        return myPath;
    }

    /**
     * Get the status of this resource.
     * 
     * @return
     */
    public Status getStatus() {
        return myStatus;
    }

}
