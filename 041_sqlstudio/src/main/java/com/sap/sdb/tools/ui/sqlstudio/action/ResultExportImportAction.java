/*
 * One action class covers three result-editor commands, chosen at construction: cell export,
 * whole-result export or import. setActiveEditor records the editor and picks the label from the
 * two flags. run then calls exportResult or importResult on a ResultEditor.
 */
package com.sap.sdb.tools.ui.sqlstudio.action;

import com.sap.sdb.tools.ui.sqlstudio.Resources;
import com.sap.sdb.tools.ui.sqlstudio.editor.resulteditor.ResultEditor;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.part.EditorPart;

public class ResultExportImportAction extends Action
{
	/**
	 * The parent editor.
	 */
	private EditorPart	m_parent;

	/**
	 * Only cell.
	 */
	private boolean		m_onlyCell;

	/**
	 * True = Export action, false = Import action.
	 */
	private boolean		m_export;

	/**
	 * The flags stay fixed for the action's lifetime, and onlyCell matters only when export is
	 * true.
	 */
	public ResultExportImportAction(boolean onlyCell, boolean export)
	{
		m_onlyCell = onlyCell;
		m_export = export;
	}
	
	public void setActiveEditor(IEditorPart targetEditor)
	{
		m_parent = (EditorPart)targetEditor;
		
		if (m_export)
		{
			if (m_onlyCell)
			{
				setText(Resources.getString("Cell_File_Export"));
				setToolTipText(Resources.getString("Cell_File_Export"));
			}
			else
			{
				setText(Resources.getString("Result_Export"));
				setToolTipText(Resources.getString("Result_Export"));
			}
		}
		else
		{
			// Import always uses the cell label, whatever onlyCell holds.
			setText(Resources.getString("Cell_File_Import"));
			setToolTipText(Resources.getString("Cell_File_Import"));
		}
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.action.Action#run()
	 */
	@Override
	public void run()
	{
		if (m_parent instanceof ResultEditor)
		{
			// exportResult receives onlyCell to tell a single cell from the whole result, while
			// importResult takes no flag.
			if (m_export)
				((ResultEditor)m_parent).exportResult(m_onlyCell);
			else
				((ResultEditor)m_parent).importResult();
		}
	}
}
