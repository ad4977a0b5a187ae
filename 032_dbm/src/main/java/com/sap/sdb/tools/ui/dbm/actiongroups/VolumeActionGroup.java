/*
 * Keeps new, edit, view and delete actions for a set of volumes in step with the state of the
 * database that owns them. The constructor builds the actions and then registers the group for
 * state-changed and state-refreshed events. Each such event reruns updateActionBars. That method
 * enables new only while the database runs and edit only while it is offline. runDefaultAction
 * chooses between edit and view by the same offline test. dispose removes the listener when the
 * database still exists and is not disposed.
 */
package com.sap.sdb.tools.ui.dbm.actiongroups;

import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_Event;
import com.sap.sdb.tools.databasemanagement.IDM_EventListener;
import com.sap.sdb.tools.databasemanagement.IDM_Volumes;
import com.sap.sdb.tools.ui.dbm.actions.VolumeDeleteAction;
import com.sap.sdb.tools.ui.dbm.actions.VolumeEditAction;
import com.sap.sdb.tools.ui.dbm.actions.VolumeNewAction;
import com.sap.sdb.tools.ui.dbm.actions.VolumeViewAction;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.ui.actions.ActionFactory;

public class VolumeActionGroup extends BaseActionGroup implements IDM_EventListener {
	private IDM_Volumes dmVolumes;
	private VolumeNewAction newVolumeAction;
	private VolumeEditAction editVolumeAction;
	private VolumeViewAction viewVolumeAction;
	private VolumeDeleteAction deleteVolumeAction;
	
	/**
     * Constructor
     */
    public VolumeActionGroup(IShellProvider shellProvider,
        ISelectionProvider selectionProvider, IDM_Volumes dmVolumes) {
        super(shellProvider, selectionProvider);
        this.dmVolumes = dmVolumes;
        // makeActions needs dmVolumes, so the field is set first. The listener is added only after
        // the actions exist, because any event calls updateActionBars, which uses them.
        this.makeActions();
        // add listener to get informed about changes
        dmVolumes.getDatabase().getEventManager().addListener(this, new int[] {
        	  IDM_Event.DM_EVENT_STATE_CHANGED,
        	  IDM_Event.DM_EVENT_STATE_REFRESHED
        });
    }
    
    /*
     * (non-Javadoc)
     * @see com.sap.sdb.tools.ui.dbm.actiongroups.BaseActionGroup#fillContextMenu(org.eclipse.jface.action.IMenuManager)
     */
    public void fillContextMenu(IMenuManager menu) {
    	menu.add(new Separator("new"));
    	menu.add(newVolumeAction);
    	menu.add(editVolumeAction);
    	menu.add(new Separator("new-end"));
    	menu.add(new Separator("tasks"));
    	menu.add(new Separator("tasks-end"));
    	// Delete sits after the tasks group rather than inside a named group. The view action is
    	// not in the menu but is reached as a global action and as the default action.
    	menu.add(deleteVolumeAction);
    	menu.add(new Separator());
    	menu.add(new Separator("additions"));
    	menu.add(new Separator("additions-end"));
    }
    
    /*
     * (non-Javadoc)
     * @see com.sap.sdb.tools.ui.dbm.actiongroups.BaseActionGroup#updateActionBars()
     */
    public void updateActionBars() {
    	IStructuredSelection selection = getStructuredSelection();
    	// With no selection the database itself stands in, so view and edit still receive an
    	// element.
    	if(selection == null || selection.isEmpty()) {
    		selection = new StructuredSelection(dmVolumes.getDatabase());
    	}
    	if(dmVolumes.getDatabase().getState().isRunning()) {
    		newVolumeAction.setEnabled(true);
            // The new action always gets the database as its selection, whatever volumes are
            // selected.
            newVolumeAction.selectionChanged(new StructuredSelection(dmVolumes.getDatabase()));
    	} else {
    		newVolumeAction.setEnabled(false);
    	}
    	if(dmVolumes.getDatabase().getState().isOffline()) {
    		editVolumeAction.setEnabled(true);
    		editVolumeAction.selectionChanged(selection);
    	} else {
    		editVolumeAction.setEnabled(false);
    	}
    	viewVolumeAction.selectionChanged(selection);
    	// Delete gets the raw selection, not the database fallback, so with nothing selected it
    	// sees a null or empty selection.
    	deleteVolumeAction.selectionChanged(getStructuredSelection());
    	super.updateActionBars();
    }
    
    /**
     * Disposes this group.
     */
    public void dispose() {
       // remove the listener from the database
        IDM_Database dmDatabase = dmVolumes.getDatabase();
        // Skips deregistration when the database is gone or already disposed.
        if(dmDatabase != null && !dmDatabase.isDisposed()) {
        	dmDatabase.getEventManager().removeListener(this);
        }
        dmVolumes = null;
        // Of the four actions only the delete action is disposed.
        newVolumeAction = null;
        if(deleteVolumeAction != null) {
        	deleteVolumeAction.dispose();
	        deleteVolumeAction = null;
        }
        super.dispose();
    }
    
    /**
     * Handles the given event.
     * 
     * @see com.sap.sdb.tools.ui.dbm.actiongroups.BaseActionGroup#updateActionBars()
     */
    public void handleDMEvent(IDM_Event event) {
    	// Every registered event, whatever its kind, triggers a full refresh of the action states.
    	updateActionBars();
    }
    
    /*
     * (non-Javadoc)
     * @see com.sap.sdb.tools.ui.dbm.actiongroups.BaseActionGroup#getGlobalActions()
     */
    public IAction[] getGlobalActions() {
		// New and edit are not exposed globally; they are reached through the menu and the run
		// methods.
		return new IAction[] { deleteVolumeAction, viewVolumeAction };
	}
    
    /**
     * Runs the default action: the edit dialog while the database is offline,
     * otherwise the view dialog.
     */
    public void runDefaultAction() {
    	// For example, an offline database opens the edit dialog, while a running one opens the
    	// read-only view.
    	if(dmVolumes.getDatabase().getState().isOffline()) {
    		editVolumeAction.run();
    	} else {
        	viewVolumeAction.run();
    	}
    }
    
    /**
     * Runs the new volume action associated with it.
     */
    public void runNewVolumeAction() {
        newVolumeAction.run();
    }
    
    /**
     * Runs the edit volume action associated with it.
     */
    public void runEditVolumeAction() {
        editVolumeAction.run();
    }
    
    /**
     * Runs the delete volume action associated with it.
     */
    public void runDeleteVolumeAction() {
        deleteVolumeAction.run();
    }

    /**
     * Create the default actions.
     */
    private void makeActions() {
    	// The new, edit and view actions are built from the volume type and bound to the shell.
    	// Delete is built from the providers instead.
    	newVolumeAction = new VolumeNewAction(dmVolumes.getType());
    	newVolumeAction.init(shellProvider.getShell());
    	editVolumeAction = new VolumeEditAction(dmVolumes.getType());
    	editVolumeAction.init(shellProvider.getShell());
    	viewVolumeAction = new VolumeViewAction(dmVolumes.getType());
    	viewVolumeAction.init(shellProvider.getShell());
    	// double click default action
    	viewVolumeAction.setId(ActionFactory.PROPERTIES.getId());
        // delete action with context definition
        deleteVolumeAction = new VolumeDeleteAction(shellProvider, selectionProvider);
        // The workbench Delete id lets the standard Delete command reach this action.
        deleteVolumeAction.setId(ActionFactory.DELETE.getId());
    }
}
