/*
 * Table labels for detail rows: column 0 reuses the resource label and icon from
 * ResourceLabelProvider, later columns ask IResourceDetailsValues for the value at that column
 * index.
 */
package com.sap.sdb.tools.ui.detailview;

import com.sap.sdb.tools.resources.base.IResourceDetailsValues;
import com.sap.sdb.tools.ui.resources.ResourceLabelProvider;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * The first column shows the resource label and icon, the others its details values.
 */
public class DetailViewLabelProvider extends ResourceLabelProvider implements ITableLabelProvider {

	public Image getColumnImage(Object element, int columnIndex) {
		return columnIndex == 0 ? getImage(element) : null;
	}

	public String getColumnText(Object element, int columnIndex) {
		if (columnIndex == 0)
			return getText(element);
		if (element instanceof IResourceDetailsValues)
			return ((IResourceDetailsValues) element).getDetailsValue(columnIndex);
		// Elements without details values show empty cells, not null.
		return "";
	}
}
