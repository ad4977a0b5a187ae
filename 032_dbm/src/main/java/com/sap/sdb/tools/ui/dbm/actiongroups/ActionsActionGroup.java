/*
 * Action group for a view that lists database management actions. Its context menu holds empty
 * named separator groups (new, open, edit, additions) for contributions, plus a Properties entry
 * when exactly one item is selected. The property dialog action is the only action created here
 * and the only global handler offered, registered under the standard Properties id so the
 * workbench Properties command reaches it through setGlobalActionHandlers.
 */
package com.sap.sdb.tools.ui.dbm.actiongroups;

import com.sap.sdb.tools.ui.dbm.views.actions.OpenActionAction;
import com.sap.sdb.tools.ui.dbm.views.actions.RemoveActionAction;
import com.sap.sdb.tools.ui.dbm.views.actions.RemoveAllActionsAction;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.dialogs.PropertyDialogAction;

public class ActionsActionGroup extends BaseActionGroup {

	private OpenActionAction openActionAction;
	private RemoveActionAction removeActionAction;
	private RemoveAllActionsAction removeAllActionsAction;
	private PropertyDialogAction propertyDialogAction;
	
	public ActionsActionGroup(IShellProvider shellProvider, ISelectionProvider selectionProvider) {
		super(shellProvider, selectionProvider);
		makeActions();
	}
	
	public void fillContextMenu(IMenuManager menu) {
		// The context's selection is assumed to be structured; the cast fails otherwise.
		IStructuredSelection selection = (IStructuredSelection)getContext().getSelection();

		// Each named pair of separators marks a group that other contributions can add to by id.
		menu.add(new Separator("new"));
		menu.add(new Separator("new-end"));

		menu.add(new Separator("open"));
		menu.add(new Separator("open-end"));

		menu.add(new Separator("edit"));
		menu.add(new Separator("edit-end"));

		menu.add(new Separator("additions"));
		menu.add(new Separator("additions-end"));

		// Properties is offered only for a single selection, and the action is given that
		// selection first so it opens for the right element.
		if (selection.size() == 1) {
			propertyDialogAction.selectionChanged(selection);
			menu.add(propertyDialogAction);
		}
	}

	public void dispose() {
		propertyDialogAction.dispose();
		// The action is disposed before super.dispose nulls the providers it was built from.
		super.dispose();
	}
	
	public void updateActionBars() {
		super.updateActionBars();
	}
	
	public IAction[] getGlobalActions() {
		return new IAction[] {propertyDialogAction};
	}

	public OpenActionAction getOpenActionAction() {
		return openActionAction;
	}

	public RemoveActionAction getRemoveActionAction() {
		return removeActionAction;
	}

	public RemoveAllActionsAction getRemoveAllActionsAction() {
		return removeAllActionsAction;
	}

	public PropertyDialogAction getPropertyDialogAction() {
		return propertyDialogAction;
	}

	public void runPropertyDialogAction() {
		propertyDialogAction.run();
	}

	private void makeActions() {
		propertyDialogAction = new PropertyDialogAction(shellProvider, selectionProvider);
		// The PROPERTIES id is the key setGlobalActionHandlers uses for this handler.
		propertyDialogAction.setId(ActionFactory.PROPERTIES.getId());
	}
	
}
