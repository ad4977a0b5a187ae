/*
 * Asks a result editor to go to a row. setActiveEditor records the editor and sets the label, and
 * run calls gotoRow only when the editor is a ResultEditor.
 */
package com.sap.sdb.tools.ui.sqlstudio.action;

import com.sap.sdb.tools.ui.sqlstudio.Resources;
import com.sap.sdb.tools.ui.sqlstudio.editor.resulteditor.ResultEditor;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.part.EditorPart;

public class ResultGotoAction extends Action
{
	/**
	 * The parent editor.
	 */
	private EditorPart	m_parent;

	public void setActiveEditor ( IEditorPart targetEditor )
	{
		// A null editor passes this cast and makes run a no-op.
		m_parent = (EditorPart)targetEditor;
		
		setText(Resources.getString("Result_Goto"));
		setToolTipText(Resources.getString("Result_Goto"));
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.action.Action#run()
	 */
	@Override
	public void run ( )
	{
		if ( m_parent instanceof ResultEditor )
			((ResultEditor)m_parent).gotoRow();
	}
}
