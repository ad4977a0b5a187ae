/*
 * Deletes a database: the target is set either directly with setDatabase or by filling server,
 * database, user and password and calling connectToDatabase, which finds or creates a
 * user-management connection key for that user and resolves the database from it. start hands a
 * Runnable to the base run method, which moves the state to RUNNING, drops the database with the
 * force-stop and file options, and ends in READY, or in ERROR when the drop throws. Each step is
 * shown as a progress message that gets an " OK" suffix when the next step begins or the run
 * completes.
 */
package com.sap.sdb.tools.databasemanagement.internal.action;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_ActionProgressMessage;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_DatabaseManagement;
import com.sap.sdb.tools.databasemanagement.IDM_DropDatabaseAction;
import com.sap.sdb.tools.databasemanagement.IDM_Event;
import com.sap.sdb.tools.databasemanagement.internal.DM_DatabaseManagement;
import com.sap.sdb.tools.databasemanagement.internal.logging.DM_Logging;
import com.sap.sdb.tools.databasemanagement.internal.util.HostNameUtil;
import com.sap.sdb.tools.usermanagement.UM_ConnectionKey;
import com.sap.sdb.tools.usermanagement.UM_ConnectionKeys;
import com.sap.sdb.tools.usermanagement.UM_DatabaseMaxDB;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_Usermanagement;

/**
 * This is the management implementation of a action for deleting a <i>MaxDB</i> or <i>liveCache</i> 
 * database.<br>
 * By completing the <code>IDM_DropDatabaseAction</code> properties you can define
 * which database you want to delete, and by executing the action which we create you can delete the
 * database.
 * 
 */
public class DM_DropDatabaseAction extends DM_Action implements IDM_DropDatabaseAction
{
    private IDM_DatabaseManagement  databaseManagement;
    private UM_Usermanagement       umUserManagement;
    private UM_DatabaseMaxDB        umDatabase;
    private UM_ConnectionKey        umConnectionKey;
    /**
     * True only while the current connection key was created by this action, so this action must
     * delete it on reconnect or on failure.
     */
    private boolean                 umConnectionKeyCreated;
    private IDM_Database            database;

    private String                  label;
    private String                  serverName;
    private String                  databaseName;
    private String                  userName;
    private String                  password;
    private boolean                 forceDBMServerStop;
    private boolean                 withFiles; 
    
    /**
     * The message of the step in progress, finished by nextProgressMessage or
     * readyProgressMessage.
     */
    private IDM_ActionProgressMessage lastProgressMessage;
    
    private String                  installationPath;
    private String                  independetProgramPath; 
    private String                  independetDataPath; 
    private String                  rundirectory;
    private String                  versionString;
    private String                  osName;

    public DM_DropDatabaseAction(IDM_DatabaseManagement databaseManagement, UM_Usermanagement umUserManagement, UM_DatabaseMaxDB umDatabaseMaxDB)
    {
        super("DELETE DATABASE");
        this.databaseManagement = databaseManagement;
        this.umUserManagement = umUserManagement;
        this.umDatabase = umDatabaseMaxDB;

        this.umConnectionKey = null;
        this.database = null;
        this.lastProgressMessage = null;
        
        this.label = "";
        this.serverName = "";
        this.databaseName = "";
        this.userName = "";
        this.password = "";
        this.forceDBMServerStop = false;
        // Files are deleted along with the database unless setWithFiles(false) is called.
        this.withFiles = true;
        
        this.installationPath = "";
        this.independetProgramPath = ""; 
        this.independetDataPath = ""; 
        this.rundirectory = "";
    }

    public String getLabel() 
    {
        // The label is built once and cached; later changes to server or database name do not
        // alter a non-empty label. Example: server dbhost and database DB1 give "dbhost:DB1", or
        // "<Local>:DB1" when the host is local.
        if(this.label.length() == 0 && this.serverName.length() > 0 && this.databaseName.length() > 0)
        {
            if(HostNameUtil.isLocalHost(this.serverName))
                this.label = "<Local>:" + this.databaseName;
            else                
                this.label = this.serverName + ":" + this.databaseName;
        }
        
        return this.label;
    }

    public void setDatabase(IDM_Database database) 
    {
        // Copies everything from the given database and its session, replacing the user-management
        // database and connection key the action was built with.
        this.umDatabase = database.getSession().getUMDatabase();
        this.umConnectionKey = database.getSession().getUMConnectionKey();
        this.database = database;
        this.serverName = database.getServerName();
        this.databaseName = database.getDatabaseName();
        this.userName = database.getUserName();
        this.versionString = database.getVersion().getText();
        this.osName = database.getOSName();
        this.installationPath = database.getInstallationPath();
        this.independetProgramPath = database.getIndependetProgramPath();
        this.independetDataPath = database.getIndependetDataPath();
        this.rundirectory = database.getRundirectory();
    }
    
    public String getServerName() 
    {
        return this.serverName;
    }
    
    public void setServerName(String serverName) 
    {
        this.serverName = serverName;
    }
    
    public String getDatabaseName() 
    {
        return this.databaseName;
    }
    
    public void setDatabaseName(String databaseName) 
    {
        this.databaseName = databaseName;
    }
    
    public String getUserName() 
    {
        return this.userName;
    }
    
    public void setUserName(String userName) 
    {
        this.userName = userName;
    }

    /**
     * Used only when connectToDatabase has to create a new connection key.
     */
    public void setPassword(String password) 
    {
        this.password = password;
    }

    public boolean isForceDBMServerStop() 
    {
        return this.forceDBMServerStop;
    }

    public void setForceDBMServerStop(boolean forceDBMServerStop) 
    {
        this.forceDBMServerStop = forceDBMServerStop;
    }

    public boolean isWithFiles() 
    {
        return this.withFiles;
    }

    public void setWithFiles(boolean deleteFiles) 
    {
        this.withFiles = deleteFiles;
    }

    public String getVersionString() 
    {
        return this.versionString;
    }

    public String getOSName() 
    {
        return this.osName;
    }

    public String getInstallationPath() 
    {
        return this.installationPath;
    }

    public String getIndependetProgramPath() 
    {
        return this.independetProgramPath;
    }

    public String getIndependetDataPath() 
    {
        return this.independetDataPath;
    }

    public String getRundirectory() 
    {
        return this.rundirectory;
    }

    public UM_Usermanagement getUMUserManagement() 
    {
        return this.umUserManagement;
    }
    
    public UM_ConnectionKey getUMConnectionKey() 
    {
        return this.umConnectionKey;
    }

    public UM_DatabaseMaxDB getUMDatabase() 
    {
        return this.umDatabase;
    }

    public boolean isUMConnectionKeyCreated() 
    {
        return this.umConnectionKeyCreated;
    }
    
    public IDM_Database getDatabase() 
    {
        return this.database;
    }
    
    public void connectToDatabase() throws DM_Exception 
    {
        try
        {
            // Drops the key created by an earlier call, after releasing the database bound to it,
            // so repeated calls do not leave extra keys behind.
            if(this.umConnectionKeyCreated)
            {
                this.databaseManagement.releaseDatabase(database);
                this.umConnectionKey.delete();
                this.umConnectionKeyCreated = false;
            }
        
            // check if we have to create a new connection key
            UM_ConnectionKeys umConnectionKeys = this.umDatabase.getConnectionKeys(this.userName);
            this.umConnectionKey = umConnectionKeys.getFirstConnectionKey();
            // No stored key for this user: create one from userName and password and remember that
            // this action owns it.
            if(this.umConnectionKey == null)
            {
                this.umConnectionKey = this.umDatabase.addConnectionKey(this.userName);
                this.umConnectionKey.setConnectionParameter(this.userName, this.password);
                this.umConnectionKeyCreated = true;
            }
    
            // Resolves the database through the chosen key and copies its details, which also
            // replaces umConnectionKey with the session's key.
            this.setDatabase(this.databaseManagement.getDatabase(this.umDatabase, this.umConnectionKey));
        }
        catch(UM_Exception e) 
        {
            // Deletes a key created here so a failed connect leaves none behind; a failure to
            // delete is only logged, so the original error is still thrown.
            if(this.umConnectionKeyCreated)
            {
                try
                {
                    this.umConnectionKey.delete();
                }
                catch(UM_Exception ee)
                {
                    DM_Logging.logException(ee);
                }
            }
            this.umConnectionKey = null;
            this.umConnectionKeyCreated = false;
            throw new DM_Exception(e);
        }
    }

    public void start() throws DM_Exception
    {
        // Runs in the caller's thread or a new one depending on setAsync; in the synchronous case
        // a failed drop is rethrown from here.
        this.run(this.getStartRunnable());
    }
    
    public void cancel() throws DM_Exception
    {
    }

    public void done() throws DM_Exception
    {
        
    }
    
    public boolean close(boolean forced)
    {
        // A forced close is always accepted; otherwise a RUNNING action asks for an asynchronous
        // close by returning false.
        if(forced)
            return true;
        else
        {
            switch(getState())
            {
            // state "RUNNING"
            case DM_ACTION_STATE_RUNNING:
                return false;
            default:
                return true;
            }
        }
    }

    //
    // Private methods
    //
    private Runnable getStartRunnable()
    {
        Runnable r = new Runnable()
        {
            public void run()
            {
                // Failures are caught and stored via setException, which sets ERROR, instead of
                // escaping the thread.
                try
                {
                    // state "RUNNING"
                    setState(DM_ACTION_STATE_RUNNING);

                    dropDatabase();
                    
                    // Finishes the last step before READY so listeners see its final text first.
                    readyProgressMessage();
                    // state "READY"
                    setState(DM_ACTION_STATE_READY);
                }
                catch(DM_Exception e)
                {
                    setException(e);
                }
            }
        };
        
        return r;
    }

    /**
     * Requires database to be set beforehand by setDatabase or connectToDatabase; the dropped
     * event goes to the database management's event manager, not the action manager's.
     */
    private void dropDatabase() throws DM_Exception
    {
        nextProgressMessage("Deleting database ...");
        this.database.drop(this.forceDBMServerStop, this.withFiles);
        // database deleted event
        DM_DatabaseManagement.getInstance().getEventManager().raiseEvent(this, IDM_Event.DM_EVENT_ACTION_DATABASE_DROPPED, this.database);
    }

    private void nextProgressMessage(String text)
    {
        // Example: the message "Deleting database ..." becomes "Deleting database ... OK" in state
        // READY before the next message is added as CURRENT.
        if(this.lastProgressMessage != null)
        {
            String readyText = ((DM_ActionProgressMessage)this.lastProgressMessage).getText() + " OK";
            setProgressMessage(this.lastProgressMessage, IDM_ActionProgressMessage.DM_ACTION_PROGRESS_MESSAGE_STATE.READY, readyText);
        }
        
        this.lastProgressMessage = addProgressMessage(IDM_ActionProgressMessage.DM_ACTION_PROGRESS_MESSAGE_STATE.CURRENT, text);
    }

    private void readyProgressMessage()
    {
        // Finishes the last message without starting a new one; does nothing if no step ran.
        if(this.lastProgressMessage != null)
        {
            String readyText = ((DM_ActionProgressMessage)this.lastProgressMessage).getText() + " OK";
            setProgressMessage(this.lastProgressMessage, IDM_ActionProgressMessage.DM_ACTION_PROGRESS_MESSAGE_STATE.READY, readyText);
        }
    }
}
