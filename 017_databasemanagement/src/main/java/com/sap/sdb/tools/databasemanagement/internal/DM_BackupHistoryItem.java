/*
 * Holds one item line of the backup history and decodes its fields on demand. Every getter slices
 * the raw line using the column boundaries of the owning DM_BackupHistory, so an item can only be
 * read while that history's layout is set. Backup type and action are derived from single
 * characters and cached. The history fills in the medium as continuation lines arrive, and the
 * medium check is created lazily.
 */
package com.sap.sdb.tools.databasemanagement.internal;

import com.sap.sdb.tools.databasemanagement.DM_Utility;
import com.sap.sdb.tools.databasemanagement.IDM_Backup;
import com.sap.sdb.tools.databasemanagement.IDM_BackupHistory;
import com.sap.sdb.tools.databasemanagement.IDM_BackupHistoryItem;
import com.sap.sdb.tools.databasemanagement.IDM_BackupHistoryMediumCheck;
import com.sap.sdb.tools.databasemanagement.IDM_BackupMedium;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.values.IDM_DateValue;

import java.text.ParseException;
import java.util.Date;

public class DM_BackupHistoryItem
	extends DM_DatabaseObject
	implements IDM_BackupHistoryItem {

	private static final String KEY_YES = "YES";

	private IDM_BackupHistory history;
	private String line;
	/**
	 * -1 means not yet computed; getLabelNum leaves it at -1 when parsing fails, so the parse is
	 * retried on every call.
	 */
	private int labelNum = -1;
	private int backupType = -1;
	private int backupAction = -1;
	private IDM_BackupMedium medium;
	private IDM_BackupHistoryMediumCheck mediumCheck;
	/**
	 * Starts at 0 and changes only through setState.
	 */
	private int state = 0;
	/**
	 * Position taken from the history's running counter, which starts at 0 after each open.
	 */
	private int number;

	public DM_BackupHistoryItem(IDM_BackupHistory history, String line, int number) {
		super(history.getDatabase());
		this.history = history;
		this.line = line;
		this.number = number;
		this.medium = null;
		this.mediumCheck = null;
	}

	/**
	 * Trimmed substring between the begin and end offsets of the given column. For example, begin
	 * 3 and end 8 return characters 3 to 7 without surrounding blanks. A line shorter than the end
	 * offset throws an exception.
	 */
	public String getValue(int colIndex) {
		return this.line.substring(((DM_BackupHistory)history).getColumnIndexHistory().beginIndex[colIndex],
				  				   ((DM_BackupHistory)history).getColumnIndexHistory().endIndex[colIndex]  ).trim();
	}

	public String getSysKey() {
		return getValue(IDM_BackupHistory.DM_BACKUPHISTORYITEM_COL_SYSKEY);
	}

	public String getLabel() {
		return getValue(IDM_BackupHistory.DM_BACKUPHISTORYITEM_COL_LABEL);
	}

	/**
	 * Number after the first four characters of the label, cached once parsed. For example, the
	 * label "ABCD0042" gives 42; an empty or non-numeric remainder leaves -1.
	 */
	public int getLabelNum() {
		if(this.labelNum == -1) {
			String s = getLabel();
			if(s.length() > 0) {
				try {
					this.labelNum = Integer.parseInt(s.substring(4));
				} catch (NumberFormatException e) {
				}
			}
		}
		return this.labelNum;
	}

	public String getAction() {
		return getValue(IDM_BackupHistory.DM_BACKUPHISTORYITEM_COL_ACTION);
	}

	public Date getDBStamp1() {
		return makeDate(getValue(IDM_BackupHistory.DM_BACKUPHISTORYITEM_COL_DBSTAMP1));
	}

	public Date getDBStamp2() {
		return makeDate(getValue(IDM_BackupHistory.DM_BACKUPHISTORYITEM_COL_DBSTAMP2));
	}

	public Date getStartDate() {
		return makeDate(getValue(IDM_BackupHistory.DM_BACKUPHISTORYITEM_COL_STARTDATE));
	}

	public Date getStopDate() {
		return makeDate(getValue(IDM_BackupHistory.DM_BACKUPHISTORYITEM_COL_STOPDATE));
	}

	public long getLogPage() {
		return getFromPage();
	}

	/**
	 * Pages and counts default to -1 when the column is blank; non-numeric text throws
	 * NumberFormatException from the parse.
	 */
	public long getFromPage() {
		return makeLong(getValue(IDM_BackupHistory.DM_BACKUPHISTORYITEM_COL_FROMPAGE), -1);
	}

	public long getToPage() {
		return makeLong(getValue(IDM_BackupHistory.DM_BACKUPHISTORYITEM_COL_TOPAGE), -1);
	}

	/**
	 * Only the exact uppercase text matches; any other value, a blank included, gives false.
	 */
	public boolean getLogRequired() {
		String s = getValue(IDM_BackupHistory.DM_BACKUPHISTORYITEM_COL_LOGREQUIRED);
		return s.equals(KEY_YES);
	}

	public String getMediumName() {
		return getValue(IDM_BackupHistory.DM_BACKUPHISTORYITEM_COL_MEDIUMNAME);
	}

	public long getPages() {
		return makeLong(getValue(IDM_BackupHistory.DM_BACKUPHISTORYITEM_COL_PAGES), -1);
	}

	public int getVolumes() {
		return makeInt(getValue(IDM_BackupHistory.DM_BACKUPHISTORYITEM_COL_VOLUMES), -1);
	}

	/**
	 * A blank return code defaults to 0, which isOK treats as success.
	 */
	public int getReturnCode() {
		return makeInt(getValue(IDM_BackupHistory.DM_BACKUPHISTORYITEM_COL_RETURNCODE), 0);
	}

	public String getReturnText() {
		return getValue(IDM_BackupHistory.DM_BACKUPHISTORYITEM_COL_RETURNTEXT);
	}

	/**
	 * Reads the untrimmed character at the start of the label column, so a leading blank there
	 * gives the unknown type. The result is cached after the first call.
	 */
	public int getBackupType() {
		if(this.backupType == -1) {
			// derived from the first character of the label column
			switch( this.line.charAt(((DM_BackupHistory)history).getColumnIndexHistory().beginIndex[IDM_BackupHistory.DM_BACKUPHISTORYITEM_COL_LABEL]) ) {
				case 'D':
					this.backupType = IDM_Backup.DM_BACKUP_TYPE_COMPLETE;
					break;
				case 'P':
					this.backupType = IDM_Backup.DM_BACKUP_TYPE_INCREMENTAL;
					break;
				case 'L':
					this.backupType = IDM_Backup.DM_BACKUP_TYPE_LOG;
					break;
				default:
					this.backupType = IDM_Backup.DM_BACKUP_TYPE_UNKNOWN;
					break;
			}
		}
		return this.backupType;
	}

	/**
	 * Chooses the action from the first character of the action column. For 'S', the character
	 * five positions further on decides between an online save ('W') and an admin save. The result
	 * is cached like the backup type.
	 */
	public int getBackupAction() {
		if(this.backupAction == -1) {
			// derived from the action column
			switch( this.line.charAt(((DM_BackupHistory)history).getColumnIndexHistory().beginIndex[IDM_BackupHistory.DM_BACKUPHISTORYITEM_COL_ACTION]) ) {
				case 'S':
					if( this.line.charAt(((DM_BackupHistory)history).getColumnIndexHistory().beginIndex[IDM_BackupHistory.DM_BACKUPHISTORYITEM_COL_ACTION]+5) == 'W' ) {
						this.backupAction = IDM_Backup.DM_BACKUP_ACTION_ID_SAVEONLINE;
					} else {
						this.backupAction = IDM_Backup.DM_BACKUP_ACTION_ID_SAVEADMIN;
					}
					break;
				case 'R':
					this.backupAction = IDM_Backup.DM_BACKUP_ACTION_ID_RESTORE;
					break;
				case 'H':
					this.backupAction = IDM_Backup.DM_BACKUP_ACTION_ID_HISTLOST;
					break;
				default:
					this.backupAction = IDM_Backup.DM_BACKUP_ACTION_ID_UNKNOWN;
					break;
			}
		}
		return this.backupAction;
	}

	public String getBackupTypeName() {
		return DM_Utility.getBackupTypeName(getBackupType(), false);
	}

	public IDM_BackupMedium getMedium() {
		return this.medium;
	}

	public boolean isSave() {
		return (getBackupAction() == IDM_Backup.DM_BACKUP_ACTION_ID_SAVEONLINE ||
				getBackupAction() == IDM_Backup.DM_BACKUP_ACTION_ID_SAVEADMIN );
	}

	public boolean isRestore() {
		return (getBackupAction() == IDM_Backup.DM_BACKUP_ACTION_ID_RESTORE);
	}

	public boolean isHistLost() {
		return (getBackupAction() == IDM_Backup.DM_BACKUP_ACTION_ID_HISTLOST);
	}

	public boolean isOK() {
		return (getReturnCode() == 0);
	}

	public int getState() {
		return this.state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public IDM_BackupHistoryMediumCheck getMediumCheck() {
		return this.mediumCheck;
	}

	/**
	 * Requires checkMedium to have run first, since mediumCheck stays null until then.
	 */
	public IDM_BackupMedium getMediumForRecovery() {
		return getMediumCheck().getBackupMediumForRecovery();
	}

	public int getNumber() {
		return this.number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	/**
	 * Creates the check once and runs check again on every call.
	 */
	public IDM_BackupHistoryMediumCheck checkMedium() {
		if(this.mediumCheck == null) {
			this.mediumCheck = new DM_BackupHistoryMediumCheck(this);
		}
		this.mediumCheck.check();
		return this.mediumCheck;
	}

	/**
	 * Items with the same system key, label and action are equal; otherwise the inherited equals
	 * decides. hashCode combines the same three fields.
	 */
	public boolean equals (Object o) {
		if (o instanceof IDM_BackupHistoryItem) {
			if ( ( (IDM_BackupHistoryItem)o).getSysKey ( ).equals ( this.getSysKey ( ) ) 	&&
					( (IDM_BackupHistoryItem)o).getLabel ( ).equals ( this.getLabel ( ) ) 		&&
					( (IDM_BackupHistoryItem)o).getAction( ).equals ( this.getAction( ) )		) {
				return true;
			}
		}
		return super.equals ( o );
	}

	public int hashCode ( ) {
		int result = getSysKey ( ).hashCode ( );
		result = 31 * result + getLabel ( ).hashCode ( );
		result = 31 * result + getAction ( ).hashCode ( );
		return result;
	}

	/**
	 * The history calls this for the first medium line of an item; readDetails calls disposeMedium
	 * before the medium is loaded again.
	 */
	public IDM_BackupMedium createMedium(IDM_Database database, DM_BackupMediumInfo info) {
		this.medium = new DM_BackupMedium(database, info);
		return this.medium;
	}

	public void disposeMedium() {
		this.medium = null;
	}

	/**
	 * An unparsable date gives null instead of an exception.
	 */
	private Date makeDate(String date) {
		try {
			return IDM_DateValue.DM_DATE_FORMAT_YYYY_MM_DD_HH_MM_SS.parse(date);
		} catch( ParseException e) {
			return null;
		}
	}

	private long makeLong(String value, long defaultValue) {
		if( value.length() > 0 ) {
			return Long.parseLong(value);
		} else {
			return defaultValue;
		}
	}

	private int makeInt(String value, int defaultValue) {
		if( value.length() > 0 ) {
			return Integer.parseInt(value);
		} else {
			return defaultValue;
		}
	}
}
