/*
 * Refreshes the resource it is given and always reports success, because run returns true
 * unconditionally.
 */
package com.sap.sdb.tools.resources.catalog.action;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.ui.actions.IResourceActionDelegate;

public class RefreshAction implements IResourceActionDelegate {
    public boolean run(IResource resource) {
        resource.refresh();
        return true;
    }
}
