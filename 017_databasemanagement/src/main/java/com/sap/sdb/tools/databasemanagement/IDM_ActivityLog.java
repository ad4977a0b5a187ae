/*
 * String IDs for the log counters of the activities; each constant is the exact text of one
 * counter name, used with the lookups IDM_Activity declares.
 */
package com.sap.sdb.tools.databasemanagement;

/**
 * Database activities - log group.<br><br>
 * 
 * @see IDM_Activities database activities
 */
public interface IDM_ActivityLog extends IDM_Activity
{
    public static final String ID_LOG_PAGE_PHYSICAL_WRITES = "LOG PAGE PHYSICAL WRITES";
    public static final String ID_LOG_QUEUE_OVERFLOWS = "LOG QUEUE OVERFLOWS";
    public static final String ID_LOG_QUEUE_GROUP_COMMITS = "LOG QUEUE GROUP COMMITS";
    public static final String ID_LOG_QUEUE_WAITS_FOR_LOG_PAGE_WRITE = "LOG QUEUE WAITS FOR LOG PAGE WRITE";
}
