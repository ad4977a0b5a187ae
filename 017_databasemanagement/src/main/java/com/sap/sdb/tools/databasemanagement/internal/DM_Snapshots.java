/*
 * Tracks the snapshots of one database and whether any exist. refresh works only while the
 * database is online and not full. It connects, clears the map, and on kernels at or above the
 * DM_VERSION_75 constant reads the id, creation date and used size of each snapshot row into a map
 * keyed by id. The boolean value ends true only when at least one snapshot was read. An
 * unknown-table SQL error sets it to false instead of failing. Once a connection was taken, it is
 * released on every path.
 */
package com.sap.sdb.tools.databasemanagement.internal;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_Event;
import com.sap.sdb.tools.databasemanagement.IDM_Snapshot;
import com.sap.sdb.tools.databasemanagement.IDM_Snapshots;
import com.sap.sdb.tools.databasemanagement.IDM_Version;
import com.sap.sdb.tools.databasemanagement.internal.logging.DM_Logging;
import com.sap.sdb.tools.databasemanagement.internal.sql.DM_Select;
import com.sap.sdb.tools.databasemanagement.internal.values.DM_BooleanValue;
import com.sap.sdb.tools.databasemanagement.internal.values.DM_DateValue;
import com.sap.sdb.tools.databasemanagement.internal.values.DM_SizeValue;
import com.sap.sdb.tools.databasemanagement.values.IDM_BooleanValue;
import com.sap.sdb.tools.databasemanagement.values.IDM_DateValue;
import com.sap.sdb.tools.databasemanagement.values.IDM_SizeValue;

import java.util.ArrayList;
import java.util.Hashtable;

public class DM_Snapshots extends DM_DatabaseMonitorObject implements IDM_Snapshots {
	
    /**
     * The column order ID, CREATEDATE, USEDSIZE matches the row indexes 0, 1 and 2 read in
     * refresh.
     */
    private static final String SQL_SYSINFO_SNAPSHOT = "SELECT ID,CREATEDATE,USEDSIZE FROM SYSINFO.SNAPSHOTS";
    
    // instance variables
    private IDM_BooleanValue                    value               = new DM_BooleanValue();
    /**
     * Keyed by snapshot id, so a repeated id keeps only its last row. Hashtable has no fixed
     * iteration order, so getSnapshots returns the entries in no set order.
     */
    private Hashtable<String, IDM_Snapshot>     snapshots           = new Hashtable<String, IDM_Snapshot>();

    /**
     * Constructor
     */
    public DM_Snapshots(IDM_Database database) {
        super(database);
    }
    
    public int getEventType() {
        return IDM_Event.DM_EVENT_SNAPSHOTS_REFRESHED;
    }
    
    // IDM_Refreshable
    
    public synchronized void refresh(boolean event) throws DM_Exception {
        DM_Logging.logAction("Snapshots.refresh()");
        
        // Set only after connectDB succeeds, so the finally block releases only a connection that
        // was actually taken.
        boolean releaseDB = false;
        try {
            // refresh for online DBs, not full
            if (database.getState().isOnlineAndNotFull()) {
                database.connectDB();
                releaseDB = true;
                
                // Reset before reading, so a failure partway through leaves the value unknown
                // rather than stale.
                value.setUnknown();
                
                snapshots.clear();
                
                DM_Select select = null;
                // snapshot info needs a minimum kernel version
                if (database.getVersion().getNumber() >= IDM_Version.DM_VERSION_75) {
                    select = new DM_Select(database, SQL_SYSINFO_SNAPSHOT);
                }
                
                if (select != null) {
                    select.open();
                    try {
                    ArrayList<String> row = null;
                    while ((row = select.getRow()) != null) {
                        String id = "";
                        // fresh values per snapshot, each snapshot keeps its own
                        IDM_DateValue date = new DM_DateValue();
                        IDM_SizeValue usedSize = new DM_SizeValue();
                        id = row.get(0);
                        // the first 14 characters hold YYYYMMDDHHMMSS
                        date.setValue(row.get(1).substring(0, 14), IDM_DateValue.DM_DATE_FORMAT_YYYYMMDDHHMMSS);
                        // Sizes are read in kilobytes. A date cell shorter than 14 characters
                        // makes the substring above throw an unchecked exception, which the
                        // DM_Exception handler below does not catch.
                        usedSize.setValue(row.get(2), IDM_SizeValue.DM_SIZE_UNIT_KB);
                        value.setValue(true);

                        IDM_Snapshot snapshot = new DM_Snapshot(database, id, date, usedSize);
                        // A later row with the same id replaces the earlier entry.
                        snapshots.put(id, snapshot);
                    }
                    }
                    finally {
                        // Closes the select even when reading a row throws.
                        select.close();
                    }
                }
                
                // Example: three rows give true, while no rows or an older kernel give false.
                value.setValue(!snapshots.isEmpty());
            }
        }
        catch (DM_Exception e) {
            // A missing SYSINFO.SNAPSHOTS table is reported as false rather than as an error. Any
            // other DM_Exception propagates after the finally block, leaving the value unknown if
            // it was already reset.
            if (e.isSQLError(DM_Exception.DBM_ERR_SQL_UNKNOWN_TABLE_NAME)) {
                value.setValue(false);
            }
            else {
                throw e;
            }
        }
        finally {
            if (releaseDB) {
                database.releaseDB();
            }
            // Runs after the release, on success and failure alike.
            super.refresh(event);
        }
    }
    
    // IDM_Snapshots
    
    public IDM_BooleanValue getValue() {
        return value;
    }

	public IDM_Snapshot[] getSnapshots() {
		// Returns a new array of the current entries, so a later refresh does not change an array
		// already handed out.
		return snapshots.values().toArray(new IDM_Snapshot[snapshots.size()]);
	}
	
	public void create() throws DM_Exception {
		DM_Logging.logAction("Snapshot.create()");
	}

	public void delete() throws DM_Exception {
		DM_Logging.logAction("Snapshot.delete()");
	}
	
	public void revertTo() throws DM_Exception {
		DM_Logging.logAction("Snapshot.revertTo()");
	}

}
