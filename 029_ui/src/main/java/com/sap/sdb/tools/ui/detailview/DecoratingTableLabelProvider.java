package com.sap.sdb.tools.ui.detailview;

import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * DecoratingTableLabelProvider is a decorating label provider for table
 * viewers. The first column is decorated; the other columns are delegated to
 * the underlying table label provider, which must also be an ILabelProvider.
 * 
 */
public class DecoratingTableLabelProvider extends DecoratingLabelProvider
		implements ITableLabelProvider {

	public DecoratingTableLabelProvider(ITableLabelProvider provider,
			ILabelDecorator decorator) {
		// The provider must also implement ILabelProvider, or this cast throws ClassCastException.
		super((ILabelProvider) provider, decorator);
	}

	public Image getColumnImage(Object element, int columnIndex) {
		if (columnIndex == 0) {
			// Only column 0 passes through the decorator; other columns come straight from the
			// wrapped provider without decoration.
			return this.getImage(element);
		}
		return ((ITableLabelProvider) getLabelProvider()).getColumnImage(
				element, columnIndex);
	}

	public String getColumnText(Object element, int columnIndex) {
		if (columnIndex == 0) {
			return this.getText(element);
		}
		return ((ITableLabelProvider) getLabelProvider()).getColumnText(
				element, columnIndex);
	}
}
