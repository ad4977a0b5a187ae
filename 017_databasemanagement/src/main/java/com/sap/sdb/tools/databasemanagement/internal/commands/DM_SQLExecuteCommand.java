/*
 * Sends the given text to the server as sql_execute followed by that text, leaving reply handling
 * to DM_DatabaseCommand.
 */
package com.sap.sdb.tools.databasemanagement.internal.commands;

import com.sap.sdb.tools.databasemanagement.IDM_Database;

public class DM_SQLExecuteCommand extends DM_DatabaseCommand
{
    public DM_SQLExecuteCommand(IDM_Database database, String command)
    {
        super(database, "sql_execute " + command);
    }
}
