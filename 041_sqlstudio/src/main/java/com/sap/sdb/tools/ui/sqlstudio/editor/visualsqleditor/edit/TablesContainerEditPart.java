/*
 * Root edit part of the visual SQL diagram: it makes the container figure and installs the
 * component and layout policies, and its visuals never change after creation.
 */
package com.sap.sdb.tools.ui.sqlstudio.editor.visualsqleditor.edit;

import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.MarginBorder;
import org.eclipse.draw2d.XYLayout;
import org.eclipse.gef.ConnectionEditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.Request;
import org.eclipse.gef.editpolicies.RootComponentEditPolicy;

/**
 * The diagram: the tables at their model bounds on an XY layout. It cannot be deleted and has no
 * connections of its own.
 */
public class TablesContainerEditPart extends VisualEditPart {

	protected IFigure createFigure() {
		Figure figure = new Figure();
		// XYLayout puts each child at the rectangle given as its constraint, 5 pixels inside the
		// margin border.
		figure.setLayoutManager(new XYLayout());
		figure.setBorder(new MarginBorder(5));
		return figure;
	}

	protected void createEditPolicies() {
		installEditPolicy(EditPolicy.COMPONENT_ROLE, new RootComponentEditPolicy());
		// Layout requests on the diagram, such as placing tables, are answered by this policy.
		installEditPolicy(EditPolicy.LAYOUT_ROLE, new TablesContainerLayoutEditPolicy());
	}

	/**
	 * Left empty because nothing on the container's figure depends on the model.
	 */
	protected void refreshVisuals() {
	}

	public ConnectionAnchor getSourceConnectionAnchor(ConnectionEditPart connection) {
		return null;
	}

	public ConnectionAnchor getSourceConnectionAnchor(Request request) {
		return null;
	}

	public ConnectionAnchor getTargetConnectionAnchor(ConnectionEditPart connection) {
		return null;
	}

	public ConnectionAnchor getTargetConnectionAnchor(Request request) {
		return null;
	}
}
