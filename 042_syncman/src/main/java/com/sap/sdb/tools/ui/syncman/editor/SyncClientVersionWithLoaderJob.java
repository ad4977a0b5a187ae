/*
 * Background job that runs SyncManUIPlugin.syncClientVersion for one unit under the given progress
 * monitor, as a task of unknown length. Success returns the stored OK status, and any exception is
 * wrapped in an ERROR status that reuses that status's plugin id and code. getIdentifier returns
 * the synchronization object given at construction.
 */
package com.sap.sdb.tools.ui.syncman.editor;

import com.sap.sdb.tools.ui.syncman.ISynchronization;
import com.sap.sdb.tools.ui.syncman.IUnit;
import com.sap.sdb.tools.ui.syncman.SyncManJob;
import com.sap.sdb.tools.ui.syncman.SyncManUIPlugin;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class SyncClientVersionWithLoaderJob extends SyncManJob
{
    private Status m_iStatus = (Status) Status.OK_STATUS;
    private ISynchronization m_identifier;
    private IUnit m_unit;

    public SyncClientVersionWithLoaderJob(ISynchronization identifier, IUnit unit)
    {
	super("Sync Client Version With LoaderJob");
	m_identifier = identifier;
	m_unit = unit;
    }

    @Override
    public IStatus run(IProgressMonitor monitor_)
    {
	monitor_.beginTask(getName(), IProgressMonitor.UNKNOWN);

	try
	{
	    SyncManUIPlugin.syncClientVersion(monitor_, m_unit);
	    monitor_.worked(1);
	}
	catch (Exception ex)
	{
	    return new Status(
		    IStatus.ERROR, m_iStatus.getPlugin(), m_iStatus.getCode(), ex.toString(), ex);
	}
	finally
	{
	    // Runs even when the catch block returns, so the monitor is closed on both the success and
	    // the error path.
	    monitor_.done();
	}

	return m_iStatus;
    }

    public Object getIdentifier()
    {
	return m_identifier;
    }
}
