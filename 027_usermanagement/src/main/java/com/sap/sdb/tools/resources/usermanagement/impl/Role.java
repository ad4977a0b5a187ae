/*
 * Tree node for one user management role, named after that role. The name is copied from the
 * UM_Role at construction, in setRole and after each refresh, each time only when the role is
 * non-null. The String constructor gives a named node with no role until setRole is called.
 */
package com.sap.sdb.tools.resources.usermanagement.impl;

import com.sap.sdb.tools.resources.base.IResourceCategory;
import com.sap.sdb.tools.resources.base.Resource;
import com.sap.sdb.tools.resources.usermanagement.IRole;
import com.sap.sdb.tools.resources.usermanagement.Log;
import com.sap.sdb.tools.usermanagement.UM_Role;

public class Role extends Resource implements IRole, IResourceCategory {
    private UM_Role m_Role;

    /**
     * The name is not passed to the base constructor but set afterwards, so a null role leaves it
     * unset here.
     */
    public Role( UM_Role role ) {
        Log.getLogger().trace();
        m_Role = role;
        if( m_Role != null ) {
            setName( m_Role.getName() );
        }
    }

    public Role( String name ) {
        super( name );
        Log.getLogger().trace();
        m_Role = null;
    }

    public boolean canDelete() {
        Log.getLogger().trace();
        return true;
    }

    public String getIcon() {
        Log.getLogger().trace();
        return "icons/userrole.gif";
    }

    public String getNamespace() {
        Log.getLogger().trace();
        return "com.sap.sdb.tools.resources.usermanagement";
    }

    public UM_Role getRole() {
        Log.getLogger().trace();
        return m_Role;
    }

    public void setRole( UM_Role role ) {
        Log.getLogger().trace();
        m_Role = role;
        // The name follows the role, as in the constructor and refresh.
        if( m_Role != null ) {
            setName( m_Role.getName() );
        }
    }

    public boolean canRefresh() {
        Log.getLogger().trace();
        return true;
    }

    public void refresh() {
        Log.getLogger().trace();

        // The base refresh runs first, then the name is taken again from the role so a renamed
        // role shows its new name.
        super.refresh();
        if( m_Role != null ) {
            setName( m_Role.getName() );
        }
    }

    public int getCategory() {
        Log.getLogger().trace();

        return 0;
    }
}
