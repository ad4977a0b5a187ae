/*
 * Collects a single role name in one text field. Each edit reruns updatePageComplete, which marks
 * the page complete only when the text is non-empty. getRoleName reads the widget directly.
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

public class SQLRoleWizardPage1 extends WizardPage {
	private Text m_TextRole;
	private boolean m_Updateable;
	
	/**
	 * Create the wizard page.
	 */
	public SQLRoleWizardPage1(boolean updateable) {
		super("Add user ...", "Add user ...", null);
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
		gl_container.marginTop = 10;
		gl_container.marginBottom = 10;
		gl_container.verticalSpacing = 10;
		gl_container.numColumns = 2;
		container.setLayout(gl_container);
		
		Label lblRole = new Label(container, SWT.NONE);
		lblRole.setLayoutData(new GridData());
		lblRole.setText("Role");
		lblRole.setBounds(10, 20, 62, 15);
		
		m_TextRole = new Text(container, SWT.BORDER);
		GridData gd_m_TextRole = new GridData(SWT.FILL, GridData.CENTER, false, false);
		gd_m_TextRole.widthHint = 174;
		m_TextRole.setLayoutData(gd_m_TextRole);
		// When not updateable, the field is disabled, so it gets no edits and the page stays
		// incomplete.
		m_TextRole.setEnabled(m_Updateable);
		m_TextRole.setBounds(80, 15, 325, 20);
		m_TextRole.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				updatePageComplete();
			}
		});

		setControl(container);
		
		// The page starts incomplete until the first non-empty edit.
		setPageComplete(false);
	}

	/**
	 * Clears any error and resets to incomplete before checking; for example, "" leaves the page
	 * incomplete and "R" completes it.
	 */
	private void updatePageComplete() {
		Log.getLogger().trace();
		setErrorMessage(null);
		setPageComplete(false);		
		if (m_TextRole.getText().length() > 0)
			setPageComplete(true);
	}
	
	/**
	 * Valid only after createControl, since it reads the widget text.
	 */
	public String getRoleName() {
		Log.getLogger().trace();
		return m_TextRole.getText();
	}

}
