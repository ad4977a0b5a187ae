/*
 * OMS data cache monitor: it reuses the counter refresh of DM_Cache with the prefix "Data cache
 * OMS" and reports under the OMS data cache event type.
 */
package com.sap.sdb.tools.databasemanagement.internal;

import com.sap.sdb.tools.databasemanagement.IDM_CacheOMSData;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_Event;

public class DM_CacheOMSData extends DM_Cache implements IDM_CacheOMSData
{
	public DM_CacheOMSData(IDM_Database database)
	{
		super(database, "OMS Data");
	}

	public int getEventType()
	{
		return IDM_Event.DM_EVENT_OMSDATA_CACHE_REFRESHED;
	}

	/* (non-Javadoc)
	 * @see com.sap.sdb.tools.databasemanagement.internal.DM_Cache#getLikePrefix()
	 */
	protected String getLikePrefix()
	{
		return "Data cache OMS";
	}
}
