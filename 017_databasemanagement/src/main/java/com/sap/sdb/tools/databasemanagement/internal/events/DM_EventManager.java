package com.sap.sdb.tools.databasemanagement.internal.events;

import com.sap.sdb.tools.databasemanagement.IDM_Event;
import com.sap.sdb.tools.databasemanagement.IDM_EventListener;
import com.sap.sdb.tools.databasemanagement.IDM_EventManager;
import com.sap.sdb.tools.databasemanagement.internal.logging.DM_Logging;

/**
 * Event manager for the Objectmodel
 * <p>
 * provides listener management
 * 
 */
public class DM_EventManager implements IDM_EventManager {

	// first event type handed out by getNextEventType() (USERTYPE_BASE)
	private static int eventType = IDM_Event.DM_EVENT_USERTYPE_BASE;

	private String name;
	private DM_EventListenerList listenerList;

	public DM_EventManager() {
		this("noname");
	}

	public DM_EventManager(String name) {
		super();
		this.name = name;
		this.listenerList = new DM_EventListenerList();
	}

	/**
	 * add listener for event notification
	 * 
	 * @param listener
	 * @param eventMask
	 */
	public void addListener(IDM_EventListener listener, int[] eventMask) {
		// A null listener fails here with NullPointerException before reaching the list.
		DM_Logging.logEventManager(name + " addListener() "
				+ listener.toString());
		if (eventMask != null) {
			for (int i = 0; i < eventMask.length; i++) {
				// The logged number is the position in the mask, not the event type.
				DM_Logging.logEventManager(name + " + eventType #"
						+ Integer.toString(i) + " "
						+ DM_Event.getEventText(eventMask[i]));
			}
		}
		listenerList.add(listener, eventMask);
	}

	/**
	 * remove listener from eventmanager
	 * 
	 * @param listener
	 */
	public void removeListener(IDM_EventListener listener) {
		DM_Logging.logEventManager(name + " removeListener() "
				+ listener.toString());
		listenerList.remove(listener);
	}

	/**
	 * remove all listener from eventmanager
	 */
	public void removeAllListener() {
		DM_Logging.logEventManager(name + " removeAllListener()");
		listenerList.clear();
	}

	/**
	 * Simple event creation
	 * 
	 * @param source
	 * @param type
	 */
	public void raiseEvent(Object source, int type) {
		raiseEvent(source, type, null);
	}
	
	/**
	 * Full event creation
	 * 
	 * @param source
	 * @param type
	 * @param data
	 */
	public void raiseEvent(Object source, int type, Object data) {
		// The listener array is taken once, so listeners added or removed while notifying do not
		// affect this event.
		notify(getListeners(), new DM_Event(source, type, data));
	}

	public void dispose() {
		listenerList.clear();
	}

	/**
	 * notify all listeners
	 * 
	 * @param listeners
	 * @param event
	 */
	private void notify(DM_EventListenerList.ListenerEntry[] listeners,
			IDM_Event event) {

		final int type = event.getType();

		//
		// Log (types from STATE_REFRESHED = 100 on)
		//
		if (type >= IDM_Event.DM_EVENT_STATE_REFRESHED) {
			// Only types 100 and up are logged, so command and property events (1, 2, 10) produce
			// no log lines.
			DM_Logging.logEventManager(name + " notify() " + event.toString());
			for (int i = 0; i < listeners.length; i++) {
				if (listeners[i].eventMask.contains(new Integer(type))) {
					final IDM_EventListener listener = listeners[i].listener;
					DM_Logging.logEventManager(name + " + listener #"
							+ Integer.toString(i) + " " + listener.toString());
				}
			}
		}

		// each matching listener is notified in its own thread
		for (int i = 0; i < listeners.length; i++) {
			if (listeners[i].eventMask.contains(new Integer(type))) {
				final IDM_EventListener listener = listeners[i].listener;

				// raiseEvent returns without waiting. Listeners run concurrently in no fixed
				// order, and an exception in one handler ends only its own thread.
				new Thread() {
					@Override
					public void run() {
						listener.handleDMEvent(event);
					}
				}.start();
			}
		}
	}

	/**
	 * returns listeners.
	 */
	private DM_EventListenerList.ListenerEntry[] getListeners() {
		return listenerList.getListeners();
	}

	public static int getNextEventType() {
		// The counter is shared by all managers: the first call returns 10000, the next 10001, and
		// so on.
		return eventType++;
	}
}
