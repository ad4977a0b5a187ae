/*
 * Monitors lock counters by combining two queries: a lock statistics table and the lock monitor.
 * The parent refresh runs them in order, so the second query's values win for any description that
 * appears in both.
 */
package com.sap.sdb.tools.databasemanagement.internal;

import com.sap.sdb.tools.databasemanagement.IDM_ActivityLock;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_Event;
import com.sap.sdb.tools.databasemanagement.IDM_Version;

public class DM_ActivityLock extends DM_Activity implements IDM_ActivityLock {

    public DM_ActivityLock(IDM_Database database) {
	// The padded spaces inside several names must match the returned descriptions character for
	// character.
	super(database, "Lock", new String[] { "ENTRIES", "TRANSACTIONS HOLDING     LOCKS",
		"TRANSACTIONS REQUESTING  LOCKS", "LOCK LIST AVG USED ENTRIES", "LOCK LIST MAX USED ENTRIES",
		"LOCK LIST COLLISIONS", "LOCK LIST ESCALATIONS", "LOCK LIST INSERTED ROW   ENTRIES",
		"LOCK LIST INSERTED TABLE ENTRIES" });
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.sap.sdb.tools.databasemanagement.internal.DM_Activity#getEventType()
     */
    public int getEventType() {
	return IDM_Event.DM_EVENT_ACTIVITY_LOCK_REFRESHED;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.sap.sdb.tools.databasemanagement.internal.DM_Activity#getSQL()
     */
    @Override
    protected String[] getSQL() {
	String sql1 = "SELECT DESCRIPTION, VALUE ";
	// For version 76 and later, patch 3 or higher reads LOCKSTATISTICS_OLD; every other case reads
	// LOCKSTATISTICS.
	if (database.getVersion().getNumber() >= IDM_Version.DM_VERSION_76) {
	    if (database.getVersion().getNumberPatch() >= 3) {
		sql1 += "FROM SYSDD.LOCKSTATISTICS_OLD";
	    } else {
		sql1 += "FROM SYSDD.LOCKSTATISTICS";
	    }
	} else {
	    sql1 += "FROM SYSDD.LOCKSTATISTICS";
	}

	String sql2 = "SELECT DESCRIPTION, VALUE ";
	// Versions below 7403 use SYSDD.MONITOR with type LOCK; newer ones use MONITOR_LOCK.
	if (database.getVersion().getNumber() < IDM_Version.DM_VERSION_7403) {
	    sql2 += "FROM SYSDD.MONITOR WHERE TYPE = 'LOCK'";
	} else {
	    sql2 += "FROM MONITOR_LOCK ";
	}

	// Order matters: sql2 runs after sql1 and can overwrite its values.
	return new String[] { sql1, sql2 };
    }

}
