package com.sap.sdb.webdav.storage;

public class ResourceLockedException extends ResourceExeption {

    /**
     * Constructor to make an exception
     * 
     * @param resourceName Name of the resource to mark as locked
     * 
     */
    public ResourceLockedException(String resourceName) {
        // Names the locked resource itself, not a parent.
        super(resourceName, "Resource # is locked");
    }

}
