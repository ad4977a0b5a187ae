/*
 * String IDs for the IO counters of the activities, kept as exact text.
 */
package com.sap.sdb.tools.databasemanagement;

/**
 * Database activities - IO group.<br><br>
 * 
 * @see IDM_Activities database activities
 */
public interface IDM_ActivityIO extends IDM_Activity
{
    /**
     * The double space pads VIRTUAL to the width of PHYSICAL and is part of the ID.
     */
    public static final String ID_VIRTUAL_READS = "VIRTUAL  READS";
    public static final String ID_VIRTUAL_WRITES = "VIRTUAL  WRITES";
    public static final String ID_PHYSICAL_READS = "PHYSICAL READS";
    public static final String ID_PHYSICAL_WRITES = "PHYSICAL WRITES";
}
