/*
 * Declares the restart information of a database. Values can be read by name as raw text, or
 * through typed getters that wrap log page numbers in IDM_LongValue and restart and log flags in
 * IDM_BooleanValue. Because it is IDM_Refreshable, the data can be reloaded after the database
 * changes.
 */
package com.sap.sdb.tools.databasemanagement;

import com.sap.sdb.tools.databasemanagement.values.IDM_BooleanValue;
import com.sap.sdb.tools.databasemanagement.values.IDM_LongValue;

public interface IDM_RestartInfo
		extends
			IDM_DatabaseObject,
			IDM_Refreshable
{
	/**
	 * Names of restart properties, spelled as plain text with spaces and mixed case. Any lookup by
	 * these names must match them exactly.
	 */
	public static final String DM_RESTARTINFO_USED_LOG_PAGE = "Used LOG Page";
	public static final String DM_RESTARTINFO_FIRST_LOG_PAGE = "First LOG Page";
	public static final String DM_RESTARTINFO_RESTARTABLE = "Restartable";
	public static final String DM_RESTARTINFO_RESTART_RECORD = "Id Restart Record";
	public static final String DM_RESTARTINFO_LOG_INFO = "Id LOG Info";

	public static final String DM_RESTARTINFO_LOG_DEVSPACE_ENABLED = "Log DevSpace Enabled";
	public static final String DM_RESTARTINFO_LOG_VOLUME_ENABLED = "Log Volume Enabled";
	public static final String DM_RESTARTINFO_LOG_AUTO_OVERWRITE = "Log Auto Overwrite";

	public static final String DM_RESTARTINFO_MASTER_SERVER = "Master Servernode";
	public static final String DM_RESTARTINFO_CONVERTER_VERSION = "Converter Version";
	public static final String DM_RESTARTINFO_OLDEST_COMPATIBLE_VERSION = "Oldest Compatible Version";
	public static final String DM_RESTARTINFO_QUEUE_COUNT = "Queue Count";
	public static final String DM_RESTARTINFO_REPOSITORY_IMPORTS = "Repository Imports";

	/**
	 * Returns the raw text of one named value, whereas the typed getters below return wrapped
	 * numbers or flags.
	 */
	public String getValue(String name);

	public IDM_LongValue getUsedLogPage();

	public IDM_LongValue getFirstLogPage();

	/**
	 * There is no name constant above for this flag, unlike most of the other getters.
	 */
	public IDM_BooleanValue getLogEmpty();

	public IDM_BooleanValue getRestartable();
	
	public IDM_BooleanValue getLogVolumeEnabled();

	public IDM_BooleanValue getLogAutoOverwrite();
	
}
