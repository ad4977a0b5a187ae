/*
 * Gives a multi-column viewer the icon and text for each column of an action row, using the
 * workbench label for the name column and the action's own texts for the others.
 */
package com.sap.sdb.tools.ui.dbm.model;

import com.sap.sdb.tools.databasemanagement.IDM_Action;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.model.WorkbenchLabelProvider;

public class ActionsLabelProvider extends WorkbenchLabelProvider implements ITableLabelProvider
{
	/**
	 * Fixed column order: 0 is the name, 1 the action text, 2 the state text and 3 the state date.
	 */
	private static final int COL_NAME = 0;
	private static final int COL_ACTION = 1;
	private static final int COL_STATE = 2;
	private static final int COL_DATE = 3;

	public ActionsLabelProvider()
	{	
		super();
	}

	/**
	 * Only the name column shows an icon; every other column gets null and stays without an image.
	 */
	public Image getColumnImage(Object element, int columnIndex)
	{
		if (columnIndex == COL_NAME)
		{
			return getImage(element);
		}

		return null;
	}

	public String getColumnText(Object element, int columnIndex)
	{
		if (columnIndex == COL_NAME)
		{
			return super.getText(element);
		}

		// Columns after the name are filled only for actions. Any other element, or an index above
		// 3, yields null.
		if (element instanceof IDM_Action)
		{
			IDM_Action dmAction = (IDM_Action)element;

			switch(columnIndex)
			{
				case COL_ACTION:
					return dmAction.getText();
				case COL_STATE:
					return dmAction.getStateText();
				case COL_DATE:
					return dmAction.getStateDate().getText();
			}
		}

		return null;
	}
}
