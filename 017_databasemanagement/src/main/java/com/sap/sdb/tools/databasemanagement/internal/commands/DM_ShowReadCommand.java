/*
 * Shared reply handling for show-style commands. analyzeResult reads a CONTINUE flag from the
 * first reply line and then skips one more line. getData then reads the reply with readAll.
 */
package com.sap.sdb.tools.databasemanagement.internal.commands;

import com.sap.sdb.tools.databasemanagement.IDM_Database;

public class DM_ShowReadCommand extends DM_DatabaseCommand
{
    private boolean hasMore;
    
    DM_ShowReadCommand(IDM_Database database, String command)
    {
        super(database, command);
    }
    
    public boolean hasMore()
    {
        return hasMore;
    }
    
    public String getData()
    {
        return getResult().readAll();
    }
    
    @Override
    public void analyzeResult()
    {
        hasMore = false;
        String line = result.readLineAndTrim();
        if ( (line != null) && (line.compareToIgnoreCase("CONTINUE")==0) ) 
            hasMore = true;
        // Consumed here, along with the flag line, before getData reads the reply.
        result.skipLine();
    }
}
