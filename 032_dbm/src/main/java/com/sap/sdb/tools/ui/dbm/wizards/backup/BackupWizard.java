/*
 * Wizard that starts or continues one backup action for a database. refreshContents picks the
 * action. It reuses an open action of this database from the backup manager, or it uses the
 * selected action, or it creates a new one, preset from a selected medium. For a new action it
 * also loads the history-lost and autolog flags. addPages and getStartingPage both branch on the
 * action state, type and medium, so a new action gets setup pages and an action already in
 * progress gets only the state page. Finish and Cancel choose between start, replace, ignore and
 * cancel by the action's state and current command.
 */
package com.sap.sdb.tools.ui.dbm.wizards.backup;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_Action;
import com.sap.sdb.tools.databasemanagement.IDM_Backup;
import com.sap.sdb.tools.databasemanagement.IDM_BackupAction;
import com.sap.sdb.tools.databasemanagement.IDM_BackupMedium;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.values.IDM_BooleanValue;
import com.sap.sdb.tools.ui.dbm.DBMUIMessages;
import com.sap.sdb.tools.ui.dbm.Logger;
import com.sap.sdb.tools.ui.dbm.wizards.BaseDatabaseWizard;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;

public class BackupWizard extends BaseDatabaseWizard {

	public static final String		PAGE_BACKUP_TYPE		= "BACKUP_TYPE";
	public static final String		PAGE_BACKUP_FOR			= "BACKUP_FOR";
	public static final String		PAGE_BACKUP_TEMPLATES	= "BACKUP_TEMPLATES";
	public static final String		PAGE_BACKUP_STATE		= "BACKUP_STATE";

	/**
	 * Set by refreshContents; every later method assumes it is not null.
	 */
	private IDM_BackupAction		dmBackupAction;
	/**
	 * Both flags stay false when the database reports the value as unknown.
	 */
	private boolean					historyLost				= false;
	private boolean					autoLog					= false;

	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {

		super.init(workbench, selection);
		setWindowTitle(DBMUIMessages.getString("BackupDatabase.Window.text", dmDatabase.getLabel()));
	}

	@Override
	protected void refreshContents(Object element, IDM_Database dmDatabase, IProgressMonitor monitor) throws DM_Exception {

		// The selected element may be an existing action, a backup medium or anything else tied to
		// the database.
		if (!(element instanceof IDM_BackupAction)) {
			IDM_Action[] actions;

			// reuse an open backup action of this database if there is one
			actions = dmDatabase.getBackup().getManager().getActions();
			// The first open action found for this same database wins, so at most one wizard
			// drives it.
			for (int i = 0; i < actions.length; i++) {

				if (actions[i] instanceof IDM_BackupAction) {
					IDM_BackupAction dmAction = (IDM_BackupAction) actions[i];

					if (dmAction.getDatabase().equals(dmDatabase) && !dmAction.isClosed()) {
						dmBackupAction = dmAction;
						break;
					}
				}
			}
			// A new action is created only when no open one exists. A selected medium presets both
			// the medium and the backup type, which later skips the type and template pages.
			if (dmBackupAction == null) {

				if (element instanceof IDM_BackupMedium) {
					dmBackupAction = dmDatabase.getBackup().getNewAction();
					dmBackupAction.setMedium((IDM_BackupMedium) element);
					dmBackupAction.setBackupType(((IDM_BackupMedium) element).getBackupType());
				}
				else {
					dmBackupAction = dmDatabase.getBackup().getNewAction();
				}
			}
		}
		else {
			dmBackupAction = (IDM_BackupAction) element;
		}

		// state 0: action not started yet
		if (dmBackupAction.getState() == IDM_Action.DM_ACTION_STATE_NEW) {

			// The three refreshes must come before the reads below, or the flags would come from
			// stale cached values.
			dmDatabase.getBackup().getHistory().refreshHistLost();
			dmDatabase.getLogArea().getLogAreaAutolog().refresh(false);
			dmDatabase.getBackup().getMedia().refresh(false);

			IDM_BooleanValue dmHistoryLost = dmDatabase.getBackup().getHistory().getHistoryLost();
			if (!dmHistoryLost.isUnknown())
				historyLost = dmHistoryLost.value();

			IDM_BooleanValue dmAutoLog = dmDatabase.getLogArea().getLogAreaAutolog().getValue();
			if (!dmAutoLog.isUnknown())
				autoLog = dmAutoLog.value();

			// The action receives the autolog state, so it knows whether autolog is currently on.
			dmBackupAction.setAutoLog(autoLog);
		}
	}

	@Override
	public boolean needsProgressMonitor() {

		return true;
	}

	@Override
	public void addPages() {

		// Only a new action gets setup pages. For an action in any other state, only the state
		// page is added.
		switch (dmBackupAction.getState()) {
			case IDM_Action.DM_ACTION_STATE_NEW:
				if (dmDatabase.getState().isOffline())
					addPage(new BackupWizardDatabaseStatePage());
				// The for page is added only together with the type page.
				if (dmBackupAction.getBackupType() == IDM_Backup.DM_BACKUP_TYPE_UNKNOWN) {
					addPage(new BackupWizardTypePage(PAGE_BACKUP_TYPE));
					addPage(new BackupWizardForPage(PAGE_BACKUP_FOR));
				}
				if (dmBackupAction.getMedium() == null)
					addPage(new BackupWizardTemplatesPage(PAGE_BACKUP_TEMPLATES));
				break;
			default:
				break;
		}
		// The state page is always added last, so canFinish and performFinishReplace can find it.
		addPage(new BackupWizardStatePage(PAGE_BACKUP_STATE));
	}

	@Override
	public IWizardPage getStartingPage() {

		// These checks must match addPages in the same order, so the first page is one that was
		// actually added. For example, an offline database with a new action starts on the
		// database state page.
		switch (dmBackupAction.getState()) {
			case IDM_Action.DM_ACTION_STATE_NEW:
				if (dmDatabase.getState().isOffline())
					return getPage("DATABASE_STATE");
				if (dmBackupAction.getBackupType() == IDM_Backup.DM_BACKUP_TYPE_UNKNOWN)
					return getPage(PAGE_BACKUP_TYPE);
				if (dmBackupAction.getMedium() == null)
					return getPage(PAGE_BACKUP_TEMPLATES);
				break;
			default:
				break;
		}
		return getPage(PAGE_BACKUP_STATE);
	}

	@Override
	public boolean canFinish() {

		IWizardPage page = getPage(PAGE_BACKUP_STATE);
		// Finish is enabled only when the state page is complete. The base rule is used only if
		// that page was not found.
		if (page != null)
			return page.isPageComplete();
		else
			return super.canFinish();
	}

	@Override
	public boolean performFinish() {

		// Each start or replace path returns false, which keeps the dialog open. An error under
		// the start command retries the start, and an error under the replace command retries the
		// replace.
		switch (dmBackupAction.getState()) {
			case IDM_Action.DM_ACTION_STATE_NEW:
				return performFinishNew();
			case IDM_Action.DM_ACTION_STATE_ERROR:
				if (dmBackupAction.getCurrentCommand() == IDM_BackupAction.COMMAND_START)
					return performFinishNew();
				else if (dmBackupAction.getCurrentCommand() == IDM_BackupAction.COMMAND_REPLACE)
					return performFinishReplace();
				break;
			case IDM_BackupAction.DM_BACKUP_ACTION_STATE_REPLACE:
				return performFinishReplace();
			default:
				break;
		}

		// States that match no case, and an error under any other command, return true, which
		// closes the wizard.
		return true;
	}

	@Override
	public boolean performCancel() {

		// Confirmation is needed only while a replace or ignore decision is pending. In every
		// other state, cancelling closes the action without asking.
		boolean cancel = true;

		switch (dmBackupAction.getState()) {
			case IDM_Action.DM_ACTION_STATE_ERROR:
				switch (dmBackupAction.getCurrentCommand()) {
					case IDM_BackupAction.COMMAND_REPLACE:
					case IDM_BackupAction.COMMAND_IGNORE:
						cancel = performeCancelQuestion();
						break;
					default:
						break;
				}
				break;
			case IDM_BackupAction.DM_BACKUP_ACTION_STATE_REPLACE:
				cancel = performeCancelQuestion();
				break;
			default:
				break;
		}

		// A declined confirmation leaves the action open and keeps the wizard showing.
		if (cancel)
			dmBackupAction.close(true);

		return cancel;
	}

	@Override
	public BackupWizardDialog getDialog() {

		// Throws ClassCastException unless the container is a BackupWizardDialog.
		return (BackupWizardDialog) getContainer();
	}

	public IDM_Backup getDMBackup() {

		return dmBackupAction.getBackup();
	}

	public IDM_BackupAction getDMBackupAction() {

		return dmBackupAction;
	}

	public boolean isHistoryLost() {

		return historyLost;
	}

	public boolean isAutoLog() {

		return autoLog;
	}

	private boolean performFinishNew() {

		try {
			// A failure to open the actions view is only logged; the backup still starts.
			getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("com.sap.sdb.tools.ui.dbm.actionsview", null, IWorkbenchPage.VIEW_VISIBLE);
		}
		catch (PartInitException e) {
			Logger.log(e);
		}

		// The action is registered with the manager before it starts, so a later wizard can find
		// and reuse it.
		getDMBackup().getManager().addAction(dmBackupAction);
		dmBackupAction.setAsync(true);

		try {
			// type 8: automatic log backup, toggled instead of started
			if (dmBackupAction.getBackupType() == IDM_Backup.DM_BACKUP_TYPE_AUTOLOG) {
				if (autoLog)
					dmBackupAction.deactivateAutoLog();
				else
					dmBackupAction.activateAutoLog();
			}
			else
				dmBackupAction.start();
		}
		catch (DM_Exception e) {
			// Start errors are only logged. The action's own state and the state page show the
			// outcome.
			Logger.log(e);
		}

		return false;
	}

	private boolean performFinishReplace() {

		try {
			// The choice between ignore and replace comes from the state page's replace group.
			if (((BackupWizardStatePage) getPage(PAGE_BACKUP_STATE)).getReplaceGroup().isIgnore())
				dmBackupAction.ignore();
			else
				dmBackupAction.replace();
		}
		catch (DM_Exception e) {
			Logger.log(e);
		}

		return false;
	}

	/**
	 * Returns true once the user confirms, even if the cancel call throws and the error is only
	 * logged.
	 */
	private boolean performeCancelQuestion() {

		if (MessageDialog.openConfirm(getShell(), DBMUIMessages.getString("BackupDatabase.Cancel.Confirm.title", getDMDatabase().getLabel()),
				DBMUIMessages.getString("BackupDatabase.Cancel.Confirm.text", getDMDatabase().getLabel()))) {

			try {
				dmBackupAction.cancel();
			}
			catch (DM_Exception e) {
				Logger.log(e);
			}
			return true;
		}
		return false;
	}
}
