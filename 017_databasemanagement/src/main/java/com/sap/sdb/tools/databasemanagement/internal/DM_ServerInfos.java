/*
 * Keeps the map of server info entries for a database. refresh runs a list command, lets it fill
 * this map with the entries it reports, and then always calls the base refresh, even if the
 * command fails.
 */
package com.sap.sdb.tools.databasemanagement.internal;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_Event;
import com.sap.sdb.tools.databasemanagement.IDM_ServerInfos;
import com.sap.sdb.tools.databasemanagement.internal.commands.DM_ShowListCommand;
import com.sap.sdb.tools.databasemanagement.internal.logging.DM_Logging;

public class DM_ServerInfos extends DM_DatabaseMonitorObjectMap implements IDM_ServerInfos {

    private static final long serialVersionUID = 4806732839896019850L;

    public DM_ServerInfos(IDM_Database database) {
        super(database);
    }
    
    public synchronized void refresh(boolean event) throws DM_Exception {
        DM_Logging.logAction("ServerInfos.refresh()");
        try {
            DM_ShowListCommand command = new DM_ShowListCommand(this.database);
            command.execute();
            // The command writes its parsed entries straight into this map instead of returning
            // them.
            command.getServerInfos(this);
        }
        finally {
            super.refresh(event);
        }
    }

    public int getEventType() {
        return IDM_Event.DM_EVENT_SERVERINFOS_REFRESHED;
    }
    
}
