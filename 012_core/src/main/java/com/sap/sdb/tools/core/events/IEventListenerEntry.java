/*
 * Pairs a listener with the mask EventManager tests event types against.
 */
package com.sap.sdb.tools.core.events;

public interface IEventListenerEntry {

	int getEventMask( );

	void setEventMask( int eventMask);

	IEventListener getListener( );

}
