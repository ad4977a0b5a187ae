/*
 * Mutable pairing of an event listener and its mask; EventListenerList widens the mask in place
 * through setEventMask when the same listener registers again.
 */
package com.sap.sdb.tools.core.internal.events;

import com.sap.sdb.tools.core.events.IEventListener;
import com.sap.sdb.tools.core.events.IEventListenerEntry;

public class EventListenerEntry implements IEventListenerEntry {

	private IEventListener listener;
	private int eventMask;
	
	public EventListenerEntry(IEventListener listener, int eventMask) {
		this.listener = listener;
		this.eventMask = eventMask;
	}
	
	public int getEventMask() {
		return eventMask;
	}
	
	public void setEventMask(int eventMask) {
		this.eventMask = eventMask;
	}
	
	public IEventListener getListener() {
		return listener;
	}
}
