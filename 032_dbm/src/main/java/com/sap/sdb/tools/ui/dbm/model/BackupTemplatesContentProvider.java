/*
 * Feeds a viewer the members of a backup media object as a flat list. hasChildren is always false,
 * and getChildren refreshes the media only if it has not been refreshed yet, then returns its
 * items.
 */
package com.sap.sdb.tools.ui.dbm.model;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_BackupMedia;
import com.sap.sdb.tools.ui.dbm.Logger;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.model.BaseWorkbenchContentProvider;

public class BackupTemplatesContentProvider extends BaseWorkbenchContentProvider {

	public boolean hasChildren(Object element) {
		return false;
	}
	
	@Override
	public Object[] getChildren(Object element) {

		if (element instanceof IDM_BackupMedia) {
			IDM_BackupMedia dmItem = (IDM_BackupMedia) element;
			
			// If the refresh fails, the error is logged and the current getItems result is still
			// returned.
			if (!dmItem.isRefreshed()) {
				try {
					dmItem.refresh(false);
				} catch (DM_Exception e) {
					Logger.log(e);
				}
			}
			
			return dmItem.getItems();			
		}

		return super.getChildren(element);
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}

}
