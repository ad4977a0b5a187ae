/*
 * A wizard dialog whose Next and Finish buttons the pages can enable or disable directly, which
 * the setup pages do by casting their container to this class.
 */
package com.sap.sdb.tools.core.ui;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;

public class SetupUserManagementWizardDialog extends WizardDialog 
{
	public SetupUserManagementWizardDialog(Shell parentShell, IWizard newWizard)
	{
		super(parentShell, newWizard);
	}
	
	public void setButtons(boolean nextEnabled, boolean finishEnabled)
	{
		// getButton returns null until the button bar is created, so a missing button is skipped.
		Button button = getButton(IDialogConstants.NEXT_ID); 
		if (button != null)
			button.setEnabled(nextEnabled);
		
		button = getButton(IDialogConstants.FINISH_ID); 
		if (button != null)
			button.setEnabled(finishEnabled);
	}
}
