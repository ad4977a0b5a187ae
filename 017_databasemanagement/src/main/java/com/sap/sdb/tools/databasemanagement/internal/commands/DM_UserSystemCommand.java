/*
 * Builds and sends user_system to the server, with the operating-system user and password joined
 * by a comma, as in "user_system <osUser>,<osPassword>".
 */
package com.sap.sdb.tools.databasemanagement.internal.commands;

import com.sap.sdb.tools.databasemanagement.IDM_Server;

public class DM_UserSystemCommand extends DM_ServerCommand
{
    public DM_UserSystemCommand(IDM_Server server, String osUser, String osPassword)
    {
        // Goes through DM_ServerCommand, so the command targets the server and not a database.
        super(server, getCommand(osUser, osPassword));
    }
    
    private static String getCommand(String osUser, String osPassword) 
    {
        StringBuffer s = new StringBuffer();
        s.append("user_system");
        s.append(" ");
        s.append(osUser);
        s.append(",");
        s.append(osPassword);
        return s.toString();
    }
}
