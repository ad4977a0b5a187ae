/*
 * Tree node for one user management object type, named after the string form of its
 * UM_ObjectType's value. It shows a folder icon, and getObjectType returns the wrapped type.
 * ObjectTypes creates these nodes in pages of up to 20.
 */
package com.sap.sdb.tools.resources.usermanagement.impl;

import com.sap.sdb.tools.resources.base.IResourceCategory;
import com.sap.sdb.tools.resources.base.Resource;
import com.sap.sdb.tools.resources.usermanagement.IObjectType;
import com.sap.sdb.tools.resources.usermanagement.Log;
import com.sap.sdb.tools.usermanagement.UM_ObjectType;

public class ObjectType extends Resource implements IObjectType, IResourceCategory {
    private UM_ObjectType m_ObjectType;

    public ObjectType( UM_ObjectType umObjectType ) {
        // The name is fixed at construction from the value's string form.
        super( umObjectType.getValue().toString() );
        Log.getLogger().trace();
        m_ObjectType = umObjectType;
    }

    public boolean canDelete() {
        Log.getLogger().trace();
        return true;
    }

    public String getIcon() {
        Log.getLogger().trace();
        return "icons/folder.gif";
    }

    public String getNamespace() {
        Log.getLogger().trace();
        return "com.sap.sdb.tools.resources.usermanagement";
    }

    public UM_ObjectType getObjectType() {
        Log.getLogger().trace();
        return m_ObjectType;
    }

    public int getCategory() {
        Log.getLogger().trace();

        return 0;
    }
}
