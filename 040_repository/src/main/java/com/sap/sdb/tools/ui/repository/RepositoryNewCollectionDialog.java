/*
 * Shows a modal dialog that asks for a new folder name and hands it back only when the user
 * confirms. createDialogArea builds a label and a text field, and createButtonsForButtonBar adds a
 * Create button that starts disabled. Every key release in the field runs validateControls, which
 * enables Create only while checkFolderName accepts the text. buttonPressed copies the text into
 * mFolderName on OK, so getFolderName is read after open() returns.
 */
package com.sap.sdb.tools.ui.repository;

import com.sap.sdb.tools.resources.repository.impl.RepLog;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Implements the dialog window used when a new folder should be created.
 */

public class RepositoryNewCollectionDialog extends Dialog {

	private Text				textFieldName	= null;

	/**
	 * Stays null unless Create was pressed, so a caller that cancelled or pressed Escape gets null
	 * from getFolderName.
	 */
	private String				mFolderName		= null;

	private Composite			content			= null;

	public RepositoryNewCollectionDialog(Shell parentShell) {
		super(parentShell);
		RepLog.getLogger().trace();
	}

	public String getFolderName() {
		RepLog.getLogger().trace();
		return mFolderName;
	}

	/**
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(Composite)
	 */
	protected Control createDialogArea(Composite parent) {
		RepLog.getLogger().trace();
		Composite container = (Composite) super.createDialogArea(parent);
		container.setLayout(new GridLayout());
		content = new Composite(container, SWT.NONE);
		// Escape on the inner composite cancels the dialog the same way as the Cancel button,
		// leaving mFolderName null.
		content.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				RepLog.getLogger().trace();
				if (e.keyCode == SWT.ESC) {
					RepositoryNewCollectionDialog.this.cancelPressed();
				}
			}
		});
		GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
		gridData.heightHint = 97;
		gridData.widthHint = 485;
		content.setLayoutData(gridData);
		content.setLayout(new GridLayout());
		{
			Label label = new Label(content, SWT.NONE);
			GridData data = new GridData();
			data.heightHint = 30;
			data.widthHint = 476;
			data.horizontalSpan = 10;
			label.setLayoutData(data);
			label.setText("Enter the name of the new folder\n(Name must not contain /,<,>,#,\",{,},[,],^,`,\\,|,:)");
		}
		{
			textFieldName = new Text(content, SWT.BORDER);
			// Validation runs on key release, after the typed character is already in the field,
			// so getText sees the current content.
			textFieldName.addKeyListener(new KeyAdapter() {
				public void keyReleased(KeyEvent e) {
					RepLog.getLogger().trace();
					validateControls();
				}
			});
			GridData data = new GridData();
			data.widthHint = 461;
			textFieldName.setLayoutData(data);
		}
		// JFace builds the dialog area before the button bar, so the Create button does not exist
		// yet at this point.
		textFieldName.setFocus();
		return container;
	}

	protected void createButtonsForButtonBar(Composite parent) {
		RepLog.getLogger().trace();
		Button b = createButton(parent, IDialogConstants.OK_ID, "Create", true);
		// Create starts disabled because the field starts empty, which checkFolderName rejects;
		// only validateControls turns it on.
		b.setEnabled(false);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	/**
	 * Return the initial size of the dialog.
	 */
	protected Point getInitialSize() {
		RepLog.getLogger().trace();
		return new Point(500, 184);
	}

	protected void configureShell(Shell newShell) {
		RepLog.getLogger().trace();
		super.configureShell(newShell);
		newShell.setText("New Folder");
	}

	protected void buttonPressed(int buttonId) {
		RepLog.getLogger().trace();
		if (buttonId == IDialogConstants.OK_ID) {
			// The text is read here while the widget still exists, because super.buttonPressed
			// closes the dialog and disposes the field.
			mFolderName = textFieldName.getText();
			super.buttonPressed(buttonId);
		} else if (buttonId == IDialogConstants.CANCEL_ID) {
			super.buttonPressed(buttonId);
		} else {
			super.buttonPressed(buttonId);
		}
	}

	/**
	 * getButton finds the OK button here because key events only arrive after the whole dialog,
	 * button bar included, has been built.
	 */
	private void validateControls() {
		RepLog.getLogger().trace();
		if (textFieldName != null) {
			if ((textFieldName.getText() == null) || !checkFolderName(textFieldName.getText())) {
				getButton(IDialogConstants.OK_ID).setEnabled(false);
			} else {
				getButton(IDialogConstants.OK_ID).setEnabled(true);
			}
		}
	}

	/**
	 * Rejects null, empty or whitespace-only names such as "   ", then any name holding one of the
	 * fourteen listed characters, e.g. "a/b" or "x:y"; "new folder" passes. Leading or trailing
	 * spaces are kept in the returned name, since only this check trims.
	 */
	private boolean checkFolderName(String name) {
		RepLog.getLogger().trace();
		if ((name == null) || (name.length() <= 0) || (name.trim().length() <= 0)) {
			return false;
		}
		if ((name.indexOf("<") != -1) || (name.indexOf(">") != -1) || (name.indexOf("#") != -1) || (name.indexOf("\"") != -1) ||

		(name.indexOf("{") != -1) || (name.indexOf("}") != -1) || (name.indexOf("|") != -1) || (name.indexOf("\\") != -1) ||

		(name.indexOf("^") != -1) || (name.indexOf("[") != -1) || (name.indexOf("]") != -1) || (name.indexOf("`") != -1) ||

		(name.indexOf("/") != -1) || (name.indexOf(":") != -1)) {
			return false;
		}
		return true;
	}
}
