/*
 * Turns a backup result made of tab-separated key/value fields into typed fields that the getters
 * return. The constructor runs analyzeResult when given a result, and setResult runs it again;
 * fields missing from a later result keep their earlier values. The loop reads one key and then
 * one value until readField returns null. Keys are matched case-insensitively, so the order does
 * not matter and unknown keys are passed over. Date and time parts are buffered and joined only
 * after the loop, and the result text is built last from returnCode and errorText.
 */
package com.sap.sdb.tools.databasemanagement.internal;

import com.sap.sdb.tools.databasemanagement.IDM_Backup;
import com.sap.sdb.tools.databasemanagement.IDM_BackupResult;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_Result;
import com.sap.sdb.tools.databasemanagement.internal.values.DM_BooleanValue;
import com.sap.sdb.tools.databasemanagement.internal.values.DM_DateValue;
import com.sap.sdb.tools.databasemanagement.internal.values.DM_IntValue;
import com.sap.sdb.tools.databasemanagement.internal.values.DM_LongValue;
import com.sap.sdb.tools.databasemanagement.internal.values.DM_SizeValue;
import com.sap.sdb.tools.databasemanagement.values.IDM_BooleanValue;
import com.sap.sdb.tools.databasemanagement.values.IDM_DateValue;
import com.sap.sdb.tools.databasemanagement.values.IDM_IntValue;
import com.sap.sdb.tools.databasemanagement.values.IDM_LongValue;
import com.sap.sdb.tools.databasemanagement.values.IDM_SizeValue;

/**
 * The backup result representation.
 *
 */
public class DM_BackupResult extends DM_DatabaseObject implements IDM_BackupResult {

	/**
	 * Each key is compared, after trimming, with equalsIgnoreCase, so "returncode" and
	 * "Returncode" both match.
	 */
	private final static String KEY_RC = "Returncode";
	private final static String KEY_DATE = "Date";
	private final static String KEY_TIME = "Time";
	private final static String KEY_DATABASE = "Database";
	private final static String KEY_SERVER = "Server";
	private final static String KEY_KNLVER = "Kernel Version";
	private final static String KEY_PGSTRAN = "Pages Transferred";
	private final static String KEY_PGSLEFT = "Pages Left";
	private final static String KEY_VOLUMES = "Volumes";
	private final static String KEY_MEDNAME = "Medianame";
	private final static String KEY_LOCATION = "Location";
	private final static String KEY_ERRTEXT = "Errortext";
	private final static String KEY_LABEL = "Label";
	private final static String KEY_ISCONS = "Is Consistent";
	private final static String KEY_FLOGPG = "First LOG Page";
	private final static String KEY_LLOGPG = "Last LOG Page";
	private final static String KEY_DBSTMD1 = "DB Stamp 1 Date";
	private final static String KEY_DBSTMT1 = "DB Stamp 1 Time";
	private final static String KEY_DBSTMD2 = "DB Stamp 2 Date";
	private final static String KEY_DBSTMT2 = "DB Stamp 2 Time";
	private final static String KEY_PGCNT = "Page Count";
	private final static String KEY_DEVUSE = "Devices Used";

	private final static String KEY_DBID = "Database ID";
	private final static String KEY_MAXUSEDDATAPAGE = "Max Used Data Page";

	private final static String KEY_CONVERTERPAGECNT = "Converter Page Count";
	private final static String KEY_REDOTRANSR = "Redo Transactions Read";
	private final static String KEY_REDOTRANSD = "Redo Transactions Done";

	/**
	 * Separator for both readField calls, the one for the key and the one for its value.
	 */
	private final static char TAB = '\t';


	/**
	 * Stays 0 unless a Returncode field is read, so a null or empty result reports "OK" from
	 * getErrorText.
	 */
	private int returnCode;
	private String databaseName;
	private String serverName;
	private IDM_DateValue date;
	private String version;

	private IDM_SizeValue transferred;
	private IDM_SizeValue left;
	private IDM_IntValue volumes;

	private String mediumName;
	private String device;
	private String errorText;
	private String label;

	private IDM_BooleanValue isConsistent;
	private IDM_LongValue firstLogPage;
	private IDM_LongValue lastLogPage;

	private IDM_DateValue dbStamp1;
	private IDM_DateValue dbStamp2;

	private IDM_LongValue pageCount;
	private IDM_IntValue usedDevices;

	private String databaseId;
	private IDM_LongValue maxUsedDataPages;

	private IDM_LongValue converterPageCount;
	private IDM_LongValue redoTransactionsRead;
	private IDM_LongValue redoTransactionsDone;

	/**
	 * -1 means not yet derived; getBackupType sets it from the label on its first call with a
	 * non-empty label and then keeps it, even after setResult.
	 */
	private int backupType = -1;
	private String resultText;
	/**
	 * Not taken from the result; only setNumber changes it.
	 */
	private int number = 0;

	/**
	 * Constructor.
	 *
	 * @param database Database object
	 * @param result Backup result object
	 */
	public DM_BackupResult(IDM_Database database, IDM_Result result) {
		super(database);

		// With a null result every field stays at its default, and resultText stays null until
		// setResult is called.
		if (result != null) // result may be null
			analyzeResult(result);
	}

	public int getBackupType() {
		// FULL, INC/DIFF, LOG
		if ((backupType == -1) && (label != null) && (label.length() > 0)) {

			// Only the first character of the label counts: a label starting with 'D' gives
			// complete, 'P' incremental, 'L' log, and anything else unknown. A null or empty label
			// leaves -1, and the check runs again on the next call.
			switch (label.charAt(0)) {
				case 'D':
					backupType = IDM_Backup.DM_BACKUP_TYPE_COMPLETE;
					break;
				case 'P':
					backupType = IDM_Backup.DM_BACKUP_TYPE_INCREMENTAL;
					break;
				case 'L':
					backupType = IDM_Backup.DM_BACKUP_TYPE_LOG;
					break;
				default:
					backupType = IDM_Backup.DM_BACKUP_TYPE_UNKNOWN;
					break;
			}
		}

		return backupType;
	}

	/**
	 * Set only at the end of analyzeResult: "OK" for return code 0, otherwise the code followed by
	 * the error text.
	 */
	public String getResultText() {
		return resultText;
	}

	public IDM_LongValue getConverterPageCount() {
		return converterPageCount;
	}

	public String getDatabaseId() {
		return databaseId;
	}

	public String getDatabaseName() {
		return databaseName;
	}

	public IDM_DateValue getDate() {
		return date;
	}

	public IDM_DateValue getDBStamp1() {
		return dbStamp1;
	}

	public IDM_DateValue getDBStamp2() {
		return dbStamp2;
	}

	public String getDevice() {
		return device;
	}

	/**
	 * For return code 0 this gives "OK" even if an Errortext field was read; otherwise it gives
	 * the parsed text, which is null if none came.
	 */
	public String getErrorText() {

		if (returnCode == 0)
			return "OK";

		return errorText;
	}

	public IDM_LongValue getFirstLogPage() {
		return firstLogPage;
	}

	public IDM_BooleanValue getIsConsistent() {
		return isConsistent;
	}

	public String getLabel() {
		return label;
	}

	public IDM_LongValue getLastLogPage() {
		return lastLogPage;
	}

	public IDM_SizeValue getLeft() {
		return left;
	}

	public IDM_LongValue getMaxUsedDataPages() {
		return maxUsedDataPages;
	}

	public String getMediumName() {
		return mediumName;
	}

	public IDM_LongValue getPageCount() {
		return pageCount;
	}

	public IDM_LongValue getRedoTransactionsDone() {
		return redoTransactionsDone;
	}

	public IDM_LongValue getRedoTransactionsRead() {
		return redoTransactionsRead;
	}

	public int getReturnCode() {
		return returnCode;
	}

	public String getServerName() {
		return serverName;
	}

	public IDM_SizeValue getTransferred() {
		return transferred;
	}

	public IDM_IntValue getUsedDevices() {
		return usedDevices;
	}

	public String getVersion() {
		return version;
	}

	public IDM_IntValue getVolumes() {
		return volumes;
	}


	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public void setResult(IDM_Result value) {
		analyzeResult(value);
	}


	/**
	 * Analyzes the result.
	 *
	 * @param result Backup result.
	 */
	private void analyzeResult(IDM_Result result) {

		// Dates start as null so that a missing date field leaves the value unset. Times start
		// empty, so a date read without a time still gives just the date text.
		String tempDate = null;
		String tempTime = "";
		String tempDBStamp1 = null;
		String tempDBTime1 = "";
		String tempDBStamp2 = null;
		String tempDBTime2 = "";

		// the values may come in any order

		String key = "";

		// Each key must be followed by a value field, because the value is read and trimmed right
		// after the key with no null check. A null key read ends the loop.
		while (key != null) {

			key = result.readField(TAB);

			if (key != null) {

				key = key.trim();
				String value = result.readField(TAB).trim();

				// Integer.parseInt throws NumberFormatException on a non-numeric return code,
				// which ends the analysis with later fields unread.
				if (key.equalsIgnoreCase(KEY_RC))
					returnCode = Integer.parseInt(value);

				else if (key.equalsIgnoreCase(KEY_DATE))
					tempDate = value; // must not make date now because time is missing

				else if (key.equalsIgnoreCase(KEY_TIME))
					tempTime = value;

				else if (key.equalsIgnoreCase(KEY_DATABASE))
					databaseName = value;

				else if (key.equalsIgnoreCase(KEY_SERVER))
					serverName = value;

				else if (key.equalsIgnoreCase(KEY_KNLVER))
					version = value;

				else if (key.equalsIgnoreCase(KEY_PGSTRAN))
					transferred = new DM_SizeValue(value, IDM_SizeValue.DM_SIZE_UNIT_PAGES);

				else if (key.equalsIgnoreCase(KEY_PGSLEFT))
					left = new DM_SizeValue(value, IDM_SizeValue.DM_SIZE_UNIT_PAGES);

				else if (key.equalsIgnoreCase(KEY_VOLUMES))
					volumes = new DM_IntValue(value);

				else if (key.equalsIgnoreCase(KEY_MEDNAME))
					mediumName = value;

				else if (key.equalsIgnoreCase(KEY_LOCATION))
					device = value;

				else if (key.equalsIgnoreCase(KEY_ERRTEXT))
					errorText = value;

				else if (key.equalsIgnoreCase(KEY_LABEL))
					label = value;

				else if (key.equalsIgnoreCase(KEY_ISCONS))
					isConsistent = new DM_BooleanValue(value);

				else if (key.equalsIgnoreCase(KEY_FLOGPG))
					firstLogPage = new DM_LongValue(value);

				else if (key.equalsIgnoreCase(KEY_LLOGPG))
					lastLogPage = new DM_LongValue(value);

				else if (key.equalsIgnoreCase(KEY_DBSTMD1))
					tempDBStamp1 = value; // must not make date now because time is missing

				else if (key.equalsIgnoreCase(KEY_DBSTMT1))
					tempDBTime1 = value;

				else if (key.equalsIgnoreCase(KEY_DBSTMD2))
					tempDBStamp2 = value; // must not make date now because time is missing

				else if (key.equalsIgnoreCase(KEY_DBSTMT2))
					tempDBTime2 = value;

				else if (key.equalsIgnoreCase(KEY_PGCNT))
					pageCount = new DM_LongValue(value);

				else if (key.equalsIgnoreCase(KEY_DEVUSE))
					usedDevices = new DM_IntValue(value);

				else if (key.equalsIgnoreCase(KEY_DBID))
					databaseId = value;

				else if (key.equalsIgnoreCase(KEY_MAXUSEDDATAPAGE))
					maxUsedDataPages = new DM_LongValue(value);

				else if (key.equalsIgnoreCase(KEY_CONVERTERPAGECNT))
					converterPageCount = new DM_LongValue(value);

				else if (key.equalsIgnoreCase(KEY_REDOTRANSR))
					redoTransactionsRead = new DM_LongValue(value);

				else if (key.equalsIgnoreCase(KEY_REDOTRANSD))
					redoTransactionsDone = new DM_LongValue(value);
			}
		}

		// now make the dates...

		if (tempDate != null)
			date = new DM_DateValue(tempDate + tempTime, IDM_DateValue.DM_DATE_FORMAT_YYYYMMDDHHHHMMSS);

		// Each stamp date is joined with its time in the same way as the main date, date text
		// first and then time text, and parsed in the YYYYMMDDhhmmss format. For example, a stamp
		// date field alone with no time field is parsed from the date digits only.
		if (tempDBStamp1 != null)
			dbStamp1 = new DM_DateValue(tempDBStamp1 + tempDBTime1, IDM_DateValue.DM_DATE_FORMAT_YYYYMMDDHHHHMMSS);

		if (tempDBStamp2 != null)
			dbStamp2 = new DM_DateValue(tempDBStamp2 + tempDBTime2, IDM_DateValue.DM_DATE_FORMAT_YYYYMMDDHHHHMMSS);

		// now make the text...

		if (returnCode == 0) {
			// The same text that getErrorText gives for return code 0.
			resultText = "OK";

		} else {
			// The code, a space and the error text are joined. For example, return code 5 with
			// error text "x" gives "5 x", and with no Errortext field the null text is appended as
			// "null", giving "5 null".
			StringBuffer s = new StringBuffer();

			s.append(returnCode);
			s.append(" ");
			s.append(errorText);

			resultText = s.toString();
		}
	} // analyzeResult
}
