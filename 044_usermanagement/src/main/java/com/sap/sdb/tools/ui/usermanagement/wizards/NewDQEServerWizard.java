/*
 * Collects a server name on a single NewDQEServerPage. addPages creates the page and init sets the
 * title. On Finish, the error message of the showing page is cleared, the page's name is stored
 * and true is returned, which closes the wizard; callers then read the name through getName.
 */
package com.sap.sdb.tools.ui.usermanagement.wizards;

import com.sap.sdb.tools.ui.usermanagement.Log;
import com.sap.sdb.tools.ui.usermanagement.wizards.pages.NewDQEServerPage;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWizard;

public class NewDQEServerWizard extends Wizard implements IWorkbenchWizard {
	private NewDQEServerPage m_Page1;

	/**
	 * Left unassigned until Finish, so a cancelled wizard reports null from getName.
	 */
	private String		  m_Name;
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.wizard.Wizard#performFinish()
	 */
	public boolean performFinish() {
		Log.getLogger().trace();

		((WizardPage) getContainer().getCurrentPage()).setErrorMessage(null);
		
		m_Name = m_Page1.getName();
		
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IWorkbenchWizard#init(org.eclipse.ui.IWorkbench,
	 *      org.eclipse.jface.viewers.IStructuredSelection)
	 */
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		Log.getLogger().trace();
		
		setWindowTitle("New DQE");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.wizard.IWizard#addPages()
	 */
	public void addPages() {
		Log.getLogger().trace();
		
		m_Page1 = new NewDQEServerPage("New DQE Server ...", "New DQE Server");
		
		addPage(m_Page1);
	}
	
	
	public String getName() {
		Log.getLogger().trace();
		
		return m_Name;
	}

}
