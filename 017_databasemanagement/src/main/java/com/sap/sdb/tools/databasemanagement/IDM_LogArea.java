/*
 * Monitorable log area that hands out its autolog, settings, usage, activity and log volume
 * sub-objects.
 */
package com.sap.sdb.tools.databasemanagement;

public interface IDM_LogArea extends IDM_DatabaseObject, IDM_MonitorObject {

    public IDM_LogAreaAutolog getLogAreaAutolog();

    public IDM_LogAreaSettings getLogAreaSettings();

    public IDM_LogAreaUsage getLogAreaUsage();

    public IDM_LogAreaActivity getLogAreaActivity();

    public IDM_LogVolumes getVolumes();

}
