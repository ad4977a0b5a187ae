/*
 * Checked exception that holds only a message; all eight open methods declare it.
 */
package com.sap.sdb.tools.analysis.trace.model.api;

public class TMWrongTraceException extends Exception
{
    public TMWrongTraceException(String message)
    {
        super(message);
    }
}
