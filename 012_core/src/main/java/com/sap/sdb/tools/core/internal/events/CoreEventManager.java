/*
 * Dispatches core events to listeners registered in a CoreEventListenerList. Each raiseEvent
 * builds a CoreEvent and passes it, with the list's array at that moment, to notify, so listeners
 * added or removed during dispatch do not change who receives the current event.
 */
package com.sap.sdb.tools.core.internal.events;

import com.sap.sdb.tools.core.ICoreEvent;
import com.sap.sdb.tools.core.ICoreEventListener;
import com.sap.sdb.tools.core.internal.debug.Debug;

import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.Platform;

public class CoreEventManager {

	private CoreEventListenerList listenerList = null;
	
	public CoreEventManager() {
		super();
		
		listenerList = new CoreEventListenerList();
	}
	
	public void addListener(final ICoreEventListener listener, int eventMask) {
		listenerList.add(listener, eventMask);
	}
	
	public void addListener(final ICoreEventListener listener, String preferenceID) {
		listenerList.add(listener, preferenceID);
	}
	
	public void removeListener(final ICoreEventListener listener) {
		listenerList.remove(listener);
	}	
	
	public void raiseEvent(Object source, int type) {
		notify(getListeners(), new CoreEvent(source, type));
	}
	
	public void raiseEvent(Object source, String preferenceID, String property, Object oldValue, Object newValue) {
		notify(getListeners(), new CoreEvent(source, preferenceID, property, oldValue, newValue));
	}
	
	/**
	 * A listener is chosen when the event type shares a bit with its mask; for a type of exactly
	 * 16, its preference ID must also equal the event's. A combined type such as 18 (16|2) skips
	 * the ID check and reaches every listener with bit 16 or bit 2 set.
	 */
	private void notify(CoreEventListenerList.ListenerEntry[] listeners, final ICoreEvent event) {
		if (Debug.DEBUG_EVENTS) Debug.debug(event.toString());
		
		int type = event.getType();
		
		for (int i = 0; i < listeners.length; i++) {
			boolean notify = false;
			
			if ((type & listeners[i].eventMask) != 0) {
				// preference events only go to listeners registered for that preference
				if (type == 16) {
					if (event.getPreferenceID().equals(listeners[i].preferencesID)) {
						notify = true;
					}
				} else {
					notify = true;
				}
			}
			
			if (notify) {
				final ICoreEventListener listener = listeners[i].listener;
				// Platform.run catches whatever a listener throws, so one failing listener does
				// not stop delivery to the rest.
				Platform.run(new ISafeRunnable() {
					public void handleException(Throwable e) {
					}

					public void run() throws Exception {
						if (Debug.DEBUG_EVENTSLISTENER) Debug.debug(event.toString() + ",listener=" + listener.getClass().toString());
						
						listener.coreEvent(event);
					}});
			}
		}	
	}
	
	private CoreEventListenerList.ListenerEntry[] getListeners() {
		return listenerList.getListeners();
	}
}
