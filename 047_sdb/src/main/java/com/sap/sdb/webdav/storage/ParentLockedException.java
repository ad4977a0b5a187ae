package com.sap.sdb.webdav.storage;

public class ParentLockedException extends ResourceExeption {

    /**
     * Creates an exception to signal that a parent is locked.
     * @param resourceName Name of the resource in question.
     */
    public ParentLockedException(String resourceName) {
        // The name shown is the child's, not the locked parent's.
        super(resourceName, "The parent resource of resource # is locked");
    }

}
