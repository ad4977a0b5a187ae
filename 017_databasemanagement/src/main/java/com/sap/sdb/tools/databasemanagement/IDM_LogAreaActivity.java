/*
 * Monitorable log activity counters, each returned as an IDM_LongValue: pages written, writer
 * waits, group commits and queue overflows.
 */
package com.sap.sdb.tools.databasemanagement;

import com.sap.sdb.tools.databasemanagement.values.IDM_LongValue;

public interface IDM_LogAreaActivity extends IDM_DatabaseObject, IDM_MonitorObject {

    public IDM_LongValue getPagesWritten();

    public IDM_LongValue getWaitForWriter();

    public IDM_LongValue getGroupCommits();

    public IDM_LongValue getQueueOverflow();

}
