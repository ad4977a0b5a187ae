/*
 * Monitored database object exposing the data area's usage figures and its data volumes.
 */
package com.sap.sdb.tools.databasemanagement;

public interface IDM_DataArea  extends IDM_DatabaseObject, IDM_MonitorObject{
	
	IDM_DataAreaUsage getDataAreaUsage();
	IDM_DataVolumes getVolumes();

}
