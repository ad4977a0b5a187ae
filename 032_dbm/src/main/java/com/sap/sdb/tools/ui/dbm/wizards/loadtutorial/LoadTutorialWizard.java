/*
 * Wizard that loads tutorial data into a database in a background job. addPages adds a state page
 * only when the database is not online, then the options page, and getStartingPage makes the same
 * test. performFinish schedules the job and returns immediately.
 */
package com.sap.sdb.tools.ui.dbm.wizards.loadtutorial;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.dbm.jobs.DBMJob;
import com.sap.sdb.tools.ui.dbm.DBMUIMessages;
import com.sap.sdb.tools.ui.dbm.wizards.BaseDatabaseWizard;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.ui.IWorkbench;

public class LoadTutorialWizard extends BaseDatabaseWizard {

	public static final String PAGE_OPTIONS = "OPTIONS"; //$NON-NLS-1$
	
	public void init(IWorkbench workbench, IStructuredSelection selection) {

		super.init(workbench, selection);
		
		// set the window title
		this.setWindowTitle(DBMUIMessages.getString("LoadTutorial.Title.text", dmDatabase.getLabel())); //$NON-NLS-1$
	}

	/**
	 * Left empty, so this wizard loads no contents here.
	 */
	protected void refreshContents(Object element, IDM_Database dmDatabase, IProgressMonitor monitor) throws DM_Exception {
	}
	
	public void addPages() {
		
    	// Uses the same online test as getStartingPage, so the DATABASE_STATE page is looked up
    	// only in the case where it was added.
    	if (!dmDatabase.getState().isOnline()) {
			this.addPage(new LoadTutorialDatabaseStatePage());
    	}
		this.addPage(new LoadTutorialOptionsPage(PAGE_OPTIONS));
	}
	
	public IWizardPage getStartingPage() {
		
    	if (!dmDatabase.getState().isOnline()) {
    		return this.getPage("DATABASE_STATE"); //$NON-NLS-1$
    	} else {
    		return this.getPage(PAGE_OPTIONS);
    	}
	}
	
	public boolean performFinish() {

		DBMJob job = new DBMJob(dmDatabase, DBMUIMessages.getString("LoadTutorial.Loading.message")) { //$NON-NLS-1$

			protected void run(IDM_Database dmDatabase, IProgressMonitor monitor) throws DM_Exception {
				
				dmDatabase.loadTutorials();
			}
		};
		job.schedule();
		
		// Returns without waiting for the job, so the dialog closes while loading continues.
		return true;
	}
	
}
