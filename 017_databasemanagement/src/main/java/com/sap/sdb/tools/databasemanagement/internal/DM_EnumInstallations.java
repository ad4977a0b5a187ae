package com.sap.sdb.tools.databasemanagement.internal;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_EnumInstallation;
import com.sap.sdb.tools.databasemanagement.IDM_EnumInstallations;
import com.sap.sdb.tools.databasemanagement.IDM_Server;
import com.sap.sdb.tools.databasemanagement.internal.commands.DM_InstallationEnumCommand;
import com.sap.sdb.tools.databasemanagement.internal.logging.DM_Logging;

/**
 * Collection of all defined installations.
 * 
 * <p>
 * All content of the {@link DM_EnumInstallations} object represents a snapshot of the defined 
 * installations. 
 * You have to use {@link #refresh(boolean)} method to get current data.
 * </p>
 */
public class DM_EnumInstallations extends DM_ServerObjectMap implements IDM_EnumInstallations
{
    
    ///////////////////////////////////////////////////////////////////////////////////
    
    /**
     * Create a new collection of pre-defined installations object
     * 
     * @param   server server
     */
    public DM_EnumInstallations(IDM_Server server)
    {
        super(server);
    }




    ///////////////////////////////////////////////////////////////////////////////////
    //  IDM_EnumInstallations
    //
    
    /**
     * Refresh
     * 
     * @param   event flag if events should be triggered during call
     * @throws  DM_Exception
     */
    public synchronized void refresh(boolean event) throws DM_Exception
    {
        DM_Logging.logAction("EnumInstallations.refresh()");        //$NON-NLS-1$
        
        // Cleared before the command runs, so a failed command leaves the collection empty.
        clear();
        
        DM_InstallationEnumCommand command = new DM_InstallationEnumCommand(server);
        command.execute();
        
        // The command adds one entry per installation to this collection.
        command.getEnumInstallations(this);
    }
    
    
    
    /**
     * Flag of the pre-defined installation list is already read
     * 
     * @return  flag of the pre-defined installation list is already read
     */
    public boolean isRefreshed()
    {
        // An empty result counts as not refreshed, even after a successful refresh.
        return size() > 0;
    }
    
    
    
    
    /**
     * Get pre-defined installations
     * 
     * @return pre-defined installations
     */
    public IDM_EnumInstallation[] getInstallations()
    {
        // A snapshot array. Later refreshes do not change it.
        return values().toArray(new IDM_EnumInstallation[size()]);
    }    
}
