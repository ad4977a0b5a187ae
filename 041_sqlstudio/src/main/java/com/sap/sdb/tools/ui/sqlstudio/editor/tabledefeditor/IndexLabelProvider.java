/*
 * Supplies the text and cell colour for each column of an index table. getColumnText maps a
 * MaxDBIndex to seven columns. As a side effect, it colours the matching row in the parent page's
 * table with the alter colour when the index is new, or when its comment or enabled state is
 * dirty.
 */
package com.sap.sdb.tools.ui.sqlstudio.editor.tabledefeditor;

import com.sap.sdb.tools.ui.sqlstudio.dbutil.MaxDBIndex;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.TableItem;

public class IndexLabelProvider  extends LabelProvider implements ITableLabelProvider {

	private com.sap.sdb.tools.ui.sqlstudio.editor.tabledefeditor.IndexDefFormPage m_parent;

	private boolean m_readOnly;

	public IndexLabelProvider(IndexDefFormPage parent, boolean readOnly) {
		super();
		m_parent = parent;
		m_readOnly = readOnly;
	}

	public String getColumnText(Object element, int columnIndex) {
		String result = "";
		MaxDBIndex index = (MaxDBIndex)element;
		switch (columnIndex) {
		case 0:
			result = index.getName();
			break;

		case 1:
			// Column 1 is the unique flag, so "X" appears when getNonUnique() is false.
			result = index.getNonUnique() ? "" : "X";
			break;

		case 2:
			result =  index.getDisabled() ? "X" : "";
			break;

		case 3:
			result = index.getIndexColumnsAsString();
			break;

		case 4:
			result = Integer.toString(index.getUsageCount());
			break;

		case 5:
			result = index.getBad() ? "X" : "";
			break;

		case 6:
			result = index.getComment() != null ? index.getComment() : "";
			break;
		}
		// getPos() is 1-based, so an index at position 1 maps to table row 0.
		TableItem item = m_parent.getTableViewer().getTable().getItem(index.getPos() - 1);
		if (item != null) {
			// Unless the provider is read-only, a new index is highlighted in every column.
			// Otherwise only the comment column and the disabled column can be highlighted, each
			// by its own dirty flag.
			if (!m_readOnly && index.getIndexIsNew()) {
				item.setBackground(columnIndex, m_parent.getParent().getParent().getAlterColor());
			} else {
				item.setBackground(columnIndex, item.getBackground());
				if (columnIndex == 6) {
					if (index.getIsDirtyComment()) {
						item.setBackground(columnIndex, m_parent.getParent().getParent().getAlterColor());
					} else {
						item.setBackground(columnIndex, item.getBackground());
					}
					}
				if (columnIndex == 2) {
					if (index.getIsDirtyDisableOrEnable()) {
						item.setBackground(columnIndex, m_parent.getParent().getParent().getAlterColor());
					} else {
						item.setBackground(columnIndex, item.getBackground());
					}
				}
			}
		}
		return result;
	}

	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	public void setReadOnly(boolean readOnly) {
		m_readOnly = readOnly;
		
	}


}
