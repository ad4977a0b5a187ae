/*
 * Resource exception whose message names the resource with locked children and which keeps the
 * caller's vector of locked statuses.
 */
package com.sap.sdb.webdav.storage;

import java.util.Vector;

public class NestedLocksException extends ResourceExeption {

    private Vector myLockedStatus;

    public NestedLocksException(String resourceName, Vector lockedStatus) {
        super(resourceName, "There are locked children for resource #");
        myLockedStatus = lockedStatus;
    }
    
    public Vector getLockedStatus() {
        return myLockedStatus;
    }
    
}
