/*
 * Models a plain folder node that takes its name from the caller and has a fixed icon and
 * namespace.
 */
package com.sap.sdb.tools.ui.syncman.internal;

import com.sap.sdb.tools.resources.base.Resource;

public class MonitoringTables extends Resource
{

    public MonitoringTables(String name)
    {
        super(name);
    }
    
    public String getIcon()
    {
        return "icons/full/obj16/folder.gif"; //$NON-NLS-1$
    }
    
    public String getNamespace()
    {
        return "com.sap.sdb.tools.ui.syncman"; //$NON-NLS-1$
    }
}
