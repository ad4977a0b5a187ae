package com.sap.sdb.tools.ui.repository.job;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.ui.repository.RepLog;

import org.eclipse.core.runtime.IStatus;

/**
 * This is the implementation of a job result. The
 * return values are the status and the saved file or the exception
 */

public class ReadLogFileJobResult implements
            IStatus
{
    /**
     * Constructor
     * 
     * @param savedFile IResource
     *
     */
    public ReadLogFileJobResult( //
            final IResource savedFile)
    {
        super();
        RepLog.getLogger().trace();
        // No constructor assigns an editor id, so getEditorId returns null in both states.
        mEditorId = null;
        mFileResource = savedFile;
        // Code 0 is IStatus.OK. This marks the success state that getSavedFile and getEditorId
        // test for.
        mCode = 0;
    }

    /**
     * Constructor
     * 
     * @param msg String
     * @param ex Exception
     *
     */
    public ReadLogFileJobResult( //
            final String msg, //
            final Exception ex)
    {
        super();
        RepLog.getLogger().trace();
        mException = ex;
        mMessage = msg;
        // In this state mFileResource stays null. The message is returned as given and is not
        // taken from the exception.
        mCode = IStatus.ERROR;
    }

    /**
     * This method is to return the children of this status.
     * 
     * @return IStatus[]
     *
     */
    public IStatus[] getChildren()
    {
        RepLog.getLogger().trace();
        // Returns null instead of an array, so callers must test for null before iterating.
        return null;
    }

    /**
     * This method is to return the the field code.
     * 
     * @return int
     *
     */
    public int getCode()
    {
        RepLog.getLogger().trace();
        return mCode;
    }

    /**
     * This method is to return the the field exception
     * 
     * @return Throwable
     *
     */
    public Throwable getException()
    {
        RepLog.getLogger().trace();
        return mException;
    }

    /**
     * This method is to return a human-readable message.
     * 
     * @return String
     *
     */
    public String getMessage()
    {
        RepLog.getLogger().trace();
        // The message is only returned in the error state. A success result returns null.
        if (mCode == IStatus.ERROR)
            return mMessage;
        return null;
    }

    /**
     * This method is to return the editorid.
     * 
     * @return String
     *
     */
    public String getEditorId()
    {
        RepLog.getLogger().trace();
        // Only returns the field in the OK state. In the error state it returns null.
        if (mCode == OK)
            return mEditorId;
        return null;
    }

    /**
     * This method is to return the savedfile.
     * 
     * @return IResource
     *
     */
    public IResource getSavedFile()
    {
        RepLog.getLogger().trace();
        if (mCode == OK)
            return mFileResource;
        return null;
    }

    /**
     * This method is to return the id of the plug-in
     * 
     * @return String
     *
     */
    public String getPlugin()
    {
        RepLog.getLogger().trace();
        return null;
    }

    /**
     * This method is to return the severity
     * 
     * @return int
     *
     */
    public int getSeverity()
    {
        RepLog.getLogger().trace();
        // Severity equals the code, so it is ERROR for the error constructor and OK otherwise.
        return mCode;
    }

    /**
     * This method is to return true if the code is OK
     * 
     * @return boolean
     *
     */
    public boolean isOK()
    {
        RepLog.getLogger().trace();
        if (mCode == OK)
            return true;
        return false;
    }

    /**
     * This method is true if the severity is a multistatus
     * 
     * @return boolean
     *
     */
    public boolean isMultiStatus()
    {
        return false;
    }

    /**
     * This method is to test if the severity matches
     * 
     * @param severityMask int
     * 
     * @return boolean
     *
     */
    public boolean matches( //
            final int severityMask)
    {
        RepLog.getLogger().trace();
        // Returns true if the severity of this result is contained in the given mask.
        return (getSeverity() & severityMask) != 0;
    }

    /**
     * Private atribut <b>mEditorId</b>
     *
     */
    private String mEditorId;

    /**
     * Private atribut <b>mMessage</b>
     *
     */
    private String mMessage;

    /**
     * Private atribut <b>mCode</b>
     *
     */
    private int mCode;

    /**
     * Private atribut <b>mException</b>
     *
     */
    private Exception mException;

    /**
     * Private atribut <b>mFileResource</b>
     *
     */
    private IResource mFileResource;

}
