/*
 * Edits a transposed grid in which each table column holds a VisualColumn in its TableColumn data
 * and each row number selects one attribute: 1 synonym, 2 visibility, 3 sort order, 4 first
 * predicate. The property string is the column index; column 0 and row 0 are never edited.
 * Visibility and order are toggled inside getValue itself, while modify stores typed text for
 * synonym and predicate and then refreshes the parent editor.
 */
package com.sap.sdb.tools.ui.sqlstudio.editor.visualsqleditor;

import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class VisualColumnCellModifier implements ICellModifier {
	VisualSQLEditor m_parent = null;

	/**
	 * Constructor of VisualColumnCellModifier
	 * 
	 * @param parent The parent editor of this column cell modifier
	 */
	public VisualColumnCellModifier(VisualSQLEditor parent) {
		m_parent = parent;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ICellModifier#canModify(java.lang.Object,
	 *      java.lang.String)
	 */
	public boolean canModify(Object element, String property) {
		// Integer.valueOf throws NumberFormatException when the property is not a number.
		Integer col = Integer.valueOf(property);
		if (col.intValue() > 0)
			return true;
		return false;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ICellModifier#getValue(java.lang.Object,
	 *      java.lang.String)
	 */
	public Object getValue(Object element, String property) {
		Integer colNum = Integer.valueOf(property);
		if (colNum.intValue() < 1)
			return ""; //$NON-NLS-1$

		TableColumn tc = m_parent.getVisualColumn(colNum);
		VisualColumn visualCol = (VisualColumn) tc.getData();

		// getValue receives the row number itself, whereas modify receives a TableItem whose data
		// holds that number.
		Integer row = (Integer) element;
		if (row.intValue() < 1)
			return ""; //$NON-NLS-1$
		else if (row.intValue() == 1) { // Synonym
			return visualCol.getSynonym() != null ? visualCol.getSynonym() : ""; //$NON-NLS-1$
		} else if (row.intValue() == 2) {
			// Asking for the value of row 2 flips visibility and returns an empty string.
			visualCol.setVisible(visualCol.getVisible() ? false : true);
		} else if (row.intValue() == 3) {
			String value = visualCol.getOrder() != null ? visualCol.getOrder()
					: ""; //$NON-NLS-1$
			String tmp = ""; //$NON-NLS-1$

			// Cycles the order ASC to DESC to none and back to ASC; any other stored value becomes
			// none.
			if (value.toString().equals(VisualColumn.ASC)) {
				tmp = VisualColumn.DESC;
			} else if (value.toString().equals(VisualColumn.DESC)) {
				tmp = ""; //$NON-NLS-1$
			} else if (value.toString().equals("")) { //$NON-NLS-1$
				tmp = VisualColumn.ASC;
			}

			visualCol.setOrder(tmp);
		} else if (row.intValue() == 4) { // Predicate
			return visualCol.getPredicate(0) != null ? visualCol.getPredicate(0)
					: ""; //$NON-NLS-1$
		}

		return ""; //$NON-NLS-1$
	}

	/*
	 * Stores the edited synonym or predicate in the visual column and refreshes the editor.
	 */
	public void modify(Object element, String property, Object value) {

		Integer colNum = Integer.valueOf(property);

		if (colNum.intValue() < 1) {
			return;
		}

		TableColumn tc = m_parent.getVisualColumn(colNum);
		VisualColumn visualCol = (VisualColumn) tc.getData();

		Integer row = (Integer) ((TableItem) element).getData();

		if (row.intValue() < 1)
			return;
		else if (row.intValue() == 1) { // Synonym
			visualCol.setSynonym(value == null ? "" : value.toString()); //$NON-NLS-1$
		}

		if (row.intValue() == 4) { // Predicate
			// setPredicate replaces index 0, or appends when the list is still empty, so the cell
			// always edits the first predicate.
			visualCol.setPredicate(0, value == null ? "" : value.toString()); //$NON-NLS-1$
			((TableItem) element).setText(visualCol.getPredicate(0));
		}

		// Redraws the editor's items after each change.
		m_parent.refreshItems(true);
	}
}
