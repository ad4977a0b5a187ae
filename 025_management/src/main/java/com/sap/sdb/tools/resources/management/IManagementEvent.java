/*
 * Event type for management resources, with a single code for a refreshed folder.
 */
package com.sap.sdb.tools.resources.management;

import com.sap.sdb.tools.core.events.IEvent;

public interface IManagementEvent extends IEvent {
	public static final int MANAGEMENT_EVENT_FOLDER_REFRESHED	= 1;
}
