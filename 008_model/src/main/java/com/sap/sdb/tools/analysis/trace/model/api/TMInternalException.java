/*
 * Checked exception with an optional cause kept in mCause rather than passed to the Exception
 * constructor.
 */
package com.sap.sdb.tools.analysis.trace.model.api;

public class TMInternalException extends Exception
{
    private Exception mCause;

    public TMInternalException(String message)
    {
        super(message);
        mCause = null;
    }
    
    public TMInternalException(String message, Exception cause)
    {
        super(message);
        mCause = cause;
    }

    /**
     * Returns mCause in place of the inherited cause; it is null when the exception is built from
     * a message alone.
     */
    public Throwable getCause()
    {
        return mCause;
    }
}
