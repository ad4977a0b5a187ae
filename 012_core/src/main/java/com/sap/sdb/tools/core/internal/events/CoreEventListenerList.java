/*
 * Holds listener registrations, one entry per listener identity, each with an event mask and at
 * most one preference ID. Writers are synchronized and never change an array's length in place:
 * they build a new array and swap it into the volatile field, so an array returned by getListeners
 * keeps its members while later adds and removes run. Entry fields, however, are updated in place.
 */
package com.sap.sdb.tools.core.internal.events;

import com.sap.sdb.tools.core.ICoreEventListener;

public class CoreEventListenerList {
	
	static class ListenerEntry {

		ICoreEventListener listener;
		int eventMask;
		String preferencesID;

		ListenerEntry(ICoreEventListener listener, String preferencesID) {
			this.listener = listener;
			// 16 = preference changed
			this.eventMask = 16;
			this.preferencesID = preferencesID;
		}
		
		ListenerEntry(ICoreEventListener listener, int eventMask) {
			this.listener = listener;
			this.eventMask = eventMask;
			this.preferencesID = null;
		}
	}

	private static final ListenerEntry[] EMPTY_ARRAY = new ListenerEntry[0];

	private volatile ListenerEntry[] listeners = EMPTY_ARRAY;

	/**
	 * A null or empty ID unregisters the listener. Otherwise an existing entry takes the new ID,
	 * replacing any earlier one, and gains bit 16, so a listener registered for "a" and then "b"
	 * is matched only for "b".
	 */
	public synchronized void add(ICoreEventListener listener, String preferencesID) {
		if (preferencesID == null || preferencesID.length() == 0) {
			remove(listener);
		} else {
			ListenerEntry entry = new ListenerEntry(listener, preferencesID);
			int oldSize = listeners.length;
			for (int i = 0; i < oldSize; i++) {
				if (listeners[i].listener == listener) {
					if (listeners[i].preferencesID == null || !listeners[i].preferencesID.equals(preferencesID)) {
						listeners[i].preferencesID = preferencesID;
						listeners[i].eventMask |= 16;
					}
					
					return;
				}
			}
			ListenerEntry[] newListeners = new ListenerEntry[oldSize + 1];
			System.arraycopy(listeners, 0, newListeners, 0, oldSize);
			newListeners[oldSize] = entry;
			listeners = newListeners;
		}
	}

	/**
	 * Zero unregisters the listener; otherwise the mask is OR-ed into an existing entry, so bits
	 * are only ever added and never cleared until remove.
	 */
	public synchronized void add(ICoreEventListener listener, int eventMask) {
		if (eventMask == 0) {
			remove(listener);
		} else {
			ListenerEntry entry = new ListenerEntry(listener, eventMask);
			int oldSize = listeners.length;
			for (int i = 0; i < oldSize; i++) {
				if (listeners[i].listener == listener) {
					listeners[i].eventMask |= eventMask;
					return;
				}
			}
			ListenerEntry[] newListeners = new ListenerEntry[oldSize + 1];
			System.arraycopy(listeners, 0, newListeners, 0, oldSize);
			newListeners[oldSize] = entry;
			listeners = newListeners;
		}
	}

	public synchronized void remove(ICoreEventListener listener) {
		int oldSize = listeners.length;
		for (int i = 0; i < oldSize; i++) {
			if (listeners[i].listener == listener) {
				if (oldSize == 1) {
					listeners = EMPTY_ARRAY;
				} else {
					ListenerEntry[] newListeners = new ListenerEntry[oldSize - 1];
					System.arraycopy(listeners, 0, newListeners, 0, i);
					System.arraycopy(listeners, i + 1, newListeners, i, oldSize - i - 1);
					listeners = newListeners;
				}
				return;
			}
		}
	}

	public ListenerEntry[] getListeners() {
		return listeners;
	}
}
