/*
 * Single-line text cell editor that deactivates itself when it loses focus while active, then
 * gives focus back to the parent composite.
 */
package com.sap.sdb.tools.ui.sqlstudio.editor;

import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class ToolsTextCellEditor extends TextCellEditor {

	Composite m_parent;
	public ToolsTextCellEditor(Composite parent) {
		super(parent, SWT.SINGLE);
		m_parent = parent;

	}

	protected void focusLost() {
		if (isActivated()) {

			deactivate();

		}
	}

	public void deactivate() {
		super.deactivate();
		if(m_parent!=null)
		m_parent.setFocus();

	}
}
