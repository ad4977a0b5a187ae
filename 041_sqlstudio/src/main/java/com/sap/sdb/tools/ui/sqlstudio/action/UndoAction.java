/*
 * Toolbar action that steps a table definition editor back one entry in its SDBTable history.
 * setActiveEditor binds the editor and sets the label and enabled state. run relies on that
 * binding and puts the undone table into the editor input, marking the editor dirty.
 */
package com.sap.sdb.tools.ui.sqlstudio.action;

import com.sap.sdb.tools.ui.sqlstudio.Resources;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.MaxDBCatalogObject;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.SDBTable;
import com.sap.sdb.tools.ui.sqlstudio.editor.CatalogEditorInput;
import com.sap.sdb.tools.ui.sqlstudio.editor.tabledefeditor.TableDefEditor;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IEditorPart;

public class UndoAction extends Action
{
    private TableDefEditor m_parent; 
    
    /**
     * A null editor leaves the previous binding and state untouched; any other editor must be a
     * TableDefEditor for the cast to succeed.
     */
    public void setActiveEditor(IEditorPart targetEditor)
    {
        if (targetEditor == null)
        {
            return;
        }
        
        m_parent = (TableDefEditor)targetEditor;
        
        setText(Resources.getString("UndoAction"));
        setToolTipText(Resources.getString("UndoAction"));

        final SDBTable table = m_parent.getSDBTable();
        // undo is not offered in show mode (2)
        setEnabled(table!=null && table.getMode() != MaxDBCatalogObject.MODE_SHOW &&
                   table.getTableHistory() != null && table.getTableHistory().canUndo());
    }
    
    @Override
    public void run()
    {
        final SDBTable table = m_parent.getSDBTable();
        // A null from undo leaves the editor unchanged.
        final SDBTable tmp = table.getTableHistory().undo();
        
        if (tmp != null)
        {
            ((CatalogEditorInput)m_parent.getEditorInput()).setMaxDBCatalogObject(tmp);
            m_parent.setDirty(true);
            m_parent.refresh();
        }
    }
}
