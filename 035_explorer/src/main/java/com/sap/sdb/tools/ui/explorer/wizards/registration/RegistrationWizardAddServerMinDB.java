/*
 * Single-page wizard that registers a server in the Servers container selected in the workbench.
 * If the page reports embedded, the fixed name "<Embedded>" is registered instead of the typed
 * name. Finishing always returns true.
 */
package com.sap.sdb.tools.ui.explorer.wizards.registration;

import com.sap.sdb.tools.resources.usermanagement.impl.Servers;
import com.sap.sdb.tools.ui.explorer.ExplorerUIMessages;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWizard;

public class RegistrationWizardAddServerMinDB extends Wizard implements IWorkbenchWizard {

	private Servers m_Servers = null;
	private RegistrationWizardPageServerMinDB pageServer;
	
	private String m_ServerName;
	private boolean m_IsEmbedded;

	public void init(IWorkbench workbench, IStructuredSelection selection) {
	
		// get selected element
		Object element = selection.getFirstElement();

		if (element instanceof Servers) {
			
            setWindowTitle(ExplorerUIMessages.getString("RegistrationWizardPageAddServerMinDB.title")); 
			m_Servers = (Servers) element;
		}

	}

	public void addPages() {

		pageServer = new RegistrationWizardPageServerMinDB("REGISTRATION_SERVER_MINDB",
				ExplorerUIMessages.getString("RegistrationWizardPageAddServerMinDB.title"));
		addPage(pageServer);
	}

	public boolean performFinish() {

		m_ServerName = pageServer.getServerName();
		m_IsEmbedded = pageServer.isEmbedded();
		
		// In embedded mode the typed server name is ignored.
		if (m_IsEmbedded == false) {
			
			m_Servers.addServer(m_ServerName);
		} else {
		
			m_Servers.addServer("<Embedded>");
		}
		
		return true;
	}

}
