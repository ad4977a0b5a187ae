/*
 * Handles in-place edits in the constraint table, where each column property is turned into a
 * column index through the parent page's column names. Index 0 is the constraint name and index 1
 * is its definition. canModify decides whether a cell may be edited. getValue supplies the
 * editor's start text. modify writes the edited text back into the MaxDBConstraint, colors the
 * cell, marks the editor dirty and passes the table to its history.
 */
package com.sap.sdb.tools.ui.sqlstudio.editor.tabledefeditor;

import com.sap.sdb.tools.ui.sqlstudio.dbutil.MaxDBConstraint;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.MaxDBTable;

import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.swt.widgets.TableItem;

/**
 * This class is used to handle the modification of cells in the constraint editor.
 */
public class ConstraintCellModifier implements ICellModifier {

	private boolean m_readOnly = false;
	private ConstraintDefFormPage m_parent;
	
	public ConstraintCellModifier(ConstraintDefFormPage parent) {
		m_readOnly = false;
		m_parent = parent;
	}


	/**
	 * returns whether the cell is modifiable
	 */
	public boolean canModify(Object element, String property) {
		
		// Read-only mode blocks every cell, whether the constraint is new or existing.
		if (m_readOnly)
			return false;
		
		int columnIndex = (m_parent.getColumnNames()).indexOf(property);
		MaxDBConstraint constr = (MaxDBConstraint) element;
		
		// Existing constraints keep their name (index 0) fixed. A property missing from the list
		// gives -1, which is allowed here.
		if (!constr.getConstraintIsNew())
			return (columnIndex != 0);
		
		return true;
	}

	public Object getValue(Object element, String property) {
		Object result = null;
		int columnIndex = (m_parent.getColumnNames()).indexOf(property);
		MaxDBConstraint constr = (MaxDBConstraint) element;
		
		switch (columnIndex)
		{
			case 0:
				result = constr.getName();
				break;
			case 1:
				result = constr.getConstraintDefinition();
				break;
		}
		return result;
	}

	/**
	 * handles modification (on row - item in cell modifier API)
	 */
	public void modify(Object element, String property, Object value) {
		boolean isDirty = false;
		int columnIndex = (m_parent.getColumnNames()).indexOf(property);
		// JFace hands modify the TableItem rather than the element, so the constraint is taken
		// from the item's data.
		TableItem item  = (TableItem) element;
		MaxDBConstraint constr = (MaxDBConstraint) item.getData();
		
		switch(columnIndex)
		{
			case 0:
				constr.setName(value.toString());
				break;
			case 1:
				constr.setConstraintDefinition(value.toString());
				break;
		}
		
		if (item != null)
		{
			// isDirty stays false in this method, so the alter color is set only on cells of new
			// constraints.
			if (!isDirty && !constr.getConstraintIsNew())
				item.setBackground(columnIndex, item.getBackground());
			else
				item.setBackground(columnIndex, 
						m_parent.getParent().getParent().getAlterColor());
			
			// The dirty flag is set on the form editor two levels up.
			m_parent.getParent().getParent().setDirty(true);
		}
		
		// update table viewer
		m_parent.getTableViewer().update(item.getData(), null);
		MaxDBTable table = m_parent.getSDBTable();
		// The table history receives the table after each edit, once the row has been refreshed.
		table.getTableHistory().addTable(table);
	}


	public void setReadOnly(boolean only) {
		m_readOnly = only;
	}
}
