/*
 * Background job that asks the message server of the unit's sync parent folder to send content to
 * the client, reporting progress through the given monitor. A failure becomes an ERROR status that
 * carries the exception, and success returns the stored OK status. The synchronization object
 * passed in is only kept and handed back by getIdentifier.
 */
package com.sap.sdb.tools.ui.syncman.editor;

import com.sap.sdb.tools.ui.syncman.IMsgServer;
import com.sap.sdb.tools.ui.syncman.ISynchronization;
import com.sap.sdb.tools.ui.syncman.IUnit;
import com.sap.sdb.tools.ui.syncman.SyncManJob;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class SendContentToClientJob extends SyncManJob
{
    private Status m_iStatus = (Status) Status.OK_STATUS;
    private ISynchronization m_identifier;
    private IUnit m_unit;
    
    public SendContentToClientJob(ISynchronization identifier, IUnit unit)
    {
	super("Send Content To Client Job");
	m_identifier = identifier;
	m_unit = unit;
    }

    @Override
    public IStatus run(IProgressMonitor monitor_)
    {
	monitor_.beginTask(getName(), IProgressMonitor.UNKNOWN);

	try
	{
	    IMsgServer m_msgServer = m_unit.getSyncParentFolder().getMsgServer();
	    m_msgServer.sendContentToClient(monitor_, m_unit);
	    monitor_.worked(1);
	}
	catch (Exception ex)
	{
	    // Reuses the plugin id and code of the OK status, so only the severity, message and
	    // exception differ from a successful result.
	    return new Status(
		    IStatus.ERROR, m_iStatus.getPlugin(), m_iStatus.getCode(), ex.toString(), ex);
	}
	finally
	{
	    monitor_.done();
	}

	return m_iStatus;
    }

    public Object getIdentifier()
    {
	return m_identifier;
    }
}
