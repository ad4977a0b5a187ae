/*
 * Names the counters of the commands activity group as string IDs, for the id-based lookups that
 * IDM_Activity declares (getValue, getIDs). Each ID is compared as exact text, so its spelling,
 * commas and spaces must be kept for a lookup to match.
 */
package com.sap.sdb.tools.databasemanagement;

/**
 * Database activities - commands group.<br><br>
 *
 * @see IDM_Activities database activities
 */
public interface IDM_ActivityCommands extends IDM_Activity
{
    public static final String ID_SQL_COMMANDS = "SQL COMMANDS";
    public static final String ID_PREPARES = "PREPARES";
    public static final String ID_EXECUTES = "EXECUTES";
    public static final String ID_COMMITS = "COMMITS";
    public static final String ID_ROLLBACKS = "ROLLBACKS";
    public static final String ID_CREATES = "CREATES";
    public static final String ID_ALTERS = "ALTERS";
    public static final String ID_DROPS = "DROPS";
    public static final String ID_SELECTS_AND_FETCHES = "SELECTS AND FETCHES";
    /**
     * The comma-suffixed IDs extend a base ID such as SELECTS AND FETCHES with a row count; the
     * comma and the space after it belong to the key.
     */
    public static final String ID_SELECTS_AND_FETCHES_ROWS_READ = "SELECTS AND FETCHES, ROWS READ";
    public static final String ID_SELECTS_AND_FETCHES_ROWS_QUAL = "SELECTS AND FETCHES, ROWS QUAL";
    public static final String ID_INSERTS = "INSERTS";
    public static final String ID_INSERTS_ROWS_INSERTED = "INSERTS, ROWS INSERTED";
    public static final String ID_UPDATES = "UPDATES";
    public static final String ID_UPDATES_ROWS_READ = "UPDATES, ROWS READ";
    public static final String ID_UPDATES_ROWS_UPDATED = "UPDATES, ROWS UPDATED";
    public static final String ID_DELETES = "DELETES";
    public static final String ID_DELETES_ROWS_READ = "DELETES, ROWS READ";
    public static final String ID_DELETES_ROWS_DELETED = "DELETES, ROWS DELETED";
    public static final String ID_INTERNAL_DBPROC_CALLS = "INTERNAL DBPROC CALLS";
    public static final String ID_EXTERNAL_DBPROC_CALLS = "EXTERNAL DBPROC CALLS";
}
