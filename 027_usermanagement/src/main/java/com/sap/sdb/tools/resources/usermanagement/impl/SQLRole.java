/*
 * Leaf resource for one database role name: it shows the role icon, allows deletion and reports
 * the category it was built with. Detail values are read by column index from an optional string
 * array, with bounds checks.
 */
package com.sap.sdb.tools.resources.usermanagement.impl;

import com.sap.sdb.tools.resources.base.IResourceCategory;
import com.sap.sdb.tools.resources.base.IResourceDetailsValues;
import com.sap.sdb.tools.resources.base.Resource;
import com.sap.sdb.tools.resources.usermanagement.ISQLRole;
import com.sap.sdb.tools.resources.usermanagement.Log;

public class SQLRole extends Resource implements ISQLRole, IResourceDetailsValues, IResourceCategory {

    private String[] details;

    private int m_Category;

    public SQLRole(String name, int category) {
        super(name);

        Log.getLogger().trace();
        details = null;
        // The category is supplied by the listing that creates the node; SQLRoles passes its
        // m_CategoryCounter.
        m_Category = category;
    }

    public String getDetailsValue(int columnIndex) {
        Log.getLogger().trace();

        // Only indexes from 1 up to length minus 1 return a value; index 0, negative or
        // out-of-range indexes and a null array all yield null. With three entries, index 2
        // returns the third entry and index 3 returns null.
        if (details != null && details.length > columnIndex && columnIndex > 0) {
            try {
                return details[columnIndex];
            }
            catch (Exception e) {
                Log.getLogger().error(e.getMessage(), e);
            }
        }
        return null;
    }

    public String getIcon() {
        Log.getLogger().trace();
        return "icons/userrole.gif"; /* $NON-NLS-1$ */
    }

    public boolean canDelete() {
        Log.getLogger().trace();

        return true;
    }

    public String getNamespace() {
        Log.getLogger().trace();

        return "com.sap.sdb.tools.resources.usermanagement";
    }

    public int getCategory() {
        Log.getLogger().trace();

        return m_Category;
    }
}
