/*
 * Sends the given command text with an execute keyword in front, chosen from the database's
 * version number.
 */
package com.sap.sdb.tools.databasemanagement.internal.commands;

import com.sap.sdb.tools.databasemanagement.IDM_Database;

public class DM_UtilExecuteCommand extends DM_DatabaseCommand
{
    public DM_UtilExecuteCommand(IDM_Database database, String command)
    {
        super(database, getCommand(database, command));
    }

    private static String getCommand(IDM_Database database, String command) 
    {
        // Below 0x07060000 the prefix is util_execute, otherwise db_execute. In both cases one
        // space separates it from the text.
        if (database.getVersion().getNumber()<0x07060000)
            return "util_execute " + command;
        else 
            return "db_execute " + command;
    }
}
