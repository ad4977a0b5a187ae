/*
 * Message-only checked exception declared by the open, init and reader registration calls.
 */
package com.sap.sdb.tools.analysis.trace.model.api;

public class TMNameInUseException extends Exception
{
    public TMNameInUseException(String message)
    {
        super(message);
    }
}
