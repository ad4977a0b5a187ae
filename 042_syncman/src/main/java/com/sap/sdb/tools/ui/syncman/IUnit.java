/*
 * Synchronization resource backed by a Participant; the actions read its isMaster flag from that
 * data to tell master from client units.
 */
package com.sap.sdb.tools.ui.syncman;

import com.sap.sdb.syncMan.design.Participant;

public interface IUnit extends ISyncResource
{
	public boolean canRefresh();
	public Participant getData();
}
