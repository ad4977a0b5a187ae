/*
 * Feeds the column group dialog's table viewer with the dialog's columns. Only the owning dialog
 * is used; the viewer input given to getElements is ignored.
 */
package com.sap.sdb.tools.ui.syncman.editor;

import com.sap.sdb.tools.ui.syncman.dialogs.UnitTableColGroupDialog;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Content of the column group dialog's table: the columns of the column group.
 */
public class UnitTableColGroupContentProvider implements IStructuredContentProvider
{
    UnitTableColGroupDialog m_unitTableColGroupDialog;

    public UnitTableColGroupContentProvider(UnitTableColGroupDialog parent)
    {
    	m_unitTableColGroupDialog = parent;
    }

    public void inputChanged(Viewer v, Object oldInput, Object newInput) {}

    public void dispose() {}

    public Object[] getElements(Object parent)
    {
    	// Reads the dialog's column list on every call, so a refresh of the viewer shows the
    	// latest columns.
    	return m_unitTableColGroupDialog.getColumns().toArray();
    }
}
