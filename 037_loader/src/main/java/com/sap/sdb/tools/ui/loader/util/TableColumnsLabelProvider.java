/*
 * Gives a table viewer the text for each LoaderColumn: column 0 shows its name and column 1 its
 * SQL type string, with no images.
 */
package com.sap.sdb.tools.ui.loader.util;

import com.sap.sdb.tools.loader.util.LoaderColumn;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class TableColumnsLabelProvider extends LabelProvider implements ITableLabelProvider
{
	private static final int COL_NAME = 0;
	private static final int COL_DATA_TYPE = 1;
	

	
	public Image getColumnImage(Object element, int columnIndex) 
	{
		return null;
	}

	
	
	public String getColumnText(Object element, int columnIndex) 
	{
		if(element instanceof LoaderColumn)
		{
			LoaderColumn _Column = (LoaderColumn)element;
			
			switch(columnIndex)
			{
			 case(COL_NAME):
				return _Column.getName();
			 case(COL_DATA_TYPE):
				return _Column.getSQLTypeString();
			}
		}
		
		// Other column indexes, and elements that are not LoaderColumn, get null text.
		return null;
	}
	
	
}
