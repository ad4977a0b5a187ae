/*
 * Builds and sends trace_off followed by the name of each given trace item.
 */
package com.sap.sdb.tools.databasemanagement.internal.commands;

import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_DatabaseTraceItem;

public class DM_TraceOffCommand extends DM_DatabaseCommand
{
    public DM_TraceOffCommand(IDM_Database database, IDM_DatabaseTraceItem[] items)
    {
        super(database, getCommand(database, items));
    }
    
    /**
     * Names are joined with single spaces: items A and B give "trace_off A B", and an empty array
     * gives plain trace_off.
     */
    private static String getCommand(IDM_Database database, IDM_DatabaseTraceItem[] items) 
    {
        String command = "trace_off";
        for(int i=0; i<items.length; i++) 
            command += " " + items[i].getName();
        return command;
    }
}
