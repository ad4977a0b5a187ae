/*
 * Keeps the volumes of one type of a database in a map keyed by volume name. refresh empties the
 * map and lets a parameter command refill it and report the maximum volume count, which stays -1
 * until then. refreshIO matches rows of the server's I/O statistics to loaded volumes by device
 * path and stores their counters. getNextDevice proposes a device path for a new volume from an
 * existing one.
 */
package com.sap.sdb.tools.databasemanagement.internal;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.DM_Utility;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_Select;
import com.sap.sdb.tools.databasemanagement.IDM_Version;
import com.sap.sdb.tools.databasemanagement.IDM_Volume;
import com.sap.sdb.tools.databasemanagement.IDM_Volumes;
import com.sap.sdb.tools.databasemanagement.internal.commands.DM_ParamGetVolumesCommand;
import com.sap.sdb.tools.databasemanagement.internal.logging.DM_Logging;
import com.sap.sdb.tools.databasemanagement.internal.sql.DM_Select;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Volumes of a Database Server
 * Details see Interface
 */
public abstract class DM_Volumes extends DM_DatabaseMonitorObjectMap implements IDM_Volumes {

	private static final long serialVersionUID = 6820372312194381422L;
	
	protected DM_VOLUME_TYPE  type;
	protected int             maxVolumes;

	//Details see Interface
	public DM_Volumes(IDM_Database database, DM_VOLUME_TYPE type) {
		super(database);
		this.type = type;
		maxVolumes = -1;
	}
		
	//Details see Interface
	public synchronized void refresh(boolean event) throws DM_Exception {
		
		DM_Logging.logAction("Volumes.refresh()");

		try {
		
			// Cleared before the command runs, so if the command throws the map stays empty;
			// super.refresh still runs in the finally.
			clear();
			DM_ParamGetVolumesCommand command = new DM_ParamGetVolumesCommand(database, type);
			command.execute();
	
			maxVolumes = command.getMaxVolumes();
			command.getVolumes(this);
		}
		finally {
			super.refresh(event);
		}
	}

	//Details see Interface
	public synchronized void refreshIO() throws DM_Exception {
		
		DM_Logging.logAction("Volumes.refreshIO()");

		boolean releaseDB = false;

		try {

			if (database.getState().isOnlineAndNotFull()) {

				// releaseDB marks that this call owns the connection that the finally block
				// releases.
				database.connectDB(); releaseDB = true;

				IDM_Select select;
				// Version 7.7.02 and later read IOTHREADSTATISTICS; versions below the
				// DM_VERSION_75 bound read SYSMON_IOACCESS by DEVNAME, the rest by DEVICENAME. All
				// select the path and then four counters in the same order.
				if (database.getVersion().getNumber()>=DM_Utility.getVersionNumber(7, 7, 2, 0)) {
					
					// SDB >= V7.7.02					
					select = new DM_Select(database, "SELECT PATH, READCOUNT, READPAGECOUNT, WRITECOUNT, WRITEPAGECOUNT FROM SYSINFO.IOTHREADSTATISTICS");
				}
				else
				if (database.getVersion().getNumber()<IDM_Version.DM_VERSION_75) {

					// older servers: device column DEVNAME
					select = new DM_Select(database, "SELECT DEVNAME, READS, READPAGES, WRITES, WRITEPAGES FROM SYSMON_IOACCESS");
				}
				else {			

					// newer servers: device column DEVICENAME
					select = new DM_Select(database, "SELECT DEVICENAME, READS, READPAGES, WRITES, WRITEPAGES FROM SYSMON_IOACCESS");
				}

				select.open();
				try {

				ArrayList row;
				while ((row = select.getRow())!=null) {
					// Rows whose path matches no loaded volume are skipped; a non-numeric counter
					// throws NumberFormatException, and the finally blocks still close the select
					// and release the connection.
					DM_Volume volume = (DM_Volume)getVolume((String) row.get(0));
					if (volume != null) {
						volume.setReadCount(Long.parseLong((String) row.get(1)));
						volume.setReadPageCount(Long.parseLong((String) row.get(2)));
						volume.setWriteCount(Long.parseLong((String) row.get(3)));
						volume.setWritePageCount(Long.parseLong((String) row.get(4)));
					}
				}

				} finally {
					select.close();
				}
			}
		} finally {
			if (releaseDB) database.releaseDB();
		}
	}

	//Details see Interface
	public DM_VOLUME_TYPE getType() {
		return type;
	}

	//Details see Interface
	public IDM_Volume getVolume(int number) {
		// Zero or below returns null; otherwise the key is the volume name, so 12 in a data map
		// looks up "DATA0012".
		if (number>0) {
			return (IDM_Volume)getDMObject(DM_Volume.getName(type, number));
		}
		else {
			return null;
		}
	}

	//Details see Interface
	public IDM_Volume getVolume(String device) {
		Iterator i = this.values().iterator();
		while (i.hasNext()) {
			IDM_Volume volume = (IDM_Volume)i.next();
			// Linear scan that returns the first volume whose device equals the argument, ignoring
			// case.
			if (volume.getDevice().equalsIgnoreCase(device))
				return volume;
		}
		return null;
	}

	//Details see Interface
	public int getMaxVolumes() {
		return maxVolumes;
	}

	//Compute the next device name
	protected String getNextDevice(String device, int number) {

		String left  = "";
		String right = "";
		String num   = "";

		// Null or empty input gives an empty string; input with no digits, or whose last digit run
		// is longer than ten characters, gets "2" appended.
		if (device!=null && !device.equals("")) {

			// extract trailing number
			int pos2 = device.length()-1;
			while (pos2>=0 && (device.charAt(pos2)<'0' || device.charAt(pos2)>'9')) {
				pos2--;
			}
			if (pos2>=0) {

				int pos1;
				if (pos2>0) {
					pos1 = pos2-1;
					while (pos1>=0 && device.charAt(pos1)>='0' && device.charAt(pos1)<='9') {
						pos1--;
					}
					pos1++;
				}
				else
					pos1 = pos2;

				num = device.substring(pos1,pos2+1);
				// At most ten digits keeps Long.parseLong within range.
				if (num.length()<=10) {

					if (pos1>0)
						left = device.substring(0, pos1);

					if (pos2<device.length()-1)
						right = device.substring(pos2+1, device.length());

					// A positive number replaces the incremented value, and the pattern pads to
					// the old digit count: "DISK0001" gives "DISK0002", or "DISK0007" with number
					// 7, and "data9.dat" gives "data10.dat".
					long l = Long.parseLong(num) + 1;
					if (number>0)
						l = number;

					String pattern = "{0}{1,number,";
					for (int i=0; i<num.length(); i++)
						pattern = pattern + "0";
					pattern = pattern + "}{2}";

					Object objs[] = { left, new Long(l), right };
					return MessageFormat.format(pattern, objs);
				}
			}
			return device + "2";
		}
		else
			return "";
	}

}
