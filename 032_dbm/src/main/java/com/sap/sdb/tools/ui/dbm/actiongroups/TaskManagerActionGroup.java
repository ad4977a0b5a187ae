/*
 * Holds no actions of its own. Its context menu holds only the additions group, which extensions
 * can fill, and it reports no global actions.
 */
package com.sap.sdb.tools.ui.dbm.actiongroups;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.window.IShellProvider;

public class TaskManagerActionGroup extends BaseActionGroup {
	public TaskManagerActionGroup(IShellProvider shellProvider,
	    ISelectionProvider selectionProvider) {
	    super(shellProvider, selectionProvider);
	}

	/*
	 * (non-Javadoc)
	 * @see com.sap.sdb.tools.ui.dbm.actiongroups.BaseActionGroup#fillContextMenu(org.eclipse.jface.action.IMenuManager)
	 */
	public void fillContextMenu(IMenuManager menu) {
        // add additions group to add extensions
		menu.add(new Separator("additions"));
		menu.add(new Separator("additions-end"));
    }
	
	/*
	 * (non-Javadoc)
	 * @see com.sap.sdb.tools.ui.dbm.actiongroups.BaseActionGroup#getGlobalActions()
	 */
	public IAction[] getGlobalActions() {
		// Returns null rather than an empty array, so callers of getGlobalActions must check for
		// null.
		return null;
    }
}
