/*
 * Monitors SQL command counters from the load monitor query. After its own refresh it copies the
 * four scan and sort counters into the database's scan-and-sort monitor, so that monitor shows the
 * same numbers without querying on its own.
 */
package com.sap.sdb.tools.databasemanagement.internal;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_ActivityCommands;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_Event;
import com.sap.sdb.tools.databasemanagement.IDM_Version;

public class DM_ActivityCommands extends DM_Activity implements IDM_ActivityCommands {

    public DM_ActivityCommands(IDM_Database database) {
	// Names must equal the upper-cased DESCRIPTION text returned by the query, including spaces
	// and punctuation, or the counter stays at its previous value.
	super(database, "Commands", new String[] { "SQL COMMANDS", "PREPARES", "EXECUTES", "COMMITS", "ROLLBACKS",
		"CREATES", "ALTERS", "DROPS", "SELECTS AND FETCHES", "SELECTS AND FETCHES, ROWS READ",
		"SELECTS AND FETCHES, ROWS QUAL", "INSERTS", "INSERTS, ROWS INSERTED", "UPDATES", "UPDATES, ROWS READ",
		"UPDATES, ROWS UPDATED", "DELETES", "DELETES, ROWS READ", "DELETES, ROWS DELETED",
		"INTERNAL DBPROC CALLS", "EXTERNAL DBPROC CALLS", "TABLE SCANS", "ISOLATED INDEX SCANS",
		"MEMORY SORTS / SORT&MERGE", "MEMORY SORTS / SORT&MERGE, ROWS READ" });
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.sap.sdb.tools.databasemanagement.internal.DM_Activity#refresh(boolean)
     */
    @Override
    public synchronized void refresh(boolean event) throws DM_Exception {
	// The parent refresh runs first, so the copied values are the fresh ones, or zeros when the
	// database is offline.
	super.refresh(event);

	// The cast requires getScanSort to return a DM_Activity, since setValue is declared there.
	DM_Activity scanSort = (DM_Activity) database.getActivities().getScanSort();
	scanSort.setValue("TABLE SCANS", getValue("TABLE SCANS"));
	scanSort.setValue("ISOLATED INDEX SCANS", getValue("ISOLATED INDEX SCANS"));
	scanSort.setValue("MEMORY SORTS / SORT&MERGE", getValue("MEMORY SORTS / SORT&MERGE"));
	scanSort.setValue("MEMORY SORTS / SORT&MERGE, ROWS READ", getValue("MEMORY SORTS / SORT&MERGE, ROWS READ"));
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.sap.sdb.tools.databasemanagement.internal.DM_Activity#getEventType()
     */
    public int getEventType() {
	return IDM_Event.DM_EVENT_ACTIVITY_COMMANDS_REFRESHED;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.sap.sdb.tools.databasemanagement.internal.DM_Activity#getSQL()
     */
    @Override
    protected String[] getSQL() {
	String sql = "SELECT DESCRIPTION, VALUE ";

	// Versions below 7403 read SYSDD.MONITOR filtered to type LOAD; newer ones read MONITOR_LOAD.
	if (database.getVersion().getNumber() < IDM_Version.DM_VERSION_7403) {
	    sql += "FROM SYSDD.MONITOR WHERE TYPE = 'LOAD'";
	} else {
	    sql += "FROM MONITOR_LOAD ";
	}

	return new String[] { sql };
    }
}
