/*
 * Handles dragging one end of an existing join onto this table. Each reconnect builds a
 * JoinCommand for that join. It sets this table, and the column number of the anchor under the
 * pointer, as the new source or target. Requests to create a new connection get null commands, so
 * joins are not created through this policy.
 */
package com.sap.sdb.tools.ui.sqlstudio.editor.visualsqleditor.edit;

import com.sap.sdb.tools.ui.sqlstudio.editor.visualsqleditor.figures.JoinAnchor;
import com.sap.sdb.tools.ui.sqlstudio.editor.visualsqleditor.figures.TableFigure;
import com.sap.sdb.tools.ui.sqlstudio.editor.visualsqleditor.model.Join;
import com.sap.sdb.tools.ui.sqlstudio.editor.visualsqleditor.model.VisualTable;
import com.sap.sdb.tools.ui.sqlstudio.editor.visualsqleditor.model.commands.JoinCommand;

import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.GraphicalNodeEditPolicy;
import org.eclipse.gef.requests.CreateConnectionRequest;
import org.eclipse.gef.requests.ReconnectRequest;

public class TableNodeEditPolicy extends GraphicalNodeEditPolicy
{

	protected Command getConnectionCompleteCommand(
			CreateConnectionRequest request) {
		
		return null;
	}

	protected Command getConnectionCreateCommand(CreateConnectionRequest request) 
	{	
		return null;
	}

	
	/**
	 * The host is assumed to be a TableEditPart, as installed by that class.
	 */
	private TableEditPart getTableEditPart()
	{
		return (TableEditPart)getHost();
	}
	
	private VisualTable getTable()
	{
		return (VisualTable)getHost().getModel();
	}
	
	protected Command getReconnectTargetCommand(ReconnectRequest request) {
		
		JoinCommand cmd = new JoinCommand();
		
		cmd.setJoin((Join)request.getConnectionEditPart().getModel());
		
		// The target anchor for the pointer location is assumed to be a JoinAnchor; its column
		// number is passed on unchanged.
		JoinAnchor joinAnchor = (JoinAnchor)getTableEditPart().getTargetConnectionAnchor(request);
		
		cmd.setTarget(getTable());
		cmd.setTargetColumnIndex(joinAnchor.getColumnNumber());
		
		return cmd;
	}

	protected Command getReconnectSourceCommand(ReconnectRequest request) {
		
		JoinCommand cmd = new JoinCommand();
		
		cmd.setJoin((Join)request.getConnectionEditPart().getModel());
		
		// Same lookup as for the target end, but the result becomes the new source table and
		// source column.
		JoinAnchor joinAnchor = (JoinAnchor)getTableEditPart().getSourceConnectionAnchor(request);
		
		cmd.setSource(getTable());
		cmd.setSourceColumnIndex(joinAnchor.getColumnNumber());
		
		return cmd;
	}

	protected TableFigure getTableFigure()
	{
		return (TableFigure) ((GraphicalEditPart)getHost()).getFigure();
	}
}
