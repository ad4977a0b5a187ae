/*
 * Maps a UnitDesignTable to the four text columns of the client tables viewer: master schema,
 * master name, schema and name. This is the same order as the column names in ClientTablesEditor.
 * No column shows an image.
 */
package com.sap.sdb.tools.ui.syncman.editor;

import com.sap.sdb.syncMan.design.UnitDesignTable;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Renders the individual cells within a table.
 * 
 *
 */
public class ClientTablesLabelProvider extends LabelProvider implements ITableLabelProvider
{
	/**
	 * Constructor
	 */
	public ClientTablesLabelProvider()
	{	
	}
    
	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnText(java.lang.Object, int)
	 */
	public String getColumnText(Object element, int columnIndex)
	{
		// Rows come from ClientTablesContentProvider as UnitDesignTable objects; any other element
		// type fails this cast.
		UnitDesignTable table = (UnitDesignTable) element;
		
		switch (columnIndex) {
		case 0:
			return table.getMasterSchema();

		case 1:
			return table.getMasterName();

		case 2:
			return table.getSchema();

		case 3:
			return table.getName();

		// An index above 3 gives an empty cell rather than an exception.
		default:
			return ""; //$NON-NLS-1$
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnImage(java.lang.Object, int)
	 */
	public Image getColumnImage(Object element, int columnIndex)
	{
		return null;
	}
}
