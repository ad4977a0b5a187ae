/*
 * Reads the log area's usable, used and not-saved sizes from one statistics row while the database
 * is online, and derives the free size as usable minus used. All four values are scaled against
 * the usable size. In any other state all four are marked unknown. The getters return the same
 * value objects, which each refresh updates in place.
 */
package com.sap.sdb.tools.databasemanagement.internal;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_Event;
import com.sap.sdb.tools.databasemanagement.IDM_LogAreaUsage;
import com.sap.sdb.tools.databasemanagement.IDM_Version;
import com.sap.sdb.tools.databasemanagement.internal.logging.DM_Logging;
import com.sap.sdb.tools.databasemanagement.internal.tables.DM_LogStatisticsTable;
import com.sap.sdb.tools.databasemanagement.internal.tables.DM_ServerDBStatsTable;
import com.sap.sdb.tools.databasemanagement.internal.tables.DM_Table;
import com.sap.sdb.tools.databasemanagement.internal.values.DM_SizePercentageValue;
import com.sap.sdb.tools.databasemanagement.values.IDM_SizePercentageValue;

import java.util.ArrayList;

public class DM_LogAreaUsage extends DM_DatabaseMonitorObject implements IDM_LogAreaUsage {
    
    /**
     * The value objects are created once and overwritten by refresh, so callers holding a
     * reference see later updates.
     */
    private IDM_SizePercentageValue usableSize      = new DM_SizePercentageValue();
    private IDM_SizePercentageValue usedSize        = new DM_SizePercentageValue();
    private IDM_SizePercentageValue notSavedSize    = new DM_SizePercentageValue();
    private IDM_SizePercentageValue freeSize        = new DM_SizePercentageValue(); 
    
    public DM_LogAreaUsage(IDM_Database database) {
        super(database);
    }
    
    //
    // DM_DatabaseMonitorObject
    // 
    public int getEventType() {
        return IDM_Event.DM_EVENT_LOGAREAUSAGE_REFRESHED;
    }
    
    //
    // DM_DatabaseMonitorObject
    // 
    public synchronized void refresh(boolean event) throws DM_Exception {
        DM_Logging.logAction("LogAreaUsage.refresh()");
        boolean releaseDB = false;
        try {
            if(database.getState().isOnlineAndNotFull()) {
                database.connectDB();
                releaseDB = true;

                DM_Table table = null;
                // The unit passed to setValue is 1 for the newer statistics table and 4 for the
                // page counts from the older table.
                int unit = 1;
                if (database.getVersion().getNumber() >= IDM_Version.DM_VERSION_76) {
                    table = new DM_LogStatisticsTable(database, "USABLESIZE, USEDSIZE, NOTSAVEDSIZE");
                } else {
                    // older versions report the sizes in pages
                    table = new DM_ServerDBStatsTable(database, "LOG_PAGES, USED_LOG_PAGES, LOG_NOT_SAVED");
                    unit = 4;
                }
                table.open();
                try {
                ArrayList row = table.getRow();
                // If the table returns no row, all four values keep their previous contents.
                if (row != null) {
                    // The columns are parsed in the order listed when the table was built.
                    // Long.parseLong throws NumberFormatException for a non-numeric string, and
                    // the finally blocks still close the table and release the connection.
                    long usableSizeLong   = Long.parseLong((String)row.get(0));
                    long usedSizeLong     = Long.parseLong((String)row.get(1));
                    long notSavedSizeLong = Long.parseLong((String)row.get(2));
                    usableSize.setValue(usableSizeLong, usableSizeLong, unit);
                    usedSize.setValue(usedSizeLong, usableSizeLong, unit);
                    notSavedSize.setValue(notSavedSizeLong, usableSizeLong, unit);
                    // Example: usable 1000 and used 250 give a free value of 750, and every value
                    // takes usable as its base.
                    freeSize.setValue(usableSizeLong - usedSizeLong, usableSizeLong, unit);
                }
                } finally {
                    table.close();
                }
            } else {
                usableSize.setUnknown();
                usedSize.setUnknown();
                notSavedSize.setUnknown();
                freeSize.setUnknown();
            }
        } finally {
            if(releaseDB)
                database.releaseDB();
            super.refresh(event);
        }
    }

    //
    // IDM_LogAreaUsage
    //
    public IDM_SizePercentageValue getUsableSize() {
        return usableSize;
    }
 
    public IDM_SizePercentageValue getUsedSize() {
        return usedSize;
    }
    
    public IDM_SizePercentageValue getNotSavedSize() {
        return notSavedSize;
    }
    
    //
    // IDM_LogAreaUsage
    //
    public IDM_SizePercentageValue getFreeSize() {
        return freeSize;
    }

}
