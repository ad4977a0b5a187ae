package com.sap.sdb.tools.ui.loader.util;

import java.util.Vector;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Content provider for tables of LoaderDBParameters rows; the input is the vector of rows.
 */
public class DBListContentProvider
implements IStructuredContentProvider
{

	public Object[] getElements(Object databaseList)
	{
		return ((Vector) databaseList).toArray();
	}

	public void dispose() 
	{

	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) 
	{

	}

}
