/*
 * String IDs for the lock counters of the activities, matched as exact text, padding included.
 */
package com.sap.sdb.tools.databasemanagement;

/**
 * Database activities - locks group.<br><br>
 * 
 * @see IDM_Activities database activities
 */
public interface IDM_ActivityLock extends IDM_Activity
{
    public static final String ID_ENTRIES = "ENTRIES";
    /**
     * The runs of spaces pad HOLDING and REQUESTING to equal width, as ROW and TABLE are below;
     * removing them changes the ID.
     */
    public static final String ID_TRANSACTIONS_HOLDING_LOCKS = "TRANSACTIONS HOLDING     LOCKS";
    public static final String ID_TRANSACTIONS_REQUESTING_LOCKS = "TRANSACTIONS REQUESTING  LOCKS";
    public static final String ID_LOCK_LIST_AVG_USED_ENTRIES = "LOCK LIST AVG USED ENTRIES";
    public static final String ID_LOCK_LIST_MAX_USED_ENTRIES = "LOCK LIST MAX USED ENTRIES";
    public static final String ID_LOCK_LIST_COLLISIONS = "LOCK LIST COLLISIONS";
    public static final String ID_LOCK_LIST_ESCALATIONS = "LOCK LIST ESCALATIONS";
    public static final String ID_LOCK_LIST_INSERTED_ROW_ENTRIES = "LOCK LIST INSERTED ROW   ENTRIES";
    public static final String ID_LOCK_LIST_INSERTED_TABLE_ENTRIES = "LOCK LIST INSERTED TABLE ENTRIES";
}
