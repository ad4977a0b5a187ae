/*
 * Feeds the foreign key viewer from its input. inputChanged keeps the new input as the current
 * table, and getElements returns that table's foreign keys, or null before any input has been set.
 */
package com.sap.sdb.tools.ui.sqlstudio.editor.tabledefeditor;

import com.sap.sdb.tools.ui.sqlstudio.dbutil.MaxDBTable;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * This class provides the data to the foreign key viewer.
 */
public class ForeignKeyContentProvider implements IStructuredContentProvider {

	private MaxDBTable m_table;

	public void inputChanged(Viewer v, Object oldInput, Object newInput) {
		m_table = (MaxDBTable) newInput;
	}

	public void dispose() {
	}

	public Object[] getElements(Object parent) {
		return m_table == null ? null : m_table.getForeignKeys();
	}
}
