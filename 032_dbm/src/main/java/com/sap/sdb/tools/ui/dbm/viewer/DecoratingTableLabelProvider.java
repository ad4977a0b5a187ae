package com.sap.sdb.tools.ui.dbm.viewer;

import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * A decorating label provider is a contributing label provider 
 * which uses a label decorator to decorate the label provided by another label provider.
 */
public class DecoratingTableLabelProvider extends DecoratingLabelProvider implements ITableLabelProvider {

	/**
	 * Creates a decorating label provider which uses the given label decorator
	 * to decorate the label supplied by the given table label provider.
	 * <p>
	 * Any change events fired by either the label provider or the decorator
	 * are forwarded to the contributing label provider's listeners; in addition,
	 * a decorating label provider listens to change events from its 
	 * contributing label provider and decorator and passes these on.
	 * </p>
	 *
	 * @param provider the table label provider
	 * @param decorator the label decorator, or <code>null</code> if no decorator 
	 * is to be used initially 
	 */
	public DecoratingTableLabelProvider(ITableLabelProvider provider, ILabelDecorator decorator) {
		// The provider must also implement ILabelProvider, otherwise this cast throws
		// ClassCastException.
		super((ILabelProvider) provider, decorator);
	}

	/**
	 * Returns the given column of the base label image decorated with the
	 * corresponding decoration.
	 * 
	 * @param element the element
	 * @param columnIndex the column number
	 * @return the base image decorated with the decoration
	 */
	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		// Only column 0 passes through the decorator. Its image comes from the base provider's
		// getImage, not getColumnImage(element, 0).
		if (columnIndex == 0) {
			return getImage(element);
		}
		else {
			// Other columns come straight from the table provider and are never decorated.
			return ((ITableLabelProvider)getLabelProvider()).getColumnImage(element, columnIndex);
		}
	}

	/**
	 * Returns the given column of the base label text decorated with the
	 * corresponding decoration.
	 * 
	 * @param element the element
	 * @param columnIndex the column number
	 * @return the base text label with the decoration applied
	 */
	@Override
	public String getColumnText(Object element, int columnIndex) {
		// Column 0 text comes from the decorated getText, not from getColumnText(element, 0).
		if (columnIndex == 0) {
			return getText(element);
		}
		else {
			return ((ITableLabelProvider)getLabelProvider()).getColumnText(element, columnIndex);
		}
	}

}
