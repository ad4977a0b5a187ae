package com.sap.sdb.tools.ui.dbm.viewer;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

/**
 * A sorter that knows its direction and its reverse. ExtendedViewerColumn uses these for the
 * header arrow and for click toggling.
 */
public abstract class ExtendedViewerSorter extends ViewerSorter {

	/**
	 * The sort order
	 */
	public enum SORT_ORDER {ASCENDING, DESCENDING}
	
	/**
	 * {@inheritDoc}
	 */
	public abstract int compare(Viewer viewer, Object e1, Object e2);

	/**
	 * Get the sort order direction.
	 * 
	 * @return SORT_ORDER
	 */
	public abstract SORT_ORDER getSortOrder();
	
	/**
	 * Get the invertable extended viewer sorter.
	 * 
	 * @return ExtendedViewerSorter
	 */
	public abstract ExtendedViewerSorter getInvertableSorter();
	
}
