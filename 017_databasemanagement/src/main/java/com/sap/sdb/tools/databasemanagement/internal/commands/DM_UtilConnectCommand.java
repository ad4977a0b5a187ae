/*
 * Sends the connect command for a database, choosing the command name from the database's version
 * number.
 */
package com.sap.sdb.tools.databasemanagement.internal.commands;

import com.sap.sdb.tools.databasemanagement.IDM_Database;

public class DM_UtilConnectCommand extends DM_DatabaseCommand
{
    public DM_UtilConnectCommand(IDM_Database database)
    {
        super(database, getCommand(database));
    }
    
    private static String getCommand(IDM_Database database) 
    {
        // Numbers below 0x07060000 get util_connect; all others, including that number itself, get
        // db_connect.
        if (database.getVersion().getNumber()<0x07060000)
            return "util_connect";
        else
            return "db_connect";
    }
}
