/*
 * Informational page used when the backup history is lost: it shows a single text, is complete at
 * once and has no next page. On show it passes the backup label and the cancel label to the
 * dialog's setButtons; the wizard's performFinish then runs a backup action instead of changing
 * the automatic log setting.
 */
package com.sap.sdb.tools.ui.dbm.wizards.autologbackup;

import com.sap.sdb.tools.ui.dbm.DBMUIMessages;
import com.sap.sdb.tools.ui.dbm.widgets.FormTextExtension;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;

public class AutoLogBackupNoHistoryPage extends AutoLogBackupWizardPage {

	public AutoLogBackupNoHistoryPage(String pageName) {
		// Both scroll bits make BaseWizardPage wrap the content in a scrolled composite.
		super(pageName, SWT.H_SCROLL | SWT.V_SCROLL);
		setTitle(DBMUIMessages.getString("AutoLogBackup.NoHistory.Title.text"));
		setDescription(DBMUIMessages
				.getString("AutoLogBackup.NoHistory.Description.text"));
	}

	protected void createPageContent(Composite parent) {
		PlatformUI.getWorkbench().getHelpSystem()
				.setHelp(parent, ".");

		GridLayout layout = new GridLayout();
		parent.setLayout(layout);

		FormTextExtension info = toolkit.createFormTextExtension(parent,
				SWT.NULL);
		info.setBackground(parent.getBackground());
		info.beginText();
		info.append(DBMUIMessages.getString("AutoLogBackup.NoHistory.info"));
		info.finishText();
		// Fills the width but keeps the text's own height; widthHint sets the preferred width the
		// text wraps at.
		GridData gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		gd.widthHint = 420;
		info.setLayoutData(gd);

		// Nothing needs input here, so the page is complete as soon as it is built.
		setPageComplete(true);
	}

	public void setVisible(boolean visible) {
		if (visible) {
			getAutoLogBackupWizard().getDialog().setButtons(false, true,
					DBMUIMessages.getString("AutoLogBackup.Backup.Wizard.button"),
					IDialogConstants.CANCEL_LABEL);
		}
		super.setVisible(visible);
	}

	/**
	 * Null makes this the last page.
	 */
	public IWizardPage getNextPage() {
		return null;
	}
}
