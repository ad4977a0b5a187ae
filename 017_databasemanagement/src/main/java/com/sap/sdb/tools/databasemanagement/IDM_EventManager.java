/*
 * Keeps listeners tied to arrays of IDM_Event type codes and raises events from a source, with a
 * type code and an optional data payload.
 */
package com.sap.sdb.tools.databasemanagement;

public interface IDM_EventManager {

	public void addListener(IDM_EventListener eventListener, int[] eventTypes);
	
	public void removeListener(IDM_EventListener eventListener);
	
	public void removeAllListener();

	public void raiseEvent(Object source, int eventType);

	public void raiseEvent(Object source, int eventType, Object data);

	public void dispose();

}
