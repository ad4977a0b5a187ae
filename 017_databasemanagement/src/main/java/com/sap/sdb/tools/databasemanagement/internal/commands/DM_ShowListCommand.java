/*
 * Sends show_list and registers each reply line as a DM_ServerInfo in the caller's object map,
 * using the name as the key.
 */
package com.sap.sdb.tools.databasemanagement.internal.commands;

import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_ObjectMap;
import com.sap.sdb.tools.databasemanagement.internal.DM_ServerInfo;

public class DM_ShowListCommand extends DM_DatabaseCommand
{
    public DM_ShowListCommand(IDM_Database database)
    {
        super(database, "show_list");
    }
    
    public void getServerInfos(IDM_ObjectMap map)
    {
        String line;
        while ((line=result.readLine()) != null) {
            // Trimmed so that surrounding blanks do not produce distinct names.
            String name = line.trim();
            DM_ServerInfo serverInfo = (DM_ServerInfo)map.getDMObject(name);
            // Existing entries stay untouched, so repeated calls only add new names.
            if ( serverInfo==null ) 
                map.putDMObject(new DM_ServerInfo(database, name));
        }
    }
}
