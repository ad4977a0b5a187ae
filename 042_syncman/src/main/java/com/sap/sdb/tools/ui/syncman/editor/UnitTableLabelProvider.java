/*
 * Renders a ColumnGroup as three text cells: an X when it is marked for replication, its name, and
 * the semicolon-separated names of its columns flagged as used in the group; no images are
 * supplied.
 */
package com.sap.sdb.tools.ui.syncman.editor;

import com.sap.sdb.syncMan.design.Column;
import com.sap.sdb.syncMan.design.ColumnGroup;

import java.util.Enumeration;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class UnitTableLabelProvider extends LabelProvider implements ITableLabelProvider
{
	public UnitTableLabelProvider(){}

	/**
	 * Example: used columns A and C build "A;C;" and the trailing semicolon is cut to give "A;C".
	 * Indices outside 0 to 2 yield an empty string.
	 */
	public String getColumnText(Object element, int columnIndex)
	{
		String result = ""; //$NON-NLS-1$
		ColumnGroup cg = (ColumnGroup)element;
		switch (columnIndex)
		{
			case 0:
				result = cg.getForReplication() ? "X" : ""; //$NON-NLS-1$ //$NON-NLS-2$
				break;
			case 1:
				result = cg.getColumnGroupName();
				break;
			case 2:
				Enumeration enumCols = cg.getColumns();
				while (enumCols.hasMoreElements())
				{
					Column col = (Column)enumCols.nextElement();
					if(col.getUsedInColGroup())
						result += col.getColumnName() + ";";
				}
				// Strips only when something was appended, since substring(0, -1) would throw.
				if(result.length() > 0)
					result = result.substring(0, result.length() - 1);
		}
		return result;
	}

	public Image getColumnImage(Object element, int columnIndex)
	{
		return null;
	}



}
