/*
 * Signals an unusable URL; the one-string constructor prefixes the URL with "Invalid URL: ", and
 * the others pass arguments unchanged.
 */
package com.sap.sdb.webdav.server;

/**
 * A URLEncodingException indicates an invalid URL.
 */
public class URLEncodingException extends WebDAVException {
    public URLEncodingException() {
        super();
    }

    public URLEncodingException(String URL) {
        super("Invalid URL: " + URL);
    }

    public URLEncodingException(Throwable throwable) {
        super(throwable);
    }

    public URLEncodingException(String what, Throwable throwable)
    {
        super(what, throwable);
    }
}
