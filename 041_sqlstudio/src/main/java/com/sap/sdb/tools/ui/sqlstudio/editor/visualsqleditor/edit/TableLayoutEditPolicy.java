/*
 * Turns dropping a column onto a column of this table into a join. For add requests,
 * getInsertionReference finds the column under the drop point. createAddCommand then builds a
 * JoinCommand from the dragged column to that column. Move, create, clone and dependant-delete
 * requests get null commands.
 */
package com.sap.sdb.tools.ui.sqlstudio.editor.visualsqleditor.edit;

import com.sap.sdb.tools.ui.sqlstudio.dbutil.MaxDBColumn;
import com.sap.sdb.tools.ui.sqlstudio.editor.visualsqleditor.figures.JoinAnchor;
import com.sap.sdb.tools.ui.sqlstudio.editor.visualsqleditor.model.Join;
import com.sap.sdb.tools.ui.sqlstudio.editor.visualsqleditor.model.VisualTable;
import com.sap.sdb.tools.ui.sqlstudio.editor.visualsqleditor.model.commands.JoinCommand;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.OrderedLayoutEditPolicy;
import org.eclipse.gef.requests.ChangeBoundsRequest;
import org.eclipse.gef.requests.CreateRequest;

public class TableLayoutEditPolicy extends OrderedLayoutEditPolicy {

	protected Command createAddCommand(EditPart child, EditPart after) {
		
		// Only column parts can start a join; dropping anything else yields no command.
		if (!(child instanceof ColumnEditPart))
		    return null;
		
		JoinCommand command = new JoinCommand();
		
		command.setJoin(new Join());
		command.setSource((VisualTable)child.getParent().getModel());
		// The source is the table that owns the dragged column, at that column's position.
		command.setSourceColumnIndex(((MaxDBColumn)child.getModel()).getPos());
		
		// With no reference column, the command carries only a source and no target.
		if (after != null)
		{
		    command.setTarget((VisualTable)after.getParent().getModel());
		    command.setTargetColumnIndex(((MaxDBColumn)after.getModel()).getPos());	        
		}
		
		return command;
	}

	protected Command createMoveChildCommand(EditPart child, EditPart after) {
		return null;
	}

	protected Command getCreateCommand(CreateRequest request) {
		return null;
	}

	protected Command getDeleteDependantCommand(Request request) {
		return null;
	}

	protected EditPart getInsertionReference(Request request) {
		
		// Only add requests look up a reference column; every other request type gets null.
		if (request.getType().equals(RequestConstants.REQ_ADD))
		{
			JoinAnchor anchor = (JoinAnchor) ((TableEditPart)getHost()).getTargetConnectionAnchor(request);
			
			int colNumber = anchor.getColumnNumber();
			
			// Anchor column numbers start at 1 and child indices at 0. Column number 3 picks child
			// index 2. This assumes the children are in column order.
			EditPart colPart = (EditPart)((TableEditPart)getHost()).getChildren().get(colNumber-1);
			
			return colPart;			
		}
		
		return null;
	}

	protected Command getCloneCommand(ChangeBoundsRequest request) {
		return null;
	}
}
