/*
 * First wizard page, with two radio buttons choosing between an existing and a new user
 * management; the new one is selected at start. Choosing a button switches the linked properties
 * page into the matching mode and then sets the dialog buttons. Next is always on, and Finish is
 * on only when the properties page is complete. A choice has no effect until the properties page
 * is linked through setPageGetProperties.
 */
package com.sap.sdb.tools.core.ui;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class SetupUserManagementWizardPage extends WizardPage 
{
	private final static String INFO_TEXT_1 = "How would you like to proceed?"; 
	
	private Button radUseAnExistingUsermanagement;
	private Button radCreateAnOwnUsermanagement;
	
	private SetupUserManagementWizardPageGetProperties m_PageGetProperties = null;

	public SetupUserManagementWizardPage() 
	{
		super("Setup User Management...", "Setup User Management.", null);

		setDescription(INFO_TEXT_1);
	}

	public void setPageGetProperties(SetupUserManagementWizardPageGetProperties pageGetProperties)
	{
		m_PageGetProperties = pageGetProperties;
	}

	/**
	 * Create the page controls.
	 */
	public void createControl(Composite parent) 
	{
		Composite container = new Composite(parent, SWT.NULL);
		GridLayout gl = new GridLayout();
		container.setLayout(gl);
		setControl(container);

		radUseAnExistingUsermanagement = new Button(container, SWT.RADIO);
		radUseAnExistingUsermanagement.addSelectionListener(new SelectionAdapter() 
		{
			public void widgetSelected(SelectionEvent e) 
			{
				if (m_PageGetProperties != null)
				{
					// SWT fires a selection event on both the button being cleared and the one
					// being set, so this check lets only the newly selected button act.
					if (radUseAnExistingUsermanagement.getSelection())
					{
						m_PageGetProperties.setIsOwnUserManagement(false);
						
						setButtons();
					}
				}
			}
		});
		radUseAnExistingUsermanagement.setBounds(10, 10, 400, 16);
		radUseAnExistingUsermanagement.setText("Use an existing user management");
		radUseAnExistingUsermanagement.setSelection(false);

		radCreateAnOwnUsermanagement = new Button(container, SWT.RADIO);
		radCreateAnOwnUsermanagement.addSelectionListener(new SelectionAdapter() 
		{
			public void widgetSelected(SelectionEvent e) 
			{
				if (m_PageGetProperties != null)
				{
					if (radCreateAnOwnUsermanagement.getSelection())
					{
						m_PageGetProperties.setIsOwnUserManagement(true);
						
						setButtons();
					}
				}
			}
		});
		radCreateAnOwnUsermanagement.setBounds(10, 32, 400, 16);
		radCreateAnOwnUsermanagement.setText("Create an own user management");
		// setSelection fires no event, so this initial choice does not call the properties page,
		// which starts in its own-mode state anyway.
		radCreateAnOwnUsermanagement.setSelection(true);

		setMessage(INFO_TEXT_1);
	}

	/**
	 * Reads the live radio button, so createControl must have run; the wizard calls this from
	 * performFinish.
	 */
	public boolean useExistingUserManagement()
	{
		return radUseAnExistingUsermanagement.getSelection();
	}
	
	private void setButtons()
	{
		// The cast needs the wizard to run inside SetupUserManagementWizardDialog; any other
		// container throws a ClassCastException here.
		if (m_PageGetProperties.checkPageComplete() == true)
		{
			((SetupUserManagementWizardDialog) getWizard().getContainer()).setButtons(true, true);
		}
		else
		{
			((SetupUserManagementWizardDialog) getWizard().getContainer()).setButtons(true, false);
		}
	}
}
