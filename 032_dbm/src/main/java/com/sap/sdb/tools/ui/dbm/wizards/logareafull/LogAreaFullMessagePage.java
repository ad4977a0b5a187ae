/*
 * Shows a wizard page telling the user that the log area of the selected database is full, and
 * offers two buttons: run a log backup, or run the automatic log backup action. Each button calls
 * back into the owning LogAreaFullWizard, which runs the matching action and closes the dialog.
 * The message text and the dialog's buttons are filled in each time the page becomes visible, not
 * when the controls are built, so createPageContent must have run before setVisible(true).
 */
package com.sap.sdb.tools.ui.dbm.wizards.logareafull;

import com.sap.sdb.tools.ui.dbm.DBMUIMessages;
import com.sap.sdb.tools.ui.dbm.widgets.CharsToPixels;
import com.sap.sdb.tools.ui.dbm.widgets.FormTextExtension;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;

public class LogAreaFullMessagePage extends LogAreaFullWizardPage {

	private FormTextExtension text;
	
	private Button			  buttonLogBackup;
	private Button			  buttonAutoLog;

	
	public LogAreaFullMessagePage(String pageName) {
		super(pageName, 768);
		setTitle(DBMUIMessages.getString("LogAreaFull.Message.Title.text"));
		setDescription(DBMUIMessages.getString("LogAreaFull.Message.Description.text"));
	}

	protected void createPageContent(Composite parent) {
		GridLayout layout = new GridLayout();
		parent.setLayout(layout);
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, ".");
		CharsToPixels ctp = new CharsToPixels(parent);
		
		text = new FormTextExtension(parent, SWT.NONE);
		GridData gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		// The preferred width is 64 character widths converted to pixels for the parent's font,
		// not a fixed pixel count.
		gd.widthHint  = ctp.convertWidth(64);
		text.setLayoutData(gd);

		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new GridLayout());
		// The button column is centred under the text and placed 6 pixels below it. Both buttons
		// fill the single column, so they come out as wide as the wider one.
		gd = new GridData(SWT.CENTER, SWT.BEGINNING, false, false);
		gd.verticalIndent = 6;
		container.setLayoutData(gd);

		buttonLogBackup = new Button(container, SWT.NONE);
		buttonLogBackup.setText(DBMUIMessages.getString("LogAreaFull.LogBackup.button"));
		gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		buttonLogBackup.setLayoutData(gd);

		buttonAutoLog = new Button(container, SWT.NONE);
		buttonAutoLog.setText(DBMUIMessages.getString("DataAreaFull.AutoLog.button"));
		gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		buttonAutoLog.setLayoutData(gd);
		
		buttonLogBackup.addSelectionListener(new SelectionAdapter () {
			public void widgetSelected(SelectionEvent e) {
				// Running the backup closes the whole wizard dialog, so no finish step follows.
				getLogAreaFullWizard().performeFinishLogBackup();
			}
		});
		
		buttonAutoLog.addSelectionListener(new SelectionAdapter () {
			public void widgetSelected(SelectionEvent e) {
				getLogAreaFullWizard().performeFinishAutoLog();
			}
		});
		
		// setPage marks the page complete, but the next line resets it to incomplete. The page
		// becomes complete again only when setVisible(true) calls setPage.
		setPage();
		setPageComplete(false);
	}

	public void setVisible(boolean visible) {
		if (visible) {
			text.beginText();
			// The database label is passed through toHTML before it is inserted into the form text
			// message.
			text.append(DBMUIMessages.getString("LogAreaFull.Message.text", DBMUIMessages.toHTML(getLogAreaFullWizard().getDMDatabase().getLabel())));
			text.finishText();
			// The dialog's buttons are set up again with an empty label and the close label each
			// time this page is shown.
			getLogAreaFullWizard().getDialog().setButtons(false, false, "", IDialogConstants.CLOSE_LABEL);
			setPage();
		} else {
			// A hidden page never counts as complete.
			setPageComplete(false);
		}
		
		super.setVisible(visible);
	}

	public IWizardPage getNextPage() {
		// There is no further page; the wizard ends through the close button or one of the two
		// action buttons.
		return null;
	}

	private void setPage() {
		setErrorMessage(null);
		setPageComplete(true);
	}
}
