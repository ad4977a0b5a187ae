/*
 * Removes every selected entry from the action manager when this view action delegate runs. It is
 * enabled only while the view's selection is non-empty. The selection is captured in
 * selectionChanged and read later by run.
 */
package com.sap.sdb.tools.ui.dbm.views.actions;

import com.sap.sdb.tools.databasemanagement.IDM_Action;
import com.sap.sdb.tools.dbm.DBMPlugin;

import java.util.Iterator;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

public class RemoveActionAction implements IViewActionDelegate {

    private IStructuredSelection selection = StructuredSelection.EMPTY;

    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.IViewActionDelegate#init(org.eclipse.ui.IViewPart)
     */
    public void init(IViewPart view) {
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
     */
    public void run(IAction action) {
    	// Each element is removed one by one, in selection order, so every selected element must
    	// be an IDM_Action for the cast to succeed.
    	Iterator i = selection.iterator();
        while (i.hasNext()){
            IDM_Action dmAction = (IDM_Action) i.next();
            DBMPlugin.getDMManagement().getActionManager().removeAction(dmAction);
        }
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
     */
    public void selectionChanged(IAction action, ISelection selection) {
        // A non-structured selection is replaced by EMPTY, so run then removes nothing.
        if (selection instanceof IStructuredSelection)
            this.selection = (IStructuredSelection) selection;
        else
            this.selection = StructuredSelection.EMPTY;
        // The enabled state follows the selection's emptiness, not whether the manager holds those
        // actions.
        action.setEnabled(!this.selection.isEmpty());
    }
}
