/*
 * Abstract base for wizard pages whose two package-private hooks RegistrationWizardDialog calls
 * before moving to the next or previous page; returning true allows the move.
 */
package com.sap.sdb.tools.ui.explorer.wizards.registration;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;

public abstract class RegistrationWizardPage extends WizardPage
{

	protected RegistrationWizardPage(String pageName)
	{
		super(pageName);
	}

	public RegistrationWizardPage(String pageName, String title, ImageDescriptor titleImage)
	{
		super(pageName, title, titleImage);
	}

	abstract boolean handelNextPressed();
	abstract boolean handelBackPressed();
}
