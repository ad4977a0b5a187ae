/*
 * Resets usage counters from whichever catalog editor is active, enabled whenever that editor is
 * connected. run dispatches on the editor type: in a TableDefEditor it resets the index selected
 * on the index page, while IndexEditor and IndexesEditor reset their own index or indexes.
 */
package com.sap.sdb.tools.ui.sqlstudio.action;

import com.sap.sdb.tools.ui.sqlstudio.editor.CatalogObjectEditor;
import com.sap.sdb.tools.ui.sqlstudio.editor.indexeditor.IndexEditor;
import com.sap.sdb.tools.ui.sqlstudio.editor.indexeditor.IndexesEditor;
import com.sap.sdb.tools.ui.sqlstudio.editor.tabledefeditor.IndexDefFormPage;
import com.sap.sdb.tools.ui.sqlstudio.editor.tabledefeditor.TableDefEditor;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.forms.editor.IFormPage;

/**
 * 
 * Resets the usage counter of the index or indexes shown in the active catalog editor.
 * 
 */

public class ResetIndexAction extends Action {
	/**
	 * Editor stored by setActiveEditor and required by run.
	 */
	private CatalogObjectEditor m_editor;
	/**
	 * Sets the active editor part depending on the current selection.
	 */
	public void setActiveEditor(IEditorPart targetEditor) {
		if (targetEditor == null){
			return;
		}
		
		m_editor = (CatalogObjectEditor)targetEditor;		
		// Fixed English texts; the ampersand marks R as the menu mnemonic.
		setText("&Reset Usage");
		setToolTipText("Reset Usage Counter");

		// Only the connection decides enablement. The editor type and page are sorted out in run.
		if (m_editor.isConnected()) {
			this.setEnabled(true);
		}
		else{
			this.setEnabled(false);
		}
	}

	public void run() {
		if (m_editor.isConnected()) {
			if (m_editor instanceof TableDefEditor){
				IFormPage page = ((TableDefEditor) m_editor).getEditor().getActivePageInstance();
				
				// Only the index page of a table editor has an index selection to reset.
				if (page instanceof IndexDefFormPage){
					IndexDefFormPage indexFormPage = (IndexDefFormPage) page;
					
					indexFormPage.resetSelectedIndex();
				}
			}
			// These are independent ifs, so each matching editor type is handled.
			if (m_editor instanceof IndexEditor){
				((IndexEditor)m_editor).resetIndex();
			}
			if (m_editor instanceof IndexesEditor){
				((IndexesEditor)m_editor).resetIndexes();
			}			
		}
	}
}
