package com.sap.sdb.tools.databasemanagement.internal.action;

import com.sap.sdb.tools.databasemanagement.IDM_Action;

/**
 * This is the management implementation of the thread for asynchronous actions.<br>
 * Its main use is to get the owner action from the asynchronous action. 
 * 
 */
public class DM_ActionThread extends Thread
{
    private IDM_Action action;
    
    /**
     * The thread takes the action's name, and getAction lets code running on it reach the owning
     * action.
     */
    public DM_ActionThread(ThreadGroup threadGroup, IDM_Action action, Runnable r)
    {
        super(threadGroup, r, action.getName());
        this.action = action;
    }
    
    public IDM_Action getAction()
    {
        return this.action;
    }
}
