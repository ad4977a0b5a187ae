package com.sap.sdb.webdav.storage;

public class ResourceExistsException extends ResourceExeption {

    /**
     * Creates a exception to signal that a resource already exists
     * @param resourceName Resource name
     */
    public ResourceExistsException(String resourceName) {
        // Produces e.g. "Resource 'a' already exists".
        super(resourceName, "Resource # already exists");
    }

}
