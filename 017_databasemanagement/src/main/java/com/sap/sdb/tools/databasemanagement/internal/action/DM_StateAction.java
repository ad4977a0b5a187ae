package com.sap.sdb.tools.databasemanagement.internal.action;

import com.sap.sdb.tools.databasemanagement.IDM_StateAction;

/**
 * This is the management implementation of a state action of <i>MaxDB</i>.
 * 
 */
public abstract class DM_StateAction extends DM_Action implements IDM_StateAction
{
    /**
     * Adds nothing to DM_Action. Subclasses supply start, cancel, done and close.
     */
    public DM_StateAction(String name)
    {
        super(name);
    }
}
