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
 * Content provider that takes either an SQL string, run on the held connection, or a ResultSet,
 * and keeps every row as a Vector with one value per column.
 */
public class ResultSetContentProvider implements IStructuredContentProvider {

	// A connection with which we can re-run an SQL statement, in order to build
	// a new ResultSet
	private Connection myConnection;

	// The number of columns in the result
	private int myColumnCount;
	// The column names of the result
	private String[] myColumnNames;
	// The column types of the results
	private int[] myColumnTypes;
	// The data as a vector of vectors
	private Vector myRows = new Vector();

	/**
	 * Simple class to display the contents of a {@link ResultSet} in a table.
	 * This is a JFace "content provider".
	 */

	public ResultSetContentProvider(Connection p_connection) {
		myConnection = p_connection;
	}

	/**
	 * Each element is a Vector with one value per column, in column order, as read by the last
	 * inputChanged.
	 */
	public Object[] getElements(Object p_object) {
		return myRows.toArray();
	}

	public void dispose() {
	}

	public void inputChanged(Viewer p_viewer, Object oldObject, Object newObject) {
		String input = "";
		TableViewer tableviewer = (TableViewer) p_viewer;

		// A null input leaves the table and the stored rows unchanged.
		if (newObject == null)
			return;

		PreparedStatement pstmt = null;
		try {
			ResultSet rs = null;

			if (newObject instanceof java.lang.String) {

				// The given new input is an SQL statement to be performed anew
				input = (String) newObject;
				pstmt = myConnection.prepareStatement(input);
				// execute() returns false for statements that yield only an update count, so such
				// statements end in the error box instead of the table.
				if (pstmt.execute()) {
					rs = pstmt.getResultSet();
				} else
					throw new SQLException("SQL statement doesn't yield a ResultSet");

				// make sure we end the transaction
				myConnection.commit();

			} else if (newObject instanceof java.sql.ResultSet) {

				// The given new input is a result set
				input = "ResultSet";
				rs = (ResultSet) newObject;

			} else {
				input = "Unknown object type";
				throw new Exception("Only 'String' and 'ResultSet' are allowed");
			}

			// Clear the viewer
			Table table = tableviewer.getTable();
			table.removeAll();
			TableColumn[] oldColumns = table.getColumns();
			for (int i = 0; i < oldColumns.length; i++)
				oldColumns[i].dispose();

			// Read database metadata
			ResultSetMetaData rsmd = rs.getMetaData();

			// Get number of columns
			myColumnCount = rsmd.getColumnCount();

			// Get the column names and types
			myColumnNames = new String[myColumnCount];
			myColumnTypes = new int[myColumnCount];

			// JDBC column indexes start at 1, so array slot i holds the data for column i+1.
			for(int i = 0;i < myColumnCount;i++) {
				TableColumn column = new TableColumn(table,SWT.LEFT);

				// Get column name
				String columnName = rsmd.getColumnLabel(i+1);
				column.setText(columnName);
				column.setWidth(100);

				// !!Warning get columns names before we use them !!
				myColumnNames[i] = columnName;
				myColumnTypes[i] = rsmd.getColumnType(i+1);
			}
			table.setHeaderVisible(true);
			table.setLinesVisible(true);

			// Starts with room for 10 rows and grows by 10 at a time.
			myRows = new Vector(10,10);
			
			while(rs.next()) {
				Vector newRow = new Vector(myColumnCount);

				for (int i = 0; i < myColumnCount; i++)
					newRow.addElement(rs.getObject(i + 1));

				myRows.addElement(newRow);
			}

			// Close the result set
			rs.close();
			
		} catch (java.lang.Exception e) {
			// Every failure, including an unsupported input type, is shown to the user and never
			// thrown to the viewer.
			MessageBox errorBox = new MessageBox(tableviewer.getControl().getShell(), SWT.ICON_ERROR | SWT.OK);
			errorBox.setMessage(new StringBuffer()
				.append("Error while changing input of the table viewer to:\n")
				.append(input)
				.append("'\n")
				.append(e.toString()).toString());
			errorBox.open();
		} finally {
			if (pstmt != null) {
				try {
					pstmt.close();
				} catch (SQLException closeException) {
				}
			}
		}
	}

	/**
	 * p_index is 0-based, from 0 to column count minus one.
	 */
	public String getColumnName(int p_index) {
		return myColumnNames[p_index];
	}

	public int getColumnType(int p_index) {
		return myColumnTypes[p_index];
	}
}
