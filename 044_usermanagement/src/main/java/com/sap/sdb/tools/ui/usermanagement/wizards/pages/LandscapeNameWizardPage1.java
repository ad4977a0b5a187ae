/*
 * Builds a wizard page with one text field for a landscape name, preset from the constructor and
 * editable only when the updateable flag is true. The page is complete whenever the field is
 * non-empty, both at creation and after each edit. getName reads the field, so it needs
 * createControl to have run.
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
 * Wizard page for entering the landscape name.
 *
 */
public class LandscapeNameWizardPage1 extends WizardPage {
	private Text m_TextName;
	private String m_Name;
	/**
	 * Enables or disables the name field; a disabled field keeps the preset name, and completeness
	 * follows from that name alone.
	 */
	private boolean m_Updateable;

	public LandscapeNameWizardPage1(String pageName, String title, String name, boolean updateable) {
		super(pageName, title, null);
		Log.getLogger().trace();
		setDescription("");
		m_Name = name;
		m_Updateable = updateable;
	}

	public void createControl(Composite parent) {
		Log.getLogger().trace();
		Composite composite = new Composite(parent, SWT.NULL);
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginTop = 10;
		gridLayout.marginBottom = 10;
		gridLayout.verticalSpacing = 10;
		gridLayout.numColumns = 2;
		composite.setLayout(gridLayout);
		Label lblNewLabel = new Label(composite, SWT.NONE);
		lblNewLabel.setLayoutData(new GridData());
		lblNewLabel.setText("Landscape name");
		lblNewLabel.setBounds(10, 20, 62, 15);
		m_TextName = new Text(composite, SWT.BORDER);
		GridData gd_lockTimeoutText = new GridData(SWT.FILL, GridData.CENTER, false, false);
		gd_lockTimeoutText.widthHint = 174;
		m_TextName.setLayoutData(gd_lockTimeoutText);
		m_TextName.setEnabled(m_Updateable);
		// Set before the modify listener is added, so this does not trigger it; completeness is
		// set after setControl instead.
		m_TextName.setText(m_Name);
		m_TextName.setBounds(80, 15, 325, 20);
		m_TextName.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Clears the error, then sets completeness from whether the name is non-empty; for
				// example, deleting the last character leaves the page incomplete.
				setErrorMessage(null);
				setPageComplete(false);
				if (m_TextName.getText().length() > 0) {
					setPageComplete(true);
				}
			}
		});
		setControl(composite);
		// The page starts complete exactly when the initial name is non-empty.
		setPageComplete(m_TextName.getText().length() > 0);
	}

	/**
	 * @return landscape name
	 */
	public String getName() {
		Log.getLogger().trace();
		return m_TextName.getText();
	}

}
