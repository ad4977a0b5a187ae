/*
 * Binds a table object to the SYSDD.SERVERDB_STATS system table, reading only the caller's chosen
 * column list.
 */
package com.sap.sdb.tools.databasemanagement.internal.tables;

import com.sap.sdb.tools.databasemanagement.IDM_Database;

public class DM_ServerDBStatsTable extends DM_Table
{
    public DM_ServerDBStatsTable(IDM_Database database, String columns)
    {
        super(database, "SYSDD", "SERVERDB_STATS", columns);
    }
}
