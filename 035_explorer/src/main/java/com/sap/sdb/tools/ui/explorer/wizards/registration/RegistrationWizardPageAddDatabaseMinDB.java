/*
 * Page collecting a database name, a port and a DQE flag for a MinDB database. The page is
 * complete only when the name is non-empty and the port is either empty or parses as an integer.
 * Modify listeners on both text fields recompute this after every edit.
 */
package com.sap.sdb.tools.ui.explorer.wizards.registration;

import com.sap.sdb.tools.ui.explorer.ExplorerUIMessages;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class RegistrationWizardPageAddDatabaseMinDB extends WizardPage {

	private Label m_DatabaseLabel;
	private Text m_DatabaseName;
	private Label m_PortLabel;
	private Text m_PortValue;
	private Button m_IsDQE;
	private boolean m_DQEAllowed;

	public RegistrationWizardPageAddDatabaseMinDB(boolean dqeAllowed,
			String pageName, String title) {

		super(pageName, title, null);
		setDescription(ExplorerUIMessages
				.getString("RegistrationWizardPageAddDatabaseMinDB.subtitle"));
		// When false, createControl disables the DQE checkbox, and isDQE then reports false.
		m_DQEAllowed = dqeAllowed;
	}

	public String getDatabaseName() {

		return m_DatabaseName.getText();
	}

	public String getPort() {

		return m_PortValue.getText();
	}

	/**
	 * A checked but disabled box still reports false.
	 */
	public boolean isDQE() {

		return m_IsDQE.getSelection() && m_IsDQE.getEnabled();
	}

	/**
	 * An empty port counts as valid, so "" and "80" pass while "8a" fails the parse.
	 */
	private boolean isPortValid() {

		String port = m_PortValue.getText();
		if (port.length() == 0) {
			return true;
		}
		try {
			Integer.parseInt(port);
			return true;
		} catch (NumberFormatException ex) {
			return false;
		}
	}

	public void createControl(Composite parent) {

		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		composite.setLayout(layout);

		setPageComplete(false);
		setControl(composite);

		m_DatabaseLabel = new Label(composite, SWT.NONE);
		m_DatabaseLabel.setText("Database:");
		m_DatabaseName = new Text(composite, SWT.BORDER);
		m_DatabaseName.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {

				// Both conditions are checked here so that editing the name cannot complete the
				// page while the port is invalid.
				if (m_DatabaseName.getText().length() > 0 && isPortValid()) {
					setPageComplete(true);
				} else {
					setPageComplete(false);
				}
			}
		});

		m_DatabaseName.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL
				| GridData.GRAB_HORIZONTAL));

		m_PortLabel = new Label(composite, SWT.NONE);
		m_PortLabel.setText("Port:");

		m_PortValue = new Text(composite, SWT.BORDER);
		// Four characters cap a numeric port at 9999.
		m_PortValue.setTextLimit(4);
		GridData gridData = new GridData(GridData.VERTICAL_ALIGN_CENTER
				| GridData.GRAB_HORIZONTAL);
		gridData.widthHint = 58;
		m_PortValue.setLayoutData(gridData);
		m_PortValue.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {

				// Emptying the port field leaves the completion state unchanged here; the next
				// edit of the name reevaluates it.
				try {

					if (m_PortValue.getText().length() > 0) {
						Integer.parseInt(m_PortValue.getText());
						if (m_DatabaseName.getText().length() > 0) {
							setPageComplete(true);
						} else {
							setPageComplete(false);
						}
					}

				} catch (NumberFormatException ex) {

					// The dialog opens on each edit that leaves a non-numeric port, such as typing
					// "8a".
					MessageDialog.openError(null, "Problem Occurred",
							"Invalid port. Please use a numeric value.");
					setPageComplete(false);
				}

			}
		});

		m_IsDQE = new Button(composite, SWT.CHECK);
		m_IsDQE.setLayoutData(new GridData(SWT.DEFAULT, 37));
		m_IsDQE.setText("Use as DQE");
		m_IsDQE.setEnabled(true);
		if (m_DQEAllowed == false) {
			
			m_IsDQE.setEnabled(false);
		}
	}
}
