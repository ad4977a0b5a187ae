/*
 * Sends the bare sql_release command for the given database, with reply handling inherited from
 * DM_DatabaseCommand.
 */
package com.sap.sdb.tools.databasemanagement.internal.commands;

import com.sap.sdb.tools.databasemanagement.IDM_Database;

public class DM_SQLReleaseCommand extends DM_DatabaseCommand
{
    public DM_SQLReleaseCommand(IDM_Database database)
    {
        super(database, "sql_release");
    }
}
