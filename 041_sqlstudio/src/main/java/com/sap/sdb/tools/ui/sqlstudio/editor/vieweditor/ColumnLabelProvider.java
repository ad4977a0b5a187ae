/*
 * Fills one table row per view column. The first four cells come straight from the
 * MaxDBViewColumn, and the remaining seven come from the matching column of one of the view's base
 * tables. Until setMaxDBView is called, every cell is empty.
 */
package com.sap.sdb.tools.ui.sqlstudio.editor.vieweditor;

import com.sap.sdb.tools.ui.sqlstudio.dbutil.MaxDBColumn;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.MaxDBTable;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.MaxDBView;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.MaxDBViewColumn;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class ColumnLabelProvider extends LabelProvider implements ITableLabelProvider {
	
	private MaxDBView m_maxDBView=null;

	public String getColumnText(Object element, int columnIndex) {	
		if(m_maxDBView == null)
			return "";
		String result="";
		MaxDBViewColumn col = (MaxDBViewColumn)element;
		MaxDBColumn baseCol = null;
		// Searches linearly by schema and table name, and the first match wins. If no base table
		// matches, or that table has no such column, baseCol stays null and cells 4 to 10 are
		// empty.
		for(int i=0; i<m_maxDBView.getBaseTables().size(); i++) {
			MaxDBTable table = m_maxDBView.getBaseTables().get(i); 
			if(table.getSchema().equals(col.getBaseSchemaName()) && table.getName().equals(col.getBaseTableName())) {
				baseCol = table.getColumnByName(col.getBaseColName());
				break;						
			}
		}
		// Indexes outside 0 to 10 match no case and return the empty string.
		switch (columnIndex) {
			case 0:
				result = col.getViewColName();
				break;
			case 1:
				result = col.getBaseSchemaName();
				break;
			case 2:
				result = col.getBaseTableName();
				break;
			case 3:
				result = col.getBaseColName();
				break;
			case 4:
				result = baseCol == null ? "" : baseCol.getMaxDBType(); 
				break;
			case 5:
				result = baseCol == null ? "" : baseCol.getDimAsString();
				break;
			case 6:
				result = baseCol == null ? "" : (baseCol.getMaxDBCodeType() != null ? baseCol.getMaxDBCodeType() : "");
				break;
			case 7:
				// Shows the key position as X(n), so key position 2 gives "X(2)"; zero or a
				// negative value shows nothing.
				result = baseCol == null ? "" : (baseCol.getKeyPos() > 0 ? "X("+Integer.toString(baseCol.getKeyPos())+")" : "");
				break;
			case 8:
				result = baseCol == null ? "" : (baseCol.getNotNull() ? "X" : "");
				break;
			case 9:
				result = baseCol == null ? "" : (baseCol.getDefaultValue() != null ? baseCol.getDefaultValue() : "");
				break;
			case 10:
				result = baseCol == null ? "" : (baseCol.getComment() != null ? baseCol.getComment() : "");
				break;
		}
		return result;
	}

	
	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	public void setMaxDBView(MaxDBView view) {
		m_maxDBView = view;
	}
}
