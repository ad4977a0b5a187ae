package com.sap.sdb.tools.ui.repository.job;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.repository.impl.RepLog;
import com.sap.sdb.tools.resources.repository.impl.RepositoryResource;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;

/**
 * This is the implementation of a job that handles the basic process.
 */

public abstract class RepositoryJob extends
            Job
{
    /**
     * Constructor
     * 
     * @param alias String
     * @param resource RepositoryResource
     * @param name String
     *
     */
    public RepositoryJob( //
            final String alias, //
            final RepositoryResource resource, //
            final String name)
    {
        super(name);
        RepLog.getLogger().trace();
        mResource = resource;
        mAlias = alias;
        // The result starts as the input resource, so a subclass that never calls setResult
        // reports the resource it was given.
        mResult = resource;

    }

    /**
     * This method is to run the action of the job
     * 
     * @param alias String
     * @param resource RepositoryResource
     * 
     * @throws Exception
     *
     */
    protected abstract void run( //
            String alias, //
            RepositoryResource resource) throws Exception;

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
            run(mAlias, mResource);

        }
        catch (Exception e)
        {
            // This builds the same-named result class from the resources job package, not the one
            // in this package. The exception becomes its error state.
            return new com.sap.sdb.tools.resources.repository.job.RepositoryJobResult(e);
        }
        // This returns whatever setResult last stored during run, or the input resource if run
        // never called it.
        return new com.sap.sdb.tools.resources.repository.job.RepositoryJobResult(mResult);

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
        // Only a call made before run returns affects the status, because the status is built when
        // run returns.
        mResult = result;
    }

    /**
     * Private atribut <b>mResource</b>
     *
     */
    private RepositoryResource mResource;

    /**
     * Private atribut <b>mAlias</b>
     *
     */
    private String mAlias;

    /**
     * Private atribut <b>mResult</b>
     *
     */
    private IResource mResult;

}
