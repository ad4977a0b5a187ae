/*
 * Builds the command that removes a volume, or with mirror set its mirror, from the database
 * parameters. The command is "param_deldevspace" below 0x07040400 and "param_delvolume" from then
 * on, followed by the volume number and the type's normal or mirror name. Unlike the add command,
 * it sends no device or size.
 */
package com.sap.sdb.tools.databasemanagement.internal.commands;

import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_Volume;

public class DM_ParamDeleteVolumeCommand extends DM_DatabaseCommand {

	public DM_ParamDeleteVolumeCommand(IDM_Database database, IDM_Volume volume) {
		this(database, volume, false);
	}

	public DM_ParamDeleteVolumeCommand(IDM_Database database, IDM_Volume volume, boolean mirror) {
		super(database, getCommand(database, volume, mirror));
	}

	private static String getCommand(IDM_Database database, IDM_Volume volume, boolean mirror) {
		StringBuffer s = new StringBuffer();
		if (database.getVersion().getNumber() < 0x07040400) {
			// 7.4.04.00
			s.append("param_deldevspace");
		} else {
			s.append("param_delvolume");
		}
		s.append(" ");
		s.append(volume.getNumber());
		s.append(" ");
		if (!mirror) {
			s.append(volume.getType().getName());
		} else {
			s.append(volume.getType().getMirrorName());
		}
		return s.toString();
	}
}
