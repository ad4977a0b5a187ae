/*
 * Monitors user sessions by delegating the data to one DM_UserSessionsUsage object, created on
 * first access and reused afterwards. refresh reloads that object without its own event, then
 * calls the inherited refresh in a finally block, so the event flag is passed on even when the
 * usage refresh throws.
 */
package com.sap.sdb.tools.databasemanagement.internal;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_Event;
import com.sap.sdb.tools.databasemanagement.IDM_UserSessions;
import com.sap.sdb.tools.databasemanagement.IDM_UserSessionsUsage;
import com.sap.sdb.tools.databasemanagement.internal.logging.DM_Logging;

public class DM_UserSessions 
    extends DM_DatabaseMonitorObject
    implements IDM_UserSessions {
    // ============================================================================

    private IDM_UserSessionsUsage userSessionsUsage = null;

    // ============================================================================

    public DM_UserSessions(IDM_Database database) {
        super(database);
    }

    // ----------------------------------------------------------------------------

    public int getEventType() {
        return IDM_Event.DM_EVENT_USERSESSIONS_REFRESHED;
    }
    
    // ----------------------------------------------------------------------------

    @Override
    public synchronized void refresh(boolean event)
	    throws DM_Exception {
        DM_Logging.logAction("UserSessions.refresh()");
        try {
            // Passes false as the usage object's event flag, leaving the event decision to this
            // object's inherited refresh.
            getUserSessionsUsage().refresh(false);
		}	
		finally {
			super.refresh(event);
		}
    }    

    // ----------------------------------------------------------------------------
    
    public IDM_UserSessionsUsage getUserSessionsUsage() {
        // Creates the usage object on the first call; later calls return the same instance.
        if (userSessionsUsage == null) {
            userSessionsUsage = new DM_UserSessionsUsage(database);
        }
        return userSessionsUsage;
    }
    
    // ----------------------------------------------------------------------------
}
