/*
 * Refreshable object: isRefreshed reports its status, and refresh takes a noCache flag and may
 * throw DM_Exception.
 */
package com.sap.sdb.tools.databasemanagement;

public interface IDM_Refreshable {

	public boolean isRefreshed();

	public void refresh(boolean noCache) throws DM_Exception;

}
