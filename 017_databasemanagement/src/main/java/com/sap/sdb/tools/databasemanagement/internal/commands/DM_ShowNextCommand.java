/*
 * Sends show_next with no arguments and reads the reply the same way DM_ShowCommand does.
 */
package com.sap.sdb.tools.databasemanagement.internal.commands;

import com.sap.sdb.tools.databasemanagement.IDM_Database;

public class DM_ShowNextCommand extends DM_ShowReadCommand
{
    public DM_ShowNextCommand(IDM_Database database)
    {
        super(database, "show_next");
    }
}
