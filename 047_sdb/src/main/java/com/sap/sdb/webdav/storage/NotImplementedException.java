package com.sap.sdb.webdav.storage;

/**
 * An exception to signal that something is not supported.
 */
public class NotImplementedException extends ResourceExeption {


    /**
     * Create an exception for the given resource
     * 
     * @param resourceName The resource where the exception occurs
     */
    public NotImplementedException(String resourceName, String method) {
        // '#' is last, so the name is appended: resource "a", method "PUT" gives "Method not
        // supported. (PUT) 'a'".
        super(resourceName, "Method not supported. (" + method + ") #");
    }

}
