/*
 * Wraps one SWT tree or table column of a viewer and handles click-to-sort on its header. The
 * constructor creates the widget column from label, width and alignment. setSorter stores a base
 * sorter and registers this object as the column's selection listener, or removes it when the
 * sorter is null. A header click either inverts the viewer's current sorter, when this column is
 * already the sort column, or switches to this column's sorter; chooseSorter then marks the
 * column, sets the arrow and installs the sorter. chooseSorter reads currentSorter, so setSorter
 * with a sorter must come first.
 */
package com.sap.sdb.tools.ui.dbm.viewer;

import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TreeColumn;

public class ExtendedViewerColumn implements SelectionListener {
	public static enum ALIGNMENT {LEFT, CENTER, RIGHT}
	public static enum COLUMNTYPE {NONE,TEXT,NUMBER,DATE};
	
	/**
	 * Only a TreeViewer or TableViewer gets a widget column; for any other viewer column stays
	 * null and every column-dependent method does nothing.
	 */
	private StructuredViewer viewer;
	
	private String label;
	private int width;
	private ALIGNMENT alignment;
	private COLUMNTYPE columnType;
	
	/**
	 * The base sorter given to setSorter, used when sorting switches to this column.
	 */
	private ExtendedViewerSorter sorter;
	/**
	 * The sorter last applied, which after repeated clicks may be the inverse of the base sorter.
	 */
	private ExtendedViewerSorter currentSorter;
	/**
	 * When true, switching to this column keeps currentSorter instead of resetting to the base
	 * sorter; it defaults to false.
	 */
	boolean keepSortOrder;

	/**
	 * Holds a TreeColumn or a TableColumn, which is why every use checks the type first.
	 */
	private Object column;
	
	/**
	 * Creates a extended viewer column
	 * 
	 * @param viewer
	 * @param label
	 * @param width
	 * @param alignment
	 * @param columnType
	 */
	public ExtendedViewerColumn(StructuredViewer viewer, String label, int width, ALIGNMENT alignment, COLUMNTYPE columnType) {
		this.viewer = viewer;
		this.label = label;
		this.width = width;
		this.alignment = alignment;
		this.columnType = columnType;
		
		// TreeViewer is tested first, so a tree viewer always gets a tree column.
		if(viewer instanceof TreeViewer) {
			addTreeColumn();
		} else if (viewer instanceof TableViewer) {
			addTableColumne();
		}
	}

	/**
	 * Gets the label of the column
	 * 
	 * @return String
	 */
	public String getLabel() {
		return label;
	}
	
	/**
	 * Gets the width of the column
	 * 
	 * @return int
	 */
	public int getWidth() {
		return width;
	}
	
	/**
	 * Gets the alignment
	 * 
	 * @return ALIGNMENT
	 */
	public ALIGNMENT getAlignment() {
		return alignment;
	}
	
	/**
	 * Gets the column type
	 * 
	 * @return COLUMNTYPE
	 */
	public COLUMNTYPE getColumnType() {
		return columnType;
	}
	
	/**
	 * Gets the underlying tree or table column
	 * 
	 * @return Object
	 */
	Object getColumn() {
		return column;
	}
	
	/**
	 * Gets the sorter
	 * 
	 * @return ExtendedViewerSorter
	 */
	public ExtendedViewerSorter getSorter() {
		return sorter;
	}
	
	/**
	 * Set the sorter
	 * 
	 * @param sorter
	 */
	public void setSorter(ExtendedViewerSorter sorter) {
		this.sorter = sorter;
		// Resetting currentSorter drops any inversion left from earlier clicks.
		currentSorter = sorter;
		
		if(column instanceof TreeColumn) {
			setTreeSorter((TreeColumn)column, sorter);
		} else if(column instanceof TableColumn) {
			setTableSorter((TableColumn)column, sorter);
		}
	}
	
	/**
	 * Make this the sort column and apply the current sorter to the viewer
	 */
	public void chooseSorter() {
		if(column instanceof TreeColumn) {
			((TreeViewer)viewer).getTree().setSortColumn((TreeColumn)column);
			// ASCENDING shows the up arrow and DESCENDING the down arrow; the direction is set
			// before the sorter is installed on the viewer.
			switch (currentSorter.getSortOrder()) {
			case ASCENDING:
				((TreeViewer)viewer).getTree().setSortDirection(SWT.UP);
				break;

			case DESCENDING:
				((TreeViewer)viewer).getTree().setSortDirection(SWT.DOWN);
				break;
			}
			((TreeViewer)viewer).setSorter(currentSorter);
		} else if(column instanceof TableColumn) {
			((TableViewer)viewer).getTable().setSortColumn((TableColumn)column);
			switch (currentSorter.getSortOrder()) {
			case ASCENDING:
				((TableViewer)viewer).getTable().setSortDirection(SWT.UP);
				break;

			case DESCENDING:
				((TableViewer)viewer).getTable().setSortDirection(SWT.DOWN);
				break;
			}
			((TableViewer)viewer).setSorter(currentSorter);
		}
	}

	/* -----------  SelectionListener ------------- */
	public void widgetSelected(SelectionEvent e) {
		// Header clicks arrive here only after setSorter registered this listener with a non-null
		// sorter.
		if(column instanceof TreeColumn) {
			sortTreeColumn();
		} else if(column instanceof TableColumn) {
			sortTableColumn();
		}
	}

	public void widgetDefaultSelected(SelectionEvent e) {
		// do nothing
	}

	/* --------- TreeViewer Methoden --------*/
	private void addTreeColumn() {
		// The new column is appended to the tree, so creation order decides column order.
		TreeColumn tc = new TreeColumn(((TreeViewer)viewer).getTree(), SWT.NONE);
		tc.setText(label);
		tc.setWidth(width);
		
		// Maps the ALIGNMENT constant to the matching SWT style.
		switch (alignment) {
		case LEFT:
			tc.setAlignment(SWT.LEFT);
			break;
		case CENTER:
			tc.setAlignment(SWT.CENTER);
			break;
		case RIGHT:
			tc.setAlignment(SWT.RIGHT);
			break;
		}
		
		tc.setResizable(true);

		column = tc;
	}

	private void setTreeSorter(TreeColumn column, ExtendedViewerSorter sorter) {
		if (sorter != null) {
			// Removing before adding leaves a single registration when setSorter is called more
			// than once.
			column.removeSelectionListener(this);
			column.addSelectionListener(this);
		} else {
			column.removeSelectionListener(this);
		}
	}

	private void sortTreeColumn() {
		ExtendedViewerSorter newSorter;
		// Example: the first click on a column applies its base sorter, ascending for an
		// ExtendedViewerInvertableSorter; a second click takes that sorter's inverse, descending;
		// a third click takes the inverse's getInvertableSorter, which is the original, ascending
		// again. The cast assumes the viewer's sorter is an ExtendedViewerSorter.
		if (((TreeViewer)viewer).getTree().getSortColumn() == column) {
			// same column -> invert the current sorter
			newSorter = ((ExtendedViewerSorter)viewer.getSorter()).getInvertableSorter();
		} else {
			// new column -> take the new sorter
			if (keepSortOrder)
				newSorter = currentSorter;
			else
				newSorter = sorter;
		}
		// Stored so chooseSorter and a later keepSortOrder switch use the chosen direction.
		currentSorter = newSorter;
		chooseSorter();
	}
	
	/* ---------- TableViewer Methoden ---------- */
	private void addTableColumne() {
		// Same steps as addTreeColumn, for the table.
		TableColumn tc = new TableColumn(((TableViewer)viewer).getTable(), SWT.NONE);
		tc.setText(label);
		tc.setWidth(width);
		
		switch (alignment) {
		case LEFT:
			tc.setAlignment(SWT.LEFT);
			break;
		case CENTER:
			tc.setAlignment(SWT.CENTER);
			break;
		case RIGHT:
			tc.setAlignment(SWT.RIGHT);
			break;
		}
		
		tc.setResizable(true);

		column = tc;
	}
	
	/**
	 * Same listener handling as setTreeSorter, for a table column.
	 */
	private void setTableSorter(TableColumn column, ExtendedViewerSorter sorter) {
		if (sorter != null) {
			column.removeSelectionListener(this);
			column.addSelectionListener(this);
		} else {
			column.removeSelectionListener(this);
		}
	}
	
	/**
	 * Same inversion and switching as sortTreeColumn, read from the table's sort column.
	 */
	private void sortTableColumn() {
		ExtendedViewerSorter newSorter;
		if (((TableViewer)viewer).getTable().getSortColumn() == column) {
			// same column -> invert the current sorter
			newSorter = ((ExtendedViewerSorter)viewer.getSorter()).getInvertableSorter();
		} else {
			// new column -> take the new sorter
			if (keepSortOrder)
				newSorter = currentSorter;
			else
				newSorter = sorter;
		}
		currentSorter = newSorter;
		chooseSorter();
	}

}
