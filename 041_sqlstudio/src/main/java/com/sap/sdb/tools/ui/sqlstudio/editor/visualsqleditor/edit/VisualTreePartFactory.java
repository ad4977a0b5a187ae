package com.sap.sdb.tools.ui.sqlstudio.editor.visualsqleditor.edit;

import com.sap.sdb.tools.ui.sqlstudio.editor.visualsqleditor.model.TablesContainer;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartFactory;

/**
 * Factory that creates the tree edit parts for the VisualSQLEditor outline.
 *
 */
public class VisualTreePartFactory implements EditPartFactory {

    /* (non-Javadoc)
     * @see org.eclipse.gef.EditPartFactory#createEditPart(org.eclipse.gef.EditPart, java.lang.Object)
     */
    public EditPart createEditPart(EditPart context, Object model) {
        // This factory never returns null. Every model other than a container, null included, gets
        // a VisualTreeEditPart.
        if (model instanceof TablesContainer) {
            return new TablesContainerTreeEditPart(model);
        } else {
            return new VisualTreeEditPart(model);
        }

    }
}
