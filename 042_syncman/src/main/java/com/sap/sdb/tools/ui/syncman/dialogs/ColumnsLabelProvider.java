package com.sap.sdb.tools.ui.syncman.dialogs;

import com.sap.sdb.syncMan.design.Column;
import com.sap.sdb.syncMan.util.ColumnDesc;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * ColumnsLabelProvider provides a label for a Column element
 * 
 */
public class ColumnsLabelProvider extends LabelProvider implements ITableLabelProvider 
{

	/**
	 * constructor
	 */
	public ColumnsLabelProvider() 
	{
	}

	/**
	 * gets text for a Column element (Override from ITableLabelProvider)
	 * 
	 * @param element
	 * @param columnIndex
	 * 
	 * @return the text to be displayed
	 * 
	 * When adding new Columns, please use the Strings from the ColumnDesc class
	 */
	public String getColumnText(Object element, int columnIndex) 
	{
		// Column indexes without a case keep this empty string.
		String result = "";
		Column col = (Column) element;

		switch (columnIndex) 
		{
			// Columns 5 and 6 are shown here but have no case in ColumnsCellModifier, so they are
			// display-only.
			case 0:
				result = col.getMasterColumnName(); 
				break;
			case 1:
				result = col.getColumnName();
				break;
			case 2:
				// Type 0 shows nothing; a positive type indexes ColumnsDesc.constraints directly,
				// so type 7 needs at least 8 entries.
				if (col.getConstraintType() > 0)
				{
					result = ColumnDesc.constraints[col.getConstraintType()];
				}
				else
				{
					result = "";
				}
				
				break;
			case 3:
				result = col.getConstraintValue1(); 
				break;
			case 4:	
				result = col.getConstraintValue2();
				break;
			case 5:
				result = String.valueOf(col.getTypeName());
				break;
			case 6:
				result = String.valueOf(col.getKeyPos());
                break;
		}
		return result;
	}

	/**
	 * gets an image for a Column element (Override from ITableLabelProvider)
	 * 
	 * @param element
	 * @param columnIndex
	 * 
	 * @return the image to be displayed
 	 * 
	 */
	public Image getColumnImage(Object element, int columnIndex) 
	{
		return null;
	}

}
