/*
 * A read-only property page that hands the selected backup history item to a
 * BackupHistoryItemDetails widget and returns that widget as the page control. It has no Default
 * or Apply buttons.
 */
package com.sap.sdb.tools.ui.dbm.properties;

import com.sap.sdb.tools.databasemanagement.IDM_BackupHistoryItem;
import com.sap.sdb.tools.ui.dbm.widgets.BackupHistoryItemDetails;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.dialogs.PropertyPage;

public class BackupHistoryItemGeneralPage extends PropertyPage implements IWorkbenchPropertyPage {
	
	
	private BackupHistoryItemDetails backupHistoryItemDetails;
	
	
	@Override
	protected Control createContents(Composite parent) {
		this.noDefaultAndApplyButton();		
		// The cast throws ClassCastException when the selected element is not an
		// IDM_BackupHistoryItem.
		IDM_BackupHistoryItem dmBackupHistoryItem = (IDM_BackupHistoryItem) getElement();

		backupHistoryItemDetails = new BackupHistoryItemDetails(parent, SWT.NONE);
		backupHistoryItemDetails.setInput(dmBackupHistoryItem);
		Dialog.applyDialogFont(parent);

		return backupHistoryItemDetails;
	}
	
	
}
