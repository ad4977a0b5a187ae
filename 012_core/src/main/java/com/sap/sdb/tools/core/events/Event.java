package com.sap.sdb.tools.core.events;

import java.util.EventObject;

/**
 * Event of a given type raised by an EventManager.
 */
public class Event extends EventObject implements IEvent {

	private static final long serialVersionUID = 3513862386437310128L;

	private int type;

	public Event(Object source, int type) {
		super(source);
		this.type = type;
	}

	public int getType() {
		return type;
	}
}
