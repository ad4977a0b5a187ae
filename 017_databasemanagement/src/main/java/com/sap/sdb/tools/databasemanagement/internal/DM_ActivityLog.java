/*
 * Monitors log writing counters by reading the log monitor query and keeping four values about
 * physical page writes and the log queue.
 */
package com.sap.sdb.tools.databasemanagement.internal;

import com.sap.sdb.tools.databasemanagement.IDM_ActivityLog;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_Event;
import com.sap.sdb.tools.databasemanagement.IDM_Version;

public class DM_ActivityLog extends DM_Activity implements IDM_ActivityLog {

    public DM_ActivityLog(IDM_Database database) {
	// Rows whose upper-cased description differs from these four strings are ignored.
	super(database, "Log", new String[] { "LOG PAGE PHYSICAL WRITES", "LOG QUEUE OVERFLOWS",
		"LOG QUEUE GROUP COMMITS", "LOG QUEUE WAITS FOR LOG PAGE WRITE" });
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.sap.sdb.tools.databasemanagement.internal.DM_Activity#getEventType()
     */
    public int getEventType() {
	return IDM_Event.DM_EVENT_ACTIVITY_LOG_REFRESHED;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.sap.sdb.tools.databasemanagement.internal.DM_Activity#getSQL()
     */
    @Override
    protected String[] getSQL() {
	String sql = "SELECT DESCRIPTION, VALUE ";

	// Versions below 7403 use SYSDD.MONITOR with type LOG; newer ones use MONITOR_LOG.
	if (database.getVersion().getNumber() < IDM_Version.DM_VERSION_7403) {
	    sql += "FROM SYSDD.MONITOR WHERE TYPE = 'LOG'";
	} else {
	    sql += "FROM MONITOR_LOG ";
	}

	return new String[] { sql };
    }

}
