package com.sap.sdb.tools.util.jface;

import java.net.URL;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;

/**
 * NewDatabaseWizardPage is a wizard page for entering
 * the name of a database (host, database, user, password).
 * The strings are configured in a bundle with
 * prefix "NewDatabaseWizardPage".
 * 
 * @see NewDatabaseWizard
 * @see NewDatabaseDialog
 * @see NewDatabaseControl
 */
public class NewDatabaseWizardPage extends WizardPage implements ModifyListener
{
	private static final String PAGE_NAME = "NewDatabaseWizardPage";
	
	private IProperties myProperties;
	private NewDatabaseControl myDatabaseControl;
	
	/**
	 * Create wizard page.
	 * 
	 * @param 	properties	Property settings for configuring the (human language dependent) texts
	 * @param	baseURL	Reference to package of the application for accessing resources
	 */
	public NewDatabaseWizardPage(IProperties properties, URL baseURL)
	{
		// The page name also serves as the prefix for this page's property keys and for
		// NewDatabaseControl's keys.
		super(PAGE_NAME);
		
		myProperties = properties;
		
		setTitle(myProperties.getString(PAGE_NAME+".Title"));
		// The image name is resolved relative to baseURL.
		setImageDescriptor(Utilities.newImageDescriptor(baseURL, properties.getString(PAGE_NAME+".Image")));
		setDescription(myProperties.getString(PAGE_NAME+".Description"));
		// Starts incomplete, so the wizard cannot finish until a database name is typed.
		setPageComplete(false);
	}

	public void createControl(Composite parent)
	{
		myDatabaseControl = new NewDatabaseControl(parent, myProperties, PAGE_NAME);

		setControl(myDatabaseControl);
		// Each change in any of the four fields triggers modifyText, which re-checks completeness.
		myDatabaseControl.addModifyListener(this);
	}
	
	NewDatabaseControl getDatabaseControl()
	{
		return myDatabaseControl;
	}

	/**
	 * Only the database name must be non-empty; host, user and password may be empty. A name of
	 * only spaces still counts as entered.
	 */
	public void modifyText(ModifyEvent e)
	{
		// The page is complete if some database has been entered
		// That's all which is checked
		if (myDatabaseControl.getDatabase().length() == 0)
		{
			setMessage("Missing database name", WizardPage.ERROR);
			setPageComplete(false);
		}
		else
		{
			setMessage(null);
			setPageComplete(true);
		}
	}	
}
