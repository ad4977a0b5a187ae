/*
 * Base for management actions: it keeps a name, a numeric state with the time of its last change,
 * an optional exception and a growing list of progress messages. It reports each state change and
 * each message change through the action manager's event manager. A subclass passes its work as a
 * Runnable to run, which executes it either in the calling thread or on a new thread in the action
 * manager's thread group. The Runnable is expected to move the state itself and to record failures
 * with setException, which also switches the state to ERROR.
 */
package com.sap.sdb.tools.databasemanagement.internal.action;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_Action;
import com.sap.sdb.tools.databasemanagement.IDM_ActionProgressMessage;
import com.sap.sdb.tools.databasemanagement.IDM_ActionProgressMessage.DM_ACTION_PROGRESS_MESSAGE_STATE;
import com.sap.sdb.tools.databasemanagement.IDM_Event;
import com.sap.sdb.tools.databasemanagement.internal.DM_DatabaseManagement;
import com.sap.sdb.tools.databasemanagement.internal.DM_Object;
import com.sap.sdb.tools.databasemanagement.internal.values.DM_DateValue;
import com.sap.sdb.tools.databasemanagement.values.IDM_DateValue;

import java.util.Date;
import java.util.Vector;

/**
 * This is the base class for all management actions that can be started asynchronously.
 * 
 */
public abstract class DM_Action extends DM_Object implements IDM_Action
{
    /**
     * Indexed directly by the state value in getStateText, so the order here must match the
     * numeric values of the state constants.
     */
    private static final String[] STATE_TEXT = 
        {
        "NEW", 
        "START", 
        "RUNNING", 
        "READY", 
        "ERROR", 
        "CANCELED"
        };

    private String                              name;
    private int                                 state = -1;
    private boolean                             async;
    private DM_Exception                        exception;
    private DM_ActionThread                     thread;
    private IDM_DateValue                       stateDate;
    /**
     * Only appended to in this class; each message's number equals its index in this list.
     */
    private Vector<IDM_ActionProgressMessage>   actionProgressMessages = new Vector<IDM_ActionProgressMessage>();
    private boolean                             closed;
    
    public DM_Action(String name)
    {
        this.name = name;
        this.async = false;
        // state "NEW"
        this.state = DM_ACTION_STATE_NEW;
        // The state is assigned directly rather than through setState, so creating an action
        // raises no state-changed event; this date object is later updated in place by setState.
        this.stateDate = new DM_DateValue(new Date());
        
        this.closed = false;
    }

    public String getName() 
    {
        return this.name;
    }
    
    public String getLabel() 
    {
        return this.name;
    }
    
    public String getText() 
    {
        return this.name;
    }
    
    public boolean isAsync() 
    {
        return this.async;
    }
    
    public void setAsync(boolean async) 
    {
        this.async  = async;
    }

    public int getState() 
    {
        return this.state;
    }
    
    public String getStateText() 
    {
        // A state at or past the array length yields null instead of a label.
        if(this.state < STATE_TEXT.length)
            return STATE_TEXT[this.state];
        else 
            return null;
    }
    
    public IDM_DateValue getStateDate() 
    {
        return this.stateDate;
    }
    
    public void setState(int _newState) 
    {
        // Setting the current state again changes neither the date nor raises an event.
        if(_newState != this.state)
        {
            this.state = _newState;
            this.stateDate.setValue(new Date());
            // state changed event
            DM_DatabaseManagement.getInstance().getActionManager().getEventManager().raiseEvent(this, IDM_Event.DM_EVENT_ACTION_STATECHANGED);
        }
    }
    
    public DM_Exception getException() 
    {
        return this.exception;
    }

    /** 
     * Marks the action as closed.
     * Subclasses return false if an asynchronous close is needed.
     *
     * @param forced force closing  
     *
     * @return true if action is closed - false if 
     * asynchronous close is needed
     */
    public boolean close(boolean forced) 
    {
        // The base version closes at once; subclasses override it and may return false to ask for
        // an asynchronous close.
        this.closed = true;
        
        return true;
    }

    public boolean isClosed() 
    {
        return this.closed;
    }

    /** 
     * Raises a property changed event for this action.
     *
     */
    protected void propertyChanged() 
    {
        DM_DatabaseManagement.getInstance().getActionManager().getEventManager().raiseEvent(this, IDM_Event.DM_EVENT_ACTION_PROPERTYCHANGED);
    }

    /**
     * Records the failure and moves to ERROR, which raises a state-changed event; in a synchronous
     * run this stored exception is what run rethrows.
     */
    protected void setException(DM_Exception exception)
    {
        this.exception = exception;
        // state "ERROR"
        setState(DM_ACTION_STATE_ERROR);
    }
    
    protected void run(Runnable r) throws DM_Exception 
    {
        // Cleared first so a failure left from an earlier run is not rethrown or reported for this
        // one.
        this.exception = null;
        if(this.async)
        {
            // Asynchronous: the call returns right after starting the thread, so failures surface
            // only through getState and getException; the cast requires the action manager to be a
            // DM_ActionManager.
            this.thread = new DM_ActionThread(((DM_ActionManager)DM_DatabaseManagement.getInstance().getActionManager()).getThreadGroup(), this, r);
            thread.start();
        }
        else
        {
            // Synchronous: the runnable reports failure through setException rather than throwing,
            // so the stored exception is rethrown here to reach the caller.
            r.run();
            
            if(this.exception != null)
                throw this.exception;
        }
    }

    public IDM_ActionProgressMessage [] getProgressMessages()
    {
        // Returns a snapshot array; messages added later do not appear in it.
        return this.actionProgressMessages.toArray(new IDM_ActionProgressMessage[this.actionProgressMessages.size()]);
    }

    protected IDM_ActionProgressMessage addProgressMessage(DM_ACTION_PROGRESS_MESSAGE_STATE messageState, String text)
    {
        IDM_ActionProgressMessage m = new DM_ActionProgressMessage(messageState, text);
        // The number is the count before adding, so messages are numbered from 0: the third one
        // added gets 2.
        m.setNumber(this.actionProgressMessages.size());
        this.actionProgressMessages.add(m);
        // progress message added event
        DM_DatabaseManagement.getInstance().getActionManager().getEventManager().raiseEvent(this, IDM_Event.DM_EVENT_ACTION_PROGRESS_MESSAGE_ADDED, m);
        
        return m;
    }

    protected void setProgressMessage(IDM_ActionProgressMessage actionProgressMessage, DM_ACTION_PROGRESS_MESSAGE_STATE messageState, String text)
    {
        ((DM_ActionProgressMessage)actionProgressMessage).setState(messageState);
        ((DM_ActionProgressMessage)actionProgressMessage).setText(text);
        // progress message changed event
        DM_DatabaseManagement.getInstance().getActionManager().getEventManager().raiseEvent(this, IDM_Event.DM_EVENT_ACTION_PROGRESS_MESSAGE_CHANGED, actionProgressMessage);
    }
}
