/*
 * Base for background jobs that apply an action code to an array of source resources against one
 * target resource. The job framework calls run(monitor), which forwards the values captured in the
 * constructor to the subclass's five-argument run. During that call the subclass reports
 * per-resource outcomes through setResult. Those outcomes, or the exception thrown instead, are
 * then wrapped in a RepositoryCopyJobResult.
 */
package com.sap.sdb.tools.resources.repository.job;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.repository.impl.RepLog;
import com.sap.sdb.tools.resources.repository.impl.RepositoryResource;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;

public abstract class RepositoryCopyJob extends Job
{
	private IResource[] mResourcesSource;
	private RepositoryResource mResourceTarget;
	private RepositoryResource[] mResultOk;
	private RepositoryResource[] mResultFailed;
	private Throwable[] mExceptions;
	private int mAction;
	private String mAlias;
	private boolean mOverwrite;

	public RepositoryCopyJob(int action, String alias, IResource[] resources, RepositoryResource resourcetarget, boolean overwrite, String name)
	{
		super(name);
		RepLog.getLogger().trace();
		mResourcesSource = resources;
		mResourceTarget = resourcetarget;
		mAction = action;
		mAlias = alias;
		mOverwrite = overwrite;
	}


	/**
	 * Implemented by subclasses to do the work; it must call setResult before returning normally,
	 * because the success result reads the failed-resource array stored there.
	 */
	protected abstract void run(int action, String alias, IResource[] resources, RepositoryResource target, boolean overwrite) throws Exception;

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.jobs.Job#run(org.eclipse.core.runtime.IProgressMonitor)
	 */
	protected IStatus run(IProgressMonitor monitor)
	{
		RepLog.getLogger().trace();
		try
		{
			run(mAction, mAlias, mResourcesSource, mResourceTarget, mOverwrite);
		}
		catch (Exception e)
		{
			// Any exception becomes an error result that carries only that exception, so outcomes
			// already passed to setResult are not reported.
			return new RepositoryCopyJobResult(e);
		}
		return new RepositoryCopyJobResult(mAction, mResourcesSource, mResourceTarget, mResultOk, mResultFailed, mExceptions, mOverwrite);
	}

	public void setResult(RepositoryResource[] resultOk, RepositoryResource[] resultFailed, Throwable[] exceptions)
	{
		RepLog.getLogger().trace();
		mResultOk = resultOk;
		mResultFailed = resultFailed;
		mExceptions = exceptions;
	}




	
}
