/*
 * Abstract folder resource for SQL listings that carries a fixed category number and the
 * ISQLAuthorization it belongs to. refresh clears all children before delegating to the inherited
 * refresh, and each subclass supplies checkForContinue for its own paging.
 */
package com.sap.sdb.tools.resources.usermanagement.impl;

import com.sap.sdb.tools.resources.base.IResourceCategory;
import com.sap.sdb.tools.resources.base.Resource;
import com.sap.sdb.tools.resources.usermanagement.IContinue;
import com.sap.sdb.tools.resources.usermanagement.ISQLAuthorization;
import com.sap.sdb.tools.resources.usermanagement.Log;

public abstract class SQLResource extends Resource implements IContinue, IResourceCategory {

    private int m_Category;

    private ISQLAuthorization   authorizationResource;

    public SQLResource(String name, int category, ISQLAuthorization authorizationResource) {
        super(name);

        Log.getLogger().trace();

        // The category is fixed at construction, and getCategory returns it unchanged.
        m_Category = category;
        this.authorizationResource = authorizationResource;
    }

    public boolean canRefresh() {
        Log.getLogger().trace();

        return true;
    }

    @Override
    public void refresh() {
        Log.getLogger().trace();

        removeAllChildren();

        super.refresh();
    }

    public int getCategory() {
        Log.getLogger().trace();
        return m_Category;
    }

    /**
     * Implementations decide whether a Continue entry follows the current page of children.
     */
    protected abstract void checkForContinue();

    public String getIcon() {
        Log.getLogger().trace();
        return "icons/folder.gif"; /* $NON-NLS-1$ */
    }

    public String getNamespace() {
        Log.getLogger().trace();

        return "com.sap.sdb.tools.resources.usermanagement";
    }
}
