/*
 * Base for the paged category nodes: open and close do nothing, and refresh drops all children
 * before the base refresh. Subclasses must supply checkForContinue to manage their Continue
 * marker.
 */
package com.sap.sdb.tools.resources.usermanagement.impl;

import com.sap.sdb.tools.resources.base.ResourceExtension;
import com.sap.sdb.tools.resources.usermanagement.IContinue;
import com.sap.sdb.tools.resources.usermanagement.Log;

public abstract class ResourceExt extends ResourceExtension implements IContinue {

    public void open() {
    }

    public void close() {
    }

    public boolean canRefresh() {
        Log.getLogger().trace();

        return true;
    }

    public void refresh() {
        Log.getLogger().trace();

        removeAllChildren();
        super.refresh();
    }

    protected abstract void checkForContinue();
}
