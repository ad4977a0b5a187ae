package com.sap.sdb.tools.ui.usermanagement.actions;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.core.ui.CoreUIPlugin;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Represents the connect user action.
 */
public class UserConnectAction extends Action {
	private IWorkbenchPart part;
	
	/**
	 * Creates an instance of this action.
	 * @param part the workbench part
	 */
	public UserConnectAction(IWorkbenchPart part) {
		super();
		this.part = part;
	}
		
	/**
	 * @see org.eclipse.jface.action.Action#run()
	 */
	@Override
    public void run() {
		// Only connects when the core user is not open, so running it again does not reconnect.
		if (!CorePlugin.getCoreUser().isOpen()) {
			CoreUIPlugin.connectUser(false);
		}
	}
}
