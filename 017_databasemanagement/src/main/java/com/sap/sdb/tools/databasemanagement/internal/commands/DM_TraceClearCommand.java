/*
 * Sends the bare trace_clear command for the given database, with reply handling from
 * DM_DatabaseCommand.
 */
package com.sap.sdb.tools.databasemanagement.internal.commands;

import com.sap.sdb.tools.databasemanagement.IDM_Database;

public class DM_TraceClearCommand extends DM_DatabaseCommand
{
    public DM_TraceClearCommand(IDM_Database database)
    {
        super(database, "trace_clear");
    }
}
