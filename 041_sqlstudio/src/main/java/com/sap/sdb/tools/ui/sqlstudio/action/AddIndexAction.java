/*
 * Action that opens the index dialog on the index page of a table definition editor. It is enabled
 * only for a connected editor whose table exists, is not in MODE_SHOW and has columns. run
 * rechecks the connection and mode, but not the column count.
 */
package com.sap.sdb.tools.ui.sqlstudio.action;

import com.sap.sdb.tools.ui.sqlstudio.Resources;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.MaxDBCatalogObject;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.SDBTable;
import com.sap.sdb.tools.ui.sqlstudio.editor.tabledefeditor.IndexDefFormPage;
import com.sap.sdb.tools.ui.sqlstudio.editor.tabledefeditor.TableDefEditor;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IEditorPart;

public class AddIndexAction extends Action
{
    private TableDefEditor m_parent = null;

    /**
     * Binds the action to the given table definition editor.
     */
    public void setActiveEditor(IEditorPart targetEditor)
    {
        if (targetEditor == null)
            return;
        // Casting a non-null editor of another type throws ClassCastException.
        m_parent = (TableDefEditor)targetEditor;
        setText(Resources.getString("AddIndexAction"));   //$NON-NLS-1$
        setToolTipText(Resources.getString("AddIndexAction")); //$NON-NLS-1$

        if (m_parent.isConnected())
        {
            SDBTable table = m_parent.getSDBTable();
            // Unlike the other add actions, this one also requires at least one column; for
            // example, a new table with 0 columns keeps the action disabled.
            setEnabled(table != null && table.getMode() != MaxDBCatalogObject.MODE_SHOW
            		&& table.getColumns().size() > 0);
        }
        else
            this.setEnabled(false);
    }

	@Override
    public void run()
	{
        // Needs a prior setActiveEditor call and a non-null table. It acts only when the
        // IndexDefFormPage is the active page.
        if (m_parent.isConnected())
        {
            SDBTable table = m_parent.getSDBTable();
            if (table.getMode() != MaxDBCatalogObject.MODE_SHOW)
            {
                if (m_parent.getEditor().getActivePageInstance() instanceof IndexDefFormPage)
                {
                	IndexDefFormPage indexes = (IndexDefFormPage)m_parent.getEditor().getActivePageInstance();
                	indexes.showIndexDialog();
                }
            }
        }
	}
}
