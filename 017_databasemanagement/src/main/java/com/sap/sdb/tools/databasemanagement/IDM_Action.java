package com.sap.sdb.tools.databasemanagement;

import com.sap.sdb.tools.databasemanagement.values.IDM_DateValue;

/**
 * Database Management action.<br><br>
 *
 * An action represents all long running database management operations on a database.<br>
 * It also tracks the state of the internal and external defined operation.<br><br>
 */
public interface IDM_Action extends IDM_Object
{
    /**
     * Values returned by getState(). Callers compare them as plain ints, so their numbers must
     * stay fixed.
     */
    public static final int DM_ACTION_STATE_NEW = 0;
    public static final int DM_ACTION_STATE_START = 1;
    public static final int DM_ACTION_STATE_RUNNING = 2;
    /**
     * READY, ERROR and CANCELED are the end states after which done() is documented to be called.
     */
    public static final int DM_ACTION_STATE_READY = 3;
    public static final int DM_ACTION_STATE_ERROR = 4;
    public static final int DM_ACTION_STATE_CANCELED = 5;
    /**
     * Highest built-in value; setState() is documented to set a user defined state.
     */
    public static final int DM_ACTION_STATE_USER = 6;
    
    /**
     * Get the action type name.
     * 
     * @return The action type.
     */
    public String getName();
    
    /**
     * Get the action type name with translated text.
     * 
     * @return The action type text.
     */
    public String getLabel();
    
    /**
     * Get the action text.
     * 
     * @return The action text.
     */
    public String getText();

    /**
     * Check if the action is an asynchronous action. 
     *  
     * @return <code>true</code> for asynchronous actions.
     */
    public boolean isAsync();
    
    /**
     * Set the action asynchronous attribute.
     * 
     * @param isAsync Synchronous/asynchronous.
     */
    public void setAsync(boolean isAsync);
    
    /**
     * Get the internal action state.
     *  
     * @return The action state id.
     */
    public int getState();
    
    /**
     * Set the internal action state to an user defined state value.
     * 
     * @param state The user state id.
     */
    public void setState(int state);
    
    /**
     * Get the external / user defined state text.
     *  
     * @return The external state name.
     */
    public String getStateText();

    /**
     * Get the time when the action state was last changed.
     *  
     * @return The date of the last state change.
     */
    public IDM_DateValue getStateDate();
    
    /**
     * Get the exception from the failed database management operation.
     *  
     * @return The DM exception.
     */
    public DM_Exception getException();

    /**
     * Start the action.<br></br>
     * The call will return after starting the action.
     *  
     * @throws DM_Exception
     */
    public void start() throws DM_Exception;

    /**
     * Cancel the action.
     * 
     * @throws DM_Exception
     */
    public void cancel() throws DM_Exception;
    
    /**
     * Call after the action was ready/canceld/failed.<br></br>
     *  
     * The action is removed from the action list of the active actions.<br></br>
     * The last invocation of this method finally removes the action from the list.<br></br>
     * 
     * In an actions listener all method callbacks should call {@link #done() done()} at the last.
     *  
     * @throws DM_Exception The number of possible invocations was exceeded.
     */
    public void done() throws DM_Exception;
    
    /**
     * Close this action.
     * 
     * @param force Even if action locks exist.<br></br>
     *
     * @return <code>true</code> if successful.
     */
    public boolean close(boolean force);

    /**
     * Check if an action is already closed.<br></br>
     * A closed action cannot be used anymore.
     * 
     * @return <code>true</code> if the action is closed.
     */
    public boolean isClosed();

    /**
     * Get the progress from a running action.
     *
     * @return Information about the completed and current action steps of this action.
     */
    public IDM_ActionProgressMessage[] getProgressMessages();
}
