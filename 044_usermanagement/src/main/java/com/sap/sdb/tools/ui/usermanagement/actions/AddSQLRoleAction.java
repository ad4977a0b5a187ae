package com.sap.sdb.tools.ui.usermanagement.actions;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.usermanagement.ISQLRole;
import com.sap.sdb.tools.resources.usermanagement.ISQLRoles;
import com.sap.sdb.tools.ui.actions.BaseResourceAction;
import com.sap.sdb.tools.ui.usermanagement.Log;
import com.sap.sdb.tools.ui.usermanagement.wizards.AddSQLRoleWizard;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Opens the add SQL role wizard when an SQL roles folder or a single SQL role is selected.
 */
public class AddSQLRoleAction extends BaseResourceAction
{
	@Override
	public void run()
	{
		Log.getLogger().trace("");

		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();

		try
		{
			IResource res = getFirstSelectedResource();

			// Any other selection does nothing.
			if (res instanceof ISQLRoles || res instanceof ISQLRole)
			{
				// Instantiate the wizard container with the wizard and open it
				AddSQLRoleWizard wizard = new AddSQLRoleWizard();
				wizard.init(PlatformUI.getWorkbench(), null);
				WizardDialog wizardDialog = new WizardDialog(getWorkbenchWindow().getShell(), wizard);
				wizardDialog.create();
				int result = wizardDialog.open();

				if (result != Window.CANCEL)
				{
					MessageDialog.openConfirm(shell,"bal","bla");
				}
				
			}
			
		}
		catch (Exception ex)
		{
			// Exceptions are only logged; no message is shown to the user.
			Log.getLogger().error("Add SQL role failed", ex);
		}
	}
}
