/*
 * Base class for the view action groups. It keeps the shell and selection providers for subclasses
 * to build actions from, remembers the action bars it was filled into, and on request re-installs
 * the subclass's global actions on those bars. fillActionBars must run before
 * setGlobalActionHandlers, which otherwise does nothing.
 */
package com.sap.sdb.tools.ui.dbm.actiongroups;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.actions.ActionGroup;

/**
 * Extends ActionGroup to include more functionality, like having
 * a shell provider and a selection provider.  These are useful
 * in creating actions in filling context menus.
 */
abstract public class BaseActionGroup extends ActionGroup {

	protected IShellProvider shellProvider;
	protected ISelectionProvider selectionProvider;
	protected IActionBars actionBars;
	
	public BaseActionGroup(IShellProvider shellProvider, ISelectionProvider selectionProvider) {
		super();
		this.shellProvider = shellProvider;
		this.selectionProvider = selectionProvider;
	}
	
	public void fillActionBars(IActionBars actionBars) {
		this.actionBars = actionBars;
		super.fillActionBars(actionBars);
	}

	public IStructuredSelection getStructuredSelection() {
		return (IStructuredSelection)getContext().getSelection();
	}

	public void setGlobalActionHandlers() {
		if (actionBars != null) {
			// All handlers are cleared first so that handlers from another group do not linger;
			// each action is then keyed by its own id, which the subclasses set from
			// ActionFactory.
			actionBars.clearGlobalActionHandlers();
			IAction[] actions = getGlobalActions();
			if (actions != null) {
				for (int i = 0; i < actions.length; i++) {
					actionBars.setGlobalActionHandler(actions[i].getId(), actions[i]);
				}
			}
			actionBars.updateActionBars();
		}
	}
	
	abstract public IAction[] getGlobalActions();
	
	/**
	 * Fields are nulled so the group drops its references to the providers; subclasses dispose
	 * their own actions before calling this.
	 */
	public void dispose() {
		shellProvider = null;
		selectionProvider = null;
		actionBars = null;
		super.dispose();
	}

}
