/*
 * Title-area dialog that shows the schema version of the user management database next to the
 * version the tool requires. A user with the "UM Management" permission can also migrate the
 * schema from here. createDialogArea builds a two-column grid, decides whether the upgrade button
 * is enabled, and fills the read-only text through checkVersion. The upgrade button runs
 * upgradeDatabase, which migrates the schema, calls checkVersion again and reports progress in the
 * status label. Both methods use the user management and configuration captured in the
 * constructor.
 */
package com.sap.sdb.tools.ui.usermanagement.properties;

import com.sap.sdb.tools.ui.usermanagement.Log;
import com.sap.sdb.tools.ui.usermanagement.UM_UIPlugin;
import com.sap.sdb.tools.usermanagement.UM_Configuration;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_Usermanagement;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class CheckUserManagementDatabaseDialog	extends 	TitleAreaDialog 
									implements 	Listener 
{
	
	/**
	 * Right-aligned status line; only upgradeDatabase writes to it.
	 */
	private Label						lblStatus;
	/**
	 * Read-only, wrapping text that checkVersion fills with the version report.
	 */
	private Text						txtSchemaValue;
	private UM_Usermanagement			m_UserManagement;
	private UM_Configuration			m_Configuration;


	/**
	 * Create the dialog.
	 * @param parentShell
	 */
	public CheckUserManagementDatabaseDialog(Shell parentShell, UM_Usermanagement userManagement) 
	{
		super(parentShell);
		m_UserManagement = userManagement;
		// Captured once here; checkVersion and upgradeDatabase pass this same object to every
		// schema call.
		m_Configuration = userManagement.getCurrentConfiguration();
	}

	/**
	 * @see org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell)
	 */
	@Override
	protected void configureShell(Shell newShell) 
	{
		super.configureShell(newShell);
		newShell.setText("Check user management");
	}

	/**
	 * @see org.eclipse.jface.dialogs.TitleAreaDialog#createContents(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected Control createContents(Composite parent) 
	{
		// The title area exists only after super.createContents has run, so setTitle and
		// setMessage must come after it.
		Control contents = super.createContents(parent);
		setTitle("Check user management");
		setMessage("If you have the permission you may upgrade your user management.");		
		return contents;
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createDialogArea(Composite parent) 
	{
		
		Composite container = new Composite(parent, SWT.NONE);
		
		GridLayout gridLayout = new GridLayout();
		// Two columns, with labels on the left and values on the right; the empty Labels below
		// fill the left cell, so the button and the status line sit under the text.
		gridLayout.numColumns = 2;
		container.setLayout(gridLayout);
		
		Label lblSchema = new Label(container, SWT.NONE);
		lblSchema.setLayoutData(new GridData());
		lblSchema.setText("Version:");
		
		txtSchemaValue = new Text(container, SWT.WRAP | SWT.BORDER);
		txtSchemaValue.setEditable(false);
		GridData textData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		textData.widthHint = 387;
		txtSchemaValue.setLayoutData(textData);
		
		new Label(container, SWT.NONE);
		
		Button cmdUpgrade = new Button(container, SWT.NONE);
		// The button is disabled when the connected user lacks the permission, and also when the
		// permission lookup itself throws, so a failed lookup leaves the upgrade disabled.
		try
		{
			if (! m_UserManagement.getConnectedUser().hasPermission("UM Management"))
				cmdUpgrade.setEnabled(false);
		}
		catch (UM_Exception theException)
		{
			cmdUpgrade.setEnabled(false);
		}
		cmdUpgrade.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		cmdUpgrade.addSelectionListener(new SelectionAdapter() 
		{
			public void widgetSelected(SelectionEvent e) 
			{
				upgradeDatabase();	
			}
		});
		// The ampersand makes U the mnemonic key of the button.
		cmdUpgrade.setText("&Upgrade User Management");
		
		new Label(container, SWT.NONE);
		
		lblStatus = new Label(container, SWT.WRAP);
		lblStatus.setAlignment(SWT.RIGHT);
		GridData statusData = new GridData(SWT.FILL, SWT.CENTER, false, false);
		statusData.heightHint = 43;
		lblStatus.setLayoutData(statusData);
		
		// Called only after every widget exists, because checkVersion writes into txtSchemaValue.
		checkVersion();

		return container;
	}

	
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#okPressed()
	 */
	@Override
	protected void okPressed() 
	{
		super.okPressed();
	}

	
	public void handleEvent(Event theEvent) 
	{
	}
	
	
	/**
	 * Writes the version report into txtSchemaValue: just the two version lines when the needed
	 * schema is available, otherwise those lines plus advice. The placeholder defaults stay when a
	 * call throws. If getDatabaseSchemaVersion throws, both lines show the placeholder; if only
	 * the second call throws, the first line shows the real database version.
	 */
	private void checkVersion()
	{
		String	myMessage = "";
		String 	myDatabaseSchemaVersion = "<No version info>";;
		String	myDatabaseStudioSchemaVersion =  "<No version info>";;
		try
		{
			myDatabaseSchemaVersion = m_UserManagement.getUMDBManagement().getDatabaseSchemaVersion(m_Configuration);
			myDatabaseStudioSchemaVersion = m_UserManagement.getUMDBManagement().getDatabaseStudioSchemaVersion();		
			// An unavailable schema and any exception produce the same advice text, which is built
			// separately in each branch.
			if (! m_UserManagement.getUMDBManagement().isNeededSchemaAvailable(m_Configuration))
			{
				myMessage = "";
				myMessage += "Available user management version is " + myDatabaseSchemaVersion + "\n";
				myMessage += "Database Studio requires user management version " + myDatabaseStudioSchemaVersion + "\n\n";
				myMessage += "What can you do?\n";
				myMessage += "   - check your preferences\n";
				myMessage += "     Window->Preferences->Database Studio->User Management or\n";
				myMessage += "   - contact your administrator to upgrade the user management database or\n";
				myMessage += "   - contact your administrator to get another version of Database Studio";
				txtSchemaValue.setText(myMessage);
				return;
			}
			myMessage = "";
			myMessage += "Available user management version is " + myDatabaseSchemaVersion + "\n";
			myMessage += "Database Studio requires user management version " + myDatabaseStudioSchemaVersion;
			txtSchemaValue.setText(myMessage);
		}
		catch (UM_Exception theException)
		{
			myMessage = "";
			myMessage += "Available user management version is " + myDatabaseSchemaVersion + "\n";
			myMessage += "Database Studio requires user management version " + myDatabaseStudioSchemaVersion + "\n\n";
			myMessage += "What can you do?\n";
			myMessage += "   - check your preferences\n";
			myMessage += "     Window->Preferences->Database Studio->User Management or\n";
			myMessage += "   - contact your administrator to upgrade the user management database or\n";
			myMessage += "   - contact your administrator to get another version of Database Studio";
			txtSchemaValue.setText(myMessage);
		}
	}
	
	
	/**
	 * Migrates the schema of the configured database, then reruns checkVersion so the text shows
	 * the new version. On failure the status label keeps its in-progress text, and the error goes
	 * to the log and to a message box.
	 */
	private void upgradeDatabase()
	{
		try 
		{
			lblStatus.setText("Upgrade user management...");
			m_UserManagement.getUMDBManagement().migrateSchema(m_Configuration);
			// Refreshes the version text before the finished message is set.
			checkVersion();
			lblStatus.setText("Upgrade user management finished.");
		} 
		catch (UM_Exception e) 
		{
			Log.getLogger().error("Upgrade user management database failed", e);
			UM_UIPlugin.showErrorMessage("Upgrade user management database failed");
		}
	}

}
