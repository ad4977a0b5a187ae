/*
 * Tree viewer whose columns come from comma-separated descriptors of the form
 * label,width,alignment,type. Each descriptor creates one ExtendedViewerColumn, which adds the
 * tree column, and the list keeps them in the same order so a column index selects its sorter.
 * Missing or blank fields default to an empty label, width 72, LEFT and TEXT.
 */
package com.sap.sdb.tools.ui.dbm.viewer;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TreeColumn;

public class ExtendedTreeViewer extends TreeViewer {
	private ArrayList<ExtendedViewerColumn> columns = new ArrayList<ExtendedViewerColumn>();

	public ExtendedTreeViewer(Composite parent, int style, String[] columns) {
		super(parent, style);
		
        for (int i = 0; i < columns.length; i++) {
        	String label = "";
        	int width = 72;
        	String alignment = ExtendedViewerColumn.ALIGNMENT.LEFT.name();
        	String columnType = ExtendedViewerColumn.COLUMNTYPE.TEXT.name();
        	
        	// Example: "Name,120,RIGHT,NUMBER" gives label Name, width 120, RIGHT, NUMBER;
        	// "Size,,," splits to just ["Size"] because split drops trailing empty strings, so all
        	// other fields keep their defaults.
        	String s[] = columns[i].split(",");
        	if (s.length>0) {
        	    label = s[0].trim();
        	}
        	if (s.length>1) {
        	    String w = s[1].trim();
        	    if (w.length() > 0) {
        	    	// A non-numeric width throws NumberFormatException and stops construction.
        	    	width = Integer.parseInt(w);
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
        	// valueOf needs the exact, case-sensitive constant name, such as RIGHT or DATE; any
        	// other text throws IllegalArgumentException.
        	ExtendedViewerColumn column = new ExtendedViewerColumn(this, label, width, ExtendedViewerColumn.ALIGNMENT.valueOf(alignment), ExtendedViewerColumn.COLUMNTYPE.valueOf(columnType));
        	this.columns.add(column);
        }
	}

	/**
	 * Returns the live list, so changes by callers affect index lookups here.
	 */
	public ArrayList<ExtendedViewerColumn> getColumns() {
		return columns;
	}	

	public void setColumnSorter(int i, ExtendedViewerSorter sorter) {
		columns.get(i).setSorter(sorter);
	}

	public ExtendedViewerSorter getColumnSorter(int i) {
		return columns.get(i).getSorter();
	}
	
	public void sortColumn(int i) {
		columns.get(i).chooseSorter();
	}
	
	/**
	 * Re-applies the sorter of the tree's current sort column, for example after content changes;
	 * if the third column is the sort column, n reaches 2. Nothing happens when no column is
	 * sorted or the sort column is not one of these.
	 */
	public void sortCurrentColumn() {
		int n = 0;
		TreeColumn sortColumn = getTree().getSortColumn();
		if (sortColumn != null) {
			Iterator<ExtendedViewerColumn> i = columns.iterator();
			while (i.hasNext()) {
				ExtendedViewerColumn column = i.next();
				if (column.getColumn() == sortColumn) {
					sortColumn(n);
					break;
				}
				n++;
			}
		}
	}
	
}
