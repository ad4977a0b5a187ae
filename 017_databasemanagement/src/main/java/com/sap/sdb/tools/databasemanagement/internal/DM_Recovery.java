/*
 * Assembles the backup history items and the device-level recovery items that a recovery action
 * needs, in stages. refreshCompleteDataHistoryItems lists successful complete data backups.
 * prepareHistoryItems takes one of them and collects the incremental and log backups that go with
 * it. finalizeHistoryItems narrows those to a chosen incremental and a log starting point, and
 * finalizeRecoveryItems turns the final items into one recovery item per device. Each stage resets
 * the results of later stages, so calls must follow this order; the medium-based
 * finalizeRecoveryItems instead clears all history-based state.
 */
package com.sap.sdb.tools.databasemanagement.internal;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_ActionManager;
import com.sap.sdb.tools.databasemanagement.IDM_Backup;
import com.sap.sdb.tools.databasemanagement.IDM_BackupExternalID;
import com.sap.sdb.tools.databasemanagement.IDM_BackupHistory;
import com.sap.sdb.tools.databasemanagement.IDM_BackupHistoryItem;
import com.sap.sdb.tools.databasemanagement.IDM_BackupMedium;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_Recovery;
import com.sap.sdb.tools.databasemanagement.IDM_RecoveryAction;
import com.sap.sdb.tools.databasemanagement.IDM_RecoveryItem;
import com.sap.sdb.tools.databasemanagement.values.IDM_LongValue;

import java.util.ArrayList;
import java.util.Date;

public class DM_Recovery extends DM_DatabaseObject implements IDM_Recovery {

	// complete data backups
	private IDM_BackupHistoryItem[] completeItems = new IDM_BackupHistoryItem[0];
	/**
	 * Holds the same kind of items, but only those read before the first history-lost entry;
	 * canUseWithoutInitialization checks against this list.
	 */
	private IDM_BackupHistoryItem[] completeItemsUntilHistLost = new IDM_BackupHistoryItem[0];

	// for prepared History Items
	private IDM_BackupHistoryItem preparedCompleteItem = null;
	/**
	 * Filled by prepareHistoryItems and read by finalizeHistoryItems.
	 */
	private IDM_BackupHistoryItem[] preparedLogItems = new IDM_BackupHistoryItem[0];
	private IDM_BackupHistoryItem[] preparedIncrementalItems = new IDM_BackupHistoryItem[0];
	private Date preparedUntilDate = null;
	
	// for final History Items
	private IDM_BackupHistoryItem[] finalHistoryItems = new IDM_BackupHistoryItem[0];
	private IDM_BackupHistoryItem finalCompleteItem = null;
	private IDM_BackupHistoryItem finaIncrementalItem = null;
	private IDM_BackupHistoryItem[] finalLogItems = new IDM_BackupHistoryItem[0];

	// for final Recovery Items
	private IDM_BackupMedium finalBackupMedium = null;
	private IDM_RecoveryItem[] finalRecoveryItems = new IDM_RecoveryItem[0];
	
	public DM_Recovery(IDM_Database database) {
		super(database);
	}
	
	/**
	 * Keeps only items that are saves and OK. After a history-lost entry is read, later items
	 * still go into completeItems but no longer into the until-hist-lost list. Both arrays are
	 * numbered from 0.
	 */
	public void refreshCompleteDataHistoryItems() throws DM_Exception {
		ArrayList<IDM_BackupHistoryItem> result = new ArrayList<IDM_BackupHistoryItem>();
		ArrayList<IDM_BackupHistoryItem> resultUntilHistLost = new ArrayList<IDM_BackupHistoryItem>();
		IDM_BackupHistory history = database.getBackup().getHistory();
		history.open(null, "DAT", false, false); //$NON-NLS-1$
		IDM_BackupHistoryItem item = null;
		boolean histLost = false;
		try {
		while ((item = history.readItem()) != null) { 
			if (item.isSave() && item.isOK()) {
				result.add(item);
				if (!histLost) {
					resultUntilHistLost.add(item);
				}
			} else if (item.isHistLost()){
				histLost = true;
			}
		}
		} finally {
			// Closing in finally releases the history even if readItem throws; the fields are
			// assigned only after a full read, so a failure leaves them unchanged.
			history.close();
		}
		completeItems = getNumberedArray(result);
		completeItemsUntilHistLost = getNumberedArray(resultUntilHistLost);
	}

	/**
	 * Matches by equals and returns the stored instance, which carries this object's numbering;
	 * returns null if the item was not in the last refresh.
	 */
	public IDM_BackupHistoryItem getCompleteDataHistoryItem(IDM_BackupHistoryItem completeData) {
		IDM_BackupHistoryItem item = null;
		for (int i = 0; i < completeItems.length; i++) {
    		item = completeItems[i];
    		if (item.equals(completeData)) {
    			return item;
    		} 
    	}
		return null;
	}
	
	public IDM_BackupHistoryItem[] getCompleteDataHistoryItems(boolean histLost) {
		return getCompleteDataHistoryItems(histLost, null);
	}
	
	/**
	 * With a date, keeps only items whose DBStamp1 is strictly before it. getNumberedArray writes
	 * the new numbers into the shared item objects, replacing those set by the refresh.
	 */
	public IDM_BackupHistoryItem[] getCompleteDataHistoryItems(boolean histLost, Date untilDate) {
		IDM_BackupHistoryItem[] items;
		if (histLost) {
			items = completeItemsUntilHistLost;
		} else {
			items = completeItems;
		}
		if (untilDate != null) {
			ArrayList<IDM_BackupHistoryItem> list = new ArrayList<IDM_BackupHistoryItem>();
			for (int i = 0; i < items.length; i++) {
	    		if (items[i].getDBStamp1().before(untilDate)) {
	    			list.add(items[i]);
	    		}
	    	}
			return getNumberedArray(list); 
		}
   		// Without a date, the cached array itself is returned, not a copy.
   		return items;
	}
	
	public boolean canUseWithoutInitialization(IDM_BackupHistoryItem completeData) {
		IDM_BackupHistoryItem item = null;
		for (int i = 0; i < completeItemsUntilHistLost.length; i++) {
    		item = completeItemsUntilHistLost[i];
    		if (item.equals(completeData)) {
    			return true;
    		} 
    	}
		return false;
	}

	public void prepareHistoryItems(IDM_BackupHistoryItem completeData) throws DM_Exception {
		prepareHistoryItems(completeData, null);
	}

	public void prepareHistoryItems(IDM_BackupHistoryItem completeData, Date untilDate) throws DM_Exception {
		IDM_BackupHistory history = database.getBackup().getHistory();
		// No type filter is given, because logs and incrementals must be read alongside the
		// complete backup.
		history.open(null, null, false, false);
		boolean foundCompleteData = false;
		ArrayList<IDM_BackupHistoryItem> listLogs = new ArrayList<IDM_BackupHistoryItem>();
		ArrayList<IDM_BackupHistoryItem> listIncs = new ArrayList<IDM_BackupHistoryItem>();
		IDM_BackupHistoryItem item = null;
		// backup types: 1 complete, 2 incremental, 4 log
		try {
    	while ((item = history.readItem()) != null) { 
			// Before completeData is reached, candidate logs and incrementals are each inserted at
			// the front of their list, so each list ends up in reverse read order.
			if (!foundCompleteData) {
				if (item.equals(completeData)) {
					foundCompleteData = true;
				} else {
					if (item.isSave() && item.isOK()) {
						if (item.getBackupType() == IDM_Backup.DM_BACKUP_TYPE_LOG) {
							if (untilDate != null) {
								if (item.getDBStamp1().before(untilDate)) {
									listLogs.add(0, item);
								}
							} else {
								listLogs.add(0, item);
							}
						} else if (item.getBackupType() == IDM_Backup.DM_BACKUP_TYPE_INCREMENTAL) {
							if (untilDate != null) {
								if (item.getDBStamp1().before(untilDate)) {
									listIncs.add(0, item);
								}
							} else {
								listIncs.add(0, item);
							}
						} else if (item.getBackupType() == IDM_Backup.DM_BACKUP_TYPE_COMPLETE) {
							// Another complete backup discards the incrementals gathered so far,
							// so only those read after it and before completeData survive.
							// Example: reading I2, C, I1 and then completeData keeps only I1.
							listIncs.clear();
						}
					} else if (item.isHistLost()) {
						// A history-lost entry drops every log and incremental collected so far.
						listLogs.clear();
						listIncs.clear();
					}
				}
			} else {
				// After completeData, a log save is added only while its FromPage..ToPage range
				// contains the complete backup's log page. Example: with log page 500, a log
				// covering 400–600 is added, and one covering 601–700 ends the scan. A failed or
				// non-save entry, or a history-lost save, also ends the scan.
				if (item.isSave() && item.isOK()) {
					if (item.getBackupType() == IDM_Backup.DM_BACKUP_TYPE_LOG) {
						if ((completeData.getLogPage() >= item.getFromPage()) && (completeData.getLogPage() <= item.getToPage())) {
							// The date filter only drops an item and does not end the scan.
							if (untilDate != null) {
								if (item.getDBStamp1().before(untilDate)) {
									listLogs.add(0, item);
								}
							} else {
								listLogs.add(0, item);
							}
						} else {
							break;
						}
					} else if (!item.isHistLost()) {
						// continue with the next item
					} else {
						break;
					}
				} else {
					break;
				}
			}
    	}
		} finally {
			history.close();
		}
    	// Stores the results and clears every final field, so a new preparation discards any
    	// earlier finalize results.
    	preparedCompleteItem = completeData;
    	preparedIncrementalItems = getNumberedArray(listIncs);
    	preparedLogItems = getNumberedArray(listLogs);
    	preparedUntilDate = untilDate;
    	// reset final items
    	finalHistoryItems = new IDM_BackupHistoryItem[0];
    	finalCompleteItem = null;
    	finaIncrementalItem = null;
    	finalLogItems = new IDM_BackupHistoryItem[0];
    	finalBackupMedium = null;
    	finalRecoveryItems = new IDM_RecoveryItem[0];
	}
	
	public IDM_BackupHistoryItem getPreparedCompleteHistoryItem() {
		return preparedCompleteItem;
	}

	public IDM_BackupHistoryItem[] getPreparedIncrementalHistoryItems() {
		return preparedIncrementalItems;
	}

	public IDM_BackupHistoryItem[] getPreparedLogHistoryItems() {
		return preparedLogItems;
	}

	/**
	 * prepareHistoryItems must run first, since preparedCompleteItem is dereferenced here. The
	 * list is built as the complete backup, then the optional incremental, then the matching
	 * prepared logs.
	 */
	public void finalizeHistoryItems(IDM_BackupHistoryItem incrementalHistoryItem, IDM_LongValue firstLogPage) {
		ArrayList<IDM_BackupHistoryItem> list = new ArrayList<IDM_BackupHistoryItem>();
		ArrayList<IDM_BackupHistoryItem> listLogs = new ArrayList<IDM_BackupHistoryItem>();
		finalCompleteItem = preparedCompleteItem;
		finaIncrementalItem = null;
		list.add(finalCompleteItem);
		// A log is kept only if its ToPage reaches the log page of the incremental, or of the
		// complete backup when no incremental is given. Example: an incremental at page 800 drops
		// a log covering 400–700 and keeps one covering 701–900.
		long maxLogPage = finalCompleteItem.getLogPage();
		if (incrementalHistoryItem != null) {
			finaIncrementalItem = incrementalHistoryItem;
			list.add(finaIncrementalItem);
			maxLogPage = finaIncrementalItem.getLogPage();
		}
		for (int i = 0; i < preparedLogItems.length; i++) {
    		if (preparedLogItems[i].getToPage() >= maxLogPage) {
    			if (isGetHistoryItem(preparedLogItems[i], firstLogPage)) {
    				list.add(preparedLogItems[i]);
					listLogs.add(preparedLogItems[i]);
    			}
    		}
    	}
		// These log objects are also in list, so the next line numbers them too: the complete
		// backup gets 0, the incremental 1, and the logs follow.
		finalLogItems = listLogs.toArray(new IDM_BackupHistoryItem[listLogs.size()]);
		finalHistoryItems = getNumberedArray(list); 
		// reset recovery items
    	finalRecoveryItems = new IDM_RecoveryItem[0];
    	finalBackupMedium = null;
	}

	public IDM_BackupHistoryItem[] getFinalHistoryItems() {
		return finalHistoryItems;
	}

	public IDM_BackupHistoryItem getFinalCompleteHistoryItem() {
		return finalCompleteItem;
	}
	
	public IDM_BackupHistoryItem getFinalIncrementalHistoryItem() {
		return finaIncrementalItem;
	}

	public IDM_BackupHistoryItem[] getFinalLogHistoryItems() {
		return finalLogItems;
	}
	
	/**
	 * Fills details into each given item from a single history session, which is closed even if a
	 * read fails.
	 */
	public void refreshDetailsForHistoryItems(IDM_BackupHistoryItem[] items, boolean extended) throws DM_Exception {		
		IDM_BackupHistory history = database.getBackup().getHistory();
		history.open(null, null, true, extended);
		try {
			for (int i = 0; i < items.length; i++) {
				history.readDetails(items[i], extended);
			}
		} finally {
			history.close();
		}
	}
	
	/**
	 * Complete and incremental items yield one item per device, marked parallel when there is more
	 * than one device, plus one replace item per replacement device; a device without a matching
	 * external ID gets "". Each log yields one item from its first device and its label number, so
	 * its medium needs at least one device. Numbers run from 0 across all items. Example: a
	 * complete backup on 2 devices with 1 replacement, then 2 logs, gives 0 and 1 parallel, 2
	 * replace, 3 single and 4 replace.
	 */
	public void finalizeRecoveryItems() {
		ArrayList<IDM_RecoveryItem> list = new ArrayList<IDM_RecoveryItem>();

		IDM_BackupHistoryItem historyItem = null;
		String device, externalID;
		IDM_RecoveryItem recoveryItem;
		String[] devices;
		IDM_BackupExternalID[] externalIDs;
		int typeLog;
		int type;
		int number = 0;
		typeLog = IDM_RecoveryItem.DM_RECOVERYITEM_TYPE_SINGLE;
		for (int i = 0; i < finalHistoryItems.length; i++) {
			historyItem = finalHistoryItems[i];
			if ((historyItem.getBackupType() == IDM_Backup.DM_BACKUP_TYPE_COMPLETE) || (historyItem.getBackupType() == IDM_Backup.DM_BACKUP_TYPE_INCREMENTAL)) {
				devices = historyItem.getMedium().getDevices();
				externalIDs = historyItem.getMedium().getExternalIDs();
				type = IDM_RecoveryItem.DM_RECOVERYITEM_TYPE_SINGLE;
				if (devices.length > 1) {
					type = IDM_RecoveryItem.DM_RECOVERYITEM_TYPE_PARALLEL; // striping
				}
				for (int j = 0; j < devices.length; j++) {
					device = devices[j];
					externalID = ""; //$NON-NLS-1$
					if (j < externalIDs.length) {
						externalID = externalIDs[j].getID();
					}
					recoveryItem = new DM_RecoveryItem(historyItem, device, 0, externalID, type);
					((DM_RecoveryItem)recoveryItem).setNumber(number);
					number++;
					list.add(recoveryItem);
				}
				// device replacements
				devices = historyItem.getMedium().getDevicesReplace();
				externalIDs = historyItem.getMedium().getExternalIDsReplace();
				type = IDM_RecoveryItem.DM_RECOVERYITEM_TYPE_REPLACE; // replacement
				for (int j = 0; j < devices.length; j++) {
					device = devices[j];
					externalID = ""; //$NON-NLS-1$
					if (j < externalIDs.length) {
						externalID = externalIDs[j].getID();
					}
					recoveryItem = new DM_RecoveryItem(historyItem, device, 0, externalID, type);
					((DM_RecoveryItem)recoveryItem).setNumber(number);
					number++;
					list.add(recoveryItem);
				}
			} else {
				devices = historyItem.getMedium().getDevices();
				externalIDs = historyItem.getMedium().getExternalIDs();
				device = devices[0];
				externalID = ""; //$NON-NLS-1$
				if (externalIDs.length > 0) {
					externalID = externalIDs[0].getID();
				}
				recoveryItem = new DM_RecoveryItem(historyItem, device, historyItem.getLabelNum(), externalID, typeLog);
				((DM_RecoveryItem)recoveryItem).setNumber(number);
				number++;
				// After the first log item, every later log item is typed replace.
				typeLog = IDM_RecoveryItem.DM_RECOVERYITEM_TYPE_REPLACE; // same volume (Log)
				list.add(recoveryItem);
			}
		}
		finalRecoveryItems = list.toArray(new IDM_RecoveryItem[list.size()]);
	}

	/**
	 * Builds the items from one medium with the same rules as the history-based variant, except
	 * that a log medium uses logFileNumber as its label number. It then clears the prepared and
	 * final history state and records the medium, so getFinalHistoryItems returns an empty array
	 * afterwards.
	 */
	public void finalizeRecoveryItems(IDM_BackupMedium backupMedium, int logFileNumber) {
		ArrayList<IDM_RecoveryItem> list = new ArrayList<IDM_RecoveryItem>();

		IDM_BackupExternalID[] externalIDs = null;
		IDM_RecoveryItem recoveryItem;
		String[] devices;
		String device;
		String externalID;
		int typeLog;
		int type;
		int number = 0;
		typeLog = IDM_RecoveryItem.DM_RECOVERYITEM_TYPE_SINGLE;
		if ((backupMedium.getBackupType() == IDM_Backup.DM_BACKUP_TYPE_COMPLETE) || (backupMedium.getBackupType() == IDM_Backup.DM_BACKUP_TYPE_INCREMENTAL)) {
			devices = backupMedium.getDevices();
			externalIDs = backupMedium.getExternalIDs();
			type = IDM_RecoveryItem.DM_RECOVERYITEM_TYPE_SINGLE;
			if (devices.length > 1) {
				type = IDM_RecoveryItem.DM_RECOVERYITEM_TYPE_PARALLEL; // striping
			}
			for (int j = 0; j < devices.length; j++) {
				device = devices[j];
				externalID = ""; //$NON-NLS-1$
				if (j < externalIDs.length) {
					externalID = externalIDs[j].getID();
				}
				recoveryItem = new DM_RecoveryItem(backupMedium, device, 0, externalID, type);
				((DM_RecoveryItem)recoveryItem).setNumber(number);
				number++;
				list.add(recoveryItem);
			}
			// device replacements
			devices = backupMedium.getDevicesReplace();
			externalIDs = backupMedium.getExternalIDsReplace();
			type = IDM_RecoveryItem.DM_RECOVERYITEM_TYPE_REPLACE; // replacement
			for (int j = 0; j < devices.length; j++) {
				device = devices[j];
				externalID = ""; //$NON-NLS-1$
				if (j < externalIDs.length) {
					externalID = externalIDs[j].getID();
				}
				recoveryItem = new DM_RecoveryItem(backupMedium, device, 0, externalID, type);
				((DM_RecoveryItem)recoveryItem).setNumber(number);
				number++;
				list.add(recoveryItem);
			}
		} else {
			devices = backupMedium.getDevices();
			externalIDs = backupMedium.getExternalIDs();
			device = devices[0];
			externalID = ""; //$NON-NLS-1$
			if (externalIDs.length > 0) {
				externalID = externalIDs[0].getID();
			}
			recoveryItem = new DM_RecoveryItem(backupMedium, device, logFileNumber, externalID, typeLog);
			((DM_RecoveryItem)recoveryItem).setNumber(number);
			number++;
			typeLog = IDM_RecoveryItem.DM_RECOVERYITEM_TYPE_REPLACE; // same volume (Log)
			list.add(recoveryItem);
		}
		preparedCompleteItem = null;
    	preparedLogItems = new IDM_BackupHistoryItem[0];
    	preparedIncrementalItems = new IDM_BackupHistoryItem[0];
		finalHistoryItems = new IDM_BackupHistoryItem[0]; 
		finalCompleteItem = null;
		finaIncrementalItem = null;
		finalLogItems = new IDM_BackupHistoryItem[0];
		finalBackupMedium = backupMedium;
		finalRecoveryItems = list.toArray(new IDM_RecoveryItem[list.size()]);
	}
	
	public IDM_BackupMedium getFinalBackupMedium() {
		return finalBackupMedium;
	}
	
	public IDM_RecoveryItem[] getFinalRecoveryItems() {
		return finalRecoveryItems;
	}

	public Date getPreparedUntilDate() {
		return preparedUntilDate;
	}
	
	public IDM_ActionManager getManager() {
		return DM_DatabaseManagement.getInstance().getActionManager();
	}

	public IDM_RecoveryAction getNewAction() {
		IDM_RecoveryAction recoveryAction = new DM_RecoveryAction(database);
		return recoveryAction;
	}

	/**
	 * Runs the medium-based finalize first, so the action is prepared with an empty history array
	 * and the new recovery items.
	 */
	public IDM_RecoveryAction getNewAction(IDM_BackupMedium backupMedium, int logFileNumber) {
		finalizeRecoveryItems(backupMedium, logFileNumber);
		IDM_RecoveryAction recoveryAction = new DM_RecoveryAction(database);
		recoveryAction.setRecoveryType(DM_RECOVERY_TYPE.MEDIUM);
		recoveryAction.prepare(getFinalHistoryItems(), getFinalRecoveryItems());
		return recoveryAction;
	}

	public IDM_RecoveryAction getNewAction(IDM_BackupHistoryItem backupHistoryItem) {
		return null;
	}

	/**
	 * Writes each position, 0 to n-1, into its item; every element must be a DM_BackupHistoryItem,
	 * or the cast throws ClassCastException.
	 */
	private IDM_BackupHistoryItem[] getNumberedArray(ArrayList<IDM_BackupHistoryItem> list) {
		int number = 0;
		for (int i = 0; i < list.size(); i++) {
			((DM_BackupHistoryItem)list.get(i)).setNumber(number);
			number++;
		}
		return list.toArray(new IDM_BackupHistoryItem[list.size()]);
	}

	/**
	 * An item is excluded only when a known firstLogPage is given and the item's log page lies
	 * above it. Example: with a first page of 1000, a log page of 1200 is excluded and 900 is
	 * kept; a null or unknown value keeps every item.
	 */
	private boolean isGetHistoryItem(IDM_BackupHistoryItem historyItem, IDM_LongValue firstLogPage) {
		if (firstLogPage != null) {
			if (!firstLogPage.isUnknown()) {
				if (historyItem.getLogPage() > firstLogPage.longValue()) {
					return false;
				}
			}
		} 
		return true;
	}
}
