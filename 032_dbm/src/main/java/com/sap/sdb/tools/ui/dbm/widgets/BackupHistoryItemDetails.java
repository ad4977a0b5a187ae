package com.sap.sdb.tools.ui.dbm.widgets;

import com.sap.sdb.tools.databasemanagement.IDM_BackupHistoryItem;
import com.sap.sdb.tools.ui.dbm.model.BackupHistoryLabelProvider;
import com.sap.sdb.tools.ui.dbm.viewer.ColumnsDescription;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Shows one backup history item as label/value rows, one row per column of the backup history
 * label provider.
 */
public class BackupHistoryItemDetails extends Composite {

	// the details table
	private SimpleTableComposite table;

	// the label provider for info information
	private BackupHistoryLabelProvider labelProvider;

	/**
	 * Constructor
	 * 
	 * @param parent
	 * @param style
	 */
	public BackupHistoryItemDetails(Composite parent, int style) {
		super(parent, style);
		createContent();
	}

	/**
	 * Gives the focus to the viewer
	 */
	public boolean setFocus() {
		return table.setFocus();
	}

	/**
	 * Sets the input to the viewer
	 */
	public void setInput(IDM_BackupHistoryItem dmBackupHistoryItem) {
		// Old rows are removed first, so repeated calls never stack rows.
		table.removeAll();
		ColumnsDescription columnsDescription = labelProvider.getColumnsDescription();
		for( int i=0;i<columnsDescription.getSize() ; i++ )
			table.addItem(columnsDescription.getLabel(i), labelProvider.getColumnText(dmBackupHistoryItem, i));	
	}

	/**
	 * Enables and disables the viewer
	 */
	public void setEnabled(boolean flag) {
		table.setEnabled(flag);
		super.setEnabled(flag);
	}

	private void createContent() {

		GridLayout layout = new GridLayout();
		setLayout(layout);

		// no grey background
		setBackground(getParent().getBackground());

		// create the table
		table = new SimpleTableComposite(this,SWT.NONE);
		// Created without a viewer, because it is only used for column descriptions and texts.
		labelProvider = new BackupHistoryLabelProvider(null);

		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.widthHint = 50;
		gd.heightHint = 50;
		table.setLayoutData(gd);
	}
}
