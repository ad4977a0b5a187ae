/*
 * Zooms the current cell of a result editor, either as text or as binary depending on a flag fixed
 * at construction. setActiveEditor records the editor and picks the matching label, and run passes
 * the flag to zoomCell.
 */
package com.sap.sdb.tools.ui.sqlstudio.action;

import com.sap.sdb.tools.ui.sqlstudio.Resources;
import com.sap.sdb.tools.ui.sqlstudio.editor.resulteditor.ResultEditor;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.part.EditorPart;

public class ResultZoomAction extends Action
{
	/**
	 * True = Zoom as binary action.
	 */
	private boolean		m_binary;

	/**
	 * The parent editor.
	 */
	private EditorPart	m_parent;

	public ResultZoomAction(boolean binary)
	{
		m_binary = binary;
	}
	
	public void setActiveEditor ( IEditorPart targetEditor )
	{
		m_parent = (EditorPart)targetEditor;
		
		// false selects the plain zoom label and true the binary one.
		if ( !m_binary )
		{
			setText(Resources.getString("Result_Zoom"));
			setToolTipText(Resources.getString("Result_Zoom"));
		}
		else
		{
			setText(Resources.getString("Result_Zoom_Binary"));
			setToolTipText(Resources.getString("Result_Zoom_Binary"));
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.action.Action#run()
	 */
	@Override
	public void run ( )
	{
		if ( m_parent instanceof ResultEditor )
			((ResultEditor)m_parent).zoomCell(m_binary);
	}
}
