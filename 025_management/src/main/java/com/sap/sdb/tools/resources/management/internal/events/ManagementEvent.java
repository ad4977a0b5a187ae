/*
 * Management event that carries a source resource and an integer type, such as folder refreshed,
 * handing both unchanged to the base Event.
 */
package com.sap.sdb.tools.resources.management.internal.events;

import com.sap.sdb.tools.core.events.Event;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.management.IManagementEvent;

public class ManagementEvent extends Event implements IManagementEvent {
	private static final long serialVersionUID = -8938045053120081362L;

	public ManagementEvent(IResource source, int type) 
	{
		super(source, type);
	}
}
