/*
 * Feeds a JFace TableViewer from a Vector of row Vectors whose first element holds the column
 * names. On each input change the Vector is cloned, its header row is removed and used to rebuild
 * the table's columns, and getElements then returns the remaining rows. getColumnName reads the
 * names stored during that rebuild. Any failure is shown in an error message box instead of being
 * thrown.
 */
package com.sap.sdb.tools.util.jface;

import java.util.Vector;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * ArrayContentProvider connects a TableViewer with an Array.
 * ArrayContentProvider does not access a real querying
 * service (e.g. ArrayContentProvider does not issue SQL queries).
 */
public class ArrayContentProvider implements IStructuredContentProvider
{
	private int myColumnCount;
	private String[] myColumnNames;
	private Vector myRows = new Vector();
   
	public ArrayContentProvider()
	{
	}

   public Object[] getElements(Object element)
   {
   		return myRows.toArray();
   }

   public void dispose()
   {
   }
   
   public void inputChanged(final Viewer tableViewer, Object oldInput, Object newInput)
   {
   		try
   		{
			// A null input leaves the previous rows and columns in place.
			if (newInput == null)
				return;
				
			if (!(newInput instanceof Vector))
				throw new Exception("Only 'Vector'is allowed");
   		
			Table table = ((TableViewer) tableViewer).getTable();
			table.removeAll();
   		
			// The first vector defines the column names
			myRows = (Vector)((Vector)newInput).clone();
			Vector columnNames = (Vector)myRows.remove(0);
			myColumnCount = columnNames.size();
			myColumnNames = new String[myColumnCount];
			
			// Disposing column 0 on each pass works because every dispose shifts the remaining
			// columns down by one.
			while (table.getColumnCount() > 0)
				table.getColumn(0).dispose();

			// Column headers from the first vector
			for (int i=0;i<myColumnCount;i++)
			{
				TableColumn tcolumn = new TableColumn(table, SWT.LEFT);
				String name = (String)columnNames.elementAt(i); 
				tcolumn.setText(name);
				tcolumn.setWidth(100);
			
				myColumnNames[i] = name;
			}

			table.setHeaderVisible(true);
			table.setLinesVisible(true);
   		}
   		catch (Exception e)
   		{
			MessageBox messagebox = new MessageBox(
									((TableViewer)tableViewer).getControl().getShell(),
									SWT.ICON_ERROR | SWT.OK);
			messagebox.setMessage("Error while changing input of the table viewer:\n"+e.toString());
			messagebox.open();
   		}
   }
   
   public String getColumnName(int column)
   {
   		return myColumnNames[column];
   }
   
}
