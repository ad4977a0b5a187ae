package com.sap.sdb.tools.databasemanagement;

/**
 * General database activity.<br><br>
 * 
 * This interface defines methods which are common to all activity objects.<br><br>
 *
 * @see IDM_Activities database activities
 */
public interface IDM_Activity extends IDM_DatabaseObject, IDM_MonitorObject
{
    /**
     * Get the activity title.
     * 
     * @return The activity name.
     */
    public String getName();
    
    /**
     * Get a long value for an activity id.
     * 
     * @param id The activity id.
     * @return The value or null if the id is invalid.
     */
    public Long getValue(String id);
    
    /**
     * Get all activity ids.
     * 
     * @return All activity ids.
     */
    public String[] getIDs();
    
    /**
     * Get all activity values as a long array.
     * 
     * @return All values.
     */
    public Long[] getValues();
}
