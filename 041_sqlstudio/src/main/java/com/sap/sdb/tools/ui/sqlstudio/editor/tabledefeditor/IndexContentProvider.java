package com.sap.sdb.tools.ui.sqlstudio.editor.tabledefeditor;

import com.sap.sdb.tools.ui.sqlstudio.dbutil.SDBTable;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * The content provider class is responsible for providing object to the view.
 * It supplies the indexes of the <code>SDBTable</code> given as input to the TableViewer.
 * 
 * @see org.eclipse.jface.viewers.IStructuredContentProvider
 */
public class IndexContentProvider implements IStructuredContentProvider {

	/**
	 * <code>dbutil.SDBTable</code> table related to this TableViewer
	 */
	private SDBTable m_table;
	
	// documentation inherited
	public void inputChanged(Viewer v, Object oldInput, Object newInput) {
		// The input must be an SDBTable or null; anything else fails the cast.
		m_table = (SDBTable)newInput;
	}

	// documentation inherited
	public void dispose() {}

	// documentation inherited
	public Object[] getElements(Object parent) {
		// This returns null until an input has been set.
		return m_table == null ? null : m_table.getIndexes();
	}	
}
