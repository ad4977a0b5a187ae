/*
 * Answers a delete request on a join connection with a JoinCommand that carries only the host's
 * Join model. Unlike the reconnect and add paths, it sets no source table, target table or column
 * index.
 */
package com.sap.sdb.tools.ui.sqlstudio.editor.visualsqleditor.edit;

import com.sap.sdb.tools.ui.sqlstudio.editor.visualsqleditor.model.Join;
import com.sap.sdb.tools.ui.sqlstudio.editor.visualsqleditor.model.commands.JoinCommand;

import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.ConnectionEditPolicy;
import org.eclipse.gef.requests.GroupRequest;

public class JoinEditPolicy extends ConnectionEditPolicy {

	protected Command getDeleteCommand(GroupRequest request) {
		JoinCommand cmd = new JoinCommand();
		cmd.setJoin((Join)getHost().getModel());
				
		
		return cmd;
	}
	
}
