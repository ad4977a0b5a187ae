/*
 * Binds a table object to the SYSDD.LOGSTATISTICS system table, reading only the caller's chosen
 * column list.
 */
package com.sap.sdb.tools.databasemanagement.internal.tables;

import com.sap.sdb.tools.databasemanagement.IDM_Database;

public class DM_LogStatisticsTable extends DM_Table
{
    public DM_LogStatisticsTable(IDM_Database database, String columns)
    {
        super(database, "SYSDD", "LOGSTATISTICS", columns);
    }
}
