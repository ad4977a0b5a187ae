/*
 * Maps each diagram model object to the graphical edit part that displays it and binds that model
 * to the new part. The editor type given to the constructor is passed on only to join and table
 * parts. The first matching type check wins, and a model of any other type produces null.
 */
package com.sap.sdb.tools.ui.sqlstudio.editor.visualsqleditor.edit;

import com.sap.sdb.tools.ui.sqlstudio.dbutil.MaxDBColumn;
import com.sap.sdb.tools.ui.sqlstudio.editor.visualsqleditor.model.Join;
import com.sap.sdb.tools.ui.sqlstudio.editor.visualsqleditor.model.TablesContainer;
import com.sap.sdb.tools.ui.sqlstudio.editor.visualsqleditor.model.VisualTable;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartFactory;

/**
 * Factory that creates the edit parts for the VisualSQLEditor figure editor.
 */
public class VisualEditPartFactory implements EditPartFactory {

    /**
     * Passed unchanged to every JoinEditPart and TableEditPart this factory creates.
     */
    private int m_editorType;

    public VisualEditPartFactory(int editorType) {
        m_editorType = editorType;
    }

    /* (non-Javadoc)
     * @see org.eclipse.gef.EditPartFactory#createEditPart(org.eclipse.gef.EditPart, java.lang.Object)
     */
    public EditPart createEditPart(EditPart context, Object model) {
        // get EditPart for model element
        Object o = null;

        if (model instanceof Join) {
            o = new JoinEditPart(m_editorType);
        } else if (model instanceof MaxDBColumn) {
            o = new ColumnEditPart();
        } else if (model instanceof VisualTable) {
            o = new TableEditPart(m_editorType);
        } else if (model instanceof TablesContainer) {
            o = new TablesContainerEditPart();
        }

        // Only a part that was actually created gets its model; an unmatched model type skips this
        // and returns null.
        if (o != null) {
            ((EditPart) o).setModel(model);
        }

        return (EditPart) o;
    }
}
