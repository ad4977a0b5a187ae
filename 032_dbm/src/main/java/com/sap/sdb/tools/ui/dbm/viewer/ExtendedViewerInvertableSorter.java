package com.sap.sdb.tools.ui.dbm.viewer;

import org.eclipse.jface.viewers.Viewer;

/**
 * The class for an invertable viewer sorter.
 */
public abstract class ExtendedViewerInvertableSorter extends ExtendedViewerSorter {
	/**
	 * The inverted extended viewer sorter.
	 */
	private final ExtendedViewerSorter invertableSorter = new ExtendedViewerSorter() {
		public int compare(Viewer viewer, Object e1, Object e2) {
			// Negating the outer result reverses the order while ties stay ties.
			return -1 * ExtendedViewerInvertableSorter.this.compare(viewer, e1, e2);
		}
		public ExtendedViewerSorter getInvertableSorter() {
			// The inverse of the inverse is this outer instance, so toggling alternates between
			// two fixed sorters.
			return ExtendedViewerInvertableSorter.this;
		}
		public SORT_ORDER getSortOrder() {
			return SORT_ORDER.DESCENDING;
		}
	};
	
	/**
	 * Get the invertable extended viewer sorter.
	 * 
	 * @return ExtendedViewerSorter
	 */
	public ExtendedViewerSorter getInvertableSorter() {
		return invertableSorter;
	}
	
	/**
	 * Get the sort order.
	 * 
	 * @return SORT_ORDER
	 */
	public SORT_ORDER getSortOrder() {
		// The non-inverted sorter is ascending; its inverse reports DESCENDING.
		return SORT_ORDER.ASCENDING;
	}
	
}
