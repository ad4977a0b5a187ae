/*
 * Tracks whether the kernel's diagnose analyze collection is on, and lets callers switch it on or
 * off or clear it by sending sql_execute commands. Each operation first checks that the database
 * is online and not full. If so, it connects, reads a fresh server state table, acts, re-reads the
 * table into the cached value and releases the connection; otherwise it marks the value unknown.
 * start and stop end with refresh(true), which reads again and runs the inherited refresh.
 */
package com.sap.sdb.tools.databasemanagement.internal;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_Command;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_Event;
import com.sap.sdb.tools.databasemanagement.IDM_ResourceMonitor;
import com.sap.sdb.tools.databasemanagement.internal.tables.DM_ServerDBStateTable;
import com.sap.sdb.tools.databasemanagement.internal.values.DM_BooleanValue;
import com.sap.sdb.tools.databasemanagement.values.IDM_BooleanValue;

public class DM_ResourceMonitor extends DM_DatabaseMonitorObject implements IDM_ResourceMonitor
{



	private DM_ServerDBStateTable	serverDBStateTable;
	/**
	 * A three-state flag: on, off or unknown. start and stop test this cached state before sending
	 * commands.
	 */
	private IDM_BooleanValue		value = new DM_BooleanValue();
	

	public DM_ResourceMonitor(IDM_Database database)
	{
		super(database);
	}
	
	
	@Override
	public int getEventType()
	{
		return IDM_Event.DM_EVENT_RESOURCEMONITOR_REFRESHED;
	}
	
	
	public synchronized void refresh(boolean clear) throws DM_Exception
	{
		boolean releaseDB = false;
		
		try
		{
			if (database.getState().isOnlineAndNotFull())
			{
				database.connectDB();
				releaseDB = true;
	
				serverDBStateTable = new DM_ServerDBStateTable(database);
				serverDBStateTable.refresh();
				
				value.setValue(serverDBStateTable.isDiagnoseAnalyze());
				
				// The flag is cleared after the explicit release so the finally block does not
				// release a second time. It stays set only if a step above throws.
				database.releaseDB();
				releaseDB = false;
			}
			else
			{
				value.setUnknown();
			}
		}
		finally
		{
			if (releaseDB) database.releaseDB();
			super.refresh(clear);
		}
	}	

	
	@Override
	public IDM_BooleanValue getValue()
	{
		return value;
	}


	@Override
	public void reset() throws DM_Exception
	{
		boolean releaseDB = false;
		
		try
		{
			if (database.getState().isOnlineAndNotFull())
			{
				database.connectDB();
				releaseDB = true;
				
				serverDBStateTable = new DM_ServerDBStateTable(database);
				serverDBStateTable.refresh();

				// Clears the collected data, but unlike refresh it does not run the inherited
				// refresh afterwards.
				IDM_Command cmd = database.getNewCommand("sql_execute diagnose analyze clear all");
				if (cmd != null)
				{
					cmd.execute();
				}
				
				serverDBStateTable.refresh();
				
				value.setValue(serverDBStateTable.isDiagnoseAnalyze());

				database.releaseDB();
				releaseDB = false;
			}
			else
			{
				value.setUnknown();
			}
		}
		finally
		{
			if (releaseDB) database.releaseDB();
		}
	}


	@Override
	public void start() throws DM_Exception
	{
		boolean releaseDB = false;

		try
		{
			if (database.getState().isOnlineAndNotFull())
			{
				database.connectDB();
				releaseDB = true;
				
				serverDBStateTable = new DM_ServerDBStateTable(database);
				serverDBStateTable.refresh();

				// True unless the cached value is known to be on, so an unknown state also sends
				// the on commands. The test uses the value left by an earlier call, not the table
				// just read.
				if ((!value.isUnknown() && !value.getValue()) || value.isUnknown())
				{
					IDM_Command cmd = database.getNewCommand("sql_execute diagnose analyze on");
					if (cmd != null)
					{
						cmd.execute();
					}

					cmd = database.getNewCommand("sql_execute diagnose analyze count on");
					if (cmd != null)
					{
						cmd.execute();
					}
				}

				serverDBStateTable.refresh();

				value.setValue(serverDBStateTable.isDiagnoseAnalyze());

				database.releaseDB();
				releaseDB = false;
			}
			else
			{
				value.setUnknown();
			}
		}
		finally
		{
			if (releaseDB) database.releaseDB();
			refresh(true);
		}
	}


	@Override
	public void stop() throws DM_Exception
	{
		boolean releaseDB = false;

		try
		{
			if (database.getState().isOnlineAndNotFull())
			{
				database.connectDB();
				releaseDB = true;

				serverDBStateTable = new DM_ServerDBStateTable(database);
				serverDBStateTable.refresh();

				if ((!value.isUnknown() && value.getValue()) || value.isUnknown())
				{
					// Counting is switched off before analyze itself, which is the reverse of the
					// order used in start.
					IDM_Command cmd = database.getNewCommand("sql_execute diagnose analyze count off");
					if (cmd != null)
					{
						cmd.execute();
					}

					cmd = database.getNewCommand("sql_execute diagnose analyze off");
					if (cmd != null)
					{
						cmd.execute();
					}
				}

				serverDBStateTable.refresh();
				
				value.setValue(serverDBStateTable.isDiagnoseAnalyze());

				database.releaseDB();
				releaseDB = false;
			}
			else
			{
				value.setUnknown();
			}
		}
		finally
		{
			if (releaseDB) database.releaseDB();
			refresh(true);
		}
	}


	@Override
	public boolean isCollectingData()
	{
		// False until some operation has built a state table. After that it reflects the last
		// table read, not a live query.
		return serverDBStateTable != null && serverDBStateTable.isDiagnoseAnalyzeCounting();
	}
	

}
