/*
 * Wizard page that collects the options for the online database check. createPageContent builds a
 * single-column layout with an intro text. It adds an extended-check box only when the database
 * allows that check, and an except-indexes box only when the database version is at least
 * DM_VERSION_7403. The page counts as complete only while it is visible. handelFinishPressed
 * stores both options in the CheckDatabaseWizard, using false for any option whose checkbox was
 * not created. getNextPage returns null, so no page follows this one.
 */
package com.sap.sdb.tools.ui.dbm.wizards.checkdatabase;

import com.sap.sdb.tools.databasemanagement.IDM_Version;
import com.sap.sdb.tools.ui.dbm.DBMUIMessages;
import com.sap.sdb.tools.ui.dbm.widgets.FormTextExtension;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.PlatformUI;

public class CheckDatabaseOnlinePage extends CheckDatabaseWizardPage {

	private FormTextExtension text;
	/**
	 * Null unless the extended check is possible.
	 */
	private Button buttonExtended;
	/**
	 * Null when the database version is below DM_VERSION_7403.
	 */
	private Button buttonExceptIndexes;

	public CheckDatabaseOnlinePage(String pageName) {
		super(pageName);
		setTitle(DBMUIMessages.getString("CheckDB.Title.text"));
		setDescription(DBMUIMessages.getString("CheckDB.Type.Online.Title.text"));
	}

	/**
	 * Each label uses widthHint 404 plus horizontalIndent 16, which totals the 420 pixels given to
	 * the intro text.
	 */
	protected void createPageContent(Composite parent) {
		GridLayout layout = new GridLayout();
		parent.setLayout(layout);
      
        PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, ".");
      
		// text
		text = toolkit.createFormTextExtension(parent, SWT.NONE);
		text.setBackground(parent.getBackground());
		text.beginText();
		text.append(DBMUIMessages.getString("CheckDB.Type.Online.text"));
		text.finishText();
		GridData gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		gd.widthHint = 420;
		text.setLayoutData(gd);

		// extended check
		if (getDMDatabase().getCheckDatabase().isExtendedCheckPossible()) {
			buttonExtended = new Button(parent, SWT.CHECK);
			buttonExtended.setText(DBMUIMessages.getString("CheckDB.Type.Online.Extended.button"));
			gd = new GridData(SWT.NONE, SWT.NONE, false, false);
			gd.verticalIndent = 12;
			buttonExtended.setLayoutData(gd);
			Label labelExtended = new Label(parent, SWT.WRAP);
			labelExtended.setText(DBMUIMessages.getString("CheckDB.Type.Online.Extended.text"));
			gd = new GridData(SWT.FILL, SWT.NONE, true, false);
			gd.widthHint = 404;
			gd.horizontalIndent = 16;
			labelExtended.setLayoutData(gd);
		}
		
		// except indexes
		if (getDMDatabase().getVersion().getNumber() >= IDM_Version.DM_VERSION_7403) {
			buttonExceptIndexes = new Button(parent, SWT.CHECK);
			buttonExceptIndexes.setText(DBMUIMessages.getString("CheckDB.Type.Online.ExceptIndex.button"));
			gd = new GridData(SWT.NONE, SWT.NONE, false, false);
			gd.verticalIndent = 12;
			buttonExceptIndexes.setLayoutData(gd);
			Label labelExceptIndexes = new Label(parent, SWT.WRAP);
			labelExceptIndexes.setText(DBMUIMessages.getString("CheckDB.Type.Online.ExceptIndex.text"));
			gd = new GridData(SWT.FILL, SWT.NONE, true, false);
			gd.widthHint = 404;
			gd.horizontalIndent = 16;
			labelExceptIndexes.setLayoutData(gd);	
		}
		
		// The page starts out incomplete until setVisible runs.
		setPageComplete(false);
	}

	/**
	 * Unlike the admin page, this page leaves the dialog buttons unchanged and only ties
	 * completeness to visibility.
	 */
	public void setVisible(boolean visible) {
		setPageComplete(visible);
		super.setVisible(visible);		
	}
	
	/**
	 * Each option is written to the wizard on every finish, and a missing checkbox counts as
	 * false, so the wizard never keeps a value from earlier input for that option.
	 */
	public boolean handelFinishPressed() {
		if (buttonExtended != null) {
			getCheckDatabaseWizard().setExtended(buttonExtended.getSelection());
		}
		else {
			getCheckDatabaseWizard().setExtended(false);
		}
		if (buttonExceptIndexes != null) {
			getCheckDatabaseWizard().setExceptIndexes(buttonExceptIndexes.getSelection());
		}
		else {
			getCheckDatabaseWizard().setExceptIndexes(false);
		}	
		return true;
	}
	
	public IWizardPage getNextPage() {
		return null;
	}
	
}
