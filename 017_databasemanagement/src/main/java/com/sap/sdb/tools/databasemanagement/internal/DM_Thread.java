/*
 * Holds one thread row as loaded by DM_TaskManager: the numeric OSPID plus the list of column
 * strings, read by DM_THREAD_VALUE ordinal or by plain index. Both getValue forms return "" for an
 * index at or past the end of the row instead of throwing.
 */
package com.sap.sdb.tools.databasemanagement.internal;

import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_Thread;

import java.util.ArrayList;

public class DM_Thread extends DM_DatabaseObject implements IDM_Thread {
    // ============================================================================

    private int threadID;
    /**
     * Stored as passed by the caller; column i belongs to the DM_THREAD_VALUE constant with
     * ordinal i.
     */
    private ArrayList<String> data;

    // ============================================================================

    public DM_Thread(IDM_Database database, int threadID,
                     ArrayList<String> data) {
        super(database);
        this.threadID = threadID;
        this.data = data;
    }

    // ----------------------------------------------------------------------------

    public int getThreadID() {
        return threadID;
    }

    // ----------------------------------------------------------------------------

    public String getValue(DM_THREAD_VALUE value) {
        // For a seven-column row, ordinal 7 or higher returns "".
        if (value.ordinal() >= data.size()) {
            return "";
        }
        return data.get(value.ordinal());
    }

    // ----------------------------------------------------------------------------

    public String getValue(int index) {
        if (index >= data.size()) {
            return "";
        }
        return data.get(index);
    }

    // ----------------------------------------------------------------------------
}
