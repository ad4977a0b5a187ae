/*
 * Label provider for the column list of the column group table. Column 0 shows X when the column
 * is used in the group, column 1 shows the column name, any other index shows empty text, and no
 * images are supplied.
 */
package com.sap.sdb.tools.ui.syncman.editor;

import com.sap.sdb.syncMan.design.Column;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class UnitTableColGroupLabelProvider extends LabelProvider implements ITableLabelProvider
{
    public UnitTableColGroupLabelProvider()
    {
	super();
    }

    @Override
    public String getColumnText(Object element_, int columnIndex_)
    {
    	String result = "";
    	Column col = (Column) element_;
    	
    	switch (columnIndex_)
        {
            case 0 :
            {
                // An unused column shows an empty string, so only used columns are marked.
                result = (col.getUsedInColGroup()) ? "X" : "";
                break;
            }
	
            case 1 :
            {
            	result = col.getColumnName();
                break;
            }
    	}
    	
        return result;
    }

    @Override
    public Image getColumnImage(Object element_, int columnIndex_)
    {
	return null;
    }
}
