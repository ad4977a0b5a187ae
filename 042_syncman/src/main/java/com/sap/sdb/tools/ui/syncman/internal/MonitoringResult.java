/*
 * Models a catalog table two levels below a SyncParticipant, which supplies its database access.
 * getDatabaseSession uses the participant's connection key. getSQLSession returns a session only
 * for result tables: the inherited session for a master participant, otherwise a replication
 * session.
 */
package com.sap.sdb.tools.ui.syncman.internal;

import com.sap.sdb.tools.resources.catalog.ITableSDB;
import com.sap.sdb.tools.resources.catalog.internal.TableMaxDB;
import com.sap.sdb.tools.ui.syncman.SyncManUIPlugin;
import com.sap.sdb.tools.usermanagement.UM_DatabaseSession;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_SessionSQL;

public class MonitoringResult extends TableMaxDB
{

    public MonitoringResult(String schema , String name, String tableType)
    {
        super(schema , name, tableType);
    }
    
   
    
    public UM_DatabaseSession getDatabaseSession()
    {
        // The grandparent must be a SyncParticipant, or the cast throws.
        SyncParticipant parent = (SyncParticipant)getParent().getParent();
        return parent.getConnectionKey().getDatabaseSession();
    }
    
   
    
    public UM_SessionSQL getSQLSession(String connID) throws UM_Exception
    {
        if (this instanceof ITableSDB)
        {
            ITableSDB tab = (ITableSDB)this;
            // For table types other than result, the method returns null, so callers must cope
            // with having no session.
            if (tab.getTableType()==ITableSDB.TABLE_TYPE_RESULT)
            {
                SyncParticipant part = (SyncParticipant)getParent().getParent();
                // A master participant uses the inherited session; any other participant gets a
                // replication session built from the participant and its data.
                if (part.getData().isMaster())
                {
                    return super.getSQLSession(connID);
                }
                else
                {
                    return SyncManUIPlugin.getReplicationSession(part, part.getData());
                }
           }
            else
                return null;
        }  
        else
            return null;
    }
}
