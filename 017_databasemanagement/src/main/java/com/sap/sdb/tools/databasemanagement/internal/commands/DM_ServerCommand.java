/*
 * Base for commands aimed at a server rather than a database: it stores the server and takes its
 * session from it.
 */
package com.sap.sdb.tools.databasemanagement.internal.commands;

import com.sap.sdb.tools.databasemanagement.IDM_Server;
import com.sap.sdb.tools.databasemanagement.IDM_Session;

public class DM_ServerCommand extends DM_BaseCommand
{
    protected IDM_Server server;

    public DM_ServerCommand(IDM_Server server)
    {
        // With no command text, null goes straight to DM_BaseCommand.
        this(server, null);
    }
    
    public DM_ServerCommand(IDM_Server server, String command)
    {
        super(command);
        this.server = server;
    }

    @Override
    public IDM_Session getSession()
    {
        return server.getSession();
    }
}
