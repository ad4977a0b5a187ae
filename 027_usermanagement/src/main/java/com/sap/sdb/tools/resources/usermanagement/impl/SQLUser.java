/*
 * Leaf resource for one SQL user. It carries the user's name, a details array and a category fixed
 * at construction, shows the user icon and allows deletion.
 */
package com.sap.sdb.tools.resources.usermanagement.impl;

import com.sap.sdb.tools.resources.base.IResourceCategory;
import com.sap.sdb.tools.resources.base.IResourceDetailsValues;
import com.sap.sdb.tools.resources.base.Resource;
import com.sap.sdb.tools.resources.usermanagement.ISQLUser;
import com.sap.sdb.tools.resources.usermanagement.Log;

public class SQLUser extends Resource implements ISQLUser, IResourceDetailsValues, IResourceCategory {
    private String[] details;

    private int m_Category;

    public SQLUser(String name, String[] details, int category) {
        super(name);

        Log.getLogger().trace();
        // The array is kept as passed, and getDetailsValue reads its entries by column index.
        this.details = details;
        m_Category = category;
    }

    public String getIcon() {
        Log.getLogger().trace();
        return "icons/user.gif"; /* $NON-NLS-1$ */
    }

    public String getDetailsValue(int columnIndex) {
        Log.getLogger().trace();

        // Column 0 is never served; only indexes 1 up to details.length minus 1 return a value.
        // With details of length 4, index 3 returns the last entry, while indexes 0 and 4 return
        // null; a null array always returns null.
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
