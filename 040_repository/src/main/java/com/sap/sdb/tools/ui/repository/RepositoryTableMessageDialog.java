/*
 * Shows a message with an icon and a one-column table of detail lines, titled by severity. The
 * constructor maps the type code to the shell title and keeps the messages. createDialogArea then
 * picks the matching icon, lays out icon, spacer, text and table on a three-column grid, and calls
 * fillMessageTable to add one row per message. OK and Cancel both just close the dialog, so the
 * caller can tell them apart only by the return code of open().
 */
package com.sap.sdb.tools.ui.repository;

import java.util.Iterator;
import java.util.Vector;

import com.sap.sdb.tools.resources.repository.impl.RepLog;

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
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class RepositoryTableMessageDialog extends Dialog {

	/**
	 * Type codes accepted by the constructor; any other value gives the title "Message" and no
	 * icon.
	 */
	public static final int	ERROR		= 0;
	public static final int	WARNING		= 1;
	public static final int	INFO		= 2;

	private String			mMessageText= "";
	private String			mTitle;
	private Table			mTable;

	/**
	 * The constructor keeps the caller's Vector itself, and it is read only when the dialog area
	 * is built. Changes made before open() therefore show up in the table. Each element is cast to
	 * String, so every element must be one.
	 */
	private Vector			mMessages;

	private int				mMessageType;

	/**
	 * @param parentShell
	 * @param type
	 * @param message
	 * @param messages
	 * @wbp.parser.constructor
	 */
	public RepositoryTableMessageDialog(Shell parentShell, int type, String message, Vector messages) {
		super(parentShell);
		RepLog.getLogger().trace();
		mMessages = messages;

		// For example WARNING (1) gives the title "Warning", while an unknown code such as 7 gives
		// "Message".
		if (type == ERROR) {
			mTitle = "Error";
		} else if (type == WARNING) {
			mTitle = "Warning";
		} else if (type == INFO) {
			mTitle = "Information";
		} else {
			mTitle = "Message";
		}
		mMessageText = message;
		mMessageType = type;
	}

	/**
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(Composite)
	 */
	protected Control createDialogArea(Composite parent) {
		RepLog.getLogger().trace();
		Composite container = (Composite) super.createDialogArea(parent);

		GridLayout containerLayout = new GridLayout();
		containerLayout.numColumns = 2;
		container.setLayout(containerLayout);

		Composite composite = new Composite(container, SWT.NONE);
		composite.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				RepLog.getLogger().trace();
				if (e.keyCode == SWT.ESC) {
					RepositoryTableMessageDialog.this.cancelPressed();
				}
			}
		});

		GridData compositeData = new GridData(SWT.BEGINNING, GridData.CENTER, false, false, 11, 20);
		compositeData.widthHint = 550;
		compositeData.heightHint = 130;
		composite.setLayoutData(compositeData);

		GridLayout compositeLayout = new GridLayout();
		compositeLayout.numColumns = 3;
		compositeLayout.marginWidth = 0;
		compositeLayout.marginHeight = 0;
		composite.setLayout(compositeLayout);

		// The icon spans one column and four rows, with the spacer and message text beside it in
		// row one. Columns one and three stay occupied through row four, so the three-column table
		// falls below them.
		Label image = new Label(composite, SWT.NONE);
		image.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false, 1, 4));

		if (mMessageType == ERROR) {
			image.setImage(RepositoryUIPlugin.getImage("obj16/error"));
		} else if (mMessageType == WARNING) {
			image.setImage(RepositoryUIPlugin.getImage("obj16/warning"));
		} else if (mMessageType == INFO) {
			image.setImage(RepositoryUIPlugin.getImage("obj16/info"));
		} else {
			image.setImage(null);
		}

		// Empty label that fills the middle column between icon and text.
		new Label(composite, SWT.NONE);

		Label mMessageTextLabel = new Label(composite, SWT.NONE);
		GridData messageLabelData = new GridData(SWT.BEGINNING, GridData.CENTER, false, false, 1, 4);
		messageLabelData.widthHint = 470;
		mMessageTextLabel.setLayoutData(messageLabelData);
		mMessageTextLabel.setText(mMessageText);

		mTable = new Table(composite, SWT.BORDER | SWT.FULL_SELECTION);
		GridData tableData = new GridData(SWT.BEGINNING, GridData.CENTER, false, false, 3, 1);
		tableData.widthHint = 465;
		tableData.minimumWidth = 420;
		tableData.minimumHeight = 120;
		tableData.heightHint = 120;
		mTable.setLayoutData(tableData);
		mTable.setBounds(3, 5, 500, 161);
		// These overwrite the earlier width and height hints on the same GridData object. The
		// layout reads that object later, so the composite is laid out with width 485 and height
		// 185.
		compositeData.widthHint = 485;
		compositeData.heightHint = 185;
		compositeData.minimumHeight = 120;
		compositeData.minimumWidth = 500;
		mTable.setLinesVisible(true);
		mTable.setHeaderVisible(true);

		// Only one column exists, so each TableItem fills index 0 and nothing else.
		TableColumn tableColumn = new TableColumn(mTable, SWT.NULL);
		tableColumn.setWidth(480);
		tableColumn.setText("Message");

		fillMessageTable();

		return container;
	}

	protected void fillMessageTable() {
		RepLog.getLogger().trace();
		// add each message as a row of the table-widget
		for (Iterator iter = mMessages.iterator(); iter.hasNext();) {
			String message = (String) iter.next();
			TableItem item = new TableItem(mTable, SWT.WRAP);
			item.setText(0, message);
		}
	}

	protected void createButtonsForButtonBar(Composite parent) {
		RepLog.getLogger().trace();
		// create OK and Cancel buttons by default
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	protected void configureShell(Shell newShell) {
		RepLog.getLogger().trace();
		super.configureShell(newShell);
		newShell.setText(mTitle);
	}

	/**
	 * Delegates to Dialog, which sets the CANCEL return code and closes; okPressed below does the
	 * same with OK.
	 */
	protected void cancelPressed() {
		RepLog.getLogger().trace();
		super.cancelPressed();
	}

	protected void okPressed() {
		RepLog.getLogger().trace();
		super.okPressed();
	}
}
