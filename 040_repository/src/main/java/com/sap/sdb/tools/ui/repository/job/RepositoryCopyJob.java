package com.sap.sdb.tools.ui.repository.job;

import com.sap.sdb.tools.resources.repository.impl.RepLog;
import com.sap.sdb.tools.resources.repository.impl.RepositoryResource;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * This is the implementation of a job that handles the copy process.
 */

public abstract class RepositoryCopyJob extends
            Job
{
    /**
     * Constructor
     * 
     * @param action int
     * @param alias String
     * @param resourcesource RepositoryResource
     * @param resourcetarget RepositoryResource
     * @param overwrite boolean
     * @param name String
     *
     */
    public RepositoryCopyJob( //
            final int action, //
            final String alias, //
            final RepositoryResource resourcesource, //
            final RepositoryResource resourcetarget, //
            final boolean overwrite, //
            final String name)
    {
        // The name is passed to Job and serves as the job's display name.
        super(name);
        RepLog.getLogger().trace();
        mResourceSource = resourcesource;
        mResourceTarget = resourcetarget;
        mAction = action;
        mAlias = alias;
        mOverwrite = overwrite;
    }

    /**
     * This method is to run the copy action
     * 
     * @param action int
     * @param alias String
     * @param resourcesource RepositoryResource
     * @param resourcetarget RepositoryResource
     * @param overwrite boolean
     * 
     * @throws Exception
     *
     */
    protected abstract void run( //
            int action, //
            String alias, //
            RepositoryResource resourcesource, //
            RepositoryResource resourcetarget, //
            boolean overwrite) throws Exception;

    /**
     * This method is to run the job
     * 
     * @param monitor IProgressMonitor
     * 
     * @return IStatus
     *
     */
    protected IStatus run( //
            final IProgressMonitor monitor)
    {
        RepLog.getLogger().trace();
        try
        {
            // The abstract run receives the values captured at construction. No other code in this
            // class changes them.
            run(mAction, mAlias, mResourceSource, mResourceTarget, mOverwrite);

        }
        catch (Exception e)
        {
            // An exception ends the job with an error status that carries the exception.
            return new Status(IStatus.ERROR, getClass().getName(), e.getMessage(), e);
        }
        return Status.OK_STATUS;

    }

    /**
     * This method is to set the result of the job
     * 
     * @param result RepositoryResource
     *
     */
    public void setResult( //
            final RepositoryResource result)
    {
        RepLog.getLogger().trace();
        // This class stores the value but never reads it.
        mResult = result;
    }

    /**
     * Private atribut <b>mResourceSource</b>
     *
     */
    private RepositoryResource mResourceSource;

    /**
     * Private atribut <b>mResourceTarget</b>
     *
     */
    private RepositoryResource mResourceTarget;

    /**
     * Private atribut <b>mAction</b>
     *
     */
    private int mAction;

    /**
     * Private atribut <b>mAlias</b>
     *
     */
    private String mAlias;

    /**
     * Private atribut <b>mOverwrite</b>
     *
     */
    private boolean mOverwrite;

    /**
     * Private atribut <b>mResult</b>
     *
     */
    private RepositoryResource mResult;

}
