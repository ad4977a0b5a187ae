/*
 * Sends backup_replace to continue a backup action on its medium, naming the medium and,
 * optionally, the next device.
 */
package com.sap.sdb.tools.databasemanagement.internal.commands;

import com.sap.sdb.tools.databasemanagement.IDM_BackupAction;
import com.sap.sdb.tools.databasemanagement.IDM_Database;

public class DM_BackupReplaceCommand extends DM_BackupCommand
{
	public DM_BackupReplaceCommand(IDM_Database database, IDM_BackupAction action)
	{
		super(database, action, getCommand(action));
	}
	
	private static String getCommand(IDM_BackupAction action)
	{
		StringBuffer s = new StringBuffer("backup_replace");

		String name = action.getMedium().getName();
		// For a parallel medium, the device from the action's last result is matched
		// case-insensitively against the medium's devices, and the full name at that index is
		// used, so a match at index 2 gives getFullName(2); with no match, the plain name stays.
		if (action.getMedium().isParallel())
		{
			String device = action.getLastResult().getDevice();
			String[] devices = action.getMedium().getDevices();
			for (int i=0; i<devices.length; i++)
			{
				if (device.equalsIgnoreCase(devices[i]))
				{
					name = action.getMedium().getFullName(i);
					break;
				}
			}
		}
		s.append(" \"");
		s.append(name);
		s.append("\"");
		// The next device is quoted and appended only when it is set.
		if (action.getNextDevice() != null)
		{
			s.append(" \"");
			s.append(action.getNextDevice());
			s.append("\"");
		}
		
		return s.toString();
	}
}
