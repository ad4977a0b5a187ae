/*
 * Tree node for one user management permission, named after that permission. The name is copied
 * from the UM_Permission at construction, in setPermission and again after each refresh, each time
 * only when the permission is non-null. The String constructor gives a named node with no
 * permission attached.
 */
package com.sap.sdb.tools.resources.usermanagement.impl;

import com.sap.sdb.tools.resources.base.IResourceCategory;
import com.sap.sdb.tools.resources.base.Resource;
import com.sap.sdb.tools.resources.usermanagement.IPermission;
import com.sap.sdb.tools.resources.usermanagement.Log;
import com.sap.sdb.tools.usermanagement.UM_Permission;

public class Permission extends Resource implements IPermission, IResourceCategory {
    private UM_Permission m_Permission;

    /**
     * No name is passed to the base constructor, so a null permission leaves the name unset here.
     */
    public Permission( UM_Permission permission ) {
        Log.getLogger().trace();
        m_Permission = permission;
        if( m_Permission != null ) {
            setName( m_Permission.getName() );
        }
    }

    /**
     * Creates a node that carries only a name; getPermission returns null until setPermission is
     * called.
     */
    public Permission( String name ) {
        super( name );
        Log.getLogger().trace();
        m_Permission = null;
    }

    public boolean canDelete() {
        Log.getLogger().trace();
        return true;
    }

    public String getIcon() {
        Log.getLogger().trace();
        return "icons/permission.gif";
    }

    public String getNamespace() {
        Log.getLogger().trace();
        return "com.sap.sdb.tools.resources.usermanagement";
    }

    public UM_Permission getPermission() {
        Log.getLogger().trace();
        return m_Permission;
    }

    public void setPermission( UM_Permission permission ) {
        Log.getLogger().trace();
        m_Permission = permission;
        // The name follows the permission, as in the constructor and refresh.
        if( m_Permission != null ) {
            setName( m_Permission.getName() );
        }
    }

    public boolean canRefresh() {
        Log.getLogger().trace();
        return true;
    }

    public void refresh() {
        Log.getLogger().trace();

        // The base refresh runs first, and the name is read again afterwards so it reflects the
        // permission's current name.
        super.refresh();
        if( m_Permission != null ) {
            setName( m_Permission.getName() );
        }
    }

    public int getCategory() {
        Log.getLogger().trace();

        return 0;
    }
}
