/*
 * Gives tables on the visual SQL diagram a delete command that takes them out of their container.
 */
package com.sap.sdb.tools.ui.sqlstudio.editor.visualsqleditor.edit;

import com.sap.sdb.tools.ui.sqlstudio.editor.visualsqleditor.model.TablesContainer;
import com.sap.sdb.tools.ui.sqlstudio.editor.visualsqleditor.model.VisualTable;
import com.sap.sdb.tools.ui.sqlstudio.editor.visualsqleditor.model.commands.DeleteCommand;

import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.ComponentEditPolicy;
import org.eclipse.gef.requests.GroupRequest;

/**
 * Deletes a table from its container; other elements cannot be deleted.
 */
public class TableElementEditPolicy extends ComponentEditPolicy {

	protected Command createDeleteCommand(GroupRequest request) {
		Object parent = getHost().getParent().getModel();
		// Returning null gives GEF no command to run, so nothing is deleted unless the host is a
		// table inside a TablesContainer.
		if (!(getHost().getModel() instanceof VisualTable) || !(parent instanceof TablesContainer)) {
			return null;
		}
		// The command only records the parent and the table here; the removal happens when it is
		// executed.
		DeleteCommand cmd = new DeleteCommand();
		cmd.setParent((TablesContainer) parent);
		cmd.setTable((VisualTable) getHost().getModel());
		return cmd;
	}
}
