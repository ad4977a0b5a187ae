/*
 * Pairs an event listener with the event type it registered for, adding nothing to the base
 * entry's behaviour.
 */
package com.sap.sdb.tools.resources.management.internal.events;

import com.sap.sdb.tools.core.events.IEventListener;
import com.sap.sdb.tools.core.internal.events.EventListenerEntry;

public class ManagementEventListenerEntry extends EventListenerEntry 
{

	public ManagementEventListenerEntry(IEventListener eventListener, int eventType) 
	{
		super(eventListener, eventType);
	}
}
