/*
 * Wizard dialog that lets RegistrationWizardPage pages veto Next and Back: when the page's handler
 * returns false, the dialog stays on the current page. Other pages get the default navigation.
 */
package com.sap.sdb.tools.ui.explorer.wizards.registration;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

public class RegistrationWizardDialog extends WizardDialog
{
	public RegistrationWizardDialog(Shell parentShell, RegistrationWizard wizard)
	{	
		super(parentShell, wizard);
	}
	
	protected void nextPressed()
	{
		IWizardPage page = getCurrentPage();
		
		if(page instanceof RegistrationWizardPage)
		{
			if(((RegistrationWizardPage) page).handelNextPressed() == true)
			{
				super.nextPressed();
			}
		}
		else
			super.nextPressed();		
	}   
	
	protected void backPressed()
	{
		IWizardPage page = getCurrentPage();
		
		if(page instanceof RegistrationWizardPage)
		{
			if(((RegistrationWizardPage) page).handelBackPressed() == true)
			{
				super.backPressed();
			}
		}
		else
			super.backPressed();				
	}    
}
