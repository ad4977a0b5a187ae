package com.sap.sdb.tools.ui.repository.job;

import com.sap.sdb.tools.resources.repository.impl.RepLog;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;

/**
 * This class implements the event to notify a changing job state.
 */

public class RepositoryJobEvent implements
            IJobChangeEvent
{
    /**
     * Constructor
     * 
     * @param job RepositoryCopyJob
     *
     */
    public RepositoryJobEvent( //
            final com.sap.sdb.tools.resources.repository.job.RepositoryCopyJob job)
    {
        super();
        RepLog.getLogger().trace();
        // The job type is the copy job from the resources package, not the same-named class in
        // this package.
        mJob = job;
    }

    /**
     * Returns the delay before the job will be scheduled to run.
     * 
     * @return long
     *
     */
    public long getDelay()
    {
        RepLog.getLogger().trace();
        // Always reports no delay.
        return 0;
    }

    /**
     * Returns the job whose state has changed.
     * 
     * @return Job
     *
     */
    public Job getJob()
    {
        RepLog.getLogger().trace();
        return mJob;
    }

    /**
     * Returns the result from the job's completion run method.
     * 
     * @return IStatus
     *
     */
    public IStatus getResult()
    {
        RepLog.getLogger().trace();
        // This delegates to Job.getResult, which is null while the job has not finished.
        return mJob.getResult();
    }

    /**
     * Private atribut <b>mJob</b>
     *
     */
    private com.sap.sdb.tools.resources.repository.job.RepositoryCopyJob mJob;

}
