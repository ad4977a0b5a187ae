/*
 * Callback for the core events that a CoreEventManager delivers to registered listeners.
 */
package com.sap.sdb.tools.core;

import java.util.EventListener;

public interface ICoreEventListener extends EventListener {

	public void coreEvent(ICoreEvent event);
}
