package com.sap.sdb.webdav.storage;

import java.io.IOException;

public class InvalidResourceException extends IOException {
    /**
     * Constructor to create an exception
     * 
     * @param name Name of the resource in question
     */
    public InvalidResourceException(String name) {
        // The name is quoted, so a null name shows as 'null'.
        super("Resource '" + name + "' is invalid");
    }
}
