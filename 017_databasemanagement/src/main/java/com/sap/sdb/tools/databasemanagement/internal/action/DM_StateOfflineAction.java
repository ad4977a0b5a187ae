/*
 * Offline state action that only carries its name; its start, cancel and done do nothing.
 */
package com.sap.sdb.tools.databasemanagement.internal.action;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_StateOfflineAction;

/**
 * This is the management implementation of a offline state action of <i>MaxDB</i>.
 * 
 */
public class DM_StateOfflineAction extends DM_StateAction implements IDM_StateOfflineAction
{
    public DM_StateOfflineAction(String name)
    {
        super(name);
    }

    public void cancel() throws DM_Exception
    {
    }

    /**
     * Always false, which under the base contract means the close has to happen asynchronously.
     */
    public boolean close(boolean forced)
    {
        return false;
    }

    public void done() throws DM_Exception
    {
    }

    public void start() throws DM_Exception
    {
    }
}
