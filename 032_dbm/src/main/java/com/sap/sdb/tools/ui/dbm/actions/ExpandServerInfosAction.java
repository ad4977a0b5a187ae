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
        // Loading starts only while the node is empty. The connection runs on a background
        // thread and the UI work is queued with asyncExec, so run returns at once.
        if (serverInfos.size() == 0) {
            final IWorkbench wb = PlatformUI.getWorkbench();
            wb.getDisplay().asyncExec(new Runnable() {
                public void run() {
                    // The placeholder stays visible while getDMDatabase connects. It is removed
                    // before the refresh.
                    serverInfos.addPendingItem("Connecting ...");
                    new Thread(new Runnable() {
                        public void run() {
                            serverInfos.getDMDatabase();
                            wb.getDisplay().asyncExec(new Runnable() {
                                public void run() {
                                    serverInfos.removePendingItem();
                                    serverInfos.refresh();
                                }
                            });
                        }
                    }).start();
                }
            });
        }
        return false;
    }
}
