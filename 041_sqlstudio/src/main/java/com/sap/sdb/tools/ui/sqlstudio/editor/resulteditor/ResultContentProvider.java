/*
 * All three methods are empty, so this provider supplies no elements or state of its own to the
 * viewer.
 */
package com.sap.sdb.tools.ui.sqlstudio.editor.resulteditor;

import org.eclipse.jface.viewers.ILazyContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class ResultContentProvider implements ILazyContentProvider {
	
	public void dispose() {
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}	

	public void updateElement(int index) {}
}
