/*
 * Monitorable named set whose parameters come back as an ArrayList of IDM_Parameter.
 */
package com.sap.sdb.tools.databasemanagement;

import java.util.ArrayList;

public interface IDM_ParameterSet extends IDM_DatabaseObject, IDM_MonitorObject {

	public String getName();
	
	public ArrayList<IDM_Parameter> getParameters();
	
}
