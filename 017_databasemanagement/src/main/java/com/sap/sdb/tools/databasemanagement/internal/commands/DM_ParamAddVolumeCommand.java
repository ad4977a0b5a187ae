/*
 * Builds the command that adds a volume, or with mirror set the volume's mirror, to the database
 * parameters. Below 0x07040400 the command name is "param_adddevspace", otherwise
 * "param_addvolume". It is followed by the volume number, type name, device, device type short
 * name and size in pages.
 */
package com.sap.sdb.tools.databasemanagement.internal.commands;

import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_Volume;
import com.sap.sdb.tools.databasemanagement.values.IDM_SizeValue;

public class DM_ParamAddVolumeCommand extends DM_DatabaseCommand {

	public DM_ParamAddVolumeCommand(IDM_Database database, IDM_Volume volume) {
		this(database, volume, false);
	}

	public DM_ParamAddVolumeCommand(IDM_Database database, IDM_Volume volume, boolean mirror) {
		super(database, getCommand(database, volume, mirror));
	}

	private static String getCommand(IDM_Database database, IDM_Volume volume, boolean mirror) {
		StringBuffer s = new StringBuffer();
		if (database.getVersion().getNumber() < 0x07040400) {
			// 7.4.04.00
			s.append("param_adddevspace");
		} else {
			s.append("param_addvolume");
		}
		s.append(" ");
		s.append(volume.getNumber());
		s.append(" ");
		// With mirror set, the type's mirror name and the mirror's device and device type are
		// used, while the number and size still come from the volume itself.
		if (!mirror) {
			s.append(volume.getType().getName());
			s.append(" ");
			s.append(quoteValue(database, volume.getDevice()));
			s.append(" ");
			s.append(volume.getDeviceType().getShortName());
		} else {
			s.append(volume.getType().getMirrorName());
			s.append(" ");
			s.append(quoteValue(database, volume.getMirror().getDevice()));
			s.append(" ");
			s.append(volume.getMirror().getDeviceType().getShortName());
		}
		s.append(" ");
		s.append(volume.getSize().longValue(IDM_SizeValue.DM_SIZE_UNIT_PAGES));
		return s.toString();
	}

	/**
	 * Example: a version of 0x07060000 or higher always quotes the device; a version from
	 * 0x07050000 quotes only at patch 12 or later; any lower version sends the device bare.
	 */
	private static String quoteValue(IDM_Database database, String value) {
		boolean quote = false;
		if (database.getVersion().getNumber() >= 0x07060000) {
			// 7.6.00.00
			quote = true;
		} else {
			if (database.getVersion().getNumber() >= 0x07050000 && database.getVersion().getNumberPatch() >= 12) {
				// 7.5.00, patch 12 or later
				quote = true;
			}
		}
		if (quote) {
			return "\"" + value + "\"";
		}
		return value;
	}
}
