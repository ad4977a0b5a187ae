/*
 * Turns the input of a recovery items table into its rows. An array of recovery items is used as
 * is, a recovery yields its final recovery items, and a recovery action yields its own items.
 */
package com.sap.sdb.tools.ui.dbm.model;

import com.sap.sdb.tools.databasemanagement.IDM_Recovery;
import com.sap.sdb.tools.databasemanagement.IDM_RecoveryAction;
import com.sap.sdb.tools.databasemanagement.IDM_RecoveryItem;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class RecoveryItemsContentProvider implements IStructuredContentProvider {
	
	public Object[] getElements(Object inputElement) {
		
		if ( inputElement instanceof IDM_RecoveryItem[] ) {
			return (Object[]) inputElement;
		}
		else if ( inputElement instanceof IDM_Recovery ) {
			IDM_Recovery dmRecovery = (IDM_Recovery) inputElement;
			return dmRecovery.getFinalRecoveryItems();
		}
		else if ( inputElement instanceof IDM_RecoveryAction ) {
			IDM_RecoveryAction dmRecoveryAction = (IDM_RecoveryAction) inputElement;
			
			return dmRecoveryAction.getRecoveryItems();
		}
		
		// Any other input, including null, gives null instead of an empty array.
		return null;
	}
	
	public void dispose() { }
	
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) { }
}
