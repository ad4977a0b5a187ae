/*
 * Tells the user that a file or directory is locked and shows its lock token. The constructor
 * builds the title and message from the resource, choosing the wording by whether it is a
 * RepositoryRemoteFile. createDialogArea places the message and a bordered text field holding the
 * token in a single-column grid. The button bar offers only OK.
 */
package com.sap.sdb.tools.ui.repository;

import com.sap.sdb.tools.resources.base.Resource;
import com.sap.sdb.tools.resources.repository.impl.RepLog;
import com.sap.sdb.tools.resources.repository.impl.RepositoryGenerellCollection;
import com.sap.sdb.tools.resources.repository.impl.RepositoryRemoteFile;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ResourceLockedDialog extends Dialog {

	private String				mMessageText	= "";
	/**
	 * Shown unchanged in the text field; set from the constructor argument, replacing the empty
	 * default.
	 */
	private String				mLockToken		= "";
	private String				mTitel;

	/**
	 * @param parentShell
	 * @param resource
	 * @param lockToken
	 * @wbp.parser.constructor
	 */
	public ResourceLockedDialog(Shell parentShell, Resource resource, String lockToken) {
		super(parentShell);
		RepLog.getLogger().trace();
		mLockToken = lockToken;
		// Any resource that is not a RepositoryRemoteFile is cast to RepositoryGenerellCollection,
		// so another type throws ClassCastException here. A file named "a.txt" gives the title
		// "File Locked" and the text "File 'a.txt' locked with lock token:".
		if (resource instanceof RepositoryRemoteFile) {
			mTitel = "File Locked";
			mMessageText = "File '" + ((RepositoryRemoteFile) resource).getName() + "' locked with lock token:";
		} else {
			mTitel = "Directory Locked";
			mMessageText = "Directory '" + ((RepositoryGenerellCollection) resource).getName() + "' locked with lock token:";
		}
	}

	/**
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(Composite)
	 */
	protected Control createDialogArea(Composite parent) {
		RepLog.getLogger().trace();
		Composite container = (Composite) super.createDialogArea(parent);

		Composite composite = new Composite(container, SWT.NONE);
		// Escape on the composite cancels the dialog even though no Cancel button is shown.
		composite.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				if (e.keyCode == SWT.ESC) {
					ResourceLockedDialog.this.cancelPressed();
				}
			}
		});
		GridData compositeData = new GridData();
		compositeData.widthHint = 485;
		compositeData.heightHint = 130;
		compositeData.horizontalSpan = 11;
		compositeData.verticalSpan = 19;
		composite.setLayoutData(compositeData);

		GridLayout gridLayout = new GridLayout();
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		composite.setLayout(gridLayout);

		Label mMessageTextLabel = new Label(composite, SWT.NONE);
		GridData labelData = new GridData();
		// The vertical span of 10 and the token's span of 4 stack the label above the text field
		// in the one-column grid.
		labelData.verticalSpan = 10;
		labelData.widthHint = 470;
		mMessageTextLabel.setLayoutData(labelData);
		mMessageTextLabel.setText(mMessageText);

		// A Text field, unlike a Label, lets the user select the token.
		Text mLockTokenText = new Text(composite, SWT.BORDER);
		GridData tokenData = new GridData();
		tokenData.widthHint = 465;
		tokenData.heightHint = 60;
		tokenData.verticalSpan = 4;
		mLockTokenText.setLayoutData(tokenData);
		mLockTokenText.setText(mLockToken);

		return container;
	}

	protected void createButtonsForButtonBar(Composite parent) {
		RepLog.getLogger().trace();
		// only an OK button is offered
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
	}

	protected void configureShell(Shell newShell) {
		RepLog.getLogger().trace();
		super.configureShell(newShell);
		// The title set in the constructor, "File Locked" or "Directory Locked".
		newShell.setText(mTitel);
		newShell.setImage(RepositoryUIPlugin.getImage("obj16/rep_lock"));
	}
}
