/*
 * Builds a backup_history_list command from optional filters and flags; after each run, the
 * read-command base class checks the reply for a CONTINUE marker. canReadInverted tells callers
 * whether the database version supports the inverted option.
 */
package com.sap.sdb.tools.databasemanagement.internal.commands;

import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_Version;

public class DM_BackupHistoryListCommand extends DM_BackupHistoryReadCommand
{
	public DM_BackupHistoryListCommand(IDM_Database database, String sysKey, String action, String label, boolean media, boolean extended, boolean inverted)
	{
		super(database, getCommand(database, sysKey, action, label, media, extended, inverted));
	}

	// inverted reading is supported from these encoded database versions on
	public static boolean canReadInverted(IDM_Database database)
	{
		// Taken together, the branches give true exactly when the version number reaches the
		// smallest of the four thresholds.
		boolean result = false;
		if (database.getVersion().getNumber() >= IDM_Version.DM_VERSION_75) result = true;
		else if (database.getVersion().getNumber() >= 117703683) result = true;
		else if (database.getVersion().getNumber() >= 117703454) result = true;
		else if (database.getVersion().getNumber() >= 117637163) result = true;
		return result;
	}
	
	private static String getCommand(IDM_Database database, String sysKey, String action, String label, boolean media, boolean extended, boolean inverted)
	{
		StringBuffer s = new StringBuffer("backup_history_list");

		if (sysKey != null)
		{
			s.append(" -k ");
			// sysKey, action and label are appended as given, without quoting.
			s.append(sysKey);
		}
		if (action != null)
		{
			s.append(" -a ");
			s.append(action);
		}
		if (label != null)
		{
			s.append(" -l ");
			s.append(label);
		}
		if (media)
		{
			s.append(" -m");
		}
		// The extended flag is silently dropped below DM_VERSION_7203, whereas -I is added
		// whenever inverted is set, with no canReadInverted check here.
		if (extended && database.getVersion().getNumber() >= IDM_Version.DM_VERSION_7203)
		{
			s.append(" -e");
		}
		if (inverted)
		{
			s.append(" -I");
		}

		return s.toString();
	}
}
