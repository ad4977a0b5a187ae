package com.sap.sdb.tools.ui.sqlstudio.editor.visualsqleditor.edit;

import com.sap.sdb.tools.ui.sqlstudio.editor.visualsqleditor.model.TablesContainer;
import com.sap.sdb.tools.ui.sqlstudio.editor.visualsqleditor.model.VisualElement;
import com.sap.sdb.tools.ui.sqlstudio.editor.visualsqleditor.model.VisualTable;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.List;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.AccessibleEditPart;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.NodeEditPart;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.swt.accessibility.AccessibleEvent;

/**
 * Base graphical edit part for the table container, tables and columns. While it is active it
 * listens to its model and mirrors model changes into child parts, connections and bounds.
 */
public abstract class VisualEditPart extends AbstractGraphicalEditPart
        implements NodeEditPart, PropertyChangeListener {

    //--- created once on first request ---
    private AccessibleEditPart m_accEditPart;

    protected AccessibleEditPart createAccessible() {

        return new AccessibleGraphicalEditPart() {

            public void getName(AccessibleEvent e) {
                e.result = getModel().toString();
            }

        };
    }

    protected void createEditPolicies() {
        installEditPolicy(EditPolicy.COMPONENT_ROLE,
                new TableElementEditPolicy());
    }

    /* Returns the List of children model objects, from this EditPart's model
     * object, which should have EditParts created and added as this edit part's
     * children.
     */
    protected List getModelChildren() {
        //returns tables or columns
        if (getModel() instanceof TablesContainer) {
            // Each table in the container gets its own child edit part.
            return ((TablesContainer) getModel()).getTables();
        }

        // Any other model, such as a single table, gets the default child list from GEF.
        return super.getModelChildren();
    }

    public void activate() {
        // The guard keeps activate from adding this part as a listener twice when it is called
        // again.
        if (isActive()) {
            return;
        }
        super.activate();
        getVisualElement().addPropertyChangeListener(this);
    }

    public void deactivate() {
        if (!isActive()) {
            return;
        }
        super.deactivate();
        // The listener is removed only on a real deactivation, matching the single registration in
        // activate.
        getVisualElement().removePropertyChangeListener(this);
    }

    protected AccessibleEditPart getAccessibleEditPart() {
        if (m_accEditPart == null) {
            m_accEditPart = createAccessible();
        }
        return m_accEditPart;
    }

    /* (non-Javadoc)
     * @see org.eclipse.gef.GraphicalEditPart#getModelSourceConnections()
     * Returns the List of Connection model objects for which this edit part's
     * model is the source.
     */
    protected List getModelSourceConnections() {
        if (getModel() instanceof VisualTable) {
            return ((VisualTable) getModel()).getSourceJoins();
        } else {
            // Only tables have joins, so no connection parts are created for other models.
            return Collections.EMPTY_LIST;
        }
    }

    /* (non-Javadoc)
     * @see org.eclipse.gef.GraphicalEditPart#getModelTargetConnections()
     * Returns the List of Connection model objects for which this edit part's
     * model is the target.
     */
    protected List getModelTargetConnections() {
        if (getModel() instanceof VisualTable) {
            return ((VisualTable) getModel()).getTargetJoins();
        } else {
            return Collections.EMPTY_LIST;
        }
    }

    // ---------------------------------------- PropertyChangeListener
    // is called if something happens in the model
    // call the observing editparts "refresh" methods
    public void propertyChange(PropertyChangeEvent evt) {
        String prop = evt.getPropertyName();
        // For "TABLES" an Integer old value marks an insert: it is the index and the new value is
        // the added table. Any other old value is the removed table, whose edit part is looked up
        // in the viewer's registry.
        if ("TABLES".equals(prop)) {
            if (evt.getOldValue() instanceof Integer) {
                addChild(createChild(evt.getNewValue()),
                        ((Integer) evt.getOldValue()).intValue());
            } else {
                removeChild((EditPart) getViewer().getEditPartRegistry().get(
                        evt.getOldValue()));
            }
        }

        if ("COLUMNS".equals(prop)) {
            // New columns are always appended, so child order follows the order of the events.
            addChild(createChild(evt.getNewValue()), getChildren().size());
        } else if (prop.equals("Table.Target.Join")) {
            refreshTargetConnections(); // join-to at this table
        } else if (prop.equals("Table.Source.Join")) {
            refreshSourceConnections(); // join-from at this table
        } else if (prop.equals(VisualElement.ID_SIZE)
                || prop.equals(VisualElement.ID_LOCATION)) {
            refreshVisuals();
        }
    }

    protected void refreshVisuals() {

        Point loc = getVisualElement().getLocation();
        Dimension size = getVisualElement().getSize();

        // The model's location and size alone define the bounds. No preferred-size fallback is
        // applied here.
        Rectangle r = new Rectangle(loc, size);

        // set the current constraints of Tablefigure according to the model (=rectangle r)
        ((GraphicalEditPart) getParent()).setLayoutConstraint(this, getFigure(),
                r);

    }

    /**
     * Every model given to this part must be a VisualElement, or activate and refreshVisuals fail
     * on this cast.
     */
    private VisualElement getVisualElement() {
        return (VisualElement) getModel();
    }
}
