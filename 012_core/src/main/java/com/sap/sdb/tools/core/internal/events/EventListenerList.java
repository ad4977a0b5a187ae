/*
 * Uses the same copy-on-write registration scheme as CoreEventListenerList, but for
 * IEventListenerEntry objects with no preference filtering, so callers may supply their own entry
 * implementations. Listeners are matched by identity, and a new array replaces the volatile field
 * on every change in length.
 */
package com.sap.sdb.tools.core.internal.events;

import com.sap.sdb.tools.core.events.IEventListener;
import com.sap.sdb.tools.core.events.IEventListenerEntry;

public class EventListenerList {

	private static final IEventListenerEntry[] EMPTY_ARRAY = new IEventListenerEntry[0];

	private volatile IEventListenerEntry[] listeners = EMPTY_ARRAY;

	public synchronized void add(IEventListener listener, int eventMask) {
		add(new EventListenerEntry(listener, eventMask));
	}

	public synchronized void add(IEventListenerEntry listenerEntry) {
		// A zero mask unregisters the listener. When the listener is already present, the new
		// entry is dropped and only its bits are OR-ed into the stored entry.
		if (listenerEntry.getEventMask() == 0) {
			remove(listenerEntry.getListener());
		} else {
			int oldSize = listeners.length;
			for (int i = 0; i < oldSize; i++) {
				if (listeners[i].getListener() == listenerEntry.getListener()) {
					listeners[i].setEventMask(listeners[i].getEventMask() | listenerEntry.getEventMask());
					return;
				}
			}
			// The array's runtime type is IEventListenerEntry[], so entries of any implementing
			// class can be stored here.
			IEventListenerEntry[] newListeners = new IEventListenerEntry[oldSize + 1];
			System.arraycopy(listeners, 0, newListeners, 0, oldSize);
			newListeners[oldSize] = listenerEntry;
			listeners = newListeners;
		}
	}

	public synchronized void remove(IEventListener listener) {
		int oldSize = listeners.length;
		for (int i = 0; i < oldSize; i++) {
			if (listeners[i].getListener() == listener) {
				if (oldSize == 1) {
					listeners = EMPTY_ARRAY;
				} else {
					// Skips index i: for three entries and i = 1, entry 0 is copied, then entry 2
					// moves to slot 1.
					IEventListenerEntry[] newListeners = new IEventListenerEntry[oldSize - 1];
					System.arraycopy(listeners, 0, newListeners, 0, i);
					System.arraycopy(listeners, i + 1, newListeners, i, oldSize - i - 1);
					listeners = newListeners;
				}
				return;
			}
		}
	}

	public IEventListenerEntry[] getListeners() {
		return listeners;
	}
}
