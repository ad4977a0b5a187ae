/*
 * Final page of the tutorial load wizard, showing only a wrapped info text with the database
 * label. While visible it relabels the finish button for loading and marks itself complete. When
 * hidden it marks itself incomplete again.
 */
package com.sap.sdb.tools.ui.dbm.wizards.loadtutorial;

import com.sap.sdb.tools.ui.dbm.DBMUIMessages;
import com.sap.sdb.tools.ui.dbm.wizards.BaseDatabaseWizardPage;
import com.sap.sdb.tools.ui.dbm.wizards.BaseWizard;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class LoadTutorialOptionsPage extends BaseDatabaseWizardPage {

	public LoadTutorialOptionsPage(String pageName) {
		
		super(pageName);
		this.setTitle(DBMUIMessages.getString("LoadTutorial.Options.Title.text")); //$NON-NLS-1$
		this.setDescription(DBMUIMessages.getString("LoadTutorial.Options.Description.text")); //$NON-NLS-1$
	}
	
	protected void createPageContent(Composite parent) {
		
		GridLayout layout = new GridLayout();
		parent.setLayout(layout);

		Label text = new Label(parent, SWT.WRAP);
		// The database label fills the argument of the info message.
		text.setText(DBMUIMessages.getString("LoadTutorial.Options.Info.text", getDMDatabase().getLabel())); //$NON-NLS-1$
		GridData gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		text.setLayoutData(gd);
		
		// not complete until the page is shown
		this.setPageComplete(false);
	}
	
	/**
	 * Completion follows visibility, so this page reports itself complete only while it is on
	 * screen. The finish button label is set again each time the page appears.
	 */
	public void setVisible(boolean visible) {
		
		if (visible) {
			((BaseWizard)getWizard()).getDialog().setButtonText(IDialogConstants.FINISH_ID, DBMUIMessages.getString("LoadTutorial.Load.Wizard.button")); //$NON-NLS-1$
			this.setPageComplete(true);
		} else {
			this.setPageComplete(false);
		}
		super.setVisible(visible);
	}
	
}
