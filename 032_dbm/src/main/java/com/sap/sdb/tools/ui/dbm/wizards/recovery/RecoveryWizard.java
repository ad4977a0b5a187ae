/*
 * Runs a database recovery as a wizard built around one recovery action: one passed in, an open
 * one already on the database, or a new one. refreshContents chooses that action. For a new action
 * it seeds the action from a selected complete backup history item or backup medium and decides
 * the first page. addPages and getStartingPage then build and enter the page set from that choice,
 * so refreshContents must run before them. Finish and cancel dispatch on the action's current
 * state. The finish steps return false, so the dialog stays open while the action runs.
 */
package com.sap.sdb.tools.ui.dbm.wizards.recovery;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_Action;
import com.sap.sdb.tools.databasemanagement.IDM_Backup;
import com.sap.sdb.tools.databasemanagement.IDM_BackupHistoryItem;
import com.sap.sdb.tools.databasemanagement.IDM_BackupMedium;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_Recovery;
import com.sap.sdb.tools.databasemanagement.IDM_RecoveryAction;
import com.sap.sdb.tools.databasemanagement.internal.values.DM_LongValue;
import com.sap.sdb.tools.ui.dbm.DBMUIMessages;
import com.sap.sdb.tools.ui.dbm.Logger;
import com.sap.sdb.tools.ui.dbm.wizards.BaseDatabaseWizard;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PartInitException;

public class RecoveryWizard extends BaseDatabaseWizard {

	public static final String PAGE_RECOVERY_TYPE = "RECOVERY_TYPE"; //$NON-NLS-1$
	public static final String PAGE_RECOVERY_HISTORY = "RECOVERY_HISTORY"; //$NON-NLS-1$
	public static final String PAGE_RECOVERY_INCREMENTALS = "RECOVERY_INCREMENTALS"; //$NON-NLS-1$
	public static final String PAGE_RECOVERY_TEMPLATES = "RECOVERY_TEMPLATES"; //$NON-NLS-1$
	public static final String PAGE_RECOVERY_LOGFILENUMBER = "RECOVERY_LOGFILENUMBER"; //$NON-NLS-1$
	public static final String PAGE_RECOVERY_STATE = "RECOVERY_STATE"; //$NON-NLS-1$

	/**
	 * The action every page works on, set in refreshContents and read by nearly every method here.
	 */
	private IDM_RecoveryAction 	dmRecoveryAction = null;
	
	/**
	 * Kept only for a complete backup whose isSave is true, then replaced by the recovery's
	 * matching item from its complete data history.
	 */
	private IDM_BackupHistoryItem dmCompleteHistoryItem;
	private IDM_BackupMedium dmBackupMedium;
	/**
	 * Name of the first recovery page after the database state page, always one of the PAGE_
	 * constants.
	 */
	private String firstPage;
	
	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		super.init(workbench, selection);

		setWindowTitle(DBMUIMessages.getString("RecoverDatabase.Window.text", dmDatabase.getLabel())); //$NON-NLS-1$
	}

	@Override
	protected void refreshContents(Object element, IDM_Database dmDatabase, IProgressMonitor monitor) throws DM_Exception {
		// Both are cleared on every refresh so an earlier selection never carries into another
		// action.
		dmCompleteHistoryItem = null;
		dmBackupMedium = null;
		// An element that is itself a recovery action is used directly. Otherwise the first open
		// action for this database in the manager is adopted.
		if (!(element instanceof IDM_RecoveryAction)) {
			dmRecoveryAction = null;
			// check if there is already a open recovery action on the database
			IDM_Action [] actions = dmDatabase.getRecovery().getManager().getActions();
			for (int i=0 ; i< actions.length ; i++) {
				if (actions[i] instanceof IDM_RecoveryAction){
					IDM_RecoveryAction dmAction = (IDM_RecoveryAction) actions[i];
					if (dmAction.getDatabase().equals(dmDatabase) && !dmAction.isClosed()) {
						dmRecoveryAction = dmAction;
						break;
					}
				}
			}				
			if (dmRecoveryAction == null) {
				// no existing recovery action, so we create ourself
				dmRecoveryAction = dmDatabase.getRecovery().getNewAction();
				// Only a newly created action takes the selection, so an adopted open action
				// ignores the selected item or medium.
				if (element instanceof IDM_BackupHistoryItem) {
					IDM_BackupHistoryItem dmBackupHistoryItem = (IDM_BackupHistoryItem) element;
					if (dmBackupHistoryItem.getBackupType() == IDM_Backup.DM_BACKUP_TYPE_COMPLETE && dmBackupHistoryItem.isSave()) {
						//save operation is required!
						dmCompleteHistoryItem = dmBackupHistoryItem;
					}
				} else if (element instanceof IDM_BackupMedium) {
					dmBackupMedium = (IDM_BackupMedium) element;
				}
			}
		} else {
			dmRecoveryAction = (IDM_RecoveryAction) element;
		}

		// Only a new action needs a page choice. Any other state goes straight to the state page.
		if (dmRecoveryAction.getState() == IDM_Action.DM_ACTION_STATE_NEW) {
			firstPage = PAGE_RECOVERY_TYPE;
			if (dmDatabase.getState().isRunning()) {
				dmDatabase.getRestartInfo().refresh(false);
			}
			dmDatabase.getRecovery().refreshCompleteDataHistoryItems();
			dmDatabase.getBackup().getMedia().refresh(false);

			if (dmCompleteHistoryItem != null) {
				// Swaps the selected item for the recovery's own instance after the complete
				// history was refreshed above.
				dmCompleteHistoryItem = dmDatabase.getRecovery().getCompleteDataHistoryItem(dmCompleteHistoryItem);
				dmRecoveryAction.setRecoveryType(IDM_Recovery.DM_RECOVERY_TYPE.SELECTED);
				// set if we are able to recover without initialisation
				if (!getDMRecovery().canUseWithoutInitialization(dmCompleteHistoryItem)) {
					dmRecoveryAction.setInitilizeDatabaseBeforeRecovery(true);
				}
				// With initialisation the first log page is Long.MAX_VALUE, otherwise the restart
				// info's first log page. That value is later passed to finalizeHistoryItems.
				if (dmRecoveryAction.isInitilizeDatabaseBeforeRecovery()) {
					dmRecoveryAction.setFirstLogPage(new DM_LongValue(Long.MAX_VALUE));
				} else {
					dmRecoveryAction.setFirstLogPage(getDMDatabase().getRestartInfo().getFirstLogPage());
				}

				getDMRecovery().prepareHistoryItems(dmCompleteHistoryItem);
				// Example: a complete backup with no prepared incrementals is finalized right here
				// and the wizard opens on the state page. With two incrementals the user chooses
				// on the incrementals page instead.
				if (getDMRecovery().getPreparedIncrementalHistoryItems().length==0) {
					getDMRecovery().finalizeHistoryItems(null, dmRecoveryAction.getFirstLogPage());
					// refresh all details of the backup items
					getDMRecovery().refreshDetailsForHistoryItems(getDMRecovery().getFinalHistoryItems(), false);
					getDMRecovery().finalizeRecoveryItems();
					firstPage = PAGE_RECOVERY_STATE;
				} else {
					firstPage = PAGE_RECOVERY_INCREMENTALS;
				}
			}
			if (dmBackupMedium != null) {
				dmRecoveryAction.setRecoveryType(IDM_Recovery.DM_RECOVERY_TYPE.MEDIUM);
				// Log and autolog media need a log file number from the user. Other media are
				// finalized at once with 0 and open on the state page.
				if (dmBackupMedium.getBackupType() == IDM_Backup.DM_BACKUP_TYPE_LOG || dmBackupMedium.getBackupType() == IDM_Backup.DM_BACKUP_TYPE_AUTOLOG) {
					firstPage = PAGE_RECOVERY_LOGFILENUMBER;				
				} else {
					getDMRecovery().finalizeRecoveryItems(dmBackupMedium, 0);
					firstPage = PAGE_RECOVERY_STATE;
				}
			}
		} else {
			firstPage = PAGE_RECOVERY_STATE;
		}
	}

	@Override
	public boolean needsProgressMonitor() {
		return true;
	}

	@Override
	public void addPages() {
		// Only a new action gets selection pages. The state page is added in every case and is the
		// only page otherwise.
		switch (dmRecoveryAction.getState()) {
		case IDM_Action.DM_ACTION_STATE_NEW:
			if (!dmDatabase.getState().isAdmin()) {
				// Shown first when the database is not in admin state, as a gate before any
				// recovery page.
				addPage(new RecoveryWizardDatabaseStatePage());
			}
			// When firstPage is PAGE_RECOVERY_STATE none of these branches runs, leaving just the
			// state page after the gate.
			if (firstPage.equals(PAGE_RECOVERY_TYPE)) {
				addPage(new RecoveryWizardTypePage(PAGE_RECOVERY_TYPE));
				addPage(new RecoveryWizardHistoryPage(PAGE_RECOVERY_HISTORY));
				addPage(new RecoveryWizardIncrementalsPage(PAGE_RECOVERY_INCREMENTALS));
				addPage(new RecoveryWizardTemplatesPage(PAGE_RECOVERY_TEMPLATES));
				addPage(new RecoveryWizardLogFileNumberPage(PAGE_RECOVERY_LOGFILENUMBER));
			} else if (firstPage.equals(PAGE_RECOVERY_INCREMENTALS)) {
				addPage(new RecoveryWizardIncrementalsPage(PAGE_RECOVERY_INCREMENTALS));
			} else if (firstPage.equals(PAGE_RECOVERY_LOGFILENUMBER)) {
				addPage(new RecoveryWizardLogFileNumberPage(PAGE_RECOVERY_LOGFILENUMBER));
			}
			break;
		}	
		addPage(new RecoveryWizardStatePage(PAGE_RECOVERY_STATE));
	}

	@Override
	public IWizardPage getStartingPage() {
		switch (dmRecoveryAction.getState()) {
		case IDM_Action.DM_ACTION_STATE_NEW:
			if (!dmDatabase.getState().isAdmin()) {
				return getPage("DATABASE_STATE"); //$NON-NLS-1$
			} else {
				return getPage(firstPage);
			}
		default:
			return getPage(PAGE_RECOVERY_STATE);
		}
	}

	@Override
	public boolean canFinish() {
		// Whenever the state page exists, finishing depends only on its completion, whatever page
		// is current.
		IWizardPage page = getPage(PAGE_RECOVERY_STATE);
		if (page != null) {
			return page.isPageComplete();
		}
		return super.canFinish();
	}

	@Override
	public boolean performFinish() {
		// Each state maps to one step of the action, and ERROR and NEXT both continue with next().
		// Any other state, NEW included, returns true and lets the wizard close.
		switch (dmRecoveryAction.getState()) {
		case IDM_Action.DM_ACTION_STATE_START:
			return performFinishStart();
		case IDM_Action.DM_ACTION_STATE_ERROR:
			return performFinishNext();
		case IDM_RecoveryAction.DM_RECOVERY_ACTION_STATE_REPLACE:
			return performFinishReplace();
		case IDM_RecoveryAction.DM_RECOVERY_ACTION_STATE_RESTART:
			return performFinishRestart();
		case IDM_RecoveryAction.DM_RECOVERY_ACTION_STATE_NEXT:
			return performFinishNext();
		}
		return true;
	}

	@Override
	public boolean performCancel() {
		boolean cancel = true;

		// Confirmation is asked only while a replace is pending, either as the state itself or as
		// a failed REPLACE or IGNORE command. Everywhere else the cancel goes through at once.
		switch(dmRecoveryAction.getState()) {
		case IDM_Action.DM_ACTION_STATE_ERROR:
			switch (dmRecoveryAction.getCurrentCommand()) {
			case IDM_RecoveryAction.COMMAND_REPLACE:
			case IDM_RecoveryAction.COMMAND_IGNORE:
				cancel = performeCancelQuestion();
				break;
			}
			break;
		case IDM_RecoveryAction.DM_RECOVERY_ACTION_STATE_REPLACE:
			cancel = performeCancelQuestion();
			break;
		}
		
		if (cancel) {
			// The action is closed only after a confirmed cancel, so declining keeps both the
			// action and the dialog open.
			dmRecoveryAction.close(true);
		}
		
		return cancel;
	}

	@Override
	public RecoveryWizardDialog getDialog() {
		// The cast fails if the wizard is hosted in any container other than RecoveryWizardDialog.
		return (RecoveryWizardDialog) this.getContainer();
	}

	//
	//	Methods needed from Pages
	//
	
	public IDM_Recovery getDMRecovery() {
		return dmRecoveryAction.getRecovery();
	}

	public IDM_RecoveryAction getDMRecoveryAction() {
		return dmRecoveryAction;
	}

	public IDM_BackupMedium getDMBackupMedium() {
		return dmBackupMedium;
	}

	public void setDMBackupMedium(IDM_BackupMedium dmBackupMedium) {
		this.dmBackupMedium = dmBackupMedium;
	}

	//
	// Private methods
	//

	private boolean performFinishStart() {
		if (dmRecoveryAction.isInitilizeDatabaseBeforeRecovery()) {
			// Declining the initialisation warning returns before the action is registered or
			// started.
			if (!MessageDialog.openConfirm(getShell(), DBMUIMessages.getString("RecoverDatabase.Init.Confirm.title", getDMDatabase().getLabel()), //$NON-NLS-1$
					DBMUIMessages.getString("RecoverDatabase.Init.Confirm.text", getDMDatabase().getLabel()))) { //$NON-NLS-1$
				return false;
			}
		}
		try {
			// Opens the actions view. A failure here is only logged and does not stop the
			// recovery.
			getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("com.sap.sdb.tools.ui.dbm.actionsview", null, 2); //$NON-NLS-1$
		} catch (PartInitException e) {
			Logger.log(e);
		}

		// The action is registered with the manager and run asynchronously. Start errors are only
		// logged and, like success, leave the dialog open.
		getDMRecovery().getManager().addAction(dmRecoveryAction);

		dmRecoveryAction.setAsync(true);
		try {
			dmRecoveryAction.start();
		} catch (DM_Exception e) {
			Logger.log(e);
		}
		return false;
	}

	private boolean performFinishNext() {
		try {
			dmRecoveryAction.next();
		} catch (DM_Exception e) {
			Logger.log(e);
		}
		return false;
	}

	private boolean performFinishRestart() {
		try {
			dmRecoveryAction.restart();			
		} catch (DM_Exception e) {
			Logger.log(e);
		}
		return false;
	}

	private boolean performFinishReplace() {
		try {
			dmRecoveryAction.replace();			
		} catch (DM_Exception e) {
			Logger.log(e);
		}
		return false;
	}

	private boolean performeCancelQuestion() {
		if (MessageDialog.openConfirm(getShell(), DBMUIMessages.getString("RecoverDatabase.Cancel.Confirm.title", getDMDatabase().getLabel()), //$NON-NLS-1$
				DBMUIMessages.getString("RecoverDatabase.Cancel.Confirm.text", getDMDatabase().getLabel()))) { //$NON-NLS-1$
			
			try {
				// A failed cancel() is logged but still counts as confirmed, so performCancel
				// closes the action anyway.
				dmRecoveryAction.cancel();
			} catch (DM_Exception e) {
				Logger.log(e);
			}
			
		} else {
			return false;
		}
		return true;			

	}

}
