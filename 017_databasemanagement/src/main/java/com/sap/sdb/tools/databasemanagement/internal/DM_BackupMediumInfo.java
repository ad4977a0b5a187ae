package com.sap.sdb.tools.databasemanagement.internal;

import com.sap.sdb.tools.databasemanagement.DM_Utility;
import com.sap.sdb.tools.databasemanagement.IDM_Backup;
import com.sap.sdb.tools.databasemanagement.IDM_BackupExternalID;
import com.sap.sdb.tools.databasemanagement.IDM_Version;
import com.sap.sdb.tools.databasemanagement.internal.values.DM_BooleanValue;
import com.sap.sdb.tools.databasemanagement.internal.values.DM_SizeValue;
import com.sap.sdb.tools.databasemanagement.values.IDM_BooleanValue;
import com.sap.sdb.tools.databasemanagement.values.IDM_SizeValue;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Vector;

/**
 * Class for holding information about a backup medium. Can be constructed
 * from a string from a backup definition or from a backup history.
 *
 */
public class DM_BackupMediumInfo {

	public static final int BACKUP_MEDIUM_INFO_FORMAT_DEFINITION = 0;
	public static final int BACKUP_MEDIUM_INFO_FORMAT_HISTORY = 1;

	public static final int BACKUP_HISTORY_MEDIUM_FLAG_SINGLE = 0;
	public static final int BACKUP_HISTORY_MEDIUM_FLAG_MULTI = 1;
	public static final int BACKUP_HISTORY_MEDIUM_FLAG_REPLACE = 2;

	private static final String KEY_FILE = "FILE";
	private static final String KEY_TAPE = "TAPE";
	private static final String KEY_PIPE = "PIPE";

	private static final String KEY_OLD = "OLD";

	private static final String KEY_UNKNOWN = "UNKNOWN";

	// default tool type
	private static final String KEY_NONE = "NONE";


	// keywords for histories
	private static final String KEY_HIST_FILE = "VFTFILE";
	private static final String KEY_HIST_TAPE = "VFTTAPEREW";
	private static final String KEY_HIST_PIPE = "VFTPIPE";
	private static final String KEY_HIST_NOREWIND = "VFTTAPENOREW";
	private static final String KEY_HIST_UNKNOWN = "VFTUNKNOWN";

	private static final String KEY_HIST_SINGLE = "S";
	private static final String KEY_HIST_MULTI = "M";
	private static final String KEY_HIST_REPLACE = "R";

	private String name;
	private Vector<String> subNames = new Vector<>(1);
	private Vector<String> devices = new Vector<>(1);

	private int deviceTypeID;
	private int backupTypeID;

	private Vector<IDM_SizeValue> sizes = new Vector<>(1);
	private IDM_SizeValue blocksize;

	private IDM_BooleanValue overwrite;
	private IDM_BooleanValue autoloader;

	private Vector<String> osCommands = new Vector<>(1);

	private Date created;
	private Date modified;
	private boolean oldDefinition;

	private String toolType;
	private int mediumFlag;
	private int fileNumber;

	private Vector<String> deviceReplace = new Vector<>();

	private Vector<DM_BackupExternalID> externalID = new Vector<>(1);
	private Vector<DM_BackupExternalID> externalIDReplace = new Vector<>(1);


	/**
	 * Constructor used for creating a backup medium information.
	 *
	 * @param mediumInfo Information string
	 */
	public DM_BackupMediumInfo(String mediumInfo) {
		this(mediumInfo, BACKUP_MEDIUM_INFO_FORMAT_DEFINITION, 0, null, null);
	}

	/**
	 * Constructor used for creating a backup medium information.
	 *
	 * @param mediumInfo Information string
	 * @param format Format of the information string
	 * @param backupType Backup type ID. Only used for the history format.
	 * @param kernelVersion Kernel version. Only needed for the history format.
	 * @param columnIndex Column index. Only needed for the history format.
	 */
	public DM_BackupMediumInfo(String mediumInfo, int format, int backupType, IDM_Version kernelVersion, DM_BackupHistory.ColumnIndex columnIndex) {
		// History parsing sets the tool type only for newer kernels, so older histories keep this
		// default.
		toolType = KEY_NONE;

		// An unknown format value parses nothing. Blocksize, overwrite and autoloader then stay
		// null, and their setters throw NullPointerException.
		switch (format) {
			case BACKUP_MEDIUM_INFO_FORMAT_DEFINITION:
				analyzeDefiniton(mediumInfo);
				break;

			case BACKUP_MEDIUM_INFO_FORMAT_HISTORY:
				analyzeHistory(mediumInfo, backupType, kernelVersion, columnIndex);
				break;
		}
	}


	/**
	 * Gets the backup medium name.
	 *
	 * @return Backup medium name.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets the backup medium name.
	 *
	 * @param name Backup medium name.
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Gets the sub names.
	 *
	 * @return Sub names.
	 */
	public String[] getSubNames() {
		return subNames.toArray(new String[subNames.size()]);
	}

	/**
	 * Gets the sub name.
	 *
	 * @param index Index of the sub name.
	 * @return Sub name.
	 */
	public String getSubName(int index) {
		// History entries get a sub name only for the multi-medium flag, so index 0 may not exist
		// for them.
		return subNames.get(index);
	}

	/**
	 * Sets the sub name.
	 *
	 * @param index Index of the sub name.
	 * @param name Sub name.
	 */
	public void setSubName(int index, String name) {
		subNames.set(index, name);
	}

	/**
	 * Gets the full name (name + sub name).
	 *
	 * @param index Index of the sub name.
	 * @return Full name.
	 */
	public String getFullName(int index) {
		// Joins with the backslash that splitName splits on, so name A and sub name B give "A\B".
		return (getName() + "\\" + getSubName(index));
	}

	/**
	 * Gets a device.
	 *
	 * @param index Device index.
	 * @return Device.
	 */
	public String getDevice(int index) {
		return devices.get(index);
	}

	/**
	 * Gets the device(s).
	 *
	 * @return Device(s).
	 */
	public String[] getDevices() {
		return devices.toArray(new String[devices.size()]);
	}

	/**
	 * Sets a device.
	 *
	 * @param index Device index.
	 * @param device Device.
	 */
	public void setDevice(int index, String device) {
		devices.set(index, device);
	}

	/**
	 * Gets the device type ID.
	 *
	 * @return Device type ID.
	 */
	public int getDeviceTypeID() {
		return deviceTypeID;
	}

	public void setDeviceTypeID(int deviceTypeID) {
		this.deviceTypeID = deviceTypeID;
	}

	/**
	 * Gets the device type name.
	 *
	 * @return Device type name.
	 */
	public String getDeviceTypeName() {
		// Device type codes are 1 for FILE, 2 for TAPE and 4 for PIPE. Zero and any other value
		// give UNKNOWN.
		switch(deviceTypeID) {
			case IDM_Backup.DM_BACKUP_DEVICE_TYPE_FILE:
				return KEY_FILE;

			case IDM_Backup.DM_BACKUP_DEVICE_TYPE_TAPE:
				return KEY_TAPE;

			case IDM_Backup.DM_BACKUP_DEVICE_TYPE_PIPE:
				return KEY_PIPE;

			default:
				return KEY_UNKNOWN;
		}
	}

	public void setDeviceTypeName(String deviceTypeName) {
		// Matching ignores case, and a name matching none of these leaves deviceTypeID unchanged.
		if (deviceTypeName.compareToIgnoreCase(KEY_FILE) == 0) {
			deviceTypeID = IDM_Backup.DM_BACKUP_DEVICE_TYPE_FILE;

		} else if (deviceTypeName.compareToIgnoreCase(KEY_TAPE) == 0) {
			deviceTypeID = IDM_Backup.DM_BACKUP_DEVICE_TYPE_TAPE;

		} else if (deviceTypeName.compareToIgnoreCase(KEY_PIPE) == 0) {
			deviceTypeID = IDM_Backup.DM_BACKUP_DEVICE_TYPE_PIPE;
		}
	}

	/**
	 * Gets the backup type ID.
	 *
	 * @return Backup type ID.
	 */
	public int getBackupTypeID() {
		return backupTypeID;
	}

	public void setBackupTypeID(int backupTypeID) {
		this.backupTypeID = backupTypeID;
	}

	/**
	 * Gets the backup type name.
	 *
	 * @return Backup type name.
	 */
	public String getBackupTypeName() {
		return getBackupTypeName(false);
	}

	/**
	 * Gets the backup type name.
	 *
	 * @param forMediumPutCommand Specifies if the backup type name is for
	 * 			the MEDIUM PUT command
	 * @return Backup type name
	 */
	public String getBackupTypeName(boolean forMediumPutCommand) {
		return DM_Utility.getBackupTypeName(backupTypeID, forMediumPutCommand);
	}

	public void setBackupTypeName(String backupTypeName) {
		backupTypeID = DM_Utility.getBackupTypeID(backupTypeName);
	}

	/**
	 * Gets the backup size of a parallel medium.
	 *
	 * @param index Index of the parallel medium.
	 * @return Backup size of the parallel medium.
	 */
	public IDM_SizeValue getSize(int index) {
		return sizes.get(index);
	}

	/**
	 * Gets the backup sizes of all parallel mediums.
	 *
	 * @return Backup sizes of all parallel mediums.
	 */
	public IDM_SizeValue[] getSizes() {
		// The array type is DM_SizeValue, so every stored size must be a DM_SizeValue, or toArray
		// throws ArrayStoreException.
		return sizes.toArray(new DM_SizeValue[sizes.size()]);
	}

	/**
	 * Sets the backup size of a parallel medium.
	 *
	 * @param index Index of the parallel medium.
	 * @param size Size
	 */
	public void setSize(int index, IDM_SizeValue size) {
		// Changes the stored value object in place, so a caller holding it from getSize sees the
		// new value.
		sizes.get(index).setValue(size);
	}

	/**
	 * Gets the blocksize.
	 *
	 * @return Blocksize
	 */
	public IDM_SizeValue getBlocksize() {
		return blocksize;
	}

	public void setBlocksize(IDM_SizeValue blocksize) {
		// Updates the object created during parsing, so blocksize must already be set.
		this.blocksize.setValue(blocksize);
	}

	/**
	 * Gets the overwrite flag.
	 *
	 * @return Overwrite flag
	 */
	public IDM_BooleanValue getOverwrite() {
		return overwrite;
	}

	public void setOverwrite(boolean overwrite) {
		this.overwrite.setValue(overwrite);
	}

	/**
	 * Gets the autoloader flag.
	 *
	 * @return Autoloader flag
	 */
	public IDM_BooleanValue getAutoloader() {
		return autoloader;
	}

	public void setAutoLoader(boolean autoloader) {
		this.autoloader.setValue(autoloader);
	}

	/**
	 * Gets the OS command of a parallel medium.
	 *
	 * @param index Index of the parallel medium.
	 * @return OS command.
	 */
	public String getOSCommand(int index) {
		return osCommands.get(index);
	}

	/**
	 * Gets the OS commands of all parallel mediums.
	 *
	 * @return OS commands.
	 */
	public String[] getOSCommands() {
		return osCommands.toArray(new String[osCommands.size()]);
	}

	/**
	 * Sets the OS command of a parallel medium.
	 *
	 * @param index Index of the parallel medium.
	 * @param osCommand OS command.
	 */
	public void setOSCommand(int index, String osCommand) {
		osCommands.set(index, osCommand);
	}

	/**
	 * Gets the date/time the backup medium was created.
	 *
	 * @return Backup medium creation date/time.
	 */
	public Date getCreated() {
		return created;
	}

	/**
	 * Gets the date/time the backup medium was modified.
	 *
	 * @return Backup medium modification date/time.
	 */
	public Date getModified() {
		return modified;
	}

	/**
	 * Gets whether the backup medium has an old definition.
	 *
	 * @return Whether the backup medium has an old definition.
	 */
	public boolean isOldDefinition() {
		return oldDefinition;
	}

	/**
	 * Gets the tool type.
	 *
	 * @return Tool type.
	 */
	public String getToolType() {
		return toolType;
	}

	/**
	 * Sets the tool type.
	 *
	 * @param toolType Tool type.
	 */
	public void setToolType(String toolType) {
		this.toolType = toolType;
	}

	/**
	 * Gets the medium flag (single, multi or replace).
	 *
	 * @return Medium flag.
	 */
	public int getMediumFlag() {
		return mediumFlag;
	}

	/**
	 * Gets the file number.
	 *
	 * @return File number.
	 */
	public int getFileNumber() {
		return fileNumber;
	}

	/**
	 * Gets a device replace entry.
	 *
	 * @param index Device index.
	 * @return Device replace entry.
	 */
	public String getDeviceReplace(int index) {
		return deviceReplace.get(index);
	}

	/**
	 * Gets the device replace entry/entries.
	 *
	 * @return Device replace entry/entries.
	 */
	public String[] getDevicesReplace() {
		return deviceReplace.toArray(new String[deviceReplace.size()]);
	}


	public IDM_BackupExternalID getExternalID(int index) {
		return externalID.get(index);
	}

	public IDM_BackupExternalID[] getExternalIDs() {
		// Every stored ID must be a DM_BackupExternalID to fit this array type, which the add
		// method's parameter type ensures.
		return externalID.toArray(new DM_BackupExternalID[externalID.size()]);
	}

	public IDM_BackupExternalID getExternalIDReplace(int index) {
		return externalIDReplace.get(index);
	}

	public IDM_BackupExternalID[] getExternalIDsReplace() {
		return externalIDReplace.toArray(new DM_BackupExternalID[externalIDReplace.size()]);
	}


	/**
	 * Adds a parallel medium.
	 *
	 * @param name Sub name
	 * @param device Device
	 * @param size Backup size
	 * @param osCommand OS command
	 */
	public void addParallel(String name, String device, IDM_SizeValue size, String osCommand) {
		// The four lists are indexed by parallel medium and must keep the same length. This is the
		// only method that adds to all four.
		subNames.add(name);
		devices.add(device);
		sizes.add(size);
		osCommands.add(osCommand);
	}

	/**
	 * Adds a device for replace.
	 *
	 * @param deviceForReplace Device for replace
	 */
	public void addReplace(String deviceForReplace) {
		deviceReplace.add(deviceForReplace);
	}


	public void addExternalID(DM_BackupExternalID externalID, boolean replace) {

		if (replace) {
			externalIDReplace.add(externalID);
		} else {
			this.externalID.add(externalID);
		}
	}


	/**
	 * Analyzes the definition.
	 *
	 * @param mediumInfo Information string.
	 */
	private void analyzeDefiniton(String mediumInfo) {

		// Fields are tab-separated in this fixed order: name, device, device type, backup type,
		// size, blocksize, overwrite, autoloader, OS command, created, modified, old flag, tool
		// type. Missing trailing fields take the defaults below, and split drops trailing empty
		// fields, so those count as missing. Created and modified stay null when absent.
		String[] s = mediumInfo.split("\t");

		if (s.length > 0)
			splitName(s[0].trim());

		if (s.length > 1)
			devices.add(s[1].trim());
		else
			devices.add("");

		if (s.length > 2) {
			setDeviceTypeName(s[2].trim());
		} else {
			setDeviceTypeName(KEY_FILE);
		}

		if (s.length > 3) {
			setBackupTypeName(s[3].trim());
		} else {
			setBackupTypeName("DATA");
		}

		if (s.length > 4) {
			// A non-numeric size or blocksize field throws NumberFormatException out of the
			// constructor.
			Long longsize = new Long(s[4].trim());
			sizes.add(new DM_SizeValue(longsize.longValue(), IDM_SizeValue.DM_SIZE_UNIT_PAGES));

		} else {
			sizes.add(new DM_SizeValue(0L, IDM_SizeValue.DM_SIZE_UNIT_PAGES));
		}

		if (s.length > 5) {
			Long longsize = new Long(s[5].trim());
			blocksize = new DM_SizeValue(longsize.longValue(), IDM_SizeValue.DM_SIZE_UNIT_PAGES);

		} else {
			blocksize = new DM_SizeValue(8L, IDM_SizeValue.DM_SIZE_UNIT_PAGES);
		}

		if (s.length > 6) {
			overwrite = new DM_BooleanValue(s[6].trim());

		} else {
			overwrite = new DM_BooleanValue(false);
		}

		if (s.length > 7) {
			autoloader = new DM_BooleanValue(s[7].trim());

		} else {
			autoloader = new DM_BooleanValue(false);
		}

		if (s.length > 8)
			osCommands.add(s[8].trim());
		else
			osCommands.add("");

		if (s.length > 9)
			created = makeDate(s[9].trim());

		if (s.length > 10)
			modified = makeDate(s[10].trim());

		// Only the exact, case-sensitive text OLD marks an old definition.
		if (s.length > 11)
			oldDefinition = s[11].trim().equals(KEY_OLD);

		if (s.length > 12)
			toolType = s[12].trim();
		else
			toolType = KEY_NONE;
	} // analyzeDefiniton

	/**
	 * Splits the full name (name + sub name).
	 *
	 * @param fullName Full name.
	 */
	private void splitName(String fullName) {

		// "A\B" gives name A and sub name B, and parts after the second are ignored. Without a
		// backslash a forward slash separates them instead; without either, the whole text
		// becomes the name with an empty sub name. Exactly one sub name is always added.
		String[] s = fullName.split("\\\\");

		if (s.length < 2)
			s = fullName.split("/");

		if (s.length > 1) {
			name = s[0].trim();
			subNames.add(s[1].trim());

		} else {
			name = fullName;
			subNames.add("");
		}
	} // splitName

	/**
	 * Makes a date from a 14-char (YYYYMMDDhhmmss) string.
	 *
	 * @param date 14-char string for the date
	 * @return Date
	 */
	private Date makeDate(String date) {

		// The calendar starts at the current time, so a NumberFormatException below returns the
		// current date and time.
		Calendar c = new GregorianCalendar();

		try {
			int year = (new Integer(date.substring(0, 4))).intValue();
			// Calendar months start at 0, so the text "03" becomes 2.
			int month = (new Integer(date.substring(4, 6))).intValue() - 1;
			int day = (new Integer(date.substring(6, 8))).intValue();
			int hour = (new Integer(date.substring(8, 10))).intValue();
			int minute = (new Integer(date.substring(10, 12))).intValue();
			int second = (new Integer(date.substring(12, 14))).intValue();

			c.set(year, month, day, hour, minute, second);

		} catch (NumberFormatException nfe) { /* return just made GregorianCalendar date */ }

		return c.getTime();
	} // makeDate


	/**
	 * Analyzes the backup medium information string of a backup history.
	 *
	 * @param mediumInfo Information string
	 * @param backupTypeID BackupTypeID
	 * @param kernelVersion Kernel Version
	 * @param columnIndex Column index
	 */
	private void analyzeHistory(String mediumInfo, int backupTypeID,
								IDM_Version kernelVersion,
								DM_BackupHistory.ColumnIndex columnIndex) {

		name = getHistoryValue(mediumInfo, DM_BackupHistory.DM_BACKUPHISTORYMEDIUM_COL_NAME, columnIndex); // medium name

		String s = getHistoryValue(mediumInfo, DM_BackupHistory.DM_BACKUPHISTORYMEDIUM_COL_DEVICETYPE, columnIndex); // medium type

		// VFTTAPEREW and VFTTAPENOREW both map to tape (2). A keyword matching none of these
		// leaves deviceTypeID at 0, the same as VFTUNKNOWN.
		if (s.compareToIgnoreCase(KEY_HIST_FILE) == 0) {
			deviceTypeID = IDM_Backup.DM_BACKUP_DEVICE_TYPE_FILE;

		} else if (s.compareToIgnoreCase(KEY_HIST_TAPE) == 0) {
			deviceTypeID = IDM_Backup.DM_BACKUP_DEVICE_TYPE_TAPE;

		} else if (s.compareToIgnoreCase(KEY_HIST_PIPE) == 0) {
			deviceTypeID = IDM_Backup.DM_BACKUP_DEVICE_TYPE_PIPE;

		} else if (s.compareToIgnoreCase(KEY_HIST_NOREWIND) == 0) {
			deviceTypeID = IDM_Backup.DM_BACKUP_DEVICE_TYPE_TAPE;

		} else if (s.compareToIgnoreCase(KEY_HIST_UNKNOWN) == 0) {
			deviceTypeID = IDM_Backup.DM_BACKUP_DEVICE_TYPE_UNKNOWN;
		}

		this.backupTypeID = backupTypeID;

		overwrite = new DM_BooleanValue(getHistoryValue(mediumInfo, DM_BackupHistory.DM_BACKUPHISTORYMEDIUM_COL_OVERWRITE, columnIndex)); // overwrite
		autoloader = new DM_BooleanValue(false); // always FALSE for history

		// The size and blocksize columns must hold numbers. An empty or non-numeric column throws
		// NumberFormatException out of the constructor.
		Long l = new Long(getHistoryValue(mediumInfo, DM_BackupHistory.DM_BACKUPHISTORYMEDIUM_COL_SIZE, columnIndex)); // size
		sizes.add(new DM_SizeValue(l.longValue(), IDM_SizeValue.DM_SIZE_UNIT_PAGES));

		l = new Long(getHistoryValue(mediumInfo, DM_BackupHistory.DM_BACKUPHISTORYMEDIUM_COL_BLOCKSIZE, columnIndex)); // blocksize
		blocksize = new DM_SizeValue(l.longValue(), IDM_SizeValue.DM_SIZE_UNIT_PAGES);

		osCommands.add(""); // always empty for history

		String sMediumFlag;
		String sDevice;

		// Kernels with a version number below this have no medium flag column. For them the device
		// is in column 5 and the flag counts as single. Newer kernels have the flag in column 5
		// and the device in column 6.
		if (kernelVersion.getNumber() < IDM_Version.DM_VERSION_72) {
			sMediumFlag = KEY_HIST_SINGLE;
			sDevice = getHistoryValue(mediumInfo, DM_BackupHistory.DM_BACKUPHISTORYMEDIUM_71_COL_LOCATION, columnIndex);

		} else {
			sMediumFlag = getHistoryValue(mediumInfo, DM_BackupHistory.DM_BACKUPHISTORYMEDIUM_72_COL_ACTIONKIND, columnIndex);

			// Backup type 4 always counts as a single medium, whatever the flag column holds.
			if (backupTypeID == IDM_Backup.DM_BACKUP_TYPE_LOG) {
				sMediumFlag = KEY_HIST_SINGLE;
			}

			sDevice = getHistoryValue(mediumInfo, DM_BackupHistory.DM_BACKUPHISTORYMEDIUM_72_COL_LOCATION, columnIndex);
		}

		// A flag matching none of these leaves mediumFlag at 0, which equals SINGLE.
		if (sMediumFlag.equalsIgnoreCase(KEY_HIST_SINGLE)) {
			mediumFlag = BACKUP_HISTORY_MEDIUM_FLAG_SINGLE;

		} else if (sMediumFlag.equalsIgnoreCase(KEY_HIST_MULTI)) {
			mediumFlag = BACKUP_HISTORY_MEDIUM_FLAG_MULTI;

		} else if (sMediumFlag.equalsIgnoreCase(KEY_HIST_REPLACE)) {
			mediumFlag = BACKUP_HISTORY_MEDIUM_FLAG_REPLACE;
		}

		// The tool type column exists only from this kernel version number on. Below it the tool
		// type stays NONE, as set in the constructor.
		if (kernelVersion.getNumber() >= IDM_Version.DM_VERSION_7501)
			toolType = getHistoryValue(mediumInfo, DM_BackupHistory.DM_BACKUPHISTORYMEDIUM_75_COL_TOOLTYPE, columnIndex);

		// For backup type 4 the device column holds the device and a file number joined by the
		// last dot. For example, "tape0.12" gives device "tape0" and file number 12. Without a dot
		// the file number stays 0, and a non-numeric suffix throws NumberFormatException.
		if (backupTypeID == IDM_Backup.DM_BACKUP_TYPE_LOG) {
			// device + "." + file number

			int pos = sDevice.lastIndexOf('.');

			if (pos >= 0) {
				devices.add(sDevice.substring(0, pos));
				fileNumber = Integer.parseInt(sDevice.substring(pos + 1));

			} else {
				devices.add(sDevice);
			}

		} else {
			devices.add(sDevice);
		}

		// multi-medium entries get a default sub name
		if (mediumFlag == BACKUP_HISTORY_MEDIUM_FLAG_MULTI)
			subNames.add("P01");

	} // analyzeHistory

	/**
	 * Gets the part of a field (at a specific offset) from a History line.
	 *
	 * @param originalLine Original line.
	 * @param colIndex Column index.
	 * @param columnIndex Column index table.
	 * @return Part of a field.
	 */
	private String getHistoryValue(String originalLine, int colIndex,
								   DM_BackupHistory.ColumnIndex columnIndex) {
		// Bounds come from the column table, so a line shorter than an end index throws
		// StringIndexOutOfBoundsException. Values are trimmed, so padding inside a column is
		// dropped.
		return originalLine.substring(columnIndex.beginIndex[colIndex], columnIndex.endIndex[colIndex]).trim();
	}
}
