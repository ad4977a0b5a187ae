package com.sap.sdb.tools.ui.dbm.actions;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.management.IServerInfos;
import com.sap.sdb.tools.ui.actions.IResourceActionDelegate;

import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

/**
 * Expansion hook that loads server infos the first time their node is opened.
 */
public class ExpandServerInfosAction implements IResourceActionDelegate {

    public boolean run(IResource resource) {
        // The resource must be an IServerInfos, or this cast throws.
        final IServerInfos serverInfos = (IServerInfos) resource;
        // Loading starts only while the node is empty. asyncExec queues it on the UI thread, so
        // run returns at once.
        if (serverInfos.size() == 0) {
            IWorkbench wb = PlatformUI.getWorkbench();
            wb.getDisplay().asyncExec(new Runnable() {
                public void run() {
                    // The placeholder stays visible while getDMDatabase connects. It is removed
                    // before the refresh.
                    serverInfos.addPendingItem("Connecting ...");
                    serverInfos.getDMDatabase();
                    serverInfos.removePendingItem();
                    serverInfos.refresh();
                }
            });
        }
        return false;
    }
}
