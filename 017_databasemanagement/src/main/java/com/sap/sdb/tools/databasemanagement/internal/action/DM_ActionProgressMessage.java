/*
 * Mutable progress entry with a state, a text and a sequence number; DM_Action creates it, sets
 * its number and later changes its state and text, raising an event for each change.
 */
package com.sap.sdb.tools.databasemanagement.internal.action;

import com.sap.sdb.tools.databasemanagement.IDM_ActionProgressMessage;

/**
 * This is the management implementation of an action progress message.
 * 
 */
public class DM_ActionProgressMessage implements IDM_ActionProgressMessage
{
    private DM_ACTION_PROGRESS_MESSAGE_STATE state;
    private String text;
    /**
     * Stays 0 until set; DM_Action assigns the list index when the message is added.
     */
    private int number;
    
    public DM_ActionProgressMessage(DM_ACTION_PROGRESS_MESSAGE_STATE state, String text)
    {
        this.state = state;
        this.text = text;
    }

    public DM_ACTION_PROGRESS_MESSAGE_STATE getState()
    {
        return this.state;
    }
    
    public String getText() 
    {
        return this.text;
    }

    public int getNumber() 
    {
        return this.number;
    }
    
    
    public void setNumber(int number) 
    {
        this.number = number;
    }
    
    public void setState(DM_ACTION_PROGRESS_MESSAGE_STATE state)
    {
        this.state = state;
    }
    

    public void setText(String string)
    {
        this.text = string;
    }

}
