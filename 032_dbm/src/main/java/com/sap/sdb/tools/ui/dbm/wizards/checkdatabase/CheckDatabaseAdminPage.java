/*
 * Wizard page where the user picks options for the admin-mode check before starting it.
 * createPageContent builds a single-column layout with an intro text and checkboxes, and adds the
 * extended-check box only if the database reports that an extended check is possible. The page
 * counts as complete only while it is visible. handelFinishPressed copies the checkbox states into
 * the CheckDatabaseWizard through its setters. getNextPage returns null, so no page follows this
 * one.
 */
package com.sap.sdb.tools.ui.dbm.wizards.checkdatabase;

import com.sap.sdb.tools.ui.dbm.DBMUIMessages;
import com.sap.sdb.tools.ui.dbm.widgets.FormTextExtension;
import com.sap.sdb.tools.ui.dbm.wizards.BaseDatabaseWizard;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.PlatformUI;

public class CheckDatabaseAdminPage extends CheckDatabaseWizardPage {

	private FormTextExtension text;
	/**
	 * Null when the extended check is not possible, so every read must test for null first.
	 */
	private Button buttonExtended;
	/**
	 * Always created in createPageContent, so it needs no null check.
	 */
	private Button buttonRestart;

	public CheckDatabaseAdminPage(String pageName) {
		super(pageName);
		setTitle(DBMUIMessages.getString("CheckDB.Title.text"));
		setDescription(DBMUIMessages.getString("CheckDB.Type.Admin.Title.text"));
	}

	/**
	 * Each explanation label uses widthHint 404 plus horizontalIndent 16, which totals the
	 * 420-pixel widthHint of the intro text, so the two line up on the right.
	 */
	protected void createPageContent(Composite parent) {
		GridLayout layout = new GridLayout();
		parent.setLayout(layout);
      
        PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, ".");
      
		// text
		text = toolkit.createFormTextExtension(parent, SWT.NONE);
		text.setBackground(parent.getBackground());
		text.beginText();
		text.append(DBMUIMessages.getString("CheckDB.Type.Admin.text"));
		text.finishText();
		GridData gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		gd.widthHint = 420;
		text.setLayoutData(gd);

		// extended check
		if (getDMDatabase().getCheckDatabase().isExtendedCheckPossible()) {
			buttonExtended = new Button(parent, SWT.CHECK);
			buttonExtended.setText(DBMUIMessages.getString("CheckDB.Type.Admin.Extended.button"));
			gd = new GridData(SWT.NONE, SWT.NONE, false, false);
			gd.verticalIndent = 12;
			buttonExtended.setLayoutData(gd);
			Label labelExtended = new Label(parent, SWT.WRAP);
			labelExtended.setText(DBMUIMessages.getString("CheckDB.Type.Admin.Extended.text"));
			gd = new GridData(SWT.FILL, SWT.NONE, true, false);
			gd.widthHint = 404;
			gd.horizontalIndent = 16;
			labelExtended.setLayoutData(gd);
		}
		
		// restart check
		buttonRestart = new Button(parent, SWT.CHECK);
		buttonRestart.setText(DBMUIMessages.getString("CheckDB.Type.Admin.Restart.button"));
		gd = new GridData(SWT.NONE, SWT.NONE, false, false);
		gd.verticalIndent = 12;
		buttonRestart.setLayoutData(gd);
		Label labelRestart = new Label(parent, SWT.WRAP);
		labelRestart.setText(DBMUIMessages.getString("CheckDB.Type.Admin.Restart.text"));
		gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		gd.widthHint = 404;
		gd.horizontalIndent = 16;
		labelRestart.setLayoutData(gd);	
		
		// The page starts out incomplete; setVisible marks it complete once it is shown.
		setPageComplete(false);
	}

	public void setVisible(boolean visible) {
		if (visible) {
			((BaseDatabaseWizard)getWizard()).getDialog().setButtons(true, true, "Start", IDialogConstants.CANCEL_LABEL);
		}
		// Completeness follows visibility: true when the page is shown and false when it is
		// hidden, so leaving the page marks it incomplete again.
		setPageComplete(visible);
		super.setVisible(visible);		
	}
	
	/**
	 * If there is no extended checkbox, extended is stored as false, so the wizard always receives
	 * an explicit value for both options.
	 */
	public boolean handelFinishPressed() {
		if (buttonExtended != null) {
			getCheckDatabaseWizard().setExtended(buttonExtended.getSelection());
		}
		else {
			getCheckDatabaseWizard().setExtended(false);
		}
		// Reads the restart checkbox directly, so createPageContent must have run before this is
		// called.
		getCheckDatabaseWizard().setRestart(buttonRestart.getSelection());
		return true;
	}
	
	public IWizardPage getNextPage() {
		return null;
	}
	
}
