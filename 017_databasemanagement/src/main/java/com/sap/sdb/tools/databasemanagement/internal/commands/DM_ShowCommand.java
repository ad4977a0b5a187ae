/*
 * Sends show followed by the given name, reading the reply through DM_ShowReadCommand's flag and
 * data handling.
 */
package com.sap.sdb.tools.databasemanagement.internal.commands;

import com.sap.sdb.tools.databasemanagement.IDM_Database;

public class DM_ShowCommand extends DM_ShowReadCommand
{
    public DM_ShowCommand(IDM_Database database, String name)
    {
        super(database, "show " + name);
    }
}
