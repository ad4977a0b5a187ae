/*
 * Tree node for one server of a distributed query, named after the string form of its UM_Object's
 * value. On demand it reads the "UM_DQE_DATABASE" objects under that server and adds one
 * DistributedQueryDatabase child for each. This completes the chain DistributedQueries,
 * DistributedQuery, DistributedQueryServer, DistributedQueryDatabase. refresh clears children
 * before delegating to the base refresh.
 */
package com.sap.sdb.tools.resources.usermanagement.impl;

import com.sap.sdb.tools.resources.base.Resource;
import com.sap.sdb.tools.resources.usermanagement.Log;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_Iterator;
import com.sap.sdb.tools.usermanagement.UM_Object;
import com.sap.sdb.tools.usermanagement.UM_Objects;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.progress.IElementCollector;

public class DistributedQueryServer extends Resource {
    private UM_Object m_DistributedQueryServer;

    public DistributedQueryServer( UM_Object distributedQueryServer ) {
        super( distributedQueryServer.getValue().toString() );
        Log.getLogger().trace();
        m_DistributedQueryServer = distributedQueryServer;
        // Deferred loading means databases are read only when fetchDeferredChildren is called, not
        // here.
        super.setDeferredChildren( true );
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

    public String getIcon() {
        Log.getLogger().trace();
        return "icons/folder.gif";
    }

    public boolean canDelete() {
        Log.getLogger().trace();
        return true;
    }

    public String getNamespace() {
        Log.getLogger().trace();
        return "com.sap.sdb.tools.resources.usermanagement";
    }

    public String getLabel() {
        Log.getLogger().trace();
        return getName();
    }

    public UM_Object getDQEServer() {
        return m_DistributedQueryServer;
    }

    public void fetchDeferredChildren( IElementCollector collector, IProgressMonitor monitor ) {
        Log.getLogger().trace();

        // The collector and monitor are ignored, and children go in through addChild.
        loadDQEDatabases();
    }

    /**
     * Iterates the server's databases in order, adding nothing when there are none. A UM_Exception
     * is logged and ends the loop, leaving any children already added in place.
     */
    private void loadDQEDatabases() {
        Log.getLogger().trace();

        try {
            UM_Objects dqeDatabases = m_DistributedQueryServer.getObjects( "UM_DQE_DATABASE" );
            UM_Iterator iterator = dqeDatabases.iterator();
            UM_Object currentDQEDatabase = null;

            while( iterator.hasNext() ) {
                currentDQEDatabase = iterator.next();
                DistributedQueryDatabase resDQEDatabase =
                        new DistributedQueryDatabase( currentDQEDatabase );
                addChild( resDQEDatabase );
            }
        } catch( UM_Exception e ) {
            Log.getLogger().error( "Load DQE databases failed", e );
        }
    }

    private void removeMyChildren() {
        Log.getLogger().trace();

        removeAllChildren( DistributedQueryServer.class );
    }
}
