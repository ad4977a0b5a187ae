/*
 * Builds and sends recover_volume followed by one space and the given device text, for example
 * "recover_volume dev0".
 */
package com.sap.sdb.tools.databasemanagement.internal.commands;

import com.sap.sdb.tools.databasemanagement.IDM_Database;

public class DM_VolumeRestoreCommand extends DM_DatabaseCommand
{
    public DM_VolumeRestoreCommand(IDM_Database database, String device)
    {
        super(database, getCommand(database, device));
    }
    
    private static String getCommand(IDM_Database database, String device)
    {
        StringBuffer s = new StringBuffer();
        s.append("recover_volume");
        s.append(" ");
        // The device text is appended as given, with no quoting.
        s.append(device);
        return s.toString();
    }
}
