/*
 * Polls its monitor objects in a loop until stopExecution is set. Each pass copies the list under
 * its lock and refreshes each object whose mustRefresh is true. It pauses 100 ms after each
 * object, or 500 ms when the list is empty. Stopping is checked between objects, so at most one
 * refresh and one pause still run. DM_Exception failures are printed and polling goes on.
 */
package com.sap.sdb.tools.databasemanagement.internal.monitor;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_MonitorObject;
import com.sap.sdb.tools.databasemanagement.internal.logging.DM_Logging;
import com.sap.sdb.tools.databasemanagement.internal.util.ObjectVector;

public class DM_MonitorThread extends Thread
{
	private ObjectVector monitorObjects;
	/**
	 * Volatile because stopExecution is called from another thread while run reads the flag.
	 */
	private volatile boolean stopExecution;
	
	public DM_MonitorThread(ThreadGroup parent, String name) 
	{
		super(parent, name);
		
		stopExecution = false;
		monitorObjects = new ObjectVector(1);
	}
	
	public void run()
	{
		DM_Logging.logMonitor("run() start");
		
		while (stopExecution == false)
		{
			if (monitorObjects.size() > 0)
			{
				Object[] moObjArray;
				// The copy lets other threads add or remove objects during refreshes; an object
				// removed mid-pass may still be refreshed once.
				synchronized (monitorObjects)
				{
					moObjArray = new Object[monitorObjects.size()];
					monitorObjects.copyInto(moObjArray);
				}
				
				for(int g = 0; g < moObjArray.length && stopExecution == false; ++g) 
				{
					IDM_MonitorObject monitorObject = (IDM_MonitorObject)moObjArray[g];
					
					if(monitorObject.mustRefresh() == true)
					{
						try
						{
							monitorObject.refresh(true);
						}
						catch(DM_Exception exc) 
						{
							exc.printStackTrace();
						}
					}
					
					doSleep(100);
				}					
			}
			else
			{
				doSleep(500);
			}	
		}
		
		DM_Logging.logMonitor("run() end");
	}

	public void addMonitorObject(IDM_MonitorObject monitorObject) 
	{
		synchronized (monitorObjects)
		{
			// The contains check keeps each object in the list at most once.
			if(!monitorObjects.contains(monitorObject))
				monitorObjects.add(monitorObject);
		}
	}	
	
	public void removeMonitorObject(IDM_MonitorObject monitorObject)
	{ synchronized (monitorObjects) { monitorObjects.remove(monitorObject); } }
	
	public ObjectVector getMonitorObjects()
	{ return monitorObjects; }
	
	public void stopExecution() 
	{ stopExecution = true; }

	private void doSleep(long time)
	{
		try
		{ Thread.sleep(time); }
		catch(InterruptedException exc) {}
	}	
}
