/*
 * Editor action that shows the column group selected in a UnitTableEditor. setActiveEditor must
 * run before run(), because it stores the editor that run() uses.
 */
package com.sap.sdb.tools.ui.syncman.action;

import com.sap.sdb.tools.ui.syncman.PluginResources;
import com.sap.sdb.tools.ui.syncman.editor.UnitTableEditor;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IEditorPart;

public class UnitTableColGroupEditAction extends Action
{
	private UnitTableEditor m_parent;

	public void setActiveEditor(IEditorPart targetEditor)
	{
		// A null editor keeps the previously stored editor, text and enabled state.
		if(targetEditor == null) return;
		// Any editor other than a UnitTableEditor fails this cast with a ClassCastException.
		m_parent = (UnitTableEditor)targetEditor;
		setText(PluginResources.getString("UnitTableColGroupEditAction.Edit_Column_Group"));
		setToolTipText(PluginResources.getString("UnitTableColGroupEditAction.Edit_Column_Group"));
		// Enabled only while the editor has a column group selected at the moment the editor is
		// set.
		setEnabled(m_parent.getSelectedColumnGroup() != null);
	}

	public void run()
	{
		m_parent.displaySelectedColumnGroup();
	}
}
