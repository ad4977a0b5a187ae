/*
 * Form page that embeds a ColumnContainer and forwards column actions, selection, menu and focus
 * to it. Settings and colors come from the object two parents above the page, and that object is
 * also marked dirty after changes: after every add and remove, and only after moves that succeed.
 * createFormContent must run before the forwarding methods, because it creates the container.
 */
package com.sap.sdb.tools.ui.sqlstudio.editor.tabledefeditor;

import com.sap.sdb.tools.ui.sqlstudio.Resources;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.MaxDBTablePart;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.SDBTable;

import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;

/**
 * This class is the form page with all functionality used to display/edit
 * database columns.
 */
public class ColumnDefFormPage extends TablePartDefFormPage {
    public static final String PAGE_ID = "ColumnDefFormPage"; //$NON-NLS-1$

    private ColumnContainer m_columnContainer;

    public ColumnDefFormPage(FormEditor editor) {
        super(editor, ColumnDefFormPage.PAGE_ID, Resources.getString("ColumnDefFormPage.Page_Name")); //$NON-NLS-1$
    }

    /**
     * Builds on the parent page's container and toolkit; the final true puts the ColumnContainer
     * in single-selection mode with a TableCursor, which its add, move and remove operations need.
     */
    protected void createFormContent(IManagedForm parent) {
        super.createFormContent(parent);
        m_columnContainer = new ColumnContainer(this, m_container, m_toolkit, (getParent().getParent()).getAlterColor(),
                (getParent().getParent()).getTableBKGColor(), (getParent().getParent()).getIsUnicodeDB(),
                (getParent().getParent()).getIsLongTypeSupported(),
                (getParent().getParent()).getIdentifierUpperCase(), true);

        m_toolkit.adapt(m_columnContainer, false, false);
        FormLayout layout = new FormLayout();
        // A FormLayout is needed because the container attaches its table with FormData.
        m_columnContainer.setLayout(layout);

        FormData formData = new FormData();
        formData.left = new FormAttachment(0, 0);
        formData.right = new FormAttachment(100, 0);
        formData.top = new FormAttachment(0, 0);
        formData.bottom = new FormAttachment(100, 0);
        m_columnContainer.setLayoutData(formData);
        // The table and its editors are created only after the layout and layout data are set.
        m_columnContainer.createContainerArea();

        parent.refresh();
    }

    /**
     * Marks dirty after every add.
     */
    public void addColumn() {
        m_columnContainer.addColumn();
        (getParent().getParent()).setDirty(true);
    }

    public void moveSelectedColumnDown() {
        // The editor is marked dirty only when the column actually moved.
        boolean ret = m_columnContainer.moveSelectedColumnDown();
        if (ret) {
            (getParent().getParent()).setDirty(true);
        }
    }

    public void moveSelectedColumnUp() {
        boolean ret = m_columnContainer.moveSelectedColumnUp();
        if (ret) {
            (getParent().getParent()).setDirty(true);
        }
    }

    /**
     * Marks dirty after every removal, without checking a result.
     */
    public void removeSelectedColumn() {
        m_columnContainer.removeSelectedColumn();
        (getParent().getParent()).setDirty(true);
    }

    public void setFocus() {
        m_columnContainer.setFocus();
    }

    public void setSDBTable(SDBTable table, boolean readOnly) {
        m_columnContainer.setSDBTable(table, readOnly);
    }

    public void setMenu(Menu menu) {
        m_columnContainer.setMenu(menu);
    }

    /**
     * Returns the selected column as a table part, or null when none is selected.
     */
    public MaxDBTablePart getSelectedTablePart() {
        return m_columnContainer.getSelectedColumn();
    }
}
