/*
 * Base class for the table definition editor's pages that list one part of a table as rows of an
 * SWT table. createFormContent prepares a grid-layout form body holding a form-layout container;
 * subclasses place their controls there and assign the table, viewer and cursor fields. The shared
 * menu, selection and clear helpers do nothing while the item table or viewer is still null, so
 * they can be called before the page content exists.
 */
package com.sap.sdb.tools.ui.sqlstudio.editor.tabledefeditor;

import com.sap.sdb.tools.ui.sqlstudio.dbutil.MaxDBTablePart;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.custom.TableCursor;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.editor.FormPage;
import org.eclipse.ui.forms.widgets.FormToolkit;

public abstract class TablePartDefFormPage extends FormPage {
    
    protected TableDefFormEditor m_parent;
    protected Table m_itemTable;
    protected TableViewer m_itemTableViewer;
    protected TableCursor m_cursor;
    protected Composite m_container;
    protected FormToolkit m_toolkit;

    /**
     * Starts editing the given column of a table item.
     */
    protected class SetEditColRunnable implements Runnable 
    {
        /**
         * Wraps editElement as a Runnable so that editing a cell can be scheduled rather than run
         * in place.
         */
        TableItem m_item;
        int m_col;
        public SetEditColRunnable(TableItem aItem, int aCol) 
        {
            super();
            m_item = aItem;
            m_col = aCol;
        }
 
        public void run() 
        {
            m_itemTableViewer.editElement(m_item.getData(), m_col);
        }
    }
    
    public TablePartDefFormPage(FormEditor aEditor, String id, String aTitle) 
    {
        super(aEditor, id, aTitle);
        // The editor must be a TableDefFormEditor, otherwise this cast throws ClassCastException.
        m_parent = (TableDefFormEditor)aEditor;
    }
    
    protected void createFormContent(IManagedForm aManagedForm) 
    {
        super.createFormContent(aManagedForm);
        aManagedForm.getForm().getBody().setLayout(new GridLayout());
        m_toolkit = aManagedForm.getToolkit();
        m_container = m_toolkit.createComposite(
                aManagedForm.getForm().getBody());
        // Subclasses position their controls in this container with form attachments; it fills the
        // whole form body.
        m_container.setLayout(new FormLayout());
        m_container.setLayoutData(new GridData(GridData.FILL_BOTH));
    }
    
    public final TableDefFormEditor getParent()
    {
        return m_parent;
    }
    
    public final TableCursor getTableCursor()
    {
        return m_cursor;
    }
    
    public final TableViewer getTableViewer()
    {
        return m_itemTableViewer;
    }
    
    public void setMenu(Menu aMenu)
    {   
        if (m_itemTable != null)
            m_itemTable.setMenu(aMenu);
    }
    
    public MaxDBTablePart getSelectedTablePart()
    {
        if (m_itemTableViewer != null)
        {
            StructuredSelection sel = (StructuredSelection)m_itemTableViewer.getSelection();
            if (sel.isEmpty())
                return null;
            // With several rows selected only the first is returned; every element of the viewer
            // must be a MaxDBTablePart.
            return (MaxDBTablePart)sel.getFirstElement();
        }
        return null;
    }
    
    public void clear()
    {
        if (m_itemTable != null)
            m_itemTable.removeAll();
    }
}
