package com.sap.sdb.tools.databasemanagement.internal;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_EnumDatabase;
import com.sap.sdb.tools.databasemanagement.IDM_EnumDatabases;
import com.sap.sdb.tools.databasemanagement.IDM_Server;
import com.sap.sdb.tools.databasemanagement.internal.commands.DM_DatabaseEnumCommand;
import com.sap.sdb.tools.databasemanagement.internal.logging.DM_Logging;

/**
 * Collection of all defined server specific databases.
 * 
 * <p>
 * All content of the {@link DM_EnumDatabases} object represents a snapshot of the defined databases. 
 * You have to use {@link #refresh(boolean)} method to get current data.
 * </p>
 */
public class DM_EnumDatabases extends DM_ServerObjectMap implements IDM_EnumDatabases
{
    private static final long serialVersionUID = 861928233833296573L;

    
    
    
    ///////////////////////////////////////////////////////////////////////////////////

    /** flag if hidden database instances should be shown */
    private boolean showHidden = false;
    
    
    
    
    ///////////////////////////////////////////////////////////////////////////////////
    
    /**
     * Create a new collection of pre-defined databases object
     * 
     * @param   server server
     */
    public DM_EnumDatabases(IDM_Server server)
    {
        super(server);
    }




    ///////////////////////////////////////////////////////////////////////////////////
    //  IDM_EnumDatabases
    //
    
    /**
     * Refresh
     * 
     * @param   event flag if events should be triggered during call
     * @throws  DM_Exception
     */
    public synchronized void refresh(boolean event) throws DM_Exception
    {
        DM_Logging.logAction("EnumDatabases.refresh()");            //$NON-NLS-1$
        
        // Cleared before the command runs, so a failed command leaves the collection empty.
        clear();
        
        // Uses the showHidden value from the last two-argument refresh call, or false if there was
        // none.
        DM_DatabaseEnumCommand command = new DM_DatabaseEnumCommand(server, showHidden);
        command.execute();
        
        command.getEnumDatabases(this);
    }
    






    /**
     * Refresh, optionally including hidden database instances
     * 
     * @param   event flag if events should be triggered during call
     * @param	showHidden flag if hidden database instances should be shown
     * @throws  DM_Exception
     */
    public synchronized void refresh(boolean event, boolean showHidden) throws DM_Exception
    {
    	// The flag is kept and also applies to later calls of refresh(boolean).
    	this.showHidden = showHidden;
    	refresh(event);
    }
    
    
    
    /**
     * Flag of the pre-defined database list is already read
     * 
     * @return  flag of the pre-defined database list is already read
     */
    public boolean isRefreshed()
    {
        // An empty result counts as not refreshed, even after a successful refresh.
        return size() > 0;
    }
    
    
    
    
    /**
     * Get pre-defined databases
     * 
     * @return pre-defined databases
     */
    public IDM_EnumDatabase[] getDatabases()
    {
        // A snapshot array. Later refreshes do not change it.
        return values().toArray(new IDM_EnumDatabase[size()]);
    }
    
    
    
    
    /**
     * Flag if the specified database exists
     * 
     * @param   name database (instance) name
     * @return  flag if the specified database exists
     */
    public boolean exists(String name)
    {
        IDM_EnumDatabase[] enumDatabases = getDatabases();
        for ( int i=0; i < enumDatabases.length; i++ )
            if ( enumDatabases[i].getName().equalsIgnoreCase(name) )
                return true;
        
        return false;
    }
}
