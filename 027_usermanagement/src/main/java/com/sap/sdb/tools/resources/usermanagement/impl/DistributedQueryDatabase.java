/*
 * Leaf tree node for one database under a distributed query server. It is named after the string
 * form of its UM_Object's value and exposes that object through getDQEDatabase. Unlike the query
 * and server nodes, it turns on no deferred children and has no refresh or loading of its own.
 */
package com.sap.sdb.tools.resources.usermanagement.impl;

import com.sap.sdb.tools.resources.base.Resource;
import com.sap.sdb.tools.resources.usermanagement.Log;
import com.sap.sdb.tools.usermanagement.UM_Object;

public class DistributedQueryDatabase extends Resource {
    private UM_Object m_DistributedQueryDatabase;

    public DistributedQueryDatabase( UM_Object distributedQueryDatabase ) {
        // The name is taken once from the value, and getLabel returns it.
        super( distributedQueryDatabase.getValue().toString() );
        Log.getLogger().trace();
        m_DistributedQueryDatabase = distributedQueryDatabase;
    }

    public boolean canRestoreState() {
        return true;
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

    public UM_Object getDQEDatabase() {
        return m_DistributedQueryDatabase;
    }
}
