/*
 * Monitorable group of parameters identified by a group ID, with an emptiness check.
 */
package com.sap.sdb.tools.databasemanagement;

import java.util.Collection;

public interface IDM_ParameterGroup extends IDM_DatabaseObject, IDM_MonitorObject {

	public String getGroupID();
	
	public boolean isEmpty();

	public Collection getParameters();
	
}
