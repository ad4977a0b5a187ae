/*
 * Tree node listing the permissions of the user management reached through a World parent, loaded
 * in pages. fetchDeferredChildren refreshes the permission list, stores its iterator in
 * m_UMPermissionsIter and loads the first page. Each loadChildren call then adds up to 20
 * Permission nodes. checkForContinue keeps a single Continue child at the end while more
 * permissions remain.
 */
package com.sap.sdb.tools.resources.usermanagement.impl;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.base.IResourceCategory;
import com.sap.sdb.tools.resources.usermanagement.Log;
import com.sap.sdb.tools.usermanagement.UM_Permission;
import com.sap.sdb.tools.usermanagement.UM_Permissions;
import com.sap.sdb.tools.usermanagement.UM_PermissionsIterator;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.progress.IElementCollector;

public class Permissions extends ResourceExt implements IResourceCategory {

    private UM_PermissionsIterator m_UMPermissionsIter;
    private Continue m_Cont;

    public Permissions() {
        Log.getLogger().trace();

        super.setDeferredChildren( true );
    }

    public void fetchDeferredChildren( IElementCollector collector, IProgressMonitor monitor ) {
        Log.getLogger().trace();

        IResource resource = getParent();

        if( resource instanceof World ) {
            World world = ( World )resource;
            try {
                UM_Permissions m_Permissions = world.getUsermanagement().getPermissions();
                m_Permissions.refresh();
                // The iterator is kept in a field so later loadChildren calls continue where the
                // last one stopped.
                m_UMPermissionsIter = m_Permissions.iterator();
                loadChildren( collector, monitor );
            } catch( Exception e ) {
                Log.getLogger().error( e.getMessage(), e );
            }
        }
        // The base fetch runs after the local load in every case, including when the parent is not
        // a World or loading failed.
        super.fetchDeferredChildren( collector, monitor );
    }

    public int getCategory() {
        Log.getLogger().trace();

        return 1003;
    }

    /**
     * With 25 permissions, the first page adds 20 and puts the Continue marker after them. The
     * next call adds 5, deletes the marker and clears m_Cont because the iterator is exhausted.
     */
    protected void checkForContinue() {
        Log.getLogger().trace();

        if( m_Cont != null ) {
            m_Cont.delete();
        }
        if( m_UMPermissionsIter.hasNext() ) {
            if( m_Cont == null ) {
                m_Cont = new Continue( "Continue ..." );
            }
            addChild( m_Cont );
        } else {
            m_Cont = null;
        }
    }

    public void loadChildren( IElementCollector collector, IProgressMonitor monitor ) {
        Log.getLogger().trace();

        UM_Permission object;
        Permission resObject;
        int m_itemCount;
        // Stops after 20 items, when the iterator runs out, or when a non-null monitor reports
        // cancellation.
        for( m_itemCount = 0; ( m_itemCount < 20 ) && m_UMPermissionsIter.hasNext()
                && ( ( monitor == null ) || !monitor.isCanceled() ); m_itemCount++ ) {
            object = m_UMPermissionsIter.next();
            resObject = new Permission( object );
            if( collector != null ) {
                collector.add( resObject, monitor );
            } else {
                addChild( resObject );
            }
        }
        checkForContinue();
    }
}
