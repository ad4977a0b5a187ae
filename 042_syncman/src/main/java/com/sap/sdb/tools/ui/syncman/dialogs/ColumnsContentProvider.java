/*
 * Supplies a JFace structured viewer with the columns of its owning replication table properties
 * dialog, read from the dialog on each getElements call, whatever viewer input it is handed.
 */
package com.sap.sdb.tools.ui.syncman.dialogs;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * ColumnsContentProvider provides the columns of the dialog's table
 */
public class ColumnsContentProvider implements IStructuredContentProvider
{
	private ReplicationTablePropertiesDialog myParent;

	public ColumnsContentProvider(ReplicationTablePropertiesDialog parent)
	{
		myParent = parent;
	}

	public void inputChanged(Viewer v, Object oldInput, Object newInput) {}

	public void dispose() {}

	public Object[] getElements(Object parent)
	{
		// The parent argument is ignored; each call converts the dialog's current column list to a
		// new array, so a refresh shows the columns as they are at that moment.
		return myParent.getColumns().toArray();
	}
}
