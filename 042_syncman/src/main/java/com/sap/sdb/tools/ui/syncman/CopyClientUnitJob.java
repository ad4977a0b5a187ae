/*
 * Copies one unit to a target participant as a background job by calling
 * SyncManUIPlugin.copyClientUnit, with an indeterminate task on the progress monitor. On success
 * the job returns the shared OK status. On any exception it returns an error status that reuses
 * the OK status's plugin id and code and carries the exception and its text.
 */
package com.sap.sdb.tools.ui.syncman;

import com.sap.sdb.syncMan.design.Participant;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class CopyClientUnitJob extends SyncManJob
{

	/**
	 * Success result, and also the source of the plugin id and code used to build the error status
	 * in run.
	 */
	private Status m_iStatus = (Status)Status.OK_STATUS;
	private ISynchronization m_identifier; 
	private IUnit m_unit;
	private Participant m_targetClientParticipant;
	
	/**
	 * constructor
	 * 
	 * @param identifier - the synchronization this job belongs to
	 * @param unit - the client unit to be copied
	 * @param targetClientParticipant - the participant which receives the copy
	 */
	public CopyClientUnitJob(ISynchronization identifier, IUnit unit, Participant targetClientParticipant )
	{		
		super("Copy Client Job");
		m_identifier = identifier;
		m_unit = unit;
		m_targetClientParticipant = targetClientParticipant;
	}
		
 	@Override
 	public IStatus run(IProgressMonitor monitor) 
	{
 		IStatus returnState = null;
		// UNKNOWN total work gives an indeterminate progress bar, so the single worked(1) below
		// only marks that the copy finished.
		monitor.beginTask(getName(), IProgressMonitor.UNKNOWN);
		try
		{
 			SyncManUIPlugin.copyClientUnit(monitor, m_unit, m_targetClientParticipant);
 			monitor.worked(1);
		}
		catch( Exception ex)
		{
			// Any exception, not only checked ones, becomes an ERROR status, so a failed copy is
			// reported through the job result instead of being thrown out of run.
			returnState = new Status(IStatus.ERROR, m_iStatus.getPlugin(), m_iStatus.getCode(), ex.toString(), ex);
			return returnState;
		}
		finally
		{
			// Runs on both the normal path and the early return from the catch block, so the
			// monitor is closed in every case.
			monitor.done();
		}
	    
		return m_iStatus;
	}

	/**
	 * Returns the synchronization given to the constructor, typed as Object.
	 */
	public Object getIdentifier() 
	{
		return m_identifier;
	}	
}
