package com.sap.sdb.tools.ui.dbm.actions;

import com.sap.sdb.tools.ui.actions.BaseResourceAction;
import com.sap.sdb.tools.ui.dbm.widgets.BackupTemplateProperties;
import com.sap.sdb.tools.ui.dbm.wizards.backuptemplate.BackupTemplateWizard;
import com.sap.sdb.tools.ui.dbm.wizards.backuptemplate.BackupTemplateWizardDialog;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.PlatformUI;

/**
 * Menu action that opens the backup template wizard in copy mode on the current selection. The
 * backup type mask is passed through to the wizard, and setBackupTypeMask changes it for later
 * runs.
 */
public class BackupTemplateCopyAction extends BaseResourceAction {

	/**
	 * Read only when run creates the wizard, so a change applies to the next run.
	 */
	private int backupTypeMask;
	
	public BackupTemplateCopyAction(int backupTypeMask) {
		super("Copy...");
		this.backupTypeMask = backupTypeMask;
	}
	
	public void run() {
		BackupTemplateWizard wizard = new BackupTemplateWizard(BackupTemplateProperties.MODE.COPY, backupTypeMask);
		wizard.init(PlatformUI.getWorkbench(), (IStructuredSelection)getSelection());
		BackupTemplateWizardDialog dialog = new BackupTemplateWizardDialog(getShell(), wizard);
		dialog.create();
		dialog.open();
	}
	
	public void setBackupTypeMask(int backupTypeMask) {
		this.backupTypeMask = backupTypeMask;
	}
	
}
