package com.sap.sdb.tools.ui.repository.job;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.repository.impl.RepLog;

import org.eclipse.core.runtime.IStatus;

/**
 * This is the implementation of the result of the class RepositoryJob The return
 * values are the status and the new entry or the exception
 */

public class RepositoryJobResult implements
                IStatus
{
    /**
     * Constructor
     * 
     * @param resource IResource
     *
     */
    public RepositoryJobResult( //
            final IResource resource)
    {
        super();
        RepLog.getLogger().trace();
        mResource = resource;
        // Success state: mException stays null.
        mCode = OK;
    }

    /**
     * Constructor
     * 
     * @param ex Exception
     *
     */
    public RepositoryJobResult( //
            final Exception ex)
    {
        super();
        RepLog.getLogger().trace();
        mException = ex;
        // Error state without a resource: getResource returns null.
        mCode = IStatus.ERROR;
    }

    /**
     * Constructor
     * 
     * @param ex Exception
     * @param resource IResource
     *
     */
    public RepositoryJobResult( //
            final Exception ex, //
            final IResource resource)
    {
        super();
        RepLog.getLogger().trace();
        mException = ex;
        mResource = resource;
        // Error state that still carries a resource. getResource returns it even though isOK is
        // false.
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
        // Not a multi-status, so there are no children.
        return new IStatus[0];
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
     * This method is to return the resource.
     * 
     * @return IResource
     *
     */
    public IResource getResource()
    {
        RepLog.getLogger().trace();
        return mResource;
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
        if (mCode == IStatus.ERROR)
            return mException.getMessage();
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
        // Reports OK in the success state and ERROR in the error state.
        return mCode;
    }

    /**
     * This method is true if the severity is a multistatus
     * 
     * @return boolean
     *
     */
    public boolean isMultiStatus()
    {
        RepLog.getLogger().trace();
        return false;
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
        // True if the severity is one of the bits in the mask.
        return (getSeverity() & severityMask) != 0;
    }

    /**
     * Private atribut <b>mResource</b>
     *
     */
    private IResource mResource;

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

}
