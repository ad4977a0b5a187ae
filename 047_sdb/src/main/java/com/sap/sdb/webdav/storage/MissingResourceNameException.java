/*
 * IOException for creating a resource without a name, with a fixed message.
 */
package com.sap.sdb.webdav.storage;

import java.io.IOException;

public class MissingResourceNameException extends IOException {
    public MissingResourceNameException() {
        super("Creation of resource with no name failed");

    }
}
