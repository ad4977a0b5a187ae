/*
 * Opens a database action entry by running the UI action that matches its type. run takes the
 * first selected element and picks one of four handlers: create database, backup, recovery or drop
 * database. It then gives that handler the stored part and a one-element selection and runs it.
 * The part and selection are set either through the delegate callbacks (setActivePart,
 * selectionChanged with an IAction) or directly through init and the IStructuredSelection
 * overload, as ActionsView does.
 */
package com.sap.sdb.tools.ui.dbm.views.actions;

import com.sap.sdb.tools.databasemanagement.IDM_Action;
import com.sap.sdb.tools.databasemanagement.IDM_BackupAction;
import com.sap.sdb.tools.databasemanagement.IDM_CreateDatabaseAction;
import com.sap.sdb.tools.databasemanagement.IDM_DropDatabaseAction;
import com.sap.sdb.tools.databasemanagement.IDM_RecoveryAction;
import com.sap.sdb.tools.ui.dbm.actions.BackupAction;
import com.sap.sdb.tools.ui.dbm.actions.CreateDatabaseAction;
import com.sap.sdb.tools.ui.dbm.actions.DropDatabaseAction;
import com.sap.sdb.tools.ui.dbm.actions.RecoveryAction;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class OpenActionAction extends Action implements IObjectActionDelegate {
    
    /**
     * Target part handed to the delegated action through its init method. It stays null until init
     * or setActivePart is called.
     */
    private IWorkbenchPart part = null;
    /**
     * Starts as EMPTY, and both selectionChanged methods map null or non-structured input back to
     * EMPTY, so selection is never null.
     */
    private IStructuredSelection selection = StructuredSelection.EMPTY;
    
    /**
     * Constructor.
     */
    public OpenActionAction(){
    }
    
    /**
     * opens the first selected database action with its matching action
     */
    public void run(){
        // On an empty selection getFirstElement returns null, every instanceof test fails and
        // nothing runs. The first element must be an IDM_Action for the cast to succeed.
        IDM_Action dmAction = (IDM_Action)selection.getFirstElement();
        // The branches are tested in this order, so an object that implements more than one of
        // these interfaces is handled by the first one that matches. An action of any other type
        // is ignored.
        if (dmAction instanceof IDM_CreateDatabaseAction) {
            CreateDatabaseAction action = new CreateDatabaseAction();
            action.init(part);
            // The delegated action receives only dmAction, even when more elements are selected.
            action.selectionChanged(new StructuredSelection(dmAction));
            action.run();
        } else if (dmAction instanceof IDM_BackupAction){
            BackupAction action = new BackupAction();
            action.init(part);
            action.selectionChanged(new StructuredSelection(dmAction));
            action.run();
        } else if (dmAction instanceof IDM_RecoveryAction){
            RecoveryAction action = new RecoveryAction();
            action.init(part);
            action.selectionChanged(new StructuredSelection(dmAction));
            action.run();
        } else if (dmAction instanceof IDM_DropDatabaseAction){
            DropDatabaseAction action = new DropDatabaseAction();
            action.init(part);
            action.selectionChanged(new StructuredSelection(dmAction));
            action.run();
        }
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.IObjectActionDelegate#setActivePart(org.eclipse.jface.action.IAction, org.eclipse.ui.IWorkbenchPart)
     */
    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
        part = targetPart;
    }
    
    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
     */
    public void run(IAction action) {
        run();
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
     */
    public void selectionChanged(IAction action, ISelection selection) {
        if (selection instanceof IStructuredSelection)
            this.selection = (IStructuredSelection) selection;
        else
            this.selection = StructuredSelection.EMPTY;
        // When used as a delegate, the action is enabled only while the selection is non-empty.
        action.setEnabled(!this.selection.isEmpty());
    }

    /**
     * @param targetPart the part the action works for
     */
    public void init(IWorkbenchPart targetPart) {
        // Does the same as setActivePart, for callers that have no IAction.
        part = targetPart;
    }
    
    /**
     * @param selection the current selection
     */
    public void selectionChanged(IStructuredSelection selection){
        // Unlike the delegate overload, this one does not touch any action's enabled state.
        if (selection == null)
            this.selection = StructuredSelection.EMPTY;
        else
            this.selection = selection;
    }
}
