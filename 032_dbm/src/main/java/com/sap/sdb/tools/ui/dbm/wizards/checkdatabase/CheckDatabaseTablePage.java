/*
 * Wizard page that collects the table name and options for a single-table check. createPageContent
 * builds a two-column grid with a label and text field for the table name, checkboxes for long
 * check and catalog, and an extended-check box when the database allows it. Selection listeners
 * keep some of these options mutually exclusive. setPage, called when the name changes and
 * whenever the page becomes visible, makes the page complete only if the name is non-blank.
 * handelFinishPressed copies the name and every option into the CheckDatabaseWizard. getNextPage
 * returns null, so no page follows this one.
 */
package com.sap.sdb.tools.ui.dbm.wizards.checkdatabase;

import com.sap.sdb.tools.ui.dbm.DBMUIMessages;
import com.sap.sdb.tools.ui.dbm.widgets.FormTextExtension;
import com.sap.sdb.tools.ui.dbm.wizards.BaseDatabaseWizard;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class CheckDatabaseTablePage extends CheckDatabaseWizardPage {
	
	private FormTextExtension text;
	private Text textTable;
	/**
	 * Null when the extended check is not possible; the listeners and handelFinishPressed test for
	 * that.
	 */
	private Button buttonExtended;
	private Button buttonLongCheck;
	private Button buttonCatalog;

	public CheckDatabaseTablePage(String pageName) {
		super(pageName);
		setTitle(DBMUIMessages.getString("CheckDB.Title.text"));
		setDescription(DBMUIMessages.getString("CheckDB.Type.Table.Title.text"));
	}

	/**
	 * Widgets meant to fill a whole row set horizontalSpan 2; only the table label and the table
	 * text field share a row, one column each.
	 */
	protected void createPageContent(Composite parent) {
		// layout
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		parent.setLayout(layout);
      
        PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, ".");
      
		// text
		text = toolkit.createFormTextExtension(parent, SWT.NONE);
		text.setBackground(parent.getBackground());
		text.beginText();
		text.append(DBMUIMessages.getString("CheckDB.Type.Table.text"));
		text.finishText();
		GridData gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		gd.widthHint = 420;
		// Without the span, the intro text would fill only the first cell, and the table label
		// would move to the second column of the first row.
		gd.horizontalSpan = 2;
		text.setLayoutData(gd);

		// table name
		Label labelTable = new Label(parent, SWT.WRAP);
		labelTable.setText(DBMUIMessages.getString("CheckDB.Type.Table.label"));
		gd = new GridData(SWT.NONE, SWT.CENTER, false, false);
		gd.verticalIndent = 12;
		labelTable.setLayoutData(gd);
		// Only this field takes horizontal grab, so it gets all the width the label does not use.
		textTable = new Text(parent, SWT.BORDER);
		gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		gd.verticalIndent = 12;
		textTable.setLayoutData(gd);

		// long check
		buttonLongCheck = new Button(parent, SWT.CHECK);
		buttonLongCheck.setText(DBMUIMessages.getString("CheckDB.Type.Table.LongCheck.button"));
		gd = new GridData(SWT.NONE, SWT.NONE, false, false);
		gd.verticalIndent = 12;
		gd.horizontalSpan = 2;
		buttonLongCheck.setLayoutData(gd);
		Label labelLongCheck = new Label(parent, SWT.WRAP);
		labelLongCheck.setText(DBMUIMessages.getString("CheckDB.Type.Table.LongCheck.text"));
		// A widthHint of 404 plus a horizontalIndent of 16 makes 420, which matches the width of
		// the intro text.
		gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		gd.widthHint = 404;
		gd.horizontalIndent = 16;
		gd.horizontalSpan = 2;
		labelLongCheck.setLayoutData(gd);
		
		// check catalog
		buttonCatalog = new Button(parent, SWT.CHECK);
		buttonCatalog.setText(DBMUIMessages.getString("CheckDB.Type.Table.Catalog.button"));
		gd = new GridData(SWT.NONE, SWT.NONE, false, false);
		gd.verticalIndent = 12;
		gd.horizontalSpan = 2;
		buttonCatalog.setLayoutData(gd);
		Label labelCatalog = new Label(parent, SWT.WRAP);
		labelCatalog.setText(DBMUIMessages.getString("CheckDB.Type.Table.Catalog.text"));
		gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		gd.widthHint = 404;
		gd.horizontalIndent = 16;
		gd.horizontalSpan = 2;
		labelCatalog.setLayoutData(gd);
		
		// extended check
		if (getDMDatabase().getCheckDatabase().isExtendedCheckPossible()) {
			buttonExtended = new Button(parent, SWT.CHECK);
			buttonExtended.setText(DBMUIMessages.getString("CheckDB.Type.Table.Extended.button"));
			gd = new GridData(SWT.NONE, SWT.NONE, false, false);
			gd.verticalIndent = 12;
			gd.horizontalSpan = 2;
			buttonExtended.setLayoutData(gd);
			Label labelExtended = new Label(parent, SWT.WRAP);
			labelExtended.setText(DBMUIMessages.getString("CheckDB.Type.Table.Extended.text"));
			gd = new GridData(SWT.FILL, SWT.NONE, true, false);
			gd.widthHint = 404;
			gd.horizontalIndent = 16;
			gd.horizontalSpan = 2;
			labelExtended.setLayoutData(gd);
		}

		// modify listeners
		textTable.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				setPage();
			}
		});
		
		// selection listeners
		buttonLongCheck.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (buttonLongCheck.getSelection()) {
					buttonCatalog.setSelection(false);
				}
			}
		});
		// Checking catalog clears both long check and extended, so catalog is always chosen alone;
		// long check and extended may be selected together. SWT's setSelection does not fire
		// selection events, so these clears do not set off the other listeners.
		buttonCatalog.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (buttonCatalog.getSelection()) {
					if (buttonExtended != null) {
						buttonExtended.setSelection(false);
					}
					buttonLongCheck.setSelection(false);					
				}
			}
		});
		// The listener is attached only if the checkbox exists; checking it clears catalog.
		if (buttonExtended != null) {
			buttonExtended.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					if (buttonExtended.getSelection()) {
						buttonCatalog.setSelection(false);					
					}
				}
			});
		}
		
		// The page starts out incomplete; the first setPage call runs when the page is shown.
		setPageComplete(false);
	}

	/**
	 * setPage runs each time the page is shown, so the completeness and the error message match
	 * the current field contents before the page appears.
	 */
	public void setVisible(boolean visible) {
		if (visible) {
			((BaseDatabaseWizard)getWizard()).getDialog().setButtons(true, true, "Start", IDialogConstants.CANCEL_LABEL);
			setPage();
		}
		super.setVisible(visible);		
	}
	
	/**
	 * The table name is stored exactly as typed, including surrounding spaces, even though setPage
	 * trims it only for its check. Extended is stored as false when the checkbox does not exist.
	 */
	public boolean handelFinishPressed() {
		getCheckDatabaseWizard().setTablename(textTable.getText());
		getCheckDatabaseWizard().setWithLongCheck(buttonLongCheck.getSelection());
		getCheckDatabaseWizard().setCatalog(buttonCatalog.getSelection());
		if (buttonExtended != null) {
			getCheckDatabaseWizard().setExtended(buttonExtended.getSelection());
		}
		else {
			getCheckDatabaseWizard().setExtended(false);
		}
		return true;
	}
	
	public IWizardPage getNextPage() {
		return null;
	}
	
	/**
	 * A name of only blanks, such as "  ", trims to an empty string of length 0, so the page shows
	 * error1 and stays incomplete; any other character clears the error and completes the page.
	 */
	private void setPage() {
		if (textTable.getText().trim().length() == 0) {
			setErrorMessage(DBMUIMessages.getString("CheckDB.Type.Table.error1"));
			setPageComplete(false);
			return;
		}
		setErrorMessage(null);
		setPageComplete(true);
	}
	
}
