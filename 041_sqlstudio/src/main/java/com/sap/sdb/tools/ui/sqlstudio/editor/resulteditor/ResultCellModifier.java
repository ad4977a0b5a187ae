package com.sap.sdb.tools.ui.sqlstudio.editor.resulteditor;

import java.sql.Types;

import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.TableItem;

/**
 * Modifies the value in the cell.
 * What happens, if cellEditor is editing the data:
 * -> canModify() returns true 
 * -> getValue(Object element, property) returns the value
 * -> modify(Object element, property, Object value) is called.	
 */
public class ResultCellModifier implements ICellModifier {

	ResultContainer m_resultContainer;
	
	public ResultCellModifier(ResultContainer resultContainer) {
		m_resultContainer = resultContainer;
	}

	/**
	 * A row whose first column is empty is the filter row. In read-only mode it is the only
	 * editable row.
	 */
	public boolean canModify(Object element, String property) {
		
		if(m_resultContainer.getReadOnly()) {
			// read only: only the row with an empty first column is editable
			String[] cols = (String[])element;
			return cols[0].length() < 1;
		} else {
			
			if (property == null || property.length() < 1) {
				return false;
			}

			// this is a edit cell -> grab type from colType Array
			int columnIndex = m_resultContainer.getColumnNames().indexOf(property);
			int colType = m_resultContainer.getColumnType(columnIndex);
			
			// other and long data -> don't allow editing
			if (colType == Types.OTHER || colType == Types.LONGVARBINARY || colType == Types.LONGVARCHAR) {
				return false;
			} else {
				return true;
			}
		
		}
	}
	
	public Object getValue(Object element, String property) {
		
		// a table row is held in a String array
		
		if(element != null) {    	
			int columnIndex = m_resultContainer.getColumnNames().indexOf(property);
			String[] cols = (String[])element;
			
			return cols[columnIndex];			
		} else { 
			return ""; //$NON-NLS-1$
		}
	}

	public void modify(Object element, String property, Object value) {
		
		TableItem item = (TableItem)element;
		
		int columnIndex = m_resultContainer.getColumnNames().indexOf(property);

		String[] data = (String[])item.getData();

		// data[0] holds the row number. An empty value or "*" marks the filter row.
		if(data[0].length() > 0 && !data[0].equals("*")) { //$NON-NLS-1$
			// WHERE clause ready; all data available, so edit the data from the ResultSet.
			if(m_resultContainer.getColumnType(columnIndex) == Types.LONGVARBINARY  
			|| m_resultContainer.getColumnType(columnIndex) == Types.LONGVARCHAR
			|| !data[columnIndex].toString().equals(value)
			) {
				m_resultContainer.updateData((String)value, Integer.parseInt(data[0]), columnIndex);
			}
		} else {
			// filter row: store the new value and apply the filter
			String oldInputText = data[columnIndex];
			if(value instanceof Integer) {
				int tmp = ((Integer)value).intValue();
				// An Integer value is a combo index. Only an index above
				// FILTER_ITEMS_DIALOG.length and below FILTER_ITEMS.length picks a preset. Any
				// other index, including one equal to FILTER_ITEMS_DIALOG.length, uses the combo
				// text.
				if(tmp > -1) {
					if (tmp > m_resultContainer.FILTER_ITEMS_DIALOG.length
						&& tmp < m_resultContainer.FILTER_ITEMS.length) {
						data[columnIndex] = m_resultContainer.FILTER_ITEMS[tmp];
					} else {
						data[columnIndex] = ((CCombo)(m_resultContainer.getCellComboEditors()[columnIndex]).getControl()).getText();
					}
				} else {
					// no item selected, so take the text typed into the combo box
					data[columnIndex] = ((CCombo)(m_resultContainer.getCellComboEditors()[columnIndex]).getControl()).getText();
				}
			} else {
				data[columnIndex] = (String)value;
			}
			// An unchanged filter value returns without reapplying the filter.
			if(oldInputText != null && oldInputText.equals(data[columnIndex])) {
				return;
			}
			item.setData(data);
			item.setText(columnIndex, data[columnIndex]);
			m_resultContainer.applyFilter();
		}
	}
}
