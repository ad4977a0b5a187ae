/*
 * Sorts IDM_NumberedItem elements by number ascending, after all other elements, which compare as
 * equal.
 */
package com.sap.sdb.tools.ui.dbm.viewer;

import com.sap.sdb.tools.databasemanagement.IDM_NumberedItem;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

public class NumberedViewerSorter extends ViewerSorter {
	public int compare(Viewer viewer, Object e1, Object e2) {
		if (e1 instanceof IDM_NumberedItem) {
			if (e2 instanceof IDM_NumberedItem) {
				int i1 = ((IDM_NumberedItem) e1).getNumber();				
				int i2 = ((IDM_NumberedItem) e2).getNumber();				
				// Example: numbers 3 and 7 give -4, so 3 sorts first.
				return i1-i2;
			} else
				return 1;
		} else
			return (e2 instanceof IDM_NumberedItem) ? -1 : 0;
	}
}
