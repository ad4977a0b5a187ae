package com.sap.sdb.webdav.storage;

/**
 * Exception to mark NullResources
 * 
 */
public class NullResourceException extends ResourceExeption {
    /**
     * Create an exception for the given resource
     * 
     * @param resourceName Resource in question
     */
    public NullResourceException(String resourceName) {
        // The name lands at the end: "Method not allowed for Null Resource 'x'".
        super(resourceName, "Method not allowed for Null Resource #");
    }
}
