package com.sap.sdb.tools.ui.sqlstudio.editor.tabledefeditor;

import com.sap.sdb.tools.ui.sqlstudio.dbutil.MaxDBColumn;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.TableItem;

/**
 * This class defines the labels for the column view.
 */
public class ColumnLabelProvider extends LabelProvider 

	implements ITableLabelProvider {

	/**
	 * The parent supplies both the table viewer to search and the highlight colour.
	 */
	private ColumnContainer m_parent;
	private boolean m_readOnly;
	
	/**
	 * constructor takes the parent as parameter
	 */
	public ColumnLabelProvider(ColumnContainer parent, boolean readOnly) {
		m_parent = parent;
		m_readOnly = readOnly;
	}


	/** 
	 * this method is called by jface when a label for a specific cell has to be created
	 * in the column viewer. It uses the data from the model to create the labels and
	 * to highlight new / modified columns.
	 * @param element The object holding the data for the row.
	 * @param columnIndex the index of the column (starting with zero)
	 * @return A string to display in the column
	 */
	public String getColumnText(Object element, int columnIndex) {
		
		// Position (index 0) and any index outside 0..8 never count as dirty, so those cells are
		// highlighted only when the column is new.
		boolean isDirty = false;
		String result   = ""; //$NON-NLS-1$
		MaxDBColumn col = (MaxDBColumn)element;
		
		switch (columnIndex)
		{
			case 0:
				result = Integer.toString(col.getPos());
				break;
			case 1:
				result = col.getName();
				isDirty = col.getIsDirtyColumnName();
				break;
			case 2:
				result = col.getMaxDBType();
				isDirty = col.getIsDirtyMaxDBType();
				break;
			case 3:
				result = col.getDimAsString();
				isDirty = col.getIsDirtyDim();
				break;
			case 4:
				result = (col.getMaxDBCodeType()) != null 
						 ? col.getMaxDBCodeType(): "";//$NON-NLS-1$
				isDirty = col.getIsDirtyMaxDBCodeType();
				break;
			case 5:
				result = col.getKeyPos() > 0 
						? ("X("+Integer.toString(col.getKeyPos())+")") 
						: "";//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
				isDirty = col.getIsDirtyKey();
				break;
			case 6:
				result = col.getNotNull() ? "X" : "";//$NON-NLS-1$//$NON-NLS-2$
				isDirty = col.getIsDirtyNotNull();
				break;
			case 7:
				result = (col.getDefaultValue() != null) 
						 ? col.getDefaultValue() : "";//$NON-NLS-1$
				isDirty = col.getIsDirtyDefaultValue();
				break;
			case 8:
				result = col.getComment() != null ? col.getComment() : ""; //$NON-NLS-1$
				isDirty = col.getIsDirtyComment();
				break;
		}

		TableItem item = null;
		// The row is found by a linear equals() search over all items, so each cell label costs
		// one pass over the table.
		TableItem[] items = m_parent.getTableViewer().getTable().getItems();
		
		for (int i=0; i<items.length; i++)
		{
			if (items[i].getData().equals(col))
			{
				item = items[i];
				break;
			}
		}
			
		if (item != null)
		{
			// In read-only mode nothing is highlighted; otherwise every cell of a new column is
			// highlighted.
			if (m_readOnly || (!isDirty && !col.getColumnIsNew() ))
			{
				// Setting a cell to the row background clears any earlier highlight.
				item.setBackground(columnIndex, item.getBackground());
				// Drawing the key cell (5) also repaints the NOT NULL cell (6), but only to match
				// that cell's own dirty flag.
				if (columnIndex == 5 && !col.getIsDirtyNotNull())
					item.setBackground(6, item.getBackground());
			}
			else
			{
				item.setBackground(columnIndex, 
						m_parent.getAlterColor());
				if (columnIndex == 5 && col.getIsDirtyNotNull())
					item.setBackground(6, m_parent.getAlterColor());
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
