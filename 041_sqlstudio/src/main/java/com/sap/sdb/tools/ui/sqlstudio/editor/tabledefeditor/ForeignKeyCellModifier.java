package com.sap.sdb.tools.ui.sqlstudio.editor.tabledefeditor;

import org.eclipse.jface.viewers.ICellModifier;

/**
 * The foreign keys of a table are not edited in their cells: a double-click opens the ForeignKeyDialog.
 */
public class ForeignKeyCellModifier implements ICellModifier {

	public boolean canModify(Object element, String property) {
		return false;
	}

	public Object getValue(Object element, String property) {
		return null;
	}

	public void modify(Object element, String property, Object value) {
	}
}
