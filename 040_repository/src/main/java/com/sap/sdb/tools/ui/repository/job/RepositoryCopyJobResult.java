package com.sap.sdb.tools.ui.repository.job;

import com.sap.sdb.tools.resources.repository.impl.RepLog;
import com.sap.sdb.tools.resources.repository.impl.RepositoryResource;

import org.eclipse.core.runtime.IStatus;

/**
 * This is the implementation of the result of the class RepositoryCopyJob The
 * return values are the status and the new entry or the exception
 */

public class RepositoryCopyJobResult implements
                IStatus
{
    /**
     * Constructor
     * 
     * @param resource RepositoryResource
     * @param overwrite boolean
     *
     */
    public RepositoryCopyJobResult( //
            final RepositoryResource resource, //
            final boolean overwrite)
    {
        super();
        RepLog.getLogger().trace();
        mResource = resource;
        mOverwrite = overwrite;
        // Success state: mException stays null, so getException returns null.
        mCode = OK;
    }

    /**
     * Constructor
     * 
     * @param ex Exception
     *
     */
    public RepositoryCopyJobResult( //
            final Exception ex)
    {
        super();
        RepLog.getLogger().trace();
        mException = ex;
        // Error state: mResource stays null and mOverwrite keeps its default of false.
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
        // Returns null instead of an array, so callers must test for null.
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
     * This method is to return the resource.
     * 
     * @return RepositoryResource
     *
     */
    public RepositoryResource getResource()
    {
        RepLog.getLogger().trace();
        return mResource;
    }

    /**
     * This method is to return the field overwrite.
     * 
     * @return boolean
     *
     */
    public boolean wasOverwrite()
    {
        RepLog.getLogger().trace();
        // Only set by the success constructor. It is always false on an error result.
        return mOverwrite;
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
        // True when the severity is among the bits of the mask. An OK status never matches.
        return (getSeverity() & severityMask) != 0;
    }

    /**
     * Private atribut <b>mResource</b>
     *
     */
    private RepositoryResource mResource;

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
     * Private atribut <b>mOverwrite</b>
     *
     */
    private boolean mOverwrite = false;

}
