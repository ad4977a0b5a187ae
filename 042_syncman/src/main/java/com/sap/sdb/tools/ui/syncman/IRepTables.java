package com.sap.sdb.tools.ui.syncman;

/**
 * Synchronization folder of replication tables that reports whether it can be refreshed.
 */
public interface IRepTables extends ISyncFolder
{
	public boolean canRefresh();
}
