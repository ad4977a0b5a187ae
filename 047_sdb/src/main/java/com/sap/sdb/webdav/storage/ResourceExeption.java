package com.sap.sdb.webdav.storage;

import java.io.IOException;

/**
 * Abstract base class for general exceptions.
 */
public abstract class ResourceExeption extends IOException {

    private String myResourceName;

    /**
     * Creates an exception.
     * 
     * @param msg The detail message.
     */
    public ResourceExeption(String resourceName, String msg) {
        super(insertResourceIntoMessage(resourceName, msg));
        myResourceName = resourceName;
    }

    private static String insertResourceIntoMessage(String name, String msg) {
        // find position to insert the name
        int index = msg.indexOf('#');
        // e.g. "Resource # not found" with "a" gives "Resource 'a' not found".
        String newMsg = msg.substring(0, index) + "'" + name + "'" + msg.substring(index + 1);
        return newMsg;
     }

    /**
     * Get the resource for that the exception occurred
     * 
     * @return
     */
    public String getResourceName() {
        return myResourceName;
    }
}
