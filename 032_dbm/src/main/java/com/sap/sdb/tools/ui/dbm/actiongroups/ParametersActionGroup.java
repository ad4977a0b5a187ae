package com.sap.sdb.tools.ui.dbm.actiongroups;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.dialogs.PropertyDialogAction;

/**
 * Offers fixed new, open and additions groups, plus the property dialog for single selections.
 */
public class ParametersActionGroup extends BaseActionGroup {
	private PropertyDialogAction propertyDialogAction;
	
	/**
	 * Constructor
	 */
    public ParametersActionGroup(IShellProvider shellProvider,
        ISelectionProvider selectionProvider) {
        super(shellProvider, selectionProvider);
        this.makeActions();
    }
    
    /*
	 * (non-Javadoc)
	 * @see com.sap.sdb.tools.ui.dbm.actiongroups.BaseActionGroup#fillContextMenu(org.eclipse.jface.action.IMenuManager)
	 */
	public void fillContextMenu(IMenuManager menu) {
		// The context must be set before the menu is filled, and its selection must be an
		// IStructuredSelection or this cast throws ClassCastException.
		IStructuredSelection selection = (IStructuredSelection)getContext().getSelection();
        
        // standard menu group for new operations
        menu.add(new Separator("new")); //$NON-NLS-1$
        menu.add(new Separator("new-end")); //$NON-NLS-1$
        
        // command to open something in a TB-tab
        menu.add(new Separator("open")); //$NON-NLS-1$
        
        // additions group
        menu.add(new Separator("additions")); //$NON-NLS-1$
        menu.add(new Separator("additions-end")); //$NON-NLS-1$
                
        // Properties is offered only for exactly one selected element. An empty selection or a
        // multiple selection gets no entry.
        if(selection.size() == 1) {
	        // property dialog
        	propertyDialogAction.selectionChanged(selection);
	        menu.add(propertyDialogAction);
        }
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.actions.ActionGroup#updateActionBars()
	 */
	public void updateActionBars() {
		// The action is synced to the current selection before the base class refreshes the action
		// bars.
		propertyDialogAction.selectionChanged(getStructuredSelection());
        // update action bar labels
		super.updateActionBars();
	}
	
	/*
     * (non-Javadoc)
     * @see org.eclipse.ui.actions.ActionGroup#dispose()
     */
	public void dispose() {
		propertyDialogAction.dispose();
		super.dispose();
	}
	
	/*
     * (non-Javadoc)
     * @see com.sap.sdb.tools.ui.dbm.actiongroups.BaseActionGroup#getGlobalActions()
     */
	public IAction[] getGlobalActions() {
    	return new IAction[] { propertyDialogAction };
	}
    
    /**
     * Runs the default action, i.e. the property dialog.
     */
    public void runDefaultAction() {
    	// This does the same as runPropertyDialogAction, because the property dialog is the
    	// default action.
    	propertyDialogAction.run();
    }
    
    /**
     * Runs the property dialog action associated with it.
     */
    public void runPropertyDialogAction() {
        propertyDialogAction.run();
    }
	
    private void makeActions() {
        // double click default action
    	propertyDialogAction = new PropertyDialogAction(shellProvider, selectionProvider);
    	// The PROPERTIES id routes the workbench Properties command to this action.
    	propertyDialogAction.setId(ActionFactory.PROPERTIES.getId());
    }
}
