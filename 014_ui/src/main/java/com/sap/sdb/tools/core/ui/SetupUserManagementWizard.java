/*
 * Runs a two-page setup wizard for a user management database. The first page chooses between an
 * existing and a new user management, and the second collects node, database name, user, password
 * and identity. addPages builds both pages and links the first to the second, so its radio buttons
 * can switch the second page's mode. It also passes on any configuration set before the pages
 * existed. On finish, the chosen mode and the five field values are copied into fields, so callers
 * read them through the getters after the dialog closes.
 */
package com.sap.sdb.tools.core.ui;

import com.sap.sdb.tools.usermanagement.UM_Configuration;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWizard;

public class SetupUserManagementWizard extends Wizard implements IWorkbenchWizard 
{
	private SetupUserManagementWizardPage m_WizardPage;
	private SetupUserManagementWizardPageGetProperties m_WizardPageGetProperties;
	
	/**
	 * Stays null unless setUserManagementConfiguration is called; the second page then prefills
	 * its existing-mode fields from it.
	 */
	private UM_Configuration m_UserManagementConfiguration = null;
	
	private boolean m_UseExistingUserManagement = false;
	private String m_DatabaseNode;
	private String m_DatabaseName;
	private String m_UserName;
	private String m_UserPassword;
	private String m_Identity;

	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.IWizard#performFinish()
	 */
	public boolean performFinish() 
	{
		((WizardPage) getContainer().getCurrentPage()).setErrorMessage(null);
		
		// Copies the values while the page controls still exist; before performFinish has run, the
		// getters return false and null.
		m_UseExistingUserManagement = m_WizardPage.useExistingUserManagement();
		m_DatabaseNode = m_WizardPageGetProperties.getDatabaseNode();
		m_DatabaseName = m_WizardPageGetProperties.getDatabaseName();
		m_UserName = m_WizardPageGetProperties.getUserName();
		m_UserPassword = m_WizardPageGetProperties.getUserPassword();
		m_Identity = m_WizardPageGetProperties.getIdentity();
		
		return true;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchWizard#init(org.eclipse.ui.IWorkbench, org.eclipse.jface.viewers.IStructuredSelection)
	 */
	public void init(IWorkbench workbench, IStructuredSelection selection) 
	{
		setWindowTitle("Setup User Management...");
	}

	@Override
	public void addPages() 
	{
		m_WizardPage = new SetupUserManagementWizardPage();
		m_WizardPageGetProperties = new SetupUserManagementWizardPageGetProperties();
		
		// Covers a configuration set before the pages exist; setUserManagementConfiguration covers
		// the opposite order.
		m_WizardPageGetProperties.setUserManagementConfiguration(m_UserManagementConfiguration);
		
		m_WizardPage.setPageGetProperties(m_WizardPageGetProperties);
		
		addPage(m_WizardPage);
		addPage(m_WizardPageGetProperties);
	}

	public void setUserManagementConfiguration(UM_Configuration umConfiguration) 
	{
		m_UserManagementConfiguration = umConfiguration;
		// The page is null until addPages has run; in that case the configuration is only stored
		// here and handed over in addPages.
		if (m_WizardPageGetProperties != null)
			m_WizardPageGetProperties.setUserManagementConfiguration(m_UserManagementConfiguration);
	}

	public boolean useExistingUserManagement() 
	{
		return m_UseExistingUserManagement;
	}

	public String getDatabaseNode() 
	{
		return m_DatabaseNode;
	}

	public String getDatabaseName() 
	{
		return m_DatabaseName;
	}

	public String getUserName() 
	{
		return m_UserName;
	}

	public String getUserPassword() 
	{
		return m_UserPassword;
	}

	public String getIdentity() 
	{
		return m_Identity;
	}

}
