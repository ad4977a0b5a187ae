/*
 * Action with a fixed ID that lets the user pick a database connection for the active editor.
 * setActiveEditor records any non-null editor and enables the action only for an SQL editor frame,
 * a catalog-object editor or a visual SQL editor frame. run then dispatches on the type of the
 * recorded editor.
 */
package com.sap.sdb.tools.ui.sqlstudio.action;

import com.sap.sdb.tools.ui.actions.BaseResourceAction;
import com.sap.sdb.tools.ui.sqlstudio.Resources;
import com.sap.sdb.tools.ui.sqlstudio.editor.CatalogObjectEditor;
import com.sap.sdb.tools.ui.sqlstudio.editor.sqleditor.SQLEditorFrame;
import com.sap.sdb.tools.ui.sqlstudio.editor.visualsqleditor.VisualSQLEditorFrame;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.part.EditorPart;

public class ChooseConnectionAction extends BaseResourceAction
{
	public static final String ID = "com.sap.sdb.tools.ui.sqlstudio.action.ChooseConnectionAction";

	private EditorPart m_parent = null;

	/**
	 * Creates a new <code>ChooseConnectionAction</code> instance.
	 */
	public ChooseConnectionAction()
	{
		super();
        setText(Resources.getString("ChooseConnectionAction"));   //$NON-NLS-1$
        setToolTipText(Resources.getString("ChooseConnectionAction")); //$NON-NLS-1$
        setId(ID);
    }

	/**
	 * Binds the action to the given editor; enabled only for editors that support choosing a connection.
	 */
	public void setActiveEditor(IEditorPart targetEditor) {
		if (targetEditor == null)
			return;
		// Editors of unsupported types are stored too, only disabled, so run has to test the type
		// again. An editor that is not an EditorPart throws ClassCastException.
		m_parent = (EditorPart)targetEditor;
		if (targetEditor instanceof SQLEditorFrame) {
			this.setEnabled(true);
		} else if (targetEditor instanceof CatalogObjectEditor) {
			this.setEnabled(true);
		} else if (targetEditor instanceof VisualSQLEditorFrame) {
			this.setEnabled(true);
		} else {
			this.setEnabled(false);
		}
	}
	@Override
	public void run()
	{
		// The two frame types forward the call to their inner editor, while CatalogObjectEditor
		// handles chooseConnection itself.
		if (m_parent instanceof SQLEditorFrame) {
			SQLEditorFrame editor = (SQLEditorFrame)m_parent;
			editor.getEditor().chooseConnection();
		} else if (m_parent instanceof CatalogObjectEditor) {
			CatalogObjectEditor editor = (CatalogObjectEditor)m_parent;
			editor.chooseConnection();
		} else if (m_parent instanceof VisualSQLEditorFrame) {
			VisualSQLEditorFrame editor = (VisualSQLEditorFrame)m_parent;
			editor.getEditor().chooseConnection();
		}
       else
       {
    	   // Reached when the stored editor has an unsupported type or none was ever bound; in
    	   // both cases the action just disables itself.
    	   this.setEnabled(false);
       }
	}
}
