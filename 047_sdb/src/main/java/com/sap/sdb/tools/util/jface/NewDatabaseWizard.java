package com.sap.sdb.tools.util.jface;

import java.net.URL;

import org.eclipse.jface.wizard.Wizard;

/**
 * NewDatabaseWizard is a wizard for entering
 * information about a database connection
 * (host, database, user name, password). The strings are configured
 * in a bundle with prefix "NewDatabaseWizardPage".
 * 
 * @see NewDatabaseDialog
 * @see NewDatabaseWizardPage
 * @see NewDatabaseControl
 */
public class NewDatabaseWizard extends Wizard
{
	private IProperties myProperties;
	private NewDatabaseWizardPage myPage;
	private URL myBaseURL;
	
	/**
	 * Create wizard.
	 * 
	 * @param	properties	Property settings for configuring the (human language dependent) texts
	 * @param	baseURL	Reference to package of the application for accessing resources
	 */
	public NewDatabaseWizard(IProperties properties, URL baseURL)
	{
		myProperties = properties;
		myBaseURL = baseURL;
	}

	/**
	 * Always accepts. Finish becomes available only once the page marks itself complete, and the
	 * values are read afterwards through the getters.
	 */
	public boolean performFinish()
	{
		return true;
	}
	
	public void addPages()
	{
		// The page exists only after addPages, so the getters must not be called earlier.
		myPage = new NewDatabaseWizardPage(myProperties, myBaseURL);
		addPage(myPage);
	}

	/**
	 * Returns the host that has been entered in the
	 * wizard.
	 * Do not invoke this method before NewDatabaseWizard
	 * has returned.
	 * 
	 * @return	Host that has been entered in the wizard
	 */
	public String getHost()
	{
		// Reads the control's cached string, which stays valid after the wizard closes.
		return myPage.getDatabaseControl().getHost();
	}
	
	/**
	 * Returns the database that has been entered in the
	 * wizard.
	 * Do not invoke this method before NewDatabaseWizard
	 * has returned.
	 * 
	 * @return	Database that has been entered in the wizard
	 */		
	public String getDatabase()
	{
		return myPage.getDatabaseControl().getDatabase();
	}

	/**
	 * Returns the user name that has been entered in the
	 * wizard.
	 * Do not invoke this method before NewDatabaseWizard
	 * has returned.
	 * 
	 * @return	User name that has been entered in the wizard
	 */		
	public String getUser()
	{
		return myPage.getDatabaseControl().getUser();
	}

	/**
	 * Returns the password that has been entered in the wizard.
	 * Do not invoke this method before NewDatabaseWizard
	 * has returned.
	 * 
	 * @return	Password that has been entered in the wizard
	 */
	public String getPassword()
	{
		return myPage.getDatabaseControl().getPassword();
	}
}
