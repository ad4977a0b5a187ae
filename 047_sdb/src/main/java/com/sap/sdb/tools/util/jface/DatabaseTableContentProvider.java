package com.sap.sdb.tools.util.jface;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Vector;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * DatabaseTableContentProvider connects a TableViewer with a database query.
 */

public class DatabaseTableContentProvider implements IStructuredContentProvider
{
	private Connection myConnection;
	private TableViewer myTableViewer;
	private int myColumnCount;
	private String[] myColumnNames;
	private int[] myColumnTypes;
	private Vector myRows = new Vector(10,10);
	private String lastQueryShown=null;
   
	public DatabaseTableContentProvider(Connection connection) throws SQLException
	{
		myConnection = connection;
	}

   public Object[] getElements(Object element)
   {
   		return myRows.toArray();
   }

   public void dispose()
   {
   }
   
   /**
    * The input is an SQL query string. Columns are rebuilt only when the query text differs from
    * the last one shown; rows are always reloaded. SQLException is shown in a message box, but a
    * non-String input is not caught.
    */
   public void inputChanged(Viewer tableViewer, Object oldInput, Object newInput)
   {
   		String query="";
   	 	myTableViewer = (TableViewer) tableViewer;

		if (newInput == null)
			return;
			
		try
		{
			query = (String) newInput;
	
			// Execute SQL query
			PreparedStatement stmt = myConnection.prepareStatement(query);
			try
			{
			ResultSet rs = stmt.executeQuery();
			myConnection.commit();

			// For the same query text, the existing columns and column types are kept.
			if (!query.equals(lastQueryShown))
			{
				Table table = myTableViewer.getTable();
	
				// SWT still has no way to remove all columns at one time, so we need to
				// dipose each column separately
				TableColumn[] columns = table.getColumns();
				for (int i=0;i<columns.length;i++)
					columns[i].dispose();

				// Column information from the result set metadata
				ResultSetMetaData rsmd = rs.getMetaData();
				myColumnCount = rsmd.getColumnCount();
				myColumnNames = new String[myColumnCount];
				myColumnTypes = new int[myColumnCount];
				for (int i=0;i<myColumnCount;i++)
				{
					TableColumn tcolumn = new TableColumn(table, SWT.LEFT);
					// JDBC columns are numbered from 1, the arrays from 0.
					String name = rsmd.getColumnLabel(i+1); 
					tcolumn.setText(name);
					tcolumn.setWidth(100);
				
					myColumnNames[i] = name;
					myColumnTypes[i] = rsmd.getColumnType(i+1);
				}
	
				table.setHeaderVisible(true);
				table.setLinesVisible(true);
				lastQueryShown=query;
			}	

			// Copy data into Vector to speed up access to date (for random access).
			myRows.removeAllElements();
			Vector row;
			while (rs.next())
			{
				row = new Vector(myColumnCount);
				// Each row is a Vector of column values in column order. SQL NULL arrives as null.
				for (int i=0;i<myColumnCount;i++)
					row.addElement(rs.getObject(i+1));
				myRows.addElement(row);	 	 
			}
			
			rs.close();
			}
			finally
			{
				// Closing the statement also closes any result set still open on it.
				stmt.close();
			}
		}
		catch (SQLException e)
		{
			MessageBox messagebox = new MessageBox(
									myTableViewer.getControl().getShell(),
									SWT.ICON_ERROR | SWT.OK);
			messagebox.setMessage("Error while changing input of the table viewer:\nQuery:'"+query+"'\n"+e.toString());
			messagebox.open();
		}
   }
   
   public String getColumnName(int column)
   {
   		return myColumnNames[column];
   }

	/**
	 * Returns the java.sql.Types code recorded when the columns were last rebuilt.
	 */
	public int getColumnType(int column)
	{
		return myColumnTypes[column];
	}
   
}
