package com.sap.sdb.tools.ui.progress;

import com.sap.sdb.tools.core.events.EventManager;

/**
 * Class to accept listerners for progress events and to send events. 
 * 
 */
public class ProgressEventManager extends EventManager {

	/**
	 * This method creates a {@link ProgressEvent} and sends it to all its listener (has to be of type {@link IProgressEventListener}).
	 * 
	 * @param source the object creating the event
	 * @param type the type of the event, defined by constats in {@link ProgressEvent}
	 * @param total the total number of sub operations
	 * @param current the number of sub operations done
	 * 
	 * @see IProgressEventListener
	 * @see ProgressEvent
	 */
	public void raiseEvent(Object source, int type, int total, int current) {
		// Creates a new event on every call and hands it to the inherited broadcast. The type is
		// not checked against the constants.
		broadcast(new ProgressEvent(source, type, total, current));
	}
}
