/*
 * Refreshable object with an event type code, a refresh interval, dependent monitor objects and a
 * reference count changed by addReference and removeReference.
 */
package com.sap.sdb.tools.databasemanagement;

import java.util.Collection;

public interface IDM_MonitorObject extends IDM_Refreshable {

	public Collection getDependentMonitorObjects();

	public int getEventType();

	public int getInterval();

	public void setInterval(int interval);

	public boolean mustRefresh();

	public void addReference();

	public void removeReference();

	public int getReferenceCount();

}
