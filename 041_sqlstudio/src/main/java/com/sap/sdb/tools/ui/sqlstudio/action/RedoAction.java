/*
 * Steps the table definition editor forward one entry in the table's history. setActiveEditor
 * enables the action when the table exists, is not in show mode and its history reports a possible
 * redo; the connection is not consulted. run replaces the editor input's catalog object with the
 * redone table, marks the editor dirty and refreshes it.
 */
package com.sap.sdb.tools.ui.sqlstudio.action;

import com.sap.sdb.tools.ui.sqlstudio.Resources;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.MaxDBCatalogObject;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.SDBTable;
import com.sap.sdb.tools.ui.sqlstudio.editor.CatalogEditorInput;
import com.sap.sdb.tools.ui.sqlstudio.editor.tabledefeditor.TableDefEditor;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IEditorPart;

/**
 * 
 * Restores the next entry from TableHistory
 * 
 */

public class RedoAction extends Action {
	
	/**
	 * Editor set by setActiveEditor and used by run.
	 */
	private TableDefEditor m_parent;
	
	/**
	 * Sets the active editor part depending on the current selection.
	 */
	public void setActiveEditor(IEditorPart targetEditor) {
		if (targetEditor == null){
			return;
		}
		
		m_parent = (TableDefEditor)targetEditor;		
		setText(Resources.getString("RedoAction"));
		setToolTipText(Resources.getString("RedoAction"));
				
		SDBTable table = (m_parent).getSDBTable();
		// The history may be absent, so it is null-checked before canRedo is asked.
		this.setEnabled(table != null && (table.getMode()!=MaxDBCatalogObject.MODE_SHOW) && table.getTableHistory() != null && table.getTableHistory().canRedo());
	}
	
	public void run() {
		SDBTable table = (m_parent).getSDBTable();
		
		// redo returns the table state to restore. A null result changes nothing.
		SDBTable tmp = table.getTableHistory().redo();
		if (tmp != null){
			((CatalogEditorInput) m_parent.getEditorInput()).setMaxDBCatalogObject(tmp);
			m_parent.setDirty(true);
			m_parent.refresh();
		}
	}
}
