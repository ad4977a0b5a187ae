/*
 * Reads the data or log volume layout of a database. The constructor picks param_getdevsall or
 * param_getvolsall depending on the server version. getMaxVolumes scans the reply for the
 * maximum-count line of the chosen type. getVolumes turns each reply line into a volume through
 * getVolume and stores it. A mirrored line creates nothing; it updates the mirror of a volume the
 * database already holds with that number.
 */
package com.sap.sdb.tools.databasemanagement.internal.commands;

import com.sap.sdb.tools.databasemanagement.DM_Utility;
import com.sap.sdb.tools.databasemanagement.IDM_DataVolume;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_LogVolume;
import com.sap.sdb.tools.databasemanagement.IDM_ObjectMap;
import com.sap.sdb.tools.databasemanagement.IDM_Version;
import com.sap.sdb.tools.databasemanagement.IDM_Volumes;
import com.sap.sdb.tools.databasemanagement.internal.DM_DataVolume;
import com.sap.sdb.tools.databasemanagement.internal.DM_LogVolume;
import com.sap.sdb.tools.databasemanagement.internal.DM_ResultReader;
import com.sap.sdb.tools.databasemanagement.internal.DM_Volume;
import com.sap.sdb.tools.databasemanagement.internal.values.DM_SizeValue;
import com.sap.sdb.tools.databasemanagement.values.IDM_SizeValue;

import java.util.StringTokenizer;

public class DM_ParamGetVolumesCommand extends DM_DatabaseCommand
{
	/**
	 * The chosen type sets both the command argument and which MAX keyword getMaxVolumes accepts.
	 */
	private IDM_Volumes.DM_VOLUME_TYPE		type;

	public DM_ParamGetVolumesCommand(IDM_Database database, IDM_Volumes.DM_VOLUME_TYPE type)
	{
		super(database, getCommand(database, type));
		this.type = type;
	}
	
	public int getMaxVolumes()
	{
		String line;
		String name;
		StringTokenizer tokenizer;
		
		result.mark();
		
		while((line = result.readLine()) != null)
		{
			tokenizer = new StringTokenizer(line);
			if (tokenizer.hasMoreTokens())
			{
				name = tokenizer.nextToken().toUpperCase();
				// For DATA the count comes from a MAXDATAVOLUMES or MAXDATADEVSPACES line, and for
				// LOG from MAXLOGVOLUMES or MAXARCHIVELOGS. The second token is parsed, so
				// "MAXDATAVOLUMES 64" returns 64. Any other type returns 0 at the first non-empty
				// line.
				switch (type)
				{
					case DATA:
						if (name.startsWith("MAXDATAVOLUMES") || name.startsWith("MAXDATADEVSPACES"))
						{
							if (tokenizer.hasMoreTokens())
							{
								return Integer.parseInt(tokenizer.nextToken());
							}
						}
						break;
					case LOG:
						if (name.startsWith("MAXLOGVOLUMES") || name.startsWith("MAXARCHIVELOGS"))
						{
							if (tokenizer.hasMoreTokens())
							{
								return Integer.parseInt(tokenizer.nextToken());
							}
						}
						break;
					default:
						return 0;
				}
			}
		}
		
		// Reached only when no matching line was found, in which case 0 is returned.
		result.reset();
		
		return 0;
	}

	public void getVolumes(IDM_ObjectMap map)
	{
		String line;
		
		result.mark();
		
		while((line = result.readLine()) != null)
		{
			DM_Volume volume = getVolume(line);
			// Lines that are not volumes, and mirrored volume lines, yield null and are skipped.
			if (volume != null)
			{
				map.putDMObject(volume);
			}
		}
		
		result.reset();
	}

	/**
	 * The line holds fields split on spaces: name, size (absent for mirrors), device type letter,
	 * then the device.
	 */
	private DM_Volume getVolume(String line)
	{
		String name;
		String value;
		int number = 0;
		IDM_Volumes.DM_VOLUME_TYPE type = IDM_Volumes.DM_VOLUME_TYPE.UNKNOWN;
		long size = 0;
		IDM_Volumes.DM_VOLUME_DEVICE_TYPE deviceType = IDM_Volumes.DM_VOLUME_DEVICE_TYPE.UNKNOWN;
		String device = "";
		// This default stays unless an unmirrored log line carries a partition field.
		int partition = IDM_Volumes.DM_VOLUME_DEFAULT_LOG_PARTITION;
		boolean mirrored = false;
		
		
		DM_ResultReader reader = new DM_ResultReader(line);
		reader.setMultiSeperator(true);

		name = reader.readField(' ');
		if (name != null)
		{
			name = name.toUpperCase();

			/*
			 * identify volume type
			 */
			if (name.startsWith("DATA_VOLUME"))
			{
				type = IDM_Volumes.DM_VOLUME_TYPE.DATA;
			}
			else if (name.startsWith("DATAVOLUME"))
			{
				type = IDM_Volumes.DM_VOLUME_TYPE.DATA;
			}
			else if (name.startsWith("M_DATA_VOLUME"))
			{
				type = IDM_Volumes.DM_VOLUME_TYPE.DATA;
				mirrored = true;
			}
			else if (name.startsWith("MIRROREDDATAVOLUME"))
			{
				type = IDM_Volumes.DM_VOLUME_TYPE.DATA;
				mirrored = true;
			}
			else if (name.startsWith("LOG_VOLUME"))
			{
				type = IDM_Volumes.DM_VOLUME_TYPE.LOG;
			}
			else if (name.startsWith("LOGVOLUME"))
			{
				type = IDM_Volumes.DM_VOLUME_TYPE.LOG;
			}
			else if (name.startsWith("M_LOG_VOLUME"))
			{
				type = IDM_Volumes.DM_VOLUME_TYPE.LOG;
				mirrored = true;
			}
			else if (name.startsWith("MIRROREDLOGVOLUME"))
			{
				type = IDM_Volumes.DM_VOLUME_TYPE.LOG;
				mirrored = true;
			}
			else if (name.startsWith("DATADEV_"))
			{
				type = IDM_Volumes.DM_VOLUME_TYPE.DATA;
			}
			else if (name.startsWith("ARCHIVE_LOG_"))
			{
				type = IDM_Volumes.DM_VOLUME_TYPE.LOG;
			}
			
			if (type != IDM_Volumes.DM_VOLUME_TYPE.UNKNOWN)
			{
				
				// The number is taken from the last four characters of a data volume name and the
				// last three of a log volume name. For example, "DATA_VOLUME_0001" and
				// "LOG_VOLUME_001" both give 1. A non-digit in those places makes parseInt throw
				// NumberFormatException.
				switch (type)
				{
					case DATA:
						/*
						 * find number
						 */
						number = Integer.parseInt(name.substring(name.length() - 4));
						break;
					case LOG:
						/*
						 * find number
						 */
						number = Integer.parseInt(name.substring(name.length() - 3));
						break;
					default:
						break;
				}
				
				// Mirrored lines carry no size field, so the next field is already the device
				// type.
				if (!mirrored)
				{
					/*
					 * get size
					 */
					value = reader.readField(' ');
					if (value != null)
					{
						size = Long.parseLong(value);
					}
				}

				/*
				 * get device type
				 */
				value = reader.readField(' ');
				if (value != null)
				{
					// The letters F, L and R map to FILE, LINK and RAW; any other letter leaves
					// UNKNOWN.
					if (value.compareTo("F") == 0)
					{
						deviceType = IDM_Volumes.DM_VOLUME_DEVICE_TYPE.FILE;
					}
					else if (value.compareTo("L") == 0)
					{
						deviceType = IDM_Volumes.DM_VOLUME_DEVICE_TYPE.LINK;
					}
					else if (value.compareTo("R") == 0)
					{
						deviceType = IDM_Volumes.DM_VOLUME_DEVICE_TYPE.RAW;
					}
				}
			
				/*
				 * get partition
				 */
				if ((database.getVersion().getNumber() >= IDM_Version.DM_VERSION_77) && (type == IDM_Volumes.DM_VOLUME_TYPE.LOG) && !mirrored)
				{
					// The position is saved and blanks are skipped to peek at the first device
					// character, then the position is restored. A leading double quote selects
					// readFieldQuoted, and unquoteString strips the quotes.
					int p = reader.getPos();
					char c = '\0';
					while ((c = reader.readChar()) == ' ');
					reader.setPos(p);
					
					/*
					 * get device name
					 */
					if (c == '"')
					{
						value = reader.readFieldQuoted(' ', '"');
					}
					else
					{
						value = reader.readField(' ');
					}
					if (value != null)
					{
						device = DM_Utility.unquoteString(value, '"');
					}
					
					/*
					 * get partition number
					 */
					value = reader.readField(' ');
					if (value != null)
					{
						// If no partition field follows the device, the default partition is kept.
						partition = Integer.parseInt(value);
					}
				}
				else
				/*
				 * get device name
				 */
				{
					// Below DM_VERSION_77, and for data volumes and mirrors, the rest of the line,
					// trimmed, becomes the device name.
					value = reader.readAll().trim();
					if (value != null)
					{
						device = value;
					}
				}
			}
		}
		
		/*
		 * create new volume
		 */
		if (number > 0)
		{
			switch (type)
			{
				case DATA:
					// The mirror of the existing volume is updated in place and null is returned,
					// so nothing new is stored. If no volume has that number, the line has no
					// effect.
					if (mirrored)
					{
						IDM_DataVolume dataVolume = (IDM_DataVolume)database.getDataVolumes().getVolume(number);
						if (dataVolume != null)
						{
							dataVolume.getMirror().setDevice(device);
							dataVolume.getMirror().setDeviceType(deviceType);
						}
						return null;
					}
					else
					{
						// The size field is taken as a count of pages.
						return new DM_DataVolume(database, number, new DM_SizeValue(size, IDM_SizeValue.DM_SIZE_UNIT_PAGES), device, deviceType);
					}
				case LOG:
					if (mirrored)
					{
						IDM_LogVolume logVolume = (IDM_LogVolume)database.getLogVolumes().getVolume(number);
						if (logVolume != null)
						{
							logVolume.getMirror().setDevice(device);
							logVolume.getMirror().setDeviceType(deviceType);
						}
						return null;
					}
					else
					{
						return new DM_LogVolume(database, number, new DM_SizeValue(size, IDM_SizeValue.DM_SIZE_UNIT_PAGES), device, deviceType, partition);
					}
				default:
					return null;
			}
		}
		
		return null;
	}
	
	private static String getCommand(IDM_Database database, IDM_Volumes.DM_VOLUME_TYPE type)
	{
		// Versions below DM_VERSION_7403 use param_getdevsall and later ones use param_getvolsall,
		// each followed by the type name.
		if (database.getVersion().getNumber() < IDM_Version.DM_VERSION_7403)
		{
			return "param_getdevsall " + type.getName();
		}
		else
		{
			return "param_getvolsall " + type.getName();
		}
	}
}
