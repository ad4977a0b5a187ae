/*
 * Supplies the viewer's rows: each new input Vector is copied into an array, which getElements
 * returns as is; a null input yields null.
 */
package com.sap.sdb.tools.ui.sqlstudio.editor.indexeditor;

import java.util.Vector;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class IndexColumnContentProvider implements IStructuredContentProvider {

	private Object[] m_columns;
	
	public void inputChanged(Viewer v, Object oldInput, Object newInput) {
		m_columns = (newInput == null) ? null : ((Vector) newInput).toArray();
	}

	public void dispose() { }

	public Object[] getElements(Object parent) {
		return m_columns;
	}
}
