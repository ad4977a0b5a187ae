/*
 * Builds and sends trace_prot followed by the names of the given trace options.
 */
package com.sap.sdb.tools.databasemanagement.internal.commands;

import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_DatabaseTraceOption;

public class DM_TraceProtCommand extends DM_DatabaseCommand
{
    public DM_TraceProtCommand(IDM_Database database, IDM_DatabaseTraceOption[] options)
    {
        super(database, getCommand(database, options));
    }

    private static String getCommand(IDM_Database database, IDM_DatabaseTraceOption[] options)
    {
        StringBuffer s = new StringBuffer();
        s.append("trace_prot");
        s.append(" ");
        // Names are appended with no separator, so options a and s give "trace_prot as". An empty
        // array leaves a trailing space.
        for(int i=0; i<options.length; i++) {
            s.append(options[i].getName());
        }
        return s.toString();
    }
}
