/*
 * Wraps one text command for the database. Each execute call creates a new DM_DatabaseCommand,
 * runs it and keeps it; getCommand and getResult then read from that last server command.
 */
package com.sap.sdb.tools.databasemanagement.internal;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_Command;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_Result;
import com.sap.sdb.tools.databasemanagement.internal.commands.DM_DatabaseCommand;

public class
DM_Command
    extends DM_DatabaseObject
    implements IDM_Command {

    private String              command;
    private DM_DatabaseCommand  serverCommand = null;

    public
    DM_Command(final IDM_Database database)
    {
        super(database);
        command = null;
    }

    public
    DM_Command(final IDM_Database database, final String command)
    {
        super(database);
        this.command = command;
    }

    /**
     * Runs the text given to the constructor or to the previous execute call; after the
     * one-argument constructor that text is null.
     */
    public IDM_Result
    execute()
    throws DM_Exception
    {
        return execute(command);
    }

    public IDM_Result
    execute(final String command)
    throws DM_Exception
    {
        // Replacing serverCommand means getCommand and getResult describe the latest run. Before
        // any run both return null, even when the constructor was given a command text.
        this.command = command;
        serverCommand = new DM_DatabaseCommand(database, command);
        serverCommand.execute();
        return serverCommand.getResult();
    }

    public String
    getCommand()
    {
        if (serverCommand != null) {
            return serverCommand.getCommand();
        }
        else {
            return null;
        }
    }

    public IDM_Result
    getResult()
    {
        if (serverCommand != null) {
            return serverCommand.getResult();
        }
        else {
            return null;
        }
    }
}
