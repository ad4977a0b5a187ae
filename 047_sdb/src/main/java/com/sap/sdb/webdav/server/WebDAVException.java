/*
 * Checked exception for WebDAV request failures; each constructor passes its message and cause
 * unchanged to Exception.
 */
package com.sap.sdb.webdav.server;

public class WebDAVException extends java.lang.Exception {
    public WebDAVException() {
        super();
    }

    public WebDAVException(String what) {
        super(what);
    }

    public WebDAVException(Throwable throwable) {
        super(throwable);
    }

    public WebDAVException(String what, Throwable throwable)
    {
        super(what, throwable);
    }
}
