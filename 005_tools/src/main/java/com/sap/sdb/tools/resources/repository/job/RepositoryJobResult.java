/*
 * Status produced by RepositoryJob: OK with a resource, or ERROR with an exception and optionally
 * the resource. getMessage passes on the exception's message only for errors. Severity, plugin and
 * children are fixed values, so callers read the outcome through getCode or isOK.
 */
package com.sap.sdb.tools.resources.repository.job;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.repository.impl.RepLog;

import org.eclipse.core.runtime.IStatus;

public class RepositoryJobResult implements IStatus
{
	private IResource mResource;
	private Exception mException;
	private int mCode;

	public RepositoryJobResult(IResource resource)
	{
		RepLog.getLogger().trace();
		mResource = resource;
		mCode = IStatus.OK;
	}

	public RepositoryJobResult(Exception ex)
	{
		RepLog.getLogger().trace();
		mException = ex;
		mCode = IStatus.ERROR;
	}

	public RepositoryJobResult(Exception ex, IResource resource)
	{
		RepLog.getLogger().trace();
		mException = ex;
		mResource = resource;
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

	public Throwable getException()
	{
		RepLog.getLogger().trace();
		return mException;
	}

	public IResource getResource()
	{
		RepLog.getLogger().trace();
		return mResource;
	}


	public String getMessage()
	{
		RepLog.getLogger().trace();
		// Both error constructors set the exception, so the message comes from it; an OK result
		// has no message.
		if(mCode==IStatus.ERROR)
			return mException.getMessage();
		return null;
	}

	public String getPlugin()
	{
		RepLog.getLogger().trace();
		return null;
	}

	public int getSeverity()
	{
		RepLog.getLogger().trace();
		// Always 0, the value of IStatus.OK, even for errors; use isOK or getCode to detect
		// failure.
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
		if(mCode==IStatus.OK)
			return true;
		return false;
	}

	public boolean matches(int severityMask)
	{
		RepLog.getLogger().trace();
		return false;
	}

}
