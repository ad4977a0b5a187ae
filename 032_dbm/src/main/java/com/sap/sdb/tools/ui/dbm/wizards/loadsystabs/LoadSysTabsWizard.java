/*
 * Wizard that loads a database's system tables in a background job and can then open the
 * installation protocol. addPages adds a state page first only when the database is not online,
 * then the options page, and getStartingPage applies the same online test. performFinish reads the
 * options check box, schedules the job and returns at once. The job walks the resource tree from
 * the selected database down to its diagnosis file list, fetching each level that has no children
 * yet. It then opens the INSTPRT file if both lookups find it.
 */
package com.sap.sdb.tools.ui.dbm.wizards.loadsystabs;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_DiagnosisFile;
import com.sap.sdb.tools.dbm.jobs.DBMJob;
import com.sap.sdb.tools.resources.management.IDiagnosisFile;
import com.sap.sdb.tools.resources.management.IDiagnosisFiles;
import com.sap.sdb.tools.resources.usermanagement.IConnectionKey;
import com.sap.sdb.tools.resources.usermanagement.IDatabaseMaxDB;
import com.sap.sdb.tools.ui.dbm.DBMUIMessages;
import com.sap.sdb.tools.ui.dbm.actions.OpenManagementItemAction;
import com.sap.sdb.tools.ui.dbm.wizards.BaseDatabaseWizard;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.ui.IWorkbench;

public class LoadSysTabsWizard extends BaseDatabaseWizard {

	public static final String PAGE_OPTIONS = "OPTIONS"; //$NON-NLS-1$
	
	/**
	 * Holds the selected tree node only if the first selected element is an IDatabaseMaxDB; when
	 * it stays null, the protocol is never opened.
	 */
	private IDatabaseMaxDB database = null;
	
	public void init(IWorkbench workbench, IStructuredSelection selection) {

		if (selection != null) {
			Object element = selection.getFirstElement();
			if (element instanceof IDatabaseMaxDB) {
				this.database = (IDatabaseMaxDB)element;
			}
		}

		// The window title below reads the inherited dmDatabase, so it is set after the base
		// initialization.
		super.init(workbench, selection);
		
		// set the window title
		this.setWindowTitle(DBMUIMessages.getString("LoadSysTabs.Title.text", dmDatabase.getLabel())); //$NON-NLS-1$
	}

	protected void refreshContents(Object element, IDM_Database dmDatabase, IProgressMonitor monitor) throws DM_Exception {
		
	}
	
	public void addPages() {
		
    	// With the database offline the pages are the state page, then OPTIONS; with it online,
    	// OPTIONS is the only page.
    	if (!dmDatabase.getState().isOnline()) {
			this.addPage(new LoadSysTabsDatabaseStatePage());
    	}
		this.addPage(new LoadSysTabsOptionsPage(PAGE_OPTIONS));
	}
	
	public IWizardPage getStartingPage() {
		
    	if (!dmDatabase.getState().isOnline()) {
    		// Looked up by the fixed name DATABASE_STATE; the state page exists only in this
    		// offline case, where addPages added it.
    		return this.getPage("DATABASE_STATE"); //$NON-NLS-1$
    	} else {
    		return this.getPage(PAGE_OPTIONS);
    	}
	}
	
	public boolean performFinish() {

		LoadSysTabsOptionsPage page = (LoadSysTabsOptionsPage)this.getPage(PAGE_OPTIONS);
		// Read here, when finish is pressed, and copied into a final local, because the job body
		// runs later and can use it only as a captured value.
		final boolean open = page.getOpen();

		DBMJob job = new DBMJob(dmDatabase, DBMUIMessages.getString("LoadSysTabs.Loading.message")) { //$NON-NLS-1$

			protected void run(IDM_Database dmDatabase, IProgressMonitor monitor) throws DM_Exception {
				
				dmDatabase.loadSystemTables();
	
				// open the installation protocol if requested
				if (open && (LoadSysTabsWizard.this.database != null)) {
					// Each level is fetched only if it has no children yet, so the following
					// getChild call can find the next node.
					if (!LoadSysTabsWizard.this.database.hasChildren()) {
						LoadSysTabsWizard.this.database.fetchDeferredChildren(null, null);
					}
					// The child is picked by the name of the session's connection key.
					IConnectionKey connectionKey = (IConnectionKey)LoadSysTabsWizard.this.database.getChild(dmDatabase.getSession().getUMConnectionKey().getName());
					if (!connectionKey.hasChildren()) {
						connectionKey.fetchDeferredChildren(null, null);
					}
				    IDiagnosisFiles diagnosisFiles = (IDiagnosisFiles)connectionKey.getChild("Diagnosis Files"); //$NON-NLS-1$
					if (!diagnosisFiles.hasChildren()) {
						diagnosisFiles.refreshSync();
					}
					// The file is found by the name INSTPRT in the management layer, then matched
					// by that name among the tree's diagnosis files; if either lookup returns
					// null, nothing is opened.
					IDM_DiagnosisFile dmDiagnosisFile = (IDM_DiagnosisFile)dmDatabase.getDiagnosisFiles().getDMObject("INSTPRT"); //$NON-NLS-1$
					if (dmDiagnosisFile != null) {
						IDiagnosisFile diagnosisFile = (IDiagnosisFile)diagnosisFiles.getChild(dmDiagnosisFile.getName());
						if (diagnosisFile != null) {
							OpenManagementItemAction action = new OpenManagementItemAction();
							action.run(diagnosisFile);
						}
					}
				}
			}
		};
		job.schedule();
		
		// Returns true without waiting, so the wizard closes while the load still runs.
		return true;
	}
	
}
