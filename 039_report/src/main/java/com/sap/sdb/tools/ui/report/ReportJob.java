/*
 * Runs report generation as an Eclipse job: run starts a low-priority daemon thread that calls
 * ReportUIPlugin.createReport, then polls it every millisecond and ticks an open-ended progress
 * monitor until the thread ends. The thread writes m_iStatus, and run returns it only after
 * isAlive reports false, so the thread's last write is visible. The constructor subscribes the job
 * to core events, and a type 2 event cancels it.
 */
package com.sap.sdb.tools.ui.report;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.core.ICoreEvent;
import com.sap.sdb.tools.core.ICoreEventListener;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Job that generates a report in a background thread.
 * 
 */
public class ReportJob extends Job implements ICoreEventListener
{
	private boolean m_cancel;
	private String  m_url;
	private String  m_user;
	private String  m_password;
	private String  m_sqlQuery;
	private String[] m_columnNames;
	private Thread m_thread;
	private Status m_iStatus;
	private Object m_identifier;
	
	
	public ReportJob(Object identifier, String url, String user, String password, String sqlQuery, String[] columnNames)
	{
		super("Report Job");
		m_url = url;
		m_user = user;
		m_password = password;
		m_sqlQuery = sqlQuery;
		m_columnNames = columnNames;
		m_cancel = false;
		// The initial OK status supplies the plugin and code that the thread copies into whichever
		// result it writes.
		m_iStatus = (Status)Status.OK_STATUS;
		m_identifier = identifier;

		CorePlugin.getDefault().getCoreEventManager().addListener((ICoreEventListener)this, 15);
	}
	
	public IStatus run(IProgressMonitor monitor) 
	{
		m_thread = new Thread("Report Thread")
		{
			public void run()
			{
				try
				{
					ReportUIPlugin.createReport(m_url, m_user, m_password, m_sqlQuery, m_columnNames);
					// Keeps the plugin and code of the current status, sets the severity to OK and
					// replaces the message.
					m_iStatus = new Status(IStatus.OK, m_iStatus.getPlugin(), m_iStatus.getCode(), "Report OK", null);
				}
				catch (Exception ex)
				{
					// Keeps the exception inside the error status so the job's result carries the
					// cause of the failure.
					m_iStatus = new Status(IStatus.ERROR, m_iStatus.getPlugin(), m_iStatus.getCode(), ex.toString(), ex);
				}
			
				
			}
		};
		
		m_thread.setPriority(Thread.MIN_PRIORITY);
		m_thread.setDaemon(true);
		m_thread.start();
		
		long sleep = 1;
		// UNKNOWN because report generation gives no total amount of work to measure against.
		monitor.beginTask(getName(), IProgressMonitor.UNKNOWN);   
		try 
		{
			while(m_thread.isAlive())
			{
				if (monitor.isCanceled() && (m_cancel == false))
				{
					
				}
				monitor.subTask("Executing Report Generation");
				try 
				{
					Thread.sleep(sleep);
				} 
				catch (InterruptedException e) 
				{
					Thread.interrupted();
				}
				monitor.worked(1);
				
			}
		}
		finally
		{
			monitor.done();
		}
		
		return m_iStatus;
	}

	/**
	 * Get identifier
	 * @return Object (identifier)
	 */
	public Object getIdentifier()
	{
		// ReportUIPlugin compares this by identity with its own instance to pick which jobs it
		// logs.
		return m_identifier;
	}
	
	public void coreEvent(ICoreEvent event)
	{
		if (event.getType() == 2)
		{
			cancel();
		}
		
	}
	
}
