package com.sap.sdb.tools.databasemanagement.internal;

import com.sap.sdb.tools.databasemanagement.IDM_CacheCatalog;
import com.sap.sdb.tools.databasemanagement.IDM_Database;

/**
 * The prefix must equal the start of this cache's MONITOR_CACHES descriptions.
 */
public class DM_CacheCatalog extends DM_Cache implements IDM_CacheCatalog
{
	public DM_CacheCatalog(IDM_Database database)
	{
		super(database, "Catalog Cache");
	}

	public int getEventType()
	{
		return 245;
	}

	/* (non-Javadoc)
	 * @see com.sap.sdb.tools.databasemanagement.internal.DM_Cache#getLikePrefix()
	 */
	protected String getLikePrefix()
	{
		return "Catalog cache";
	}
}
