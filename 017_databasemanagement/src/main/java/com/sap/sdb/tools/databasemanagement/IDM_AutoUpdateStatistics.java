package com.sap.sdb.tools.databasemanagement;

import com.sap.sdb.tools.databasemanagement.values.IDM_BooleanValue;

/**
 * Auto update statistics data.<br><br>
 * 
 * This is part of the monitor information.<br></br>
 * 
 * Block signals when the increase of the modified rows of one or more windows of a Table 
 * exceed a certain limit; default is 20%.<br></br>
 * 
 * On receipt of this signal, all entries in the data dictionary containing statistics for 
 * this Table are updated with current values.
 * 
 * @protected
 *  
 * @see IDM_DatabaseObject database object
 */
public interface IDM_AutoUpdateStatistics extends IDM_DatabaseObject, IDM_MonitorObject
{
    /**
     * Whether the option is active, as switched by setON() and setOFF(). Unlike auto extend, there
     * is no percentage to set.
     */
    public IDM_BooleanValue getValue();
    
    /**
     * Activate autoupdate statistics option.
     * 
     * @throws DM_Exception
     */
    public void setON() throws DM_Exception;
    
    /**
     * Disable autoupdate statistics option.
     * 
     * @throws DM_Exception
     */
    public void setOFF() throws DM_Exception;
}
