/*
 * Editing rules for the foreign-key column table of a ForeignKeyDialog. Each JFace callback maps
 * the property name to a column index through the dialog's column name list. Index 0 is the
 * referencing column and 1 the referenced column; every other column is never editable. getValue
 * refills the combo cell editor with the dialog's candidate names and returns the position of the
 * current name. modify turns the chosen position back into a name on the ForeignKeyColumn and
 * refreshes the row. When readOnly is set, nothing can be edited.
 */
package com.sap.sdb.tools.ui.sqlstudio.dialogs;

import com.sap.sdb.tools.ui.sqlstudio.dbutil.ForeignKeyColumn;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.MaxDBColumn;

import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.TableItem;

public class ForeignKeyColumnCellModifier implements ICellModifier {
	private ForeignKeyDialog m_parent;
	private boolean m_readOnly;
	
	public ForeignKeyColumnCellModifier(ForeignKeyDialog parent, boolean readOnly) {
		m_readOnly = readOnly;
		m_parent = parent;
	}

	public boolean canModify(Object element, String property){
		if (m_readOnly)
			return false;
		
		// An unknown property name gives -1, which falls into the default case.
		int columnForeignKey = m_parent.getColumnNames().indexOf(property);
		ForeignKeyColumn fkCol = (ForeignKeyColumn)element;
		MaxDBColumn referencingCol = m_parent.getReferencingTable().getColumnByName(fkCol.getReferencingColName());
		MaxDBColumn referenceCol = null;
		if (m_parent.getReferenceTable() != null)
			referenceCol = m_parent.getReferenceTable().getColumnByName(fkCol.getReferenceColName());
		switch (columnForeignKey){
			case 0:
				if (referencingCol == null){
					return true;
				}
				else{
					// LOB columns cannot be chosen; an unknown or empty referencing name stays
					// editable so that one can be picked.
					if (referencingCol.isLOB())
						return false;
					else
						return true;
				}
			case 1:
				// no reference table selected
				if (m_parent.getReferenceTable() == null)
					return false;
				
				if (referencingCol == null){
					return false;
				}
				else{
					if (referenceCol == null){
						return true;
					}
					else{
						if (referenceCol.isLOB())
							return false;
						else
							return true;
					}
				}
			case 2:
				return false;
			case 3:
				return false;
			default:
				return false;
		}
	}

	public Object getValue(Object element, String property){
		int columnForeignKey = m_parent.getColumnNames().indexOf(property);
		Object result = null;
		ForeignKeyColumn fkCol = (ForeignKeyColumn)element;
		String[] items = null;
		ComboBoxCellEditor ce = null;

		String stringValue = "";
		int i = 0;
		switch (columnForeignKey){
			case 0:
				ce = (ComboBoxCellEditor)m_parent.getTableViewer().getCellEditors()[0];
				items = m_parent.getPossibleReferencingCols(fkCol.getReferencingColName());
				if (items != null){
					ce.setItems(items);
					stringValue = fkCol.getReferencingColName();
					// Searches backwards for the current name and stops at 0, so a name that is
					// not found selects the first item. Example: with items A, B, C the name B
					// gives 1 and the name Z gives 0; an empty array gives 0 and a null array
					// gives -1.
					i = items.length - 1;
					if (i > -1) {
						while (!stringValue.equals(items[i]) && i > 0)
							i--;
						result = new Integer(i);
					} else
						result = new Integer(0);
				}else{
					result = new Integer(-1);
				}
				break;
			case 1:
				ce = (ComboBoxCellEditor)m_parent.getTableViewer().getCellEditors()[1];
				items = m_parent.getPossibleReferenceCols(fkCol.getReferencingColName(), fkCol.getReferenceColName());
				if (items != null){
					ce.setItems(items);
					stringValue = fkCol.getReferenceColName();
					i = items.length - 1;
					if (i > -1) {
						while (!stringValue.equals(items[i]) && i > 0)
							i--;
						result = new Integer(i);
					} else
						result = new Integer(0);
				}else{
					result = new Integer(-1);
				}
				break;
		}
		return result;
	}

	public void modify(Object element, String property, Object value) {
		int columnForeignKey = m_parent.getColumnNames().indexOf(property);
		// JFace passes the TableItem here rather than the model object, so the ForeignKeyColumn is
		// taken from its data.
		TableItem item = (TableItem) element;
		ForeignKeyColumn fkCol = (ForeignKeyColumn)item.getData();
		ComboBoxCellEditor ce = null;
		CCombo combo = null;
		String[] items = null;
		
		int tmp;
		
		switch (columnForeignKey){
			case 0:
				tmp = ((Integer)value).intValue();
				if (tmp > -1){
					ce = (ComboBoxCellEditor) m_parent.getTableViewer().getCellEditors()[0];
					combo = (CCombo) ce.getControl();
					// The candidate list is fetched again and the chosen position indexes into it,
					// so it has to line up with the list that getValue put into the editor.
					items = m_parent.getPossibleReferencingCols(combo.getText());
					if (items.length > 0){
						fkCol.setReferencingColName(items[tmp]);
					}else{
						// Clearing the referencing column also clears the referenced one, because
						// the pair no longer matches.
						fkCol.setReferencingColName("");
						fkCol.setReferenceColName("");
					}
				} else {
					fkCol.setReferencingColName("");
					fkCol.setReferenceColName("");
				}
				break;
			case 1:				
				tmp = ((Integer)value).intValue();
				if (tmp > -1){
					ce = (ComboBoxCellEditor) m_parent.getTableViewer().getCellEditors()[1];
					combo = (CCombo) ce.getControl();
					items = m_parent.getPossibleReferenceCols(fkCol.getReferencingColName(), combo.getText());
					if (items.length > 0){
						fkCol.setReferenceColName(items[tmp]);
					}else{
						fkCol.setReferenceColName("");
					}
				} else 
					fkCol.setReferenceColName("");
				break;
		}
		// Refreshes the labels of the edited row.
		m_parent.getTableViewer().update(item.getData(), null);
	}
}
