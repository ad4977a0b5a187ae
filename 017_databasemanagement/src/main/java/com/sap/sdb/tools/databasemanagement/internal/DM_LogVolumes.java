/*
 * Proposes the next log volume for a log-type volume collection, filling in number, size, device
 * name and device type, plus mirror device fields when the database's log area is in mirrored
 * mode. getNewVolume picks a free volume number. An empty collection gets number 1 as a 1024-page
 * file volume. If number 1 is free, the new volume copies the entry under firstKey(). Otherwise it
 * extends the run of consecutive numbers that starts at the first entry. isDeletePossible always
 * reports false.
 */
package com.sap.sdb.tools.databasemanagement.internal;

import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_Event;
import com.sap.sdb.tools.databasemanagement.IDM_LogAreaSettings;
import com.sap.sdb.tools.databasemanagement.IDM_LogVolume;
import com.sap.sdb.tools.databasemanagement.IDM_LogVolumes;
import com.sap.sdb.tools.databasemanagement.IDM_Volume;
import com.sap.sdb.tools.databasemanagement.IDM_Volumes;
import com.sap.sdb.tools.databasemanagement.internal.values.DM_SizeValue;
import com.sap.sdb.tools.databasemanagement.values.IDM_SizeValue;

import java.util.Iterator;

public class DM_LogVolumes extends DM_Volumes implements IDM_LogVolumes
{
	private static final long serialVersionUID = -992325871300334009L;

	public DM_LogVolumes(IDM_Database database)
	{
		super(database, IDM_Volumes.DM_VOLUME_TYPE.LOG);
	}
	
	public int getEventType()
	{
		return IDM_Event.DM_EVENT_LOGVOLUMES_REFRESHED;
	}
	
	public synchronized IDM_Volume getNewVolume()
	{
		// Returns null once the collection holds exactly maxVolumes entries; a maxVolumes of -1 or
		// below disables the limit.
		if (maxVolumes > -1 && this.size() == maxVolumes)
			return null;

		int number = 0;
		IDM_SizeValue size = null;
		String device = null;
		IDM_Volumes.DM_VOLUME_DEVICE_TYPE deviceType = IDM_Volumes.DM_VOLUME_DEVICE_TYPE.UNKNOWN;
		String mirrorDevice = null;
		IDM_Volumes.DM_VOLUME_DEVICE_TYPE mirrorDeviceType = IDM_Volumes.DM_VOLUME_DEVICE_TYPE.UNKNOWN;
		IDM_LogVolume newLogVolume = null;
		
		if (this.size() == 0)
		{
			number = 1;
			size = new DM_SizeValue(1024L, IDM_SizeValue.DM_SIZE_UNIT_PAGES);
			device = "LOG_001";
			deviceType = IDM_Volumes.DM_VOLUME_DEVICE_TYPE.FILE;
			if (isMirrored())
			{
				mirrorDevice = "LOG_M_001";
				mirrorDeviceType = IDM_Volumes.DM_VOLUME_DEVICE_TYPE.FILE;
			}
		}
		// number is still 0 here only when the collection is non-empty, so firstKey() has an entry
		// to fetch.
		if (number == 0)
		{
			IDM_Volume first = (IDM_Volume)getDMObject(firstKey());

			// A first number above 1 means number 1 is free; the new volume takes that entry's
			// size and device types, and its device names come from getNextDevice with argument 1.
			if (first.getNumber() > 1)
			{
				number = 1;
				size = first.getSize();
				device = getNextDevice(first.getDevice(), 1);
				deviceType = first.getDeviceType();
				if (isMirrored())
				{
					mirrorDevice = getNextDevice(first.getMirror().getDevice(), 1);
					mirrorDeviceType = first.getMirror().getDeviceType();
				}
			}
		}
		if (number == 0)
		{
			DM_LogVolume last = null;
			
			// Walks the values in iteration order while numbers rise by exactly one, so last stops
			// at the end of the first consecutive run; for example, numbers 1, 2, 3, 5 leave last
			// at 3, and the new volume gets number 4.
			for (Iterator i = this.values().iterator(); i.hasNext();)
			{
				DM_LogVolume volume = (DM_LogVolume)i.next();
				
				if (last == null || last.getNumber() + 1 == volume.getNumber())
					last = volume;
				else
					break;
			}
			if (last != null)
			{
				number = last.getNumber() + 1;
				size = last.getSize();
				device = getNextDevice(last.getDevice(), 0);
				deviceType = last.getDeviceType();
				if (isMirrored())
				{
					mirrorDevice = getNextDevice(last.getMirror().getDevice(), 0);
					mirrorDeviceType = last.getMirror().getDeviceType();
				}
			}
		}
		
		newLogVolume = new DM_LogVolume(database, number, size, device, deviceType, IDM_Volumes.DM_VOLUME_DEFAULT_LOG_PARTITION);
		// Mirror fields are set only in mirrored log mode; otherwise the new volume's mirror is
		// left as the constructor made it.
		if (isMirrored())
		{
			newLogVolume.getMirror().setDevice(mirrorDevice);
			newLogVolume.getMirror().setDeviceType(mirrorDeviceType);
		}
		
		return newLogVolume;
	}
	
	public boolean isDeletePossible()
	{
		return false;
	}
	
	private boolean isMirrored()
	{
		if (database.getLogArea().getLogAreaSettings().getLogMode() == IDM_LogAreaSettings.DM_LOGAREA_LOG_MODE.MIRRORED)
			return true;
		else
			return false;
	}
}
