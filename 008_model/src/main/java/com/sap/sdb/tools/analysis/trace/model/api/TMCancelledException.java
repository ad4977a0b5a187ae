/*
 * Checked exception that holds only a message; all eight open methods declare it.
 */
package com.sap.sdb.tools.analysis.trace.model.api;

public class TMCancelledException extends Exception
{
    public TMCancelledException(String message)
    {
        super(message);
    }
}
