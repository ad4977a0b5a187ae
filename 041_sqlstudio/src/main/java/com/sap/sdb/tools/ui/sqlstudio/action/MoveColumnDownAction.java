/*
 * Enables and performs "move selected column down" in the table definition editor. setActiveEditor
 * records the TableDefEditor and enables the action only when the editor is connected, the column
 * page is active, the table is not in show mode and the selected column is not the last one. run
 * re-checks connection, page and mode before delegating to the column page.
 */
package com.sap.sdb.tools.ui.sqlstudio.action;

import com.sap.sdb.tools.ui.sqlstudio.Resources;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.MaxDBCatalogObject;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.MaxDBColumn;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.SDBTable;
import com.sap.sdb.tools.ui.sqlstudio.editor.tabledefeditor.ColumnDefFormPage;
import com.sap.sdb.tools.ui.sqlstudio.editor.tabledefeditor.TableDefEditor;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IEditorPart;

/**
 * 
 * Moves the selected table column down in the tabledefeditor.
 * 
 */

public class MoveColumnDownAction extends Action {
	
	/**
	 * Editor passed to setActiveEditor and used by run; run needs setActiveEditor to have been
	 * called first.
	 */
	private TableDefEditor m_parent;
	
	/**
	 * Sets the active editor part depending on the current selection.
	 */
	public void setActiveEditor(IEditorPart targetEditor) {
		// A null editor leaves the previous editor, texts and enabled state unchanged.
		if (targetEditor == null){
			return;
		}
		
		m_parent = (TableDefEditor)targetEditor;		
		setText(Resources.getString("Move_Column_Down"));
		setToolTipText(Resources.getString("Move_Column_Down"));
		if (m_parent.isConnected()) {
			SDBTable table = (m_parent).getSDBTable();
			// When connected but another form page is active, enablement is left as it was set
			// before.
			if ((m_parent.getEditor().getActivePageInstance() instanceof ColumnDefFormPage) && table.getMode()!=MaxDBCatalogObject.MODE_SHOW) {
				ColumnDefFormPage columns = ((ColumnDefFormPage) m_parent.getEditor().getActivePageInstance());
				MaxDBColumn col = ((MaxDBColumn) columns.getSelectedTablePart());
				// Positions appear to be counted from 1, so a column can move down while its
				// position is below the column count. With 3 columns, position 2 is enabled and
				// position 3 is disabled.
				this.setEnabled(table != null && (table.getMode()!=MaxDBCatalogObject.MODE_SHOW) && col.getPos() < table.getColumns().size());
			}
		}
		else{
			this.setEnabled(false);
		}
	}
	
	
	
	public void run() {
		if (m_parent.isConnected()) {
			SDBTable table = (m_parent).getSDBTable();
			
			// The same checks are repeated here because page or mode may have changed since
			// enablement was computed.
			if ((m_parent.getEditor().getActivePageInstance() instanceof ColumnDefFormPage) && table.getMode()!=MaxDBCatalogObject.MODE_SHOW){
					ColumnDefFormPage columns = ((ColumnDefFormPage) m_parent.getEditor().getActivePageInstance());
					columns.moveSelectedColumnDown();
			}
		}
	}
}
