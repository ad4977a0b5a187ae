/*
 * Wizard that activates, deactivates or restarts automatic log backup for the selected database.
 * refreshContents reads whether the backup history is lost and whether autolog is on; that flag
 * and the database's online state decide which pages addPages adds and which one getStartingPage
 * returns. With history lost, Finish runs a backup action; otherwise it schedules a DBMJob that
 * switches autolog off, on or both with the chosen medium.
 */
package com.sap.sdb.tools.ui.dbm.wizards.autologbackup;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.values.IDM_BooleanValue;
import com.sap.sdb.tools.dbm.jobs.DBMJob;
import com.sap.sdb.tools.ui.dbm.DBMUIMessages;
import com.sap.sdb.tools.ui.dbm.actions.BackupAction;
import com.sap.sdb.tools.ui.dbm.wizards.BaseDatabaseWizard;
import com.sap.sdb.tools.ui.dbm.wizards.DatabaseStatePage;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.ui.IWorkbench;

public class AutoLogBackupWizard extends BaseDatabaseWizard {

	public final static String PAGE_NO_HISTORY = "NO_HISTORY";
	public final static String PAGE_OPTIONS = "OPTIONS";

	/**
	 * Both flags keep their false defaults until refreshContents has read a known value.
	 */
	private boolean historyLost = false;
	private boolean autoLog = false;

	public boolean isHistoryLost() {
		return historyLost;
	}

	public boolean isAutoLog() {
		return autoLog;
	}

	public void init(IWorkbench workbench, IStructuredSelection selection) {
		super.init(workbench, selection);
		setWindowTitle(DBMUIMessages.getString("AutoLogBackup.Title.text",
				dmDatabase.getLabel()));
	}

	protected void refreshContents(Object element, IDM_Database dmDatabase,
			IProgressMonitor monitor) throws DM_Exception {
		// Refreshes come first so the values read below are current; an unknown value leaves the
		// flag as it was.
		dmDatabase.getBackup().getHistory().refreshHistLost();
		dmDatabase.getLogArea().getLogAreaAutolog().refresh(false);
		dmDatabase.getBackup().getMedia().refresh(false);

		IDM_BooleanValue dmHistoryLost = dmDatabase.getBackup().getHistory()
				.getHistoryLost();
		if (!dmHistoryLost.isUnknown())
			historyLost = dmHistoryLost.value();
		IDM_BooleanValue dmAutoLog = dmDatabase.getLogArea()
				.getLogAreaAutolog().getValue();
		if (!dmAutoLog.isUnknown())
			autoLog = dmAutoLog.value();
	}

	public boolean needsProgressMonitor() {
		return true;
	}

	public void addPages() {
		if (historyLost)
			addPage(new AutoLogBackupNoHistoryPage(PAGE_NO_HISTORY));
		else {
			// The state page is added only when the database is not online; it uses the base page
			// name, which getStartingPage looks up.
			if (!dmDatabase.getState().isOnline())
				addPage(new AutoLogBackupDatabaseStatePage());
			addPage(new AutoLogBackupOptionsPage(PAGE_OPTIONS));
		}
	}

	public IWizardPage getStartingPage() {
		if (historyLost)
			return getPage(PAGE_NO_HISTORY);
		else if (!dmDatabase.getState().isOnline())
			return getPage(DatabaseStatePage.PAGE_DATABASE_STATE);
		else
			return getPage(PAGE_OPTIONS);
	}

	public boolean performFinish() {
		if (historyLost) {
			BackupAction action = new BackupAction();
			action.selectionChanged(selection);
			action.run();
			return true;
		}

		// Restart sets both stop and start, so the job switches autolog off and then on again;
		// deactivate sets only stop and activate only start.
		final AutoLogBackupOptionsPage page = (AutoLogBackupOptionsPage) getPage(PAGE_OPTIONS);
		final boolean stop = page.getOptions().isDeactivate()
				|| page.getOptions().isRestart();
		final boolean start = page.getOptions().isActivate()
				|| page.getOptions().isRestart();
		// An empty medium name is passed on as null.
		final String medium = page.getOptions().getMediumName().length() > 0 ? page
				.getOptions().getMediumName()
				: null;

		// With no action chosen, jobName stays empty and stop and start are both false, so the job
		// does nothing.
		String jobName = "";
		if (page.getOptions().isDeactivate())
			jobName = DBMUIMessages.getString("AutoLogBackup.Deactivating.message");
		else if (page.getOptions().isActivate())
			jobName = DBMUIMessages.getString("AutoLogBackup.Activating.message");
		else if (page.getOptions().isRestart())
			jobName = DBMUIMessages.getString("AutoLogBackup.Restarting.message");

		DBMJob job = new DBMJob(dmDatabase, jobName) {
			protected void run(IDM_Database dmDatabase, IProgressMonitor monitor)
					throws DM_Exception {
				if (stop)
					dmDatabase.getLogArea().getLogAreaAutolog().setOff();
				if (start)
					dmDatabase.getLogArea().getLogAreaAutolog().setOn(medium);
			}
		};
		// performFinish returns true right after scheduling, without handling the job's outcome.
		job.schedule();
		return true;
	}
}
