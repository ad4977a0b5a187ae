/*
 * Resource exception whose message puts the quoted name where '#' stands.
 */
package com.sap.sdb.webdav.storage;

public class ResourceNameTooLongException extends ResourceExeption {
    public ResourceNameTooLongException(String resourceName) {
        super(resourceName, "Resource name # is too long");
    }
}
