package com.sap.sdb.webdav.storage;

import java.util.Vector;

public class LockConflictException extends ResourceExeption {

    private Vector myLockedStatus;

    /**
     * Create an exception for the given resource
     * 
     * @param resourceName Resource in question
     */
    public LockConflictException(String resourceName, Vector lockedStatus) {
        // The '#' is replaced by the quoted resource name.
        super(resourceName, "There are locked children for resource #");
        // Kept by reference, so later changes by the caller show through getLockedStatus.
        myLockedStatus = lockedStatus;
    }
    
    public Vector getLockedStatus() {
        return myLockedStatus;
    }
    
}
