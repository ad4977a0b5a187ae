/*
 * Exception for a resource URL that cannot be handled; the one-string constructor prefixes the
 * given name with "Invalid URL: ".
 */
package com.sap.sdb.webdav.server;

public class URLEncodingException extends WebDAVException{

    public URLEncodingException(){
        super();
    }

    public URLEncodingException(String resourceName){
        super("Invalid URL: " + resourceName);
    }

    public URLEncodingException(Throwable cause){
        super(cause);
    }

    public URLEncodingException(String message, Throwable cause){
        super(message, cause);
    }

}
