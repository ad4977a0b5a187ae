/*
 * Named, monitorable group whose refreshables can be added and removed. It also holds a connect-DB
 * flag read by getConnectDB and set by setConnectDB.
 */
package com.sap.sdb.tools.databasemanagement;

import java.util.Collection;

public interface IDM_RefreshableGroup extends IDM_DatabaseObject, IDM_MonitorObject {

	public String getName();

	public void addRefreshable(IDM_Refreshable refreshable);

	public void removeRefreshable(IDM_Refreshable refreshable);

	public Collection getRefreshables();

	public boolean getConnectDB();

	public void setConnectDB(boolean flag);

}
