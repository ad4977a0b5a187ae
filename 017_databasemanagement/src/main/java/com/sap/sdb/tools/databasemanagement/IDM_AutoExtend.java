package com.sap.sdb.tools.databasemanagement;

import com.sap.sdb.tools.databasemanagement.values.IDM_BooleanValue;
import com.sap.sdb.tools.databasemanagement.values.IDM_IntValue;

/**
 * Auto extend data.<br><br>
 * 
 * With this option the database can increase the number of data volumes automatically 
 * when the data pages occupied by tables and indexes exceeds a specified limit within 
 * the data storage space.<br><br>
 * 
 * Two additional volumes of the same type as the most recently full volume is created 
 * and added to the data area. The occupied data pages in this data storage space are 
 * uniformly distributed to the new data volumes, freeing the old volume. Each time 
 * this limit is exceeded two more new volumes are created and added to the data storage 
 * space and so on. However, the total number of data volumes is not allowed to exceed 
 * the maximum number of allocatable data volumes.<br><br>
 * 
 * 
 * Management: 
 * <ul>
 * <li>To activate this option, MAXVOLUMES must be set equal to the number of possible 
 * data volumes including all data volumes that you already defined.</li> 
 * <li>The name and directory of the automatically created volumes is assigned as in 
 * matching volumes.</li>
 * </ul>
 * 
 * @protected overwrite database specific method
 *  
 * @see IDM_DatabaseObject database object
 */
public interface IDM_AutoExtend extends IDM_DatabaseObject, IDM_MonitorObject
{
    /**
     * Lies inside the 1 to 100 range that setON(int) accepts.
     */
    public static final int DEFAULT_PERCENTAGE = 90;
    
    
    /**
     * Whether the option is active, as switched by setON(int) and setOFF().
     */
    public IDM_BooleanValue getValue();
    
    /**
     * Fill level in percent at which volumes are added; it is set through setON(int).
     */
    public IDM_IntValue getPercentage();
    
    /**
     * Activate autoextend option and set fill level in percent.
     * 
     * @param percentage The fill level (range 1-100) to extend.
     * @throws DM_Exception
     */
    public void setON(int percentage) throws DM_Exception;
    
    /**
     * Disable autoextend option.
     * 
     * @throws DM_Exception
     */
    public void setOFF() throws DM_Exception;
}
