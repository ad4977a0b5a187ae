/*
 * Lets an event veto delivery to one entry after its mask matches.
 */
package com.sap.sdb.tools.core.events;

public interface IEventVerify {

	boolean verifyEvent( IEventListenerEntry entry , IEvent event );

}
