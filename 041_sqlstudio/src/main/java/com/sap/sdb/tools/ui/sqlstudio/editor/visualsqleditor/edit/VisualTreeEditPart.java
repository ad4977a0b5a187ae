/*
 * Tree outline entry for one visual model element, kept in sync by listening to that element's
 * property changes. Activation registers the part as a listener and deactivation removes it. A
 * "TABLES" event adds or removes a child part, and any other event redraws the item's icon and
 * text. Only a TablesContainer model has children, so every other element is a leaf in the tree.
 */
package com.sap.sdb.tools.ui.sqlstudio.editor.visualsqleditor.edit;

import com.sap.sdb.tools.ui.sqlstudio.editor.visualsqleditor.model.TablesContainer;
import com.sap.sdb.tools.ui.sqlstudio.editor.visualsqleditor.model.VisualElement;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.List;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.RootEditPart;
import org.eclipse.gef.editparts.AbstractTreeEditPart;
import org.eclipse.gef.editpolicies.RootComponentEditPolicy;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class VisualTreeEditPart extends AbstractTreeEditPart
        implements PropertyChangeListener {

    public VisualTreeEditPart(Object model) {
        super(model);
    }

    protected void createEditPolicies() {
        EditPolicy component = new TableElementEditPolicy();

        installEditPolicy("TreeContainerEditPolicy", null);
        // The part directly under the GEF root gets GEF's root component policy instead of the
        // table-element policy that every other part uses.
        if (getParent() instanceof RootEditPart) {
            installEditPolicy("ComponentEditPolicy", new RootComponentEditPolicy());
        } else {
            installEditPolicy("ComponentEditPolicy", component);
        }
    }

    /* Returns the List of children model objects, from this EditPart's model
     * object, which should have EditParts created and added as this edit part's
     * children.
     */
    protected List getModelChildren() {
        // Only the container lists children (its tables); any other model gets an empty list and
        // so creates no child parts.
        if (getModel() instanceof TablesContainer) {
            return ((TablesContainer) getModel()).getTables();
        } else {
            return Collections.EMPTY_LIST;
        }
    }

    /**
     * The listener is added after super.activate() and removed before super.deactivate(), so
     * events only reach an active part; the model must be a VisualElement, or the cast in
     * getVisualElement fails.
     */
    public void activate() {
        super.activate();
        getVisualElement().addPropertyChangeListener(this);
    }

    public void deactivate() {
        getVisualElement().removePropertyChangeListener(this);
        super.deactivate();
    }

    private VisualElement getVisualElement() {
        return (VisualElement) getModel();
    }

    public void propertyChange(PropertyChangeEvent change) {
        // An Integer old value marks an insertion: the new value is the added table and the
        // Integer its index. For example, old 2 and new T puts T's part at position 2. Any other
        // old value is the removed table model, whose part is looked up in the viewer's registry.
        if (change.getPropertyName().equals("TABLES")) {
            if (change.getOldValue() instanceof Integer) {
                addChild(createChild(change.getNewValue()),
                        ((Integer) change.getOldValue()).intValue());
            } else {
                removeChild((EditPart) getViewer().getEditPartRegistry().get(
                        change.getOldValue()));
            }
        } else {
            // Every property other than "TABLES" only redraws this item's icon and label.
            refreshVisuals();
        }
    }

    /* (non-Javadoc)
     * @see org.eclipse.gef.editparts.AbstractTreeEditPart#refreshVisuals()
     */
    protected void refreshVisuals() {

        // the root part's widget is the tree itself, not a tree item
        if (((Object) getWidget()) instanceof Tree) {
            return;
        }

        Image image = getVisualElement().getIcon();
        TreeItem item = (TreeItem) getWidget();

        if (image != null) {
            // The icon's background is set to the tree's background colour before it is shown; a
            // null icon skips this and clears the item's image.
            image.setBackground(item.getParent().getBackground());
        }
        setWidgetImage(image);
        setWidgetText(getVisualElement().toString());
    }
}
