/*
 * Base for background jobs that act on one repository resource. The framework's run(monitor) calls
 * the subclass's run(alias, resource) and returns a RepositoryJobResult. That result holds either
 * the thrown exception or the result resource. The result resource starts as the input resource
 * and can be replaced by calling setResult during the subclass run.
 */
package com.sap.sdb.tools.resources.repository.job;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.repository.impl.RepLog;
import com.sap.sdb.tools.resources.repository.impl.RepositoryResource;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;

public abstract class RepositoryJob extends Job
{
	private RepositoryResource mResource;
	private String mAlias;
	private IResource mResult;

	public RepositoryJob(String alias, RepositoryResource resource, String name)
	{
		super(name);
		RepLog.getLogger().trace();
		mResource = resource;
		mAlias = alias;
		// Defaulting to the input means a job that never calls setResult still reports the
		// resource it worked on.
		mResult = resource;
	}

	protected abstract void run(String alias, RepositoryResource resource) throws Exception;

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.jobs.Job#run(org.eclipse.core.runtime.IProgressMonitor)
	 */
	protected IStatus run(IProgressMonitor monitor)
	{
		RepLog.getLogger().trace();
		try
		{
			run(mAlias, mResource);
		}
		catch (Exception e)
		{
			// The error result carries only the exception, not the resource.
			return new RepositoryJobResult(e);
		}
		return new RepositoryJobResult(mResult);
	}

	public void setResult(RepositoryResource result)
	{
		RepLog.getLogger().trace();
		mResult = result;
	}




	
}
