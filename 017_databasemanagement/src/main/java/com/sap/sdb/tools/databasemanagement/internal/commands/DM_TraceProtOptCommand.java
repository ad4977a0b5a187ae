/*
 * Sends trace_protopt and turns each tab-separated reply line after the first into a
 * DM_DatabaseTraceOption built from its first two trimmed fields.
 */
package com.sap.sdb.tools.databasemanagement.internal.commands;

import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_DatabaseTraceOption;
import com.sap.sdb.tools.databasemanagement.internal.DM_DatabaseTraceOption;

import java.util.ArrayList;

public class DM_TraceProtOptCommand extends DM_DatabaseCommand
{
    public DM_TraceProtOptCommand(IDM_Database database)
    {
        super(database, "trace_protopt");
    }

    public IDM_DatabaseTraceOption[] getOptions()
    {
        ArrayList<DM_DatabaseTraceOption> list = new ArrayList<DM_DatabaseTraceOption>(8);
        String line;
        // Skips the first reply line so that it is not read as an option.
        result.skipLine();
        while ((line=result.readLine())!=null) {
            String[] s = line.split("\t");
            // Lines without a tab are dropped, fields past the second are ignored, and no matching
            // lines yield an empty array.
            if ( s.length > 1 ) 
                list.add(new DM_DatabaseTraceOption(s[0].trim(), s[1].trim()));
        }
        return list.toArray(new IDM_DatabaseTraceOption[list.size()]);
    }
}
