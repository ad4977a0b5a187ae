/*
 * Supplies table rows by taking the viewer input as an Object array and returning that same array
 * as the elements, so the input has to be an array or null.
 */
package com.sap.sdb.tools.ui.sqlstudio.dialogs;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class ForeignKeyColumnContentProvider implements IStructuredContentProvider {
	private Object[] m_columns;
	
	public void inputChanged(Viewer v, Object oldInput, Object newInput) {
		this.m_columns = (Object[]) newInput;
	}

	public void dispose(){}

	public Object[] getElements(Object parent){
		return m_columns;
	}
}
