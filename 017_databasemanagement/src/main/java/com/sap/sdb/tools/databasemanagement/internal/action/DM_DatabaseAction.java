package com.sap.sdb.tools.databasemanagement.internal.action;

import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_DatabaseAction;

/**
 * This is the management implementation of a database action.<br>
 * All database management actions must have a reference to this to identify on which database
 * the action acts.
 * 
 */
public abstract class DM_DatabaseAction extends DM_Action implements IDM_DatabaseAction
{
    protected IDM_Database database;

    public DM_DatabaseAction(IDM_Database database, String name) 
    {
        super(name);
        this.database = database;
    }


    public IDM_Database getDatabase()
    {
        return this.database;
    }
    
    /**
     * After dispose, getDatabase returns null. DM_ActionManager.removeActionsForDatabase calls
     * equals on that value, so a disposed action must be removed from the manager first.
     */
    public void dispose()
    {
        this.database = null;
    }

}
