package com.sap.sdb.tools.ui.dbm.viewer;

import java.util.ArrayList;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Composite;

public class ExtendedTableViewer extends TableViewer {
	private ArrayList<ExtendedViewerColumn> columns = new ArrayList<ExtendedViewerColumn>();

	/**
	 * Each spec is "label,width,alignment,type", for example "Name,120,RIGHT,NUMBER". Missing or
	 * blank fields default to 72, LEFT and TEXT. Alignment and type must match the enum names
	 * exactly, and width must be a bare integer, or the constructor throws.
	 */
	public ExtendedTableViewer(Composite parent, int style, String[] columns) {
		super(parent, style);
		
        for (int i = 0; i < columns.length; i++) {
        	String label = "";
        	int width = 72;
        	String alignment = ExtendedViewerColumn.ALIGNMENT.LEFT.name();
        	String columnType = ExtendedViewerColumn.COLUMNTYPE.TEXT.name();
        	
        	String s[] = columns[i].split(",");
        	if (s.length>0) {
        	    label = s[0].trim();
        	}
        	if (s.length>1) {
        	    if (s[1].trim().length() > 0) {
        	        width = Integer.parseInt(s[1]);
        	    }
        	}
        	if (s.length>2) {
        	    alignment = s[2].trim();
        	    if (alignment.length() == 0) {
        	    	alignment = ExtendedViewerColumn.ALIGNMENT.LEFT.name();
        	    }
        	}
        	if (s.length > 3) {
        	    columnType = s[3].trim();
        	    if (columnType.length() == 0)
        	    	columnType = ExtendedViewerColumn.COLUMNTYPE.TEXT.name();
        	}
        	// The column constructor adds the widget at once, so spec order gives column index
        	// order.
        	ExtendedViewerColumn column = new ExtendedViewerColumn(this, label, width, ExtendedViewerColumn.ALIGNMENT.valueOf(alignment), ExtendedViewerColumn.COLUMNTYPE.valueOf(columnType));
        	this.columns.add(column);
        }
	}

	/**
	 * Get the columns.
	 * 
	 * @return ArrayList<ExtendedViewerColumn> - The columns.
	 */
	public ArrayList<ExtendedViewerColumn> getColumns() {
		return columns;
	}	

	/**
	 * Set the sorter of one column.
	 * 
	 * @param i - The number of the column.
	 * @param sorter - The sorter.
	 */
	public void setColumnSorter(int i, ExtendedViewerSorter sorter) {
		// i is the spec index; an index outside the list throws IndexOutOfBoundsException.
		columns.get(i).setSorter(sorter);
	}

	/**
	 * Get the sorter of one column.
	 * 
	 * @param i - The number of the column.
	 * @return ExtendedViewerSorter - The sorter.
	 */
	public ExtendedViewerSorter getColumnSorter(int i) {
		return columns.get(i).getSorter();
	}

	/**
	 * Sort the table by a column.
	 * 
	 * @param i - The number of the column.
	 */
	public void sortColumn(int i) {
		columns.get(i).chooseSorter();
	}

	
}
