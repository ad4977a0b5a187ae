/*
 * Drives a database recovery as a step-by-step state machine. prepare loads the backup history and
 * the ordered recovery items, and each public step hands a Runnable to the inherited run method.
 * Each runnable sets currentCommand and the action state, executes one recovery command against
 * the database, and then autoReplace or analyzeResult reads the newest entry added through
 * addResult to choose the next state. currentRecoveryItem is the cursor into recoveryItems that
 * all steps share. The start step opens a session and utility session, which are released after a
 * successful result, on cancel, on done, or when start fails.
 */
package com.sap.sdb.tools.databasemanagement.internal;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_Backup;
import com.sap.sdb.tools.databasemanagement.IDM_BackupHistoryItem;
import com.sap.sdb.tools.databasemanagement.IDM_BackupHistoryMediumCheck;
import com.sap.sdb.tools.databasemanagement.IDM_BackupMedium;
import com.sap.sdb.tools.databasemanagement.IDM_BackupResult;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_Event;
import com.sap.sdb.tools.databasemanagement.IDM_Recovery;
import com.sap.sdb.tools.databasemanagement.IDM_RecoveryAction;
import com.sap.sdb.tools.databasemanagement.IDM_RecoveryItem;
import com.sap.sdb.tools.databasemanagement.IDM_Session;
import com.sap.sdb.tools.databasemanagement.IDM_UtilitySession;
import com.sap.sdb.tools.databasemanagement.internal.action.DM_DatabaseAction;
import com.sap.sdb.tools.databasemanagement.internal.commands.DM_DatabaseOnlineCommand;
import com.sap.sdb.tools.databasemanagement.internal.commands.DM_RecoveryCancelCommand;
import com.sap.sdb.tools.databasemanagement.internal.commands.DM_RecoveryIgnoreCommand;
import com.sap.sdb.tools.databasemanagement.internal.commands.DM_RecoveryReplaceCommand;
import com.sap.sdb.tools.databasemanagement.internal.commands.DM_RecoveryStartCommand;
import com.sap.sdb.tools.databasemanagement.internal.values.DM_DateValue;
import com.sap.sdb.tools.databasemanagement.internal.values.DM_LongValue;
import com.sap.sdb.tools.databasemanagement.values.IDM_DateValue;
import com.sap.sdb.tools.databasemanagement.values.IDM_LongValue;

import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

public class DM_RecoveryAction extends DM_DatabaseAction implements IDM_RecoveryAction {

	// texts for the states 6 to 9
	private static final String[] STATE_TEXT = { "STARTING", "NEXT", "REPLACE", "RESTART" };

	// Recovery
	private IDM_Recovery.DM_RECOVERY_TYPE recoveryType;
	private boolean initializeDatabaseBeforeRecovery;
	/**
	 * Starts at Long.MAX_VALUE until setFirstLogPage stores the caller's value wrapped in a new
	 * DM_LongValue.
	 */
	private IDM_LongValue firstLogPage = new DM_LongValue(Long.MAX_VALUE);
	/**
	 * Passed to the online command in the restart step; an empty DM_DateValue is used whenever no
	 * date is set.
	 */
	private IDM_DateValue untilDate = new DM_DateValue();
	/**
	 * Indexed by each history item's getNumber() in setCurrentRecoveryItem, so those numbers must
	 * be valid indexes into this array.
	 */
	private IDM_BackupHistoryItem[] historyItems;
	/**
	 * Fixed by prepare, but in MEDIUM mode addRecoveryItem appends further items while the
	 * recovery runs.
	 */
	private Vector<IDM_RecoveryItem> recoveryItems;
	/**
	 * Cursor into recoveryItems; after the last item it equals the size, and getRecoveryItem then
	 * returns null.
	 */
	private int currentRecoveryItem;
	/**
	 * Incremented only after an ignore command succeeds.
	 */
	private int ignoreCount;
	private IDM_Session session;
	private IDM_UtilitySession utilitySession;

	/**
	 * getLastResult calls lastElement, which throws NoSuchElementException while this is empty, so
	 * a result must be added before any result check runs.
	 */
	private Vector<IDM_BackupResult> results = new Vector<IDM_BackupResult>();

	private int currentCommand = COMMAND_NONE;
	
	/**
	 * recoveryType stays null until setRecoveryType is called; getText and setCurrentRecoveryItem
	 * switch on it and throw NullPointerException on null.
	 */
	public DM_RecoveryAction(IDM_Database database) {
		super(database, "RECOVERY");
		historyItems = null;
		recoveryItems = null;
		currentRecoveryItem = 0;
		ignoreCount = 0;
	}

	@Override
	public String getText() {
		// Every non-null type falls to the default branch, so the text is always RECOVERY.
		switch (this.recoveryType) {
		default:
			return "RECOVERY";
		}
	}

	public IDM_Recovery getRecovery() {
		return database.getRecovery();
	}

	public IDM_Recovery.DM_RECOVERY_TYPE getRecoveryType() {
		return this.recoveryType;
	}

	public void setRecoveryType(IDM_Recovery.DM_RECOVERY_TYPE type) {
		if (this.recoveryType != type) {
			this.recoveryType = type;
		}
	}

	public boolean isInitilizeDatabaseBeforeRecovery() {
		return this.initializeDatabaseBeforeRecovery;
	}

	public void setInitilizeDatabaseBeforeRecovery(boolean initialize) {
		this.initializeDatabaseBeforeRecovery = initialize;
	}

	public IDM_LongValue getFirstLogPage() {
		return this.firstLogPage;
	}

	public void setFirstLogPage(IDM_LongValue page) {
		this.firstLogPage = new DM_LongValue(page);
	}

	public IDM_DateValue getRecoveryUntil() {
		return this.untilDate;
	}

	/**
	 * A null date clears the limit by storing an empty DM_DateValue instead of null.
	 */
	public void setRecoveryUntil(Date date) {

		if (date != null) {
			this.untilDate = new DM_DateValue(date);
		} else {
			this.untilDate = new DM_DateValue();
		}

	}

	public IDM_BackupHistoryItem[] getBackupHistoryItems() {
		return this.historyItems;
	}

	/**
	 * Valid only after prepare, because recoveryItems is null until then.
	 */
	public IDM_RecoveryItem[] getRecoveryItems() {
		return this.recoveryItems.toArray(new IDM_RecoveryItem[this.recoveryItems.size()]);
	}

	/**
	 * Has no bounds check, unlike getRecoveryItem, so an invalid index throws.
	 */
	public IDM_BackupHistoryItem getBackupHistoryItem(int index) {
		return this.historyItems[index];
	}

	/**
	 * Returns null for any index outside the list, including the cursor once it has moved past the
	 * last item.
	 */
	public IDM_RecoveryItem getRecoveryItem(int index) {

		if (index < 0 || index >= this.recoveryItems.size()) {
			return null;
		}

		return this.recoveryItems.get(index);
	}

	/**
	 * Scans in list order and returns the first history item whose medium check exists, is not OK
	 * and is not yet resolved; returns null if there is none.
	 */
	public IDM_BackupHistoryItem getNextBackupHistoryItemToResolve() {

		IDM_BackupHistoryItem dmBackupHistoryItem = null;

		Iterator<IDM_RecoveryItem> iterator = this.recoveryItems.iterator();

		while (iterator.hasNext()) {

			IDM_RecoveryItem recoveryItem = iterator.next();

			if ((recoveryItem.getBackupHistoryItem() != null)
					&& (recoveryItem.getBackupHistoryItem().getMediumCheck() != null)
					&& (!recoveryItem.getBackupHistoryItem().getMediumCheck().isOK())
					&& (!recoveryItem.getBackupHistoryItem().getMediumCheck().isResolved())) {
				dmBackupHistoryItem = recoveryItem.getBackupHistoryItem();
				break;
			}

		}

		return dmBackupHistoryItem;

	}

	/**
	 * Throws NullPointerException once the cursor is past the end, because getCurrentRecoveryItem
	 * then returns null.
	 */
	public IDM_BackupHistoryItem getCurrentBackupHistoryItem() {
		return getCurrentRecoveryItem().getBackupHistoryItem();
	}

	public IDM_RecoveryItem getCurrentRecoveryItem() {

		return this.getRecoveryItem(this.currentRecoveryItem);

	}

	@Override
	public boolean mustReplaced() {

		// The null test only covers a null element; an empty results list already throws inside
		// getLastResult.
		IDM_BackupResult result = getLastResult();
		if ((result != null) && (result.getReturnCode() == IDM_Backup.DM_BACKUP_RC_REPLACE)) {
			return true;
		}
		return false;
	}

	@Override
	public boolean canIgnore() {
		return false;
	}
	
	public IDM_BackupResult[] getResults() {
		return results.toArray(new IDM_BackupResult[results.size()]);
	}
	
	public IDM_BackupResult getLastResult() {
		return results.lastElement();
	}

	@Override
	public String getStateText() {
		// When the superclass has no text, the state must be 6 to 9 or the STATE_TEXT index falls
		// outside the array.
		String s = super.getStateText();
		if (s == null) {
			s = STATE_TEXT[this.getState() - 6];
		}
		return s;
	}

	/**
	 * Requires recoveryType to be set first. For LAST and SELECTED, every history item runs its
	 * medium check. The cursor is then reset to 0 and the first item, or its whole parallel group,
	 * is marked CURRENT.
	 */
	public void prepare(IDM_BackupHistoryItem[] historyItems, IDM_RecoveryItem[] recoveryItems) {

		this.historyItems = new IDM_BackupHistoryItem[historyItems.length];
		System.arraycopy(historyItems, 0, this.historyItems, 0, historyItems.length);

		if ((this.recoveryType == IDM_Recovery.DM_RECOVERY_TYPE.LAST)
				|| (this.recoveryType == IDM_Recovery.DM_RECOVERY_TYPE.SELECTED)) {
			for (int i = 0; i < historyItems.length; i++) {
				historyItems[i].checkMedium();
			}
		}

		this.recoveryItems = new Vector<IDM_RecoveryItem>(Arrays.asList(recoveryItems));
		this.currentRecoveryItem = 0;

		setState(DM_ACTION_STATE_START);

		this.setCurrentRecoveryItem(IDM_Recovery.DM_RECOVERY_STATE_CURRENT);

	}

	/**
	 * Throws if the cursor is past the end. A REPLACE-type item, which addRecoveryItem creates for
	 * return code -8020, continues with the replace command; any other type restarts with the
	 * start command.
	 */
	public void next() throws DM_Exception {

		IDM_RecoveryItem recoveryItem = this.recoveryItems.get(this.currentRecoveryItem);
		if (recoveryItem.getType() == IDM_RecoveryItem.DM_RECOVERYITEM_TYPE_REPLACE) {
			run(getReplaceRunnable());
		} else {
			run(getStartRunnable());
		}

	}

	public void start() throws DM_Exception {
		run(getStartRunnable());
	}

	public void replace() throws DM_Exception {
		run(getReplaceRunnable());
	}

	public void ignore() throws DM_Exception {
		run(getIgnoreRunnable());
	}

	public void restart() throws DM_Exception {
		run(getRestartRunnable());
	}

	public void cancel() throws DM_Exception {
		run(getCancelRunnable());
	}

	public void done() throws DM_Exception {
		run(getDoneRunnable());
	}
	
	@Override
	public boolean close(boolean forced) {
		// A forced close skips the state check below; READY, RESTART, ERROR and other states are
		// closable without forcing.
		if (forced) {
			return super.close(forced);
		}
		// a running recovery must not be closed unless forced
		switch (getState()) {
		case DM_ACTION_STATE_RUNNING:
		case DM_RECOVERY_ACTION_STATE_STARTING:
		case DM_RECOVERY_ACTION_STATE_NEXT:
		case DM_RECOVERY_ACTION_STATE_REPLACE:
			return false;
		}
		return super.close(forced);
	}
	
	public int getCurrentCommand() {
		return this.currentCommand;
	}
	
	public IDM_Session getSession() {
		return session;
	}

	public void addResult(IDM_BackupResult result) {
		results.add(result);
	}

	private Runnable getStartRunnable() {

		final IDM_RecoveryAction action = this;

		Runnable runnable = new Runnable() {

			public void run() {

				// STARTING covers the time the session is being opened; the state changes to
				// RUNNING only after openSession succeeds.
				currentCommand = COMMAND_START;
				setState(DM_RECOVERY_ACTION_STATE_STARTING);

				try {
					openSession();
					setState(DM_ACTION_STATE_RUNNING);
					setCurrentRecoveryItem(IDM_Recovery.DM_RECOVERY_STATE_RUNNING);
					// For LAST and SELECTED, the medium must be created before the start command
					// executes.
					checkMedium();
					DM_RecoveryStartCommand command = new DM_RecoveryStartCommand(database, action);
					command.execute();
					// When autoReplace has already launched the next step itself, analyzing this
					// result would overwrite that step's state, so the runnable returns.
					if (autoReplace()) {
						return;
					}
					analyzeResult();
				} catch (DM_Exception e) {
					// On failure, the items are marked ERROR and the session is closed with close
					// errors swallowed, so the recorded exception stays the start failure.
					setCurrentRecoveryItem(IDM_Recovery.DM_RECOVERY_STATE_ERROR);
					setException(e);
					closeSessionWithoutException();
				}
			}
		};
		
		return runnable;

	}

	/**
	 * Opens no session and relies on the one start left open; unlike start, a failure here leaves
	 * the session open and the item states unchanged.
	 */
	private Runnable getReplaceRunnable() {

		final IDM_RecoveryAction action = this;

		Runnable runnable = new Runnable() {

			public void run() {
				
				currentCommand = COMMAND_REPLACE;

				setState(DM_ACTION_STATE_RUNNING);

				try {
					setCurrentRecoveryItem(IDM_Recovery.DM_RECOVERY_STATE_RUNNING);
					DM_RecoveryReplaceCommand command = new DM_RecoveryReplaceCommand(database, action);
					command.execute();
					if (autoReplace()) {
						return;
					}
					analyzeResult();
				} catch (DM_Exception e) {
					setException(e);
				}

			}
		};

		return runnable;

	}

	private Runnable getIgnoreRunnable() {

		final IDM_RecoveryAction action = this;

		Runnable runnable = new Runnable() {

			public void run() {

				currentCommand = COMMAND_IGNORE;
				
				setState(DM_ACTION_STATE_RUNNING);

				try {
					// Ignore does not go through autoReplace, so its result always goes straight
					// to analyzeResult.
					DM_RecoveryIgnoreCommand command = new DM_RecoveryIgnoreCommand(database, action);
					command.execute();
					ignoreCount++;
					analyzeResult();
				} catch (DM_Exception e) {
					setException(e);
				}

			}
		};

		return runnable;

	}

	private Runnable getRestartRunnable() {

		Runnable runnable = new Runnable() {

			public void run() {

				currentCommand = COMMAND_RESTART;

				setState(DM_ACTION_STATE_RUNNING);

				try {
					// Brings the database online with the FAST kernel, bounded by untilDate when a
					// date has been set.
					DM_DatabaseOnlineCommand command = new DM_DatabaseOnlineCommand(database,
							IDM_Database.DM_KERNEL_TYPE.FAST, untilDate);
					command.execute();
					refreshDatabaseState();
					setState(DM_ACTION_STATE_READY);
				} catch (DM_Exception e) {
					setException(e);
				}

			}
		};

		return runnable;

	}

	private Runnable getCancelRunnable() {

		final IDM_RecoveryAction action = this;
		
		Runnable runnable = new Runnable() {

			public void run() {

				currentCommand = COMMAND_CANCEL;

				setState(DM_ACTION_STATE_RUNNING);

				try {
					// The session is closed before the database state is refreshed, and the state
					// becomes CANCELED only if both succeed.
					DM_RecoveryCancelCommand command = new DM_RecoveryCancelCommand(database, action);
					command.execute();
					closeSession();
					refreshDatabaseState();
					setState(DM_ACTION_STATE_CANCELED);
				} catch (DM_Exception e) {
					setException(e);
				}

			}
		};

		return runnable;

	}

	private Runnable getDoneRunnable() {

		Runnable runnable = new Runnable() {

			public void run() {

				// The state is captured before switching to RUNNING so that an ERROR or CANCELED
				// outcome survives done; any other prior state ends as READY.
				final int state = getState();
				setState(DM_ACTION_STATE_RUNNING);

				try {
					closeSession();
					setState(state == DM_ACTION_STATE_ERROR || state == DM_ACTION_STATE_CANCELED ? state : DM_ACTION_STATE_READY);
				} catch (DM_Exception e) {
					setException(e);
				}

			}
		};

		return runnable;

	}

	/**
	 * Reuses an existing session or utility session, so repeated start steps do not open a second
	 * connection.
	 */
	private void openSession() throws DM_Exception {

		if (this.session == null) {
			this.session = this.database.getSubSession();
		}

		if (this.utilitySession == null) {
			this.utilitySession = new DM_UtilitySession(this.database, this.session);
			this.utilitySession.connect();
		}

	}

	/**
	 * The utility session is released before the session it was built on is disconnected. Both
	 * fields are nulled so the next openSession creates new ones.
	 */
	private void closeSession() throws DM_Exception {
		if (this.utilitySession != null) {
			this.utilitySession.release();
			this.utilitySession = null;
		}
		if (this.session != null) {
			this.session.disconnect();
			this.session = null;
		}

	}
	
	/**
	 * Close errors are swallowed so they cannot replace the exception already being reported.
	 */
	private void closeSessionWithoutException() {
		
		try {
			closeSession();
		} catch (DM_Exception e) {
			
		}
		
	}
	
	/**
	 * REPLACE and INVALID_FILE both stop in the REPLACE state and wait for replace or ignore. On
	 * OK, the database state and restart info are refreshed and the cursor advances. If an item
	 * remains, the state becomes NEXT; otherwise it becomes RESTART when the database is in admin
	 * state and restartable, else READY. The session is closed only on OK; any other code leaves
	 * it open in ERROR.
	 */
	protected void analyzeResult() throws DM_Exception {

		IDM_BackupResult result = getLastResult();

		switch (result.getReturnCode()) {
		case IDM_Backup.DM_BACKUP_RC_REPLACE:
			setState(DM_RECOVERY_ACTION_STATE_REPLACE);
			break;
		case IDM_Backup.DM_BACKUP_RC_INVALID_FILE:
			setState(DM_RECOVERY_ACTION_STATE_REPLACE);
			break;
		case IDM_Backup.DM_BACKUP_RC_OK:
			refreshDatabaseState();
			refreshRestartInfo();
			if (setNextRecoveryItem()) {
				setState(DM_RECOVERY_ACTION_STATE_NEXT);
			} else {
				if (getDatabase().getState().isAdmin()) {
					if (getDatabase().getRestartInfo().getRestartable().value()) {
						setState(DM_RECOVERY_ACTION_STATE_RESTART);
					} else {
						setState(DM_ACTION_STATE_READY);
					}
				} else {
					setState(DM_ACTION_STATE_READY);
				}
			}
			closeSession();
			break;
		default:
			setState(DM_ACTION_STATE_ERROR);
			break;
		}

	}

	/**
	 * Does nothing when the cursor is past the end, and then also skips propertyChanged.
	 */
	private void setCurrentRecoveryItem(int state) {

		if (this.currentRecoveryItem >= this.recoveryItems.size()) {
			return;
		}

		int i = this.currentRecoveryItem;
		switch (this.recoveryType) {
		case LAST:
		case SELECTED:
			// Example: items [P#3, P#3, S#4] with the cursor at 0 under LAST both P#3 items and
			// historyItems[3] get the state, while S#4 is left alone.
			if (this.recoveryItems.get(i).getType() == IDM_RecoveryItem.DM_RECOVERYITEM_TYPE_PARALLEL) {
				int number = this.recoveryItems.get(i).getBackupHistoryItem().getNumber();
				while ((i < this.recoveryItems.size())
						&& (this.recoveryItems.get(i).getType() == IDM_RecoveryItem.DM_RECOVERYITEM_TYPE_PARALLEL)
						&& (this.recoveryItems.get(i).getBackupHistoryItem().getNumber() == number)) {
					this.recoveryItems.get(i).setState(state);
					this.historyItems[this.recoveryItems.get(i).getBackupHistoryItem().getNumber()].setState(state);
					i++;
				}
			} else {
				this.recoveryItems.get(i).setState(state);
				this.historyItems[this.recoveryItems.get(i).getBackupHistoryItem().getNumber()].setState(state);
			}
			break;
		case MEDIUM:
			// MEDIUM marks every consecutive parallel item whatever its history number, and does
			// not touch historyItems.
			if (this.recoveryItems.get(i).getType() == IDM_RecoveryItem.DM_RECOVERYITEM_TYPE_PARALLEL) {
				while ((i < this.recoveryItems.size())
						&& (this.recoveryItems.get(i).getType() == IDM_RecoveryItem.DM_RECOVERYITEM_TYPE_PARALLEL)) {
					this.recoveryItems.get(i).setState(state);
					i++;
				}
			} else {
				this.recoveryItems.get(i).setState(state);
			}
			break;
		default:
			break;
		}
		propertyChanged();
	}

	/**
	 * Marks the current item or group READY, then moves the cursor past the whole parallel group.
	 * Returns true only if another item remains, which is then marked CURRENT.
	 */
	private boolean setNextRecoveryItem() {

		setCurrentRecoveryItem(IDM_Recovery.DM_RECOVERY_STATE_READY);

		if (this.currentRecoveryItem >= this.recoveryItems.size()) {
			return false;
		}

		IDM_RecoveryItem recoveryItem = this.recoveryItems.get(this.currentRecoveryItem);
		int currentHistoryItemNumber;
		if (recoveryItem.getType() == IDM_RecoveryItem.DM_RECOVERYITEM_TYPE_PARALLEL) {
			currentHistoryItemNumber = recoveryItem.getBackupHistoryItem().getNumber();
			// Example with [P#3, P#3, S#4] and the cursor at 0: the cursor moves to 1, which is in
			// the same group, then to 2, which is single, and stops there. From 2, a single item
			// moves the cursor to 3, which equals the size, so the method returns false.
			while (this.currentRecoveryItem < this.recoveryItems.size()) {
				this.currentRecoveryItem++;
				if ((this.currentRecoveryItem >= this.recoveryItems.size())
						|| (this.recoveryItems.get(this.currentRecoveryItem).getType() != IDM_RecoveryItem.DM_RECOVERYITEM_TYPE_PARALLEL)
						|| (this.recoveryItems.get(this.currentRecoveryItem).getBackupHistoryItem()
								.getNumber() != currentHistoryItemNumber)) {
					break;
				}
			}
		} else {
			this.currentRecoveryItem++;
		}

		if (this.currentRecoveryItem < this.recoveryItems.size()) {
			this.setCurrentRecoveryItem(IDM_Recovery.DM_RECOVERY_STATE_CURRENT);
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Builds the follow-up item for MEDIUM mode from the current item and the last result, then
	 * appends it with its index as its number.
	 */
	private void addRecoveryItem() {

		String device = getLastResult().getDevice();
		// The result's device is used unless it is empty or the backup is a log backup; in both of
		// those cases the current item's device is reused.
		if ((device.length() == 0)
				|| (getCurrentRecoveryItem().getBackupType() == IDM_Backup.DM_BACKUP_TYPE_LOG)) {
			device = getCurrentRecoveryItem().getDevice();
		}
		IDM_BackupMedium backupMedium = getCurrentRecoveryItem().getMediumForRecovery();
		int logFileNumber = 0;
		// A log backup continues with the next log file number; other backup types use 0.
		if (getCurrentRecoveryItem().getBackupType() == IDM_Backup.DM_BACKUP_TYPE_LOG) {
			logFileNumber = getCurrentRecoveryItem().getLogFileNumber() + 1;
		}
		String externalID = "";
		int type = IDM_RecoveryItem.DM_RECOVERYITEM_TYPE_SINGLE;
		if (getLastResult().getReturnCode() == -8020) {
			type = IDM_RecoveryItem.DM_RECOVERYITEM_TYPE_REPLACE;
		}

		IDM_RecoveryItem recoveryItem = new DM_RecoveryItem(backupMedium, device, logFileNumber,
				externalID, type);
		recoveryItem.setNumber(this.recoveryItems.size());
		this.recoveryItems.add(recoveryItem);

	}

	private void checkMedium() throws DM_Exception {

		// Only LAST and SELECTED carry history items with medium checks; MEDIUM mode skips this
		// step.
		if ((this.recoveryType == IDM_Recovery.DM_RECOVERY_TYPE.LAST)
				|| (this.recoveryType == IDM_Recovery.DM_RECOVERY_TYPE.SELECTED)) {

			IDM_BackupHistoryItem backupHistoryItem = getCurrentBackupHistoryItem();
			IDM_BackupHistoryMediumCheck mediumCheck = backupHistoryItem.getMediumCheck();
			mediumCheck.createBackupMediumForRecovery();

		}

	}

	/**
	 * Acts only on return codes -8020 and -7075. It returns true only when it has already started
	 * the following step itself, so the caller must then skip analyzeResult.
	 */
	private boolean autoReplace() throws DM_Exception {

		boolean result = false;

		if ((getLastResult().getReturnCode() == -8020)
				|| (getLastResult().getReturnCode() == -7075)) {
			
			switch (this.recoveryType) {
			case LAST:
			case SELECTED:
				switch (getCurrentRecoveryItem().getBackupType()) {
				case IDM_Backup.DM_BACKUP_TYPE_COMPLETE:
				case IDM_Backup.DM_BACKUP_TYPE_INCREMENTAL:
					// Complete and incremental backups continue automatically only on FILE or PIPE
					// devices and only if another item follows; otherwise analyzeResult decides.
					if ((getCurrentRecoveryItem().getDeviceType() == IDM_Backup.DM_BACKUP_DEVICE_TYPE_FILE)
							|| (getCurrentRecoveryItem().getDeviceType() == IDM_Backup.DM_BACKUP_DEVICE_TYPE_PIPE)) {
						if (setNextRecoveryItem()) {
							this.next();
							result = true;
						}
					}
					break;
				case IDM_Backup.DM_BACKUP_TYPE_LOG:
					// A log backup always continues: with the next item if one exists, otherwise
					// through the ignore step.
					if (setNextRecoveryItem()) {
						this.next();
					} else {
						this.ignore();
					}
					result = true;
					break;
				default:
					break;
				}
				break;
			case MEDIUM:
				switch (getCurrentRecoveryItem().getBackupType()) {
				case IDM_Backup.DM_BACKUP_TYPE_COMPLETE:
				case IDM_Backup.DM_BACKUP_TYPE_INCREMENTAL:
					if ((getCurrentRecoveryItem().getBackupType() == IDM_Backup.DM_BACKUP_TYPE_COMPLETE)
							|| (getCurrentRecoveryItem().getBackupType() == IDM_Backup.DM_BACKUP_TYPE_INCREMENTAL)) {
						// The item is added and the cursor advanced, but result stays false, so
						// the caller's analyzeResult still sets the state.
						this.addRecoveryItem();
						this.setNextRecoveryItem();
					}
					break;
				case IDM_Backup.DM_BACKUP_TYPE_LOG:
					// A log medium gets a new item for the next log file and continues at once.
					this.addRecoveryItem();
					this.setNextRecoveryItem();
					this.next();
					result = true;
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}

		}

		// The auto-replace event is raised only when a follow-up step was actually launched.
		if (result) {
			this.database.getEventManager().raiseEvent(this, IDM_Event.DM_EVENT_RECOVERY_AUTOREPLACE);
		}

		return result;

	}

	private void refreshDatabaseState() throws DM_Exception {
		getDatabase().getState().refresh(true);
	}

	private void refreshRestartInfo() throws DM_Exception {
		// Restart info is refreshed only while the database is in admin state, matching the admin
		// check that analyzeResult makes before reading it.
		if (getDatabase().getState().isAdmin()) {
			getDatabase().getRestartInfo().refresh(false);
		}
	}

}
