/*
 * Synchronization folder of participants that reports whether it can be refreshed.
 */
package com.sap.sdb.tools.ui.syncman;

public interface ISyncParticipants extends ISyncFolder
{
	public boolean canRefresh();
}
