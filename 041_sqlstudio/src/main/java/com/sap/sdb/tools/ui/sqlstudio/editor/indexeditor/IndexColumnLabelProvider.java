/*
 * Produces the text of each cell in the index column table by looking up the row's column in the
 * container's bound index, to show whether it is a member and its sort order.
 */
package com.sap.sdb.tools.ui.sqlstudio.editor.indexeditor;

import com.sap.sdb.tools.ui.sqlstudio.dbutil.IndexColumn;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.MaxDBCatalogObject;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.MaxDBColumn;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class IndexColumnLabelProvider extends LabelProvider implements ITableLabelProvider {

	private IndexContainer m_parent;
	
	public IndexColumnLabelProvider(IndexContainer parent) {
		m_parent = parent;
	}

	/** returns the image to display in a column of the table */
	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	public String getColumnText(Object element, int columnIndex) {
		
		String result = ""; 
			
		//get information from the current Element
		MaxDBColumn col = (MaxDBColumn)element;
		IndexColumn indexCol = m_parent.getIndex().getIndexColumnByName(col.getName());
		
		// Outside new mode the table has no membership column, so each viewer position is shifted
		// up to its logical id; e.g. viewer column 2 maps to COL_DATA_TYPE.
		if (m_parent.getMode() != MaxDBCatalogObject.MODE_NEW)
		{
			columnIndex += 1;
		}
			
		//return value	
		switch(columnIndex)
		{
		case IndexContainer.COL_INDEX:
		{
			if (indexCol != null)
			{
				// Members show their 1-based position in the index, e.g. the second column added
				// reads "X(2)"; columns not in the index keep the empty string.
				result = "X(" + Integer.toString(indexCol.getIndexPos()) + ")";
			}
			break;
		}
		case IndexContainer.COL_SORT:
		{
			if (indexCol != null)
			{
				result = indexCol.getSort();
			}
			break;
		}
		case IndexContainer.COL_NAME:
			result = col.getName();
			break;
	   	case IndexContainer.COL_DATA_TYPE:
    	{
    		result = col.getMaxDBType();
    		// The code type is appended after a space only when it is present and non-empty.
    		if (col.getMaxDBCodeType() != null && col.getMaxDBCodeType().length() > 0)
    		{
    			result += (" " + col.getMaxDBCodeType());
    		}
    		break;
    	}
		}
		
		return result;
	}
}
