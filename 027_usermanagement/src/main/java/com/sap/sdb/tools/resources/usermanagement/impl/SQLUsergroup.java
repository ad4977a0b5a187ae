/*
 * Leaf resource for one SQL usergroup name that shows the usergroup icon, allows deletion and
 * reports the category given to its constructor; SQLUsergroups builds these from the first column
 * of each result row.
 */
package com.sap.sdb.tools.resources.usermanagement.impl;

import com.sap.sdb.tools.resources.base.IResourceCategory;
import com.sap.sdb.tools.resources.base.Resource;
import com.sap.sdb.tools.resources.usermanagement.ISQLUsergroup;
import com.sap.sdb.tools.resources.usermanagement.Log;

public class SQLUsergroup extends Resource implements ISQLUsergroup, IResourceCategory {

        public SQLUsergroup(String name, int category) {
            super(name);

            Log.getLogger().trace();

            // Assigned only here; getCategory returns this value unchanged.
            m_Category = category;
        }

        public String getIcon() {
            Log.getLogger().trace();
            return "icons/usergroup.gif"; /* $NON-NLS-1$ */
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

        private int m_Category;
    }
