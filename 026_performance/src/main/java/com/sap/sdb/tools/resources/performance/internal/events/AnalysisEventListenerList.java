package com.sap.sdb.tools.resources.performance.internal.events;

import com.sap.sdb.tools.resources.base.ITree;
import com.sap.sdb.tools.resources.performance.IAnalysisEventListener;

/**
 * The listeners of the analysis events with the event types each one wants.
 */
public class AnalysisEventListenerList {

	static class ListenerEntry {

		IAnalysisEventListener listener;
		int eventMask;

		ListenerEntry(IAnalysisEventListener listener, int eventMask) {
			this.listener = listener;
			this.eventMask = eventMask;
		}
	}

	private volatile ListenerEntry[] listeners = new ListenerEntry[0];

	public void add(IAnalysisEventListener listener, int eventMask) {
		add(listener, eventMask, null);
	}

	public synchronized void add(IAnalysisEventListener listener, int eventMask, ITree tree) {
		// A listener added again gets the new event types as well.
		for (int i = 0; i < listeners.length; i++) {
			if (listeners[i].listener == listener) {
				listeners[i].eventMask |= eventMask;
				return;
			}
		}
		ListenerEntry[] newListeners = new ListenerEntry[listeners.length + 1];
		System.arraycopy(listeners, 0, newListeners, 0, listeners.length);
		newListeners[listeners.length] = new ListenerEntry(listener, eventMask);
		listeners = newListeners;
	}

	public synchronized void remove(IAnalysisEventListener listener) {
		for (int i = 0; i < listeners.length; i++) {
			if (listeners[i].listener == listener) {
				ListenerEntry[] newListeners = new ListenerEntry[listeners.length - 1];
				System.arraycopy(listeners, 0, newListeners, 0, i);
				System.arraycopy(listeners, i + 1, newListeners, i, listeners.length - i - 1);
				listeners = newListeners;
				return;
			}
		}
	}

	/**
	 * Returns the current array; add and remove replace it rather than change it.
	 */
	public ListenerEntry[] getListeners() {
		return listeners;
	}
}
