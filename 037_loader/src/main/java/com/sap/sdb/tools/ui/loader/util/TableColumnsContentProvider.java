/*
 * Supplies a JFace structured viewer with the columns of a TransportPackageTable, taking either
 * the source or the target columns as chosen at construction.
 */
package com.sap.sdb.tools.ui.loader.util;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.loader.transport.TransportPackageTable;

import java.util.Vector;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class TableColumnsContentProvider
implements IStructuredContentProvider
{

	private boolean m_bSource = true;

	
	public TableColumnsContentProvider( boolean source )
	{
		m_bSource = source;
	}
	
	/**
	 * Returns the table columns for
	 * a specific table
	 * */
	public Object[] getElements(Object transformationPackage)
	{
		// Any other kind of input yields null rather than an array.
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
		   catch(Exception e)
		   {
			   // A failure while reading the columns is logged and leads to an empty array, so the
			   // viewer shows no rows instead of failing.
			   CorePlugin.logConsole( e );
		   }
		   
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

	
	
	/**
	 * There is nothing to release, since no state depends on the input.
	 */
	public void dispose() 
	{

	}

	
	
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) 
	{

	}

	
	
}
