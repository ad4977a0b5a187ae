package com.sap.sdb.tools.ui.syncman.editor;

import com.sap.sdb.tools.ui.syncman.IRepUnits;
import com.sap.sdb.tools.ui.syncman.SyncManJob;
import com.sap.sdb.tools.ui.syncman.SyncManUIPlugin;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * 
 * This job works all participants of the replication units.
 *
 */
public class AllUnitsJob extends SyncManJob
{
	/**
	 * Job status
	 */
	private Status	m_iStatus = (Status) Status.OK_STATUS;
	/**
	 * Replication units within the package
	 */
	private IRepUnits m_repUnits;
	/** Indicates, if account has to be set to active */
	private boolean m_activate;
		
	public AllUnitsJob(IRepUnits repUnits, boolean activate)
	{
		super("All Units Job");
		
		this.m_repUnits = repUnits;
		this.m_activate = activate;
	}
	
	public IStatus run(IProgressMonitor monitor)
	{
        // The total amount of work is not known in advance, so progress is shown as indeterminate.
        monitor.beginTask(getName(), IProgressMonitor.UNKNOWN);
        try
		{
            // Work all client units
			SyncManUIPlugin.workAllParticipants(monitor, m_repUnits.getSyncParentFolder(), m_activate);
			
            monitor.worked(1);
		}
		catch (Exception ex)
		{
			// An error status reuses the plugin id and code of the OK status and carries the
			// exception text and cause; m_iStatus itself stays OK.
			return new Status(Status.ERROR, m_iStatus.getPlugin(), m_iStatus.getCode(), ex.toString(), ex);
		}
		finally
		{
		    // Runs on success and on failure.
		    monitor.done();
		}
		
		return m_iStatus;
	}
	
	/**
	 * Returns the replication units
	 * @return The m_repUnits object.
	 */
	public IRepUnits getRepUnits() {
		return m_repUnits;
	}
}
