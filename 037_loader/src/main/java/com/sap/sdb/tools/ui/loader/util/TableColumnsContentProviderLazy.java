/*
 * Gives the same column arrays as TableColumnsContentProvider through the lazy provider interface,
 * picking the source or target columns of a TransportPackageTable by the flag set in the
 * constructor.
 */
package com.sap.sdb.tools.ui.loader.util;

import com.sap.sdb.tools.loader.transport.TransportPackageTable;

import java.util.Vector;

import org.eclipse.jface.viewers.ILazyContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * this class is the lazy version of the TableColumnsContentProvider class
 * 
 * */
public class TableColumnsContentProviderLazy
implements ILazyContentProvider
{
	private boolean m_bSource = true;

	
	public TableColumnsContentProviderLazy( boolean source )
	{
		m_bSource = source;
	}
	
	
	/**
	 * Ignores the index and makes no calls on the viewer.
	 */
	public void updateElement(int index)
	{
	
	}

	
	/**
	 * Returns the table columns for
	 * a specific table
	 * */
	
	public Object[] getElements(Object transformationPackage) 
	{
		// Input that is not a TransportPackageTable returns null.
		if(transformationPackage instanceof TransportPackageTable)
		{
		   Vector Columns = null;
		   try
		   {
			   if( m_bSource )
			   {
				   Columns = ((TransportPackageTable) transformationPackage).getSourceColumns();
			   }
			   else // target table
			   {
				   Columns = ((TransportPackageTable) transformationPackage).getTargetColumns();
			   }
			   
		   }
		   catch(Exception e) {}
		   
		   // Exceptions from reading the columns are dropped without logging and end here with an
		   // empty array.
		   if( null == Columns )
		   {
			   return new Object[0];
		   }
		   
		   return Columns.toArray();
		}
		else
		{

			return null;
		}
	}

	
	public void dispose() 
	{

	}

	
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
	{

	}

	
}
