/*
 * Refresh action shared by result editors and index editors. setActiveEditor records the editor,
 * gives the action an id and ties it to the workbench refresh command. run calls refresh on
 * whichever of the two editor types is active.
 */
package com.sap.sdb.tools.ui.sqlstudio.action;

import com.sap.sdb.tools.ui.sqlstudio.Resources;
import com.sap.sdb.tools.ui.sqlstudio.editor.indexeditor.IndexesEditor;
import com.sap.sdb.tools.ui.sqlstudio.editor.resulteditor.ResultEditor;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.part.EditorPart;

public class ResultRefreshAction extends Action
{
	/**
	 * The parent editor.
	 */
	private EditorPart	m_parent;

	public void setActiveEditor(IEditorPart targetEditor)
	{
		m_parent = (EditorPart)targetEditor;
		
		// The id is the ResultDeleteAction class name with ".refresh" appended.
		setId(ResultDeleteAction.class.getName() + ".refresh"); //$NON-NLS-1$
		setActionDefinitionId("org.eclipse.ui.file.refresh");
		
		setText(Resources.getString("Result_Refresh"));
		setToolTipText(Resources.getString("Result_Refresh"));
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.action.Action#run()
	 */
	@Override
	public void run()
	{
		// The two checks are independent, and any other editor type is left untouched.
		if (m_parent instanceof ResultEditor)
			((ResultEditor)m_parent).refresh();
		if (m_parent instanceof IndexesEditor)
			((IndexesEditor)m_parent).refresh();
	}
}
