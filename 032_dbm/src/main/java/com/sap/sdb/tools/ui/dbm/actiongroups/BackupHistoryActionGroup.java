/*
 * Action group for a backup history view. The context menu places an optional recovery action
 * between task separators and adds Properties for a single selection. updateActionBars pushes the
 * current selection into both actions before the bars refresh, and both runDefaultAction and
 * runPropertyDialogAction open the property dialog.
 */
package com.sap.sdb.tools.ui.dbm.actiongroups;

import com.sap.sdb.tools.ui.dbm.actions.RecoveryAction;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.dialogs.PropertyDialogAction;

public class BackupHistoryActionGroup extends BaseActionGroup {

	/**
	 * Only hides the menu entry; the recovery action is still created and kept updated.
	 */
	private boolean hideRecoveryAction;
	private RecoveryAction recoveryAction;
	private PropertyDialogAction propertyDialogAction;

	
	public BackupHistoryActionGroup(IShellProvider shellProvider, ISelectionProvider selectionProvider, boolean hideRecoveryAction) {
		super(shellProvider, selectionProvider);
		this.hideRecoveryAction = hideRecoveryAction;
		makeActions();
	}

	public void fillContextMenu(IMenuManager menu) {
		IStructuredSelection selection = (IStructuredSelection)getContext().getSelection();
		
		menu.add(new Separator("tasks"));
		if (!hideRecoveryAction) {
			menu.add(recoveryAction);
		}
		menu.add(new Separator("tasks-end"));
	
		menu.add(new Separator("additions"));
		menu.add(new Separator("additions-end"));
		
		if (selection.size() == 1) {
			propertyDialogAction.selectionChanged(selection);
			menu.add(propertyDialogAction);
		}
	}
	
	public void updateActionBars() {
		// Keeps both actions in step with the selection whenever the bars are refreshed.
		recoveryAction.selectionChanged(getStructuredSelection());
		propertyDialogAction.selectionChanged(getStructuredSelection());
		super.updateActionBars();
	}

	public void dispose() {
		if (recoveryAction != null) {
			recoveryAction.dispose();
		}
		propertyDialogAction.dispose();
		super.dispose();
	}
	
	public IAction[] getGlobalActions() {
		return new IAction[] {propertyDialogAction};
	}

	public void runDefaultAction() {
		propertyDialogAction.run();
	}

	public void runPropertyDialogAction() {
		propertyDialogAction.run();
	}
	
	private void makeActions() {
		recoveryAction = new RecoveryAction(); 
		// makeActions runs from the constructor after super, so shellProvider is already set here.
		recoveryAction.init(shellProvider.getShell());
		
		propertyDialogAction = new PropertyDialogAction(shellProvider, selectionProvider);
		propertyDialogAction.setId(ActionFactory.PROPERTIES.getId());
	}
	
}
