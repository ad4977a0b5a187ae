package com.sap.sdb.tools.ui.sqlstudio.editor;

import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.widgets.Composite;

public class ToolsTextComboBoxCellEditor extends ComboBoxCellEditor {

	public ToolsTextComboBoxCellEditor(Composite parent, String[] items) {
		super(parent, items, SWT.NONE);
	}

	/**
	 * Numeric values are treated as item indexes, and the previously shown text is restored. Any
	 * other value selects its matching item. If there is no match, the value becomes the shown
	 * text and is appended to the list unless it is empty.
	 */
	protected void doSetValue(Object value) {
		try {
			// try to parse the value to integer
			String tmp = ((CCombo) getControl()).getText();
			// The parsed number is used as the item index.
			Integer number = new Integer(Integer.parseInt(value.toString()));
			super.doSetValue(number);
			((CCombo) getControl()).setText(tmp);
		} catch (NumberFormatException ex) {
			// parsing failed => add the value to list
			int index = findItemIndex(value.toString());
			// index is -1 when there is no matching item.
			super.doSetValue(new Integer(index));
			if (index < 0) {
				((CCombo) getControl()).setText(value.toString());
				if (value.toString().length() > 0)
					((CCombo) getControl()).add(value.toString());
			}
		}
	}

	/**
	 * Adds a new value to the combo box editor
	 *
	 * @param value
	 *            The value to add
	 */
	public void addValue(String value) {
		// Goes through doSetValue, so a numeric string is taken as an index, not added as an item.
		doSetValue(value);
	}

	public void setText(String text) {
		((CCombo) getControl()).setText(text);
	}

	/**
	 * Find existing index item
	 *
	 * @param value
	 *            The string value for which to find and return the item index
	 * @return The item index or -1
	 */
	private int findItemIndex(String value) {
		String items[] = ((CCombo) getControl()).getItems();
		for (int i = 0; i < items.length; i++) {
			if (value.equals(items[i])) {
				return i;
			}
		}

		return -1;
	}

	public void addSelectionListener(SelectionAdapter listener) {
		((CCombo) getControl()).addSelectionListener(listener);
	}

	public void removeSelectionListener(SelectionAdapter listener) {
		// Does nothing once the combo is disposed.
		if (!((CCombo) getControl()).isDisposed())
			((CCombo) getControl()).removeSelectionListener(listener);
	}

}
