/*
 * Hosts the single message page shown when the log area is full and runs the follow-up actions
 * that page's buttons request. performeFinishLogBackup and performeFinishAutoLog each build a
 * fresh action, give it a selection holding only the wizard's database, bind it to the wizard's
 * shell, run it, and then close the dialog. performFinish does no work and returns true, so the
 * dialog can simply end.
 */
package com.sap.sdb.tools.ui.dbm.wizards.logareafull;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.ui.dbm.DBMUIMessages;
import com.sap.sdb.tools.ui.dbm.actions.AutoLogBackupAction;
import com.sap.sdb.tools.ui.dbm.actions.BackupAction;
import com.sap.sdb.tools.ui.dbm.wizards.BaseDatabaseWizard;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.ui.IWorkbench;

public class LogAreaFullWizard extends BaseDatabaseWizard {

	public static final String PAGE_MESSAGE             = "MESSAGE";

	
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		super.init(workbench, selection);
		// Reads the inherited dmDatabase only after super.init has run, and uses it for the window
		// title.
		setWindowTitle(DBMUIMessages.getString("LogAreaFull.Window.text", dmDatabase.getLabel()));
	}

	/**
	 * Left empty; this wizard reloads no contents.
	 */
	protected void refreshContents(Object element, IDM_Database dmDatabase,	IProgressMonitor monitor) throws DM_Exception {		
	}

	public boolean needsProgressMonitor() {
		return true;
	}

	public void addPages() {
		addPage(new LogAreaFullMessagePage(PAGE_MESSAGE));
	}

	public IWizardPage getStartingPage() {
		return getPage(PAGE_MESSAGE);
	}

	public boolean performFinish() {
		return true;
	}
	
	public void performeFinishAutoLog() {
		AutoLogBackupAction action = new AutoLogBackupAction();
		action.selectionChanged(new StructuredSelection(getDMDatabase()));
		action.init(getShell());
		action.run();
		// The dialog is closed once run returns, whatever the action did.
		getDialog().close();
	}

	public void performeFinishLogBackup() {
		BackupAction action = new BackupAction();
		action.selectionChanged(new StructuredSelection(getDMDatabase()));
		action.init(getShell());
		action.run();
		getDialog().close();
	}
}
