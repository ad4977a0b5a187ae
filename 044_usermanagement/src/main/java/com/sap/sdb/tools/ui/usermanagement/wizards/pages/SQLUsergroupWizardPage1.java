/*
 * A wizard page with one user group name field, prefilled from the constructor argument and
 * enabled only when updateable is true. Its modify listener marks the page complete whenever the
 * field is non-empty, and getUsername returns the field's current text.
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

public class SQLUsergroupWizardPage1 extends WizardPage {

	private String m_Usergroup;
	private Text m_TextUsergroup;
	/**
	 * Controls only whether the group name field can be edited.
	 */
	private boolean m_Updateable;

	public SQLUsergroupWizardPage1(boolean updateable, String pageName, String title, String usergroup) {
		super(pageName, title, null);
		Log.getLogger().trace();
		setDescription("");

		m_Updateable = updateable;
		m_Usergroup = usergroup;
	}

	public void createControl(Composite parent) {
		Log.getLogger().trace();

		Composite container = new Composite(parent, SWT.NONE);
		GridLayout gl_container = new GridLayout();
		gl_container.marginTop = 10;
		gl_container.marginBottom = 10;
		gl_container.verticalSpacing = 10;
		gl_container.numColumns = 2;
		container.setLayout(gl_container);

		// Usergroup
		Label userNameLabel = new Label(container, SWT.NONE);
		userNameLabel.setLayoutData(new GridData());
		userNameLabel.setText("Usergroup:");
		userNameLabel.setBounds(10, 20, 62, 15);

		m_TextUsergroup = new Text(container, SWT.BORDER);
		GridData gd_m_TargetDatabaseLabel = new GridData(SWT.FILL, GridData.CENTER, false, false);
		gd_m_TargetDatabaseLabel.widthHint = 174;
		m_TextUsergroup.setLayoutData(gd_m_TargetDatabaseLabel);
		// When the field is disabled, the prefilled name stays as given and the completeness set
		// at the end of createControl never changes.
		m_TextUsergroup.setEnabled(m_Updateable);
		// The name is set before the modify listener is added. usergroup must not be null.
		m_TextUsergroup.setText(m_Usergroup);
		m_TextUsergroup.setBounds(80, 15, 325, 20);
		m_TextUsergroup.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				updatePageComplete();
			}
		});

		setControl(container);

		// A prefilled group name completes the page as it is.
		setPageComplete(m_Usergroup.length() > 0);
	}

	/**
	 * Any non-empty group name completes the page.
	 */
	private void updatePageComplete() {
		Log.getLogger().trace();
		setErrorMessage(null);
		// Completeness is cleared first and set again only for a non-empty name, so clearing the
		// field blocks the wizard.
		setPageComplete(false);

		if (m_TextUsergroup.getText().length() > 0) {
			setPageComplete(true);
		}
	}

	public String getUsername() {
		Log.getLogger().trace();
		// Returns the group name field's text; this is valid only after createControl.
		return m_TextUsergroup.getText();
	}
}
