/*
 * Clears every entry from the action manager when this view action delegate runs. Its enabled
 * state depends on whether the manager holds any actions, not on the selection.
 */
package com.sap.sdb.tools.ui.dbm.views.actions;

import com.sap.sdb.tools.dbm.DBMPlugin;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

public class RemoveAllActionsAction implements IViewActionDelegate {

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
        // Removes every action at once, regardless of which rows are selected.
        DBMPlugin.getDMManagement().getActionManager().removeAllActions();
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
     */
    public void selectionChanged(IAction action, ISelection selection) {
        // The enabled state is recalculated only when the selection changes, so it can lag behind
        // additions or removals that happen without a selection change.
        action.setEnabled(DBMPlugin.getDMManagement().getActionManager().hasActions());
    }
}
