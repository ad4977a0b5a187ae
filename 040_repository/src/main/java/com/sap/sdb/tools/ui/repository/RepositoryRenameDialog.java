/*
 * Shows a modal dialog that asks for a new name for a repository resource, pre-filled with its
 * current name. Key releases in the text field run validateControls, which enables Rename only
 * while checkFolderName accepts the text, and buttonPressed stores the text in mName on OK. Beyond
 * the character rules, the check rejects the unchanged name and any name for which the
 * repository's existsAlias reports true. Each keystroke can therefore query the repository.
 */
package com.sap.sdb.tools.ui.repository;

import com.sap.sdb.tools.jrs.api.JrsInternalException;
import com.sap.sdb.tools.resources.base.Resource;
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
 * Implements the dialog window used when a repository part should be renamed.
 */

public class RepositoryRenameDialog extends Dialog {

	private Text					textFieldName	= null;

	/**
	 * Null until Rename is pressed; cancelling or pressing Escape leaves it null, so a null from
	 * getNewName means no rename.
	 */
	private String					mName			= null;

	private Composite				content			= null;

	/**
	 * The resource being renamed; its name fills the field and is compared on every check, so it
	 * must not be null.
	 */
	private Resource				mResource		= null;

	public RepositoryRenameDialog(Shell parentShell, Resource resource) {
		super(parentShell);
		RepLog.getLogger().trace();
		mResource = resource;
	}

	public String getNewName() {
		RepLog.getLogger().trace();
		return mName;
	}

	/**
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(Composite)
	 */
	protected Control createDialogArea(Composite parent) {
		RepLog.getLogger().trace();
		Composite container = (Composite) super.createDialogArea(parent);
		container.setLayout(new GridLayout());
		content = new Composite(container, SWT.NONE);
		content.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				RepLog.getLogger().trace();
				if (e.keyCode == SWT.ESC) {
					// Escape on the inner composite cancels like the Cancel button, leaving mName
					// null.
					RepositoryRenameDialog.this.cancelPressed();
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
			label.setText("Enter the new name for the repository part\n(Name must not contain /,<,>,#,\",{,},[,],^,`,\\,|,:)");
		}
		{
			textFieldName = new Text(content, SWT.BORDER);
			textFieldName.addKeyListener(new KeyAdapter() {
				public void keyReleased(KeyEvent e) {
					RepLog.getLogger().trace();
					// Runs after the released key has changed the field, so the check sees the
					// current text.
					validateControls();
				}
			});
			GridData data = new GridData();
			data.widthHint = 461;
			textFieldName.setLayoutData(data);
			textFieldName.setText(mResource.getName());
		}
		// The field starts with the current name fully selected, so typing replaces it at once.
		textFieldName.selectAll();
		textFieldName.setFocus();
		return container;
	}

	protected void createButtonsForButtonBar(Composite parent) {
		RepLog.getLogger().trace();
		Button b = createButton(parent, IDialogConstants.OK_ID, "Rename", true);
		// Starting disabled matches the initial state: the pre-filled text equals the resource
		// name, which checkFolderName rejects.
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
		newShell.setText("Rename");
		newShell.setImage(RepositoryUIPlugin.getImage("obj16/rep_rename"));
	}

	protected void buttonPressed(int buttonId) {
		RepLog.getLogger().trace();
		if (buttonId == IDialogConstants.OK_ID) {
			// Read before super.buttonPressed, which closes the dialog and disposes the field.
			mName = textFieldName.getText();
			super.buttonPressed(buttonId);
		} else if (buttonId == IDialogConstants.CANCEL_ID) {
			super.buttonPressed(buttonId);
		} else {
			super.buttonPressed(buttonId);
		}
	}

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
	 * Returns false at the first failing rule: empty or blank, a forbidden character, the
	 * unchanged name, then an existing alias. For a resource named "docs", typing "docs" keeps
	 * Rename off, while "docs2" turns it on only if existsAlias("docs2") is false. The comparison
	 * with the current name uses equals, so "Docs" passes that rule.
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
		if (mResource.getName().equals(name)) {
			return false;
		}
		// A JrsInternalException while asking the repository counts as invalid, so Rename stays
		// disabled for a name that could not be checked.
		try {
			if (RepositoryUIPlugin.getDefault().getRepsoitory().existsAlias(name)) {
				return false;
			}
		}
		catch (JrsInternalException e) {
			return false;
		}
		return true;
	}
}
