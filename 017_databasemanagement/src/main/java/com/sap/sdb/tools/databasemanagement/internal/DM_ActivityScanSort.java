/*
 * Monitors table scan, index scan and sort counters from the same load query as the commands
 * monitor. The commands monitor also pushes these four values in through setValue after each of
 * its refreshes.
 */
package com.sap.sdb.tools.databasemanagement.internal;

import com.sap.sdb.tools.databasemanagement.IDM_ActivityScanSort;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_Event;
import com.sap.sdb.tools.databasemanagement.IDM_Version;

public class DM_ActivityScanSort extends DM_Activity implements IDM_ActivityScanSort {

    public DM_ActivityScanSort(IDM_Database database) {
	// These names must stay identical to the ones copied in DM_ActivityCommands.refresh, because
	// setValue ignores unknown ids.
	super(database, "Scan and Sort", new String[] { "TABLE SCANS", "ISOLATED INDEX SCANS",
		"MEMORY SORTS / SORT&MERGE", "MEMORY SORTS / SORT&MERGE, ROWS READ" });
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.sap.sdb.tools.databasemanagement.internal.DM_Activity#getEventType()
     */
    public int getEventType() {
	return IDM_Event.DM_EVENT_ACTIVITY_SCANSORT_REFRESHED;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.sap.sdb.tools.databasemanagement.internal.DM_Activity#getSQL()
     */
    @Override
    protected String[] getSQL() {
	String sql = "SELECT DESCRIPTION, VALUE ";

	// Versions below 7403 use SYSDD.MONITOR with type LOAD; newer ones use MONITOR_LOAD.
	if (database.getVersion().getNumber() < IDM_Version.DM_VERSION_7403) {
	    sql += "FROM SYSDD.MONITOR WHERE TYPE = 'LOAD'";
	} else {
	    sql += "FROM MONITOR_LOAD ";
	}

	return new String[] { sql };
    }

}
