/*
 * Builds db_addvolume for a volume from its type name, device, device type short name and size in
 * pages, followed by the mirror's device and type when the volume is mirrored. quoteValue decides
 * from the database version whether device names are wrapped in double quotes.
 */
package com.sap.sdb.tools.databasemanagement.internal.commands;

import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_Version;
import com.sap.sdb.tools.databasemanagement.IDM_Volume;
import com.sap.sdb.tools.databasemanagement.values.IDM_SizeValue;

public class DM_DatabaseAddVolumeCommand extends DM_DatabaseCommand
{
	public DM_DatabaseAddVolumeCommand(IDM_Database database, IDM_Volume volume)
	{
		super(database, getCommand(database, volume));
	}

	private static String getCommand(IDM_Database database, IDM_Volume volume)
	{
		StringBuffer s = new StringBuffer();

		s.append("db_addvolume");
		
		s.append(" ");
		s.append(volume.getType().getName());
		
		s.append(" ");
		s.append(quoteValue(database, volume.getDevice()));
		
		s.append(" ");
		s.append(volume.getDeviceType().getShortName());

		s.append(" ");
		// The size is written as a whole number of pages.
		s.append(volume.getSize().longValue(IDM_SizeValue.DM_SIZE_UNIT_PAGES));
		
		if (volume.isMirrored())
		{
			s.append(" ");
			s.append(quoteValue(database, volume.getMirror().getDevice()));
			s.append(" ");
			s.append(volume.getMirror().getDeviceType().getShortName());
		}
				
		return s.toString();
	}

	// device names are quoted only from these encoded database versions on
	private static String quoteValue(IDM_Database database, String value)
	{
		boolean quote = false;
		
		// From DM_VERSION_76 on, devices are always quoted; from DM_VERSION_75 on, they are quoted
		// only when the patch number is at least 12, so patch 11 stays unquoted.
		if (database.getVersion().getNumber() >= IDM_Version.DM_VERSION_76)
		{
			quote = true;
		}
		else if (database.getVersion().getNumber() >= IDM_Version.DM_VERSION_75 && database.getVersion().getNumberPatch() >= 12)
		{
			quote = true;
		}
		
		if (quote)
			return "\"" + value + "\"";
		else
			return value;
	}
}
