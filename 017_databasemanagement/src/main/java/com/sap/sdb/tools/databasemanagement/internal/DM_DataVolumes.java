/*
 * Holds the data volumes of a database and adds two operations to DM_Volumes. refreshUsage() loads
 * each volume's usable and used sizes from SYSINFO.DATAVOLUMES into the DM_DataVolume objects
 * already in the collection. getNewVolume() proposes the number, size, device and device type of
 * the next volume to add. It returns a new object and does not insert it into the collection.
 */
package com.sap.sdb.tools.databasemanagement.internal;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_DataVolume;
import com.sap.sdb.tools.databasemanagement.IDM_DataVolumes;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_Event;
import com.sap.sdb.tools.databasemanagement.IDM_Select;
import com.sap.sdb.tools.databasemanagement.IDM_Version;
import com.sap.sdb.tools.databasemanagement.IDM_Volume;
import com.sap.sdb.tools.databasemanagement.IDM_Volumes;
import com.sap.sdb.tools.databasemanagement.internal.logging.DM_Logging;
import com.sap.sdb.tools.databasemanagement.internal.sql.DM_Select;
import com.sap.sdb.tools.databasemanagement.internal.values.DM_SizeValue;
import com.sap.sdb.tools.databasemanagement.values.IDM_SizeValue;

import java.util.ArrayList;
import java.util.Iterator;

public class DM_DataVolumes extends DM_Volumes implements IDM_DataVolumes {

	private static final long serialVersionUID = 3145893775739293799L;

	public DM_DataVolumes(IDM_Database database) {
		super(database, IDM_Volumes.DM_VOLUME_TYPE.DATA);

	}
	
	/**
	 * Does nothing unless the database is online and not full and its version is at least
	 * DM_VERSION_76. The connection is released only when connectDB() succeeded.
	 */
	public synchronized void refreshUsage() throws DM_Exception {

		DM_Logging.logAction("DataVolumes.refreshUsage()");
		boolean releaseDB = false;
		
		try {
			
			if (database.getState().isOnlineAndNotFull()) {
				
				database.connectDB();
				releaseDB = true;

				if (database.getVersion().getNumber() >= IDM_Version.DM_VERSION_76) {

					ArrayList row;
					IDM_Select select = new DM_Select(database, "SELECT\tID, USABLESIZE, USEDSIZE FROM SYSINFO.DATAVOLUMES");
					select.open();
					try {
				
					while ((row = select.getRow()) != null) {
					
						// Rows whose ID matches no volume in the collection are skipped. The cast
						// assumes every stored volume is a DM_DataVolume.
						DM_DataVolume volume = (DM_DataVolume)getVolume(Integer.parseInt((String) row.get(0)));
						if (volume != null) {
							volume.setUsable(new DM_SizeValue(Long.parseLong((String) row.get(1)), IDM_SizeValue.DM_SIZE_UNIT_KB));
							volume.setUsed(new DM_SizeValue(Long.parseLong((String) row.get(2)), IDM_SizeValue.DM_SIZE_UNIT_KB));
						}
					}
					} finally {
						select.close();
					}
				}
			}
		
		}
		finally {
			if (releaseDB) {
				database.releaseDB();
			}
		}
		
	}

	public int getEventType() {
		return IDM_Event.DM_EVENT_DATAVOLUMES_REFRESHED;
	}

	public synchronized IDM_Volume getNewVolume() {
		
		// A negative maxVolumes means no limit. Otherwise null signals that the collection already
		// holds the maximum.
		if ((maxVolumes > -1) && (size() == maxVolumes)) {
			return(null);
		}
		else if (size() == 0) {
			
			// With no volumes yet, it proposes volume 1 with 2560 pages on a file device named
			// DAT_0001.
			IDM_SizeValue size       = new DM_SizeValue(2560L, IDM_SizeValue.DM_SIZE_UNIT_PAGES);
			String        device     = "DAT_0001";
			
			return(
				   new DM_DataVolume(database, 1, size, device, IDM_Volumes.DM_VOLUME_DEVICE_TYPE.FILE));
		}
		else {
			
			IDM_Volume first = (IDM_Volume)getDMObject(firstKey());
			
			// A gap before the lowest stored number is filled first. If the first key holds volume
			// 3, volume 1 is proposed with that volume's size and device type.
			if (first.getNumber() > 1) {
				return(
					   new DM_DataVolume(database, 1, first.getSize(), 
					   getNextDevice(first.getDevice(), 1),
					   first.getDeviceType()));
			}
			else {
				// find the end of the first run of consecutive volume numbers
				IDM_DataVolume last = null;
				
				// Walks the volumes in iteration order, taken as number order, and stops at the
				// first gap. For numbers 1, 2, 3, 5, last ends at 3 and volume 4 is proposed.
				Iterator i = values().iterator();
				while (i.hasNext()) {
					IDM_DataVolume volume = (IDM_DataVolume)i.next();
					if ((last != null) && (last.getNumber() + 1 != volume.getNumber())) {
						break;
					}
					else {
						last = volume;
					}
				}
				if (last != null) {
					return(
						   new DM_DataVolume(database, last.getNumber() + 1, last.getSize(), 
						   getNextDevice(last.getDevice(), 0),
						   last.getDeviceType()));
				}
				else {
					return(
						   new DM_DataVolume(database, size() + 1, new DM_SizeValue(), "", IDM_Volumes.DM_VOLUME_DEVICE_TYPE.FILE));
				}
			}
		}
		
	}

	/**
	 * Deletion is allowed only when the version number reaches this fixed threshold.
	 */
	public boolean isDeletePossible() {
		return database.getVersion().getNumber() >= 117833740;
	}
	
}
