/*
 * Describes one step of a recovery, built either from a backup history entry or from a backup
 * medium plus a log file number. Each getter asks the history item first when there is one, and
 * otherwise derives its answer from the medium, so callers get one view of both sources. The
 * device name, state and sequence number are held locally and can change after construction.
 * getFullDeviceName and getLogFileNumberString both build on getLogFileNumber, which depends on
 * getBackupType.
 */
package com.sap.sdb.tools.databasemanagement.internal;

import com.sap.sdb.tools.databasemanagement.DM_Utility;
import com.sap.sdb.tools.databasemanagement.IDM_Backup;
import com.sap.sdb.tools.databasemanagement.IDM_BackupHistoryItem;
import com.sap.sdb.tools.databasemanagement.IDM_BackupMedium;
import com.sap.sdb.tools.databasemanagement.IDM_RecoveryItem;

import java.text.MessageFormat;

public class DM_RecoveryItem extends DM_Object implements IDM_RecoveryItem  {


	private int  								type;							// The type of the recovery item
	/**
	 * Each constructor sets one of these two fields from its argument and the other to null. Every
	 * getter tests backupHistoryItem to choose its source.
	 */
	private IDM_BackupHistoryItem				backupHistoryItem;
	private IDM_BackupMedium					backupMedium;
	private String								device;
	private int									logFileNumber;
	private String								externalBackupID;
	private int									state;
	/**
	 * Stays zero until setNumber is called; state also starts at zero.
	 */
	private int									number = 0;


	/*
	 * Instantiates a new recovery item DM object.
	 */
	public DM_RecoveryItem(IDM_BackupHistoryItem bhi, String device, int logfileNr, String extBackupID, int type)
	{
		backupHistoryItem = bhi;
		backupMedium = null;
		this.device = device;
		logFileNumber = logfileNr;
		externalBackupID = extBackupID;
		this.type = type;
	}


	public DM_RecoveryItem(IDM_BackupMedium bm, String device, int logfileNr, String extBackupID, int type)
	{
		backupHistoryItem = null;
		backupMedium = bm;
		this.device = device;
		logFileNumber = logfileNr;
		externalBackupID = extBackupID;
		this.type = type;
	}


	public IDM_BackupHistoryItem getBackupHistoryItem()
	{
		return backupHistoryItem;
	}


	@Override
	public int getType()
	{
		return type;
	}



	@Override
	public String getLabel()
	{
		if (backupHistoryItem != null)
		{
			return backupHistoryItem.getLabel();
		}

		// 1 = data, 2 = pages, 4 and 8 = log
		switch(backupMedium.getBackupType())
		{
			case IDM_Backup.DM_BACKUP_TYPE_COMPLETE:		return "DAT_000000000";
			case IDM_Backup.DM_BACKUP_TYPE_INCREMENTAL:		return "PAG_000000000";
			case IDM_Backup.DM_BACKUP_TYPE_LOG:
			// Log and autolog media share one label, built from the log file number padded to nine
			// digits. For example, 42 gives LOG_000000042.
			case IDM_Backup.DM_BACKUP_TYPE_AUTOLOG:		return MessageFormat.format("LOG_{0,number,000000000}", logFileNumber);
		}

		// Any other backup type of the medium gives an empty label.
		return "";
	}


	@Override
	public String getMediumName()
	{
		if (backupHistoryItem != null)
		{
			return backupHistoryItem.getMediumName();
		}

		return backupMedium.getName();
	}


	@Override
	public int getBackupType()
	{
		if (backupHistoryItem != null)
		{
			return backupHistoryItem.getBackupType();
		}

		// Medium-based items report autolog as plain log. History items return their own type
		// unchanged.
		int bt = backupMedium.getBackupType();
		if (bt == IDM_Backup.DM_BACKUP_TYPE_AUTOLOG)
		{
			bt = IDM_Backup.DM_BACKUP_TYPE_LOG;
		}

		return bt;
	}


	@Override
	public String getBackupTypeName()
	{
		if (backupHistoryItem != null)
		{
			// For history items the name comes from the item's medium, not from DM_Utility.
			return backupHistoryItem.getMedium().getBackupTypeName(true);
		}

		return DM_Utility.getBackupTypeName(getBackupType(),true);
	}


	@Override
	public String getDevice()
	{
		return device;
	}


	@Override
	public int getDeviceType()
	{
		if (backupHistoryItem != null)
		{
			return backupHistoryItem.getMedium().getDeviceTypeID();
		}

		return backupMedium.getDeviceTypeID();
	}


	@Override
	public int getLogFileNumber()
	{
		// Goes through getBackupType, where a medium-based autolog already reads as log. For any
		// non-log type the stored number is hidden and 0 is returned.
		if ((getBackupType() == IDM_Backup.DM_BACKUP_TYPE_LOG) || (getBackupType() == IDM_Backup.DM_BACKUP_TYPE_AUTOLOG))
		{
			return logFileNumber;
		}

		return 0;
	}


	@Override
	public String getLogFileNumberString()
	{
		if (getLogFileNumber() > 0)
		{
			// Pads to at least three digits, so 7 becomes 007. Numbers of 0 or less give an empty
			// string.
			return MessageFormat.format("{0,number,000}", getLogFileNumber());
		}

		return "";
	}


	@Override
	public String getExternalBackupID()
	{
		return externalBackupID;
	}


	@Override
	public String getFullDeviceName()
	{
		// For example, device backup with log file 5 gives backup.005. Data and page items return
		// the device unchanged.
		if (getLogFileNumber() > 0)
		{
			return device + "." + getLogFileNumberString();
		}

		return device;
	}


	/* (non-Javadoc)
	 * @see com.sap.sdb.tools.databasemanagement.IDM_RecoveryItem#getMediumForRecovery()
	 */
	@Override
	public IDM_BackupMedium getMediumForRecovery()
	{
		if (backupHistoryItem != null)
		{
			return backupHistoryItem.getMediumForRecovery();
		}

		return backupMedium;
	}


	@Override
	public int getState()
	{
		return state;
	}


	@Override
	public void setState(int state)
	{
		this.state = state;
	}


	@Override
	public void replaceDevice(String device)
	{
		// Only the device changes; the source item, log number and type stay as they were.
		this.device = device;
	}


	@Override
	public int getNumber()
	{
		return number;
	}


	@Override
	public void setNumber(int number)
	{
		this.number = number;
	}


}
