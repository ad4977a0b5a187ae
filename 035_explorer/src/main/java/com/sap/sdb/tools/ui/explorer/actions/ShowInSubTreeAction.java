/*
 * Shows the first selected resource in a sub-tree view. An open sub-tree view with null input is
 * reused if there is one. Otherwise a new instance is opened, with a secondary id numbered one
 * above the highest already in use.
 */
package com.sap.sdb.tools.ui.explorer.actions;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.ui.actions.BaseResourceAction;
import com.sap.sdb.tools.ui.explorer.ExplorerSubTreeView;
import com.sap.sdb.tools.ui.explorer.Logger;

import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;

/**
 * Der Delegate f√ºr den ShowInSubTree Context-Menu Eintrag des
 * ExplorerViews Das aktuell selektierte Element wird in Eigenen
 * ExplorerSubTreeView angezeigt
 */
public class ShowInSubTreeAction extends BaseResourceAction {

    public void run() {
        IResource resource = getFirstSelectedResource();
        // Without a selected resource there is nothing to show, so no view is opened.
        if (resource == null) {
            return;
        }
        // maxNum is the highest instance number seen; it stays 0 only if no sub-tree view
        // reference exists at all.
        int maxNum = 0;
        ExplorerSubTreeView viewToUse = null;
        IViewReference[] viewReferences = getWorkbenchPart().getSite().getPage().getViewReferences();
        for (int i = 0; i < viewReferences.length; i++) {
            if (viewReferences[i].getId().equals("com.sap.sdb.tools.ui.explorer.subtreeView")) {
                ExplorerSubTreeView view = (ExplorerSubTreeView) viewReferences[i].getView(false);
                // views not yet restored have no instance
                if (view != null && view.getInput() == null && viewToUse == null) {
                    // The viewToUse test makes the first free view found win.
                    viewToUse = view;
                }
                if (viewReferences[i].getSecondaryId() != null) {
                    // A secondary id is the view id with a number appended; for example, a suffix
                    // of 3 gives n = 3. parseInt throws if the suffix is not numeric.
                    String id = viewReferences[i].getSecondaryId().substring("com.sap.sdb.tools.ui.explorer.subtreeView".length());
                    int n = Integer.parseInt(id);
                    if (maxNum < n) {
                        maxNum = n;
                    }
                } else if (maxNum < 1) {
                    // The primary instance, which has no secondary id, counts as number 1.
                    maxNum = 1;
                }

            }
        }

        try {
            if (viewToUse == null) {
                // No sub-tree view exists, so the primary instance is opened. Example: if only the
                // primary exists, maxNum is 1 and the new secondary id ends in 2.
                if (maxNum == 0) {
                    viewToUse = (ExplorerSubTreeView) getWorkbenchPart().getSite().getPage().showView("com.sap.sdb.tools.ui.explorer.subtreeView");
                } else {
                    String id = "com.sap.sdb.tools.ui.explorer.subtreeView" + Long.toString(maxNum + 1);
                    viewToUse = (ExplorerSubTreeView) getWorkbenchPart().getSite().getPage().showView("com.sap.sdb.tools.ui.explorer.subtreeView", id, IWorkbenchPage.VIEW_ACTIVATE);
                }
            }
        } catch (PartInitException e) {
            // If opening fails, viewToUse stays null and the resource is not shown.
            Logger.log(e);
        }
        if (viewToUse != null) {
            viewToUse.setInput(resource);
        }

    }
}
