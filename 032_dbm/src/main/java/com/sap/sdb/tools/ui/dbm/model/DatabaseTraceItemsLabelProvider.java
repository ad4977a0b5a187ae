/*
 * Table labels for trace items with name, state, level and description columns. The name column
 * uses the workbench label and image; the other columns read the item. Any non-item or unknown
 * column gives an empty string, and every column except the name has a null image.
 */
package com.sap.sdb.tools.ui.dbm.model;

import com.sap.sdb.tools.databasemanagement.IDM_DatabaseTraceItem;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.model.WorkbenchLabelProvider;

public class DatabaseTraceItemsLabelProvider extends WorkbenchLabelProvider implements ITableLabelProvider {

	private static final int COL_NAME = 0;
	private static final int COL_STATE = 1;
	private static final int COL_LEVEL = 2;
	private static final int COL_DESCRIPTION = 3;

	public Image getColumnImage(Object element, int columnIndex) {
		if (columnIndex == COL_NAME) {
			Image image = getImage(element);
			
			return image;
		} 
		return null;			
	}

	public String getColumnText(Object element, int columnIndex) {
		if (columnIndex == COL_NAME) {
			String label = super.getText(element);
			return label;
		} 
		
		if (element instanceof IDM_DatabaseTraceItem) {
			IDM_DatabaseTraceItem tmp = (IDM_DatabaseTraceItem) element;
			if (tmp != null)
				switch (columnIndex) {				
				case COL_STATE:
					// The state is shown as its getText(2) form.
					return tmp.getState().getText(2);
				case COL_LEVEL:
					return tmp.getLevel();
				case COL_DESCRIPTION:
					return tmp.getDescription();
				}					
		}
		
		return ""; //$NON-NLS-1$

    }
}
