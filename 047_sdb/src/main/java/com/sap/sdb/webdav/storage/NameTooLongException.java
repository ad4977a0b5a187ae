package com.sap.sdb.webdav.storage;

import java.io.IOException;

public class NameTooLongException extends IOException {
    /**
     * Create a IO exception with a detailed message
     * 
     * @param detail Resource name
     */
    public NameTooLongException(String detail) {
        // The detail is embedded unquoted, unlike in ResourceExeption subclasses.
        super("The length of " + detail + " is too large");

    }
}
