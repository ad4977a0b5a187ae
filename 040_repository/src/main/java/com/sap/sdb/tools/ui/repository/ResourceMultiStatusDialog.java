/*
 * Shows a modal error dialog with one table row per resource, each holding the status message
 * stored for that URL in a URLTable. The constructor only stores the message, the table and the
 * aliases. JFace then calls configureShell, createDialogArea and createButtonsForButtonBar when
 * the dialog is created, and createDialogArea builds the layout and calls fillMessageTable.
 * fillMessageTable rewrites each URL that lies under the source or target container's base URL
 * into a path that starts with that container's alias, so rows show repository-relative names.
 */
package com.sap.sdb.tools.ui.repository;

import com.sap.sdb.tools.jrs.api.JrsInternalException;
import com.sap.sdb.tools.jrs.impl.JrsDocumentContainer;
import com.sap.sdb.tools.resources.repository.impl.RepLog;

import java.net.MalformedURLException;
import java.util.Enumeration;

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
import org.eclipse.webdav.client.URLTable;
import org.eclipse.webdav.internal.kernel.Status;

public class ResourceMultiStatusDialog extends Dialog
{
	private String mMessageText = "";
	private String mTitle;
	private Table mTable;
	/**
	 * Keys are URLs. Each value is cast to Status when the table is filled, so a value of any
	 * other type causes a ClassCastException there.
	 */
	private URLTable mMessages;
	private String mSourceAlias;
	private String mTargetAlias;
	
	public ResourceMultiStatusDialog(Shell parentShell, String message, URLTable messages, String sourcealias, String targetalias)
	{
		super(parentShell);
		RepLog.getLogger().trace();
		this.mMessages = messages;
		this.mTitle = "Error";
		this.mSourceAlias = sourcealias;
		// A null target alias falls back to the source alias, so both rewrite passes in
		// fillMessageTable then look up the same container.
		if (targetalias!=null)
		{
			this.mTargetAlias = targetalias;
		}
		else
		{
			this.mTargetAlias = sourcealias;
		}
		this.mMessageText = message;
	}
	
	protected Control createDialogArea(Composite parent)
	{
		RepLog.getLogger().trace();
		Composite container = (Composite)super.createDialogArea(parent);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		container.setLayout(gridLayout);
		// Holds the icon, the message and the table in its own three-column grid, so their spans
		// do not depend on the outer two-column layout.
		Composite composite = new Composite(container, SWT.NONE);
		composite.addKeyListener(new KeyAdapter()
		{
			public void keyReleased(KeyEvent e) {
				RepLog.getLogger().trace();
				// 27 is the Escape key
				if (e.keyCode == SWT.ESC)
					cancelPressed();
			}
		});
		GridData gridData = new GridData(GridData.BEGINNING, GridData.CENTER, true, true, 11, 20);
		gridData.minimumWidth = 500;
		composite.setLayoutData(gridData);
		GridLayout gridLayout2 = new GridLayout();
		gridLayout2.numColumns = 3;
		gridLayout2.marginWidth = 0;
		gridLayout2.marginHeight = 0;
		composite.setLayout(gridLayout2);
		Label label = new Label(composite, SWT.NONE);
		label.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 1, 4));
		label.setImage(RepositoryUIPlugin.getImage("obj16/error"));
		// Empty filler label that takes the middle column between the icon and the message text.
		new Label(composite, SWT.NONE);
		Label mMessageTextLabel = new Label(composite, SWT.NONE);
		GridData messageLabelData = new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 1, 4);
		messageLabelData.widthHint = 470;
		mMessageTextLabel.setLayoutData(messageLabelData);
		mMessageTextLabel.setText(mMessageText);
		// The table is created before its columns and filled only after both columns exist,
		// because TableItem.setText(1, ...) needs the second column.
		mTable = new Table(composite, SWT.FULL_SELECTION | SWT.BORDER);
		GridData tableData = new GridData(GridData.BEGINNING, GridData.CENTER, true, true, 3, 1);
		tableData.widthHint = 589;
		tableData.minimumHeight = 220;
		tableData.minimumWidth=120;
		mTable.setLayoutData(tableData);
		mTable.setBounds(3, 5, 500, 161);
		// gridData is the same object already attached to the composite, so this minimum height
		// still applies when the layout runs.
		gridData.minimumHeight = 220;
		mTable.setLinesVisible(true);
		mTable.setHeaderVisible(true);
		TableColumn tableColumn = new TableColumn(mTable, SWT.NONE);
		tableColumn.setWidth(350);
		tableColumn.setText("Resource");
		tableColumn = new TableColumn(mTable, SWT.NONE);
		tableColumn.setWidth(245);
		tableColumn.setText("Message");
		fillMessageTable();
		return container;
	}
	/**
	 * Adds one row per entry of mMessages, with the resource path in column 0 and the status
	 * message in column 1.
	 */
	protected void fillMessageTable()
	{
		RepLog.getLogger().trace();
		// A MalformedURLException or JrsInternalException ends the loop. Rows already added stay,
		// a row with the error is appended, and the dialog still opens with them.
		try
		{
			Enumeration keys = this.mMessages.keys();
			// Both containers are looked up once, before the loop. If either lookup throws
			// JrsInternalException, the table gets only the error row.
			JrsDocumentContainer sourceContainer = (RepositoryUIPlugin.getDefault().getRepsoitory()).getDocContainer(mSourceAlias);
			JrsDocumentContainer targetContainer = (RepositoryUIPlugin.getDefault().getRepsoitory()).getDocContainer(mTargetAlias);
			while (keys.hasMoreElements())
			{
				String url = keys.nextElement().toString();
				Status urlMessage = (Status)mMessages.get(url);
				String baseUrl = sourceContainer.getBaseUrl();
				if (!baseUrl.endsWith("/"))
					baseUrl = baseUrl + "/";
				if (url.startsWith(baseUrl))
					url = "/" + mSourceAlias + "/" + url.substring(baseUrl.length());
				// The target test runs on the URL as the source step left it, not on the original
				// key.
				baseUrl = targetContainer.getBaseUrl();
				if (!baseUrl.endsWith("/"))
					baseUrl = baseUrl + "/";
				if (url.startsWith(baseUrl))
					url = "/" + mTargetAlias + "/" + url.substring(baseUrl.length());
				TableItem item = new TableItem(mTable, SWT.WRAP);
				item.setText(0, url);
				item.setText(1, urlMessage.getMessage());
			}
		}
		catch (MalformedURLException ex)
		{
			// The error row sets only the message column; its resource column stays empty.
			new TableItem(mTable, SWT.WRAP).setText(1, ex.toString());
		}
		catch (JrsInternalException ex1)
		{
			new TableItem(mTable, SWT.WRAP).setText(1, ex1.toString());
		}
	}

	protected void createButtonsForButtonBar(Composite parent)
	{
		RepLog.getLogger().trace();
		// Only an OK button is created, and it is the default; the dialog has no Cancel button.
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
	}

	protected void configureShell(Shell newShell)
	{
		RepLog.getLogger().trace();
		super.configureShell(newShell);
		// The title is always "Error", as fixed in the constructor.
		newShell.setText(this.mTitle);
	}
}
