package com.sap.sdb.tools.ui.dbm.model;

import com.sap.sdb.tools.databasemanagement.IDM_BackupResult;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Content of the backup results table: the IDM_BackupResult array set as input.
 */
public class BackupResultsContentProvider implements IStructuredContentProvider {

	public Object[] getElements(Object inputElement) {
		if (inputElement instanceof IDM_BackupResult[]) {
			return (Object[]) inputElement;
		}
		return new Object[0];
	}

	public void dispose() { }

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) { }
}
