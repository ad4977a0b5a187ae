/*
 * Sends sql_fetch and reads its reply. analyzeResult takes the first reply line as a continuation
 * flag, and getRow then reads one row of semicolon-separated fields from the rest of the reply.
 */
package com.sap.sdb.tools.databasemanagement.internal.commands;

import com.sap.sdb.tools.databasemanagement.IDM_Database;

import java.util.ArrayList;

public class DM_SQLFetchCommand extends DM_DatabaseCommand
{
    private boolean hasMore;

    public DM_SQLFetchCommand(IDM_Database database)
    {
        super(database, "sql_fetch");
    }
    
    @Override
    public void analyzeResult()
    {
        // Reset first, so a missing first line, or any line other than CONTINUE in any letter
        // case, leaves the flag false.
        hasMore = false;
        String line = result.readLineAndTrim();
        if ( (line != null) && 
             (line.compareToIgnoreCase("CONTINUE")==0) ) 
            hasMore = true;
    }
    
    /**
     * Reads up to columns fields. A field starting with a quote loses its first and last
     * characters ('abc' becomes abc), and (null) becomes an empty string. Returns null when the
     * first read yields nothing or columns is 0.
     */
    public ArrayList<String> getRow(int columns)
    {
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

    public boolean hasMore()
    {
        return hasMore;
    }
}
