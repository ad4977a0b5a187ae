/*
 * Hand-built job-change event wrapping a RepositoryCopyJob, so listeners can be given that job and
 * its current result. It reports no delay and no job-group result.
 */
package com.sap.sdb.tools.resources.repository.job;

import com.sap.sdb.tools.resources.repository.impl.RepLog;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;

public class RepositoryJobEvent implements IJobChangeEvent
{
	private RepositoryCopyJob mJob;

	public RepositoryJobEvent(RepositoryCopyJob job)
	{
		RepLog.getLogger().trace();
		mJob = job;
	}

	public long getDelay()
	{
		RepLog.getLogger().trace();
		return 0;
	}

	public Job getJob()
	{
		RepLog.getLogger().trace();
		return mJob;
	}

	public IStatus getResult()
	{
		RepLog.getLogger().trace();
		// Reads the result the job framework stored for the job, which for an Eclipse Job is null
		// until the job has finished.
		return mJob.getResult();
	}

	public IStatus getJobGroupResult()
	{
		RepLog.getLogger().trace();
		return null;
	}

}
