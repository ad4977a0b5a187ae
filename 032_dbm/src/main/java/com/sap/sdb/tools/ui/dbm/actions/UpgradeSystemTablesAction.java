/*
 * Menu action that opens the system-table loading wizard in a dialog for the current selection.
 * run initializes the wizard with the workbench and the selection cast to a structured selection.
 * It then creates the dialog's controls and opens the dialog.
 */
package com.sap.sdb.tools.ui.dbm.actions;

import com.sap.sdb.tools.ui.actions.BaseResourceAction;
import com.sap.sdb.tools.ui.dbm.wizards.loadsystabs.LoadSysTabsWizard;
import com.sap.sdb.tools.ui.dbm.wizards.loadsystabs.LoadSysTabsWizardDialog;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.PlatformUI;

public class UpgradeSystemTablesAction extends BaseResourceAction {

	public UpgradeSystemTablesAction() {

		super("Upgrade System Tables...");
		this.setToolTipText("Upgrade System Tables...");

	}

	@Override
	public void run() {

		IStructuredSelection selection = (IStructuredSelection) getSelection();

		LoadSysTabsWizard wizard = new LoadSysTabsWizard();
		wizard.init(PlatformUI.getWorkbench(), selection);

		LoadSysTabsWizardDialog dialog = new LoadSysTabsWizardDialog(getShell(), wizard);
		dialog.create();

		dialog.open();

	}

}
