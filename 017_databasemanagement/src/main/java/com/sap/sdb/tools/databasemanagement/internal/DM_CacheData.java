/*
 * Data cache monitor: besides the access counters handled by DM_Cache, its refresh reads the used
 * data cache size from a table chosen by database version. The size query runs on its own
 * connection, which is released before DM_Cache.refresh takes another one to read the counters.
 * When offline, size is marked unknown here and again by DM_Cache.refresh.
 */
package com.sap.sdb.tools.databasemanagement.internal;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_CacheData;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_Event;
import com.sap.sdb.tools.databasemanagement.IDM_Version;
import com.sap.sdb.tools.databasemanagement.internal.tables.DM_Table;
import com.sap.sdb.tools.databasemanagement.values.IDM_SizeValue;

import java.util.ArrayList;

public class DM_CacheData extends DM_Cache implements IDM_CacheData
{
	public DM_CacheData(IDM_Database database)
	{
		super(database, "Data Cache");
	}

	public int getEventType()
	{
		return IDM_Event.DM_EVENT_DATA_CACHE_REFRESHED;
	}

	public synchronized void refresh(boolean event) throws DM_Exception
	{
		boolean releaseDB = false;
		try
		{
			if (database.getState().isOnlineAndNotFull())
			{
				database.connectDB();
				releaseDB = true;

				DM_Table table = null;
				// newer database versions provide the used size in SYSINFO
				if (database.getVersion().getNumber() >= IDM_Version.DM_VERSION_76)
				{
					// From DM_VERSION_76 on, the used size is the DATACACHEUSEDSIZE column of
					// IOBUFFERCACHES.
					table = new DM_Table(database, "SYSINFO", "IOBUFFERCACHES", "DATACACHEUSEDSIZE");
					table.open();
				}
				else
				{
					// Older versions have no used size, so the configured DATACACHE SIZE row is
					// read, matched case-insensitively through UPPER.
					table = new DM_Table(database, "SYSDD", "CONFIGURATION", "NUMERIC_VALUE");
					table.openWhere("UPPER(DESCRIPTION) = 'DATACACHE SIZE'");
				}
				try
				{
					ArrayList row = table.getRow();
					if (row != null)
					{
						// Only the first column of the first row counts, and it is read as
						// kilobytes; with no row the old size stays.
						size.setValue((String)row.get(0), IDM_SizeValue.DM_SIZE_UNIT_KB);
					}
				}
				finally
				{
					table.close();
				}
			}
			else
			{
				size.setUnknown();
			}
		}
		finally
		{
			if (releaseDB) database.releaseDB();
			// Calls DM_Cache.refresh, which logs, connects again and fills the counters and hit
			// rate.
			super.refresh(event);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.sap.sdb.tools.databasemanagement.internal.DM_Cache#getLikePrefix()
	 */
	protected String getLikePrefix()
	{
		return "Data cache";
	}
}
