package com.sap.sdb.tools.databasemanagement.internal.events;

import com.sap.sdb.tools.databasemanagement.IDM_EventListener;

import java.util.Vector;

/**
 * ListenerList for MainEvents with Filter on Eventtype
 * <p>
 * 
 */
public class DM_EventListenerList {

	/**
	 * Internal listener entry holding the listener and its event mask
	 * <p>
	 * 
	 */
	static class ListenerEntry {
		IDM_EventListener listener;
		Vector<Integer> eventMask;

		/**
		 * The mask is copied, so changing the caller's array later does not change filtering.
		 * Duplicate codes are kept and do no harm.
		 */
		ListenerEntry(IDM_EventListener listener, int eventMask[]) {
			this.listener = listener;
			this.eventMask = new Vector<Integer>(eventMask.length);
			for (int i = 0; i < eventMask.length; i++) {
				this.eventMask.add(new Integer(eventMask[i]));
			}
		}
	}

	private final static ListenerEntry[] EMPTY_ARRAY = new ListenerEntry[0];

	/**
	 * Current list, read without locking by getListeners().
	 */
	private volatile ListenerEntry[] listeners = EMPTY_ARRAY;

	/**
	 * Helper for adding listener.
	 * <p>
	 * If the same listener is added again, only the mask is changed
	 * 
	 * @param listener
	 * @param eventMask
	 */
	public synchronized void add(IDM_EventListener listener, int[] eventMask) {
		// A null or empty mask would match no event, so the listener is dropped instead.
		if (eventMask == null || eventMask.length == 0) { // same as remove!
			remove(listener);
			return;
		}

		ListenerEntry newListener = new ListenerEntry(listener, eventMask);

		final int oldSize = listeners.length;
		// scan for same listener
		for (int i = 0; i < oldSize; i++) {
			// Listeners are matched by identity, not equals(). The entry keeps its position and
			// only the mask changes.
			if (listeners[i].listener == listener) {
				listeners[i] = newListener; // replace old listener
				return;
			}
		}
		// append new listener
		// a new array is created instead of growing the current one,
		// see getListeners()
		ListenerEntry[] newListeners = new ListenerEntry[oldSize + 1];
		// arrayCopy
		System.arraycopy(listeners, 0, newListeners, 0, oldSize);
		newListeners[oldSize] = newListener;
		// replace
		// this also replace. The getListeners() will now return this new list!
		listeners = newListeners;
	}

	/**
	 * removes the given listener from the list
	 * 
	 * @param listener
	 */
	public synchronized void remove(IDM_EventListener listener) {

		
		// An unknown listener leaves the list unchanged.
		final int oldSize = listeners.length;
		// scan for same listener
		for (int i = 0; i < oldSize; i++) {
			if (listeners[i].listener == listener) {

				if (oldSize == 1) {
					listeners = EMPTY_ARRAY;
				} else {
					// copy all entries except index i
					ListenerEntry[] newListeners = new ListenerEntry[oldSize - 1];

					// Example: removing index 1 of 4 copies entry 0, then entries 2 and 3 into
					// positions 1 and 2.
					System.arraycopy(listeners, 0, newListeners, 0, i);
					System.arraycopy(listeners, i + 1, newListeners, i, oldSize
							- i - 1);
					listeners = newListeners;
				}
				break;
			}
		}
	}

	/**
	 * remove all listeners from the list
	 */
	public synchronized void clear() {
		this.listeners = EMPTY_ARRAY;
	}

	/**
	 * returns the current listener array.
	 * <p>
	 * Callers must not modify the returned array.
	 */
	public ListenerEntry[] getListeners() {
		return listeners;
	}
}
