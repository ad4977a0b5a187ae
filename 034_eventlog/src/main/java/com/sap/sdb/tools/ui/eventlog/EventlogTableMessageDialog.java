/*
 * Shows the event log messages in a one-column table. The trace is taken from the core plugin when
 * the dialog is constructed; createDialogArea builds the widgets and only then fills the table, so
 * the table exists before any rows are added. OK and Cancel close the dialog through the base
 * class, and each step is traced through the shared event log logger.
 */
package com.sap.sdb.tools.ui.eventlog;

import com.sap.sdb.tools.analysis.trace.model.api.IStructuredTrace;
import com.sap.sdb.tools.analysis.trace.model.api.IStructuredView;
import com.sap.sdb.tools.analysis.trace.model.api.IStructuredViewListElement;
import com.sap.sdb.tools.analysis.trace.model.api.TMInternalException;
import com.sap.sdb.tools.core.CorePlugin;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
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

public class EventlogTableMessageDialog extends Dialog {

	public static final int ERROR = 0;

	public static final int WARNING = 1;

	public static final int INFO = 2;

	private String mTitle;

	private Table mTable;

	private IStructuredTrace mTrace;

	public EventlogTableMessageDialog(Shell parentShell) {
		super(parentShell);
		EvtLog.getLogger().trace();

		mTitle = "Event Log";
		mTrace = CorePlugin.getDefault().getEventlog();
	}

	protected Control createDialogArea(Composite parent) {
		EvtLog.getLogger().trace();

		Composite container = (Composite) super.createDialogArea(parent);
		GridLayout contLayout = new GridLayout();
		contLayout.numColumns = 2;
		container.setLayout(contLayout);

		Composite composite = new Composite(container, SWT.NONE);
		// Esc on this composite cancels the dialog the same way as the Cancel button.
		composite.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent event) {
				EvtLog.getLogger().trace();
				if (event.keyCode == SWT.ESC)
					cancelPressed();
			}
		});

		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.BEGINNING;
		gridData.verticalAlignment = GridData.CENTER;
		gridData.horizontalSpan = 11;
		gridData.verticalSpan = 20;
		gridData.widthHint = 550;
		gridData.heightHint = 700;
		composite.setLayoutData(gridData);

		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 3;
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		composite.setLayout(gridLayout);

		Label infoLabel = new Label(composite, SWT.NONE);
		
		infoLabel.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER,
				false, false, 1, 4));
		
		new Label(composite, SWT.NONE);

		mTable = new Table(composite, SWT.FULL_SELECTION | SWT.BORDER);

		GridData idLData = new GridData(GridData.BEGINNING, GridData.CENTER,
				false, false, 3, 1);
		idLData.widthHint = 465;
		idLData.minimumWidth = 420;
		idLData.minimumHeight = 600;
		idLData.heightHint = 600;
		mTable.setLayoutData(idLData);
		// The grid layout sets the table's bounds itself when it runs, from the layout data above.
		mTable.setBounds(3, 5, 500, 601);
		// This GridData object is already the composite's layout data, so these writes replace the
		// earlier 550 by 700 hints and the composite lays out at 485 by 600.
		gridData.widthHint = 485;
		gridData.heightHint = 600;
		gridData.minimumHeight = 600;
		gridData.minimumWidth = 500;
		
		
		mTable.setLinesVisible(true);
		mTable.setHeaderVisible(true);

		TableColumn tableColumn = new TableColumn(mTable, SWT.NONE);
		tableColumn.setWidth(480);
		tableColumn.setText("Message");

		// Rows are added only after the single column exists, since each row writes its text to
		// column 0.
		fillMessageTable();

		return container;
	}

	protected void fillMessageTable() {
		
		
		EvtLog.getLogger().trace();
		
		// The view id selects the structured view whose list elements become the table rows.
		IStructuredView view = mTrace.getStructuredView("com.sap.sdb.tools.analysis.trace.reader.dbstudio.DbstudioStructuredView");
		IStructuredViewListElement[] messages;
		try {
			// Each list element yields one wrapped row holding its display name, in array order;
			// an empty array leaves the table with headers only.
			messages = view.getListElements();
			if (messages.length > 0) {
				for (int i = 0; i < messages.length; i++) {
					TableItem item = new TableItem(mTable, SWT.WRAP);
					item.setText(0, messages[i].getDisplayName());
				}
			}
				
		} catch (TMInternalException e) {
			// On an internal error the failure is both logged and shown in an error box, and the
			// dialog still opens.
			EvtLog.getLogger().error("Could not retrieve Event Log entries. Internal error occured.", e);
			MessageDialog.openError(getShell(), "Error", "Could not retrieve Event Log entries. Internal error occured.");
		}

	}

	protected void createButtonsForButtonBar(Composite parent) {
		EvtLog.getLogger().trace();
		
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, true);
	}

	protected void configureShell(Shell newShell) {
		EvtLog.getLogger().trace();

		super.configureShell(newShell);
		newShell.setText(mTitle);
		// A fixed 500 by 700 shell size is applied after the base configuration.
		newShell.setSize(500, 700);
	}

	/**
	 * Traces the call, then lets the base class set the return code and close.
	 */
	protected void cancelPressed() {
		EvtLog.getLogger().trace();
		super.cancelPressed();

	}

	

	/**
	 * Traces the call, then lets the base class set the return code and close.
	 */
	protected void okPressed() {
		EvtLog.getLogger().trace();
		super.okPressed();

	}

}
