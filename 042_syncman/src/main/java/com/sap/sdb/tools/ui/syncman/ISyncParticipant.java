/*
 * Synchronization resource whose data is a Participant.
 */
package com.sap.sdb.tools.ui.syncman;

import com.sap.sdb.syncMan.design.Participant;

public interface ISyncParticipant extends ISyncResource
{
	public Participant getData();
}
