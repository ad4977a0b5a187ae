/*
 * Fills an empty diagnosis-files node when it is expanded: a placeholder item is shown, the
 * management database is fetched, the placeholder removed and the node refreshed, all queued in
 * order on the display thread.
 */
package com.sap.sdb.tools.ui.dbm.actions;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.management.IDiagnosisFiles;
import com.sap.sdb.tools.ui.actions.IResourceActionDelegate;

import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

public class ExpandDiagnosisFilesAction implements IResourceActionDelegate {

    public boolean run(IResource resource) {
        final IDiagnosisFiles diagnosisFiles = (IDiagnosisFiles) resource;
        // Only an empty node loads; a node that already has items is left as it is.
        if (diagnosisFiles.size() == 0) {
            IWorkbench wb = PlatformUI.getWorkbench();
            wb.getDisplay().asyncExec(new Runnable() {
                public void run() {
                    diagnosisFiles.addPendingItem("Connecting ...");
                    diagnosisFiles.getDMDatabase();
                    diagnosisFiles.removePendingItem();
                    diagnosisFiles.refresh();
                }
            });
        }
        // Returns false in every case, whether or not loading was queued.
        return false;
    }
}
