/*
 * Keeps three session counters for a database (sessions allowed, in use and still free) and
 * refills them in refresh. When the database is online and not full, refresh connects, reads the
 * counts with a query chosen by server version, and derives the free count as allowed minus used.
 * Otherwise it marks all three unknown. The fields are never reassigned, so callers holding a
 * value object from a getter see later refreshes.
 */
package com.sap.sdb.tools.databasemanagement.internal;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_Event;
import com.sap.sdb.tools.databasemanagement.IDM_UserSessionsUsage;
import com.sap.sdb.tools.databasemanagement.IDM_Version;
import com.sap.sdb.tools.databasemanagement.internal.logging.DM_Logging;
import com.sap.sdb.tools.databasemanagement.internal.tables.DM_Table;
import com.sap.sdb.tools.databasemanagement.internal.values.DM_LongValue;
import com.sap.sdb.tools.databasemanagement.values.IDM_LongValue;

import java.util.ArrayList;

//Details see Interface
public class DM_UserSessionsUsage extends DM_DatabaseMonitorObject implements IDM_UserSessionsUsage {

	private IDM_LongValue usableSessions = new DM_LongValue();
	private IDM_LongValue usedSessions   = new DM_LongValue();
	private IDM_LongValue freeSessions   = new DM_LongValue();

	//Details see Interface
	public DM_UserSessionsUsage(IDM_Database database) {
		super(database);
	}

	public int getEventType() {
		return IDM_Event.DM_EVENT_USERSESSIONSUSAGE_REFRESHED; 
	}	

	//Details see Interface
	public synchronized void refresh(boolean event) throws DM_Exception {
		DM_Logging.logAction("UserSessionsUsage.refresh()");
		// Set only after connectDB succeeds, so the finally block releases a connection only when
		// this call took one.
		boolean releaseDB = false;

		try {
			if (database.getState().isOnlineAndNotFull()) {
				database.connectDB(); releaseDB = true;
				
				// older servers have no DBM_STATE table
				if (database.getVersion().getNumber()<IDM_Version.DM_VERSION_7403) {			

					// Servers below the version bound read the limit from the MAXUSERTASKS
					// parameter and count sessions in TRANSACTIONS; a missing row leaves the
					// earlier value in place.
					DM_Table table = new DM_Table(database, "SYSDD", "XPARAMETERS", "VALUE", "UPPER(DESCRIPTION) = 'MAXUSERTASKS'");
					table.open();
					try {

					ArrayList row = table.getRow();
					if (row != null)
						usableSessions.setValue((String) row.get(0));

					} finally {
						table.close();
					}

					table = new DM_Table(database, "SYSDD", "TRANSACTIONS", "COUNT(SESSION)");
					table.open();
					try {

					ArrayList row = table.getRow();
					if (row != null)
						usedSessions.setValue((String) row.get(0));

					// Uses the limit read by the first query: 50 allowed and 12 counted give 38
					// free.
					freeSessions.setValue(usableSessions.longValue()-usedSessions.longValue());

					} finally {
						table.close();
					}
				}
				else {
					DM_Table table = new DM_Table(database, "SYSDD", "DBM_STATE", "MAXUSERS, ACTIVE_SESSIONS");
					table.open();
					try {

					ArrayList row = table.getRow();
					if (row != null) {
						// Both columns are parsed before any field is set, so a non-numeric value
						// throws NumberFormatException and leaves all three counters unchanged.
						long usableSessionsLong = Long.parseLong((String) row.get(0));
						long usedSessionsLong   = Long.parseLong((String) row.get(1));
						usableSessions.setValue(usableSessionsLong);
						usedSessions.setValue(usedSessionsLong);
						freeSessions.setValue(usableSessionsLong-usedSessionsLong);
					}

					} finally {
						table.close();
					}
				}
			}
			else {
				// Database not online
				
				usableSessions.setUnknown();
				usedSessions.setUnknown();
				freeSessions.setUnknown();
			}
		} finally {
			if (releaseDB) database.releaseDB();
			// Runs in finally, after the release, so it happens even when a query throws.
			super.refresh(event);
		}
	}

	//Details see Interface
	public IDM_LongValue getUsableSessions() {
		return usableSessions;
	}

	//Details see Interface
	public IDM_LongValue getUsedSessions() {
		return usedSessions;
	}

	//Details see Interface
	public IDM_LongValue getFreeSessions() {
		return freeSessions;
	}
	
}
