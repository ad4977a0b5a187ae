/*
 * Runs a query in two server requests. execute first sends sql_info with the query text to learn
 * the column names, then sends sql_execute with the same text. analyzeResult reads a CONTINUE flag
 * from the first reply line, and getRow parses one row sized by the column list.
 */
package com.sap.sdb.tools.databasemanagement.internal.commands;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_Result;

import java.util.ArrayList;

public class DM_SQLSelectCommand extends DM_DatabaseCommand
{
    private String sqlCommand;
    private DM_SQLInfoCommand info;
    private boolean hasMore;

    public DM_SQLSelectCommand(IDM_Database database, String args)
    {
        super(database, "sql_execute " + args);
        // Kept so that execute can reuse the query text for the sql_info request.
        sqlCommand = args;
    }

    @Override
    public IDM_Result execute() throws DM_Exception
    {
        info = new DM_SQLInfoCommand(database, sqlCommand);
        // Must finish before the sql_execute request, because getColumns and getRow depend on
        // info. Before execute has run, info is null and both throw NullPointerException.
        info.execute();
        return super.execute();
    }

    @Override
    public void analyzeResult()
    {
        hasMore = false;
        String line = result.readLineAndTrim();
        if ( (line != null) && 
             (line.compareToIgnoreCase("CONTINUE")==0) ) 
            hasMore = true;
    }

    public boolean hasMore()
    {
        return hasMore;
    }
    
    public ArrayList<String> getColumns()
    {
        return info.getColumns();
    }

    public ArrayList<String> getRow()
    {
        int columns = getColumns().size();
        ArrayList<String> list = new ArrayList<String>(columns);
        String s = null;
        int n;
        for(n=0; n<columns; n++) {
            s = result.readField(';');
            if ( s==null ) break;
            if (s.charAt(0)=='\'')
                list.add(s.substring(1,s.length()-1));
            else if ( s.equals("(null)") )
                list.add("");
            else
                list.add(s);
        }
        if ( n==0 ) return null;
        return list;
    }
}
