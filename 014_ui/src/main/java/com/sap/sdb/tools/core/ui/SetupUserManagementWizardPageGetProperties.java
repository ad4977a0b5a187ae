/*
 * Second wizard page. Every field change runs a modify listener that shows a blank or identity
 * error, or otherwise the current mode's prompt, and then recomputes completeness. The page is
 * complete only when all five fields are non-empty. Completeness drives Finish, while Next is
 * always off because this is the last page. The first page switches the mode through
 * setIsOwnUserManagement, and the getters read the live text controls.
 */
package com.sap.sdb.tools.core.ui;

import com.sap.sdb.tools.usermanagement.UM_Configuration;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Second page, holding the database node, database name, user, password and identity. In own mode
 * the fields keep fixed defaults and a generated password unless the checkbox is cleared. In
 * existing mode all fields are editable and are prefilled from the configuration when one is set.
 */
public class SetupUserManagementWizardPageGetProperties extends WizardPage 
{
	private final static String INFO_TEXT_1 = "Please enter an database name, user name, password and an identity for your default user management.";
	private final static String INFO_TEXT_2 = "Please enter an database node, database name, user name, password and an identity for your default user management.";
	
	private Text txtDatabaseNode;
	private Label lblDatabaseNode;
	private Text txtIdentity;
	private Text txtUserPassword;
	private Text txtUserName;
	private Text txtDatabaseName;
	private Label lblIdentity;
	private Label lblUserPassword;
	private Label lblUserName;
	private Label lblDatabaseName;
	private Button chkUseDefaultUserManagementProperties;
	
	/**
	 * Prompt shown when a field passes its checks. The mode methods swap it between INFO_TEXT_1
	 * and INFO_TEXT_2, and the modify listeners restore it once an error is gone.
	 */
	private String m_Description = INFO_TEXT_1;
	
	private UM_Configuration m_Configuration;
	
	private boolean m_IsOwnUserManagement = true;

	public SetupUserManagementWizardPageGetProperties() 
	{
		super("Setup User Management...", "Setup User Management.", null);

		setDescription(m_Description);
	}

	public void setUserManagementConfiguration(UM_Configuration umConfiguration)
	{
		m_Configuration = umConfiguration;
	}
	
	/**
	 * Called from the first page's radio buttons. It needs createControl to have run, because both
	 * mode methods touch the controls, and each switch resets the field values.
	 */
	public void setIsOwnUserManagement(boolean isOwn)
	{
		m_IsOwnUserManagement = isOwn;
		
		if (m_IsOwnUserManagement == true)
		{
			setOwnUserManagementMode();
		}
		else
		{
			setExistingUserManagementMode();
		}
	}
	
	/**
	 * Create the page controls.
	 */
	public void createControl(Composite parent) 
	{
		Composite container = new Composite(parent, SWT.NULL);
		GridLayout gl = new GridLayout();
		gl.marginWidth = 0;
		gl.marginHeight = 0;
		container.setLayout(gl);
		setControl(container);

		Composite composite_4 = new Composite(container, SWT.NONE);
		// Fixed 410x231 area; the widgets inside are placed by absolute bounds, not by the grid
		// layout.
		composite_4.setLayoutData(new GridData(410, 231));

		chkUseDefaultUserManagementProperties = new Button(composite_4, SWT.CHECK);
		chkUseDefaultUserManagementProperties.addSelectionListener(new SelectionAdapter() 
		{
			public void widgetSelected(SelectionEvent e) 
			{
				// Ticking restores the defaults with a freshly generated password; clearing only
				// unlocks the fields and keeps their current values.
				if (chkUseDefaultUserManagementProperties.getSelection())
					setDefaultUserManagementProperties();
				else
					enableUserManagementProperties();
			}
		});
		// setSelection fires no event, so the fields are locked by their own setEnabled(false)
		// calls below rather than by this listener.
		chkUseDefaultUserManagementProperties.setSelection(true);
		chkUseDefaultUserManagementProperties.setBounds(10, 22, 380, 16);
		chkUseDefaultUserManagementProperties.setText("Use default user management properties");

		Composite composite_3_1 = new Composite(composite_4, SWT.NONE);
		composite_3_1.setBounds(10, 44, 380, 165);

		lblDatabaseName = new Label(composite_3_1, SWT.NONE);
		lblDatabaseName.setEnabled(false);
		lblDatabaseName.setBounds(10, 34, 81, 13);
		lblDatabaseName.setText("Database name:");

		lblUserName = new Label(composite_3_1, SWT.NONE);
		lblUserName.setEnabled(false);
		lblUserName.setBounds(10, 56, 81, 13);
		lblUserName.setText("User name:");

		lblUserPassword = new Label(composite_3_1, SWT.NONE);
		lblUserPassword.setEnabled(false);
		lblUserPassword.setBounds(10, 78, 81, 13);
		lblUserPassword.setText("User password:");
		
		Label label = new Label(composite_3_1, SWT.SEPARATOR | SWT.HORIZONTAL);
		label.setBounds(10, 98, 360, 13);
		label.setText("Label");

		lblIdentity = new Label(composite_3_1, SWT.NONE);
		lblIdentity.setEnabled(false);
		lblIdentity.setBounds(10, 114, 81, 13);
		lblIdentity.setText("Identity:");

		lblDatabaseNode = new Label(composite_3_1, SWT.NONE);
		lblDatabaseNode.setBounds(10, 10, 81, 13);
		lblDatabaseNode.setEnabled(false);
		lblDatabaseNode.setText("Database node:");

		txtDatabaseNode = new Text(composite_3_1, SWT.BORDER);
		txtDatabaseNode.addModifyListener(new ModifyListener() 
		{
			public void modifyText(ModifyEvent e) 
			{
				// A single blank anywhere, e.g. "my host", shows an error. Each listener
				// overwrites the message, so it reflects only the field changed last.
				if (	(txtDatabaseNode.getText().contains(" ")) )
					setMessage("Blanks are not allowed", WizardPage.ERROR);
				else
					setMessage(m_Description);
				
				// Also runs for the setText calls below. checkPageComplete returns false while
				// later text fields are still null, so the page stays incomplete until the final
				// setButtons.
				setButtons();
			}
		});
		txtDatabaseNode.setBounds(95, 6, 275, 19);
		txtDatabaseNode.setTextLimit(32);
		txtDatabaseNode.setText("localhost");
		txtDatabaseNode.setEnabled(false);

		txtDatabaseName = new Text(composite_3_1, SWT.BORDER);
		txtDatabaseName.addModifyListener(new ModifyListener() 
		{
			public void modifyText(ModifyEvent e) 
			{
				if (	(txtDatabaseName.getText().contains(" ")) )
					setMessage("Blanks are not allowed", WizardPage.ERROR);
				else
					setMessage(m_Description);

				setButtons();
			}
		});
		txtDatabaseName.setTextLimit(32);
		txtDatabaseName.setText(".UMDB");
		txtDatabaseName.setEnabled(false);
		txtDatabaseName.setBounds(95, 31, 275, 19);

		txtUserName = new Text(composite_3_1, SWT.BORDER);
		txtUserName.addModifyListener(new ModifyListener() 
		{
			public void modifyText(ModifyEvent e) 
			{
				if (	(txtUserName.getText().contains(" ")) )
					setMessage("Blanks are not allowed", WizardPage.ERROR);
				else
					setMessage(m_Description);

				setButtons();
			}
		});
		txtUserName.addVerifyListener(new VerifyListener() 
		{
			public void verifyText(VerifyEvent e) 
			{
				// Replaces the inserted text before it reaches the field, so lower-case input
				// arrives in upper case unless checkForUpper keeps it.
				e.text = checkForUpper(txtUserName, e.text);
			}
		});
		txtUserName.setTextLimit(32);
		txtUserName.setText("DBADMIN");
		txtUserName.setEnabled(false);
		txtUserName.setBounds(95, 53, 275, 19);

		txtUserPassword = new Text(composite_3_1, SWT.BORDER);
		txtUserPassword.addModifyListener(new ModifyListener() 
		{
			public void modifyText(ModifyEvent e) 
			{
				if (	(txtUserPassword.getText().contains(" ")) )
					setMessage("Blanks are not allowed", WizardPage.ERROR);
				else
					setMessage(m_Description);

				setButtons();
			}
		});
		txtUserPassword.addVerifyListener(new VerifyListener() 
		{
			public void verifyText(VerifyEvent e) 
			{
				e.text = checkForUpper(txtUserPassword, e.text);
			}
		});
		// The password is limited to 18 characters, the other fields to 32.
		txtUserPassword.setTextLimit(18);
		// A new password is generated each time defaults are applied; the echo character masks it
		// on screen.
		txtUserPassword.setText(CoreUIPlugin.generatePassword());
		txtUserPassword.setEnabled(false);
		txtUserPassword.setEchoChar('*');
		txtUserPassword.setBounds(95, 75, 275, 19);

		txtIdentity = new Text(composite_3_1, SWT.BORDER);
		txtIdentity.addModifyListener(new ModifyListener() 
		{
			public void modifyText(ModifyEvent e) 
			{
				// The identity is rejected only when it has 7 or more characters and equals the
				// user name, DBADMIN or DEFAULT. For example, identity DBADMIN with user DBADMIN
				// fails, while ABC with user ABC passes because it is shorter than 7. The blank
				// check is reached only when this test passes.
				if (	(txtIdentity.getText().length() >= 7) &&
						((txtIdentity.getText().equals(txtUserName.getText()) == true) ||
						 (txtIdentity.getText().equals("DBADMIN")  == true) ||
						 (txtIdentity.getText().equals("DEFAULT") == true)) )
					setMessage("Please select another user name", WizardPage.ERROR);
				else if (	(txtIdentity.getText().contains(" ")) )
					setMessage("Blanks are not allowed", WizardPage.ERROR);
				else
					setMessage(m_Description);

				setButtons();
			}
		});
		txtIdentity.setTextLimit(32);
		txtIdentity.setText("Local");
		txtIdentity.setEnabled(false);
		txtIdentity.setBounds(95, 112, 275, 19);

		// First check with all five fields present; since every default is non-empty, the page
		// starts complete with Finish on.
		setButtons();
	}

	/**
	 * Like the other getters, this reads the control directly, so it is usable only after
	 * createControl.
	 */
	public String getDatabaseNode()
	{
		return txtDatabaseNode.getText();
	}

	public String getDatabaseName()
	{
		return txtDatabaseName.getText();
	}

	public String getUserName()
	{
		return txtUserName.getText();
	}

	public String getUserPassword()
	{
		return txtUserPassword.getText();
	}

	public String getIdentity()
	{
		return txtIdentity.getText();
	}

	/**
	 * Restores the fixed defaults with a new generated password and locks the fields. Each setText
	 * fires the modify listeners, which refresh the message and buttons.
	 */
	private void setDefaultUserManagementProperties()
	{
		lblDatabaseNode.setEnabled(false);
		lblDatabaseName.setEnabled(false);
		lblUserName.setEnabled(false);
		lblUserPassword.setEnabled(false);
		lblIdentity.setEnabled(false);

		txtDatabaseNode.setEnabled(false);
		txtDatabaseName.setEnabled(false);
		txtUserName.setEnabled(false);
		txtUserPassword.setEnabled(false);
		txtIdentity.setEnabled(false);

		txtDatabaseNode.setText("localhost");
		txtDatabaseName.setText(".UMDB");
		txtUserName.setText("DBADMIN");
		txtUserPassword.setText(CoreUIPlugin.generatePassword());
		txtIdentity.setText("Local");
	}

	/**
	 * Unlocks every field except the database node, which keeps its current value.
	 */
	private void enableUserManagementProperties()
	{
		lblDatabaseNode.setEnabled(false);
		lblDatabaseName.setEnabled(true);
		lblUserName.setEnabled(true);
		lblUserPassword.setEnabled(true);
		lblIdentity.setEnabled(true);

		txtDatabaseNode.setEnabled(false);
		txtDatabaseName.setEnabled(true);
		txtUserName.setEnabled(true);
		txtUserPassword.setEnabled(true);
		txtIdentity.setEnabled(true);
	}

	/**
	 * Example: an empty field with "abc" typed gives "ABC"; typing "\"abc" into an empty field
	 * keeps it as typed; once the field starts with a quote, later input such as "x" stays lower
	 * case. Null or empty input is returned unchanged.
	 */
	private String checkForUpper(Text txtField, String ident)
	{
		// Typed text is converted to upper case, unless the field's text (or, for an empty field, the typed text) begins with a double quote
		if (ident != null &&
			ident.length() > 0 &&
			((	(txtField.getText() != null) && 
				(txtField.getText().length() > 0) &&
				(txtField.getText().charAt(0) != '\"')) ||
			 ((txtField.getText() == null) || (txtField.getText().length() < 1)) &&
			 ident.charAt(0) != '\"') )
			return ident.toUpperCase();
		else
			return ident;
	}
	
	/**
	 * Locks all fields, shows the checkbox again and resets every field to the defaults with a new
	 * password; the checkbox's tick state is not changed here.
	 */
	private void setOwnUserManagementMode()
	{
		m_Description = INFO_TEXT_1;
		
		chkUseDefaultUserManagementProperties.setVisible(true);
		chkUseDefaultUserManagementProperties.setEnabled(true);
		
		lblDatabaseNode.setEnabled(false);
		lblDatabaseName.setEnabled(false);
		lblUserName.setEnabled(false);
		lblUserPassword.setEnabled(false);
		lblIdentity.setEnabled(false);

		txtDatabaseNode.setEnabled(false);
		txtDatabaseName.setEnabled(false);
		txtUserName.setEnabled(false);
		txtUserPassword.setEnabled(false);
		txtIdentity.setEnabled(false);
		
		txtDatabaseNode.setText("localhost");
		txtDatabaseName.setText(".UMDB");
		txtUserName.setText("DBADMIN");
		txtUserPassword.setText(CoreUIPlugin.generatePassword());
		txtIdentity.setText("Local");
		
		setButtons();
	}
	
	/**
	 * Unlocks all five fields, including the node, and hides the checkbox.
	 */
	private void setExistingUserManagementMode()
	{
		m_Description = INFO_TEXT_2;
		
		chkUseDefaultUserManagementProperties.setEnabled(false);
		chkUseDefaultUserManagementProperties.setVisible(false);

		lblDatabaseNode.setEnabled(true);
		lblDatabaseName.setEnabled(true);
		lblUserName.setEnabled(true);
		lblUserPassword.setEnabled(true);
		lblIdentity.setEnabled(true);

		txtDatabaseNode.setEnabled(true);
		txtDatabaseName.setEnabled(true);
		txtUserName.setEnabled(true);
		txtUserPassword.setEnabled(true);
		txtIdentity.setEnabled(true);
		
		if (m_Configuration != null)
		{
			// Values come straight from the configuration, so an empty value leaves the page
			// incomplete.
			txtDatabaseNode.setText(m_Configuration.getNode());
			txtDatabaseName.setText(m_Configuration.getDatabaseName());
			txtUserName.setText(m_Configuration.getUserName());
			txtUserPassword.setText(m_Configuration.getUserPassword());
			txtIdentity.setText(m_Configuration.getIdentity());
		}
		else
		{
			// Without a configuration only the node keeps a value, so the page stays incomplete
			// and Finish stays off until the other four fields are filled.
			txtDatabaseNode.setText("localhost");
			txtDatabaseName.setText("");
			txtUserName.setText("");
			txtUserPassword.setText("");
			txtIdentity.setText("");
		}
		
		setButtons();
	}
	
	/**
	 * Returns false while any text control is missing, as during createControl, or while any field
	 * is empty. For example, an empty identity keeps Finish off. Both pages call it.
	 */
	public boolean checkPageComplete()
	{
		if (	(txtDatabaseNode == null) || (txtDatabaseName == null) || (txtUserName == null) || (txtUserPassword == null) || (txtIdentity == null))
			return false;
		else if (	(txtDatabaseNode.getText().length() <= 0) || (txtDatabaseName.getText().length() <= 0) || (txtUserName.getText().length() <= 0) || (txtUserPassword.getText().length() <= 0) || (txtIdentity.getText().length() <= 0))
			return false;
		else
			return true;
	}
	
	private void setButtons()
	{
		// setPageComplete records the page state for the wizard. The explicit call afterwards
		// forces Next off, since this is the last page, and sets Finish to match completeness.
		setPageComplete(checkPageComplete());
		if (checkPageComplete() == true)
		{
			((SetupUserManagementWizardDialog) getWizard().getContainer()).setButtons(false, true);
		}
		else
		{
			((SetupUserManagementWizardDialog) getWizard().getContainer()).setButtons(false, false);
		}
	}
}
