/*
 * Base class for the create-database wizard pages. It gives each page the wizard's shared action
 * and properties, so every page reads and writes the same objects.
 */
package com.sap.sdb.tools.ui.dbm.wizards.createdatabase;

import com.sap.sdb.tools.databasemanagement.IDM_CreateDatabaseAction;
import com.sap.sdb.tools.databasemanagement.IDM_CreateDatabaseProperties;
import com.sap.sdb.tools.ui.dbm.wizards.BaseWizardPage;

public abstract class CreateDatabasePage extends BaseWizardPage
{
	/**
	 * Subclasses set this after filling their fields once, as the name page does in initPage.
	 */
	protected boolean pageInitialized = false;
	

	public CreateDatabasePage(String pageName)
	{
		super(pageName);
	}
	
	
    public CreateDatabaseWizard getCreateDatabaseWizard()
    {
        // The cast requires the page to be hosted by a CreateDatabaseWizard; any other wizard
        // fails with ClassCastException.
        return (CreateDatabaseWizard) getWizard();
    }

    public IDM_CreateDatabaseAction getDMCreateDatabaseAction()
    {
    	return getCreateDatabaseWizard().getDMCreateDatabaseAction();
    }

	public IDM_CreateDatabaseProperties getDMCreateDatabaseProperties()
    {
    	return getCreateDatabaseWizard().getDMCreateDatabaseProperties();
    }
}
