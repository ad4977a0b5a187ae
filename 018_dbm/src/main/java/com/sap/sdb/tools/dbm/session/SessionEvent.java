package com.sap.sdb.tools.dbm.session;

import com.sap.sdb.tools.core.events.Event;
import com.sap.sdb.tools.core.events.IEvent;
import com.sap.sdb.tools.core.events.IEventListenerEntry;
import com.sap.sdb.tools.core.events.IEventVerify;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.dbm.ISessionEvent;

/**
 * An implementation for the database session events of the dbm part using {@link Event}.
 */
public class SessionEvent extends Event implements ISessionEvent, IEventVerify {

    private static final long serialVersionUID = 8171209588472464599L;

    /**
     * Constructor.
     *
     * @param dmDatabase Database this session event concerns.
     * @param type Type of the session event.
     */
    public SessionEvent(final IDM_Database dmDatabase, final int type) {
        // The database is the event source, and getDMDatabase() casts it back.
        super(dmDatabase, type);
    }

    @Override
    public IDM_Database getDMDatabase() {
        return (IDM_Database) getSource();
    }

    /**
     * Delivers the event only to entries whose database name equals this event's database name,
     * ignoring case. The entry must be a SessionEventListenerEntry, or the cast throws
     * ClassCastException.
     */
    public boolean verifyEvent(final IEventListenerEntry listenerEntry, final IEvent event) {
        return getDMDatabase().getName().equalsIgnoreCase(((SessionEventListenerEntry) listenerEntry).getName());
    }

}
