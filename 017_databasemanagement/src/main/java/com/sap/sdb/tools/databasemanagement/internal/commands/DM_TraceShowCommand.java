/*
 * Sends trace_show, optionally with verbose, and merges the reply into an object map of trace
 * items keyed by name. getItems skips the first reply line and splits each later line on tabs into
 * name, state, level and, in verbose mode, description.
 */
package com.sap.sdb.tools.databasemanagement.internal.commands;

import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_DatabaseTraceItem;
import com.sap.sdb.tools.databasemanagement.IDM_ObjectMap;
import com.sap.sdb.tools.databasemanagement.internal.DM_DatabaseTraceItem;

public class DM_TraceShowCommand extends DM_DatabaseCommand
{
    /**
     * Remembered so that getItems reads a description column only when one was requested.
     */
    private boolean verbose;
    
    public DM_TraceShowCommand(IDM_Database database, boolean verbose)
    {
        super(database, getCommand(verbose));
        this.verbose = verbose;
    }

    public void getItems(IDM_ObjectMap map)
    {
        result.skipLine();
        String line;
        while ((line = result.readLine()) != null) {
            String[] s = line.split("\t");
            String name = "";
            String state = "";
            String level = "";
            String description = "";
            // Missing trailing fields stay empty strings, so a line holding only a name yields an
            // empty state and level.
            if (s.length > 0) 
                name = s[0].trim();
            if (s.length > 1) 
                state = s[1].trim();
            if (s.length > 2)
                level = s[2].trim();
            if (verbose && (s.length > 3))
                description = s[3].trim();

            // Existing items get only their state and level updated. Their description is kept, so
            // a non-verbose refresh does not erase one read earlier.
            if (map.containsKey(name)) {
                IDM_DatabaseTraceItem item = 
                      (IDM_DatabaseTraceItem)map.getDMObject(name);
                item.setState(state);
                item.setLevel(level);
            } else {
                IDM_DatabaseTraceItem item = 
                  new DM_DatabaseTraceItem(database, name, state, level, description);
                map.putDMObject(name, item);
            }
        }
    }

    private static String getCommand(boolean verbose)
    {
        if (verbose) 
            return "trace_show verbose";
        else
            return "trace_show";
    }
}
