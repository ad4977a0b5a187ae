/*
 * Feeds a structured viewer the column list of the MaxDBView set as its input.
 */
package com.sap.sdb.tools.ui.sqlstudio.editor.vieweditor;

import com.sap.sdb.tools.ui.sqlstudio.dbutil.MaxDBView;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class ColumnContentProvider implements IStructuredContentProvider {
		
	private MaxDBView m_view;

	public void inputChanged(Viewer v, Object oldInput, Object newInput) {
		// Any input that is not a MaxDBView throws ClassCastException here; a null input makes
		// getElements return null.
		m_view = (MaxDBView)newInput;
	}

	
	public void dispose() {			
	}

	
	public Object[] getElements(Object parent) {
		return m_view == null ? null : m_view.getColumns().toArray();  
	}		
}
