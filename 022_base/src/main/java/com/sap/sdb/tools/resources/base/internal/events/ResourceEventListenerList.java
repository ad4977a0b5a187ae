/*
 * Holds resource event listeners as entries with an event mask and an optional tree, in a
 * copy-on-write array. add and remove synchronize and swap in a new volatile array. getListeners
 * can therefore return the current array without locking, and a reader iterating it does not see
 * entries added or removed later.
 */
package com.sap.sdb.tools.resources.base.internal.events;

import com.sap.sdb.tools.resources.base.IResourceEventListener;
import com.sap.sdb.tools.resources.base.ITree;

public class ResourceEventListenerList {

	static class ListenerEntry {

		IResourceEventListener listener;
		int eventMask;
		ITree tree;

		ListenerEntry(IResourceEventListener listener, int eventMask, ITree tree) {
			this.listener = listener;
			this.eventMask = eventMask;
			this.tree = tree;
		}
	}

	/**
	 * Shared as the starting value, so getListeners never returns null even before the first add.
	 */
	private static final ListenerEntry[] EMPTY_ARRAY = new ListenerEntry[0];

	private volatile ListenerEntry[] listeners = EMPTY_ARRAY;

	public void add(IResourceEventListener listener, int eventMask) {
		add(listener, eventMask, null);
	}

	public synchronized void add(IResourceEventListener listener, int eventMask, ITree tree) {
		// A zero mask unregisters the listener.
		if (eventMask == 0) {
			remove(listener);
		} else {
			int oldSize = listeners.length;
			for (int i = 0; i < oldSize; i++) {
				// Listeners match by identity. Adding one again ORs in the new mask and replaces
				// the tree, even with the null from the two-argument add. Example: mask 1, then 4,
				// gives 5.
				if (listeners[i].listener == listener) {
					listeners[i].eventMask |= eventMask;
					listeners[i].tree = tree;
					return;
				}
			}
			ListenerEntry[] newListeners = new ListenerEntry[oldSize + 1];
			System.arraycopy(listeners, 0, newListeners, 0, oldSize);
			newListeners[oldSize] = new ListenerEntry(listener, eventMask, tree);
			listeners = newListeners;
		}
	}

	public synchronized void remove(IResourceEventListener listener) {
		int oldSize = listeners.length;
		for (int i = 0; i < oldSize; i++) {
			if (listeners[i].listener == listener) {
				// An unregistered listener leaves the array unchanged. A found entry is dropped by
				// copying the entries before and after index i into an array one shorter.
				ListenerEntry[] newListeners = new ListenerEntry[oldSize - 1];
				System.arraycopy(listeners, 0, newListeners, 0, i);
				System.arraycopy(listeners, i + 1, newListeners, i, oldSize - i - 1);
				listeners = newListeners;
				return;
			}
		}
	}

	/**
	 * This returns the live array, not a copy, so callers must not write to it.
	 */
	public ListenerEntry[] getListeners() {
		return listeners;
	}
}
