/*
 * A wizard page with one user name field, filled from the constructor argument and editable only
 * when updateable is true. Its modify listener marks the page complete whenever the field is
 * non-empty, and getUsername returns the field's current text.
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

public class SQLUserEditWizardPage1 extends WizardPage {

	private Text m_TextUsername;
	private String m_Username;
	private boolean m_Updateable;

	public SQLUserEditWizardPage1(boolean updateable, String username) {
		super("Edit user ...", "Edit user ...", null);
		Log.getLogger().trace();
		setDescription("");

		m_Updateable = updateable;
		// The username must not be null, because createControl writes it into the field and reads
		// its length.
		m_Username = username;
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

		// Username
		Label userLabel = new Label(container, SWT.NONE);
		userLabel.setLayoutData(new GridData());
		userLabel.setText("User name:");

		m_TextUsername = new Text(container, SWT.BORDER);
		GridData gridData_3 = new GridData(SWT.FILL, GridData.CENTER, false, false);
		gridData_3.widthHint = 250;
		m_TextUsername.setLayoutData(gridData_3);
		m_TextUsername.setEnabled(m_Updateable);
		// The text is set before the modify listener is attached, so filling the field does not
		// run updatePageComplete; completeness is set explicitly below.
		m_TextUsername.setText(m_Username);
		m_TextUsername.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				updatePageComplete();
			}
		});

		setControl(container);

		// The user passed in completes the page as it is.
		setPageComplete(m_Username.length() > 0);
	}

	/**
	 * Any non-empty user name completes the page.
	 */
	private void updatePageComplete() {
		Log.getLogger().trace();
		setErrorMessage(null);
		// Completeness is cleared first and set again only for a non-empty name.
		setPageComplete(false);

		if (m_TextUsername.getText().length() > 0) {
			setPageComplete(true);
		}
	}

	public String getUsername() {
		Log.getLogger().trace();
		// Reads the widget, so this is valid only after createControl.
		return m_TextUsername.getText();
	}
}
