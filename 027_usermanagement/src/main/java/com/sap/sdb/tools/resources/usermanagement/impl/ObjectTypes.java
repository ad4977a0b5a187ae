/*
 * Tree node listing the object types of the user management reached through a World parent, shown
 * only to users who hold the first role named "UM Manager". fetchDeferredChildren refreshes the
 * type list, keeps its iterator in m_UMIter and loads a first page. loadChildren adds up to 20
 * ObjectType nodes per call, then checkForContinue shows a Continue child while the iterator has
 * more. The iterator is state shared between these calls, so loadChildren and checkForContinue
 * must follow a fetch that set it.
 */
package com.sap.sdb.tools.resources.usermanagement.impl;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.base.IResourceCategory;
import com.sap.sdb.tools.resources.usermanagement.Log;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_Iterator;
import com.sap.sdb.tools.usermanagement.UM_ObjectType;
import com.sap.sdb.tools.usermanagement.UM_ObjectTypes;
import com.sap.sdb.tools.usermanagement.UM_Role;
import com.sap.sdb.tools.usermanagement.UM_UserConnected;
import com.sap.sdb.tools.usermanagement.UM_Usermanagement;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.progress.IElementCollector;

public class ObjectTypes extends ResourceExt implements IResourceCategory {

    /**
     * Cursor into the refreshed type list; each loadChildren call moves it forward by up to 20
     * items.
     */
    private UM_Iterator m_UMIter;
    /**
     * The single Continue child, kept so it can be removed before being added again at the end.
     */
    private Continue m_Cont;

    public ObjectTypes() {
        Log.getLogger().trace();

        super.setDeferredChildren( true );
    }

    public void open() {
        Log.getLogger().trace();

        // Opening reuses the inherited refresh path, which removes all children before the base
        // refresh.
        refresh();
    }

    public void close() {
        Log.getLogger().trace();
    }

    public boolean canRefresh() {
        Log.getLogger().trace();

        return true;
    }

    public void fetchDeferredChildren( IElementCollector collector, IProgressMonitor monitor ) {
        Log.getLogger().trace();

        IResource resource = getParent();

        // With any other parent nothing is loaded.
        if( resource instanceof World ) {
            World world = ( World )resource;
            try {
                UM_ObjectTypes m_ObjectTypes = world.getUsermanagement().getObjectTypes();
                // The list is refreshed before the iterator is taken, so each fetch starts from
                // the current set of types.
                m_ObjectTypes.refresh();
                m_UMIter = m_ObjectTypes.iterator();
                loadChildren( collector, monitor );
            } catch( Exception e ) {
                // Any exception, not only UM_Exception, is logged here, and children already added
                // remain.
                Log.getLogger().error( e.getMessage(), e );
            }
        }
    }

    public int getCategory() {
        Log.getLogger().trace();

        return 1004;
    }

    /**
     * Moves the Continue marker to the end: the old one is deleted, then re-added only if the
     * iterator has more. With 45 types, the first and second calls leave the marker after 20 and
     * 40 items. The third call adds 5, drops the marker and clears m_Cont.
     */
    protected void checkForContinue() {
        Log.getLogger().trace();

        if( m_Cont != null ) {
            m_Cont.delete();
        }
        if( m_UMIter.hasNext() ) {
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

        UM_ObjectType object;
        ObjectType resObject;
        int m_itemCount;
        // The loop stops at 20 items, at the end of the iterator, or when a non-null monitor is
        // canceled. A null monitor never stops it.
        for( m_itemCount = 0; ( m_itemCount < 20 ) && m_UMIter.hasNext()
                && ( ( monitor == null ) || !monitor.isCanceled() ); m_itemCount++ ) {
            object = ( UM_ObjectType )( Object )m_UMIter.next();
            resObject = new ObjectType( object );
            // With a collector the nodes are reported to it; without one they are attached
            // directly with addChild.
            if( collector != null ) {
                collector.add( resObject, monitor );
            } else {
                addChild( resObject );
            }
        }
        checkForContinue();
    }

    /**
     * The parent is not consulted. The result depends only on whether the connected user holds the
     * first role named "UM Manager", and a UM_Exception is logged and leads to false.
     */
    public boolean validate( IResource parent ) {
        Log.getLogger().trace();

        try {
            UM_Usermanagement um = CorePlugin.getCoreUser().getUserManagement();
            UM_Role umRole = um.getRoles( "UM Manager" ).getFirst();

            UM_UserConnected umUser = um.getConnectedUser();
            if( umUser.hasRole( umRole ) ) {
                Log.getLogger().debug( "User has permission to read object types" );
                return true;
            }
        } catch( UM_Exception e ) {
            Log.getLogger().error( "Can not check user roles", e );
        }

        Log.getLogger().debug( "User has no permission to read object types" );
        return false;
    }
}
