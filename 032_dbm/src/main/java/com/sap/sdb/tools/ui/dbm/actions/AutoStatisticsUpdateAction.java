/*
 * Menu action that opens the automatic statistics update wizard directly on the current selection.
 * Unlike the database-based actions, it does not resolve or connect to a database before showing
 * the wizard.
 */
package com.sap.sdb.tools.ui.dbm.actions;

import com.sap.sdb.tools.ui.actions.BaseResourceAction;
import com.sap.sdb.tools.ui.dbm.wizards.autostatisticsupdate.AutoStatisticsUpdateWizard;
import com.sap.sdb.tools.ui.dbm.wizards.autostatisticsupdate.AutoStatisticsUpdateWizardDialog;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.PlatformUI;

public class AutoStatisticsUpdateAction extends BaseResourceAction {

	public AutoStatisticsUpdateAction() {
		super("Automatic Statistics Update...");
		setToolTipText("Activate/deactivate automatic staistics update...");
	}

	public void run() {
		IStructuredSelection selection = (IStructuredSelection)getSelection();
		AutoStatisticsUpdateWizard wizard = new AutoStatisticsUpdateWizard();
		wizard.init(PlatformUI.getWorkbench(), selection);
		AutoStatisticsUpdateWizardDialog dialog = new AutoStatisticsUpdateWizardDialog(getShell(), wizard);
		dialog.create();
		dialog.open();
	}

}
