/*
 * IOException for bad ranges; every message gets the prefix "Invalid range: ".
 */
package com.sap.sdb.webdav.storage;

import java.io.IOException;

public class InvalidRangeException extends IOException {
    public InvalidRangeException(String message) {
        super("Invalid range: " + message);

    }
}
