/*
 * Removes the selected index in the table definition editor. setActiveEditor stores the
 * TableDefEditor and enables the action when connected and the table is not in show mode. run acts
 * only while the index page is active and delegates removal to it.
 */
package com.sap.sdb.tools.ui.sqlstudio.action;

import com.sap.sdb.tools.ui.sqlstudio.Resources;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.MaxDBCatalogObject;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.SDBTable;
import com.sap.sdb.tools.ui.sqlstudio.editor.tabledefeditor.IndexDefFormPage;
import com.sap.sdb.tools.ui.sqlstudio.editor.tabledefeditor.TableDefEditor;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IEditorPart;

/**
 * 
 * Deletes the selected table index from the tabledefeditor.
 * 
 */

public class RemoveIndexAction extends Action {
	
	/**
	 * Editor recorded by setActiveEditor, which must run before run.
	 */
	private TableDefEditor m_parent;
	
	
	/**
	 * Sets the active editor part depending on the current selection.
	 */
	public void setActiveEditor(IEditorPart targetEditor) {
		// A null editor keeps the previous editor and state.
		if (targetEditor == null){
			return;
		}
		
		m_parent = (TableDefEditor)targetEditor;		
		setText(Resources.getString("RemoveIndexAction"));
		setToolTipText(Resources.getString("RemoveIndexAction"));

		if (m_parent.isConnected()) {
			SDBTable table = (m_parent).getSDBTable();
			// Enablement ignores the active page. run performs that check.
			this.setEnabled(table != null && (table.getMode()!=MaxDBCatalogObject.MODE_SHOW));
		}
		else{
			this.setEnabled(false);
		}
	}
	
	public void run() {
		if (m_parent.isConnected()) {
			SDBTable table = (m_parent).getSDBTable();
			
			// Mode and page are re-checked at execution time. On any page other than the index
			// page nothing is removed.
			if ((table.getMode()!=MaxDBCatalogObject.MODE_SHOW)&&
					(m_parent.getEditor().getActivePageInstance() instanceof IndexDefFormPage)) {
				IndexDefFormPage indexes = ((IndexDefFormPage) m_parent.getEditor().getActivePageInstance());
				indexes.removeSelectedIndex();
			}
		}
	}
}
