/*
 * Tree node grouping the distributed query entries of one landscape, shown only to users who hold
 * the permission named "Distributed Queries". validate must run first. It stores the parent
 * Landscape's UM_Landscape in m_Landscape, which open and fetchDeferredChildren then use to read
 * the "UM_DQE" objects and add one DistributedQuery child for each. The constructor turns on
 * deferred children, so entries are read on demand rather than at construction. refresh clears
 * children through removeMyChildren before delegating to the base refresh.
 */
package com.sap.sdb.tools.resources.usermanagement.impl;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.base.IResourceCategory;
import com.sap.sdb.tools.resources.base.ResourceExtension;
import com.sap.sdb.tools.resources.usermanagement.Log;
import com.sap.sdb.tools.resources.usermanagement.UM_ResourcesPlugin;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_Iterator;
import com.sap.sdb.tools.usermanagement.UM_Landscape;
import com.sap.sdb.tools.usermanagement.UM_Object;
import com.sap.sdb.tools.usermanagement.UM_Objects;
import com.sap.sdb.tools.usermanagement.UM_Permission;
import com.sap.sdb.tools.usermanagement.UM_UserConnected;
import com.sap.sdb.tools.usermanagement.UM_Usermanagement;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.progress.IElementCollector;

public class DistributedQueries extends ResourceExtension implements IResourceCategory {
    /**
     * Set only by validate, and stays null until a Landscape parent has been validated.
     */
    UM_Landscape m_Landscape = null;
    UM_Objects m_DQEs = null;

    public DistributedQueries() {
        Log.getLogger().trace();

        // Children come from fetchDeferredChildren instead of being built up front.
        super.setDeferredChildren(true);
    }

    public boolean canRestoreState() {
        return true;
    }

    public boolean canRefresh() {
        Log.getLogger().trace();

        return true;
    }

    public void refresh() {
        Log.getLogger().trace();

        removeMyChildren();
        super.refresh();
    }

    public void open() {
        Log.getLogger().trace();

        // Opening loads the entries directly. There is no collector here, so they go in through
        // addChild.
        loadDistributedQueries();
    }

    public void close() {
    }

    public int getCategory() {
        Log.getLogger().trace();

        return 1150;
    }

    public void fetchDeferredChildren( IElementCollector collector, IProgressMonitor monitor ) {
        Log.getLogger().trace();

        // The collector and monitor are not passed on. Entries are attached with addChild rather
        // than reported to the collector, and the monitor is never checked.
        loadDistributedQueries();
    }

    /**
     * Returns true only when the parent is a Landscape with a non-null UM_Landscape and the
     * connected user holds the first permission named "Distributed Queries". Any other parent, a
     * null landscape or a UM_Exception during the check gives false. The landscape is recorded in
     * m_Landscape as soon as the parent is a Landscape, even when the result turns out false.
     */
    public boolean validate( IResource parent ) {
        Log.getLogger().trace();

        if( parent instanceof Landscape ) {
            m_Landscape = ( ( Landscape )parent ).getLandscape();
            if( m_Landscape != null ) {
                // get the permission node to be checked
                try {
                    UM_Usermanagement um = CorePlugin.getCoreUser().getUserManagement();
                    // Only the first match of the name lookup is checked.
                    UM_Permission umPermission =
                            um.getPermissions( "Distributed Queries" ).getFirst();

                    UM_UserConnected umUser = um.getConnectedUser();
                    if( !umUser.hasPermission( umPermission ) ) { // if the user does not have permission to read the nodes of distributed queries
                        return false;
                    }

                    Log.getLogger().debug( "User has permission to use distributed queries" );
                    return true;
                } catch( UM_Exception e ) {
                    Log.getLogger().error( "Can not check user permission", e );
                    // The failure is both logged and shown to the user, then the method falls
                    // through to the default false.
                    UM_ResourcesPlugin.showException( "Can not check user permission" );
                }
            }
        }

        // by default user doesn't have permission to execute distr. queries
        return false;
    }

    public UM_Landscape getLandscape() {
        Log.getLogger().trace();

        return m_Landscape;
    }

    /**
     * Needs m_Landscape from a prior validate. Each "UM_DQE" object becomes one DistributedQuery
     * child, in iteration order. A UM_Exception is logged and ends the loop, and children added
     * before it stay in place.
     */
    private void loadDistributedQueries() {
        Log.getLogger().trace();

        try {
            UM_Objects m_DQEs = m_Landscape.getObjects( "UM_DQE" );
            UM_Iterator iterator = m_DQEs.iterator();
            UM_Object currentDQE = null;

            while( iterator.hasNext() ) {
                currentDQE = iterator.next();
                DistributedQuery resDQE = new DistributedQuery( currentDQE );
                addChild( resDQE );
            }
        } catch( UM_Exception e ) {
            Log.getLogger().error( "Can not get distributed queries", e );
        }
    }

    private void removeMyChildren() {
        Log.getLogger().trace();

        removeAllChildren( DistributedQueries.class );
    }
}
