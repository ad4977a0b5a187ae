package com.sap.sdb.tools.databasemanagement;

/**
 * Database Management action progress message.<br><br>
 * 
 * A progress message contains information about the actual state of an action.<br></br>
 * 
 * Actions can be divided into a set of action steps.<br></br>
 * For every action step a progress message exists and it contains the summary text of this action step.<br></br>
 */
public interface IDM_ActionProgressMessage extends IDM_NumberedItem
{
    /**
     * Per-step state returned by getState(). One progress message exists for each action step.
     */
    public enum DM_ACTION_PROGRESS_MESSAGE_STATE 
    { 
        NONE, 
        CURRENT, 
        READY,
        ERROR
    };
    
    /**
     * Get the step state.
     * 
     * @return The step state.
     */
    public DM_ACTION_PROGRESS_MESSAGE_STATE getState();
    
    /**
     * Get the progress message description.
     * 
     * @return The progress message.
     */
    public String getText();
}
