/*
 * Final options page of the system-table load wizard, showing an info text with the database label
 * and a preselected check box for opening the log after loading. The wizard reads the check box
 * through getOpen when finishing. While the page is visible it relabels the finish button and
 * reports itself complete.
 */
package com.sap.sdb.tools.ui.dbm.wizards.loadsystabs;

import com.sap.sdb.tools.ui.dbm.DBMUIMessages;
import com.sap.sdb.tools.ui.dbm.wizards.BaseDatabaseWizardPage;
import com.sap.sdb.tools.ui.dbm.wizards.BaseWizard;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class LoadSysTabsOptionsPage extends BaseDatabaseWizardPage {

	/**
	 * Stays null until createPageContent builds the controls, so getOpen must only be called after
	 * that.
	 */
	private Button buttonOpen = null;

	public LoadSysTabsOptionsPage(String pageName) {
		
		super(pageName);
		this.setTitle(DBMUIMessages.getString("LoadSysTabs.Options.Title.text")); //$NON-NLS-1$
		this.setDescription(DBMUIMessages.getString("LoadSysTabs.Options.Description.text")); //$NON-NLS-1$
	}
	
	public boolean getOpen() {
		
		return buttonOpen.getSelection();
	}

	protected void createPageContent(Composite parent) {
		
		GridLayout layout = new GridLayout();
		parent.setLayout(layout);

		Label text = new Label(parent, SWT.WRAP);
		// The database label fills the argument of the info message.
		text.setText(DBMUIMessages.getString("LoadSysTabs.Options.Info.text", getDMDatabase().getLabel())); //$NON-NLS-1$
		GridData gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		text.setLayoutData(gd);

		buttonOpen = new Button(parent, SWT.CHECK);
		buttonOpen.setText(DBMUIMessages.getString("LoadSysTabs.Options.OpenLog.button")); //$NON-NLS-1$
		// Checked by default, so the log opens unless the user clears the box.
		buttonOpen.setSelection(true);
		gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		gd.verticalIndent = 6;
		buttonOpen.setLayoutData(gd);
		
		// not complete until the page is shown
		this.setPageComplete(false);
	}
	
	/**
	 * Completion follows visibility: the page is complete only while it is on screen and becomes
	 * incomplete again before the base class hides it. The finish button label is set again each
	 * time the page appears.
	 */
	public void setVisible(boolean visible) {
		
		if (visible) {
			((BaseWizard)getWizard()).getDialog().setButtonText(IDialogConstants.FINISH_ID, DBMUIMessages.getString("LoadSysTabs.Load.Wizard.button")); //$NON-NLS-1$
			this.setPageComplete(true);
		} else {
			this.setPageComplete(false);
		}
		super.setVisible(visible);
	}
	
}
