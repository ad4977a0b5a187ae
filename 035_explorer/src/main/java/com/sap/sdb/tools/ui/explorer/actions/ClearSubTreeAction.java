/*
 * A view action delegate that empties an ExplorerSubTreeView by setting its input to null. init
 * captures the view, and run acts on it later when the button is pressed.
 */
package com.sap.sdb.tools.ui.explorer.actions;

import com.sap.sdb.tools.ui.explorer.ExplorerSubTreeView;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Der Delegate des ClearSubTreeView Buttons des ExplorerSubTreeView
 */
public class ClearSubTreeAction implements IViewActionDelegate {

    /**
     * Set only by init; until then it is null and run does nothing.
     */
    private IWorkbenchPart part;

    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.IViewActionDelegate#init(org.eclipse.ui.IViewPart)
     */
    public void init(IViewPart view) {
        part = view;
    }

    /*
     * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
     */
    public void run(IAction action) {
        // Only sub-tree views are cleared; any other part, or a null part, makes run a no-op.
        if (part instanceof ExplorerSubTreeView) {
            ExplorerSubTreeView view = (ExplorerSubTreeView) part;
            if (view != null) {
                // A view with null input is the one ShowInSubTreeAction picks for reuse, so
                // clearing frees this view for the next "show in sub-tree".
                view.setInput(null);
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
     */
    public void selectionChanged(IAction action, ISelection selection) {
    }

}
