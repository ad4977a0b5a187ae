/*
 * Object map of refreshable groups addressed by name; addRefreshableGroup returns an
 * IDM_RefreshableGroup for that name.
 */
package com.sap.sdb.tools.databasemanagement;

public interface IDM_RefreshableGroups extends IDM_DatabaseObjectMap {

	public IDM_RefreshableGroup addRefreshableGroup(String name);

	public void removeRefreshableGroup(String name);

	public IDM_RefreshableGroup getRefreshableGroup(String name);

}
