package com.sap.sdb.webdav.sql;

/**
 * Receives the SQL trace of the wrapping Connection and statements.
 */
public interface Logger {

    public void log(String message);
}
