/*
 * Catalog cache monitor: it reuses the counter refresh of DM_Cache with the prefix "Catalog cache"
 * and reports its refresh under the catalog cache event type.
 */
package com.sap.sdb.tools.databasemanagement.internal;

import com.sap.sdb.tools.databasemanagement.IDM_CacheCatalog;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_Event;

public class DM_CacheCatalog extends DM_Cache implements IDM_CacheCatalog
{
	public DM_CacheCatalog(IDM_Database database)
	{
		super(database, "Catalog Cache");
	}

	public int getEventType()
	{
		return IDM_Event.DM_EVENT_CATALOG_CACHE_REFRESHED;
	}

	/* (non-Javadoc)
	 * @see com.sap.sdb.tools.databasemanagement.internal.DM_Cache#getLikePrefix()
	 */
	protected String getLikePrefix()
	{
		// Matched against MONITOR_CACHES descriptions such as "Catalog cache accesses".
		return "Catalog cache";
	}
}
