/*
 * History/undo cache monitor: it reuses the counter refresh of DM_Cache with the prefix "Data
 * history/undo" and reports under the history/undo cache event type.
 */
package com.sap.sdb.tools.databasemanagement.internal;

import com.sap.sdb.tools.databasemanagement.IDM_CacheHistoryUndo;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_Event;

public class DM_CacheHistoryUndo extends DM_Cache implements IDM_CacheHistoryUndo
{
	public DM_CacheHistoryUndo(IDM_Database database)
	{
		super(database, "Histor/Undo");
	}

	public int getEventType()
	{
		return IDM_Event.DM_EVENT_HISTORYUNDO_CACHE_REFRESHED;
	}

	/* (non-Javadoc)
	 * @see com.sap.sdb.tools.databasemanagement.internal.DM_Cache#getLikePrefix()
	 */
	protected String getLikePrefix()
	{
		// Matched against descriptions such as "Data history/undo accesses successful".
		return "Data history/undo";
	}
}
