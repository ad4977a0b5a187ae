package com.sap.sdb.tools.databasemanagement;

/**
 * Database Management action manager.<br><br>
 *
 * The action manager holds a list of all currently known and running actions.<br><br>
 */
public interface IDM_ActionManager
{
    /**
     * Get the event manager used for database event listeners notification.
     * 
     * @return The event manager object.
     */
    public IDM_EventManager getEventManager();
    
    /**
     * Add an action to the list of actions managed by this action manager.<br></br>
     *  
     * @param action The added action.
     */
    public void addAction(IDM_Action action);

    /**
     * Removes an action from the list of actions managed by this action manager.<br></br>
     *  
     * @param action The removed action.
     */
    public void removeAction(IDM_Action action);

    /**
     * Removes all actions from the list of actions managed by this action manager.
     */
    public void removeAllActions();
    
    /**
     * Removes all actions for an database from the list of actions managed by this action manager.<br></br>
     *  
     * @param database The database.
     */
    public void removeActionsForDatabase(IDM_Database database);
    
    /**
     * Checks if any actions are currently defined.<br></br>
     * They may belong to different databases.
     * 
     * @return <code>true</code> if actions are available.
     */
    public boolean hasActions();
    
    /**
     * Get the list of actions managed by this action manager.<br></br>
     * All actions belong to different databases.
     * 
     * @return The action list.
     */
    public IDM_Action[] getActions();
}
