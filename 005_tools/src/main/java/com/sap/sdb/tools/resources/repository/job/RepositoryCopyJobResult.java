/*
 * Status returned by RepositoryCopyJob, carrying the sources, the target, the resources that
 * succeeded and failed, the collected exceptions, the operation code and the overwrite flag. The
 * code is OK when no resource failed and ERROR otherwise. A job that threw gives ERROR with an
 * empty failed list and just that exception. Severity, message, plugin and children are fixed
 * values, so callers read the outcome through getCode or isOK and the accessors.
 */
package com.sap.sdb.tools.resources.repository.job;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.repository.impl.RepLog;
import com.sap.sdb.tools.resources.repository.impl.RepositoryResource;

import org.eclipse.core.runtime.IStatus;

public class RepositoryCopyJobResult implements IStatus
{
	private IResource[] mResourcesSource;
	private RepositoryResource mResourceTarget;
	private RepositoryResource[] mResultOk;
	private RepositoryResource[] mResultFailed;
	private Throwable[] mException;
	private int mCode;
	private boolean mOverwrite = false;
	private int mOperation = 0;

	
	public RepositoryCopyJobResult(int operation, IResource[] resourcesSource, RepositoryResource target, RepositoryResource[] resultOk, RepositoryResource[] resultFailed, Throwable[] exceptions, boolean overwrite)
	{
		RepLog.getLogger().trace();
		mResourcesSource = resourcesSource;
		mResourceTarget = target;
		mResultOk = resultOk;
		mResultFailed = resultFailed;
		mException = exceptions;
		mOverwrite = overwrite;
		// resultFailed must be non-null. For example, 3 succeeded and 0 failed gives OK, but 3
		// succeeded and 1 failed gives ERROR, whatever the success count.
		if(mResultFailed.length==0)
			mCode = IStatus.OK;
		else
			mCode = IStatus.ERROR;
		mOperation = operation;
	}


	/**
	 * Sources, target and the success list stay null here, the operation stays 0 and overwrite
	 * stays false.
	 */
	public RepositoryCopyJobResult(Throwable e)
	{
		mResultFailed = new RepositoryResource[0];
		mException = new Throwable[]{e};
		mCode = IStatus.ERROR;
	}

	public IStatus[] getChildren()
	{
		RepLog.getLogger().trace();
		return null;
	}

	public int getCode()
	{
		RepLog.getLogger().trace();
		return mCode;
	}

	public int getOperation()
	{
		RepLog.getLogger().trace();
		return mOperation;
	}

	public Throwable getException()
	{
		// Always null even when errors exist; the recorded throwables are only reachable through
		// getExceptions.
		return null;
	}

	public Throwable[] getExceptions()
	{
		RepLog.getLogger().trace();
		return mException;
	}

	public String getMessage()
	{
		RepLog.getLogger().trace();
		return null;
	}

	public RepositoryResource[] getResultOk()
	{
		RepLog.getLogger().trace();
		return mResultOk;
	}

	public RepositoryResource[] getResultFailed()
	{
		RepLog.getLogger().trace();
		return mResultFailed;
	}

	public IResource[] getResourcesSource()
	{
		RepLog.getLogger().trace();
		return mResourcesSource;
	}	
	
	public RepositoryResource getResourcesTarget()
	{
		RepLog.getLogger().trace();
		return mResourceTarget;
	}
	
	public String getPlugin()
	{
		RepLog.getLogger().trace();
		return null;
	}

	public int getSeverity()
	{
		RepLog.getLogger().trace();
		// Always 0, the value of IStatus.OK, even for failed jobs; isOK checks the code instead.
		return 0;
	}

	public boolean isMultiStatus()
	{
		RepLog.getLogger().trace();
		return false;
	}

	public boolean isOK()
	{
		RepLog.getLogger().trace();
		// Decided by the code set in the constructor, not by the severity.
		if(mCode==IStatus.OK)
			return true;
		return false;
	}

	public boolean matches(int severityMask)
	{
		RepLog.getLogger().trace();
		return false;
	}

	public boolean wasOverwrite()
	{
		RepLog.getLogger().trace();
		return mOverwrite;
	}


}
