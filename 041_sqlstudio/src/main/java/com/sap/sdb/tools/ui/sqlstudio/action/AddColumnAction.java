/*
 * Action that adds a column on the column page of a table definition editor. setActiveEditor binds
 * the editor and enables the action only when the editor is connected and its table is not in
 * MODE_SHOW. run repeats those checks before delegating to the page.
 */
package com.sap.sdb.tools.ui.sqlstudio.action;

import com.sap.sdb.tools.ui.sqlstudio.Resources;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.MaxDBCatalogObject;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.SDBTable;
import com.sap.sdb.tools.ui.sqlstudio.editor.tabledefeditor.ColumnDefFormPage;
import com.sap.sdb.tools.ui.sqlstudio.editor.tabledefeditor.TableDefEditor;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.ui.IEditorPart;

public class AddColumnAction extends Action
{
    private TableDefEditor m_parent = null;

    /**
     * Binds the action to the given table definition editor.
     */
    public void setActiveEditor(IEditorPart targetEditor)
    {
        if (targetEditor == null)
            return;
        // Any non-null editor passed in must be a TableDefEditor; any other type throws
        // ClassCastException here.
        m_parent = (TableDefEditor)targetEditor;
        setText(Resources.getString("Add_Column") + '\t' + "Alt+'N'"); //$NON-NLS-1$ //$NON-NLS-2$
        setToolTipText(Resources.getString("Add_Column")); //$NON-NLS-1$
        // The Alt+N accelerator matches the "Alt+'N'" hint appended after the tab in the menu
        // text.
        setAccelerator(SWT.ALT | 'N');

        if (m_parent.isConnected())
        {
            SDBTable table = m_parent.getSDBTable();
            // mode 2 is read-only
            setEnabled(table != null && table.getMode() != MaxDBCatalogObject.MODE_SHOW);
        }
        else
            this.setEnabled(false);
    }

    /**
     * Run it.
     */
	@Override
    public void run()
	{
        // run assumes setActiveEditor has already bound an editor whose table is non-null, since
        // neither is checked here. It does nothing unless the active page is a ColumnDefFormPage.
        if (m_parent.isConnected())
        {
            SDBTable table = m_parent.getSDBTable();
            if (table.getMode() != MaxDBCatalogObject.MODE_SHOW)
            {
                if (m_parent.getEditor().getActivePageInstance() instanceof ColumnDefFormPage)
                {
                    ColumnDefFormPage columns = (ColumnDefFormPage)m_parent.getEditor().getActivePageInstance();
                    columns.addColumn();
                }
            }
        }
    }
}
