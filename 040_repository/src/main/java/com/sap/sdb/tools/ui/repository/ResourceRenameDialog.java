/*
 * Asks the user for a new name for a repository file or directory and returns it through
 * getNewName after Rename is pressed. The Rename button starts disabled. Each key release in the
 * text field runs validateControls, which enables the button only when checkFolderName accepts the
 * text. Pressing Rename copies the text into mName before the dialog closes and its widgets are
 * disposed.
 */
package com.sap.sdb.tools.ui.repository;

import com.sap.sdb.tools.resources.base.Resource;
import com.sap.sdb.tools.resources.repository.impl.RepLog;
import com.sap.sdb.tools.resources.repository.impl.RepositoryFile;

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

public class ResourceRenameDialog extends Dialog
{
	private Text textFieldName = null;
	/**
	 * Stays null unless Rename is pressed, so callers get null after Cancel or Escape.
	 */
	private String mName = null;
	private Composite content = null;
	private Resource mResource = null;
	public ResourceRenameDialog(Shell parentShell, Resource resource)
	{
		super(parentShell);
		RepLog.getLogger().trace();
		mResource = resource;
	}
	public String getNewName()
	{
		RepLog.getLogger().trace();
		return mName;
	}
	protected Control createDialogArea(Composite parent)
	{
		RepLog.getLogger().trace();
		Composite container = (Composite)super.createDialogArea(parent);
		container.setLayout(new GridLayout());
		content = new Composite(container, SWT.NONE);
		content.addKeyListener(new KeyAdapter()
		{
			public void keyReleased(KeyEvent e)
			{
				RepLog.getLogger().trace();
				// 27 is the Escape key
				if (e.keyCode == SWT.ESC)
					cancelPressed();
			}
		});
		GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
		gridData.heightHint = 97;
		gridData.widthHint = 485;
		content.setLayoutData(gridData);
		content.setLayout(new GridLayout());
		Label label = new Label(content, SWT.NONE);
		GridData labelData = new GridData();
		labelData.heightHint = 30;
		labelData.widthHint = 476;
		labelData.horizontalSpan = 10;
		label.setLayoutData(labelData);
		// Only the label wording differs between files and directories; the validation is the same
		// for both.
		if (mResource instanceof RepositoryFile)
		{
			label.setText("Enter the new name of the file.\n(Name must not contain /,<,>,#,\",{,},[,],^,`,\\,|,:)");
		}
		else
		{
			label.setText("Enter the new name of the directory.\n(Name must not contain /,<,>,#,\",{,},[,],^,`,\\,|,:)");
		}
		textFieldName = new Text(content, SWT.BORDER);
		// Validation runs only on a key release, so text changed without a key event leaves the
		// button state as it was.
		textFieldName.addKeyListener(new KeyAdapter()
		{
			public void keyReleased(KeyEvent e)
			{
				RepLog.getLogger().trace();
				validateControls();
			}
		});
		GridData textData = new GridData();
		textData.widthHint = 461;
		textFieldName.setLayoutData(textData);
		// The current name is preselected so that typing replaces it. An unchanged name fails
		// checkFolderName, so Rename stays disabled until an edit produces a different valid name.
		textFieldName.setText(mResource.getName());
		textFieldName.selectAll();
		textFieldName.setFocus();
		return container;
	}

	protected void createButtonsForButtonBar(Composite parent)
	{
		RepLog.getLogger().trace();
		Button button = createButton(parent, IDialogConstants.OK_ID, "Rename", true);
		// Disabled at start because the field first holds the current name, which checkFolderName
		// rejects.
		button.setEnabled(false);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	protected Point getInitialSize()
	{
		RepLog.getLogger().trace();
		return new Point(500, 184);
	}

	protected void configureShell(Shell newShell)
	{
		RepLog.getLogger().trace();
		super.configureShell(newShell);
		newShell.setText("Rename");
		newShell.setImage(RepositoryUIPlugin.getImage("obj16/rep_rename"));
	}

	protected void buttonPressed(int buttonId)
	{
		RepLog.getLogger().trace();
		if (buttonId == IDialogConstants.OK_ID)
		{
			// The text is read here, before super.buttonPressed closes the dialog and disposes the
			// text field.
			mName = textFieldName.getText();
			super.buttonPressed(buttonId);
		}
		else if (buttonId == IDialogConstants.CANCEL_ID)
		{
			super.buttonPressed(buttonId);
		}
		else
		{
			super.buttonPressed(buttonId);
		}
	}
	/**
	 * getButton(0) is the Rename button, because IDialogConstants.OK_ID is 0.
	 */
	private void validateControls()
	{
		RepLog.getLogger().trace();
		if (textFieldName != null)
		{
			if ((textFieldName.getText() != null) && (checkFolderName(textFieldName.getText())))
				getButton(0).setEnabled(true);
			else
				getButton(0).setEnabled(false);
		}
	}
	/**
	 * Rejects an empty or whitespace-only name, any name containing one of the listed characters,
	 * and a name equal to the current one. Example: with current name "doc.txt", both "doc.txt"
	 * and "a:b" fail, while " new" passes because leading spaces are kept.
	 */
	private boolean checkFolderName(String folderName)
	{
		RepLog.getLogger().trace();
		if ((folderName == null) || (folderName.length() <= 0) || (folderName.trim().length() <= 0))
			return false;
		if ((folderName.indexOf("<") != -1) || (folderName.indexOf(">") != -1) || (folderName.indexOf("#") != -1) || (folderName.indexOf("\"") != -1) || (folderName.indexOf("{") != -1) || (folderName.indexOf("}") != -1) || (folderName.indexOf("|") != -1) || (folderName.indexOf("\\") != -1) || (folderName.indexOf("^") != -1) || (folderName.indexOf("[") != -1) || (folderName.indexOf("]") != -1) || (folderName.indexOf("`") != -1) || (folderName.indexOf("/") != -1) || (folderName.indexOf(":") != -1))
		{
			return false;
		}
		// The comparison is case-sensitive, so "Doc.txt" counts as a new name for "doc.txt".
		if (mResource.getName().equals(folderName))
			return false;
		return true;
	}
}
