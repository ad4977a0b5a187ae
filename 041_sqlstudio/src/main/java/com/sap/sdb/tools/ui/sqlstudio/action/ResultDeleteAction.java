/*
 * Deletes the selected row of a result editor. setActiveEditor records the editor and sets the
 * label, and run calls the editor's deleteSelectedRow only when that editor is a ResultEditor.
 */
package com.sap.sdb.tools.ui.sqlstudio.action;

import com.sap.sdb.tools.ui.sqlstudio.Resources;
import com.sap.sdb.tools.ui.sqlstudio.editor.resulteditor.ResultEditor;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.part.EditorPart;

public class ResultDeleteAction extends Action
{
	/**
	 * The parent editor.
	 */
	private EditorPart	m_parent;

	public void setActiveEditor(IEditorPart targetEditor)
	{
		m_parent = (EditorPart)targetEditor;
		
		setText(Resources.getString("Result_Delete"));
		setToolTipText(Resources.getString("Result_Delete"));
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.action.Action#run()
	 */
	@Override
	public void run()
	{
		// If no editor has been set, or the editor is of another type, the action does nothing.
		if (m_parent instanceof ResultEditor)
			((ResultEditor)m_parent).deleteSelectedRow();
	}
}
