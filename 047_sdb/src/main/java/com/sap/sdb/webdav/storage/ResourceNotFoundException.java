package com.sap.sdb.webdav.storage;

public class ResourceNotFoundException extends ResourceExeption {

    /**
     * Creates a new exception.
     * 
     * @param resourceName Resource which is in question.
     */
    public ResourceNotFoundException(String resourceName) {
        // The name also stays available through getResourceName.
        super(resourceName, "Resource # not found");
    }

}
