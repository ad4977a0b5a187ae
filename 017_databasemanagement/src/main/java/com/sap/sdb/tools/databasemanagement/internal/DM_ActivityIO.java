/*
 * Monitors page I/O counters by reading the pages monitor query and keeping the four virtual and
 * physical read and write values.
 */
package com.sap.sdb.tools.databasemanagement.internal;

import com.sap.sdb.tools.databasemanagement.IDM_ActivityIO;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_Event;
import com.sap.sdb.tools.databasemanagement.IDM_Version;

public class DM_ActivityIO extends DM_Activity implements IDM_ActivityIO {

    public DM_ActivityIO(IDM_Database database) {
	// The double space in the virtual names must match the returned description exactly.
	super(database, "I/O", new String[] { "VIRTUAL  READS", "VIRTUAL  WRITES", "PHYSICAL READS", "PHYSICAL WRITES" });
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.sap.sdb.tools.databasemanagement.internal.DM_Activity#getEventType()
     */
    public int getEventType() {
	return IDM_Event.DM_EVENT_ACTIVITY_IO_REFRESHED;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.sap.sdb.tools.databasemanagement.internal.DM_Activity#getSQL()
     */
    @Override
    protected String[] getSQL() {
	String sql = "SELECT DESCRIPTION, VALUE ";

	// Versions below 7403 use SYSDD.MONITOR with type PAGES; newer ones use MONITOR_PAGES.
	if (database.getVersion().getNumber() < IDM_Version.DM_VERSION_7403) {
	    sql += "FROM SYSDD.MONITOR WHERE TYPE = 'PAGES'";
	} else {
	    sql += "FROM MONITOR_PAGES";
	}

	return new String[] { sql };
    }

}
