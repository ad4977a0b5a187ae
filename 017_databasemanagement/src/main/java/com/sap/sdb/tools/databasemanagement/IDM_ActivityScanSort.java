/*
 * String IDs for the scan and sort counters of the activities, kept as exact text, spaces and
 * slashes included.
 */
package com.sap.sdb.tools.databasemanagement;

/**
 * Database activities - scan sort group.<br><br>
 * 
 * @see IDM_Activities database activities
 */
public interface IDM_ActivityScanSort extends IDM_Activity
{
    public static final String ID_TABLE_SCANS = "TABLE SCANS";
    public static final String ID_ISOLATED_INDEX_SCANS = "ISOLATED INDEX SCANS";
    public static final String ID_MEMORY_SORTS_SORT_MERGE = "MEMORY SORTS / SORT&MERGE";
    public static final String ID_MEMORY_SORTS_SORT_MERGE_ROWS_READ = "MEMORY SORTS / SORT&MERGE, ROWS READ";
}
