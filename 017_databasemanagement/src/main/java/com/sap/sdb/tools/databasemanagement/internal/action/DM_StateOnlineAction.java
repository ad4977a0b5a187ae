/*
 * Online state action that only carries its name and extends DM_Action directly; its start, cancel
 * and done do nothing.
 */
package com.sap.sdb.tools.databasemanagement.internal.action;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_StateOnlineAction;

/**
 * This is the management implementation of a online state action of <i>MaxDB</i>.
 * 
 */
public class DM_StateOnlineAction extends DM_Action implements IDM_StateOnlineAction
{

    public DM_StateOnlineAction(String name)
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
