package com.sap.sdb.webdav.storage;

/**
 * Exception to signal that a parent resource has vanished
 */
public class ParentVanishedException extends ResourceExeption {

    /**
     * Creates a exception to signal that a parent has vanished.
     * 
     * @param resourceName Resource which has no parent anymore
     */
    public ParentVanishedException(String resourceName) {
        // resourceName is the orphaned child; the vanished parent itself is not named.
        super(resourceName, "The parent resource of resource # has vanished");
    }

}
