/*
 * Supplies the viewer with the columns of the SDBTable set as its input, remembering the input on
 * each change and returning null while none is set.
 */
package com.sap.sdb.tools.ui.sqlstudio.editor.tabledefeditor;

import com.sap.sdb.tools.ui.sqlstudio.dbutil.SDBTable;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Content provider which provides all columns of a table.
 */
public class ColumnContentProvider implements IStructuredContentProvider {
    private SDBTable m_table;

    public void inputChanged(Viewer v, Object oldInput, Object newInput) {
        m_table = (SDBTable) newInput;
    }

    public void dispose() {
    }

    public Object[] getElements(Object parent) {
        return m_table == null ? null : m_table.getColumns().toArray();
    }
}
