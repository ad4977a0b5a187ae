/*
 * Shows a first-time setup dialog that asks for a user name and password and stores them in the
 * given UM_Configuration as the identity and password of a local default user management.
 * createDialogArea lays out an explanatory text and a group with the two fields, prefilling a name
 * and a generated password. okPressed adds a fixed node, database name and database user, then
 * saves the configuration. The dialog closes only if saving succeeds. The configuration passed to
 * the constructor must not be null, since okPressed writes into it unconditionally.
 */
package com.sap.sdb.tools.core.ui;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.usermanagement.UM_Configuration;
import com.sap.sdb.tools.usermanagement.UM_Exception;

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
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class SetupUserManagement extends TitleAreaDialog implements Listener {

	private static final String INFO_TEXT = "Please enter an user name and password for your default user management."; //$NON-NLS-1$

	private UM_Configuration m_UMConfig = null;
	private Text txtUserName = null;
	private Text txtUserPWD = null;

	public SetupUserManagement(Shell parentShell, UM_Configuration umConfig) {
		super(parentShell);
		this.m_UMConfig = umConfig;
	}

	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Setup User Management"); //$NON-NLS-1$
	}

	protected Control createContents(Composite parent) {
		Control contents = super.createContents(parent);
		setTitle("Setup User Management"); //$NON-NLS-1$
		setMessage(INFO_TEXT);
		return contents;
	}

	public void handleEvent(Event event) {
	}

	String getUserName() {
		// Reads the live widget, so this and getPassword are only usable while the dialog is open.
		return txtUserName.getText();
	}

	String getPassword() {
		return txtUserPWD.getText();
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.numColumns = 2;
		composite.setLayout(layout);

		final Composite messageComposite = new Composite(composite, SWT.NONE);
		GridData gridData = new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 10, 3);
		gridData.heightHint = 327;
		gridData.widthHint = 498;
		messageComposite.setLayoutData(gridData);

		GridLayout gridLayout = new GridLayout();
		messageComposite.setLayout(gridLayout);

		final Label databaseStudioLabel = new Label(messageComposite, SWT.NONE);
		String message = "Database Studio provides you to store your user preferences and database registrations\n"; //$NON-NLS-1$
		message += "in an user management. "; //$NON-NLS-1$
		message += "If you want to change this preference later again please go to\n" //$NON-NLS-1$
				+ "Window->Preferences->Database Studio->User Management"; //$NON-NLS-1$
		databaseStudioLabel.setText(message);

		final Label label = new Label(messageComposite, SWT.SEPARATOR
				| SWT.HORIZONTAL);
		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));

		Group databaseGroup = new Group(messageComposite, SWT.NONE);
		GridData groupGridData = new GridData(SWT.LEFT, SWT.FILL, false,
				false);
		groupGridData.heightHint = 109;
		groupGridData.widthHint = 483;
		databaseGroup.setLayoutData(groupGridData);

		GridLayout gridLayout_2 = new GridLayout();
		gridLayout_2.numColumns = 2;
		databaseGroup.setLayout(gridLayout_2);
		databaseGroup.setText("User name and password"); //$NON-NLS-1$
		Label lblUserName = new Label(databaseGroup, SWT.NONE);
		lblUserName.setLayoutData(new GridData(100, -1));
		lblUserName.setText("User Name:"); //$NON-NLS-1$

		txtUserName = new Text(databaseGroup, SWT.BORDER);
		txtUserName.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Only the exact name "DBADMIN" is rejected, the name okPressed stores as the
				// database user; the length test just short-circuits before the comparison.
				// Otherwise a blank gives an error and any other text restores INFO_TEXT.
				if ((txtUserName.getText().length() >= 7)
						&& (txtUserName.getText().equals("DBADMIN"))) { //$NON-NLS-1$
					setMessage("Please select another user name",
							IMessageProvider.ERROR);
				} else {
					if (txtUserName.getText().contains(" ")) { //$NON-NLS-1$
						setMessage("Blanks are not allowed",
								IMessageProvider.ERROR);
					} else {
						setMessage(INFO_TEXT);
					}
				}
			}
		});
		GridData userNameGridData = new GridData(SWT.FILL, SWT.CENTER, false,
				false);
		userNameGridData.widthHint = 350;
		txtUserName.setLayoutData(userNameGridData);
		txtUserName.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				txtUserName.selectAll();
			}
		});
		// Runs before each edit, so checkForUpper sees the field's text from before the change.
		txtUserName.addVerifyListener(new VerifyListener() {
			public void verifyText(VerifyEvent e) {
				e.text = checkForUpper(txtUserName, e.text);
			}
		});

		Label lblUserPWD = new Label(databaseGroup, SWT.NONE);
		lblUserPWD.setLayoutData(new GridData(100, -1));
		lblUserPWD.setText("User Password:"); //$NON-NLS-1$

		txtUserPWD = new Text(databaseGroup, SWT.BORDER);
		txtUserPWD.setEchoChar('*');
		GridData passwordGridData = new GridData(SWT.FILL, SWT.CENTER, false,
				false);
		passwordGridData.widthHint = 350;
		txtUserPWD.setLayoutData(passwordGridData);
		// The password gets the same upper-casing as the name, and that includes the generated
		// password set below.
		txtUserPWD.addVerifyListener(new VerifyListener() {
			public void verifyText(VerifyEvent e) {
				e.text = checkForUpper(txtUserPWD, e.text);
			}
		});
		txtUserPWD.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				txtUserPWD.selectAll();
			}
		});

		// setText fires the verify listeners on empty fields, so the generated password is stored
		// upper-cased unless it starts with a double quote; the message the name listener sets
		// here is overwritten by createContents afterwards.
		txtUserName.setText("MYNAME"); //$NON-NLS-1$
		txtUserPWD.setText(CoreUIPlugin.generatePassword());

		// The base class adds its own dialog-area composite to the same parent, and that
		// composite, not the one built above, is returned.
		final Control result = super.createDialogArea(parent);
		return result;
	}

	@Override
	protected void okPressed() {
		try {

			// Node, database name and database user are fixed. Only the password and the identity
			// come from the fields, and the user-name field's text becomes the identity.
			m_UMConfig.setNode("localhost"); //$NON-NLS-1$
			m_UMConfig.setDatabaseName(".UMDB"); //$NON-NLS-1$
			m_UMConfig.setUserName("DBADMIN"); //$NON-NLS-1$
			m_UMConfig.setUserPassword(getPassword());
			m_UMConfig.setIdentity(getUserName());

			m_UMConfig.save(CorePlugin.getCoreUser()
					.getUsermanagementPropertiesFile());
		} catch (UM_Exception e) {
			String message = "Change user management properties failed"; //$NON-NLS-1$
			Logger.getLogger().error(
					message, e);
			showErrorMessage(message);
			return;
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
	 * Opens a modal error dialog on the active workbench window's shell, with a pointer to the
	 * event log viewer appended to the message; being static and package-private, it needs no
	 * dialog instance.
	 */
	static void showErrorMessage(String message) {
		MessageDialog.openError(PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getShell(),
				"Problem Occurred", message + "\nSee Window->Show View->Event Log Viewer for more details"); //$NON-NLS-1$
	}

}
