package com.sap.sdb.tools.ui.sqlstudio.editor.visualsqleditor.edit;

import org.eclipse.draw2d.PolylineConnection;
import org.eclipse.gef.editpolicies.ConnectionEndpointEditPolicy;

/**
 * Handles at both ends of a selected join; the line is drawn wider while the join is selected.
 */
public class JoinEndpointEditPolicy extends ConnectionEndpointEditPolicy {

	protected void addSelectionHandles() {
		super.addSelectionHandles();
		((PolylineConnection) getHostFigure()).setLineWidth(2);
	}

	protected void removeSelectionHandles() {
		super.removeSelectionHandles();
		((PolylineConnection) getHostFigure()).setLineWidth(1);
	}
}
