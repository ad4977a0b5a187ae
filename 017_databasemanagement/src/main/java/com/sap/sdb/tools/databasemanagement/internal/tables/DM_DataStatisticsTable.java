/*
 * Binds a table object to the SYSDD.DATASTATISTICS system table, reading only the caller's chosen
 * column list.
 */
package com.sap.sdb.tools.databasemanagement.internal.tables;

import com.sap.sdb.tools.databasemanagement.IDM_Database;

public class DM_DataStatisticsTable extends DM_Table
{
    public DM_DataStatisticsTable(IDM_Database database, String columns)
    {
        super(database, "SYSDD", "DATASTATISTICS", columns);
    }
}
