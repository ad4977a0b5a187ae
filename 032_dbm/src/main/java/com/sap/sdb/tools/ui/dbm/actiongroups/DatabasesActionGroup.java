/*
 * Builds the context menu and global action list for a databases view around a single
 * properties-dialog action. The action is created once in the constructor from the inherited shell
 * and selection providers. fillContextMenu lays out the named separator groups and then adds that
 * action only when it applies to the current selection. The same instance is returned as the only
 * global action and is disposed with the group.
 */
package com.sap.sdb.tools.ui.dbm.actiongroups;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.dialogs.PropertyDialogAction;

public class DatabasesActionGroup extends BaseActionGroup {
	private PropertyDialogAction propertyDialogAction;
	
    public DatabasesActionGroup(IShellProvider shellProvider,
        ISelectionProvider selectionProvider) {
        super(shellProvider, selectionProvider);
        // makeActions reads the inherited shellProvider and selectionProvider fields, so it is
        // called only after the super constructor.
        this.makeActions();
    }
    
    public void fillContextMenu(IMenuManager menu) {
        // The cast requires the group's context to be set and to hold a structured selection; any
        // other selection type throws ClassCastException.
        IStructuredSelection selection = (IStructuredSelection)getContext().getSelection();
        
        // add standard group <separators>
        menu.add(new Separator("top"));
        // Each named group is closed by a matching "-end" separator so contributions can be placed
        // inside a specific group.
        menu.add(new Separator("top-end"));
        menu.add(new Separator("add"));
        menu.add(new Separator("add-end"));
        menu.add(new Separator("new"));
        menu.add(new Separator("new-end"));
        menu.add(new Separator("open"));
        menu.add(new Separator("open-end"));
        menu.add(new Separator("tasks"));
        menu.add(new Separator("tasks-end"));
        menu.add(new Separator("edit"));
        menu.add(new Separator("edit-end"));
        menu.add(new Separator("close"));
        menu.add(new Separator("close-end"));
        menu.add(new Separator("additions"));
        menu.add(new Separator("additions-end"));
        // add actions to standard groups
        if(propertyDialogAction.isApplicableForSelection(selection)) {
        	// The selection is pushed into the action before it is added, so the dialog opens on
        	// the element the menu was raised for.
        	propertyDialogAction.selectionChanged(selection);
        	menu.add(propertyDialogAction);
        }
    }
    
    public void dispose() {
    	propertyDialogAction.dispose();
        super.dispose();
    }
    
    public void updateActionBars() {
        super.updateActionBars();
    }
    
    public IAction[] getGlobalActions() {
    	return new IAction[] { propertyDialogAction };
    }
    
    public PropertyDialogAction getPropertyDialogAction() {
        return propertyDialogAction;
    }
    
    public void runPropertyDialogAction() {
        propertyDialogAction.run();
    }
    
    private void makeActions() {
        propertyDialogAction = new PropertyDialogAction(shellProvider, selectionProvider);
        // Giving it the workbench Properties id ties it to the standard Properties command.
        propertyDialogAction.setId(ActionFactory.PROPERTIES.getId());
    }
}
