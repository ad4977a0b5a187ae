package com.sap.sdb.tools.ui.syncman;

/**
 * Synchronization folder of units that reports whether it can be refreshed.
 */
public interface IRepUnits extends ISyncFolder
{
	public boolean canRefresh();
}
