package com.sap.sdb.tools.ui.sqlstudio.editor.indexeditor;

import com.sap.sdb.tools.ui.sqlstudio.dbutil.IndexColumn;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.MaxDBCatalogObject;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.MaxDBColumn;

import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.swt.widgets.TableItem;

/**
 * Cell modifier for the index column table. When the container's mode is not 0 the table lacks the
 * index column, so column positions are shifted by one before they are compared with the
 * IndexContainer column constants.
 */
public class IndexColumnCellModifier implements ICellModifier {

	private IndexContainer m_parent;
	private boolean m_readOnly;
	
	public IndexColumnCellModifier(IndexContainer parent, boolean readOnly) {
		m_readOnly = readOnly;
		m_parent = parent;
	}

	/** returns "true" if it is allowed to modify the current element, "false" otherwise */
	public boolean canModify(Object element, String property) {
		
		if (m_readOnly)
			return false;
		
		// Outside mode 0 the table is display-only.
		if (m_parent.getMode() != MaxDBCatalogObject.MODE_NEW)
			return false;
		
		int columnIndex = m_parent.getColumnNames().indexOf(property);
		MaxDBColumn col = (MaxDBColumn) element;
		
		switch (columnIndex) {
		case IndexContainer.COL_INDEX:
			// LOB columns and columns without a name can't be added to the index.
			if (col.isLOB())
				return false;
			if (col.getName().length() < 1)
				return false;
			return true;
		case IndexContainer.COL_SORT:
			if (col.isLOB())
				return false;
			// A sort order can only be set for a column that is already part of the index.
			IndexColumn indexCol = m_parent.getIndex().getIndexColumnByName(col.getName());
			return indexCol != null;
		case IndexContainer.COL_NAME:
			return false;
		case IndexContainer.COL_DATA_TYPE:
			return false;
		}
		
		return false;
	}

	/** returns the editor value for the correct column */
	public Object getValue(Object element, String property) {
		
		int columnIndex = m_parent.getColumnNames().indexOf(property);
    	    	
    	Object result = null;
    		
    	//get information from the current Element and get the comboboxindex for the editor
    	MaxDBColumn col = (MaxDBColumn) element;
    	IndexColumn indexCol = m_parent.getIndex().getIndexColumnByName(col.getName());
    	
    	// In modes other than 0 the first table column is the sort column, so position 0 maps to
    	// COL_SORT.
    	if (m_parent.getMode() != MaxDBCatalogObject.MODE_NEW)
    		{
    		columnIndex += 1;
    		}
    	    	
    	switch (columnIndex)
    		{
    		// Reading this value is what toggles index membership: the editor is activated and
    		// then deactivated at once. A column that is already in the index is removed;
    		// otherwise it is appended at position size + 1 (for example, 3 when two columns are
    		// indexed) with the first sort value.
    		case IndexContainer.COL_INDEX:
    		{
    			if (indexCol != null)
    				{
            		m_parent.getIndex().removeIndexColumn(indexCol);
    				}
    			else
    				{
            		m_parent.getIndex().addIndexColumn(new IndexColumn(col.getName(), IndexColumn.possibleSort[0], m_parent.getIndex().getIndexColumns().size() + 1));
    				}
    			result = "";
    			break;
    		}
    		case IndexContainer.COL_SORT:
    		{
    			if (indexCol != null)
    				{
        			int i = 0;
        			String stringValue = indexCol.getSort();
        			
        			// Searches the sort list from the end. With no match the loop stops at 0, so
        			// an unknown sort string selects the first combo entry.
        			for (i = IndexColumn.possibleSort.length-1; stringValue.equals(IndexColumn.possibleSort[i]) == false; i--)
        				{
        				if (i <= 0)
        					{
        					break;
        					}
        				}

        			result = new Integer(i);
    				}
    			break;
    		}
    		}
    	 	
		return result;
	}

	/** This is called when an editor-value has been modified and needs to be written back to an element 
	 * @param element this has to be of type "TableItem"
	 **/
	public void modify(Object element, String property, Object value) {
		
    	int columnIndex = m_parent.getColumnNames().indexOf(property);

    	//get Element from TableItem
		TableItem item = (TableItem)element;
		MaxDBColumn col = (MaxDBColumn)item.getData();
    	IndexColumn indexCol = m_parent.getIndex().getIndexColumnByName(col.getName());
    		
		//save the modified value
    	if (m_parent.getMode() != MaxDBCatalogObject.MODE_NEW)
    		{
    		columnIndex += 1;
    	    	}
    	    	
    	switch (columnIndex)
    		{
    		case IndexContainer.COL_INDEX:
    		{
				// A column that was just added (or is still present) gets the first sort value.
				if (indexCol != null)
					indexCol.setSort(IndexColumn.possibleSort[0]);
    			break;
    		}
    		case IndexContainer.COL_SORT:
    		{
				if (indexCol != null)
					indexCol.setSort(IndexColumn.possibleSort[((Integer) value).intValue()]);
    			break;
    		}
    		}
    		    	
		//refreshes the display in the column (after the value of an editor has been changed)
		if (columnIndex == IndexContainer.COL_INDEX) {
			m_parent.getTableViewer().refresh(); //this is necessary, because all rows may change while clicking "on/off" in the index-column
		} else {
			m_parent.getTableViewer().update(item.getData(), null);
		}
	}

	public void setReadOnly(boolean only) {
		m_readOnly = only;
	}
}
