/*
 * Single-page wizard that adds a MinDB database, given by name, port and DQE flag, to the Server
 * selected in the workbench. A duplicate name shows an information dialog, and any other failure
 * shows the exception message; both keep the wizard open.
 */
package com.sap.sdb.tools.ui.explorer.wizards.registration;

import com.sap.sdb.tools.resources.usermanagement.ExceptionResourceUsermanagement;
import com.sap.sdb.tools.resources.usermanagement.impl.Server;
import com.sap.sdb.tools.ui.explorer.ExplorerUIMessages;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWizard;

public class RegistrationWizardAddDatabaseMinDB extends Wizard implements IWorkbenchWizard {
	
	private Server m_Server = null;
	private RegistrationWizardPageAddDatabaseMinDB pageDatabase;
	private boolean m_IsDQE = false;
	private String m_DatabaseName;
	private String m_Port;
	
	/**
	 * Title and server are set only when the first selected element is a Server; otherwise
	 * m_Server stays null.
	 */
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		
		// get selected element
		Object element = selection.getFirstElement();

		if (element instanceof Server) {
			
            setWindowTitle(ExplorerUIMessages.getString("RegistrationWizardPageAddDatabaseMinDB.title")); 
			m_Server = (Server) element;

		}
	}

	public void addPages() {

		// Passing true lets the page enable its DQE checkbox.
		pageDatabase = new RegistrationWizardPageAddDatabaseMinDB(true, "REGISTRATION_DATABASE_MINDB",
				ExplorerUIMessages.getString("RegistrationWizardPageAddDatabaseMinDB.title"));
		addPage(pageDatabase);

	}

	public boolean performFinish() {

		m_DatabaseName = pageDatabase.getDatabaseName();
		
		m_Port = pageDatabase.getPort();
		
		m_IsDQE = pageDatabase.isDQE();
		
		try {
			
			m_Server.addDatabaseMinDB(m_DatabaseName, m_Port, m_IsDQE);
			
		} catch (ExceptionResourceUsermanagement e) {

			// Returning false keeps the wizard open so the user can enter a different database
			// name.
			if(e.errorCode() == ExceptionResourceUsermanagement.ERR_RES_UM_DUPLICATE_NAME){
				
				MessageDialog.openInformation(null, 
		                ExplorerUIMessages.getString("RegistrationWizardPageAddDatabaseMinDB.title"), 
		                ExplorerUIMessages.getString("RegistrationWizardPageAddDatabaseMinDB.duplicateDatabase"));
				
				return false;
			}

			MessageDialog.openError(null, 
	                ExplorerUIMessages.getString("RegistrationWizardPageAddDatabaseMinDB.title"), 
	                e.getMessage());

			return false;
		}

		return true;
	}
}
