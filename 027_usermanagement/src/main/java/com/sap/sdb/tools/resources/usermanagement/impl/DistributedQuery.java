/*
 * Tree node for a single distributed query entry, named after the string form of its UM_Object's
 * value. Its children are fetched on demand: one DistributedQueryServer for each "UM_DQE_SERVER"
 * object found under the entry. refresh clears children before the base refresh, and getDQE gives
 * callers the wrapped UM_Object.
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

public class DistributedQuery extends Resource {
    private UM_Object m_DistributedQuery;

    public DistributedQuery( UM_Object distributedQuery ) {
        // The name is fixed from the value at construction, and getLabel shows this same name.
        super( distributedQuery.getValue().toString() );
        Log.getLogger().trace();
        m_DistributedQuery = distributedQuery;

        // Deferred loading means servers are read only when fetchDeferredChildren runs.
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

    public UM_Object getDQE() {
        return m_DistributedQuery;
    }

    public void fetchDeferredChildren( IElementCollector collector, IProgressMonitor monitor ) {
        Log.getLogger().trace();

        // The collector and monitor go unused, and servers are attached via addChild.
        loadDQEServers();
    }

    /**
     * Each "UM_DQE_SERVER" object below this entry becomes a DistributedQueryServer child, in
     * iteration order. On a UM_Exception the error is logged and children already added are kept.
     */
    private void loadDQEServers() {
        Log.getLogger().trace();

        try {
            UM_Objects dqeServers = m_DistributedQuery.getObjects( "UM_DQE_SERVER" );
            UM_Iterator iterator = dqeServers.iterator();
            UM_Object currentDQEServer = null;

            while( iterator.hasNext() ) {
                currentDQEServer = iterator.next();
                DistributedQueryServer resDQEServer = new DistributedQueryServer( currentDQEServer );
                addChild( resDQEServer );
            }
        } catch( UM_Exception e ) {
            Log.getLogger().error( "Load DQE servers failed", e );
        }
    }

    private void removeMyChildren() {
        Log.getLogger().trace();

        removeAllChildren( DistributedQuery.class );
    }
}
