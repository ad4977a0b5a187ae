/*
 * Has two uses: the constructor with medium and index builds a "medium_put" command that defines
 * one part of a backup medium from positional arguments, and the plain constructor is used to list
 * the tool types the server accepts.
 */
package com.sap.sdb.tools.databasemanagement.internal.commands;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_BackupMedium;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.values.IDM_BooleanValue;
import com.sap.sdb.tools.databasemanagement.values.IDM_SizeValue;

import java.util.ArrayList;

public class DM_MediumPutCommand extends DM_DatabaseCommand {

	public DM_MediumPutCommand(IDM_Database database) {
		super(database, "medium_put");
	}

	public DM_MediumPutCommand(IDM_Database database, IDM_BackupMedium medium, String name, int index) {
		super(database, getCommand(database, medium, name, index));
	}

	public String[] getToolTypes() {
		ArrayList<String> list = new ArrayList<String>();
		// Tool types are only queried from version 0x07050100 on; older versions, and an explain
		// call that throws DM_Exception, both yield an empty array.
		if (database.getVersion().getNumber() >= 0x07050100) {
			// 7.5.01.00
			try {
				explain("\"<tool_type>\" -nolinewrap");
				// The first explain line is skipped, and each later line contributes the text
				// before its first space; lines with no space, or with a space at position zero,
				// are ignored.
				result.skipLine();
				String line;
				while ((line = result.readLineAndTrim()) != null) {
					int n = line.indexOf(" ");
					if (n > 0) {
						list.add(line.substring(0, n));
					}
				}
			} catch (DM_Exception e) {
				// no tool types available
			}
		}
		return list.toArray(new String[list.size()]);
	}

	/**
	 * index selects the entry in the medium's device, size and OS command arrays, so it must be
	 * valid for all three, while the other arguments are shared by every part. Name, device and OS
	 * command are wrapped in double quotes, and size and block size are given in pages.
	 */
	private static String getCommand(IDM_Database database, IDM_BackupMedium medium, String name, int index) {
		StringBuffer s = new StringBuffer("medium_put");
		s.append(" \"");
		s.append(name);
		s.append("\"");
		s.append(" \"");
		s.append(medium.getDevices()[index]);
		s.append("\" ");
		s.append(medium.getDeviceTypeName());
		s.append(" ");
		s.append(medium.getBackupTypeName(true));
		s.append(" ");
		s.append(medium.getSizes()[index].getTextWithoutUnit(IDM_SizeValue.DM_SIZE_UNIT_PAGES, "#"));
		s.append(" ");
		s.append(medium.getBlocksize().getTextWithoutUnit(IDM_SizeValue.DM_SIZE_UNIT_PAGES, "#"));
		s.append(" ");
		s.append(medium.getOverwrite().getText(IDM_BooleanValue.DM_BOOLEAN_TEXT_FORMAT_YES_NO));
		s.append(" ");
		s.append(medium.getAutoloader().getText(IDM_BooleanValue.DM_BOOLEAN_TEXT_FORMAT_YES_NO));
		s.append(" \"");
		s.append(medium.getOSCommands()[index]);
		s.append("\" ");
		s.append(medium.getToolType());
		return s.toString();
	}
}
