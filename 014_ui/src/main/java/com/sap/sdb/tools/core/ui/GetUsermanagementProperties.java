/*
 * Builds a title-area dialog with five fields (database node, database name, user name, password,
 * identity) and, when OK is pressed, copies them into a UM_Configuration and saves it to the core
 * user's properties file. createDialogArea places the fields by absolute bounds and gives each one
 * listeners that check it on every edit and set the dialog's message. It then fills the fields
 * from the configuration, or from defaults when there is none. The getters read the live Text
 * widgets, so they only work between createDialogArea and the dialog closing. With the
 * one-argument constructor the configuration is null, so nothing is prefilled from it and
 * okPressed saves nothing.
 */
package com.sap.sdb.tools.core.ui;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.usermanagement.UM_Configuration;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class GetUsermanagementProperties extends TitleAreaDialog implements
		Listener {

	/**
	 * Shown as the message whenever the field edited last passes its check; it replaces the
	 * message set in createContents on the first user edit.
	 */
	private static final String INFO_TEXT_1 = "Please enter an database node, database name, user name, password and an identity for your default user management.";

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
	private String m_Description = INFO_TEXT_1;
	private UM_Configuration m_Configuration;

	/**
	 * Create the dialog
	 */
	public GetUsermanagementProperties(Shell parentShell) {
		// Delegates with a null configuration, which makes createDialogArea use defaults and makes
		// okPressed skip storing and saving.
		this(parentShell, (UM_Configuration) null);
	}

	public GetUsermanagementProperties(Shell parentShell,
			UM_Configuration configuration) {
		super(parentShell);
		this.m_Configuration = configuration;
	}

	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Setup user management properties");
	}

	protected Control createContents(Composite parent) {
		// The base implementation builds the dialog area first, so the title and message set below
		// override whatever the listeners set while the initial values were filled in.
		Control contents = super.createContents(parent);
		setTitle("User management properties");
		setMessage("Enter user management properties.");
		return contents;
	}

	public void handleEvent(Event event) {
	}

	public String getDatabaseNode() {
		// Reads the widget directly; SWT throws on disposed widgets, so this and the other getters
		// are only usable while the dialog is open.
		return this.txtDatabaseNode.getText();
	}

	public String getDatabaseName() {
		return this.txtDatabaseName.getText();
	}

	public String getUserName() {
		return this.txtUserName.getText();
	}

	public String getUserPassword() {
		return this.txtUserPassword.getText();
	}

	public String getIdentity() {
		return this.txtIdentity.getText();
	}

	/**
	 * Create contents of the dialog
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;

		composite.setLayout(layout);

		Composite fieldsComposite = new Composite(composite, SWT.NONE);
		// fieldsComposite has no layout of its own, so its children are placed by the absolute
		// bounds below; inside the outer grid its size comes from the 382 by 139 hints, and the
		// grid layout overrides this setBounds.
		fieldsComposite.setLayoutData(new GridData(382, 139));
		fieldsComposite.setBounds(10, 44, 380, 165);

		this.lblDatabaseName = new Label(fieldsComposite, SWT.NONE);
		this.lblDatabaseName.setBounds(10, 34, 81, 13);
		this.lblDatabaseName.setText("Database name:");

		this.lblUserName = new Label(fieldsComposite, SWT.NONE);
		this.lblUserName.setBounds(10, 56, 81, 13);
		this.lblUserName.setText("User name:");

		this.lblUserPassword = new Label(fieldsComposite, SWT.NONE);
		this.lblUserPassword.setBounds(10, 78, 81, 13);
		this.lblUserPassword.setText("User password:");

		final Label label = new Label(fieldsComposite, SWT.SEPARATOR
				| SWT.HORIZONTAL);
		label.setBounds(10, 98, 360, 13);
		label.setText("Label");

		this.lblIdentity = new Label(fieldsComposite, SWT.NONE);
		this.lblIdentity.setBounds(10, 114, 81, 13);
		this.lblIdentity.setText("Identity:");

		this.lblDatabaseNode = new Label(fieldsComposite, SWT.NONE);
		this.lblDatabaseNode.setBounds(10, 10, 81, 13);
		this.lblDatabaseNode.setText("Database node:");

		this.txtDatabaseNode = new Text(fieldsComposite, SWT.BORDER);
		// Each field's listener checks only its own text, so the message always shows the verdict
		// for the field edited last, and every edit also runs setButtons.
		this.txtDatabaseNode.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				if (GetUsermanagementProperties.this.txtDatabaseNode.getText()
						.contains(" ")) {
					GetUsermanagementProperties.this.setMessage(
							"Blanks are not allowed", IMessageProvider.ERROR);
				} else {
					GetUsermanagementProperties.this
							.setMessage(GetUsermanagementProperties.this.m_Description);
				}
				GetUsermanagementProperties.this.setButtons();
			}
		});
		// Selecting all on focus lets typing replace the prefilled value in one step.
		this.txtDatabaseNode.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				GetUsermanagementProperties.this.txtDatabaseNode.selectAll();
			}
		});
		this.txtDatabaseNode.setBounds(95, 6, 275, 19);
		this.txtDatabaseNode.setTextLimit(32);

		this.txtDatabaseName = new Text(fieldsComposite, SWT.BORDER);
		this.txtDatabaseName.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				if (GetUsermanagementProperties.this.txtDatabaseName.getText()
						.contains(" ")) {
					GetUsermanagementProperties.this.setMessage(
							"Blanks are not allowed", IMessageProvider.ERROR);
				} else {
					GetUsermanagementProperties.this
							.setMessage(GetUsermanagementProperties.this.m_Description);
				}
				GetUsermanagementProperties.this.setButtons();
			}
		});
		this.txtDatabaseName.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				GetUsermanagementProperties.this.txtDatabaseName.selectAll();
			}
		});
		this.txtDatabaseName.setTextLimit(32);
		this.txtDatabaseName.setBounds(95, 31, 275, 19);

		this.txtUserName = new Text(fieldsComposite, SWT.BORDER);
		this.txtUserName.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				if (GetUsermanagementProperties.this.txtUserName.getText()
						.contains(" ")) {
					GetUsermanagementProperties.this.setMessage(
							"Blanks are not allowed", IMessageProvider.ERROR);
				} else {
					GetUsermanagementProperties.this
							.setMessage(GetUsermanagementProperties.this.m_Description);
				}
				GetUsermanagementProperties.this.setButtons();
			}
		});
		this.txtUserName.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				GetUsermanagementProperties.this.txtUserName.selectAll();
			}
		});
		// Verify listeners run before an edit is applied, so checkForUpper sees the text as it was
		// before the change; this also covers the setText calls that prefill the field.
		this.txtUserName.addVerifyListener(new VerifyListener() {
			public void verifyText(VerifyEvent e) {
				e.text = checkForUpper(
						GetUsermanagementProperties.this.txtUserName, e.text);
			}
		});
		this.txtUserName.setTextLimit(32);
		this.txtUserName.setBounds(95, 53, 275, 19);

		this.txtUserPassword = new Text(fieldsComposite, SWT.BORDER);
		this.txtUserPassword.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				if (GetUsermanagementProperties.this.txtUserPassword.getText()
						.contains(" ")) {
					GetUsermanagementProperties.this.setMessage(
							"Blanks are not allowed", IMessageProvider.ERROR);
				} else {
					GetUsermanagementProperties.this
							.setMessage(GetUsermanagementProperties.this.m_Description);
				}
				GetUsermanagementProperties.this.setButtons();
			}
		});
		this.txtUserPassword.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				GetUsermanagementProperties.this.txtUserPassword.selectAll();
			}
		});
		this.txtUserPassword.addVerifyListener(new VerifyListener() {
			public void verifyText(VerifyEvent e) {
				e.text = checkForUpper(
						GetUsermanagementProperties.this.txtUserPassword, e.text);
			}
		});
		// Passwords are capped at 9 characters and echoed as asterisks; the verify listener above
		// upper-cases them the same way as the user name.
		this.txtUserPassword.setTextLimit(9);
		this.txtUserPassword.setEchoChar('*');
		this.txtUserPassword.setBounds(95, 75, 275, 19);

		this.txtIdentity = new Text(fieldsComposite, SWT.BORDER);
		this.txtIdentity.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// The name checks only run from 7 characters on, the length of both reserved
				// names, so an identity equal to a shorter user name, e.g. identity "BOB" with
				// user "BOB", reaches neither name check and shows the default message. When a
				// name check matches, its error takes precedence over the blank check.
				if (GetUsermanagementProperties.this.txtIdentity.getText()
						.length() >= 7) {
					if (GetUsermanagementProperties.this.txtIdentity.getText()
							.equals(
									GetUsermanagementProperties.this.txtUserName
											.getText())
							|| GetUsermanagementProperties.this.txtIdentity
									.getText().equals("DBADMIN")
							|| GetUsermanagementProperties.this.txtIdentity
									.getText().equals("DEFAULT")) {
						GetUsermanagementProperties.this.setMessage(
								"Please select another user name", IMessageProvider.ERROR);
					} else if (GetUsermanagementProperties.this.txtIdentity
							.getText().contains(" ")) {
						GetUsermanagementProperties.this.setMessage(
								"Blanks are not allowed", IMessageProvider.ERROR);
					} else {
						GetUsermanagementProperties.this
								.setMessage(GetUsermanagementProperties.this.m_Description);
					}
				} else if (GetUsermanagementProperties.this.txtIdentity
						.getText().contains(" ")) {
					GetUsermanagementProperties.this.setMessage(
							"Blanks are not allowed", IMessageProvider.ERROR);
				} else {
					GetUsermanagementProperties.this
							.setMessage(GetUsermanagementProperties.this.m_Description);
				}
				GetUsermanagementProperties.this.setButtons();
			}
		});
		this.txtIdentity.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				GetUsermanagementProperties.this.txtIdentity.selectAll();
			}
		});
		this.txtIdentity.setTextLimit(32);
		this.txtIdentity.setBounds(95, 112, 275, 19);

		// add initial values
		if (this.m_Configuration != null) {
			this.txtDatabaseNode.setText(this.m_Configuration.getNode());
			this.txtDatabaseName
					.setText(this.m_Configuration.getDatabaseName());
			this.txtUserName.setText(this.m_Configuration.getUserName());
			this.txtUserPassword.setText(this.m_Configuration.getUserPassword());
			this.txtIdentity.setText(this.m_Configuration.getIdentity());
		} else {
			// Without a configuration the node defaults to localhost and every other field starts
			// empty, so checkPageComplete returns false until the user fills them.
			this.txtDatabaseNode.setText("localhost"); //$NON-NLS-1$
			this.txtDatabaseName.setText(""); //$NON-NLS-1$
			this.txtUserName.setText(""); //$NON-NLS-1$
			this.txtUserPassword.setText(""); //$NON-NLS-1$
			this.txtIdentity.setText(""); //$NON-NLS-1$
		}
		setButtons();

		// The base class adds its own dialog-area composite to the same parent after the one built
		// above, and that composite is the control returned.
		final Control result = super.createDialogArea(parent);
		return result;
	}

	@Override
	protected void okPressed() {
		try {
			// Values are written to the configuration before saving, so after a failed save the
			// in-memory configuration already holds the new values.
			if (m_Configuration != null) {
				m_Configuration.setNode(getDatabaseNode());
				m_Configuration.setDatabaseName(getDatabaseName());
				m_Configuration.setUserName(getUserName());
				m_Configuration.setUserPassword(getUserPassword());
				m_Configuration.setIdentity(getIdentity());

				// Any exception from the setters or from save is logged and reported in an error
				// dialog, and the dialog still closes through super.okPressed below.
				m_Configuration.save(CorePlugin.getCoreUser()
						.getUsermanagementPropertiesFile());
			}
		} catch (Exception e) {
			Logger.getLogger().error(
					"Update user management properties failed", e);
			MessageDialog.openError(PlatformUI.getWorkbench()
					.getActiveWorkbenchWindow().getShell(),
					"Problem Occurred",
					"Update UM properties failed\nSee Window->Show View->Event Log Viewer for more details");
		}
		super.okPressed();
	}

	// upper-case the input unless the field content is quoted
	private String checkForUpper(Text txtField, String ident) {
		if ((ident != null) && (ident.length() > 0)) {
			if (((txtField.getText() != null) && (txtField.getText().length() > 0) && (txtField
					.getText().charAt(0) != '"'))
					|| (((txtField.getText() == null) || (txtField.getText().length() < 1)) && (ident
							.charAt(0) != '"'))) {
				ident = ident.toUpperCase();
			}
		}
		return ident;
	}

	/**
	 * True only when all five fields have been created and none is empty, so before
	 * createDialogArea it returns false. Content is not checked here, so a value containing blanks
	 * still counts as complete.
	 */
	public boolean checkPageComplete() {
		if ((txtDatabaseNode != null) && (txtDatabaseName != null)
				&& (txtUserName != null) && (txtUserPassword != null)
				&& (txtIdentity != null)) {
			if ((txtDatabaseNode.getText().length() > 0)
					&& (txtDatabaseName.getText().length() > 0)
					&& (txtUserName.getText().length() > 0)
					&& (txtUserPassword.getText().length() > 0)
					&& (txtIdentity.getText().length() > 0)) {
				return true;
			} else
				return false;
		} else
			return false;
	}

	private void setButtons() {
		if (checkPageComplete()) {
		}
	}
}
