/*
 * Single callback through which listeners receive IDM_Event objects.
 */
package com.sap.sdb.tools.databasemanagement;

public interface IDM_EventListener {

	public void handleDMEvent(IDM_Event event);

}
