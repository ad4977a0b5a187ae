/*
 * One action class serves both enabling and disabling indexes, chosen once by the constructor
 * flag. setActiveEditor binds it to a catalog object editor and sets its id, label and enablement.
 * run forwards the flag to whichever index editor is bound, so setActiveEditor must have received
 * an editor before run is called.
 */
package com.sap.sdb.tools.ui.sqlstudio.action;

import com.sap.sdb.tools.ui.sqlstudio.editor.CatalogObjectEditor;
import com.sap.sdb.tools.ui.sqlstudio.editor.indexeditor.IndexEditor;
import com.sap.sdb.tools.ui.sqlstudio.editor.indexeditor.IndexesEditor;
import com.sap.sdb.tools.ui.sqlstudio.editor.resulteditor.ResultEditor;
import com.sap.sdb.tools.ui.sqlstudio.editor.tabledefeditor.IndexDefFormPage;
import com.sap.sdb.tools.ui.sqlstudio.editor.tabledefeditor.TableDefEditor;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.forms.editor.IFormPage;

public class EnDisableIndexAction extends Action {

	/**
	 * Set only by setActiveEditor; a null editor there leaves the previous one in place.
	 */
	private CatalogObjectEditor m_editor;
	private boolean m_disable;

	public EnDisableIndexAction(boolean disable) {
		m_disable = disable;
	}

	public void setActiveEditor(IEditorPart targetEditor) {
		if (targetEditor == null)
			return;
		// Any editor that is not a CatalogObjectEditor throws ClassCastException here.
		m_editor = (CatalogObjectEditor) targetEditor;
		if (m_disable) {
			setId(ResultEditor.class.getName() + ".disableAction");
			setText("&Disable");
			setToolTipText("Disable Indexes");
		} else {
			setId(ResultEditor.class.getName() + ".enableAction");
			setText("&Enable");
			setToolTipText("Enable Indexes");
		}
		// Enablement reflects the connection state at the moment the editor is bound.
		if (m_editor.isConnected())
			setEnabled(true);
		else
			setEnabled(false);

	}

	@Override
	public void run() {
		// The connection is checked again because it may have changed since the editor was bound.
		if (m_editor.isConnected()) {
			if (m_editor instanceof TableDefEditor) {
				IFormPage page = ((TableDefEditor) m_editor).getEditor()
						.getActivePageInstance();
				// Only the index definition page of a table editor acts; other active pages ignore
				// the action.
				if (page instanceof IndexDefFormPage) {
					IndexDefFormPage indexFormPage = (IndexDefFormPage) page;
					indexFormPage.enDisableSelectedIndex(m_disable);
				}
			}
			if (m_editor instanceof IndexEditor)
				((IndexEditor) m_editor).enDisableIndex(m_disable);
			if (m_editor instanceof IndexesEditor)
				((IndexesEditor) m_editor).enDisableIndex(m_disable);
		}
	}

}
