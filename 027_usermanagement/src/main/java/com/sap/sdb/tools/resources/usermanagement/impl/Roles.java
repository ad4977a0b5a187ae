/*
 * Lists database roles as a deferred child category under a World parent, loading them twenty at a
 * time. fetchDeferredChildren refreshes the role collection from the parent's usermanagement,
 * stores its iterator in m_UMRolesIter and calls loadChildren. loadChildren turns each role into a
 * Role node and then lets checkForContinue add or drop a shared Continue node. The iterator is
 * state carried between calls, so loadChildren and checkForContinue need an earlier
 * fetchDeferredChildren under a World parent.
 */
package com.sap.sdb.tools.resources.usermanagement.impl;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.base.IResourceCategory;
import com.sap.sdb.tools.resources.usermanagement.Log;
import com.sap.sdb.tools.usermanagement.UM_Role;
import com.sap.sdb.tools.usermanagement.UM_Roles;
import com.sap.sdb.tools.usermanagement.UM_RolesIterator;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.progress.IElementCollector;

public class Roles extends ResourceExt implements IResourceCategory {
    /**
     * Iterator over the refreshed roles; each loadChildren call resumes where the previous page
     * stopped.
     */
    private UM_RolesIterator m_UMRolesIter;
    private Continue         m_Cont;

    public Roles() {
        Log.getLogger().trace();

        super.setDeferredChildren(true);
    }

    @Override
    public void open() {
        Log.getLogger().trace();
    }

    @Override
    public void close() {
        Log.getLogger().trace();
    }

    @Override
    public boolean canRefresh() {
        Log.getLogger().trace();

        return true;
    }

    @Override
    public void fetchDeferredChildren(IElementCollector collector, IProgressMonitor monitor) {
        Log.getLogger().trace();

        // Only a World parent supplies the usermanagement; for any other parent no roles are
        // loaded, but super.fetchDeferredChildren still runs.
        IResource resource = getParent();
        if (resource instanceof World) {
            World world = (World) resource;
            try {
                UM_Roles m_Roles = world.getUsermanagement().getRoles();
                m_Roles.refresh();
                m_UMRolesIter = m_Roles.iterator();

                loadChildren(collector, monitor);
            }
            catch (Exception e) {
                Log.getLogger().error(e.getMessage(), e);
            }
        }

        super.fetchDeferredChildren(collector, monitor);
    }

    public int getCategory() {
        Log.getLogger().trace();

        return 1002;
    }

    @Override
    protected void checkForContinue() {
        Log.getLogger().trace();

        // The single Continue node is deleted before it is re-added, so it ends up after the newly
        // added roles. With 45 roles the pages add 20, 20 and 5, and only the first two pages end
        // with Continue.
        if (m_Cont != null) {
            m_Cont.delete();
        }

        if (m_UMRolesIter.hasNext()) {
            if (m_Cont == null) {
                m_Cont = new Continue("Continue ...");
            }

            addChild(m_Cont);
        }
        else {
            m_Cont = null;
        }
    }

    public void loadChildren(IElementCollector collector, IProgressMonitor monitor) {
        Log.getLogger().trace();

        // A page stops at 20 items, at the end of the iterator, or when the monitor is cancelled;
        // a cancelled page still leaves hasNext true, so Continue is offered.
        for (int m_itemCount = 0; m_itemCount < 20 && m_UMRolesIter.hasNext() && (monitor == null || !monitor.isCanceled()); m_itemCount++) {
            UM_Role object = m_UMRolesIter.next();

            Role resObject = new Role(object);

            // With a collector the node goes to the collector together with the monitor; without
            // one it is attached directly as a child.
            if (collector != null) {
                collector.add(resObject, monitor);
            }
            else {
                addChild(resObject);
            }
        }
        checkForContinue();
    }
}
