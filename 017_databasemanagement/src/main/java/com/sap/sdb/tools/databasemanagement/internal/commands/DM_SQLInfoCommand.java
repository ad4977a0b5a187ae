/*
 * Sends sql_info with the given arguments and turns the first reply line into the column names
 * returned by getColumns.
 */
package com.sap.sdb.tools.databasemanagement.internal.commands;

import com.sap.sdb.tools.databasemanagement.IDM_Database;

import java.util.ArrayList;

public class DM_SQLInfoCommand extends DM_DatabaseCommand
{
    private ArrayList<String> columns;
    
    public DM_SQLInfoCommand(IDM_Database database, String args)
    {
        super(database, "sql_info " + args);
    }

    @Override
    public void analyzeResult()
    {
        columns = new ArrayList<String>();
        String line = result.readLine();
        // With no reply line the list stays empty rather than null.
        if (line == null) return;
        
        // split drops trailing empty pieces, so "a; b;" gives the columns a and b after trimming.
        String[] s = line.split(";");
        for(int i=0; i<s.length; i++)
            columns.add(s[i].trim());
    }
    
    public ArrayList<String> getColumns()
    {
        return columns;
    }
}
