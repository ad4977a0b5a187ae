package com.sap.sdb.tools.ui.sqlstudio.editor.visualsqleditor;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.TableItem;

/**
 * Content of the visual column table: the editor builds its rows itself, one TableItem per row
 * with the row number (Integer) as data, so the elements are those row numbers.
 */
public class VisualColumnContentProvider implements IStructuredContentProvider {
	VisualSQLEditor m_parent = null;

	public VisualColumnContentProvider(VisualSQLEditor parent) {
		m_parent = parent;
	}

	public Object[] getElements(Object inputElement) {
		TableItem[] items = m_parent.getTableViewer().getTable().getItems();
		Object[] rows = new Object[items.length];
		for (int i = 0; i < items.length; i++) {
			rows[i] = items[i].getData();
		}
		return rows;
	}

	public void dispose() {
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}
}
