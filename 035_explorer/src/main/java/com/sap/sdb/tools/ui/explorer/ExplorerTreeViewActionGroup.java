/*
 * Adds connect and connect-as buttons to the base tree view action group. makeActions creates both
 * buttons before the base actions, and fillActionBars puts them first on the toolbar.
 * updateActionBars swaps the connect button's icon and tooltip by the core user's open state and
 * disables connect-as while a user is open.
 */
package com.sap.sdb.tools.ui.explorer;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.resources.ResourceImages;
import com.sap.sdb.tools.ui.explorer.actions.ConnectUserAction;
import com.sap.sdb.tools.ui.explorer.actions.ConnectUserAsAction;
import com.sap.sdb.tools.ui.treeview.TreeView;
import com.sap.sdb.tools.ui.treeview.TreeViewActionGroup;

import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.ui.IActionBars;

/**
 * Defines the set of <code>ExplorerTreeView</code> actions.
 */
public class ExplorerTreeViewActionGroup extends TreeViewActionGroup {

	/**
	 * One action serves as both connect and disconnect, depending on whether a user is open.
	 */
	private ConnectUserAction		connectUserAction;
	private ConnectUserAsAction		connectUserAsAction;
	
	/**
	 * Constructor.
	 * 
	 * @param treeView the tree view.
	 */
	public ExplorerTreeViewActionGroup(TreeView treeView) {
		super(treeView);
	}

	/**
	 * Fill the action bars.
	 * 
	 * @see org.eclipse.ui.actions.ActionGroup#fillActionBars(org.eclipse.ui.IActionBars)
	 */
	public void fillActionBars(IActionBars actionBars) {
		IToolBarManager toolBar = actionBars.getToolBarManager();
		// Added before the base fill, so these two buttons come first on the toolbar.
		toolBar.add(connectUserAction);
		toolBar.add(connectUserAsAction);
		
		super.fillActionBars(actionBars);
	}
	
	/**
	 * Update the actions.
	 */
	public void updateActionBars() {
		
		// For example, while a user is open the icon is "disconnect" and connect-as is disabled;
		// after closing, the icon is "connect" and connect-as is enabled again.
		if (CorePlugin.getCoreUser().isOpen()) {
			connectUserAction.setImageDescriptor(ResourceImages.getToolImageDescriptor("disconnect", true));
			connectUserAction.setToolTipText("Disconnect User");
			connectUserAsAction.setEnabled(false);
		} else {
			connectUserAction.setImageDescriptor(ResourceImages.getToolImageDescriptor("connect", true));
			connectUserAction.setToolTipText("Connect User");
			connectUserAsAction.setEnabled(true);
		}
				
		super.updateActionBars();
	}
	
	/**
	 * Make the actions for the group.
	 */
	protected void makeActions() {
		// Both actions are built from the owning tree view before the base actions are made.
		connectUserAction 	= new ConnectUserAction(getTreeView());
		connectUserAsAction = new ConnectUserAsAction(getTreeView());
		
		super.makeActions();
	}
	
}
