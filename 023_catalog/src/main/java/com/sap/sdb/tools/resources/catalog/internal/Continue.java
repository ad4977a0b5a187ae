/*
 * A placeholder child that stands for more rows left in an open result set. Expanding it fetches
 * its deferred children by asking its parent folder or schema to load the next batch through
 * continueItems. A CatalogFolder parent then deletes this placeholder and may add a new one. It
 * cannot be deleted, copied, pasted or dragged.
 */
package com.sap.sdb.tools.resources.catalog.internal;

import com.sap.sdb.tools.resources.base.IResource;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.progress.IElementCollector;

public class Continue extends CatalogObject {
    public Continue(String name) {
        super(name);
        setDeferredChildren(true);
    }

    public void fetchDeferredChildren(IElementCollector collector, IProgressMonitor monitor) {
        IResource tmp = getParent();
        if (tmp instanceof SchemaSDB) {
            ((SchemaSDB) tmp).continueItems(monitor);
        }
        if (tmp instanceof CatalogFolder) {
            ((CatalogFolder) tmp).continueItems(monitor);
        }
        super.fetchDeferredChildren(collector, monitor);
    }

    public String getIcon() {
        return "icons/full/obj16/continue.gif";
    }

    public boolean canDelete() {
        return false;
    }

    public boolean canCopy() {
        return false;
    }

    public boolean canPaste() {
        return false;
    }

    public boolean canDrag() {
        return false;
    }

    /**
     * Integer.MAX_VALUE is above any other category value, such as the 0 that CatalogObject
     * returns.
     */
    public int getCategory() {
        return Integer.MAX_VALUE;
    }
}
