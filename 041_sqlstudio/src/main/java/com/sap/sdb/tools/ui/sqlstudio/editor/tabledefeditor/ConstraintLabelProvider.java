/*
 * Supplies cell text for the constraint viewer and colors changed cells. getColumnText returns the
 * name or definition and finds the row's TableItem through the constraint's position. Cells of new
 * or dirty constraints get the editor's alter color, unless the provider is read-only.
 */
package com.sap.sdb.tools.ui.sqlstudio.editor.tabledefeditor;

import com.sap.sdb.tools.ui.sqlstudio.dbutil.MaxDBConstraint;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.TableItem;

/**
 * This class defines the labels for the constraint view.
 */
public class ConstraintLabelProvider extends LabelProvider 

	implements ITableLabelProvider {

	ConstraintDefFormPage m_parent;
	private boolean m_readOnly;

	
	/**
	 * constructor takes the parent as parameter
	 */
	public ConstraintLabelProvider(ConstraintDefFormPage parent, boolean readOnly) {
		m_parent = parent;
		m_readOnly = readOnly;
	}

	public String getColumnText(Object element, int columnIndex) {

		String result    = "";//$NON-NLS-1$
		MaxDBConstraint constr = (MaxDBConstraint) element;
		boolean isDirty = false;
		
		switch(columnIndex)
		{
			case 0:
				result = constr.getName();
				isDirty = constr.getIsDirtyConstraintName();
				break;
			case 1:
				result = constr.getConstraintDefinition();
				isDirty = constr.getIsDirtyConstraintDefinition();
				break;
		}
		
		// Positions count from 1, so position 1 maps to item 0. The row must already exist in the
		// table when the label is requested.
		TableItem item = m_parent.getTableViewer().
			getTable().getItem(constr.getPos() - 1);
		
		if (item != null)
		{
			// Read-only mode resets the background even for new or dirty constraints.
			if (m_readOnly || (!isDirty && !constr.getConstraintIsNew() ))
				item.setBackground(columnIndex, item.getBackground());
			else
				item.setBackground(columnIndex, 
						m_parent.getParent().getParent().getAlterColor());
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
