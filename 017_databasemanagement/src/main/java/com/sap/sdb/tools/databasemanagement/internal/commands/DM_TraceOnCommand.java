/*
 * Builds and sends trace_on with each item's name, followed by its level when that level is a
 * positive integer.
 */
package com.sap.sdb.tools.databasemanagement.internal.commands;

import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_DatabaseTraceItem;

public class DM_TraceOnCommand extends DM_DatabaseCommand
{
    public DM_TraceOnCommand(IDM_Database database, IDM_DatabaseTraceItem[] items)
    {
        super(database, getCommand(database, items));
    }

    private static String getCommand(IDM_Database database, IDM_DatabaseTraceItem[] items)
    {
        String command = "trace_on";
        for(int i=0; i<items.length; i++) {
            command += " " + items[i].getName();
            // Items A with level 3 and B with level 0 give "trace_on A 3 B". Null, zero, negative
            // or non-numeric levels are left out.
            if (items[i].getLevel()!=null && isPositiveLevel(items[i].getLevel()))
                command += " " + items[i].getLevel();
        }
        return command;
    }

    private static boolean isPositiveLevel(String level)
    {
        try {
            return Integer.parseInt(level) > 0;
        } catch (NumberFormatException e) {
            // Non-numeric text counts as not positive, so the command is still built.
            return false;
        }
    }
}
