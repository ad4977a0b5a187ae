package com.sap.sdb.tools.databasemanagement.internal.action;

import com.sap.sdb.tools.databasemanagement.IDM_Action;
import com.sap.sdb.tools.databasemanagement.IDM_ActionManager;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_DatabaseAction;
import com.sap.sdb.tools.databasemanagement.IDM_Event;
import com.sap.sdb.tools.databasemanagement.IDM_EventManager;
import com.sap.sdb.tools.databasemanagement.internal.events.DM_EventManager;

import java.util.Vector;

/**
 * This is the management implementation of an action manager.<br>
 * That means it provides access to all <code>IDM_Action</code>s of the databasemanagement.<br>
 * It has an eventmanager which sends events to the listeners if actions are added or removed.
 * 
 */
public class DM_ActionManager implements IDM_ActionManager
{
    /**
     * Events 601 and 602 for added and removed actions go through this manager. DM_Action raises
     * its state, property and message events here as well.
     */
    private IDM_EventManager eventManager = new DM_EventManager("actionmanager");
    /**
     * All asynchronous action threads are created in this group.
     */
    private ThreadGroup threadGroup = new ThreadGroup("DM_ActionThreadGroup");
    private Vector<IDM_Action> actions = new Vector<IDM_Action>();
    
    public IDM_EventManager getEventManager()
    {
        return this.eventManager;
    }

    public void addAction(IDM_Action action)
    {
        // contains compares with equals, so an action already listed is not added again and raises
        // no second 601.
        if(!this.actions.contains(action))
        {
            this.actions.add(action);
            // action added event
            this.eventManager.raiseEvent(action, IDM_Event.DM_EVENT_ACTION_ADDED);
        }
    }

    public void removeAction(IDM_Action action)
    {
        // Event 602 is raised even when the action was not in the list.
        this.actions.remove(action);
        // action removed event
        this.eventManager.raiseEvent(action, IDM_Event.DM_EVENT_ACTION_DELETED);
    }

    public void removeAllActions()
    {
        // Iterates over a copy, so removeAction can change the list during the loop.
        IDM_Action [] actions = this.getActions();
        for(int i = 0; i < actions.length; i++)
            this.removeAction(actions[i]);
    }

    public void removeActionsForDatabase(IDM_Database database)
    {
        IDM_Action [] actions = this.getActions();
        for(int i = 0; i < actions.length; i++)
        {
            if(actions[i] instanceof IDM_DatabaseAction)
            {
                IDM_DatabaseAction databaseAction = (IDM_DatabaseAction)actions[i];
                // Each database action must still hold its database. After
                // DM_DatabaseAction.dispose, getDatabase returns null here.
                if(databaseAction.getDatabase().equals(database))
                    this.removeAction(actions[i]);
            }
        }
    }


    public boolean hasActions()
    {
        return !this.actions.isEmpty(); 
    }


    /*
     * Returns an array of all actions.
     * 
     * @return actions An array holding all actions of this manager
     */
    public IDM_Action [] getActions()
    {
        return this.actions.toArray(new IDM_Action[this.actions.size()]);
    }

    public ThreadGroup getThreadGroup() 
    {
        return this.threadGroup;
    }
    
}
