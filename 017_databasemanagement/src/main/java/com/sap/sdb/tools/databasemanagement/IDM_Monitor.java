/*
 * Database object that registers and unregisters monitor objects and is started and stopped.
 */
package com.sap.sdb.tools.databasemanagement;

public interface IDM_Monitor extends IDM_DatabaseObject {

    /**
     * The interval is in milliseconds, so 60000 is 60 s.
     */
    public static final int DM_MONITOR_OBJECT_DEFAULT_REFRESH_INTERVAL = 60000; // 60s

    public void registerMonitorObject(IDM_MonitorObject monitorObject);

    public void unregisterMonitorObject(IDM_MonitorObject monitorObject);

    public void start();

    public void stop();

}
