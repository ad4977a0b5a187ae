/*
 * Asks for the old password and the new password twice, with the text masked. Every keystroke in
 * any field reruns updatePageComplete. The page becomes complete only when all three fields are
 * filled and the new and retyped values match. The getters return the widget text and need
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

public class SQLPasswordChangeWizardPage1 extends WizardPage {
	private Text m_TextOldPassword;
	private Text m_TextNewPassword;
	private Text m_TextRetypePassword;
	private boolean m_Updateable;
	
	/**
	 * Create the wizard page.
	 */
	public SQLPasswordChangeWizardPage1(boolean updateable) {
		// The page name and title are fixed, whatever the wizard is.
		super("Change password ...", "Change password ...", null);
		Log.getLogger().trace();
		setDescription("");
		m_Updateable = updateable;
	}

	/**
	 * Create contents of the wizard.
	 * @param parent
	 */
	public void createControl(Composite parent) {
		Log.getLogger().trace();
		Composite container = new Composite(parent, SWT.NULL);
		GridLayout gl_container = new GridLayout();
		gl_container.marginBottom = 10;
		gl_container.marginTop = 10;
		gl_container.verticalSpacing = 10;
		gl_container.numColumns = 2;
		container.setLayout(gl_container);
		
		Label lblOldPassword = new Label(container, SWT.NONE);
		lblOldPassword.setText("Old password");
		lblOldPassword.setBounds(10, 20, 62, 15);
		
		m_TextOldPassword = new Text(container, SWT.BORDER);
		// The echo character masks the typed text.
		m_TextOldPassword.setEchoChar('*');
		m_TextOldPassword.setLayoutData(new GridData(200, SWT.DEFAULT));
		// When not updateable, the fields stay disabled and empty, so the page never becomes
		// complete.
		m_TextOldPassword.setEnabled(m_Updateable);
		m_TextOldPassword.setBounds(80, 15, 325, 20);
		m_TextOldPassword.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				updatePageComplete();
			}
		});

		setControl(container);

		Label lblNewPassword = new Label(container, SWT.NONE);
		lblNewPassword.setText("New password");
		
		m_TextNewPassword = new Text(container, SWT.BORDER);
		m_TextNewPassword.setEchoChar('*');
		m_TextNewPassword.setLayoutData(new GridData(200, SWT.DEFAULT));
		m_TextNewPassword.setEnabled(m_Updateable);
		m_TextNewPassword.setBounds(80, 15, 325, 20);
		m_TextNewPassword.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				updatePageComplete();
			}
		});

		Label lblRetypePassword = new Label(container, SWT.NONE);
		lblRetypePassword.setText("Retype password");
		
		m_TextRetypePassword = new Text(container, SWT.BORDER);
		m_TextRetypePassword.setEchoChar('*');
		m_TextRetypePassword.setLayoutData(new GridData(200, SWT.DEFAULT));
		m_TextRetypePassword.setEnabled(m_Updateable);
		m_TextRetypePassword.setBounds(80, 15, 325, 20);
		m_TextRetypePassword.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				updatePageComplete();
			}
		});
		
		// The page starts incomplete; only a modify event can complete it.
		setPageComplete(false);
	}

	/**
	 * Resets the page to incomplete with no error, then re-enables it only if every check passes.
	 */
	private void updatePageComplete() {
		Log.getLogger().trace();
		setErrorMessage(null);
		setPageComplete(false);		
		// While any field is empty, the page stays incomplete with no error message.
		if (   (m_TextOldPassword.getText().length() > 0)
			&& (m_TextNewPassword.getText().length() > 0)
			&& (m_TextRetypePassword.getText().length() > 0))
		{
			// check passwords match
			if (!m_TextNewPassword.getText().equals(m_TextRetypePassword.getText()))
			{
				setErrorMessage("Passwords do not match");
				Log.getLogger().debug("Password do not match");
				return;
			}
			
			setPageComplete(true);
		}
	}
	
	/**
	 * Both getters read the live widgets; there is no cached copy.
	 */
	public String getNewPassword() {
		Log.getLogger().trace();
		return m_TextNewPassword.getText();
	}
	
	public String getOldPassword() {
		Log.getLogger().trace();
		return m_TextOldPassword.getText();
	}
}
