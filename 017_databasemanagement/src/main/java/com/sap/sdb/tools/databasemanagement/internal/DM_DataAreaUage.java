/*
 * Keeps a snapshot of how the database's data area is used: usable, used, permanent, temporary and
 * free size, each a DM_SizePercentageValue in KB measured against the usable size. refresh() fills
 * these five objects in place from one row of a statistics table whose layout depends on the
 * server version. The getters return those same objects, so callers see later refreshes through
 * references they already hold. When the database is not online, or is full, all five are marked
 * unknown instead.
 */
package com.sap.sdb.tools.databasemanagement.internal;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_DataAreaUsage;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_Event;
import com.sap.sdb.tools.databasemanagement.IDM_Version;
import com.sap.sdb.tools.databasemanagement.internal.logging.DM_Logging;
import com.sap.sdb.tools.databasemanagement.internal.tables.DM_DataStatisticsTable;
import com.sap.sdb.tools.databasemanagement.internal.tables.DM_ServerDBStatsTable;
import com.sap.sdb.tools.databasemanagement.internal.tables.DM_Table;
import com.sap.sdb.tools.databasemanagement.internal.values.DM_SizePercentageValue;
import com.sap.sdb.tools.databasemanagement.values.IDM_SizePercentageValue;
import com.sap.sdb.tools.databasemanagement.values.IDM_SizeValue;

import java.util.ArrayList;

public class DM_DataAreaUage extends DM_DatabaseMonitorObject implements IDM_DataAreaUsage {

	/**
	 * These value objects are created once and updated in place by refresh(), never replaced.
	 */
	private IDM_SizePercentageValue usableSize = new DM_SizePercentageValue();
	private IDM_SizePercentageValue usedSize = new DM_SizePercentageValue();
	private IDM_SizePercentageValue usedTemporarySize = new DM_SizePercentageValue();
	private IDM_SizePercentageValue usedPermanentSize = new DM_SizePercentageValue();
	private IDM_SizePercentageValue freeSize = new DM_SizePercentageValue();

	public DM_DataAreaUage(IDM_Database database) {
		super(database);
	}

	public int getEventType() {
		return IDM_Event.DM_EVENT_DATAAREAUSAGE_REFRESHED;
	}

	/**
	 * Synchronized so two refreshes cannot interleave their updates of the five values. The
	 * finally block releases the connection only if connectDB() succeeded. super.refresh(clear)
	 * runs on every path, including a failed query or a NumberFormatException from a non-numeric
	 * column.
	 */
	public synchronized void refresh(boolean clear) throws DM_Exception {
		
		DM_Logging.logAction("DataAreaUage.refresh()");
		boolean releaseDB = false;
		
		try {
			
			if (!database.getState().isOnlineAndNotFull()) {
				usableSize.setUnknown();
				usedSize.setUnknown();
				usedPermanentSize.setUnknown();
				usedTemporarySize.setUnknown();
				freeSize.setUnknown();
			}
			else {
				
				// These stay zero if the table returns no row, so every value is then set to 0 KB
				// rather than unknown.
				long usableSizeLong = 0;
				long usedSizeLong = 0;
				long usedPermanentSizeLong = 0;
				long usedTemporarySizeLong = 0;
				
				database.connectDB();
				releaseDB = true;
				
				// From DM_VERSION_75 on, the data statistics table reports used size directly.
				// Older servers give only size, permanent pages and temporary pages.
				if (database.getVersion().getNumber() >= IDM_Version.DM_VERSION_75) {
					
					DM_Table table = new DM_DataStatisticsTable(database, "USABLESIZE, USEDSIZE, USEDPERMANENTSIZE, USEDTEMPORARYSIZE");
					table.open();
					try {
				
					ArrayList row = table.getRow();
					if (row != null) {
						usableSizeLong = Long.parseLong((String)row.get(0));
						usedSizeLong = Long.parseLong((String)row.get(1));
						usedPermanentSizeLong = Long.parseLong((String)row.get(2));
						usedTemporarySizeLong = Long.parseLong((String)row.get(3));
					}
					
					} finally {
						table.close();
					}
				}
				else {
				 
					// older versions report only permanent and temporary pages
					DM_Table table = new DM_ServerDBStatsTable(database, "SIZE, USED_PERM_PAGES, USED_TEMP_PAGES");
					table.open();
					try {
				
					ArrayList row = table.getRow();
					if (row != null) {
						usableSizeLong = Long.parseLong((String)row.get(0));
						usedPermanentSizeLong = Long.parseLong((String)row.get(1));
						usedTemporarySizeLong = Long.parseLong((String)row.get(2));
						// Used size is derived as the sum, e.g. 300 permanent plus 50 temporary
						// gives 350 used.
						usedSizeLong = usedPermanentSizeLong + usedTemporarySizeLong;
					}
					
					} finally {
						table.close();
					}
				}
				
				// usableSizeLong is passed as the base of all five values, itself included.
				// Example: usable 1000 and used 350 give free 650 against a base of 1000.
				usableSize.setValue(usableSizeLong, usableSizeLong, IDM_SizeValue.DM_SIZE_UNIT_KB);
				usedSize.setValue(usedSizeLong, usableSizeLong, IDM_SizeValue.DM_SIZE_UNIT_KB);
				usedPermanentSize.setValue(usedPermanentSizeLong, usableSizeLong, IDM_SizeValue.DM_SIZE_UNIT_KB);
				usedTemporarySize.setValue(usedTemporarySizeLong, usableSizeLong, IDM_SizeValue.DM_SIZE_UNIT_KB);
				freeSize.setValue(usableSizeLong - usedSizeLong, usableSizeLong, IDM_SizeValue.DM_SIZE_UNIT_KB);
				
			}

		}
		finally {
			if (releaseDB) {
				database.releaseDB();
			}
			super.refresh(clear);
		}
		
	}

	public IDM_SizePercentageValue getUsableSize() {
		return(usableSize);
	}

	public IDM_SizePercentageValue getUsedSize() {
		return(usedSize);
	}

	public IDM_SizePercentageValue getUsedPermanentSize() {
		return(usedPermanentSize);
	}

	public IDM_SizePercentageValue getUsedTemporarySize() {
		return(usedTemporarySize);
	}

	public IDM_SizePercentageValue getFreeSize() {
		return(freeSize);
	}
	
}
