/*
 * Handles free placement of tables on the container. Moves and resizes become a SetLocationCommand
 * with the new rectangle. A clone request becomes one CloneCommand that holds the request location
 * and each selected edit part. Add, create and dependant-delete requests, and the two-argument
 * constraint change, return null.
 */
package com.sap.sdb.tools.ui.sqlstudio.editor.visualsqleditor.edit;

import com.sap.sdb.tools.ui.sqlstudio.editor.visualsqleditor.model.VisualTable;
import com.sap.sdb.tools.ui.sqlstudio.editor.visualsqleditor.model.commands.CloneCommand;
import com.sap.sdb.tools.ui.sqlstudio.editor.visualsqleditor.model.commands.SetLocationCommand;

import java.util.Iterator;

import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.gef.editpolicies.XYLayoutEditPolicy;
import org.eclipse.gef.requests.ChangeBoundsRequest;
import org.eclipse.gef.requests.CreateRequest;

public class TablesContainerLayoutEditPolicy extends XYLayoutEditPolicy {

	protected Command createAddCommand(EditPart child, Object constraint) {
		return null;
	}

	protected Command createChangeConstraintCommand(EditPart child,
			Object constraint) {
		
		return null;
	}
	
	/**
	 * This request-aware form overrides the one that would delegate to the two-argument version,
	 * so move and resize still produce a command.
	 */
	protected Command createChangeConstraintCommand(ChangeBoundsRequest request, EditPart child, Object constraint) {
			
		SetLocationCommand cmd = new SetLocationCommand();

		VisualTable part = (VisualTable)child.getModel();
        
        cmd.setPart(part);
        // In an XY layout the constraint is the table's new bounds rectangle.
        cmd.setLocation((Rectangle)constraint);
        
        return cmd;
	}

	protected Command getDeleteDependantCommand(Request request) {
		return null;
	}

	protected Command getCreateCommand(CreateRequest request) {
		return null;
	}

	protected Command getCloneCommand(ChangeBoundsRequest request) {
		CloneCommand cmd = new CloneCommand();
        cmd.setLocation(request.getLocation());
        // Every edit part in the request is added in iteration order, and each is cast to
        // AbstractGraphicalEditPart.
        Iterator i = request.getEditParts().iterator();
        while(i.hasNext()){
            cmd.addEditPart((AbstractGraphicalEditPart)i.next());
        }
        return cmd;
	}
}
