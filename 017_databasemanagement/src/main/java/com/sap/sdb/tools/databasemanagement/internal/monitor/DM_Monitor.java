/*
 * Polls monitor objects on one background thread and counts references to them, so an object
 * shared by several registrants keeps being polled until its last registrant unregisters.
 * Registering or unregistering also visits the object's dependents recursively. The thread is
 * created when the first object is added and started while it has objects and is not alive. It is
 * stopped and dropped when its list empties, and the next add creates a new one. After dispose,
 * start, stop, add and remove do nothing.
 */
package com.sap.sdb.tools.databasemanagement.internal.monitor;

import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_DatabaseObject;
import com.sap.sdb.tools.databasemanagement.IDM_Monitor;
import com.sap.sdb.tools.databasemanagement.IDM_MonitorObject;
import com.sap.sdb.tools.databasemanagement.IDM_Properties;
import com.sap.sdb.tools.databasemanagement.internal.DM_DatabaseObject;
import com.sap.sdb.tools.databasemanagement.internal.DM_Properties;
import com.sap.sdb.tools.databasemanagement.internal.logging.DM_Logging;

import java.util.Collection;
import java.util.Iterator;

public class DM_Monitor extends DM_DatabaseObject implements IDM_Monitor
{
	/**
	 * Parent group of every poll thread this monitor creates.
	 */
	private ThreadGroup monitorThreadGroup;
	private DM_MonitorThread monitorThread;	

	private boolean disposed;
	
	public DM_Monitor(IDM_Database database)
	{
		super(database);
		
		monitorThreadGroup = new ThreadGroup("DM_MonitorThreadGroup");
		monitorThread = null;
		
		disposed = false;
	}
	
	/**
	 * On a first registration, the dependents are registered recursively before the object itself.
	 * Later registrations only add a reference to the object and, recursively, its dependents.
	 */
	public synchronized void registerMonitorObject(IDM_MonitorObject monitorObject)
	{
		// A count of zero means the object is not yet in the poll list.
		if(monitorObject.getReferenceCount() == 0)
		{
			Collection monitorObjects = monitorObject.getDependentMonitorObjects();
			if(monitorObjects != null)
			{
				Iterator it = monitorObjects.iterator();
				while(it.hasNext())
					registerMonitorObject((IDM_MonitorObject)it.next());
			}

			addMonitorObject(monitorObject);
			monitorObject.addReference();
		}
		else
		{
			// For example, an object registered twice ends with count 2, and each of its
			// dependents gets one more reference per registration.
			monitorObject.addReference();
			
			Collection monitorObjects = monitorObject.getDependentMonitorObjects();
			if(monitorObjects != null)
			{
				Iterator it = monitorObjects.iterator();
				while(it.hasNext())
					registerMonitorObject((IDM_MonitorObject)it.next());
			}
		}

		if (monitorObject instanceof IDM_DatabaseObject)
			DM_Logging.logMonitor("register() "+monitorObject.getClass().toString()+" for " + ((IDM_DatabaseObject)monitorObject).getDatabase().getName() + " " + monitorObject.getReferenceCount());
		else
			DM_Logging.logMonitor("register() "+monitorObject.getClass().toString() + " " + monitorObject.getReferenceCount());
	}
		
	public synchronized void unregisterMonitorObject(IDM_MonitorObject monitorObject)
	{
		// Mirrors registration: the dependents lose a reference first. The object leaves the poll
		// list only when its own count drops to zero. An object registered twice is still polled
		// after the first unregister and removed after the second.
		Collection monitorObjects = monitorObject.getDependentMonitorObjects();
		if (monitorObjects != null)
		{
			Iterator it = monitorObjects.iterator();
			while (it.hasNext())
			{
				unregisterMonitorObject((IDM_MonitorObject) it.next());
			}
		}

		monitorObject.removeReference();

		if (monitorObject.getReferenceCount() == 0)
		{
			removeMonitorObject(monitorObject);
		}
		
		if (monitorObject instanceof IDM_DatabaseObject)
			DM_Logging.logMonitor("unregister() "+monitorObject.getClass().toString()+" for " + ((IDM_DatabaseObject)monitorObject).getDatabase().getName()+ " " + monitorObject.getReferenceCount());
		else
			DM_Logging.logMonitor("unregister() "+monitorObject.getClass().toString() + " " + monitorObject.getReferenceCount());
	}	
	
	/**
	 * Expects monitorThread to exist; addMonitorObject calls this right after creating it. With
	 * DISABLE_MONITOR set, objects stay listed but are never polled.
	 */
	public void start()
	{
		if (isDisposed())
			return;
		
		if(DM_Properties.isValueS(IDM_Properties.DM_PROPERTY.DISABLE_MONITOR))
			return;

		monitorThread.start();
	}

	public void stop() 
	{
		if (isDisposed())
			return;
		
		if (monitorThread != null)
		{
			monitorThread.stopExecution();
			// A stopped Thread cannot be started again, so the reference is dropped and
			// addMonitorObject builds a new thread next time.
			monitorThread = null;
		}
	}	

	private void addMonitorObject(IDM_MonitorObject monitorObject)
	{
		if (isDisposed())
			return;
		
		if(monitorThread == null) 
			monitorThread = new DM_MonitorThread(monitorThreadGroup, "DM_MonitorThread#1");
		
		monitorThread.addMonitorObject(monitorObject);

		// A newly created thread is not alive, so the first object added starts it.
		if(monitorThread.getMonitorObjects().size() > 0 && monitorThread.isAlive() == false) 
			start();
	}

	private void removeMonitorObject(IDM_MonitorObject monitorObject)
	{
		if (isDisposed())
			return;
		
		if(monitorThread != null)
		{
			monitorThread.removeMonitorObject(monitorObject);

			// A thread that was never started (for example, with the monitor disabled) is kept
			// even when its list is empty.
			if(monitorThread.getMonitorObjects().size() == 0 && monitorThread.isAlive() == true) 
				stop();
		}
	}

	public void dispose()
	{
		if (isDisposed())
			return;
		
		// The finally block marks the monitor disposed even if stopping throws.
		try
		{
			stop();
		}
		finally
		{
			disposed = true;
		}
	}
	
	public boolean isDisposed()
	{ return disposed; }	
}
