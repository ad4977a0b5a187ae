/*
 * Sequence cache monitor: it reuses the counter refresh of DM_Cache with the prefix "Sequence
 * cache" and reports under the sequence cache event type.
 */
package com.sap.sdb.tools.databasemanagement.internal;

import com.sap.sdb.tools.databasemanagement.IDM_CacheSequence;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_Event;

public class DM_CacheSequence extends DM_Cache implements IDM_CacheSequence
{
	public DM_CacheSequence(IDM_Database database)
	{
		super(database, "Sequence Cache");
	}

	public int getEventType()
	{
		return IDM_Event.DM_EVENT_SEQUENCE_CACHE_REFRESHED;
	}

	/* (non-Javadoc)
	 * @see com.sap.sdb.tools.databasemanagement.internal.DM_Cache#getLikePrefix()
	 */
	protected String getLikePrefix()
	{
		return "Sequence cache";
	}
}
