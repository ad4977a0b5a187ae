/*
 * Check-box action that shows or hides the filter of a result editor. run passes the action's
 * checked state to showFilter on a ResultEditor set through setActiveEditor.
 */
package com.sap.sdb.tools.ui.sqlstudio.action;

import com.sap.sdb.tools.ui.sqlstudio.Resources;
import com.sap.sdb.tools.ui.sqlstudio.editor.resulteditor.ResultEditor;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.part.EditorPart;

public class ResultFilterAction extends Action
{
	/**
	 * The parent editor.
	 */
	private EditorPart	m_parent;

	public ResultFilterAction()
	{
		// With AS_CHECK_BOX, JFace toggles the checked state before each run, so isChecked inside
		// run already reflects the click.
		super("", Action.AS_CHECK_BOX);
	}
	
	public void setActiveEditor ( IEditorPart targetEditor )
	{
		m_parent = (EditorPart)targetEditor;
		
		setText(Resources.getString("ResultFilterAction"));
		setToolTipText(Resources.getString("ResultFilterAction"));
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.action.Action#run()
	 */
	@Override
	public void run ( )
	{
		if ( m_parent instanceof ResultEditor )
			((ResultEditor)m_parent).showFilter(isChecked());
	}
}
