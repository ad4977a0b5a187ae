/*
 * Shows the final confirmation for dropping a database and collects the drop options. On its first
 * showing, initPage fills an are-you-sure text with the database and server names. It preloads the
 * force-stop and with-files boxes from the shared action, hiding force-stop when the database
 * version is below DM_VERSION_77. It reads getDMDatabase(), so it relies on the name page having
 * stored the connected database. The page is complete only while the confirmation box is checked,
 * and Next copies the option boxes back into the action.
 */
package com.sap.sdb.tools.ui.dbm.wizards.dropdatabase;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.databasemanagement.IDM_Version;
import com.sap.sdb.tools.ui.dbm.DBMUIMessages;
import com.sap.sdb.tools.ui.dbm.widgets.FormTextExtension;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class DropDatabaseOptionsPage extends DropDatabasePage {
	
	private FormTextExtension textAreYouSure;
	private Button buttonIAmSure;
	private Button buttonForceDBMServerStop;
	private FormTextExtension textForceDBMServerStop;
	private Button buttonWithFiles;
	private FormTextExtension textWithFiles;

	public DropDatabaseOptionsPage(String pageName) {
		super(pageName);
		setTitle(DBMUIMessages.getString("DropDatabase.Options.Title.text"));
		setDescription(DBMUIMessages.getString("DropDatabase.Options.Description.text"));
	}

	@Override
	protected void createPageContent(Composite parent) {
		GridLayout layout = new GridLayout();
		layout.numColumns =1;
		parent.setLayout(layout);
		
		// toolkit comes from the base page and creates formatted-text widgets; their background is
		// set to match the parent.
		textAreYouSure = toolkit.createFormTextExtension(parent, SWT.NONE);
		textAreYouSure.setBackground(parent.getBackground());
		GridData gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		textAreYouSure.setLayoutData(gd);

		buttonIAmSure = new Button(parent, SWT.CHECK);
		buttonIAmSure.setText(DBMUIMessages.getString("DropDatabase.Options.Sure.button"));
		gd = new GridData(SWT.BEGINNING, SWT.NONE, false, false);
		gd.verticalIndent = 6;
		buttonIAmSure.setLayoutData(gd);
		// Only the confirmation box has a listener, because only it affects completion. The other
		// boxes are read when Next is pressed.
		buttonIAmSure.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				setPage();
			}
		});
		
		buttonForceDBMServerStop = new Button(parent, SWT.CHECK);
		buttonForceDBMServerStop.setText(DBMUIMessages.getString("DropDatabase.Options.Force.button"));
		gd = new GridData(SWT.BEGINNING, SWT.NONE, false, false);
		gd.verticalIndent = 6;
		buttonForceDBMServerStop.setLayoutData(gd);

		textForceDBMServerStop = toolkit.createFormTextExtension(parent, SWT.NONE);
		textForceDBMServerStop.setBackground(parent.getBackground());
		gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		gd.widthHint = 404;
		gd.horizontalIndent = 16;
		textForceDBMServerStop.setLayoutData(gd);

		buttonWithFiles = new Button(parent, SWT.CHECK);
		buttonWithFiles.setText(DBMUIMessages.getString("DropDatabase.Options.Files.button"));
		gd = new GridData(SWT.BEGINNING, SWT.NONE, false, false);
		gd.verticalIndent = 6;
		buttonWithFiles.setLayoutData(gd);
		
		textWithFiles = toolkit.createFormTextExtension(parent, SWT.NONE);
		textWithFiles.setBackground(parent.getBackground());
		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.widthHint = 404;
		gd.horizontalIndent = 16;
		textWithFiles.setLayoutData(gd);

		// The page starts incomplete until the confirmation box is checked.
		setPageComplete(false);
	}

	@Override
	public void setVisible(boolean visible) {
		if (visible) {
			// Setup runs once, so option choices survive leaving and re-entering the page.
			if (pageInitialized == false) {
				initPage();
			}
			getShell().getDisplay().asyncExec(new Runnable() {
				public void run() {
					buttonIAmSure.setFocus();
				}
			});
			setPage();
		}
		super.setVisible(visible);
	}

	@Override
	public boolean handelBackPressed() {
		return true;
	}

	@Override
	public boolean handelNextPressed() {
		return prepareForNextPage();
	}

	private void initPage() {
		String databaseName = getDMDropDatabaseAction().getDatabaseName();
		String serverName = getDMDropDatabaseAction().getServerName();
		// A local host is shown as "<Local>", the same label the name page uses.
		if (CorePlugin.isLocalHost(serverName)) {
			serverName = "<Local>";
		}
		
		textAreYouSure.beginText();
		// Both names are passed through toHTML before being inserted into the formatted text.
		textAreYouSure.append(DBMUIMessages.getString("DropDatabase.Options.AreYouSure.text", DBMUIMessages.toHTML(databaseName), DBMUIMessages.toHTML(serverName)));
		textAreYouSure.finishText();
		// The confirmation always starts unchecked on the first showing, whatever happened
		// earlier.
		buttonIAmSure.setSelection(false);

		// forced DBM server stop needs version 7.7 or later
		if (getDMDatabase().getVersion().getNumber() >= IDM_Version.DM_VERSION_77) {
			// The checkbox starts from the action's current force-stop value.
			buttonForceDBMServerStop.setSelection(getDMDropDatabaseAction().isForceDBMServerStop());
			textForceDBMServerStop.beginText();
			textForceDBMServerStop.append(DBMUIMessages.getString("DropDatabase.Options.Force.text"));
			textForceDBMServerStop.finishText();
		} else {
			((GridData) buttonForceDBMServerStop.getLayoutData()).exclude = true;
			((GridData) textForceDBMServerStop.getLayoutData()).exclude = true;
			// Hiding the widgets alone would leave empty space. The exclude flags set just above
			// also drop them from the grid layout.
			buttonForceDBMServerStop.setVisible(false);
			textForceDBMServerStop.setVisible(false);
		}
		// The with-files box and its text are shown for every version.
		buttonWithFiles.setSelection(getDMDropDatabaseAction().isWithFiles());
		textWithFiles.beginText();
		textWithFiles.append(DBMUIMessages.getString("DropDatabase.Options.Files.text"));
		textWithFiles.finishText();
	
		pageInitialized = true;
	}

	private void setPage() {
		setErrorMessage(null);
		// Completion depends solely on the confirmation box. For example, unchecking it disables
		// Next again at once.
		boolean pageComplete = buttonIAmSure.getSelection();
		setPageComplete(pageComplete);
	}

	private boolean prepareForNextPage() {
		// This repeats the version test from initPage, so for older versions the action's
		// force-stop flag is never written.
		if (getDMDatabase().getVersion().getNumber() >= IDM_Version.DM_VERSION_77) {
			getDMDropDatabaseAction().setForceDBMServerStop(buttonForceDBMServerStop.getSelection());
		}
		getDMDropDatabaseAction().setWithFiles(buttonWithFiles.getSelection());

		// This page never blocks Next once it is complete.
		return true;
	}

}
