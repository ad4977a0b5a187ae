/*
 * Builds a wizard page with one text field for a new DQE database name. The page starts incomplete
 * and becomes complete whenever the field is non-empty, turning incomplete again when it is
 * emptied. getName reads the field, so it needs createControl to have run.
 */
package com.sap.sdb.tools.ui.usermanagement.wizards.pages;

import com.sap.sdb.tools.ui.usermanagement.Log;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Wizard page for entering the name of a new DQE database.
 *
 */
public class NewDQEDatabasePage extends WizardPage {

	/**
	 * Created in createControl and null until then.
	 */
	private Text txtName = null;

	public NewDQEDatabasePage(String pageName, String title) {
		super(pageName, title, null);
		Log.getLogger().trace();
	}

	@Override
	public void createControl(Composite parent) {
		Log.getLogger().trace();
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout());

		Label lblDQEName = new Label(composite, SWT.NONE);
		lblDQEName.setText("DQE Database Name:");

		txtName = new Text(composite, SWT.BORDER);
		txtName.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				// Completeness tracks emptiness only, so any non-empty text, even blanks, counts
				// as a name.
				if (txtName.getText().length() > 0) {
					setPageComplete(true);
				} else {
					setPageComplete(false);
				}

			}
		});
		// Width hint 478; the height uses the preferred size.
		txtName.setLayoutData(new GridData(478, SWT.DEFAULT));

		setPageComplete(false);
		setControl(composite);
	}

	/**
	 * @return Return the name of the new DQE Database
	 */
	public String getName() {
		Log.getLogger().trace();
		return txtName.getText();
	}
}
